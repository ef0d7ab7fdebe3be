/*
 * Declares what a projection adds on top of ZYGPURender: lifecycle (create, make current,
 * destroy), render and display sizing, and access to its core, display, listener and native
 * handle. It also covers the stickers it holds, UI invalidation, submitting or cancelling GPU
 * events, and state queries.
 */
package com.zy.gpunodeslib;

import android.util.Size;

import java.util.List;

public interface ZYProjection extends ZYGPURender {
    void projectionOnCreate();
    void reflush();
    void onDestroy();
    void makeCurrent();
    void displayViewOnResize(int width, int height);
    void setRenderSize(int width, int height);
    void setDisplaySize(int width, int height);
    boolean renderSizeShouldChanged();
    void setGPUDisplay(ZYGPUDisplay display);

    boolean isAllowDataOutput();
    ZYGPUCore getRender();
    Size getRenderSize();
    Size getDisplaySize();
    Size getNativeFrameSize();
    ZYGPUDisplay getGPUDisplay();
    ZYGPUViewListener getListener();
    long getProjection();
    List<ZYSticker> getViews();

    /** UI 操作 */
    void addView(ZYSticker view);
    void removeView(ZYSticker view);
    void uiInvalidate();

    /** GPU事件执行 */
    void performGPUEvent(Runnable runnable);
    void cancelPreviousGPUEvent();

    /** 状态 */
    boolean isDestroyed();
    boolean isStarting();
}
