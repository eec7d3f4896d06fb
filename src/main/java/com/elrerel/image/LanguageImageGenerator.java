package com.elrerel.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.elrerel.defaultClasses.BaseModel;
import com.elrerel.fotojans.R;

/**
 * Use this class to build an image with a drawable as background and text on
 * it. The class will calculate automatically the hight and with of the needed
 * bitmap.
 */
public class LanguageImageGenerator {

    private String text;
    private Typeface typeface;
    private float width;
    private float height;
    private float minWidth;
    private float minHeight;
    private float fontSize;
    private Drawable referenceDrawable;
    private Bitmap drawable;
    private Canvas canvas;
    private Matrix matrix;
    private Paint paint;
    private boolean isImageAlreadyInChache;
    private float marginTop;
    private float marginBottom;
    private float marginLeft;
    private float marginRight;
    private Paint.FontMetrics metrics;
    private int drawableID;
    private boolean centerVertically;

    /**
     * The constructor
     *
     * @param text
     * The text which should be put on the image
     * @param drawableID
     * The ID of the drawable whished as background
     * @param typeface
     * The typeface of the returned bitmap
     */
    public LanguageImageGenerator(String text, int drawableID, Typeface typeface) {
        this.text = text;
        // The background is resolved immediately, so the drawable must be a BitmapDrawable or a
        // NinePatchDrawable.
        drawable = getBitmapDrawable(drawableID);
        this.typeface = typeface;
        this.drawableID = drawableID;
        this.centerVertically = false;
        setup();
    }

    /**
     * The constructor. Use this constructro if you don't have a drawable with a
     * defined size
     *
     * @param text
     * The text which should be put on the image
     * @param drawableID
     * The ID of the drawable whished as background
     * @param typeface
     * The typeface of the returned bitmap
     * @param referenceDrawable
     * A drawable with a defined size, which does not have a
     * constant size (example the NinePathDrawable has generaly a
     * defined size)
     */
    public LanguageImageGenerator(String text, int drawableID, Typeface typeface, Drawable referenceDrawable) {
        this.text = text;
        drawable = getBitmapDrawable(drawableID);
        this.typeface = typeface;
        this.referenceDrawable = referenceDrawable;
        this.drawableID = drawableID;
        this.centerVertically = false;
        setup();
    }

    /**
     * Returns the right bitmap drawable for drawable. The method also covers
     * the situation that it is a nine patch drawable. Warning! Do only use this
     * method if the drawable is a BitmapDrawable or a nine patch drawable. In
     * every other case the method will produce an exception!
     *
     * @param drawableID
     * ID of the desired drawable
     * @return Return the bitmap drawable
     */
    private Bitmap getBitmapDrawable(int drawableID) {
        Drawable drawable = ImageManager.fetchDrawableResource(drawableID);
        Bitmap bitmap;
        // A nine-patch has no backing bitmap to return, so it is drawn once at its intrinsic size
        // into a new ARGB_8888 bitmap.
        if (drawable instanceof NinePatchDrawable) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } else {
            // Any other drawable type fails here with a ClassCastException.
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        return bitmap;
    }

    /**
     * Sets whether the text should be vertically centered.
     * @param value vertically centered or note
     */
    public void setCenterVertically(boolean value) {
        centerVertically = value;
    }

    /**
     * For setting the color of the text
     *
     * @param color
     * The desired color
     */
    public void setColor(int color) {
        // Paint only exists when setup found no cached bitmap. Setters called on a cached
        // generator are ignored.
        if (paint != null) {
            paint.setColor(color);
        }
    }

    /**
     * For setting the font size of the text
     *
     * @param fontSize
     * The desired font size
     */
    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
        if (paint != null) {
            paint.setTextSize(fontSize);
        }
    }

    /**
     * For setting the desired height of the returned bitmap
     *
     * @param height
     * The desired height of the bitmap
     */
    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * This method sets a certain margin for each side. The margin is calculated
     * by the height or with of a drawable (the one which can be scaled). If the
     * minimum height of this drawable is 1, the margin is calculated by its
     * width.
     */
    public void setMargins(int drawableWithDefinedMargins, float margin) {
        Drawable drawable = ImageManager.fetchDrawableResource(drawableWithDefinedMargins);
        // For a drawable only one pixel high, its width is used instead of its height. Example: a
        // 1x4 drawable with margin 2.5 gives 10 on every side.
        float lineWidth = (drawable.getMinimumHeight() == 1) ? drawable.getMinimumWidth() : drawable.getMinimumHeight();
        marginTop = lineWidth * margin;
        marginBottom = lineWidth * margin;
        marginLeft = lineWidth * margin;
        marginRight = lineWidth * margin;
    }

    /**
     * This method sets a certain margin for each side. The margin is calculated
     * by the height or with of a drawable (the one which can be scaled).
     */
    public void setMargins(int drawableWithDefinedMargins, float top, float bottom, float left, float right) {
        Drawable drawable = ImageManager.fetchDrawableResource(drawableWithDefinedMargins);
        this.marginTop = drawable.getMinimumHeight() * top;
        this.marginBottom = drawable.getMinimumHeight() * bottom;
        this.marginLeft = drawable.getMinimumWidth() * left;
        this.marginRight = drawable.getMinimumWidth() * right;
    }

    /**
     * For setting The shadow of the text
     *
     * @param	radius
     * Image should be put two layers, which are offset by (dx,
     * dy). radius describes the size of the blur
     * @param	dx
     * Image should be put two layers, which are offset by (dx,
     * dy).
     * @param	dy
     * Image should be put two layers, which are offset by (dx,
     * dy).
     * @param	shadowColor
     * Defines the color of the shadow
     */
    public void setShadow(float radius, float dx, float dy, int shadowColor) {
        if (paint != null) {
            paint.setShadowLayer(radius, dx, dy, shadowColor);
        }
    }

    /**
     * For setting the desired width of the returned bitmap
     *
     * @param width
     * The desired width of the bitmap
     */
    public void setWidth(float width) {
        this.width = width;
    }

    /**
     * Returns the generated image.
     *
     * @return Bitmap of the text with background drawable.
     * @param usesDrawableInNevigationDrawableInContainerTerms
     * A boolean if the size variables, width and height, se in the GUI
     * Builder should be used or the text dimensions should be
     * considered.
     */
    public Bitmap getImage(boolean usesDrawableInNevigationDrawableInContainerTerms) {
        Bitmap image;
        // When the bitmap was cached at construction, generateImage returns it directly and no
        // sizing is needed.
        if (!isImageAlreadyInChache) {
            // true: missing sizes come from the reference drawable or the background. false:
            // missing sizes come from the measured text.
            if (usesDrawableInNevigationDrawableInContainerTerms) {
                setWidthAndHeight();
                image = generateImage();
            } else {
                image = generateImageWithTextDimensions();
            }
        } else {
            image = generateImage();
        }
        return image;
    }

    /**
     * Steps the size down by 1 until one text line fits the height and the width minus the
     * horizontal margins. A zero height or width means that dimension is unbounded. Needs paint
     * and metrics, so it only works when setup created them.
     */
    private float calculateMaxFontSize(float maxFontSize) {
        paint.setTextSize(maxFontSize);
        paint.getFontMetrics(metrics);
        float textHeight = (float) Math.floor(metrics.bottom - metrics.top);
        if (((textHeight <= height) || (height == 0))
                && ((paint.measureText(text) <= width - (marginLeft + marginRight))
                || (width == 0))) {
            return maxFontSize;
        } else {
            return calculateMaxFontSize(maxFontSize - 1);
        }
    }

    private Bitmap generateImage() {
        // The cache check comes first because paint is null when the bitmap was already cached at
        // construction.
        if (ImageManager.isBitmapAlreadyLoaded(text + "_" + drawableID)) {
            return ImageManager.fetchBitmap(text + "_" + drawableID);
        }

        paint.setTypeface(typeface);
        if (paint.getColor() == -16581375) {
            paint.setColor(BaseModel.getActivity().getResources().getColor(R.color.defaultColorLanguageImage));
        }

        paint.setAntiAlias(true);
        // Without an explicit font size, the default dimension is shrunk until the text fits the
        // current width and height.
        if (fontSize == 0) {
            float dim	= BaseModel.getActivity().getResources().getDimension(R.dimen.defaultFontSizeLanguageImage);
            dim = calculateMaxFontSize(dim);
            paint.setTextSize(dim);
        }
        paint.getFontMetrics(metrics);

        int drawSizeWidth = BaseModel.floatStringToInt(String.valueOf(width));
        int drawSizeHeight = BaseModel.floatStringToInt(String.valueOf(height));

        // By this point width and height must be at least 1 pixel; Bitmap.createBitmap rejects
        // zero or negative sizes.
        Bitmap image = Bitmap.createBitmap(drawSizeWidth, drawSizeHeight, Bitmap.Config.ARGB_8888);

        canvas = new Canvas(image);
        matrix = new Matrix();
        // Stretches the background to the canvas, non-uniformly. Example: a 100x50 background on a
        // 200x50 canvas scales by 2 and 1.
        matrix.postScale((float) canvas.getWidth() / drawable.getWidth(), (float) canvas.getHeight() / drawable.getHeight());

        canvas.drawBitmap(drawable, matrix, null);

        matrix.reset();

        if (!centerVertically) {
            // x centres the measured text. y is the baseline: half the space left after the line
            // height and vertical margins, plus the ascent and top margin. Example: height 60, top
            // -20, bottom 5, no margins gives (60 - 25) / 2 + 20 = 37.5.
            canvas.drawText(text, (canvas.getWidth() - paint.measureText(text)) / 2,
                    ((canvas.getHeight() - ((metrics.bottom - metrics.top) + (marginTop + marginBottom))) / 2)
                            + (-metrics.top + marginTop), paint);
        } else {
            // drawText in the center
            canvas.drawText(text, (canvas.getWidth() - paint.measureText(text)) / 2,
                    ((canvas.getHeight() - ((metrics.bottom - metrics.top) + (marginTop + marginBottom))) / 2)
                    + (-metrics.top + marginTop), paint);
        }

        ImageManager.addBitmap(text + "_" + drawableID, image);
        return image;
    }

    private Bitmap generateImageWithTextDimensions() {
        // Records that the default font size is only borrowed for measuring. It is reset to 0 so
        // generateImage recomputes a fitting size against the derived height.
        boolean clean = false;

        // Evtl. Fontgröße berechnen
        if (fontSize == 0) {
            if (height == 0) {
                clean = true;
                fontSize = BaseModel.getActivity().getResources().getDimension(R.dimen.defaultFontSizeLanguageImage);
            } else {
                float dim	= BaseModel.getActivity().getResources().getDimension(R.dimen.defaultFontSizeLanguageImage);
                dim = calculateMaxFontSize(dim);
                fontSize = dim;
            }
        }

        // calculate text size
        paint.setTextSize(fontSize);
        paint.setTypeface(typeface);
        if (width == 0) {
            // Example: text measuring 80 with 10 left and 10 right margins gives width 100, raised
            // to minWidth if that is larger.
            width = paint.measureText(text);
            width += marginLeft + marginRight;
            if (minWidth > 0 && width < minWidth) {
                width = minWidth;
            }
        }
        if (height == 0) {
            // Height is derived from the font metrics and the margins, then raised to minHeight if
            // that is set.
            paint.getFontMetrics(metrics);
            height = (metrics.bottom - metrics.top) + marginBottom + marginTop * 2;
            if (minHeight > 0 && height < minHeight) {
                height = minHeight;
            }
        }
        if (clean) {
            fontSize = 0;
        }

        return generateImage();
    }

    private void setup() {
        // Paint and metrics are created only when no cached bitmap exists for this text and
        // drawable.
        this.isImageAlreadyInChache = ImageManager.isBitmapAlreadyLoaded(text + "_" + drawableID);
        if (!this.isImageAlreadyInChache) {
            this.paint = new Paint();
            this.paint.setColor(-16581375);
            metrics = new Paint.FontMetrics();
        }
    }

    private void setWidthAndHeight() {
        if (width == 0) {
            // A reference drawable takes priority, because drawables such as nine-patches have no
            // fixed size of their own.
            if (referenceDrawable != null) {
                width = referenceDrawable.getMinimumWidth();
            } else {
                width = drawable.getWidth();
            }
        }
        if (height == 0) {
            if (referenceDrawable != null) {
                height = referenceDrawable.getMinimumHeight();
            } else {
                height = drawable.getHeight();
            }
        }
    }

    public void setMinHeight(float h) {
        minHeight = h;
    }

    public void setMinWidth(float w) {
        minWidth = w;
    }
}
