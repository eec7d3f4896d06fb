/*
 * Shared base for overlays that creates styled Buttons. Padding, text size and top margin are read
 * from dimension resources once and stored in static fields shared by all instances.
 * getButtonMetLinearLayoutParams builds on getButton and adds full-width layout params with that
 * top margin.
 */
package com.elrerel.fotojans.overlay;

import android.util.TypedValue;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseModel;
import com.elrerel.fotojans.R;
import com.elrerel.fotojans.mainClasses.SnappicModel;

public class OverlayHelper {

    /**
     * A zero value here means the dimensions are not loaded yet, so it serves as the flag checked
     * by setupKnop.
     */
    private static int knopPaddingLeft;
    private static int knopPaddingTop;
    private static int knopPaddingRight;
    private static int knopPaddingBottom;
    private static int knopTextSize;
    private static int marginTop;

    public void setFontTekst(TextView tekst) {

    }

    public void setFontTitle(TextView textView){
        SnappicModel.setFont(textView);
    }

    public void setFontButton(Button button){
        SnappicModel.setFont(button);
    }

    /**
     * A colour or background id of 0 or less keeps the default. The text size is set in raw pixels
     * because the dimension is already converted.
     */
    public Button getButton(int backgroundKleur, int tekstKleur) {
        setupKnop();
        Button knop = new Button(BaseModel.getContext());
        knop.setTextAppearance(BaseModel.getContext(), android.R.style.TextAppearance_Large_Inverse);
        if (backgroundKleur > 0) {
            knop.setBackgroundResource(backgroundKleur);
        }
        if (tekstKleur > 0) {
            knop.setTextColor(BaseModel.getColorFromResources(tekstKleur));
        }
        knop.setPadding(knopPaddingLeft, knopPaddingTop, knopPaddingRight, knopPaddingBottom);
        knop.setTextSize(TypedValue.COMPLEX_UNIT_PX, knopTextSize);
        setFontButton(knop);
        return knop;
    }

    public Button getButtonMetLinearLayoutParams(int backgroundKleur, int tekstKleur) {
        Button knop = getButton(backgroundKleur, tekstKleur);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = marginTop;
        knop.setLayoutParams(lp);

        return knop;
    }

    /**
     * Loads all six values together when the left padding is still 0. A left padding dimension of
     * 0 makes this reload on every call.
     */
    private void setupKnop() {
        if (knopPaddingLeft == 0) {
            knopPaddingLeft = (int) BaseModel.getDimensionFromResource(R.dimen.knop_padding_left);
            knopPaddingTop = (int) BaseModel.getDimensionFromResource(R.dimen.knop_padding_top);
            knopPaddingRight = (int) BaseModel.getDimensionFromResource(R.dimen.knop_padding_right);
            knopPaddingBottom = (int) BaseModel.getDimensionFromResource(R.dimen.knop_padding_bottom);
            knopTextSize = (int) BaseModel.getDimensionFromResource(R.dimen.textSize_knoppen_overlay);
            marginTop = (int) BaseModel.getDimensionFromResource(R.dimen.knop_margin_top);
        }
    }
}
