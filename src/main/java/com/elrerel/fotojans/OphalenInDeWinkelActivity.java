package com.elrerel.fotojans;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.fotojans.dataClasses.Bestelling;
import com.elrerel.fotojans.dataClasses.Teksten;
import com.elrerel.fotojans.dataClasses.Vestiging;
import com.elrerel.fotojans.mainClasses.SnappicFactory;
import com.elrerel.fotojans.mainClasses.SnappicModel;

/**
 * Pick-up screen for the chosen store: shows its details and, on confirmation, stores that store
 * on the open order before moving on to sharing the order.
 */
public class OphalenInDeWinkelActivity extends BaseActivity {

    private Button verder;
    private Button terug;
    private Vestiging vestiging;
    private Bestelling bestelling;
    /**
     * Set on the first tap of the continue button and never cleared here, so further taps on this
     * screen are ignored.
     */
    private boolean aanvraagIsBezig;

    @Override
    protected void backAction() {
        // Going back reopens the store choice screen, passing the order type along so it works on
        // the same kind of order.
        Intent startActivityIntent = new Intent(this, VestigingsKeuzeActivity.class);
        // Geef de juiste BESTELLING_SOORT door aan de volgende activity
        String orderType = getIntent().getStringExtra("BESTELLING_SOORT");
        startActivityIntent.putExtra("BESTELLING_SOORT", orderType);
        startActivity(startActivityIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ophalen_in_de_winkel);

        // A missing store extra gives ID 0, and the lookup result is then treated as "no store
        // chosen".
        vestiging = (Vestiging)SnappicFactory.getVestigingenHandler().getObjectByID(getIntent().getIntExtra("BESTELLING_VESTIGING",0));

        Teksten teksten = (Teksten) SnappicFactory.getTekstenHandler().getObjectByID(77);

        // The order type from the intent decides which open order this screen edits.
        bestelling = SnappicFactory.getBestellingHandler().getBestellingMetStatusNieuwOpenstaandeBetalingGeupload(getIntent().getStringExtra("BESTELLING_SOORT"));
        // With no store passed in, the store already saved on the order is shown and used instead.
        if(vestiging == null && bestelling != null) {
            vestiging = (Vestiging)SnappicFactory.getVestigingenHandler().getObjectByID(bestelling.getVestiging());
        }

        // Without text record 77 the layout's own title and body text stay in place.
        if(teksten != null) {
            ((TextView)findViewById(R.id.titelOphalenInDeWinkel)).setText(teksten.getTitel());
            ((TextView)findViewById(R.id.tekstOphalenInDeWinkel)).setText(teksten.getTekst());
        }

        SnappicModel.setFont((TextView)findViewById(R.id.titelOphalenInDeWinkel));

        TextView tekstTextView = (TextView)findViewById(R.id.tekstVestiging);
        // Both the view and the store are checked, so an unknown store leaves the address block
        // unchanged.
        if (tekstTextView != null && vestiging != null) {
            // One field per line, with an empty line before the extra information.
            String teksttje = vestiging.getNaam() + "\n" +
                    vestiging.getAdres() + "\n" +
                    vestiging.getPostcode() + "\n" +
                    vestiging.getWoonplaats() + "\n" +
                    vestiging.getTelefoon() + "\n" + "\n" +
                    vestiging.getInformatie();

            tekstTextView.setText(teksttje);
        }

        verder = (Button)findViewById(R.id.plaatsBestelling);
        terug = (Button)findViewById(R.id.sluitenOphalenInDeWinkel);
        SnappicModel.setFont(verder);
        SnappicModel.setFont(terug);
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        verder = null;
        bestelling = null;
        vestiging = null;
        terug = null;
    }

    private void setListeners() {
        verder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The busy flag, a found order and a found store are all required; otherwise the
                // tap does nothing.
                if(!aanvraagIsBezig && bestelling != null && vestiging != null) {
                    aanvraagIsBezig = true;
                    // The store is written to the order and saved before the share screen opens, so
                    // the next screens read the updated order.
                    bestelling.setVestiging(vestiging.getID());
                    bestelling.saveDataToDatabase();
                    Intent startActivityIntent = new Intent(OphalenInDeWinkelActivity.this, DelenActivity.class);
                    // Geef de juiste BESTELLING_SOORT door aan de volgende activity
                    String orderType = getIntent().getStringExtra("BESTELLING_SOORT");
                    startActivityIntent.putExtra("BESTELLING_SOORT", orderType);
                    startActivity(startActivityIntent);
                }
            }
        });
        terug.setOnClickListener(backActionOnClickListener);
    }
}
