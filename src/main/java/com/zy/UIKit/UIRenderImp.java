/*
 * Declares what a renderer provides: render requests, resume and pause, running tasks as UI
 * events, and a window surface.
 */
package com.zy.UIKit;

public interface UIRenderImp {
    public void requestRender();
    public void onResume();
    public void onPause();
    public void addUIEvent(Runnable CMD);
    public void waitUIEvent(Runnable CMD);
    public void postUIEvent(Runnable CMD);
    public void setWindowSurface(UIWindowSurfaceImp surface);
    public UIWindowSurfaceImp getWindowSurface();
}
