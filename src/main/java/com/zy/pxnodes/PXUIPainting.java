/*
 * Wraps a native painting document as a ZYProjection. Each constructor sets up the shared GPU
 * environment, registers this instance as the current projection and starts a DrawThread, then
 * queues creation of the native painting (opened by name or made by size) and tells the listener
 * whether a nonzero handle came back. Layer, undo and background operations either read straight
 * from the native handle on the caller's thread or queue native calls through the render core's
 * addGPUEvent or waitGPUEvent. DrawThread runs only the newest queued DrawRunnable, each through
 * ZYUIUtils.waitGLEvent. onDestroy and asyncDestroy first cut the Java-side links, then save,
 * close and release the native painting on the GPU queue, clearing _render and _nativePainting
 * there.
 */
package com.zy.pxnodes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Size;

import com.zy.gpunodeslib.ResourcesUtils;
import com.zy.gpunodeslib.ZYGPUCore;
import com.zy.gpunodeslib.ZYGPUDisplay;
import com.zy.gpunodeslib.ZYGPUViewListener;
import com.zy.gpunodeslib.ZYNativeLib;
import com.zy.gpunodeslib.ZYProjection;
import com.zy.gpunodeslib.ZYSticker;
import com.zy.gpunodeslib.ZYUIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

/**
 * Expected order of use: a constructor, then the queued projectionOnCreate, then operations, then
 * onDestroy or asyncDestroy. getProjection() returns 0 until creation has run and again after
 * release.
 */
public class PXUIPainting implements ZYProjection {
    final static String TAG = "PXUIPainting";
// MARK: Propertys
    private ZYGPUCore _render = null;
    /**
     * Native painting handle. 0 means not created yet or already released; onCreateDone reports
     * success as this value being nonzero.
     */
    private long _nativePainting = 0;
    private boolean _nativeReturnBoolean = false;
    /**
     * Carries the thumbnail from the GPU task in getLayerThumbnailAtIndex back to its caller.
     */
    private Object _nativeReturnObject = null;

    /**
     * Set first thing in onDestroy and asyncDestroy. save, asyncSave, onPause and the reflush task
     * check it so they queue no work against a handle that is being released.
     */
    private boolean _destroyFlag = false;
    private PaintingCreateListener mCreateListener = null;

    /**
     * Called from inside the queued creation task, not from the constructor, so it fires after the
     * constructor has returned.
     */
    public interface PaintingCreateListener {
        void onCreateDone(PXUIPainting painting, boolean suc);
    }

// MARK: Construction
    public Context mContext = null;
    public int width = 0;
    public int height = 0;
    public String paintingName = null;
    public ZYGPUDisplay mDisplay = null;

    /**
     * width and height are assigned before addGPUEvent queues creation, so projectionOnCreate sees
     * the requested size.
     */
    public PXUIPainting(Context context, int width, int height, PaintingCreateListener complete) {
        init(context);
        this.width = width;
        this.height = height;
        mCreateListener = complete;
        ResourcesUtils.pprintln(TAG, "new Painting ["+width+"x"+height+"]");

        // Creation is deferred to the render core's GPU queue. The listener gets suc=false when
        // the native side returned a 0 handle.
        addGPUEvent(
                new Runnable() {
                    @Override
                    public void run() {
                        projectionOnCreate();
                        if (mCreateListener != null) {
                            mCreateListener.onCreateDone(PXUIPainting.this, _nativePainting != 0);
                        }
                    }
                }
        );
    }

    /**
     * width and height stay 0 on this path and nothing here reads them from the opened document.
     * getRenderSize therefore reports 0x0, and setGPUDisplay logs a size mismatch for any real
     * surface.
     */
    public PXUIPainting(Context context, String name, PaintingCreateListener complete) {
        init(context);
        paintingName = name;
        mCreateListener = complete;
        ResourcesUtils.pprintln(TAG, "open painting: "+name);

        addGPUEvent(
                new Runnable() {
                    @Override
                    public void run() {
                        projectionOnCreate();
                        if (mCreateListener != null) {
                            mCreateListener.onCreateDone(PXUIPainting.this, _nativePainting != 0);
                        }
                    }
                }
        );
    }

    @Override
    public void projectionOnCreate() {
        if (paintingName != null) {
            _nativePainting = PXUtils.createNativePaintingWithName(this, paintingName);
        }
        else {
            _nativePainting = PXUtils.createNativePaintingWithSize(this, width, height);
            paintingName = PXNodesNativeLib.paintingGetName(_nativePainting);
        }
        ResourcesUtils.pprintln(TAG, "painting create done.");
    }

    /**
     * The order matters: the GPU environment must exist before gpuCore is read, and the context
     * and assets go to the native side before any painting is created. The renderer listener is
     * attached so surface updates trigger reflush. mDrawThread.start() can run only once per
     * Thread object, so init must run only once per instance.
     */
    public void init(Context context) {
        ResourcesUtils.pprintln(TAG, "create ui painting...");
        ZYUIUtils.CreateGPUEnviroment();
        _render = (ZYGPUCore) ZYUIUtils.gpuCore;

        mContext = context;
        ResourcesUtils.InitResourcesUtils(context);
        ZYNativeLib.ZYSetNativeContext(context, context.getAssets());

        _render.setGLRenderer(glRendererListener);
        ZYUIUtils.setCurrentProjection(this);

        // mDrawThread is set by its field initializer, which runs before any constructor body, so
        // it is non-null here.
        mDrawThread.start();
    }

    /**
     * Pending work for drawingUpdateTask. Every access synchronizes on mDrawingTimer.
     */
    private List<Runnable> mDrawQueue = new ArrayList<>();
    private Timer mDrawingTimer = new Timer();
    /**
     * When run, it keeps only the newest queued Runnable, discards the rest, and runs it through
     * waitGPUEvent.
     */
    private TimerTask drawingUpdateTask = new TimerTask() {
        @Override
        public void run() {
            Runnable run = null;
            // The lock is held only while the item is picked. The GPU work runs outside it so code
            // that adds to mDrawQueue never waits on it.
            synchronized (mDrawingTimer) {
                if (!mDrawQueue.isEmpty()) {
                    run = mDrawQueue.remove(mDrawQueue.size() - 1);
                    mDrawQueue.clear();
                }
            }
            if (run != null) {
                waitGPUEvent(run);
            }
        }
    };

    @Override
    public void makeCurrent() {
        if (mDisplay != null) {
            setGPUDisplay(mDisplay);
        }
    }

    @Override
    public void swapBuffers() {
        if (_render != null) {
            _render.swapBuffers();
        }
    }

    /**
     * These fixed answers tell the render core that this projection produces no data output and
     * never reports itself as starting.
     */
    @Override
    public boolean renderSizeShouldChanged() {
        return true;
    }

    @Override
    public boolean isAllowDataOutput() {
        return false;
    }

    @Override
    public boolean isStarting() {
        return false;
    }

    @Override
    public Size getRenderSize() {
        // Built from the constructor fields; 0x0 for a painting opened by name.
        return new Size(width, height);
    }

    @Override
    public Size getDisplaySize() {
        return null;
    }

    @Override
    public Size getNativeFrameSize() {
        ResourcesUtils.pprintln(TAG, "WARNING: getNativeFrameSize not implement.");
        return null;
    }

    /**
     * Both setters ignore their arguments, so the painting size stays as constructed.
     */
    @Override
    public void setRenderSize(int width, int height) {

    }

    @Override
    public void setDisplaySize(int width, int height) {

    }

    @Override
    public void displayViewOnResize(int width, int height) {
        ResourcesUtils.pprintln(TAG, "WARNING: displayViewOnResize not implement.");
    }

    @Override
    public void setGPUDisplay(ZYGPUDisplay display) {
        mDisplay = display;
        if (mDisplay != null) {
            _render.setDisplayView(mDisplay);
            if (mDisplay.getZYProjection() != this) {
                mDisplay.setProjection(this);
            }
            Size s = mDisplay.getSurfaceSize();
            if (s.getWidth() != width || s.getHeight() != height) {
                ResourcesUtils.pprintln(TAG, "ERROR: painting size[" + width + ", " + height + "] dismatch displaysize [" + s.getWidth() + ", " + s.getHeight() + "]");
            }
        }
    }

    @Override
    public long getProjection() {
        return _nativePainting;
    }
    @Override
    public ZYGPUDisplay getGPUDisplay() {
        // Reads the display from the render core, not from mDisplay.
        if (_render != null) {
            return _render.getGPUDisplayView();
        }
        return null;
    }
    @Override
    public ZYGPUCore getRender() {
        return _render;
    }
    @Override
    public void reflush() {
        if (mDisplay != null) {
            addGPUEvent(new Runnable() {
                @Override
                public void run() {
                    if (!_destroyFlag && mDisplay != null) {
                        PXNodesNativeLib.canvasScaleToFit(mDisplay.getNativeDisplay(), false);
                    }
                }
            });
        }
    }
    @Override
    public void uiInvalidate() {
        if (mDisplay != null) {
            mDisplay.invalidateView();
        }
    }
    @Override
    public boolean isDestroyed() {
    return  _destroyFlag;
    }

    @Override
    public void addView(ZYSticker view) {

    }

    @Override
    public void removeView(ZYSticker view) {

    }

    @Override
    public List<ZYSticker> getViews() {
        return null;
    }

    @Override
    public ZYGPUViewListener getListener() {
        return null;
    }

    // MARK: GLRenderer
    private ZYGPUCore.ZYGLRenderer glRendererListener = new ZYGPUCore.ZYGLRenderer() {
        @Override
        public void surfaceDidUpdated(Object display) {
            ResourcesUtils.pprintln(TAG, "-----window did updated.");
            if (display != null) {
                reflush();
            }
        }
    };

    @Override
    public void addGPUEvent(Runnable runnable) {
        if (_render != null) {
            _render.addGPUEvent(runnable);
        }
    }
    @Override
    public void waitGPUEvent(Runnable runnable) {
        if (_render != null) {
            _render.waitGPUEvent(runnable);
        }
    }
    @Override
    public void requestRender() {
        if (_render != null) {
            _render.swapBuffers();
        }
    }

    /**
     * The DrawRunnable takes over the native runnable handle and releases it after running or on
     * cancel. Once destroy has nulled mDrawThread, the task runs inline on the caller's thread and
     * is then cancelled.
     */
    private void performNativeGPUEvent(long runnable) {
        DrawRunnable r = new DrawRunnable(runnable);
        if (mDrawThread != null) {
            mDrawThread.addTask(r);
        }
        else {
            r.run();
            r.cancel();
        }
    }

    @Override
    public void performGPUEvent(Runnable runnable) {
        DrawRunnable r = null;
        if (runnable instanceof DrawRunnable) {
            r = (DrawRunnable)runnable;
        }
        else {
            r = new DrawRunnable(runnable);
        }
        if (mDrawThread != null) {
            mDrawThread.addTask(r);
        }
        else {
            r.run();
            r.cancel();
        }
    }

    @Override
    public void cancelPreviousGPUEvent() {
        if (mDrawThread != null) {
            mDrawThread.clear();
        }
    }

    @Override
    public void onResume() {
        ResourcesUtils.pprintln(TAG, "-----onResume...");
        if (_render != null) {
            _render.setGLRenderer(glRendererListener);
            _render.onResume();
        }
    }

    @Override
    public void onPause() {
        ResourcesUtils.pprintln(TAG, "-----onPause...");
        if (!_destroyFlag) {
            save(false);
        }
        if (_render != null) {
            _render.onPause();
        }
    }

    /**
     * true waits through waitGPUEvent and false only queues through addGPUEvent. Both make the
     * core's context current before the native save.
     */
    public void save(boolean jointaryRun) {
        if (_destroyFlag) {
            return;
        }
        if (jointaryRun) {
            waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    _render.makeCurrent();
                    PXNodesNativeLib.paintingSaveDocument(_nativePainting);
                }
            });
        } else {
            addGPUEvent(new Runnable() {
                @Override
                public void run() {
                    _render.makeCurrent();
                    PXNodesNativeLib.paintingSaveDocument(_nativePainting);
                }
            });
        }
    }

    /**
     * If already destroyed, the callback runs at once on the caller's thread. Otherwise it runs
     * inside the queued task, after the save.
     */
    public void asyncSave(final Runnable completeCallback) {
        if (_destroyFlag) {
            if (completeCallback != null) {
                completeCallback.run();
            }
            return;
        }
        addGPUEvent(new Runnable() {
            @Override
            public void run() {
                _render.makeCurrent();
                PXNodesNativeLib.paintingSaveDocument(_nativePainting);
                if (completeCallback != null) {
                    completeCallback.run();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        ResourcesUtils.pprintln(TAG, "-----onDestroy...");
        if (_destroyFlag) {
            return;
        }
        _destroyFlag = true;

        if (_render == null) {
            return;
        }
        mDrawingTimer.cancel();
        mDrawingTimer = null;

        mDrawThread.exit();
        mDrawThread = null;
        if (mDisplay != null) {
            if (mDisplay.getZYProjection() == this) {
                mDisplay.setProjection(null);
            }
            mDisplay = null;
        }
        if (_render.getGLRenderer() == glRendererListener) {
            _render.setGLRenderer(null);
        }
        mContext = null;

        // _render is read inside the task, and the task itself sets it to null last. After that,
        // addGPUEvent and waitGPUEvent on this instance do nothing.
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                _render.makeCurrent();
                PXNodesNativeLib.paintingSaveAndClose(_nativePainting);
                PXNodesNativeLib.releaseNativePainting(_nativePainting);
                // From here getProjection() returns 0.
                _nativePainting = 0;
                _render = null;
                ResourcesUtils.pprintln(TAG, "====== PXUIPainting native destory done =====");
            }
        });
        _destroyFlag = true;
    }

    /**
     * Same teardown as onDestroy except the native save, close and release are only queued through
     * addGPUEvent, so this returns without waiting for them.
     */
    public void asyncDestroy() {
        ResourcesUtils.pprintln(TAG, "-----async onDestroy...");
        if (_destroyFlag) {
            return;
        }
        _destroyFlag = true;

        if (_render == null) {
            return;
        }
        mDrawingTimer.cancel();
        mDrawingTimer = null;

        mDrawThread.exit();
        mDrawThread = null;
        if (mDisplay != null) {
            if (mDisplay.getZYProjection() == this) {
                mDisplay.setProjection(null);
            }
            mDisplay = null;
        }
        if (_render.getGLRenderer() == glRendererListener) {
            _render.setGLRenderer(null);
        }
        mContext = null;

        addGPUEvent(new Runnable() {
            @Override
            public void run() {
                _render.makeCurrent();
                PXNodesNativeLib.paintingSaveAndClose(_nativePainting);
                PXNodesNativeLib.releaseNativePainting(_nativePainting);
                _nativePainting = 0;
                _render = null;
                ResourcesUtils.pprintln(TAG, "====== PXUIPainting native destory done =====");
            }
        });
        _destroyFlag = true;
    }

    @Override
    protected void finalize() throws Throwable {
        onDestroy();
        super.finalize();
    }

    /**
     * Holds either a native runnable handle or a Java Runnable, whichever its constructor was
     * given. run executes it through ZYUIUtils.waitGLEvent and clears the field afterwards, so a
     * second run does nothing.
     */
    static class DrawRunnable implements Runnable {
        private long nativeRunnable = 0;
        private Runnable carryRunnable = null;

        public DrawRunnable(long r) {
            nativeRunnable = r;
        }

        public DrawRunnable(Runnable run) {
            carryRunnable = run;
        }

        /**
         * Used on tasks that DrawThread drops or exit discards: it releases the native handle and
         * drops the Java runnable without running either.
         */
        public void cancel() {
            ZYNativeLib.ZYRelease(nativeRunnable);
            nativeRunnable = 0;
            carryRunnable = null;
        }

        /**
         * The native handle is checked first. The handle is released right after it is performed,
         * and the field is zeroed so cancel and finalize do not release it again.
         */
        @Override
        public void run() {
            if (nativeRunnable != 0) {
                ZYUIUtils.waitGLEvent(new Runnable() {
                    @Override
                    public void run() {
                        ZYNativeLib.performNativeRunnable(nativeRunnable);
                        ZYNativeLib.ZYRelease(nativeRunnable);
                        nativeRunnable = 0;
                    }
                });
            }
            else if (carryRunnable != null) {
                ZYUIUtils.waitGLEvent(new Runnable() {
                    @Override
                    public void run() {
                        carryRunnable.run();
                        carryRunnable = null;
                    }
                });
            }
        }

        @Override
        protected void finalize() throws Throwable {
            ZYNativeLib.ZYRelease(nativeRunnable);
            nativeRunnable = 0;
            carryRunnable = null;
            super.finalize();
        }
    }

    /**
     * Single consumer thread. tasks is guarded by this object's lock, and drawSemaphore counts
     * wake-ups from addTask and exit.
     */
    static class DrawThread extends Thread {
        private long ticketForPause = 0;
        private boolean running = false;
        private boolean mExit = false;
        private boolean mStop = false;
        private List<DrawRunnable> tasks = new ArrayList<>();
        /**
         * Starts with 0 permits, so the first acquire on an empty list blocks until addTask or
         * exit releases one.
         */
        private final Semaphore drawSemaphore = new Semaphore(0, true);

        public void wakeup() {
            drawSemaphore.release();
        }

        /**
         * Pending tasks are cancelled under the lock. The release then wakes a blocked acquire so
         * the loop can see mExit and end.
         */
        public void exit() {
            synchronized (this) {
                mExit = true;
                for (DrawRunnable run : tasks) {
                    run.cancel();
                }
                tasks.clear();
            }
            wakeup();
        }

        /**
         * Adds one permit for each task. Permits can pile up: three adds before the thread wakes
         * leave three permits. The first pass runs the newest task, and the next two passes take a
         * permit each, find the list empty and do nothing.
         */
        public void addTask(DrawRunnable draw) {
            synchronized (this) {
                tasks.add(draw);
            }
            wakeup();
        }

        /**
         * Does not release the semaphore, so a waiting loop stays asleep.
         */
        public void clear() {
            synchronized (this) {
                for (DrawRunnable run : tasks) {
                    run.cancel();
                }
                tasks.clear();
            }
        }

        @Override
        public void run() {
            running = true;
            while (!mExit) {// ...事件处理等循环代码。
                mStop = false;

                // The empty check is outside the lock. A task added between this check and acquire
                // still leaves its permit, so acquire returns.
                if (tasks.isEmpty()) {
                    try {
                        drawSemaphore.acquire();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // only the newest task runs; older pending ones are dropped
                DrawRunnable run = null;
                synchronized (this) {
                    if (!tasks.isEmpty()) {
                        // The newest task is taken and the rest are cancelled under the lock.
                        // run() is called after the lock is released so addTask is not blocked
                        // during GL work.
                        run = tasks.remove(tasks.size() - 1);
                        for (DrawRunnable r : tasks) {
                            r.cancel();
                        }
                        tasks.clear();
                    }
                }
                if (run != null) {
                    ticketForPause = 0;
                    run.run();
                }
            }
            running = false;
        }
    }

    private DrawThread mDrawThread = new DrawThread();

// MARK: Operations
    public boolean canUndo() {
        // These queries call the native side directly on the caller's thread, not through the GPU
        // queue.
        return PXNodesNativeLib.paintingCanUndo(getProjection());
    }
    public boolean canRedo() {
        return PXNodesNativeLib.paintingCanRedo(getProjection());
    }
    public boolean canClear() {
        return PXNodesNativeLib.paintingCanClear(getProjection());
    }
    /**
     * The check runs on the caller's thread and the change runs through waitGPUEvent. undo, redo
     * and clear do nothing when their check returns false.
     */
    public void undo() {
        if (canUndo()) {
            waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    PXNodesNativeLib.paintingUndo(getProjection());
                }
            });
        }
    }
    public void redo() {
        if (canRedo()) {
            waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    PXNodesNativeLib.paintingRedo(getProjection());
                }
            });
        }
    }
    public void clear() {
        if (canClear()) {
            waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    PXNodesNativeLib.paintingClear(getProjection());
                }
            });
        }
    }
    public int getLayerCount() {
        return PXNodesNativeLib.paintingGetLayerCount(getProjection());
    }
    public int layerSelectedIndex() {
        return PXNodesNativeLib.paintingLayerSelectedIndex(getProjection());
    }
    public void activeLayerAtIndex(int index) {
        final int i = index;
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                PXNodesNativeLib.paintingActiveLayerAtIndex(getProjection(), i);
            }
        });
    }
    /**
     * The bitmap passes through _nativeReturnObject, and the field is read right after
     * waitGPUEvent returns. So the code relies on waitGPUEvent having finished the task by then.
     */
    public Bitmap getLayerThumbnailAtIndex(int index) {
        final int i = index;
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                _nativeReturnObject = PXNodesNativeLib.paintingGetLayerThumbnailAtIndex(getProjection(), i);
            }
        });
        return (Bitmap) _nativeReturnObject;
    }
    public void layerIndexMoveToIndex(int srcIndex, int dstIndex) {
        final int si = srcIndex;
        final int di = dstIndex;
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                PXNodesNativeLib.paintingLayerIndexMoveToIndex(getProjection(), si, di);
            }
        });
    }
    public void mergeLayerFromIndexToIndex(int srcIndex, int dstIndex) {
        final int si = srcIndex;
        final int di = dstIndex;
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                PXNodesNativeLib.paintingMergeLayerFromIndexToIndex(getProjection(), si, di);
            }
        });
    }
    public void layerDeleteAtIndex(int index) {
        final int i = index;
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                PXNodesNativeLib.paintingLayerDeleteAtIndex(getProjection(), i);
            }
        });
    }
    public void addLayerAtIndex(int index) {
        final int i = index;
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                PXNodesNativeLib.paintingAddLayerAtIndex(getProjection(), i);
            }
        });
    }
    public boolean getLayerIsShowAtIndex(int index) {
        return PXNodesNativeLib.paintingLayerIsShowAtIndex(getProjection(), index);
    }
    public void setLayerShowAtIndex(int index, boolean show) {
        final int i = index;
        final boolean s = show;
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                if (s) {
                    PXNodesNativeLib.paintingShowLayerAtIndex(getProjection(), i);
                }
                else {
                    PXNodesNativeLib.paintingHiddenLayerAtIndex(getProjection(), i);
                }
            }
        });
    }
    public float getLayerOpacity(int index) {
        return PXNodesNativeLib.paintingGetLayerOpacityAtIndex(getProjection(), index);
    }
    public void setLayerOpacity(int index, float opacity) {
        final int i = index;
        final float o = opacity;
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                PXNodesNativeLib.paintingSetLayerOpacityAtIndex(getProjection(), i, o);
            }
        });
    }
    /**
     * Opacity edits have three steps: begin runs directly on the caller's thread, then change is
     * called any number of times and commit once, both through waitGPUEvent.
     */
    public void beginChangeLayerOpacity(int index) {
        PXNodesNativeLib.paintingPrepareChangeLayerOpacityAtIndex(getProjection(), index);
    }
    public void changeLayerOpacity(int index, float opacity) {
        final int i = index;
        final float o = opacity;
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                PXNodesNativeLib.paintingChangeLayerOpacityAtIndex(getProjection(), i, o);
            }
        });
    }
    public void commitChangeLayerOpacity(int index) {
        final int i = index;
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                PXNodesNativeLib.paintingFinishChangeLayerOpacityAtIndex(getProjection(), i);
            }
        });
    }
    public int getLayerBlendMode(int index) {
        return PXNodesNativeLib.paintingGetLayerBlendModeAtIndex(getProjection(), index);
    }
    public void setLayerBlendMode(int index, int blendMode) {
        final int i = index;
        final int b = blendMode;
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                PXNodesNativeLib.paintingSetLayerBlendModeAtIndex(getProjection(), i, b);
            }
        });
    }
    public void copyLayerAtIndex(int index) {
        final int i = index;
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                PXNodesNativeLib.paintingCopyLayerAtIndex(getProjection(), i);
            }
        });
    }

    /**
     * set, cancel and commit only queue through addGPUEvent, while changeLayerTransformAtIndex
     * waits. The array is captured by reference, so the native call sees its contents as they are
     * when the task runs.
     */
    public void setLayerTransformAtIndex(int index, float[]matrix) {
        final int i = index;
        final float[] m = matrix;
        addGPUEvent(new Runnable() {
            @Override
            public void run() {
                PXNodesNativeLib.paintingLayerSetTransformAtIndex(getProjection(), i, m);
            }
        });
    }

    public void changeLayerTransformAtIndex(int index, float[]matrix) {
        final int i = index;
        final float[] m = matrix;
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                PXNodesNativeLib.paintingLayerChangeTransformAtIndex(getProjection(), i, m);
            }
        });
    }

    public void cancelLayerTransformAtIndex(int index) {
        final int i = index;
        addGPUEvent(new Runnable() {
            @Override
            public void run() {
                PXNodesNativeLib.paintingLayerCancelTransformAtIndex(getProjection(), i);
            }
        });
    }

    public void commitLayerTransformAtIndex(int index, float[]matrix) {
        final int i = index;
        final float[] m = matrix;
        addGPUEvent(new Runnable() {
            @Override
            public void run() {
                PXNodesNativeLib.paintingLayerCommitTransformAtIndex(getProjection(), i, m);
            }
        });
    }
    public int getBackgroundColor() {
        return PXNodesNativeLib.paintingGetBackgroundColor(getProjection());
    }
    /**
     * Turns the ARGB int into channels from 0 to 1. For example, 0x80FF0000 gives r=1.0, g=0, b=0,
     * and a=128/255, about 0.502.
     */
    public void setBackgroundColor(int color) {
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {

                float r = (float)Color.red(color) / 255.0f;
                float g = (float)Color.green(color) / 255.0f;
                float b = (float)Color.blue(color) / 255.0f;
                float a = (float)Color.alpha(color) / 255.0f;

                PXNodesNativeLib.paintingSetBackgroundColor(getProjection(), r, g, b, a);
            }
        });
    }

    /**
     * Background edits have three steps like opacity: begin and commit run directly on the
     * caller's thread, and change runs through waitGPUEvent.
     */
    public void beginChangeBackgroundColor() {
        PXNodesNativeLib.paintingBeginChangeBackgroundColor(getProjection());
    }

    public void changeBackgroundColor(int color) {
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {

                float r = (float)Color.red(color) / 255.0f;
                float g = (float)Color.green(color) / 255.0f;
                float b = (float)Color.blue(color) / 255.0f;
                float a = (float)Color.alpha(color) / 255.0f;

                PXNodesNativeLib.paintingChangeBackgroundColor(getProjection(), r, g, b, a);
            }
        });
    }

    public void commitChangeBackgroundColor() {
        PXNodesNativeLib.paintingCommitChangeBackgroundColor(getProjection());
    }

    /**
     * Waits through waitGPUEvent while the bitmap and matrix go to the native layer at the given
     * index.
     */
    public void placeImageInLayerAtIndex(int index, Bitmap image, float[]matrix) {
        final int i = index;
        final float[] m = matrix;
        final Bitmap img = image;
        waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                PXNodesNativeLib.paintingPlaceImageInLayerAtIndex(getProjection(), i, img, m);
            }
        });
    }

}
