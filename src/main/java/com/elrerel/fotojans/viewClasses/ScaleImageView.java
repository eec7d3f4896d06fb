/*
 * Keeps one scale and one translation, turns them into the image matrix in pasMatrixToe, and
 * changes them from three sides. zoomToAbsolute sets them directly, a pinch reaches schaal through
 * the ScaleGestureDetector, and a drag reaches verschuif through the focus that onTouchEvent
 * computes itself. Both gesture paths clamp with houdBinnenGrenzen before the matrix is rebuilt,
 * and so does a size change; zoomToAbsolute does not. Every touch event goes to the detector
 * first, so a pinch has set isGeschaald before the same move is handled as a pan. The first real
 * gesture hides the linked hint view and forgets it.
 */
package com.elrerel.fotojans.viewClasses;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Image view for cropping: the user zooms with two fingers and moves the image with one or two.
 * The view itself is the crop frame. The image is drawn at scale getScale() and shifted by
 * getTranslateX()/getTranslateY() view pixels, so the top left of the image lies at that point;
 * zoomToAbsolute takes the same three values back, so a stored crop round-trips.
 *
 * While the image is larger than the frame it always covers the frame (the translation is at most
 * 0 and at least frame minus image); on a side where it is smaller it stays inside the frame.
 */
public class ScaleImageView extends ImageView {

    /** How far the user may zoom in, relative to the minimum scale. */
    private static final float MAX_ZOOM_FACTOR = 5.0f;

    /**
     * Reused for every update; pasMatrixToe resets it first, so no earlier transform carries over.
     */
    private final Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleGestureDetector;
    /**
     * Distance in pixels the focus must move from where the gesture began before a one-finger drag
     * starts panning.
     */
    private int touchSlop;

    /**
     * Until zoomToAbsolute or a gesture changes it, the image is drawn at its intrinsic size with
     * its top left at the view's top left.
     */
    private float scale = 1.0f;
    private float translateX;
    private float translateY;
    /**
     * Starts at 0, so by default the lower bound is the fit-inside scale from getOndergrensScale.
     */
    private float minScale;

    /** The "pinch to zoom" hint, hidden at the first gesture. */
    private ImageView pinchZoom;

    /**
     * Focus of the previous handled event; each pan moves the image by the difference to it.
     */
    private float laatsteFocusX;
    private float laatsteFocusY;
    /**
     * Focus at ACTION_DOWN; the touch slop is measured from here, not from the last event.
     */
    private float startFocusX;
    private float startFocusY;
    /**
     * Both are reset at every ACTION_DOWN. Either one stops the final ACTION_UP from counting as a
     * click, and isGeschaald lets panning start without waiting for the slop.
     */
    private boolean isVerschoven;
    private boolean isGeschaald;

    public ScaleImageView(Context context) {
        super(context);
        init(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // setImageMatrix only takes effect in MATRIX scale type; with any other type ImageView
        // would place the image itself.
        setScaleType(ScaleType.MATRIX);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event; returning true lets the
                // detector measure the next one from here, so the factors multiply up to the whole
                // pinch.
                schaal(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        // Double-tap-and-drag zooming would also move the image under the finger; only pinch.
        scaleGestureDetector.setQuickScaleEnabled(false);
        // Pushes the starting scale and translation into the image matrix.
        pasMatrixToe();
    }

    /**
     * Links the hint image that is hidden as soon as the user zooms or moves the image; null
     * unlinks it.
     */
    public void setPinchZoom(ImageView pinchZoom) {
        this.pinchZoom = pinchZoom;
    }

    /**
     * The user never zooms out below this scale. 0 or less means no minimum of its own: the image
     * may then shrink until it fits inside the view.
     */
    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    /**
     * Sets the absolute scale and translation in view pixels; x and y are 0 or negative when the
     * image is larger than the view. The values are taken as given, so a stored crop comes back
     * exactly; a gesture or a change of the view's size keeps them within bounds from then on.
     */
    public void zoomToAbsolute(float scale, int x, int y) {
        // A scale of 0, below 0 or NaN leaves the current scale, but the translation is still
        // replaced.
        if (scale > 0) {
            this.scale = scale;
        }
        translateX = x;
        translateY = y;
        pasMatrixToe();
    }

    public float getScale() {
        return scale;
    }

    /**
     * The horizontal position of the image's left edge in view pixels, the x of zoomToAbsolute.
     */
    public float getTranslateX() {
        return translateX;
    }

    /**
     * The vertical position of the image's top edge in view pixels, the y of zoomToAbsolute.
     */
    public float getTranslateY() {
        return translateY;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bounds depend on the view size, so a translation from zoomToAbsolute made before
        // layout is clamped here once the size is known.
        houdBinnenGrenzen();
        pasMatrixToe();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an image there is nothing to move: the event goes to ImageView, and no state or
        // parent lock changes.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // Fed before the pan code so that onScale, and with it isGeschaald, has run for this event
        // by the time ACTION_MOVE is handled.
        scaleGestureDetector.onTouchEvent(event);

        int actie = event.getActionMasked();
        // The focus is the middle of the fingers that stay down; a finger that goes up no
        // longer counts.
        int overgeslagen = (actie == MotionEvent.ACTION_POINTER_UP) ? event.getActionIndex() : -1;
        float somX = 0;
        float somY = 0;
        int aantal = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != overgeslagen) {
                somX += event.getX(i);
                somY += event.getY(i);
                aantal++;
            }
        }
        // Example: two fingers at x 100 and 300 give a focus of 200. When the second lifts,
        // ACTION_POINTER_UP still lists it, but it is skipped, giving 100. The zero case only
        // guards the division.
        float focusX = aantal > 0 ? somX / aantal : 0;
        float focusY = aantal > 0 ? somY / aantal : 0;

        switch (actie) {
            case MotionEvent.ACTION_DOWN:
                isVerschoven = false;
                isGeschaald = false;
                startFocusX = focusX;
                startFocusY = focusY;
                laatsteFocusX = focusX;
                laatsteFocusY = focusY;
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps a scrolling parent from taking over the drag; the lock is released
                    // again on ACTION_UP and ACTION_CANCEL.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // A finger more or less moves the focus; that jump is not a pan.
                laatsteFocusX = focusX;
                laatsteFocusY = focusY;
                break;
            case MotionEvent.ACTION_MOVE:
                // A one-way switch for the gesture. Example with a slop of 8: a drift of 5 px does
                // nothing, and at 9 px panning starts. The first step then moves the whole 9 px,
                // because laatsteFocus still holds the start.
                if (!isVerschoven && (Math.abs(focusX - startFocusX) > touchSlop || Math.abs(focusY - startFocusY) > touchSlop)) {
                    isVerschoven = true;
                }
                if (isVerschoven || isGeschaald) {
                    // After a pinch every later move pans, so the image follows the fingers while
                    // they zoom.
                    verschuif(focusX - laatsteFocusX, focusY - laatsteFocusY);
                    laatsteFocusX = focusX;
                    laatsteFocusY = focusY;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isVerschoven && !isGeschaald) {
                    // Only a touch that neither panned past the slop nor zoomed counts as a tap.
                    performClick();
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                ViewParent p = getParent();
                if (p != null) {
                    p.requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        // Always consuming the event keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void schaal(float factor, float focusX, float focusY) {
        // Rejects 0, negative and NaN factors.
        if (!(factor > 0)) {
            return;
        }
        float ondergrens = getOndergrensScale();
        // The upper bound never lies below the current scale, so a scale set higher by
        // zoomToAbsolute does not snap down at the next pinch. Example: a lower bound of 0.5 gives
        // 2.5, but at a current scale of 3 the bound is 3.
        float bovengrens = Math.max(ondergrens * MAX_ZOOM_FACTOR, scale);
        // Example: scale 1, factor 0.4 and lower bound 0.5 give 0.5, so werkelijkeFactor is 0.5
        // instead of 0.4, and the translation below uses what really happened.
        float nieuweScale = Math.max(ondergrens, Math.min(bovengrens, scale * factor));
        float werkelijkeFactor = nieuweScale / scale;
        // At a bound the pinch changes nothing, so the hint stays and the gesture is not marked as
        // a zoom.
        if (werkelijkeFactor == 1.0f) {
            return;
        }
        // The image point under the focus stays under the focus.
        translateX = focusX - (focusX - translateX) * werkelijkeFactor;
        // Example: focus 100, translateX -50 and factor 2 give 100 - 150 * 2 = -200; the image
        // point that was 150 px right of the left edge, now 300 px, is still at view x 100.
        translateY = focusY - (focusY - translateY) * werkelijkeFactor;
        scale = nieuweScale;
        isGeschaald = true;
        verbergPinchZoom();
        // Clamping comes after the focus correction, so near an edge the point under the fingers
        // may drift.
        houdBinnenGrenzen();
        pasMatrixToe();
    }

    private void verschuif(float dx, float dy) {
        // A move without change leaves the hint visible.
        if (dx == 0 && dy == 0) {
            return;
        }
        translateX += dx;
        translateY += dy;
        verbergPinchZoom();
        houdBinnenGrenzen();
        pasMatrixToe();
    }

    /**
     * The minimum scale, or without one the scale at which the whole image fits in the view.
     */
    private float getOndergrensScale() {
        // A minimum that has been set wins, even where it is smaller than the fit-inside scale.
        if (minScale > 0) {
            return minScale;
        }
        Drawable drawable = getDrawable();
        if (drawable != null && getWidth() > 0 && getHeight() > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            // Example: a 400 by 300 view and a 1200 by 800 image give min(0.333, 0.375) = 0.333,
            // at which the whole image is inside the view.
            return Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                    (float) getHeight() / drawable.getIntrinsicHeight());
        }
        // Without sizes the bound is the current scale, so schaal cannot zoom out until the layout
        // and the image are known.
        return scale;
    }

    /**
     * Keeps the translation so that the image covers the view on each side where it is larger,
     * and stays inside it where it is smaller.
     */
    private void houdBinnenGrenzen() {
        Drawable drawable = getDrawable();
        // Without an image or sizes the bounds are unknown, and the translation stays as it is.
        if (drawable == null || getWidth() <= 0 || getHeight() <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        translateX = binnenGrenzen(translateX, getWidth() - drawable.getIntrinsicWidth() * scale);
        translateY = binnenGrenzen(translateY, getHeight() - drawable.getIntrinsicHeight() * scale);
    }

    /**
     * @param verschil view size minus image size on one axis
     */
    private static float binnenGrenzen(float translatie, float verschil) {
        // Example: view 400 and image 600 give verschil -200 and the range -200 to 0, so the image
        // covers the view. Image 300 gives 100 and the range 0 to 100, so it stays inside.
        float laag = Math.min(0, verschil);
        float hoog = Math.max(0, verschil);
        return Math.max(laag, Math.min(hoog, translatie));
    }

    private void pasMatrixToe() {
        matrix.reset();
        // Scaling first and translating after keeps the translation in view pixels, which is what
        // getTranslateX returns and zoomToAbsolute takes.
        matrix.postScale(scale, scale);
        matrix.postTranslate(translateX, translateY);
        setImageMatrix(matrix);
    }

    private void verbergPinchZoom() {
        if (pinchZoom != null) {
            pinchZoom.setVisibility(View.GONE);
            // Dropping the reference hides the hint only once; setPinchZoom must link it again
            // before it can be hidden again.
            pinchZoom = null;
        }
    }
}
