/*
 * Drives a native effect view from a TextureView. init creates the native handle through
 * waitGLEvent. Every setter, newSourceFrame and onPause go through queueGLEvent, so their work
 * runs as GL events that read _view when they run. Each frame binds mTarget, a record surface over
 * the view's SurfaceTexture, lets native code draw, swaps, and then rebinds gpuCore's own surface.
 * onPause drops mTarget only, and onDestroy frees both mTarget and the native handle.
 */
package com.zy.gpunodeslib;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * A TextureView that shows a native effect view. Effect calls run on the GL thread; each new
 * source frame is drawn into a record surface on the view's SurfaceTexture and presented.
 */
public class ZYGLEffectView extends TextureView {
    /**
     * The value is 0 until the native view exists and again after onDestroy. It is read and
     * written only inside GL events.
     */
    private long _view = 0;
    /**
     * Made by makeTarget on the first frame that finds a SurfaceTexture, and null again after
     * onPause or onDestroy.
     */
    private ZYRecordSurface mTarget = null;

    public ZYGLEffectView(Context context) {
        super(context);
        init(context);
    }

    public ZYGLEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZYGLEffectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ZYGLEffectView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // Resources and the GPU environment are set up before the first GL event is sent.
        ResourcesUtils.InitResourcesUtils(context);
        ZYUIUtils.CreateGPUEnviroment();
        ZYUIUtils.waitGLEvent(new Runnable() {
            @Override
            public void run() {
                _view = ZYNativeLib.createEffectView();
            }
        });
    }

    public void setSourceEffect(final String name) {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.effectViewSetSourceEffect(_view, name);
            }
        });
    }

    public void setSourceRotationMode(final int mode) {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.effectViewSetSourceRotation(_view, mode);
            }
        });
    }

    public void setSourceEffectValue(final String key, final ZYValue value) {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                // value.getNode() is read when the event runs, not when the setter is called.
                ZYNativeLib.effectViewSetSourceParamValue(_view, key, value.getNode());
            }
        });
    }

    /**
     * Draws a new frame of the source effect and presents it. Without a SurfaceTexture yet nothing
     * is drawn.
     */
    public void newSourceFrame() {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                if (!makeTarget()) return;
                // Binding the record surface makes the native draw land in this view's texture,
                // and the swap then presents it.
                mTarget.makeCurrent();
                ZYNativeLib.effectViewNewSourceFrame(_view);
                mTarget.swapBuffers();
                // Rebinding the core's own window or pbuffer surface keeps later GL events from
                // drawing into this view.
                if (ZYUIUtils.gpuCore != null) ZYUIUtils.gpuCore.makeCurrent();
            }
        });
    }

    /**
     * Gives the effect the view's size.
     */
    public void reflush() {
        // The size is read on the calling thread, because the event runs later on the GL thread.
        final int width = getWidth();
        final int height = getHeight();
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.effectViewSetSourceSize(_view, width, height);
            }
        });
    }

    public void onResume() {
    }

    /**
     * Drops the record surface; the next frame makes it again.
     */
    public void onPause() {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                releaseTarget();
            }
        });
    }

    public void onDestroy() {
        ZYUIUtils.waitGLEvent(new Runnable() {
            @Override
            public void run() {
                releaseTarget();
                // The 0 check makes a second onDestroy leave the native side alone.
                if (_view != 0) {
                    ZYNativeLib.ZYRelease(_view);
                    _view = 0;
                }
            }
        });
    }

    private boolean makeTarget() {
        SurfaceTexture texture = getSurfaceTexture();
        // A failed construction leaves mTarget null, so this frame is skipped and the next frame
        // tries again.
        if (mTarget == null && texture != null) {
            try {
                // The record surface draws with gpuCore's shared context.
                mTarget = new ZYRecordSurface(new Surface(texture), ZYUIUtils.gpuCore);
            } catch (RuntimeException e) {
                ResourcesUtils.pprintln("ZYGLEffectView", "ERROR: " + e.getMessage());
            }
        }
        return mTarget != null;
    }

    private void releaseTarget() {
        if (mTarget != null) {
            // The surface is released before the field is cleared, so a later frame makes a new
            // one.
            mTarget.release();
            mTarget = null;
        }
    }
}
