/*
 * Builds a RelativeLayout whose one child is a ZYGPUDisplayView filling it, and hands a new
 * ZYGPUView to that view as its projection, the same way from both constructors.
 */
package com.zy.gpunodeslib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A layout that holds a display view filling it and the ZYGPUView shown on it.
 */
public class ZYGPUViewLayout extends RelativeLayout {
    /**
     * Assigned in init, so it is set once either constructor returns.
     */
    public ZYGPUView gpuview;

    public ZYGPUViewLayout(Context context) {
        super(context);
        init(context);
    }

    public ZYGPUViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        ZYGPUDisplayView displayView = new ZYGPUDisplayView(context);
        addView(displayView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gpuview = new ZYGPUView(context);
        displayView.setProjection(gpuview);
    }
}
