/*
 * Lets the user choose a quantity from 1 to 100 for the current wall decoration line, writes it
 * into that line and moves on to the next wizard step. setData from the base class first resolves
 * the order and the line. This class then shows text record 68 and builds the list only when a
 * line was found. A tap stores the chosen number and continues with doNavigate true. The base
 * class's confirmation dialog reaches the same save through slaAndereKeuzeOp with doNavigate
 * false. Which screen follows depends on how many finishes the line's product and variant allow.
 */
package com.elrerel.fotojans;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.fotojans.adapter.WanddecoratieAantalAdapter;
import com.elrerel.fotojans.dataClasses.WanddecoratieAantal;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

import java.util.ArrayList;

public class WanddecoratieAantalKeuzeActivity extends WanddecoratieActivtiy {

    private Button terugKnop;
    private ListView listView;
    private WanddecoratieAantalAdapter adapter;

    /**
     * Stays 0 until a list item is tapped; the dialog path writes whatever value it holds at that
     * moment.
     */
    private int gekozenAantal;

    private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Both the adapter and a loaded line are needed, and a null item for the position is
            // ignored.
            if (adapter != null && wanddecoratieRegel != null) {
                WanddecoratieAantal gekozenAantalObj = (WanddecoratieAantal) adapter.getItem(position);
                if (gekozenAantalObj != null) {
                    gekozenAantal = gekozenAantalObj.getAantal();
                    setAantalEnGaVerder(true);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wanddecoratie_aantal_keuze);

        terugKnop = (Button) findViewById(R.id.activityWanddecoratieAantalKeuzeActieKnopBoven);
        listView = (ListView) findViewById(R.id.activityWanddecoratieAantalKeuzeListView);

        setData();
        setFonts();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) {
            adapter.viewHasBeenDestroyed();
            adapter = null;
        }
        terugKnop = null;
        listView = null;
        listViewItemClickListener = null;
        super.onDestroy();
    }

    @Override
    protected void setData() {
        super.setData();
        setTitelEnTekst(68,
                R.id.activityWanddecoratieAantalKeuzeTitel, R.id.activityWanddecoratieAantalKeuzeTekst);

        if (wanddecoratieRegel != null) {
            // The adapter is given the line's current quantity; with no line, no adapter is built
            // and the list stays empty.
            adapter = new WanddecoratieAantalAdapter(wanddecoratieRegel.getAantal());
            setAantallenData();
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void slaAndereKeuzeOp() {
        setAantalEnGaVerder(false);
    }

    private void setFonts() {
        SnappicModel.setFont(terugKnop);
    }

    private void setListeners() {
        if (listView != null) {
            listView.setOnItemClickListener(listViewItemClickListener);
        }

        setOnClickListener(terugKnop, backActionOnClickListener);
    }

    private void setAantallenData() {
        if (adapter != null) {
            // Vul de lijst met 100 aantal entries
            ArrayList<BaseObject> temp = new ArrayList<>(100);
            // Entries run from 1 to 100 inclusive, so the entry at index i carries quantity i + 1;
            // for example, index 4 holds 5.
            for (int i = 1; i<=100; i++) {
                WanddecoratieAantal aantal = new WanddecoratieAantal();
                aantal.setAantal(i);
                temp.add(aantal);
            }

            adapter.setObjects(temp);
        }
    }

    private void setAantalEnGaVerder(boolean doNavigate) {
        // The busy flag is set before any write, so a second tap or a dialog confirmation on this
        // screen is skipped.
        if (wanddecoratieRegel != null && wanddecoratieRegelHandler != null && !actieIsAanHetUitvoeren) {
            actieIsAanHetUitvoeren = true;
            // Sla het gekozen aantal op in de regel
            wanddecoratieRegelHandler.setWaardeInRegel(wanddecoratieRegel,
                    13,
                    gekozenAantal,
                    doNavigate);

            // Bepaal de volgende activity
            ArrayList<BaseObject> afwerkingen = SnappicFactory.getWanddecoratieAfwerkingHandler().getAlleRelevanteAfwerkingen(
                    wanddecoratieRegel.getProductid(),
                    wanddecoratieRegel.getUitvoeringid());
            // This branches on the finish count. Two or more finishes open the finish choice
            // screen. Exactly one finish has its ID written under code 10 and skips that step.
            // None goes straight to the hanging system screen. The screen change happens whichever
            // value doNavigate has.
            if (afwerkingen.size() > 1) {
                // Er zijn meerdere afwerkingen
                gaNaarWanddecoratieActivty(WanddecoratieAfwerkingKeuzeActivity.class);
            } else {
                if (afwerkingen.size() == 1) {
                    // Kies de enige optie
                    wanddecoratieRegelHandler.setWaardeInRegel(wanddecoratieRegel,
                            10,
                            afwerkingen.get(0).getID(),
                            true);
                }
                gaNaarWanddecoratieActivty(WanddecoratieOphangsysteemKeuzeActivity.class);
            }
        }
    }
}
