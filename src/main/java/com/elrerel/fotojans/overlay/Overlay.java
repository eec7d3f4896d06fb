/*
 * Full-screen overlay view that is added to and removed from the activity's content view. setup
 * inflates the main layout and finds the title, text, close control, divider and content frame,
 * then wires the listeners. onOpenSluitActie toggles between open and closed, and sluitView
 * removes the view and notifies the close listener. Subclasses can load an extra layout into the
 * content frame with setLayoutID.
 */
package com.elrerel.fotojans.overlay;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseListener;
import com.elrerel.defaultClasses.BaseModel;
import com.elrerel.fotojans.R;

public class Overlay extends OverlayHelper {

    protected LayoutInflater inflater;
    protected FrameLayout contentView;
    /**
     * Inflated root of the overlay; it is what gets added to and removed from rootView.
     */
    private RelativeLayout mainView;
    private ViewGroup rootView;
    private TextView tekst;
    private TextView title;
    private TextView sluit;
    private boolean isViewOpen;
    private View lijntje;
    /**
     * Starts at 0, so the first setLayoutID call with a real layout id always loads that layout.
     */
    private int layoutID;
    private BaseListener sluitListener;

    public Overlay(LayoutInflater inflater) {
        setup(inflater, R.layout.overlay);
    }

    public Overlay(LayoutInflater inflater, int grLayoutID) {
        setup(inflater, grLayoutID);
    }

    public void instanceWillBeDestroyed() {
        title = null;
        tekst = null;
        sluit = null;
        lijntje = null;
        rootView = null;
        mainView = null;
        contentView = null;
        inflater = null;
        sluitListener = null;
    }

    public boolean isViewOpen() {
        return isViewOpen;
    }

    /**
     * Toggles the view. Without an activity root it does nothing, and opening brings the overlay
     * above the screen's other views.
     */
    public void onOpenSluitActie() {
        if (rootView != null) {
            if (isViewOpen) {
                sluitView();
            } else {
                isViewOpen = true;
                rootView.addView(mainView);
                mainView.bringToFront();
            }
        }
    }

    public void setSluitListener(BaseListener sluitListener) {
        this.sluitListener = sluitListener;
    }

    /**
     * Expects setup to have found a root view. The close listener receives this overlay after
     * removal.
     */
    public void sluitView() {
        isViewOpen = false;
        rootView.removeView(mainView);
        if (sluitListener != null) {
            sluitListener.onActionCompleted(this);
        }
    }

    protected void setLijntjeAan() {
        BaseModel.setViewVisible(lijntje);
    }

    protected void setLijntjeUit() {
        BaseModel.setViewInvisibleWithGone(lijntje);
    }

    protected void setTitel(String tekst) {
        title.setText(tekst);
    }

    protected void setTekst(String tekst) {
        this.tekst.setText(tekst);
    }

    /**
     * Inflates only when the id changes. Each load is added to contentView alongside any earlier
     * loaded layout.
     */
    protected void setLayoutID(int nieuweLayoutID) {
        if (layoutID != nieuweLayoutID) {
            layoutID = nieuweLayoutID;
            loadLayout();
        }
    }

    private void loadLayout() {
        RelativeLayout layout = (RelativeLayout)inflater.inflate(layoutID, null);
        contentView.addView(layout);
    }

    private void setListeners() {

        sluit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                sluitView();
            }
        });

        // Returning true consumes every touch on the overlay, so touches do not reach views behind
        // it. A release still triggers performClick.
        mainView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    v.performClick();
                }
                return true;
            }
        });
    }

    /**
     * Without an activity, only the inflater is stored and all views stay null.
     */
    private void setup(LayoutInflater inflater, int grLayoutID) {
        this.inflater = inflater;
        Activity activity = BaseModel.getActivity();
        if (activity != null) {
            rootView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            mainView = (RelativeLayout)this.inflater.inflate(grLayoutID, null);
            contentView = (FrameLayout)mainView.findViewById(R.id.content);
            tekst = (TextView)mainView.findViewById(R.id.overlayTekst);
            title = (TextView)mainView.findViewById(R.id.overlayTitel);
            sluit = (TextView)mainView.findViewById(R.id.sluiten);
            lijntje = mainView.findViewById(R.id.overlayLijntje);
            setFontTekst(tekst);
            setFontTitle(title);
            setListeners();
        }
    }
}
