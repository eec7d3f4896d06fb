/*
 * CheckBox whose label goes through SnappicModel.translate inside setText(CharSequence,
 * BufferType), before TextView stores and draws it.
 */
package com.elrerel.fotojans.viewClasses;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elrerel.fotojans.mainClasses.SnappicModel;

public class TranslateCheckbox extends CheckBox {

	public TranslateCheckbox(Context context) {
		super(context);
	}

	public TranslateCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TranslateCheckbox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		// The layout editor preview skips translation and keeps the given text, so SnappicModel is
		// not called there.
		if (!isInEditMode()) {
			text = SnappicModel.translate(text);
		}
		super.setText(text, type);
	}

}
