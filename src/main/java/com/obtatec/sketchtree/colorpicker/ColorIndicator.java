/*
 * A RelativeLayout whose background is an oval filled with the chosen color and ringed in white,
 * used as a color marker. The ring width is given in density-independent units and turned into
 * pixels with the display density; the default is 5.
 */
package com.obtatec.sketchtree.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

public class ColorIndicator extends RelativeLayout {
    public ColorIndicator(Context context) {
        super(context);
        init();
    }

    public ColorIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ColorIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor creates this in init, so setColor can use it without a null check.
     */
    private GradientDrawable mDrawable = null;
    private int mColor = 0;

    private void init() {

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Example: at density 2 the default ring is (int)(5*2) = 10 pixels; any fraction is cut
        // off.
        float scale = dm.density;

        mDrawable = new GradientDrawable();
        mDrawable.setShape(GradientDrawable.OVAL);
        mDrawable.setStroke((int)(5*scale), Color.WHITE);

        setBackground(mDrawable);
    }

    public void setColor(int color) {
        mColor = color;
        mDrawable.setColor(mColor);
    }

    /**
     * Changes only the ring width and keeps the fill; at density 3, setRingSize(2.5f) gives
     * (int)7.5 = 7 pixels.
     */
    public void setRingSize(float size)
    {
        if(mDrawable != null ) {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            float scale = dm.density;
            mDrawable.setStroke((int)(size*scale), Color.WHITE);
        }
    }
}
