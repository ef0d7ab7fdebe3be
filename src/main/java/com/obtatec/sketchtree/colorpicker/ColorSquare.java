/*
 * A GL effect view that renders the "ColorPicker" source effect and turns touches into saturation
 * and brightness. Every redraw ends in newSourceFrame. setHue calls it directly. reflush also
 * calls it, and reflush runs when the surface becomes available and on resume.
 */
package com.obtatec.sketchtree.colorpicker;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;

import androidx.annotation.Nullable;

import com.zy.gpunodeslib.ZYGLEffectView;
import com.zy.gpunodeslib.ZYValue;

public class ColorSquare extends ZYGLEffectView {
    public ColorSquare(Context context) {
        super(context);
        init();
    }

    public ColorSquare(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorSquare(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ColorSquare(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /** 色板Filter Name */
    private final static String COLOR_PICKER_QUARE = "ColorPicker";
    private float hue = 1;
    public float _saturation = 1;
    public float _brightness = 1;

    private void init() {
        setSourceEffect(COLOR_PICKER_QUARE);
        setSourceRotationMode(3);
        setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The first frame can only be drawn once the texture surface exists, so the view
                // redraws as soon as it is available.
                reflush();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    /**
     * The hue is passed to the effect's "hue" parameter as given, and a new frame is requested so
     * the change shows at once.
     */
    public void setHue(float h) {
        hue = h;
        setSourceEffectValue("hue", ZYValue.valueWithFloat(h));
        newSourceFrame();
    }

    @Override
    public void onResume() {
        super.onResume();
        reflush();
    }

    @Override
    public void reflush() {
        super.reflush();
        newSourceFrame();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        computeValueForTouch(event.getX(),event.getY());

        event.getAction();
        return true;
    }

    /**
     * Touches beyond an edge are clamped to it, so a drag past an edge gives 0 or 1. Example: in a
     * 300 by 300 view, a touch at (-20, 75) gives saturation 0 and brightness 1 - 0.25 = 0.75.
     */
    private void computeValueForTouch(float x, float y)
    {
        if(x < 0){
            x = 0;
        }
        else if(x > this.getWidth()){
            x = this.getWidth();
        }

        if(y < 0){
            y = 0;
        }
        else if(y > this.getHeight()){
            y = this.getHeight();
        }

        _saturation = x / this.getWidth();
        _brightness = y / this.getHeight();
        _brightness = 1.0f - _brightness;
    }

}
