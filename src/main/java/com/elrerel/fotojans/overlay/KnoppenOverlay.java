/*
 * Overlay holding a vertical list of runtime-added buttons, an optional left-side text and divider
 * lines. The constructors let Overlay build the main view, then load the button layout into its
 * content area and look up the container. Every added button gets one internal click listener.
 * That listener forwards the click to the optional View and Dialog listeners and then closes the
 * overlay unless closing was blocked for that press. With autoReset on, closing also empties the
 * list again.
 */
package com.elrerel.fotojans.overlay;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseModel;
import com.elrerel.fotojans.R;
import com.elrerel.fotojans.dataClasses.Teksten;
import com.elrerel.fotojans.mainClasses.SnappicFactory;

public class KnoppenOverlay extends Overlay {

    /**
     * The container comes from the button layout that setup loads, so it exists only after
     * setLayoutID has run.
     */
    private LinearLayout buttonContainer;
    private View.OnClickListener buttonClickListener;
    private DialogInterface.OnClickListener buttonDialogClickListener;
    /**
     * Holds for one press only, because the click listener clears it after each click.
     */
    private boolean blokkeerSluitenNaKnopDruk;
    private boolean autoReset;
    private TextView leftTekstView;

    public KnoppenOverlay(LayoutInflater inflater, int titelTekstID) {
        super(inflater);
        setup(titelTekstID);
    }

    public KnoppenOverlay(LayoutInflater inflater, int titelTekstID, int layoutID) {
        super(inflater, layoutID);
        setup(titelTekstID);
    }

    public Button addButton(String label, Object objectID) {
        return addButton(label, objectID, R.color.transparant, R.color.licht_blauw);
    }

    /**
     * Returns null and adds nothing when there is no context. The objectID is stored as the
     * button's tag so listeners can tell buttons apart.
     */
    public Button addButton(String label, Object objectID, int backgroundKleur, int tekstKleur) {
        Button knop = null;
        if (BaseModel.getContext() != null) {
            knop = getButtonMetLinearLayoutParams(backgroundKleur, tekstKleur);
            knop.setText(label);
            knop.setTag(objectID);
            if (echteButtonClickListener != null) {
                knop.setOnClickListener(echteButtonClickListener);
            }
            if (buttonContainer != null) {
                buttonContainer.addView(knop);
            }
        }
        return knop;
    }

    /**
     * Adds a full-width divider whose height is the px1 dimension, spaced like the buttons by the
     * knop_margin_top margin.
     */
    public void addStreepje(){

        View streepje = inflater.inflate(R.layout.lijntje, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) BaseModel.getDimensionFromResource(R.dimen.px1));
        lp.topMargin = (int) BaseModel.getDimensionFromResource(R.dimen.knop_margin_top);
        streepje.setLayoutParams(lp);
        buttonContainer.addView(streepje);
    }


    /**
     * Drops own references before the base class drops the shared views.
     */
    public void instanceWillBeDestroyed() {
        buttonClickListener = null;
        buttonContainer = null;
        buttonDialogClickListener = null;
        echteButtonClickListener = null;
        leftTekstView = null;
        super.instanceWillBeDestroyed();
    }

    /**
     * After the base toggle, the divider line is shown only when the left text is visible.
     */
    public void onOpenSluitActie() {
        super.onOpenSluitActie();
        if (leftTekstView != null && leftTekstView.getVisibility() == View.VISIBLE) {
            setLijntjeAan();
        } else {
            setLijntjeUit();
        }
    }

    /**
     * removeAllViews also removes the left text view, so it is added back and hidden (gone) to
     * keep it available for setLeftTekst.
     */
    public void reset() {
        if (buttonContainer != null) {
            buttonContainer.removeAllViews();
            buttonContainer.addView(leftTekstView);
            BaseModel.setViewInvisibleWithGone(leftTekstView);
        }
    }

    public void setAutoReset(boolean autoReset) {
        this.autoReset = autoReset;
    }

    public void setBlokkeerSluitenNaKnopDruk(boolean blokkeerSluitenNaKnopDruk) {
        this.blokkeerSluitenNaKnopDruk = blokkeerSluitenNaKnopDruk;
    }

    public void setButtonClickListener(View.OnClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }
    public void setButtonDialogClickListener(DialogInterface.OnClickListener buttonClickListener) {
        this.buttonDialogClickListener = buttonClickListener;
    }

    /**
     * Null or empty text leaves the view unchanged and does not show it.
     */
    public void setLeftTekst(String tekst) {
        if (leftTekstView != null && tekst != null && ! tekst.equals("")) {
            leftTekstView.setText(tekst);
            BaseModel.setViewVisible(leftTekstView);
        }
    }

    public void setTitelAndTekstUseingAppTekstID(int appTekstID) {
        setTitelAndTekst(appTekstID);
    }

    public void setTitel(String tekst) {
        super.setTitel(tekst);
    }

    public void setTekst(String tekst) {
        super.setTekst(tekst);
    }

    public void sluitView() {
        super.sluitView();
        if (autoReset) {
            reset();
        }
    }


    /**
     * The ID is looked up in the text handler. An unknown ID returns null and leaves the title and
     * text untouched.
     */
    private void setTitelAndTekst(int appTekstID) {
        Teksten tekst = (Teksten)SnappicFactory.getTekstenHandler().getObjectByID(appTekstID);
        if (tekst != null) {
            setTitel(tekst.getTitel());
            setTekst(tekst.getTekst());
        }
    }


    /**
     * Must run after the super constructor has built the main view. The button layout has to be
     * loaded into contentView before its container and left text can be found.
     */
    private void setup(int titelTekstID) {
        setTitelAndTekst(titelTekstID);
        setLayoutID(R.layout.overlay_knoppen);
        buttonContainer = (LinearLayout)contentView.findViewById(R.id.buttonContainer);
        leftTekstView = (TextView)contentView.findViewById(R.id.knoppenOverlayLeftTekst);
        setFontTekst(leftTekstView);
    }

    /**
     * Initialised as a field, so it exists before the constructor body and addButton can attach
     * it. The dialog listener is called with a null dialog and which = 0.
     */
    private View.OnClickListener echteButtonClickListener = new View.OnClickListener() {
        public void onClick(View button) {
            if (buttonClickListener != null) {
                buttonClickListener.onClick(button);
            }
            if (buttonDialogClickListener != null) {
                buttonDialogClickListener.onClick(null, 0);
            }

            if (!blokkeerSluitenNaKnopDruk) {
                sluitView();
            }
            blokkeerSluitenNaKnopDruk = false;
        }
    };
}
