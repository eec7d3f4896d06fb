/*
 * Holds a source bitmap and one factor; drawBitmap turns the factor into a rounded target size and
 * returns a filtered scaled bitmap. setScale must come before drawBitmap, or the factor stays 1.
 */
package com.elrerel.image;

import android.graphics.Bitmap;

/**
 * Makes a uniformly scaled copy of a bitmap: a 400 px wide source at scale 0.25 gives a 100 px
 * wide result, with the aspect ratio kept.
 */
public class ImageScaler {

    private final Bitmap bitmap;
    /**
     * The default 1 keeps the source's size.
     */
    private float scale = 1.0f;

    /**
     * @param source the bitmap to scale; may be null when it has not been loaded yet
     */
    public ImageScaler(Bitmap source) {
        this.bitmap = source;
    }

    /**
     * The source bitmap, or null.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Returns the source scaled by the scale factor, each side at least 1 px, or null when there
     * is no source or the scale is not positive.
     */
    public Bitmap drawBitmap() {
        // A recycled source cannot be read, so it is treated like a missing one.
        if (bitmap == null || bitmap.isRecycled() || !(scale > 0)) {
            return null;
        }
        // Rounding can reach 0 on a thin side: a 3 px side at scale 0.1 is 0.3, rounds to 0 and is
        // raised to 1.
        int breedte = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int hoogte = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, breedte, hoogte, true);
    }
}
