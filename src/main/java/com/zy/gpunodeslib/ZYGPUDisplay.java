package com.zy.gpunodeslib;

import android.content.Context;
import android.util.Size;

/**
 * The view side of a projection: the surface it is drawn into, its sizes, and the stickers and
 * touches shown over it.
 */
public interface ZYGPUDisplay {
    /** The SurfaceHolder the window surface is made on. */
    Object getSurface();
    Size getSurfaceSize();
    Size getHolderSize();
    Size getRenderSize();
    void setRenderSize(int width, int height);
    void setProjection(ZYProjection projection);
    ZYProjection getZYProjection();
    void setNeedDisplay();
    long getNativeDisplay();
    void start();
    void stop();
    void setGPUViewListener(ZYGPUViewListener listener);

    void addZYView(ZYSticker sticker);
    void removeZYView(ZYSticker sticker);
    void removeAllZYViews();
    ZYSticker currentSelectedZYView();
    boolean selectSticker(ZYSticker sticker);
    void lockZYView(ZYSticker sticker);
    void lockTouch();
    void unlockTouch();
    void invalidateView();
    Context getViewContext();

    void onResume();
    void onPause();
    void onDestroy();
}
