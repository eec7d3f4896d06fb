/*
 * Shows the entry screen of a postcard order and lets the user pick one of eight card designs.
 * onCreate reuses an open postcard order or creates one, then fetches or creates that order's
 * postcard record. It highlights the tile matching the card's stored type. A tap on any tile opens
 * the photo screen, passing the tapped tile's view id. The title and body come from a Teksten
 * record when one exists. Back leads to StartActivity.
 */
package com.elrerel.fotojans;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.fotojans.dataClasses.AnsichtKaart;
import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.dataClasses.Teksten;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

public class AnsichtKaartStartActivity extends BaseActivity {

    private Button terug;

    /**
     * Order found or created in onCreate; it is only needed there to key the postcard handler, and
     * is cleared in onDestroy.
     */
    private Bestelling bestelling;

    /**
     * Starts StartActivity; this method itself does not call finish().
     */
    @Override
    protected void backAction() {
        startActivity(new Intent(this, StartActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ansicht_kaart_start);

        Teksten teksten = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(39);

        // Gebruik een openstaande ansichtkaart-bestelling of maak een nieuwe aan
        bestelling = SnappicFactory.getBestellingHandler().getBestellingMetStatusNieuwOpenstaandeBetalingGeupload("SOORT_BESTELLING_ANSICHTKAART");

        // A missing open order is replaced by a new one of the same kind, so the steps below have
        // an order id to work with.
        if (bestelling == null) {
            bestelling = SnappicFactory.getBestellingHandler().getNieuweBestelling("SOORT_BESTELLING_ANSICHTKAART");
        }

        // The postcard handler is obtained per order id, so each order has its own card record.
        AnsichtKaart ansichtKaart = SnappicFactory.getAnsichtKaartHandler(bestelling.getID()).getAnsichtKaart();

        // A card is created when the order has none yet, so the switch below has a card to read.
        if (ansichtKaart == null) {
            ansichtKaart = SnappicFactory.getAnsichtKaartHandler(bestelling.getID()).getNieuweAnsichtKaart();
        }

        terug = findViewById(R.id.sluitenAnsichtKaartStart);

        // Without the text record the layout's own title and body stay visible; the font below is
        // applied either way.
        if (teksten != null) {
            TextView tv = findViewById(R.id.titelAnsichtKaartStart);
            tv.setText(teksten.getTitel());

            tv = findViewById(R.id.tekstAnsichtKaartStart);
            tv.setText(teksten.getTekst());
        }

        SnappicModel.setFont(findViewById(R.id.titelAnsichtKaartStart));
        SnappicModel.setFont(terug);

        // Types 1 to 8 swap that single tile to its "_aan" image; any other type leaves all eight
        // tiles as the layout defines them.
        switch (ansichtKaart.getSoort()) {
            case 1:
                ((ImageView) findViewById(R.id.ansichtkaart_keuze_1)).setImageResource(R.drawable.ansichtkaart_keuze_1_aan);
                break;
            case 2:
                ((ImageView) findViewById(R.id.ansichtkaart_keuze_2)).setImageResource(R.drawable.ansichtkaart_keuze_2_aan);
                break;
            case 3:
                ((ImageView) findViewById(R.id.ansichtkaart_keuze_3)).setImageResource(R.drawable.ansichtkaart_keuze_3_aan);
                break;
            case 4:
                ((ImageView) findViewById(R.id.ansichtkaart_keuze_4)).setImageResource(R.drawable.ansichtkaart_keuze_4_aan);
                break;
            case 5:
                ((ImageView) findViewById(R.id.ansichtkaart_keuze_5)).setImageResource(R.drawable.ansichtkaart_keuze_5_aan);
                break;
            case 6:
                ((ImageView) findViewById(R.id.ansichtkaart_keuze_6)).setImageResource(R.drawable.ansichtkaart_keuze_6_aan);
                break;
            case 7:
                ((ImageView) findViewById(R.id.ansichtkaart_keuze_7)).setImageResource(R.drawable.ansichtkaart_keuze_7_aan);
                break;
            case 8:
                ((ImageView) findViewById(R.id.ansichtkaart_keuze_8)).setImageResource(R.drawable.ansichtkaart_keuze_8_aan);
                break;
        }

        // Listeners are attached last, after the views and the card state are set up.
        setListeners();
    }

    @Override
    protected void onDestroy() {
        terug = null;
        bestelling = null;
        super.onDestroy();
    }

    private void setListeners() {
        terug.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                backAction();
            }
        });

        // All eight tiles share one listener; the tapped tile is told apart only by its view id.
        findViewById(R.id.ansichtkaart_keuze_1).setOnClickListener(ansichtKaartClickListener);
        findViewById(R.id.ansichtkaart_keuze_2).setOnClickListener(ansichtKaartClickListener);
        findViewById(R.id.ansichtkaart_keuze_3).setOnClickListener(ansichtKaartClickListener);
        findViewById(R.id.ansichtkaart_keuze_4).setOnClickListener(ansichtKaartClickListener);
        findViewById(R.id.ansichtkaart_keuze_5).setOnClickListener(ansichtKaartClickListener);
        findViewById(R.id.ansichtkaart_keuze_6).setOnClickListener(ansichtKaartClickListener);
        findViewById(R.id.ansichtkaart_keuze_7).setOnClickListener(ansichtKaartClickListener);
        findViewById(R.id.ansichtkaart_keuze_8).setOnClickListener(ansichtKaartClickListener);
    }

    /**
     * Initialised when the activity object is constructed, so it already exists when setListeners
     * runs from onCreate.
     */
    private View.OnClickListener ansichtKaartClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing opens while SnappicModel has no context. The extra carries the resource id
            // of the tapped view, for example R.id.ansichtkaart_keuze_3, not a number from 1 to 8.
            // The card's type is not changed here.
            if (SnappicModel.getContext() != null) {
                Intent i = new Intent(SnappicModel.getContext(), AnsichtKaartFotosToevoegenActivity.class);
                i.putExtra("ansichtkaartKeuze", v.getId());
                startActivity(i);
            }
        }
    };

}
