package com.elrerel.fotojans.viewClasses;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elrerel.fotojans.R;
import com.elrerel.fotojans.mainClasses.SnappicModel;

public class BorderView extends ImageView {
    private Paint paint;
    private int strokeWidth;

    public BorderView(Context context) {
        super(context);
    }

    public BorderView(Context context, AttributeSet p_attrs) {
        super(context, p_attrs);
    }

    public BorderView(Context context, AttributeSet p_attrs, int p_defStyle) {
        super(context, p_attrs, p_defStyle);
    }

    /**
     * Reads getWidth(), so call it only after layout. The stroke is 3 px at the
     * p_grootteFotoMachineScherm scale: 300 for a 600-wide view gives ratio 0.5 and stroke 6.
     */
    public void setStrokeWidth(int p_grootteFotoMachineScherm) {
        float ratio = p_grootteFotoMachineScherm / (float) getWidth();
        strokeWidth = (int) (3 / ratio);
        paint = new Paint();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isInEditMode() && getWidth() > 0 && getHeight() > 0 && canvas != null) {
            // Paint exists only after setStrokeWidth, so no border is drawn before that call.
            if (paint != null) {
				/*Zet kleuren, breedte etc van de rand die wordt getekend*/
                paint.setColor(SnappicModel.getColorFromResources(R.color.wanddecoratieAfloopRand));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);

				/*Indien de stroke een oneven getal is worden de rechter- en onderkant 1 pixel extra naar binnen gezet zodat er geen wazige rand rondom de foto is*/
                int offset = (strokeWidth & 0x1) != 0 ? 1 : 0;

				// Integer division, so a stroke of 5 gives 2, not 2.5.
				float middenLijn = strokeWidth / 2;

				/*De rechthoek wordt getekend. Deze rand is gebaseerd op de strokewidth*/
                canvas.drawRect(middenLijn, middenLijn, getWidth() - (middenLijn + offset), getHeight() - (middenLijn + offset), paint);

            }
        }
        // Called after the rectangle so the image is drawn on top of the border.
        super.onDraw(canvas);
    }
}
