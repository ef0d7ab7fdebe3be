package com.zy.gpunodeslib;

import android.graphics.Color;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import java.util.LinkedList;

/**
 * The process's one GL worker. GPU events run first in, first out on its own thread, where its EGL
 * context is current from the start: on a 1x1 pbuffer until a display's window surface is attached.
 * An EGL step that fails is logged, and the queue still runs.
 */
public class ZYGPUCore implements ZYGPURender {
    private static final String TAG = "ZYGPUCore";

    /**
     * Told on the GL thread each time the window surface is attached (with its display) or dropped
     * (with null).
     */
    public interface ZYGLRenderer {
        void surfaceDidUpdated(Object display);
    }

    /**
     * An EGL window surface of its own, drawn with this core's shared context (ZYRecordSurface).
     */
    public interface EglRecordSurface {
        Surface getSurface();
        void makeCurrent();
        boolean swapBuffers();
        void setPresentationTime(long nsecs);
    }

    private final LinkedList<Runnable> mEvents = new LinkedList<>();
    private Thread mThread = null;
    private boolean mLooping = false;
    private boolean mExit = false;
    private long mQueued = 0;
    private long mDone = 0;

    private volatile boolean mPaused = false;
    private volatile ZYGLRenderer mRenderer = null;
    private ZYGPUDisplay mDisplay = null;
    private int mBackgroundColor = Color.BLACK;

    private EGLDisplay mEGLDisplay = null;
    private EGLConfig mEGLConfig = null;
    private EGLContext mEGLContext = null;
    private EGLSurface mPbufferSurface = null;
    private EGLSurface mWindowSurface = null;

    public void start() {
        synchronized (mEvents) {
            if (mThread != null) return;
            mExit = false;
            mLooping = true;
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    loop();
                }
            }, TAG);
        }
        mThread.start();
    }

    /**
     * Events stay in the queue while they run, so eventCount counts the running one. On exit the
     * queue is drained first; the native GPU environment and the EGL objects go last.
     */
    private void loop() {
        eglSetup();
        while (true) {
            Runnable event;
            synchronized (mEvents) {
                while (mEvents.isEmpty() && !mExit) {
                    try {
                        mEvents.wait();
                    } catch (InterruptedException e) {
                        Log.e(TAG, "interrupted", e);
                    }
                }
                if (mEvents.isEmpty()) {
                    mLooping = false;
                    break;
                }
                event = mEvents.peek();
            }
            try {
                event.run();
            } catch (Throwable e) {
                Log.e(TAG, "GPU event failed", e);
            }
            synchronized (mEvents) {
                mEvents.poll();
                mDone++;
                mEvents.notifyAll();
            }
        }
        try {
            ZYNativeLib.ZYDestroyGPUEnvironment();
        } catch (Throwable e) {
            Log.e(TAG, "destroy GPU environment failed", e);
        }
        eglRelease();
    }

    /**
     * Returns the event's number in the queue, or -1 when the thread is not running: then the
     * event runs at once on the caller.
     */
    private long queue(Runnable runnable) {
        synchronized (mEvents) {
            if (mLooping) {
                mEvents.add(runnable);
                mEvents.notifyAll();
                return ++mQueued;
            }
        }
        ResourcesUtils.pprintln(TAG, "WARNING: GPU thread not running, event runs on the caller.");
        runnable.run();
        return -1;
    }

    private void waitDone(long number) {
        synchronized (mEvents) {
            while (mDone < number) {
                try {
                    mEvents.wait();
                } catch (InterruptedException e) {
                    Log.e(TAG, "interrupted", e);
                }
            }
        }
    }

    private boolean onGLThread() {
        return Thread.currentThread() == mThread;
    }

    @Override
    public void addGPUEvent(Runnable runnable) {
        if (runnable != null) queue(runnable);
    }

    /**
     * On the GL thread itself the event runs at once, in place.
     */
    @Override
    public void waitGPUEvent(Runnable runnable) {
        if (runnable == null) return;
        if (onGLThread()) {
            runnable.run();
            return;
        }
        waitDone(queue(runnable));
    }

    /**
     * Returns once every event queued before the call has run. On the GL thread it returns at once.
     */
    public void waitPendingEvents() {
        if (onGLThread()) return;
        long last;
        synchronized (mEvents) {
            last = mQueued;
        }
        waitDone(last);
    }

    public int eventCount() {
        synchronized (mEvents) {
            return mEvents.size();
        }
    }

    public void setGLRenderer(ZYGLRenderer renderer) {
        mRenderer = renderer;
    }

    public ZYGLRenderer getGLRenderer() {
        return mRenderer;
    }

    /**
     * Makes the window surface on the display's surface (null drops it) and tells the renderer.
     * Blocks until done, so a destroyed surface is never drawn to after this returns.
     */
    public void setDisplayView(ZYGPUDisplay display) {
        mDisplay = display;
        if (display != null) {
            setWindow(display.getSurface(), display.getSurfaceSize(), display);
        } else {
            setWindow(null, null, null);
        }
    }

    public ZYGPUDisplay getGPUDisplayView() {
        return mDisplay;
    }

    protected void setWindow(final Object surface, final Size size, final Object owner) {
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                releaseWindowSurface();
                if (surface != null && mEGLContext != null) {
                    try {
                        mWindowSurface = EGL14.eglCreateWindowSurface(mEGLDisplay, mEGLConfig, surface, new int[]{EGL14.EGL_NONE}, 0);
                    } catch (Throwable e) {
                        Log.e(TAG, "eglCreateWindowSurface failed", e);
                    }
                    if (mWindowSurface == EGL14.EGL_NO_SURFACE) mWindowSurface = null;
                }
                makeCurrent();
                if (mWindowSurface != null) {
                    applyBackgroundColor();
                    if (size != null && size.getWidth() > 0 && size.getHeight() > 0) {
                        GLES20.glViewport(0, 0, size.getWidth(), size.getHeight());
                    }
                }
                ZYGLRenderer renderer = mRenderer;
                if (renderer != null) {
                    renderer.surfaceDidUpdated(owner);
                }
            }
        });
    }

    public void setSurfaceBackgroundColor(int argb) {
        mBackgroundColor = argb;
        addGPUEvent(new Runnable() {
            @Override
            public void run() {
                applyBackgroundColor();
            }
        });
    }

    private void applyBackgroundColor() {
        int c = mBackgroundColor;
        GLES20.glClearColor(Color.red(c) / 255.0f, Color.green(c) / 255.0f, Color.blue(c) / 255.0f, Color.alpha(c) / 255.0f);
    }

    /**
     * Binds the context on the calling thread, with the window surface if one is attached.
     */
    @Override
    public void makeCurrent() {
        if (mEGLContext == null) return;
        EGLSurface surface = mWindowSurface != null ? mWindowSurface : mPbufferSurface;
        if (surface == null) surface = EGL14.EGL_NO_SURFACE;
        if (!EGL14.eglMakeCurrent(mEGLDisplay, surface, surface, mEGLContext)) {
            ResourcesUtils.pprintln(TAG, "ERROR: eglMakeCurrent failed, error=" + EGL14.eglGetError());
        }
    }

    /**
     * Presents the window surface; off the GL thread the present is queued. Nothing is presented
     * while paused.
     */
    @Override
    public void swapBuffers() {
        if (onGLThread()) {
            present();
            return;
        }
        addGPUEvent(new Runnable() {
            @Override
            public void run() {
                present();
            }
        });
    }

    private void present() {
        if (!mPaused && mWindowSurface != null && !EGL14.eglSwapBuffers(mEGLDisplay, mWindowSurface)) {
            ResourcesUtils.pprintln(TAG, "ERROR: eglSwapBuffers failed, error=" + EGL14.eglGetError());
        }
    }

    @Override
    public void requestRender() {
        swapBuffers();
    }

    @Override
    public void onResume() {
        mPaused = false;
    }

    @Override
    public void onPause() {
        mPaused = true;
    }

    /**
     * Ends the thread once the queued events have run, and waits for it unless called on it. Later
     * events run on their caller.
     */
    @Override
    public void onDestroy() {
        Thread thread;
        synchronized (mEvents) {
            mExit = true;
            mEvents.notifyAll();
            thread = mThread;
        }
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Log.e(TAG, "interrupted", e);
            }
        }
        mRenderer = null;
        mDisplay = null;
    }

    private void eglSetup() {
        try {
            mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            if (!EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1)) {
                ResourcesUtils.pprintln(TAG, "ERROR: eglInitialize failed.");
                return;
            }
            int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_DEPTH_SIZE, 16, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT | EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (!EGL14.eglChooseConfig(mEGLDisplay, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
                ResourcesUtils.pprintln(TAG, "ERROR: no EGL config.");
                return;
            }
            mEGLConfig = configs[0];
            // ES 3 where the device has it, else ES 2
            for (int client = 3; client >= 2 && mEGLContext == null; client--) {
                EGLContext context = EGL14.eglCreateContext(mEGLDisplay, mEGLConfig, EGL14.EGL_NO_CONTEXT,
                        new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, client, EGL14.EGL_NONE}, 0);
                if (context != null && context != EGL14.EGL_NO_CONTEXT) mEGLContext = context;
            }
            if (mEGLContext == null) {
                ResourcesUtils.pprintln(TAG, "ERROR: eglCreateContext failed.");
                return;
            }
            mPbufferSurface = EGL14.eglCreatePbufferSurface(mEGLDisplay, mEGLConfig,
                    new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
            if (mPbufferSurface == EGL14.EGL_NO_SURFACE) mPbufferSurface = null;
            makeCurrent();
        } catch (Throwable e) {
            Log.e(TAG, "EGL setup failed", e);
        }
    }

    private void releaseWindowSurface() {
        if (mWindowSurface == null) return;
        EGLSurface window = mWindowSurface;
        mWindowSurface = null;
        try {
            makeCurrent();
            EGL14.eglDestroySurface(mEGLDisplay, window);
        } catch (Throwable e) {
            Log.e(TAG, "eglDestroySurface failed", e);
        }
    }

    private void eglRelease() {
        releaseWindowSurface();
        if (mEGLContext == null) return;
        try {
            EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (mPbufferSurface != null) EGL14.eglDestroySurface(mEGLDisplay, mPbufferSurface);
            EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);
            EGL14.eglReleaseThread();
        } catch (Throwable e) {
            Log.e(TAG, "EGL release failed", e);
        }
        mPbufferSurface = null;
        mEGLContext = null;
    }
}
