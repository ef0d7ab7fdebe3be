/*
 * Hosts a surface for GPU display output and ties its lifecycle to a projection. The view holds
 * the display and projection only weakly. When the surface changes, it hands the display to the
 * projection, and when the surface is destroyed it detaches that display again if the projection
 * still uses it. On creation it passes the background color to the shared GPU core, and after an
 * async redraw it runs a one-shot callback set by setFinishRedrawRunnable.
 */
package com.zy.gpunodeslib;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.ref.WeakReference;

public class ZYSurfaceView extends SurfaceView implements SurfaceHolder.Callback2 {

    /**
     * Weak references keep this view from holding the display and projection alive, so either may
     * read back as null once collected.
     */
    private WeakReference<ZYGPUDisplay> mWeakDisplay = null;
    private WeakReference<ZYProjection> mWeakProjection = null;
    int mBackgroundColor = 0;
    private Paint mPaint = null;
    private Runnable mFinishRedrawRunnable = null;

    public ZYSurfaceView(Context context) {
        super(context);
        init();
    }

    public ZYSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZYSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ZYSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public ZYSurfaceView(Context context, AttributeSet attrs, ZYGPUDisplay display, ZYProjection projection) {
        super(context, attrs);
        if (display != null) {
            mWeakDisplay = new WeakReference<>(display);
        }
        if (projection != null) {
            mWeakProjection = new WeakReference<>(projection);
        }

        init();
    }

    public ZYSurfaceView(Context context, AttributeSet attrs, ZYGPUDisplay display, ZYProjection projection, int backgroundColor) {
        super(context, attrs);
        if (display != null) {
            mWeakDisplay = new WeakReference<>(display);
        }
        if (projection != null) {
            mWeakProjection = new WeakReference<>(projection);
        }

        init();
        mBackgroundColor = backgroundColor;
        // Only a nonzero color creates the paint, so a color of 0 leaves mPaint null.
        if (backgroundColor != 0) {
            mPaint = new Paint();
            mPaint.setColor(backgroundColor);
        }
    }

    public void setFinishRedrawRunnable(Runnable runnable) {
        mFinishRedrawRunnable = runnable;
    }

    /**
     * Passing null clears the reference, after which surface changes and destruction no longer
     * touch the projection.
     */
    public void setDisplay(ZYGPUDisplay display) {
        if (display != null) {
            mWeakDisplay = new WeakReference<>(display);
        } else {
            mWeakDisplay = null;
        }
    }

    public void setProjection(ZYProjection projection) {
        if (projection != null) {
            mWeakProjection = new WeakReference<>(projection);
        } else {
            mWeakProjection = null;
        }
    }

    private void init() {
        ResourcesUtils.pprintln("ZYGPUSurface", "---init created");
        SurfaceHolder holder = getHolder();
        // Requests a 32-bit RGBA pixel format and registers this view for the surface callbacks
        // below.
        holder.setFormat(PixelFormat.RGBA_8888);
        holder.addCallback(this);
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
        ResourcesUtils.pprintln("ZYSurfaceView", "surface redraw needed.");
    }

    @Override
    public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable drawingFinished) {
        ResourcesUtils.pprintln("ZYSurfaceView", "surfaceRedrawNeededAsync");

        // The system's completion callback runs at once, so the async redraw is reported finished
        // without waiting for any drawing.
        if (drawingFinished != null) {
            drawingFinished.run();
        }
        // one-shot callback: cleared after the first redraw
        if (mFinishRedrawRunnable != null) {
            mFinishRedrawRunnable.run();
            mFinishRedrawRunnable = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        ResourcesUtils.pprintln("ZYSurfaceView", "surface created.");
        // The shared core may not exist yet, so the background color, 0 by default, is sent only
        // when it does.
        if (ZYUIUtils.gpuCore != null) {
            Rect surRect = holder.getSurfaceFrame();
            ((ZYGPUCore)ZYUIUtils.gpuCore).setSurfaceBackgroundColor(mBackgroundColor);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        ResourcesUtils.pprintln("ZYSurfaceView", "surface changed, width=" + w + " height=" + h);
        if (mWeakProjection != null && mWeakDisplay != null) {
            // If the display was collected, get returns null and the projection is given null.
            ZYGPUDisplay newDisplay = mWeakDisplay.get();
            ZYProjection projection = mWeakProjection.get();
            if (projection != null) {
                projection.setGPUDisplay(newDisplay);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        ResourcesUtils.pprintln("ZYSurfaceView", "surface destroyed.");
        if (mWeakProjection != null && mWeakDisplay != null) {
            ZYGPUDisplay display = mWeakDisplay.get();
            ZYProjection projection = mWeakProjection.get();
            // The identity check leaves the projection alone if another display has been attached
            // to it since, so destroying this surface only detaches its own display.
            if (projection != null && projection.getGPUDisplay() == display) {
                projection.setGPUDisplay(null);
            }
        }
    }
}
