package com.elrerel.fotojans;

import android.os.Bundle;
import android.widget.Button;

import com.elrerel.fotojans.mainClasses.SnappicModel;

/**
 * Screen that only shows the delivery-time title and text, with a back button.
 */
public class WanddecoratieLevertijdTekstActivity extends WanddecoratieActivtiy {
    private Button terugKnop;

    /**
     * Deze wordt aangeroepen als de layout klaar voor gebruik is
     * @param savedInstanceState, de opgeslagen toestand van deze activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wanddecoratie_levertijd_tekst);

        // Title and text are set before the button lookup; this screen has no setData step.
        setTitelEnTekst(78, R.id.activityWanddecoratieLevertijdTekstTitel, R.id.activityWanddecoratieLevertijdTekstTekst);

        terugKnop = (Button)findViewById(R.id.activityWanddecoratieLevertijdTekstActieKnopBoven);

        setFonts();
        setListeners();
    }

    /**
     * Wordt aangeroepen als de activity wordt "vernietigd"
     */
    @Override
    protected void onDestroy() {
        // Only the button is held here, so only that reference is cleared before the base class
        // cleans up.
        terugKnop = null;
        super.onDestroy();
    }

    /**
     * Past het lettertype aan.
     */
    private void setFonts(){
        SnappicModel.setFont(terugKnop);
    }

    /**
     * Zorgt ervoor dat de listeners aan de juiste View-objecten worden gehangen
     */
    private void setListeners(){
        setOnClickListener(terugKnop, backActionOnClickListener);
    }

}
