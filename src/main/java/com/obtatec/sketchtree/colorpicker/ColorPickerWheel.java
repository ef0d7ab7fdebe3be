package com.obtatec.sketchtree.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Hue ring. The angle of a touch around the centre, clockwise from 3 o'clock, is the hue (0..1 =
 * 0..360 degrees) given to the colour square. The indicator sits on the ring at the square's hue,
 * also when the square's colour is set elsewhere. Like the square's indicator, it must be a
 * ConstraintLayout child constrained to the same edges as this view, as its margins are computed
 * from this view's.
 */
public class ColorPickerWheel extends View {

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ColorIndicator mIndicator = null;
    private ColorPickerQuare mSquare = null;
    private float mHue = 0f;

    public ColorPickerWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint.setStyle(Paint.Style.STROKE);
    }

    public void setIndicator(ColorIndicator indicator) {
        mIndicator = indicator;
        showHue(mHue);
    }

    public void setColorSquare(ColorPickerQuare square) {
        mSquare = square;
        square.setSquareChangeListener(new ColorPickerQuare.ColorPickerSquareChangeListener() {
            @Override
            public void colorSquareChange(int color) {
                showHue(mSquare._hue);
            }
        });
        showHue(square._hue);
    }

    /** Passes a hue picked on the wheel to the square. */
    protected void onHuePicked(float hue) {
        if (mSquare != null) {
            mSquare.setHue(hue);
        }
    }

    private float ringWidth() {
        return Math.min(getWidth(), getHeight()) / 8f;
    }

    private float ringRadius() {
        return (Math.min(getWidth(), getHeight()) - ringWidth()) / 2f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int[] colors = new int[7];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        mRingPaint.setShader(new SweepGradient(w / 2f, h / 2f, colors, null));
        mRingPaint.setStrokeWidth(ringWidth());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            showHue(mHue);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, ringRadius(), mRingPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        double degrees = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        if (degrees < 0) {
            degrees += 360;
        }
        showHue((float) (degrees / 360));
        onHuePicked(mHue);
        return true;
    }

    private void showHue(float hue) {
        mHue = hue;
        if (mIndicator == null || getWidth() == 0) {
            return;
        }
        mIndicator.setColor(Color.HSVToColor(new float[]{hue * 360f, 1f, 1f}));

        double angle = hue * 2 * Math.PI;
        float x = getWidth() / 2f + (float) (ringRadius() * Math.cos(angle));
        float y = getHeight() / 2f + (float) (ringRadius() * Math.sin(angle));
        int w = mIndicator.getWidth();
        int h = mIndicator.getHeight();

        ConstraintLayout.LayoutParams wheelLP = (ConstraintLayout.LayoutParams) getLayoutParams();
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mIndicator.getLayoutParams();
        lp.setMargins((int) (wheelLP.leftMargin + x - w / 2),
                (int) (wheelLP.topMargin + y - h / 2),
                (int) (wheelLP.rightMargin + getWidth() - x - w / 2),
                (int) (wheelLP.bottomMargin + getHeight() - y - h / 2));
        mIndicator.setLayoutParams(lp);
    }
}
