/*
 * Extends the standard EditText with one callback for the back key. When back is pressed and
 * released while the field handles keys before the input method, the field calls onActionCompleted
 * on its BaseListener.
 */
package com.elrerel.fotojans.dataClasses;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.elrerel.defaultClasses.BaseListener;

public class EigenEditText extends EditText {
	private BaseListener baseListener;
	
	public EigenEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	public EigenEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EigenEditText(Context context) {
		super(context);
	}

	    @Override
	    public boolean dispatchKeyEventPreIme(KeyEvent event) {
	    	// Without a listener, back is not tracked and the key goes straight to the default
	    	// handling. Tracking starts only on a first, non-repeated down event. The up event
	    	// triggers the callback only if that press was tracked and not cancelled, so a held or
	    	// cancelled press gives no callback. The super call always runs, so the key still gets
	    	// its default handling.
	    	if (baseListener != null) {
	    		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
		            KeyEvent.DispatcherState state = getKeyDispatcherState();
		            if (state != null) {
		                if (event.getAction() == KeyEvent.ACTION_DOWN
		                        && event.getRepeatCount() == 0) {
		                    state.startTracking(event, this);
		                } else if (event.getAction() == KeyEvent.ACTION_UP
		                        && !event.isCanceled() && state.isTracking(event)) {
		                    // Back key was pressed and released, notify the listener
		                	baseListener.onActionCompleted(this);
		                }
		            }
		        }
	    	}
	        return super.dispatchKeyEventPreIme(event);
	    }

	public void setBaseListener(BaseListener baseListener) {
		this.baseListener = baseListener;
	}

}
