/*
 * A plain view drawn as a color-filled oval, or as any drawable set in its place. setColor always
 * recolors the oval. If setDrawable replaced the oval, setColor also sets it back as the
 * background, so a view that showed an icon becomes a color swatch again.
 */
package com.obtatec.sketchtree.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class ColorSwatch extends View {
    public ColorSwatch(Context context) {
        super(context);
        init();
    }

    public ColorSwatch(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorSwatch(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ColorSwatch(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private GradientDrawable mDrawable = null;
    /**
     * Starts as blue, and init applies it to the oval.
     */
    public int color = Color.BLUE;

    private void init() {
        mDrawable = new GradientDrawable();
        mDrawable.setShape(GradientDrawable.OVAL);
        mDrawable.setColor(color);
        setBackground(mDrawable);
    }

    public void setColor(int color) {
        this.color = color;
        if (this.mDrawable != null) {
            this.mDrawable.setColor(this.color);
            Drawable background = this.getBackground();
            if (background != this.mDrawable) {
                this.setBackground(this.mDrawable);
            }
        }
    }

    /**
     * Replaces the background but leaves the oval and the stored color unchanged.
     */
    public void setDrawable(Drawable drawable){
        this.setBackground(drawable);
    }
}
