package com.elrerel.fotojans;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.elrerel.defaultClasses.BaseListener;
import com.elrerel.fotojans.adapter.WanddecoratieOphangsysteemAdapter;
import com.elrerel.fotojans.dataClasses.WanddecoratieFormaat;
import com.elrerel.fotojans.dataClasses.WanddecoratieOphangsysteem;
import com.elrerel.fotojans.handlers.WanddecoratieOphangsysteemHandler;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

/**
 * The choosing of the hanging system to go with the wanddecoratie
 */
public class WanddecoratieOphangsysteemKeuzeActivity extends WanddecoratieActivtiy
{
    /*
    ---------------------------------------------------------------------------------------------
    Data / model stuff
    ---------------------------------------------------------------------------------------------
     */
    /** The variabele to save the chosen ophangsysteemID*/
    private int gekozenOphangsysteemId;
    /*
    ---------------------------------------------------------------------------------------------
    The layout stuff
    ---------------------------------------------------------------------------------------------
     */
    /** Button to go back, located at the top of the screen */
    private Button terugKnop;
    /** List where the options will be shown */
    private ListView listView;

    /*
    ---------------------------------------------------------------------------------------------
    Action stuff
    ---------------------------------------------------------------------------------------------
     */
    /**
     * A listener that will hear if an option has been clicked and then adjust the ophangsysteemid to that value.
     */
    private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int x, long y)
        {
            if(adapter != null && wanddecoratieRegel != null)
            {
                // x is the clicked position in the list and is used directly as the adapter index.
                WanddecoratieOphangsysteem ophangsysteem = (WanddecoratieOphangsysteem) adapter.getItem(x);
                if(ophangsysteem != null)
                {
                    gekozenOphangsysteemId = ophangsysteem.getID();
                    // A tap stores the choice with verwerking true; the alternative path through
                    // slaAndereKeuzeOp passes false.
                    setOphangsysteemIdEnGaVerder(true);
                }
            }
        }
    };
    /** Listener to hear for action completed from the handler */
    private BaseListener baseListener = new BaseListener()
    {
        @Override
        public void onActionCompleted(Object object)
        {
            // The list is only refreshed when the handler reports a Boolean true. Any other
            // result, or null, leaves the current items in place.
            if(object != null && object instanceof Boolean && (boolean)object)
            {
                setOphangsystemenData();
            }
        }
    };

    @Override
    protected void slaAndereKeuzeOp()
    {
        // This saves whatever gekozenOphangsysteemId holds; it keeps the preselected id when nothing
        // was tapped on this screen.
        setOphangsysteemIdEnGaVerder(false);
    }

    /*
    ---------------------------------------------------------------------------------------------
    Data or handler and adapter stuff
    ---------------------------------------------------------------------------------------------
     */
    private WanddecoratieOphangsysteemAdapter adapter;
    private WanddecoratieOphangsysteemHandler ophangsysteemHandler;

    /*
    ---------------------------------------------------------------------------------------------
    Base activtity stuff
    ---------------------------------------------------------------------------------------------
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wanddecoratie_ophangsysteem_keuze);

        // set views
        terugKnop = findViewById(R.id.activityWanddecoratieOphangsysteemKeuzeActieKnopBoven);
        listView = findViewById(R.id.activityWanddecoratieOphangsysteemKeuzeListView);

        // Init data en zet het wat er is
        setData();
        setFonts();
        setListeners();
    }

    @Override
    protected void onDestroy()
    {
        if(adapter != null)
        {
            // The adapter is told that its view is gone, and the listener is removed from the
            // handler, so that later callbacks do not reach this destroyed activity.
            adapter.viewHasBeenDestroyed();
            adapter = null;
        }
        if(ophangsysteemHandler != null)
        {
            ophangsysteemHandler.removeBaseListener(baseListener);
            ophangsysteemHandler = null;
        }
        terugKnop = null;
        listView = null;
        listViewItemClickListener = null;
        baseListener = null;
        super.onDestroy();
    }

    /*
    ---------------------------------------------------------------------------------------------
    Internal methods
    ---------------------------------------------------------------------------------------------
     */

    @Override
    protected void setData()
    {
        super.setData();
        // 66 is passed on to setTitelEnTekst together with the title and text views of this
        // screen.
        setTitelEnTekst(66, R.id.activityWanddecoratieOphangsysteemKeuzeTitel,
                R.id.activityWanddecoratieOphangsysteemKeuzeTekst);
        if(wanddecoratieRegel != null)
        {
            ophangsysteemHandler = SnappicFactory.getWanddecoratieOphangsysteemHandler();
            int ophangsysteemId = wanddecoratieRegel.getOphangsysteemid();
            // 0 means no hanging system has been chosen yet, and then the format's standard one is
            // preselected. That id goes to the adapter and is also kept in gekozenOphangsysteemId.
            if(ophangsysteemId == 0)
            {
                // If there is no ophangsysteemid yet use the standard one of the format
                WanddecoratieFormaat formaat = (WanddecoratieFormaat) SnappicFactory.getWanddecoratieFormaatHandler(wanddecoratieRegel.
                        getUitvoeringid()).getObjectByID(wanddecoratieRegel.getFormaatid());
                if(formaat != null)
                {
                    ophangsysteemId = formaat.getStandaard_ophangsysteem();
                }
            }
            gekozenOphangsysteemId = ophangsysteemId;
            adapter = new WanddecoratieOphangsysteemAdapter(ophangsysteemId);
            // The list is filled from what the handler already has; the fetch started in
            // setListeners refreshes it through baseListener.
            setOphangsystemenData();
            // listView is not null-checked here, unlike in setListeners.
            listView.setAdapter(adapter);
        }
    }

    private void setFonts()
    {
        SnappicModel.setFont(terugKnop);
    }

    private void setListeners()
    {
        // Listeners
        if(listView != null)
        {
            listView.setOnItemClickListener(listViewItemClickListener);
        }
        if(ophangsysteemHandler != null)
        {
            // The listener must be registered before the fetch starts, or the completion callback
            // could be missed.
            ophangsysteemHandler.setBaseListener(baseListener);
            ophangsysteemHandler.haalOphangsystemenOp();
        }
        setOnClickListener(terugKnop, backActionOnClickListener);
    }

    /**
     * Zet de opgehaalde ophangsystemen in de lijst
     */
    private void setOphangsystemenData()
    {
        if(adapter != null && ophangsysteemHandler != null && wanddecoratieRegel != null)
        {
            adapter.setObjects(ophangsysteemHandler.getAlleRelevanteOphangsystemen(wanddecoratieRegel.getUitvoeringid(), wanddecoratieRegel.getFormaatid()));
        }
    }

    /**
     * Saves the chosen hanging system in the regel and goes to the next screen.
     *
     * @param verwerking    Passed on to setWaardeInRegel.
     */
    private void setOphangsysteemIdEnGaVerder(boolean verwerking)
    {
        // The actieIsAanHetUitvoeren guard makes a second tap or call a no-op after the first one
        // has started navigating.
        if(wanddecoratieRegel != null && wanddecoratieRegelHandler != null && !actieIsAanHetUitvoeren)
        {
            actieIsAanHetUitvoeren = true;
            // Slot 11 of the regel holds the id of the hanging system.
            wanddecoratieRegelHandler.setWaardeInRegel(wanddecoratieRegel, 11, gekozenOphangsysteemId, verwerking);

            // check if there is an option to send to
            if(SnappicFactory.getWanddecoratieOptieHandler()
                    .getAlleRelevanteOpties(wanddecoratieRegel.getProductid(), wanddecoratieRegel.getUitvoeringid())
                    .size() > 0)
            {
                gaNaarWanddecoratieActivty(WanddecoratieOptiesKeuzeActivity.class);
            }
            else
            {
                startActivity(new Intent(this, WanddecoratieStartActivity.class));
            }
        }
    }
}
