package com.elrerel.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.elrerel.defaultClasses.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes one file at one size on the image pool for ImageManager.fetchBitmapScaledThreaded and
 * puts the result on the requesting view and on every view that asked for the same file and size
 * in the meantime.
 */
class ImageRunnable implements Runnable {

    private final String pFile;
    private final int pWidth;
    private final int pHeight;
    private final boolean pUseLowerMaxMemory;
    private final boolean pCache;
    private final ImageView pImageView;
    private final ScaleType pScaleType;
    private final int rotation;

    ImageRunnable(String pFile, int pWidth, int pHeight, boolean pUseLowerMaxMemory, boolean pCache,
            ImageView pImageView, ScaleType pScaleType, int rotation) {
        this.pFile = pFile;
        this.pWidth = pWidth;
        this.pHeight = pHeight;
        this.pUseLowerMaxMemory = pUseLowerMaxMemory;
        this.pCache = pCache;
        this.pImageView = pImageView;
        this.pScaleType = pScaleType;
        this.rotation = rotation;
    }

    @Override
    public void run() {
        // The queue and the waiting views are keyed on path plus size; the cache key also holds
        // the crop mode and rotation.
        String fileIdentifier = pFile + pWidth + pHeight;
        Bitmap bitmap = null;
        ArrayList<ImageView> wachtendeViews = null;
        try {
            bitmap = ImageManager.fetchBitmapScaled(pFile, pWidth, pHeight, pUseLowerMaxMemory, pCache, rotation);
        } catch (Throwable t) {
            // Also OutOfMemoryError: the key must still leave the queue below.
            t.printStackTrace();
            bitmap = null;
        } finally {
            // First out of the queue, then collect the waiting views: a request that comes in
            // between starts its own decode (or hits the cache) instead of waiting in a list that
            // was already handed out.
            List<String> filesAlreadyInQueue = ImageManager.getFilesAlreadyInQueue();
            if (filesAlreadyInQueue != null) {
                filesAlreadyInQueue.remove(fileIdentifier);
            }
            wachtendeViews = ImageManager.getImageViewsForFileIdentifier(fileIdentifier);
        }

        if (bitmap == null) {
            return;
        }

        if (pImageView == null && wachtendeViews == null) {
            return;
        }

        Activity activity = BaseModel.getActivity();
        if (activity != null) {
            final Bitmap resultaat = bitmap;
            final ArrayList<ImageView> wachtend = wachtendeViews;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    zetBitmap(pImageView, resultaat);
                    if (wachtend != null) {
                        // Copied here, on the UI thread, so a view that was still being added
                        // to the list while it was handed out is served too.
                        for (Object view : wachtend.toArray()) {
                            if (view != pImageView) {
                                zetBitmap((ImageView) view, resultaat);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Only a view whose tag is still this file gets the bitmap; a recycled view that now shows
     * another file is left alone.
     */
    private void zetBitmap(ImageView view, Bitmap bitmap) {
        if (view == null) {
            return;
        }
        Object tag = view.getTag();
        if (tag == null || !tag.equals(pFile)) {
            return;
        }
        view.setImageBitmap(bitmap);
        if (pScaleType != null) {
            view.setScaleType(pScaleType);
        }
    }
}
