/*
 * A vertical slider view that draws either a tapered size shape or a checkerboard-backed
 * transparency gradient, chosen by sliderType, with a red indicator bar at the current value.
 * Touches map the finger's y position to a value between minValue and maxValue, with the top as
 * max. The value is stored through setValue and reported to an optional PXSliderListener as begin,
 * move and end. onLayout rebuilds the gradient shader whenever the size changes, so the alpha
 * drawing relies on layout having run. setMinAndMaxValue keeps the range nonzero, and the
 * indicator formula divides by it.
 */
package com.obtatec.sketchtree.sliders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zy.gpunodeslib.ResourcesUtils;

/* PXSlider 滑块 */

public class PXSlider extends View {
    public static final int SLIDER_SIZE = 0; // 笔刷大小
    public static final int SLIDER_ALPHA = 1; // 透明度

    /**
     * Measured in dp; multiplied by the density at draw time to give the indicator bar's thickness
     * in pixels.
     */
    static final int indicatorHeight = 6;    //指示标的高度
    /**
     * Grey levels for the two checkerboard cell colours, used as equal R, G and B components.
     */
    private int alphaDarkColor = 0xaa; // 背景
    private int alphaLightColor = 0xe6;
    /**
     * Fill for the size shape, and the base RGB of the alpha gradient, whose own alpha is
     * replaced.
     */
    private int sliderColor = Color.parseColor("#8888ff"); // 渐变色
    private int mWidth = 0; // View 宽度
    private int mHeight = 0; // View 高度

    private Paint paint = new Paint();
    private Paint gradientPath = new Paint();
    private Paint clipPaint = new Paint();
    private PXSlider.PXSliderListener listener = null;

    public int sliderType = SLIDER_SIZE;
    public float maxValue = 1.0f;
    public float minValue = 0.0f;
    public float value = 1.0f;

    public PXSlider(Context context) {
        super(context);
        initPaint();
    }

    public PXSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public PXSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public PXSlider(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Rebuilds the shader only when the bounds actually changed, since layout can repeat with
        // the same size.
        if (this.mWidth != (r - l) || this.mHeight != (b - t)) {
            this.mWidth = r - l;
            this.mHeight = b - t;

            // The same RGB fades from opaque at y=0 to fully transparent at the bottom, so the
            // slider's top reads as opaque, matching the top-is-max value mapping.
            int[] colors = new int[2];
            colors[0] = Color.argb(255, Color.red(sliderColor), Color.green(sliderColor), Color.blue(sliderColor));
            colors[1] = Color.argb(0, Color.red(sliderColor), Color.green(sliderColor), Color.blue(sliderColor));

            Shader mShader = new LinearGradient(0, 0, 0, this.mHeight, colors, null, Shader.TileMode.REPEAT);
            gradientPath.setShader(mShader);
        }
    }

    private void initPaint() {
        paint.setColor(0xff00ffff);
        paint.setAntiAlias(true);
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    public void setSliderType(int type) {
        this.sliderType = type;
        invalidate();
    }

    /**
     * An empty or inverted range falls back to 0..1; for example, (5, 5) becomes 0..1, so the draw
     * code never divides by zero. The current value is not re-clamped and no redraw is requested.
     */
    public void setMinAndMaxValue(float min, float max) {
        if (max - min <= 0.0f) {
            min = 0.0f;
            max = 1.0f;
        }
        this.minValue = min;
        this.maxValue = max;
    }

    /**
     * Clamps into the current range before storing and redrawing, so the range should be set
     * before the value.
     */
    public void setValue(float value) {
        if (value > this.maxValue) {
            value = this.maxValue;
        }
        if (value < this.minValue) {
            value = this.minValue;
        }
        this.value = value;
        this.invalidate();
    }

    public void setSliderListener(PXSlider.PXSliderListener listener) {
        this.listener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Any other sliderType value draws nothing of its own.
        if (this.sliderType == SLIDER_SIZE) { // 大小
            drawSizeSlider(canvas);
        } else if (this.sliderType == SLIDER_ALPHA) { // 透明度
            drawAlphaSlider(canvas);
        }
        super.dispatchDraw(canvas);
    }

    private void drawSizeSlider(Canvas canvas) {
        float density = ResourcesUtils._dip;
        float radius = 3 * density;
        float width = this.getWidth();
        float height = this.getHeight();

        Path path = new Path();
        // Example: a 100 px wide view gives a bottom arc radius of 10 px and a top arc radius of
        // 35 px, so the shape widens from bottom to top.
        float arcRadiusMin = (float) (width * 0.1);
        float arcRadiusMax = (float) (width * 0.7 / 2);

        paint.setColor(sliderColor);
        // The bottom arc's centre sits one small radius plus the inset above the bottom edge;
        // sweeping from 0 to 180 degrees covers its lower half.
        float dest = height - arcRadiusMin - radius;
        float startX = (float) (0.5 * width - arcRadiusMin);
        path.moveTo(startX, dest);

        RectF rect = new RectF(startX, (float) (dest - arcRadiusMin), (float) (0.5 * width + arcRadiusMin), (float) (dest + arcRadiusMin));
        path.addArc(rect, 0, 180);

        // The top arc's centre sits one large radius below the top inset; the -180 sweep covers
        // its upper half.
        dest = radius + arcRadiusMax;
        startX = (float) (0.5 * width + arcRadiusMax);
        path.lineTo(startX, dest);

        rect = new RectF((float) (startX - 2 * arcRadiusMax), (float) (dest - arcRadiusMax), startX, (float) (dest + arcRadiusMax));
        path.addArc(rect, 0, -180);

        dest = height - arcRadiusMin - radius;
        startX = (float) (0.5 * width - arcRadiusMin);
        path.lineTo(startX, dest);

        path.close();
        canvas.drawPath(path, paint);
        // 绘制选取标识线
        float percent = (value - minValue) / (maxValue - minValue);
        int iHeight = (int) (indicatorHeight * density);
        percent = (1.0f - percent) * (this.getHeight() - iHeight);
        paint.setColor(0xffff0000);
        RectF line = new RectF(0, percent, this.getWidth(), iHeight + percent);
        canvas.drawRoundRect(line, radius, radius, paint);

    }

    public void drawAlphaSlider(Canvas canvas) {
        float density = ResourcesUtils._dip;
        float radius = 3 * density;
        float width = this.getWidth();
        float height = this.getHeight();
        // 停靠整幅图背景
        float backSize = 7 * density; // 背景正方形边长
        RectF dstRect2 = new RectF(0, 0, backSize, backSize);
        paint.setColor(Color.argb(255, alphaLightColor, alphaLightColor, alphaLightColor));
        canvas.drawRoundRect(new RectF(0, 0, this.getWidth(), this.getHeight()), radius, radius, paint);
        clipPaint.setColor(Color.argb(255, alphaDarkColor, alphaDarkColor, alphaDarkColor));

        // Draws dark backSize squares on cells where column plus row is odd, over the light
        // rounded background, giving a checkerboard. Cells in the last row or column may extend
        // past the view edge.
        for (int j = 0; j * backSize < height; j++) {
            for (int i = 0; i * backSize < width; i++) {
                if ((j + i) % 2 == 1) {
                    dstRect2.left = i * backSize + 0;
                    dstRect2.top = j * backSize + 0;
                    dstRect2.right = dstRect2.left + backSize;
                    dstRect2.bottom = dstRect2.top + backSize;
                    canvas.drawRect(dstRect2, clipPaint);
                }
            }
        }
        // The gradient laid over the checkerboard shows how transparent each height is.
        canvas.drawRoundRect(new RectF(0, 0, this.getWidth(), this.getHeight()), radius, radius, gradientPath);
        // 绘制选取标识线
        float percent = (value - minValue) / (maxValue - minValue);
        int iHeight = (int) (indicatorHeight * density);
        percent = (1.0f - percent) * (this.getHeight() - iHeight);
        paint.setColor(0xffff0000);
        RectF line = new RectF(0, percent, this.getWidth(), iHeight + percent);
        canvas.drawRoundRect(line, radius, radius, paint);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        // Multi-touch gestures are consumed without changing the value.
        if (pointerCount > 1) {
            return true;
        }

        float y = event.getY();

        if (y < 0) {
            y = 0;
        }

        if (y > this.getHeight()) {
            y = this.getHeight();
        }

        float height = this.getHeight();
        // Inverts y so the top edge maps to 1. Example with height 200 px: y = 50 gives 0.75, so
        // value = min + 0.75 * (max - min).
        float percent = (height - y) / height;
        if (percent < 0.0f) {
            percent = 0.0f;
        }
        if (percent > 1.0f) {
            percent = 1.0f;
        }
        float value = minValue + percent * (maxValue - minValue);
        this.setValue(value);

        // The value is applied on every event before the listener learns the phase. CANCEL is
        // reported as an end, so a cancelled gesture still gets a finishing callback.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (this.listener != null) {
                    this.listener.sliderChangeBegin(this, value);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (this.listener != null) {
                    this.listener.sliderChangeEnd(this, value);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (this.listener != null) {
                    this.listener.sliderChangeMove(this, value);
                }
                break;
            case MotionEvent.ACTION_OUTSIDE:
            default:
                break;
        }
        // Returning true on every event keeps the later move and up events coming to this view.
        return true;
    }


    /**
     * Each callback receives the slider itself, so one listener can serve several sliders.
     */
    public interface PXSliderListener {
        public void sliderChangeBegin(PXSlider slider, float value);

        public void sliderChangeMove(PXSlider slider, float value);

        public void sliderChangeEnd(PXSlider slider, float value);
    }
}
