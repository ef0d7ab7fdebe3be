/*
 * Contract for a drawing surface linked back to its controller, exposing the surface and its
 * sizes, view updates and lifecycle calls.
 */
package com.zy.UIKit;

import android.util.Size;

public interface UIWindowSurfaceImp {
    void setWindowController(UIWindowControllerImp controller);
    UIWindowControllerImp getWindowController();
    Object getSurface();
    Size getHolderSize();
    Size getSurfaceSize();
    void updateView(UIView view);
    void selectView(UIView view);

    void onResume();
    void onPause();
    void onDestroy();
}
