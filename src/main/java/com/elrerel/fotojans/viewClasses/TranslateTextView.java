/*
 * TextView that passes each text given to setText(CharSequence, BufferType) through
 * SnappicModel.translate before it is stored and drawn.
 */
package com.elrerel.fotojans.viewClasses;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elrerel.fotojans.mainClasses.SnappicModel;

public class TranslateTextView extends TextView {

	public TranslateTextView(Context context) {
		super(context);
	}

	public TranslateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TranslateTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		// The layout editor preview gets the untranslated text, with no call to SnappicModel.
		if (!isInEditMode()) {
			text = SnappicModel.translate(text);
		}
		super.setText(text, type);
	}

}
