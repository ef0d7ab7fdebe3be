package com.zy.gpunodeslib;

import android.content.Context;
import android.graphics.Rect;
import android.util.Size;

/**
 * The editor behind ZYGPUViewLayout: a ZYVideoEditor that shows on the layout's display view, with
 * the few view-like calls the older API had.
 */
public class ZYGPUView extends ZYVideoEditor {

    public ZYGPUView(Context context) {
        super(context);
    }

    /**
     * Adds a blank sticker.
     */
    public void addSticker() {
        addSticker(new ZYSticker());
    }

    /**
     * The display's frame, or (0, 0, display size) without a display view.
     */
    public Rect getRect() {
        ZYGPUDisplay display = getGPUDisplay();
        if (display instanceof ZYGPUDisplayView) {
            return ((ZYGPUDisplayView) display).getRect();
        }
        Size size = getDisplaySize();
        return new Rect(0, 0, size.getWidth(), size.getHeight());
    }

    public void invalidate() {
        uiInvalidate();
    }

    public void waitGLPendingEvents() {
        ZYGPUCore render = getRender();
        if (render != null) {
            render.waitPendingEvents();
        }
    }
}
