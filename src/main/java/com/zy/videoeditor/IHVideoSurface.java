/*
 * Feeds video frames from an Android SurfaceTexture into a native GPU video layer, and keeps a
 * cache of copied frames that can be looked up by timestamp. A producer writes into the Surface
 * returned by getSurface. Each frame-available callback and each presentation request ends in
 * updateFrameAtTime. That method latches the image on the UI event thread, then pushes the
 * external texture, its transform matrix and a time to the video node. Delayed and conditional
 * presentations go through one static background timer thread that every instance shares and that
 * polls a queue once per tick. The cache methods copy the current image into pooled IHTexFrame
 * textures and find frames by timestamp.
 */
package com.zy.videoeditor;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.zy.UIKit.UIKitUtils;
import com.zy.gpunodeslib.ResourcesUtils;
import com.zy.gpunodeslib.ZYNativeLib;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class IHVideoSurface {

    /**
     * Stays null until the constructor's queued UI event runs, which is why each user checks it
     * for null first.
     */
    private SurfaceTexture mVideoTexture = null;
    private Surface mVideoSurface = null;
    /**
     * Held weakly so this surface does not keep the video alive; each path that needs the video
     * returns early once it is gone or release has cleared the reference.
     */
    private WeakReference<IHVideo> weakZYVideo = null;
    private ArrayList<Runnable> presentQueue = new ArrayList<>();
    public int width;
    public int height;
    /**
     * Used only by isCacheFull; nothing here evicts frames when the count is reached.
     */
    public int cacheLimitFrameCount = 60;
    /**
     * Frames holding copied images. insertFrame keeps this list ascending by timestamp, but
     * cacheFrameAtTime appends at the end, so the order depends on callers adding frames in time
     * order.
     */
    public List<IHTexFrame> cacheFrames = new ArrayList<>();
    /**
     * Pool of spare frames whose textures cacheFrameAtTime reuses before it allocates new ones.
     */
    public List<IHTexFrame> backCacheFrames = new ArrayList<>();

    public VideoFrameUpdateListener listener = null;
    /**
     * Single-element array so the native generator can write the texture name into it; zero means
     * the texture is not yet created or has been deleted.
     */
    private int[] textureID = new int[1];

    /**
     * 4x4 matrix filled by getTransformMatrix on each latch and reused by every push, including
     * presentFrame, which does not refresh it.
     */
    private float[] mCameraTransformMatrix = new float[16];
    private float firstTime = 0;
    /**
     * Last requested presentation time in seconds. Deferred runnables read it when they fire, so
     * the newest request wins.
     */
    public float currentTime = 0;

    public boolean isDestroy = false;
    /**
     * Set by the frame-available callback and cleared by the asynchronous presentation check or by
     * release; listeners are notified only while it is true.
     */
    public boolean videoFrameAvailable = false;
    private int avalibleCount = 0;
    private int presentCount = 0;
    private Semaphore presentSemaphore = new Semaphore(0, true);

    /**
     * One timer thread for all instances, created lazily and stopped only by ExitTimer.
     */
    private static SurfaceUpdateTimer updateTimer = null;

    public IHVideoSurface(final IHVideo video) {

        weakZYVideo = new WeakReference<IHVideo>(video);
        // Placeholder size until setSurfaceSize is called; newly allocated cache frames take this
        // size.
        width = 1;
        height = 1;

        if (updateTimer == null) {
            updateTimer = new SurfaceUpdateTimer();
            updateTimer.start();
        }

        textureID[0] = 0;

        // Creating the texture and surface needs the GL context made current, so the work is
        // queued as a UI event instead of done inline.
        UIKitUtils.addUIEvent(new Runnable() {
            @Override
            public void run() {
                UIKitUtils.makeCurrent();
                //生成纹理
                ZYNativeLib.ZYGenTexture(textureID, 1);
                //创建 external surface texture
                mVideoTexture = new SurfaceTexture(textureID[0]);

                //将 surface texture 放入surface.
                mVideoSurface = new Surface(mVideoTexture);

                ResourcesUtils.pprintln("ZYVideoSurface", "--- create video surface @" + mVideoTexture + " (valid=" + mVideoSurface.isValid()
                        + "). video startTime=" + video.startTime + " endTime=" + video.endTime + " speed=" + video.speed);

                //设置frame 到达 listener
                mVideoTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {

                    @Override
                    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                        // Only the first frame after the flag was cleared triggers an immediate
                        // update; later frames just bump the counter until the asynchronous check
                        // consumes the flag.
                        ResourcesUtils.pprintln("ZYGLSurface", "---------frame available ");

                        //标记新的一帧到达.
                        if (!videoFrameAvailable) {
                            videoFrameAvailable = true;
                            updateFrameAtTime(currentTime, true);
                        }

                        avalibleCount++;
                    }
                });
            }
        });
    }

    public void setFrameUpdateListener(VideoFrameUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Detaching releases the GL texture binding while paused; onResume reattaches to the same
     * texture name kept in textureID.
     */
    public void onPause() {
        if (mVideoTexture != null)
            mVideoTexture.detachFromGLContext();
    }

    public void onResume() {
        if (mVideoTexture != null)
            mVideoTexture.attachToGLContext(textureID[0]);
    }

    public boolean isFrameAvailable() {
        return this.videoFrameAvailable;
    }

    /**
     * Resetting to zero makes the next presentationAtTime defer its update through the timer.
     */
    public void clearPresentCounter() {
        presentCount = 0;
    }


    /**
     * Latches the newest producer image into the external texture and refreshes the transform
     * matrix on the UI event thread, waiting for it so the following push sees the new image. If
     * updateTexImage throws, the matrix keeps its previous value.
     */
    private void updateTexImage() {
        if (isDestroy)
            return;

        UIKitUtils.waitUIEvent(new Runnable() {
            @Override
            public void run() {
                UIKitUtils.makeCurrent();

                if (mVideoTexture != null) {
                    try {
                        mVideoTexture.updateTexImage();
                    } catch (Exception e) {
                        return;
                    }
                    //获取transform mat.
                    mVideoTexture.getTransformMatrix(mCameraTransformMatrix);

                    // getTimestamp is in nanoseconds, so 1,500,000,000 becomes 1.5 seconds; the
                    // value is used only for the log.
                    float texTime = mVideoTexture.getTimestamp() / 1000000000.0f;
                    ResourcesUtils.pprintln("ZYVideoSurface", "---updateTexImage valid=" + mVideoSurface.isValid()
                            + " texture time=" + texTime
                            + " count=" + presentCount);
                }
            }
        });
    }

    /**
     * Posts the push to the UI event thread without waiting. The listener gets the requested time,
     * not the texture timestamp.
     */
    private void newVideoFrameAtTime(final IHVideo video, final float videoTime) {
        UIKitUtils.addUIEvent(new Runnable() {
            @Override
            public void run() {
                double startime = ZYNativeLib.ZYGetCPUTime();
                //push data 给layer.
                if (listener != null && videoFrameAvailable)
                    listener.videoFrameDidUpdated(videoTime);
                ZYNativeLib.videoLayerInputFrameWithTexture(video.getNode(), textureID[0],
                        video.pixelsWidth, video.pixelsHeight, mCameraTransformMatrix, videoTime);
                presentCount++;
                UIKitUtils.makeCurrent();
                ResourcesUtils.pprintln("ZYVideEditor", "consue time=" + (ZYNativeLib.ZYGetCPUTime() - startime));
            }
        });
    }


    /**
     * Latches and pushes on the calling thread instead of through UI events. Unlike
     * newVideoFrameAtTime, the listener receives the texture's own timestamp while the layer
     * receives videoTime.
     */
    private void updateAtTime(final IHVideo video, final float videoTime) {
        if (isDestroy)
            return;

        if (mVideoTexture != null) {

            UIKitUtils.makeCurrent();
            double startime = ZYNativeLib.ZYGetCPUTime();
            try {
                mVideoTexture.updateTexImage();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return;
            }
            float texTime = mVideoTexture.getTimestamp() / 1000000000.0f;
            ResourcesUtils.pprintln("ZYVideoSurface", "---updateTexImage valid=" + mVideoSurface.isValid()
                    + " texture time=" + texTime
                    + " count=" + presentCount);

            if (listener != null && videoFrameAvailable)
                listener.videoFrameDidUpdated(texTime);

            //获取transform mat.
            mVideoTexture.getTransformMatrix(mCameraTransformMatrix);
            //push data 给layer.
            ZYNativeLib.videoLayerInputFrameWithTexture(video.getNode(), textureID[0],
                    video.pixelsWidth, video.pixelsHeight, mCameraTransformMatrix, videoTime);
            presentCount++;
            UIKitUtils.makeCurrent();
            ResourcesUtils.pprintln("ZYVideEditor", "consue time=" + (ZYNativeLib.ZYGetCPUTime() - startime));
        }
    }

    /**
     * Queue entry for the timer. Type 0 runs the runnable once its delay has passed; type 1 polls
     * the checkable every tick until it returns true. startTime is the timer's tick clock at queue
     * time, not wall time.
     */
    private class FrameRunnable {
        public int type = 0;
        public float startTime = 0;
        public float delay = 0;
        public float timeout = 0;
        public Runnable runnable = null;
        public Checkable checkable = null;

        public FrameRunnable(float st, float d, Runnable r) {
            type = 0;
            startTime = st;
            delay = d;
            runnable = r;
        }

        public FrameRunnable(float st, float d, Checkable c) {
            type = 1;
            startTime = st;
            delay = d;
            checkable = c;
        }
    }

    public void prepareSeekTime() {
    }

    /**
     * Latch, then push: updateTexImage waits for the UI thread to refresh the texture and matrix,
     * then newVideoFrameAtTime queues the push, so both run in that order on the UI thread.
     */
    protected void updateFrameAtTime(final float time, boolean isEventThread) {
        if (isDestroy)
            return;

        IHVideo video = null;

        if (weakZYVideo == null || (video = weakZYVideo.get()) == null) {
            return;
        }

        updateTexImage();
        newVideoFrameAtTime(video, time);
        return;
    }

    /**
     * Returns true when the queued check is finished and should be removed; isTimeout tells it
     * that its delay has passed.
     */
    private interface Checkable {
        boolean check(boolean isTimeout);
    }

    /**
     * The runnable runs on the timer thread, not the caller's, after the delay measured in timer
     * seconds. The timer is recreated here if ExitTimer stopped it.
     */
    public void dispatch_after(float delay, Runnable run) {
        if (updateTimer == null) {
            updateTimer = new SurfaceUpdateTimer();
            updateTimer.start();
        }

        updateTimer.dispatchRunnableAfterTime(run, delay);
    }

    public void dispatch_timeout(float timeout, Checkable checkable) {
        if (updateTimer == null) {
            updateTimer = new SurfaceUpdateTimer();
            updateTimer.start();
        }
        updateTimer.dispatchTimeout(checkable, timeout);
    }

    /**
     * Only makes sure the timer is running; the checkable is not queued.
     */
    public void wait_timeout(float timeout, Checkable checkable) {
        if (updateTimer == null) {
            updateTimer = new SurfaceUpdateTimer();
            updateTimer.start();
        }

    }

    private class SurfaceUpdateTimer extends Thread {

        /**
         * Seconds added to the tick clock per loop. The loop also sleeps 1 ms and does work, so
         * tick time only approximates real time and falls behind when ticks are slow.
         */
        private final float timerDelay = 0.001f;
        private List<FrameRunnable> mEventQueue = new ArrayList<>();

        private boolean _resume = false;
        private boolean _pause = false;
        private boolean _running = false;
        private boolean _exit = false;
        /**
         * Gates the run loop: a tick takes one permit at its start, and when paused the loop takes
         * a second permit, blocking until dispatch_resume or exit adds one.
         */
        private Semaphore runSemaphore = new Semaphore(1, true);
        private int _kickCount = 1;
        /**
         * Tick clock in seconds since the thread started; event start times and deadlines are
         * compared against it.
         */
        private float time = 0;
        private int _waitCount = 0;

        public void dispatchRunnableAfterTime(Runnable runnable, float delay) {
            // After exit has been called, new work is dropped.
            if (runnable == null || _exit)
                return;

            synchronized (this) {
                FrameRunnable run = new FrameRunnable(time, delay, runnable);
                mEventQueue.add(run);
            }

            this.resumeTimer();
        }

        public void dispatchTimeout(Checkable checkable, float timeout) {
            if (checkable == null || _exit)
                return;

            synchronized (this) {
                FrameRunnable run = new FrameRunnable(time, timeout, checkable);
                mEventQueue.add(run);
            }

            this.resumeTimer();
        }

        public void clear() {
            synchronized (this) {
                mEventQueue.clear();
            }
        }

        /**
         * Clears pending work, flags the loop to stop and floods the semaphore with permits so any
         * blocked acquire returns and the loop can see the flag.
         */
        public void exit() {
            synchronized (this) {
                mEventQueue.clear();
                _exit = true;
            }

            resumeTimer();
            Semaphore runSemaphore = this.runSemaphore;
            if (runSemaphore != null) {
                runSemaphore.release(100000000);
            }
        }

        public void resumeTimer() {
            dispatch_resume();
        }

        /**
         * Runs under the timer's lock on the timer thread, so queued runnables and checks run
         * there too and may call the dispatch methods again, since the lock is reentrant. Example:
         * a runnable queued at tick time 0.5 with delay 0.01 fires on the first tick where 0.51 <
         * time, about eleven ticks later.
         */
        public void timerTask() {
            synchronized (this) {
                if (!mEventQueue.isEmpty()) {
                    _waitCount = 0;
                    // The index advances only when nothing was removed, so removing an entry does
                    // not skip the one shifted into its place.
                    for (int i = 0; i < mEventQueue.size(); ) {
                        FrameRunnable event = mEventQueue.get(i);

                        if (event.type == 1 && event.checkable != null) {
                            // Strict comparison: a timeout of 0.008 queued at tick time 1.0
                            // reports a timeout only once time exceeds 1.008.
                            boolean isTimeout = event.startTime + event.delay < time;
                            if (event.checkable.check(isTimeout)) {
                                //remove item at index i.
                                mEventQueue.remove(i);
                                continue;
                            }
                        } else if (event.runnable != null && event.startTime + event.delay < time) {
                            //consume the event.
                            event.runnable.run();
                            event.runnable = null;
                            //remove item at index i.
                            mEventQueue.remove(i);
                            continue;
                        }
                        i++;
                    }
                }
                else {
                   //pause if time > 0.15 s.
                   _waitCount += 1;
                   // 0.15 / 0.001 gives about 150 empty ticks before the timer parks itself.
                   if (_waitCount * timerDelay > 0.15f) {
                       // With the pause flag set, the run loop blocks on its second acquire until
                       // new work calls resumeTimer.
                       _waitCount = 0;
                       _pause = true;
                   }
                }
            }
        }

        public void dispatch_susppend() {
            synchronized (this) {
                _pause = true;
            }
        }

        /**
         * Clears the pause flag and, when the semaphore has no permits, releases enough to bring
         * it back to one; for example, zero permits gives release(1). Once the run loop has ended
         * the semaphore is null and nothing is released.
         */
        public void dispatch_resume() {
            synchronized (this) {

                if (_pause) {
                    _pause = false;
                }

                Semaphore runSemaphore = this.runSemaphore;
                if (runSemaphore == null)
                    return;
                int permit = runSemaphore.availablePermits();
                if (permit <= 0) {
                    ResourcesUtils.pprintln("SurfaceUpdateTimer", "resume timer...");
                    _resume = true;
                    runSemaphore.release(1 - permit);
                    _kickCount += 1;
                }
            }
        }

        @Override
        public void run() {

            while (!_exit) {

                try {
                    _kickCount -= 1;
                    // Takes the tick permit; a tick proceeds only when one is available.
                    runSemaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (_resume) {
                    _resume = false;
                    ResourcesUtils.pprintln("SurfaceUpdateTimer", "on resume done.");
                }

                //这里控制休眠.
                this.timerTask();

                try {
                    this.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                time += timerDelay;

                // While paused, a second acquire waits here until dispatch_resume or exit releases
                // a permit.
                if (_pause) {
                    try {
                        _kickCount -= 1;
                        runSemaphore.acquire();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Returns the permit taken at the top so the next iteration can proceed without
                // outside help.
                runSemaphore.release();

                _kickCount += 1;
            }

            // The null semaphore tells exit and dispatch_resume that the thread has finished.
            _exit = false;
            runSemaphore = null;
        }

        public void waitTimeout(Checkable checkable, float timeout) {
        }

    }

    /**
     * The time is stored before anything else. When nothing has been pushed yet, on first use or
     * after clearPresentCounter, the update is deferred by 0.01 timer seconds. The runnable reads
     * currentTime when it fires, so several calls in that window present only the latest time.
     */
    public void presentationAtTime(float time) {
        if (isDestroy) {
            ResourcesUtils.pprintln("ZYVideoSurface", "error: videoSurface is destroyed, present frame " + time + " failed!");
            return;
        }

        currentTime = time;

        if (presentCount == 0) {
            this.dispatch_after(0.01f, new Runnable() {
                @Override
                public void run() {
                    updateFrameAtTime(currentTime, true);
                }
            });
            return;
        }
        updateFrameAtTime(currentTime, true);
    }

    /**
     * Queues a check that is polled each tick. It waits while no new frame has arrived; once a
     * frame arrives or 0.008 timer seconds pass, it clears the flag and presents currentTime. Each
     * call adds its own check, so several can be pending, and all of them read the same latest
     * time.
     */
    public void asyncPresentationAtTime(float time) {
        if (isDestroy) {
            ResourcesUtils.pprintln("ZYVideoSurface", "error: videoSurface is destroyed, present frame " + time + " failed!");
            return;
        }

        currentTime = time;
        this.dispatch_timeout(0.008f, new Checkable() {
            @Override
            public boolean check(boolean isTimeout) {
                if (!videoFrameAvailable && !isTimeout)
                    return false;

                videoFrameAvailable = false;
                updateFrameAtTime(currentTime, false);
                return true;
            }
        });
    }

    /**
     * Presents currentTime as it stands when the delay expires, which may differ from the time
     * passed here if a later call changed it.
     */
    public void presetationAfterDelayTime(float time, float delay) {
        if (isDestroy) {
            ResourcesUtils.pprintln("ZYVideoSurface", "error: videoSurface is destroyed, present frame " + time + " failed!");
            return;
        }

        currentTime = time;
        this.dispatch_after(delay, new Runnable() {
            @Override
            public void run() {
                updateFrameAtTime(currentTime, false);
            }
        });
    }

    /**
     * Pushes a cached frame's own texture instead of the external one, waiting for the UI thread.
     * It sets currentTime to the frame's time and reuses the last transform matrix.
     */
    public void presentFrame(final IHTexFrame frame) {
        if (frame == null || isDestroy)
            return;

        final WeakReference<IHVideo> weakVideo = weakZYVideo;
        final IHVideo video = weakVideo == null ? null : weakVideo.get();
        if (video == null)
            return;

        UIKitUtils.waitUIEvent(new Runnable() {
            @Override
            public void run() {
                if (mVideoTexture != null) {
                    UIKitUtils.makeCurrent();

                    // The frame timestamp is divided by one million, so 2,500,000 becomes 2.5.
                    float texTime = frame.timestamp / 1000000.0f;
                    currentTime = texTime;
                    ResourcesUtils.pprintln("ZYVideoSurface", " present frame time=" + texTime);

                    //push data 给layer.
                    ZYNativeLib.videoLayerInputFrameWithNTexture(video.getNode(), frame.texture, false,
                            video.pixelsWidth, video.pixelsHeight, mCameraTransformMatrix, currentTime);
                    presentCount++;
                    UIKitUtils.makeCurrent();
                }
            }
        });
    }

    /**
     * Takes a frame from the pool or allocates one at the current width and height, then copies
     * the latest producer image into it on the UI thread using the frame's own size. On success
     * the frame is appended to cacheFrames; if nothing was copied it goes back into the pool.
     */
    public void cacheFrameAtTime(final long timeStamp, boolean keyFrame) {

        //find one frame in backcache.
        IHTexFrame frame = null;
        if (backCacheFrames.size() > 0) {
            frame = backCacheFrames.remove(0);
        } else {
            frame = new IHTexFrame(this.width, this.height, true);
        }

        frame.keyframe = keyFrame;
        frame.timestamp = timeStamp;

        if (frame == null)
            return;

        // An array lets the UI-thread runnable report success; the flag is read after waitUIEvent
        // returns.
        final boolean[] copied = new boolean[1];
        final IHTexFrame target = frame;
        UIKitUtils.waitUIEvent(new Runnable() {
            @Override
            public void run() {
                if (mVideoTexture != null) {

                    UIKitUtils.makeCurrent();
                    try {
                        mVideoTexture.updateTexImage();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        return;
                    }
                    //获取transform mat.
                    mVideoTexture.getTransformMatrix(mCameraTransformMatrix);
                    //这里是将 当前帧 复制进入 缓存帧.
                    ZYNativeLib.ZYCopyTextureWithMatrix(target.texture, textureID[0], true, target.width,
                            target.height, mCameraTransformMatrix);
                    copied[0] = true;
                }
            }
        });

        if (copied[0])
            cacheFrames.add(target);
        else
            backCacheFrames.add(target);
    }

    /**
     * Inserts before the first frame with an equal or later timestamp, so an equal timestamp goes
     * ahead of existing ones. Example: with 10, 20, 30, inserting 20 gives 10, 20 (new), 20, 30,
     * and inserting 40 appends.
     */
    public void insertFrame(IHTexFrame insertFrame) {
        if (cacheFrames.size() == 0) {
            cacheFrames.add(insertFrame);
            return;
        }
        boolean isInsert = false;
        for (int i = 0; i < cacheFrames.size(); i++) {
            IHTexFrame f1 = cacheFrames.get(i);
            if (f1.timestamp >= insertFrame.timestamp) {
                cacheFrames.add(i, insertFrame);
                isInsert = true;
                break;
            }
        }

        if (!isInsert)
            cacheFrames.add(insertFrame);
    }

    /**
     * Strict comparison: a frame at 1000, a query of 1030 and a tolerance of 30 give false; a
     * tolerance of 31 gives true.
     */
    public boolean frameHasCachedAtTimestamp(long timeStamp, long tolerance) {
        for (int i = 0; i < cacheFrames.size(); i++) {
            IHTexFrame frame = cacheFrames.get(i);
            if (Math.abs(frame.timestamp - timeStamp) < tolerance) {
                return true;
            }
        }
        return false;
    }


    /**
     * Moves frames to the pool without releasing their textures, so cacheFrameAtTime can reuse
     * them.
     */
    public void putbackCacheFrames() {
        if (cacheFrames.size() > 0) {
            backCacheFrames.addAll(cacheFrames);
            cacheFrames.clear();
        }
    }

    /**
     * Releases every texture in both lists, unlike putbackCacheFrames, which only moves frames.
     */
    public void clearCaches() {

        for (IHTexFrame f : cacheFrames) {
            f.release();
        }

        for (IHTexFrame f : backCacheFrames) {
            f.release();
        }

        cacheFrames.clear();
        backCacheFrames.clear();
    }

    public boolean isCacheFull() {

        if (cacheFrames.size() >= cacheLimitFrameCount) {
            return true;
        }

        return false;
    }

    /**
     * Zero is also returned for an empty cache, so it cannot be told apart from a frame at
     * timestamp zero.
     */
    public long firstCacheTimestamp() {
        if (cacheFrames.size() == 0)
            return 0;

        return cacheFrames.get(0).timestamp;
    }

    public long lastCacheTimestamp() {
        if (cacheFrames.size() == 0)
            return 0;

        return cacheFrames.get(cacheFrames.size() - 1).timestamp;
    }

    /**
     * Scanning from the end returns the latest frame strictly before the time when the list is
     * ascending.
     */
    public IHTexFrame findFrameBefore(long timeStamp) {
        for (int i = cacheFrames.size() - 1; i >= 0; i--) {
            IHTexFrame frame = cacheFrames.get(i);
            if (frame.timestamp < timeStamp) {
                return frame;
            }
        }
        return null;
    }

    /**
     * Returns the first frame strictly after the time, which is the nearest one when the list is
     * ascending.
     */
    public IHTexFrame findFrameAfter(long timeStamp) {
        for (int i = 0; i < cacheFrames.size(); i++) {
            IHTexFrame frame = cacheFrames.get(i);
            if (frame.timestamp > timeStamp) {
                return frame;
            }
        }
        return null;
    }

    /**
     * op 0 picks the frame nearest by absolute difference, ignores frames 1,000,000,000 or more
     * away, and keeps the first of equal distances. op 1 and op 2 delegate to the before and after
     * searches; any other op gives null.
     */
    public IHTexFrame findCacheFrame(long timeStamp, int op) {
        IHTexFrame finded = null;
        if (op == 0) {
            long minDelta = 1000000000;
            for (int i = 0; i < cacheFrames.size(); i++) {
                IHTexFrame frame = cacheFrames.get(i);
                if (Math.abs(frame.timestamp - timeStamp) < minDelta) {
                    minDelta = Math.abs(frame.timestamp - timeStamp);
                    finded = frame;
                }
            }

        } else if (op == 1) {
            finded = findFrameBefore(timeStamp);
        } else if (op == 2) {
            finded = findFrameAfter(timeStamp);
        }
        return finded;
    }

    /**
     * Picks the frame nearest to timeStamp among those no earlier than prevFrameSStamp. Example:
     * frames 10, 20, 30 with timeStamp 12 and prev 15 give 20, because 10 is excluded.
     */
    public IHTexFrame findSuitFrameAfter(long timeStamp, long prevFrameSStamp) {
        long minDelta = 1000000000;
        IHTexFrame snearest = null;
        for (int i = 0; i < cacheFrames.size(); i++) {
            IHTexFrame frame = cacheFrames.get(i);
            if (Math.abs(frame.timestamp - timeStamp) < minDelta && frame.timestamp >= prevFrameSStamp) {
                minDelta = Math.abs(frame.timestamp - timeStamp);
                snearest = frame;
            }
        }

        return snearest;
    }

    /**
     * Picks the frame nearest to timeStamp among those no later than prevFrameSStamp. Example:
     * frames 10, 20, 30 with timeStamp 28 and prev 25 give 20, because 30 is excluded.
     */
    public IHTexFrame findSuitFrameBefore(long timeStamp, long prevFrameSStamp) {
        long minDelta = 1000000000;

        IHTexFrame snearest = null;
        for (int i = 0; i < cacheFrames.size(); i++) {
            IHTexFrame frame = cacheFrames.get(i);
            if (Math.abs(frame.timestamp - timeStamp) < minDelta && frame.timestamp <= prevFrameSStamp) {
                minDelta = Math.abs(frame.timestamp - timeStamp);
                snearest = frame;
            }
        }

        return snearest;
    }

    /**
     * Presents the last requested time again, with the same deferral rule as presentationAtTime.
     */
    public void reflush() {
        presentationAtTime(currentTime);
    }

    /**
     * Also sets the size used for newly allocated cache frames; setDefaultBufferSize sets the
     * producer's buffer size.
     */
    public void setSurfaceSize(int width, int height) {
        this.width = width;
        this.height = height;

        if (mVideoTexture != null) {
            //mVideoSurface size will be reset to width and height;
            mVideoTexture.setDefaultBufferSize(width, height);
        }
    }

    /**
     * When the surface is missing or destroyed, logs and waits for pending UI events, which lets
     * the constructor's queued creation run, then returns whatever is stored, possibly null.
     */
    public Surface getSurface() {
        if (mVideoSurface == null || isDestroy) {
            ResourcesUtils.pprintln("ZYVideoSurface", "ERROR: videoSurface has been destroyed, you should not use it again.");
            UIKitUtils.waitUiPendingEvents();
        }
        return mVideoSurface;
    }

    /**
     * isDestroy is set first so the presentation and update paths return early at once; the
     * texture and surfaces are freed later in a queued UI event. The shared timer keeps running.
     */
    public void release() {
        isDestroy = true;
        if (weakZYVideo != null) {

            final IHVideo video = weakZYVideo.get();

            UIKitUtils.addUIEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.videoReleaseTexture(video.getNode(), textureID[0], 0); //在ui线程删除 texture.
                    textureID[0] = 0;

                    if (mVideoSurface != null) {
                        mVideoSurface.release();
                        mVideoTexture.release();
                        mVideoTexture = null;
                        mVideoSurface = null;
                    }
                    weakZYVideo = null;
                    videoFrameAvailable = false;
                }
            });
            ResourcesUtils.pprintln("ZYVideoSurface", "--------release surface @" + this + ". video [" + video.startTime + ", " + video.endTime + "] speed=" + video.speed);
        }
    }

    /**
     * Stops the shared timer for every instance; the next dispatch call starts a new one.
     */
    public static void ExitTimer() {
        if (updateTimer != null) {
            updateTimer.exit();
            updateTimer = null;
        }
    }

    public interface VideoFrameUpdateListener {

        void videoFrameDidUpdated(float currentTime);
    }
}
