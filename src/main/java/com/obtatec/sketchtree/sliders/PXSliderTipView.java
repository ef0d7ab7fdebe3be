/*
 * A preview tile for brush settings: it fills itself with a translucent dark rounded rectangle,
 * then draws a centred white circle. The circle's diameter in pixels is sizeValue and its opacity
 * follows alphaValue. Each setter stores its value and requests a redraw, and child views are
 * drawn on top afterwards.
 */
package com.obtatec.sketchtree.sliders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zy.gpunodeslib.ResourcesUtils;

public class PXSliderTipView extends RelativeLayout {
    private Paint paint = new Paint();
    public float alphaValue = 1.0f;
    public float sizeValue = 10.0f;
    public int sliderType = 0;

    public PXSliderTipView(Context context) {
        super(context);
        init();
    }

    public PXSliderTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PXSliderTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PXSliderTipView(Context context, AttributeSet attrs, int defStyle, int resId) {
        super(context, attrs, defStyle, resId);
        init();
    }

    private void init() {
        paint.setColor(0xffffffff);
    }

    public void setAlphaValue(float value) {
        this.alphaValue = value;
        invalidate();
    }

    public void setSizeValue(float value) {
        this.sizeValue = value;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        float size = this.sizeValue;
        float width = this.getWidth();
        float height = this.getHeight();
        // A square of side sizeValue centred in the view; the arc drawn inside it is a circle of
        // that diameter.
        RectF ovalRect = new RectF(width / 2 - size / 2, height / 2 - size / 2, width / 2 + size / 2, height / 2 + size / 2);
        float radius = 6 * ResourcesUtils._dip;

        paint.setColor(Color.argb(180, 40, 40, 40));
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);

        // Maps 0..1 to 0..255 alpha; for example, 0.5 gives 127.
        int value = (int) (alphaValue * 255);
        paint.setColor(Color.argb(value, 255, 255, 255));
        // A full 360-degree sweep with the paint's default fill style gives a filled disc.
        canvas.drawArc(ovalRect, 0.0f, 360.0f, false, paint);
        super.dispatchDraw(canvas);
    }
}
