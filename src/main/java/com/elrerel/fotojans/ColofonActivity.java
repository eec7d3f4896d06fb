/*
 * Shows the colophon screen. On creation it inflates its layout, fills the title and text from the
 * Teksten record through the base class, styles the single back button and wires it to the shared
 * back action. The back action always opens StartActivity.
 */
package com.elrerel.fotojans;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.fotojans.mainClasses.SnappicModel;

/**
 * Info screen behind the (i) button of the start screen: a title and text from the shop's
 * Teksten, with a back button to the start screen.
 */
public class ColofonActivity extends BaseActivity {

    /**
     * Teksten record with the colophon. No screen used one yet, so this is a new id after the
     * highest one in use (78); without it the layout's own title and text stay in place.
     */
    private static final int TEKSTEN_ID_COLOFON = 79;

    private Button terugKnop;

    /**
     * Back always leads to the start screen, which finished itself when it opened this one.
     */
    @Override
    protected void backAction() {
        Intent startActivityIntent = new Intent(this, StartActivity.class);
        // Starts a new start screen instead of returning to an earlier one.
        startActivity(startActivityIntent);
    }

    /**
     * Deze wordt aangeroepen als de layout klaar voor gebruik is
     * @param savedInstanceState, de opgeslagen toestand van deze activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colofon);

        // Called after setContentView, whose layout the two view ids passed here belong to.
        setTitelEnTekst(TEKSTEN_ID_COLOFON, R.id.activityColofonTitel, R.id.activityColofonTekst);

        // Looked up before setFonts and setListeners, which both use this field.
        terugKnop = (Button)findViewById(R.id.activityColofonTerugKnop);

        setFonts();
        setListeners();
    }

    /**
     * Wordt aangeroepen als de activity wordt "vernietigd"
     */
    @Override
    protected void onDestroy() {
        // Clears the view reference before the base class tears the activity down.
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
