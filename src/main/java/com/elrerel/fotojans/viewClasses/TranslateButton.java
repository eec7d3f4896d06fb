/*
 * Button that runs every text passed to setText(CharSequence, BufferType) through
 * SnappicModel.translate before TextView stores it, so the label is shown translated.
 */
package com.elrerel.fotojans.viewClasses;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import com.elrerel.fotojans.mainClasses.SnappicModel;

public class TranslateButton extends Button {

    public TranslateButton(Context context) {
        super(context);
    }

    public TranslateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TranslateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // In the layout editor preview the text is kept as given and SnappicModel.translate is
        // never called.
        if (!isInEditMode()) {
            text = SnappicModel.translate(text);
        }
        super.setText(text, type);
    }

}
