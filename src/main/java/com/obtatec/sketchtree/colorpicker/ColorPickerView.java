/*
 * A ConstraintLayout subclass with no behavior of its own; it only provides the three standard
 * constructors, so it can be created in code or from layout XML.
 */
package com.obtatec.sketchtree.colorpicker;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

public class ColorPickerView extends ConstraintLayout {
    public ColorPickerView(Context context) {
        super(context);
    }

    public ColorPickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
