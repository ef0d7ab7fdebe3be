package com.obtatec.sketchtree.colorpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The hue wheel of ColorPickerActivity: it gives the picked hue to the GL colour square.
 */
public class ColorWheel extends ColorPickerWheel {

    public ColorSquare mColorSquare;

    public ColorWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onHuePicked(float hue) {
        if (mColorSquare != null) {
            mColorSquare.setHue(hue);
        }
    }
}
