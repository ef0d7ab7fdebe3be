package com.zy.UIKit;

import android.util.Size;
import android.view.SurfaceHolder;

import com.zy.gpunodeslib.ZYGPUCore;

/**
 * The GL worker as UIKit sees it: the same queue and context as ZYGPUCore, so either of the two
 * can be the process's ZYUIUtils.gpuCore. UI events are GPU events; the window surface is made on
 * a UIWindowSurfaceImp's surface or on a bare SurfaceHolder.
 */
public class UICore extends ZYGPUCore implements UIRenderImp {

    /**
     * Told on the GL thread each time the window surface is made (with its owner) or dropped (with
     * null).
     */
    public interface CallBack extends ZYGPUCore.ZYGLRenderer {
    }

    private UIWindowSurfaceImp mWindowSurface = null;

    public void setCallBack(CallBack callBack) {
        setGLRenderer(callBack);
    }

    @Override
    public void addUIEvent(Runnable CMD) {
        addGPUEvent(CMD);
    }

    @Override
    public void waitUIEvent(Runnable CMD) {
        waitGPUEvent(CMD);
    }

    @Override
    public void postUIEvent(Runnable CMD) {
        addGPUEvent(CMD);
    }

    @Override
    public void setWindowSurface(UIWindowSurfaceImp surface) {
        mWindowSurface = surface;
        if (surface != null) {
            setWindow(surface.getSurface(), surface.getSurfaceSize(), surface);
        } else {
            setWindow(null, null, null);
        }
    }

    @Override
    public UIWindowSurfaceImp getWindowSurface() {
        return mWindowSurface;
    }

    /**
     * Makes the window surface on the holder (null drops it), sized width x height.
     */
    public void setSurface(SurfaceHolder holder, int width, int height) {
        setWindow(holder, new Size(width, height), holder);
    }
}
