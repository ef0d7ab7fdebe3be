/*
 * Wraps an Android SurfaceTexture and Surface so a video decoder can render into a GL texture,
 * then pushes each frame into a native video node for a GPU renderer. The texture and Surface are
 * made on the renderer's GPU thread, and frame uploads are queued there too. Callers set
 * currentTime through presentationAtTime or presetationAfterDelayTime, and updateFrameAtTime then
 * latches the newest decoded image and hands it, with its transform matrix, to the node. One
 * shared background thread, SurfaceUpdateTimer, runs delayed retries for all instances on a coarse
 * 10 ms virtual clock. release tears down the GL objects on the GPU thread, and ExitTimer stops
 * the shared thread.
 */
package com.zy.gpunodeslib;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class ZYVideoSurface {
    /**
     * Static, so every ZYVideoSurface shares one timer thread; it is made lazily by the
     * constructor or dispatch_after and cleared by ExitTimer.
     */
    static private SurfaceUpdateTimer updateTimer = null;

    /**
     * A one-element array because ZYGenTexture writes the generated texture name into it; 0 means
     * no texture.
     */
    private int[] textureID = new int[1];
    private SurfaceTexture mVideoTexture = null;
    private Surface mVideoSurface   = null;
    private WeakReference<ZYGPURender> weakZYGPURender = null;
    private WeakReference<ZYVideo>     weakZYVideo     = null;
    private ArrayList<Runnable> presentQueue = new ArrayList<>();

    /**
     * Holds the 4x4 texture-coordinate transform from SurfaceTexture.getTransformMatrix, which
     * always needs 16 floats.
     */
    private float[] mCameraTransformMatrix = new float[16];

    public int width, height;
    private float firstTime = 0;
    public  float currentTime = 0;   //当前帧时间
    public  boolean isDestroy = false;//不可绘制
    public boolean videoFrameAvailable = false;
    public VideoFrameUpdateListener listener = null;

    /**
     * Counts frame-available callbacks; only the first one (count 0) can start an automatic
     * upload.
     */
    private int avalibleCount = 0;
    private int presentCount = 0;

    public interface VideoFrameUpdateListener {
        public void videoFrameDidUpdated(float time);
    }

    /**
     * A queued timer task: it is due once startTime (timer clock when queued) plus delay, both in
     * seconds, is below the timer's current time.
     */
    private class FrameRunnable{
        public FrameRunnable(float stime, float bdelay, Runnable brunnable){
            startTime = stime;
            delay     = bdelay;
            runnable  = brunnable;
        }
        public float startTime = 0;
        public float delay     = 0;
        public Runnable runnable = null;
    }

    /**
     * The texture and Surface do not exist when this returns: they are built later in the posted
     * GPU task, so getSurface may return null until that task has run.
     */
    public ZYVideoSurface(ZYGPURender readerNode, ZYVideo video){
        weakZYGPURender = new WeakReference<ZYGPURender>(readerNode);
        weakZYVideo = new WeakReference<ZYVideo>(video);

        width = 1;
        height = 1;

        if (updateTimer == null) {
            updateTimer = new SurfaceUpdateTimer();
            updateTimer.start();
        }

        textureID[0] = 0;
        // The texture has to be generated with the GPU context current, so creation is posted to
        // the renderer's GPU thread.
        readerNode.waitGPUEvent(new java.lang.Runnable() {
            @Override
            public void run() {
                if (ZYUIUtils.gpuCore != null ) {
                    ZYUIUtils.gpuCore.makeCurrent();
                }
                //在当前GPU上下文中创建纹理
                ZYNativeLib.ZYGenTexture(textureID, 1);
                mVideoTexture = new SurfaceTexture(textureID[0]);
                mVideoSurface = new Surface(mVideoTexture);
                ResourcesUtils.pprintln("ZYVideoSurface", "--- create video surface @" + mVideoTexture + " (valid="+mVideoSurface.isValid()+"). video startTime=" + video.startTime + " endTime=" + video.endTime + " speed=" + video.speed);
                //m texture数据更新回调
                mVideoTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                    @Override
                    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                        ResourcesUtils.pprintln("ZYGLSurface", "---------frame available ");
                        if ( videoFrameAvailable == false ){
                            videoFrameAvailable = true;
                        }

                        final WeakReference<ZYGPURender> renderRef = weakZYGPURender;
                        final WeakReference<ZYVideo> videoRef = weakZYVideo;
                        // Only the very first decoded frame triggers an upload on its own, and
                        // only when the editor is neither starting nor outputting data; later
                        // frames wait for an explicit presentation call. The renderer must be a
                        // ZYVideoEditor, or the cast throws ClassCastException.
                        if (avalibleCount == 0 && renderRef != null && videoRef != null) {
                            ZYVideoEditor editor = (ZYVideoEditor)renderRef.get();
                            final ZYVideo video1 = videoRef.get();
                            if ( editor != null && editor.isStarting() == false && editor.isAllowDataOutput() == false )
                                updateFrameAtTime(currentTime);
                        }
                        avalibleCount++;
                    }
                });
            }
        });
    }

    public void setFrameUpdateListener(VideoFrameUpdateListener listener){
        this.listener = listener;
    }

    /**
     * Detaching frees the GL texture from this context; onResume reattaches the same texture name,
     * so the two must be called in pairs around context loss.
     */
    public void onPause(){
        if (mVideoTexture != null)
            mVideoTexture.detachFromGLContext();
    }

    public void onResume(){
        if (mVideoTexture != null)
            mVideoTexture.attachToGLContext(textureID[0]);
    }

    public boolean isFrameAvailable(){
        return videoFrameAvailable;
    }

    /**
     * Checks that both weak references still resolve and that the editor's projection contains
     * this video's node, then posts the real work to the GPU thread; any failed check drops the
     * frame without a retry.
     */
    protected void updateFrameAtTime(float time){
        final WeakReference<ZYGPURender> renderRef = weakZYGPURender;
        final WeakReference<ZYVideo> videoRef = weakZYVideo;
        if (renderRef == null || videoRef == null)
            return;

        final ZYVideoEditor editor = (ZYVideoEditor)renderRef.get();
        final ZYVideo video = videoRef.get();
        if (editor == null || video == null)
            return;
        if ( editor.isRecording() )
            video.recordInputCount++;

        //检查playerNode的projection是否包含了当前的video Node
        if ( ZYNativeLib.nodeProjectionIsContainVideo(editor.getProjection(), video.getNode()) == false ) {
            ResourcesUtils.pprintln("ZYVideoSurface","------ERROR: projection not contain video: startTime=" + video.startTime + " endTime=" + video.endTime);
            return ;
        }
        ResourcesUtils.pprintln("ZYVideoSurface", "video surface @" +mVideoTexture + "----[" + video.videoTag + "] present at time " + time + " startTime=" + video.startTime + " endTime=" + video.endTime );
        editor.waitGPUEvent(new java.lang.Runnable() {
            @Override
            public void run() {
                if( mVideoTexture != null)
                {
                    // updateTexImage needs the context that owns the texture to be current on this
                    // thread.
                    editor.remakeCurrent();

                    try {
                        // Throws if the texture is detached or not bound to a current context; the
                        // frame is skipped and nothing is sent to the node.
                        mVideoTexture.updateTexImage();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        return;
                    }

                    // The timestamp is in nanoseconds, so 1,500,000,000 becomes 1.5 seconds.
                    float textureTime = (float) mVideoTexture.getTimestamp() / 1000000000;
                    ResourcesUtils.pprintln("ZYVideoSurface", "---updateTexImage valid=" + mVideoSurface.isValid() + " texture time=" +textureTime + " count=" +presentCount);

                    if ( listener != null ){
                        // The listener receives the texture's own timestamp, not currentTime, and
                        // only after at least one frame has arrived.
                        if ( videoFrameAvailable )
                            listener.videoFrameDidUpdated(textureTime);
                    }

                    mVideoTexture.getTransformMatrix(mCameraTransformMatrix);
                    ZYNativeLib.videoSetSourceMatrix(video.getNode(), mCameraTransformMatrix);

                    double t1 = ZYNativeLib.ZYGetCPUTime();
                    // Uses currentTime as read when this task runs, so a newer presentation call
                    // made before the GPU thread reaches it wins over the time that queued it.
                    ZYNativeLib.videoInputFrameWithTexture(video.getNode(), textureID[0], 0, video.pixelsWidth, video.pixelsHeight, currentTime);
                    presentCount++;
                    editor.remakeCurrent();

                    ResourcesUtils.pprintln("ZYVideEditor", "consue time=" + (ZYNativeLib.ZYGetCPUTime() - t1) + ", allow=" + editor.isRecording());
                }
            }
        });
    }

    /**
     * Recreates the shared timer if ExitTimer cleared it, so calling this after ExitTimer starts a
     * fresh thread.
     */
    public void dispatch_after(float delay, Runnable runnable){
        if ( updateTimer == null ) {
            updateTimer = new SurfaceUpdateTimer();
            updateTimer.start();
        }
        updateTimer.dispatchRunnableAfterTime(runnable, delay);
    }

    /**
     * If no frame has arrived yet, one retry is queued for 0.05 s later (about five 10 ms ticks);
     * that retry uploads whatever is present then, with no further checks.
     */
    public void presentationAtTime(float time){
        if ( isDestroy ) {
            ResourcesUtils.pprintln("ZYVideoSurface","error: videoSurface is destroyed, present frame " + time + " failed!");
            return;
        }

        {
            currentTime = time;
            if ( videoFrameAvailable ) {
                updateFrameAtTime(currentTime);
            }
            else {
                dispatch_after(0.05f, new Runnable() {
                    @Override
                    public void run() {
                        updateFrameAtTime(currentTime);
                    }
                });
            }
        }
    }

    public void presetationAfterDelayTime(float time, float delayTime){
        if ( isDestroy ) {
            ResourcesUtils.pprintln("ZYVideoSurface","error: videoSurface is destroyed, present frame " + time + " failed!");
            return;
        }

        currentTime = time;
        // Delays under 5 ms are treated as zero and run at once on the calling thread instead of
        // waiting for a timer tick.
        if ( delayTime < 0.005f )
            updateFrameAtTime(currentTime);
        else{
            dispatch_after(delayTime, new Runnable() {
                @Override
                public void run() {
                    updateFrameAtTime(currentTime);
                }
            });
        }
    }

    /**
     * Presents the last requested time again, using the same retry rule as presentationAtTime.
     */
    public void reflush(){
        presentationAtTime(currentTime);
    }

    public void prepareSeekTime(){

    }

    /**
     * Changes the buffer size only once the texture exists; an earlier call just stores width and
     * height, which are never pushed to the texture later.
     */
    public void setSurfaceSize(int w, int h){
        width = w;
        height = h;
        if ( mVideoTexture != null )
            mVideoTexture.setDefaultBufferSize(width, height);
    }

    /**
     * Only logs when the surface is missing or destroyed; it still returns the field, which may be
     * null.
     */
    public Surface getSurface(){
        if ( mVideoSurface == null || isDestroy == true ){
            ResourcesUtils.pprintln("ZYVideoSurface", "ERROR: videoSurface has been destroyed, you should not use it again.");
        }
        return mVideoSurface;
    }

    /**
     * One thread drives a virtual clock in 0.01 s steps. A fair single-permit semaphore is its run
     * gate, and a second acquire blocks the loop while it is paused.
     */
    private class SurfaceUpdateTimer extends Thread{
        private final float timerDelay = 0.01f;
        private List<FrameRunnable> mEventQueue = new ArrayList<FrameRunnable>();
        private boolean _resume = false;
        private boolean _pause = false;
        private boolean _running = false;
        private boolean _exit = false;

        private Semaphore runSemaphore = new Semaphore(1, true);
        private int _kickCount = 1;
        private float time = 0;
        private int _waitCount = 0;
        /**
         * The task is stamped with the timer's current virtual time, and resumeTimer wakes the
         * loop if it is paused; tasks are ignored once exit has been requested.
         */
        public void dispatchRunnableAfterTime(Runnable runnable, float delay){
            if ( runnable == null || _exit) return;
            synchronized (this) {
                FrameRunnable frameRunnable = new FrameRunnable(time, delay, runnable);
                mEventQueue.add(frameRunnable);
            }
            resumeTimer();
        }
        public void clear(){
            synchronized (this) {
                mEventQueue.clear();
            }
        }
        /**
         * Releases a very large number of permits so any acquire in the run loop returns and the
         * loop can see _exit and end.
         */
        public void exit(){
            synchronized (this) {
                mEventQueue.clear();
                _exit = true;
            }
            resumeTimer();
            if ( runSemaphore != null )
                runSemaphore.release(100000000);//唤醒所有等待的线程
        }
        public void resumeTimer(){
            dispatch_resume();
        }

        /**
         * Runs due tasks in queue order while holding the lock, so other threads trying to queue
         * tasks wait until every due task has finished. After enough empty ticks to pass 0.15 s of
         * virtual time it sets _pause, so the loop blocks until new work arrives.
         */
        public void timerTask(){
            synchronized (this) {
                if ( !mEventQueue.isEmpty() ) {
                    _waitCount = 0;
                    for (int i = 0; i < mEventQueue.size(); ) {
                        FrameRunnable runnable = mEventQueue.get(i);
                        if (runnable.runnable != null && runnable.startTime + runnable.delay < time) {
                            runnable.runnable.run();
                            runnable.runnable = null;
                            mEventQueue.remove(i);
                        } else
                            i++;
                    }
                }else{
                    _waitCount++;
                    if ( (float)_waitCount * timerDelay > 0.15f ) {
                        _waitCount = 0;
                        _pause = true;//waiting pause
                    }
                }
            }
        }

        public void dispatch_susppend(){
            synchronized (this) {
                _pause = true;
            }
        }

        /**
         * A permit is released only when none are free, which is the case while the loop holds the
         * single permit or is blocked in its pause acquire; this lets the paused loop's second
         * acquire succeed.
         */
        public void dispatch_resume(){
            synchronized (this) {
                if (_pause)
                    _pause = false;
                if (runSemaphore.availablePermits() <= 0) {
                    ResourcesUtils.pprintln("SurfaceUpdateTimer", "resume timer...");
                    _resume = true;
                    runSemaphore.release();
                    _kickCount++;
                }
            }
        }

        /**
         * Each pass takes the permit, runs due tasks, sleeps 10 ms and adds 0.01 s to the clock.
         * When paused it blocks in a second acquire until dispatch_resume adds a permit, then
         * gives back one permit.
         */
        @Override
        public void run(){
            while( _exit == false){
                //阻塞线程
                try {
                    _kickCount--;
                    runSemaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if ( _resume ){
                    _resume = false;
                    ResourcesUtils.pprintln("SurfaceUpdateTimer", "on resume done.");
                }

                //action
                timerTask();
                try {
                    sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The clock moves by a fixed step whatever the real time taken, so delays are
                // measured in loop passes, and slow tasks stretch them.
                time += timerDelay;

                if ( _pause ){
                    try {
                        _kickCount--;
                        runSemaphore.acquire();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                runSemaphore.release();
                _kickCount++;
            }
        }
    }

    /**
     * Sets isDestroy first so presentation calls are refused from now on; the GL objects are freed
     * on the GPU thread when the renderer still exists, or on the calling thread when it does not.
     */
    public void release(){

        isDestroy = true;

        if (weakZYGPURender != null && weakZYVideo != null) {
            ZYGPURender readerNode = weakZYGPURender.get();
            final ZYVideo video = weakZYVideo.get();

            java.lang.Runnable releaseTask = new java.lang.Runnable() {
                @Override
                public void run() {
                    //释放Node内部的纹理
                    // Only on the GPU thread, which is gone with the renderer.
                    if (video != null && readerNode != null)
                        ZYNativeLib.videoReleaseTexture(video.getNode(), textureID[0], 0);
                    textureID[0] = 0;
                    // The surface and texture are made together, so a non-null surface means the
                    // texture is there to release too.
                    if( mVideoSurface != null)
                    {
                        mVideoSurface.release();
                        mVideoTexture.release();
                        mVideoTexture = null;
                        mVideoSurface = null;
                    }

                    // Clearing the references makes any upload already queued or scheduled return
                    // early instead of touching the released node.
                    weakZYGPURender = null;
                    weakZYVideo = null;
                    videoFrameAvailable = false;
                }
            };
            if (readerNode != null)
                readerNode.waitGPUEvent(releaseTask);
            else
                releaseTask.run();
            if (video != null)
                ResourcesUtils.pprintln("ZYVideoSurface",  "--------release surface @" + this + ". video [" + video.startTime + ", " + video.endTime + "] speed=" + video.speed);
        }
    }

    /**
     * Stops the thread shared by all instances and drops the static reference; the next
     * dispatch_after or new instance starts a new timer.
     */
    static public void ExitTimer(){
        if ( updateTimer != null ){
            updateTimer.exit();
            updateTimer = null;
        }
    }
}
