package com.zy.gpunodeslib;

import android.graphics.RectF;

/**
 * An object drawn by a native view node: it makes, holds and recycles that node.
 */
public interface ZYUIDelegate {
    long createViewNodeWithRect(RectF rect);
    void uiInit();
    long getNode();
    void setNode(long node);
    void recycleNode();
}
