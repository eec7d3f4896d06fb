package com.elrerel.fotojans;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.elrerel.defaultClasses.BaseListener;
import com.elrerel.fotojans.adapter.WanddecoratieAfwerkingenAdapter;
import com.elrerel.fotojans.dataClasses.WanddecoratieAfwerking;
import com.elrerel.fotojans.dataClasses.WanddecoratieUitvoering;
import com.elrerel.fotojans.handlers.WanddecoratieAfwerkingHandler;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

/**
 * Screen where the finish (afwerking) for a wall decoration line is picked; a choice stores the
 * finish id in the line and moves on to the hanging-system screen.
 */
public class WanddecoratieAfwerkingKeuzeActivity extends WanddecoratieActivtiy {

    private WanddecoratieAfwerkingenAdapter adapter;
    private WanddecoratieAfwerkingHandler afwerkingHandler;
    private Button terugKnop;
    private int gekozenAfwerkingId;
    private ListView listView;

    /**
     * Deze wordt aangeroepen als de layout klaar voor gebruik is
     * @param savedInstanceState, de opgeslagen toestand van deze activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wanddecoratie_afwerking_keuze);

        terugKnop = (Button)findViewById(R.id.activityWanddecoratieAfwerkingKeuzeActieKnopBoven);
        listView = (ListView)findViewById(R.id.activityWanddecoratieAfwerkingKeuzeListView);

        setData();
        setFonts();
        setListeners();
    }

    /**
     * Wordt aangeroepen als de activity wordt "vernietigd"
     */
    @Override
    protected void onDestroy() {
        // The adapter and the handler's listener registration are released here so the handler no
        // longer calls back into a destroyed activity.
        if(adapter != null){
            adapter.viewHasBeenDestroyed();
            adapter = null;
        }

        if(afwerkingHandler != null){
            afwerkingHandler.removeBaseListener(baseListener);
            afwerkingHandler = null;
        }

        terugKnop = null;
        listView = null;
        listViewItemClickListener = null;
        baseListener = null;

        // super.onDestroy runs last so the base class still sees the fields it shares while this
        // class cleans up.
        super.onDestroy();
    }

    /**
     * Vult de velden met data
     */
    @Override
    protected void setData() {
        // super.setData must run first because it fills wanddecoratieRegel, which every step below
        // depends on.
        super.setData();

        setTitelEnTekst(65, R.id.activityWanddecoratieAfwerkingKeuzeTitel, R.id.activityWanddecoratieAfwerkingKeuzeTekst);

        if(wanddecoratieRegel != null) {
            afwerkingHandler = SnappicFactory.getWanddecoratieAfwerkingHandler();
            int afwerkingId = wanddecoratieRegel.getAfwerkingid();
            // An id of 0 means no finish has been chosen yet, so the default finish of the
            // selected uitvoering is shown as selected instead; if that uitvoering is not found, 0
            // is kept and nothing is marked.
            if(afwerkingId == 0){
                // nog geen afwerking gekozen, dan tonen we de standaard afwerking van de uitvoering als gekozen
                WanddecoratieUitvoering uitvoering = (WanddecoratieUitvoering)SnappicFactory.getWanddecoratieUitvoeringHandler(wanddecoratieRegel.getProductid())
                        .getObjectByID(wanddecoratieRegel.getUitvoeringid());
                if(uitvoering != null){
                    afwerkingId = uitvoering.getStandaard_afwerking();
                }
            }
            // The adapter only receives the id to mark as selected; gekozenAfwerkingId stays unset
            // until the user clicks an item.
            adapter = new WanddecoratieAfwerkingenAdapter(afwerkingId);
            setAfwerkingenData();
            // Only reached when wanddecoratieRegel exists, so without a line the list keeps no
            // adapter.
            listView.setAdapter(adapter);
        }
    }

    /**
     * Slaat de gekozen afwerking op na de popup voor een andere keuze.
     */
    @Override
    protected void slaAndereKeuzeOp() {
        // Called after the popup for a different choice, so the value is stored with adminOnly
        // false, unlike a direct click.
        setAfwerkingIdEnGaVerder(false);
    }

    /**
     * Past de fonts aan
     */
    private void setFonts(){
        SnappicModel.setFont(terugKnop);
    }

    /**
     * Zorgt ervoor dat de listeners aan de juiste View-objecten worden gehangen
     */
    private void setListeners(){

        if(listView != null){
            listView.setOnItemClickListener(listViewItemClickListener);
        }

        if(afwerkingHandler != null){
            // The listener is attached before haalAfwerkingenOp so a completed fetch is not
            // missed; setData has already shown what is in memory.
            afwerkingHandler.setBaseListener(baseListener);
            afwerkingHandler.haalAfwerkingenOp();
        }

        setOnClickListener(terugKnop, backActionOnClickListener);

    }

    /**
     * Wordt aangeroepen als de objecten opgehaald zijn
     * (of er opgehaald werden en ze nu in het geheugen staan)
     */
    private void setAfwerkingenData(){

        // Filtering happens per product and uitvoering, so only finishes that fit the current line
        // are shown.
        if(adapter != null && afwerkingHandler != null && wanddecoratieRegel != null) {
            adapter.setObjects(afwerkingHandler.getAlleRelevanteAfwerkingen(wanddecoratieRegel.getProductid(), wanddecoratieRegel.getUitvoeringid()));
        }
    }

    /**
     * Slaat de gekozen afwerking op in de regel en gaat door naar de keuze van het ophangsysteem.
     * @param adminOnly wordt doorgegeven aan setWaardeInRegel
     */
    private void setAfwerkingIdEnGaVerder(boolean adminOnly){
        // alleen als de regel en de handler bestaan en er niet al een actie loopt
        if(wanddecoratieRegel != null && wanddecoratieRegelHandler != null && !actieIsAanHetUitvoeren) {
            // we geven aan dat er een actie wordt uitgevoerd
            actieIsAanHetUitvoeren = true;
            // The actieIsAanHetUitvoeren guard lets only the first click store the value and
            // navigate; later clicks in the same screen are ignored.
            wanddecoratieRegelHandler.setWaardeInRegel(wanddecoratieRegel, 10, gekozenAfwerkingId, adminOnly);
            gaNaarWanddecoratieActivty(WanddecoratieOphangsysteemKeuzeActivity.class);
        }
    }

    // de listener die reageert als er op een afwerking in de lijst geklikt wordt
    private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            if(adapter != null && wanddecoratieRegel != null) {
                WanddecoratieAfwerking afwerking = (WanddecoratieAfwerking) adapter.getItem(position);
                if (afwerking != null) {
                    gekozenAfwerkingId = afwerking.getID();
                    setAfwerkingIdEnGaVerder(true);
                }

            }
        }

    };


    // Listener die luistert naar/reageert op acties van de handler die de objecten ophaalt
    private BaseListener baseListener = new BaseListener() {

        @Override
        public void onActionCompleted(Object o) {
            // Only a Boolean true from the handler refreshes the list; false or any other value
            // leaves the current contents.
            if(o != null && o instanceof Boolean){
                if((Boolean)o){
                    setAfwerkingenData();
                }
            }
        }

    };

}
