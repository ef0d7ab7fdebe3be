/*
 * Contract for a controller that holds a window and its surface, sets and reports size, and
 * receives lifecycle events.
 */
package com.zy.UIKit;

public interface UIWindowControllerImp {
    void setWindow(UIWindow window);
    UIWindow getWindow();
    void setWindowSurface(UIWindowSurfaceImp surfaceView);
    UIWindowSurfaceImp getWindowSurface();

    void setWindowSize(int width, int height);
    void getWindowSize(int[] size);

    void onResume();
    void onPause();
    void onDestroy();
}
