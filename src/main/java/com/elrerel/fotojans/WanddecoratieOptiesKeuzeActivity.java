/*
 * Lets the user switch options on and off for the current wall decoration line, then saves the
 * choice and opens the start screen. onCreate binds the views and then runs setData, which seeds
 * the chosen-ID list from the line's comma-separated option string and hands that same list to a
 * new adapter. setListeners then registers baseListener with the option handler and starts a
 * fetch, and each successful callback refills the adapter. Item clicks add or remove IDs in the
 * list. Continue, or the inherited slaAndereKeuzeOp hook, joins the IDs back into one
 * comma-separated string and writes it into the line.
 */
package com.elrerel.fotojans;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.elrerel.defaultClasses.BaseListener;
import com.elrerel.fotojans.adapter.WanddecoratieOptiesAdapter;
import com.elrerel.fotojans.dataClasses.WanddecoratieOptie;
import com.elrerel.fotojans.handlers.WanddecoratieOptieHandler;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

import java.util.ArrayList;
import java.util.Arrays;

public class WanddecoratieOptiesKeuzeActivity extends WanddecoratieActivtiy {

    //--------------------------VIEWS--------------------------//

    private Button terugKnop;
    private Button verderKnop;
    private ListView listView;
    private WanddecoratieOptiesAdapter adapter;

    //--------------------------ACTIONLISTENERS-----------------//

    private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Both stay null when setData finds no line, and both are cleared in onDestroy, so
            // clicks in those states do nothing.
            if(adapter != null && gekozenOptiesIds != null){
                WanddecoratieOptie optie = (WanddecoratieOptie)adapter.getItem(i);
                if(optie != null){
                    //REGEL VOOR EEN OPTIE IS ALS VOLGT:
                    // Als OPTIE i.d lijst leidt tot de klik:
                    // Als OPTIE.ID staat in LIJST v.gekozenID: haal het uit de lijst
                    // Anders voeg OPTIE.ID aan de lijst toe
                    String optieId = String.valueOf(optie.getID());
                    // Toggle rule traced: with ["3","7"], a click on option 7 leaves ["3"] and a
                    // second click gives ["3","7"] again; IDs are compared as strings, so they
                    // must match the split text exactly.
                    if(gekozenOptiesIds.contains(optieId)){
                        gekozenOptiesIds.remove(optieId);
                    } else {
                        gekozenOptiesIds.add(optieId);
                    }

                    // The list was changed in place, so the rows are redrawn to show the new
                    // selection.
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    //--------------------------OVERIGE-------------------------//

    private WanddecoratieOptieHandler optieHandler;
    private ArrayList<String> gekozenOptiesIds;

    private BaseListener baseListener = new BaseListener() {
        @Override
        public void onActionCompleted(Object object) {
            // Only a Boolean true refills the list; false, null or any other object leaves the
            // adapter as it is.
            if(object != null && object instanceof Boolean){
                if((boolean)object == true){
                    setOptiesData();
                }
            }
        }
    };

    private View.OnClickListener verderKnopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setOptieIdsEnGaVerder(true);
        }
    };

    //--------------------------STANDARD FUNCTIONS--------------//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wanddecoratie_opties_keuze);

        terugKnop = (Button)findViewById(R.id.activityWanddecoratieOptiesKeuzeActieKnopBoven);
        verderKnop = (Button)findViewById(R.id.activityWanddecoratieOptiesKeuzeVerder);
        listView = (ListView)findViewById(R.id.activityWanddecoratieOptiesKeuzeListView);

        // setData must run before setListeners, because setListeners only registers and fetches
        // when setData has created optieHandler, and that only happens when a line exists.
        setData();
        setFonts();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        if(adapter != null){
            adapter.viewHasBeenDestroyed();
            adapter = null;
        }

        // Detaches the listener so that a later handler callback cannot reach setOptiesData on
        // this destroyed activity.
        if(optieHandler != null){
            optieHandler.removeBaseListener(baseListener);
            optieHandler = null;
        }

        terugKnop = null;
        listView = null;
        verderKnop = null;

        listViewItemClickListener = null;
        verderKnopClickListener = null;
        baseListener = null;

        gekozenOptiesIds = null;

        super.onDestroy();
    }

    //--------------------------OVERRIDES-----------------------//

    @Override
    protected void setData() {
        super.setData();
        setTitelEnTekst(67, R.id.activityWanddecoratieOptiesKeuzeTitel, R.id.activityWanddecoratieOptiesKeuzeTekst);

        if(wanddecoratieRegel != null){
            // Arrays.asList is fixed-size, so it is copied into an ArrayList; otherwise the add
            // and remove calls in the click handler would throw.
            gekozenOptiesIds = new ArrayList<String>(Arrays.asList(wanddecoratieRegel.getOpties().split(",")));
            optieHandler = SnappicFactory.getWanddecoratieOptieHandler();
            adapter = new WanddecoratieOptiesAdapter(gekozenOptiesIds);
            // Fills the adapter with what the handler returns at this point; the fetch started in
            // setListeners refills it later through baseListener.
            setOptiesData();
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void slaAndereKeuzeOp() {
        setOptieIdsEnGaVerder(false);
    }

    //--------------------------FUNCTIONSFUNCTIONS--------------//

    private void setFonts() {
        SnappicModel.setFont(terugKnop);
        SnappicModel.setFont(verderKnop);
    }

    private void setListeners() {
        if(listView != null){
            listView.setOnItemClickListener(listViewItemClickListener);
        }

        if(optieHandler != null){
            optieHandler.setBaseListener(baseListener);
            optieHandler.haalOptiesOp();
        }

        setOnClickListener(terugKnop, backActionOnClickListener);
        setOnClickListener(verderKnop, verderKnopClickListener);
    }

    private void setOptiesData() {
        if(adapter != null && optieHandler != null && wanddecoratieRegel != null){
            // Only options for the line's product ID and uitvoering ID are listed.
            adapter.setObjects(optieHandler.getAlleRelevanteOpties(wanddecoratieRegel.getProductid(),wanddecoratieRegel.getUitvoeringid()));
        }
    }

    private void setOptieIdsEnGaVerder(boolean gaVerder){
        //GENERATE THE ID STRING
        if(wanddecoratieRegel != null && wanddecoratieRegelHandler != null && !actieIsAanHetUitvoeren && gekozenOptiesIds != null){
            // The flag is set before saving, so a second tap on Continue, or a call of the hook,
            // is ignored; nothing in this class resets it.
            actieIsAanHetUitvoeren = true;

            // Rebuilds the comma format that setData splits, keeping the list order, e.g.
            // ["3","7"] becomes "3,7".
            StringBuilder sb = new StringBuilder();
            for(String optieId : gekozenOptiesIds){
                if(sb.length() > 0) sb.append(",");
                sb.append(optieId);
            }
            wanddecoratieRegelHandler.setWaardeInRegel(wanddecoratieRegel, 12, sb.toString(), gaVerder);
            // The start screen opens right after the value is handed to the handler, whatever that
            // handler does with it.
            Intent intent = new Intent(this, WanddecoratieStartActivity.class);
            startActivity(intent);
        }
    }
}
