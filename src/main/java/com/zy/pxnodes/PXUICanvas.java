/*
 * A RelativeLayout that acts as the GPU display for a painting projection. It builds an inner
 * touch view, which owns a native canvas handle and a surface view, binds a PXUIPainting to both,
 * and forwards touch points to the native canvas as events queued on the projection's GPU thread.
 * A private timer thread advances its own clock in 10 ms steps and runs delayed tasks. The message
 * methods use it to hide an image or text overlay about 0.6 s after showing it, posting the
 * visibility changes back to the UI thread. Construction creates the touch view and starts the
 * timer, and initViews must supply the overlay views before the message methods do anything. After
 * onDestroy stops the timer and drops the touch view, calls guarded by a null check on the touch
 * view do nothing.
 */
package com.zy.pxnodes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zy.gpunodeslib.ResourcesUtils;
import com.zy.gpunodeslib.ZYGPUDisplay;
import com.zy.gpunodeslib.ZYGPUViewListener;
import com.zy.gpunodeslib.ZYNativeLib;
import com.zy.gpunodeslib.ZYProjection;
import com.zy.gpunodeslib.ZYSticker;
import com.zy.gpunodeslib.ZYSurfaceView;
import com.zy.gpunodeslib.ZYUIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class PXUICanvas extends RelativeLayout implements ZYGPUDisplay{
    static {
        // Loaded once, when the class is first initialized, so the library is present before any
        // constructor reaches the native canvas creation in the touch view's init.
        System.loadLibrary("gpunodes_native");
    }

    /**
     * Created and started in initContext, stopped and set to null in onDestroy. The message
     * methods return early while it is null.
     */
    private CanvasMessageThread mMessageThread = null;
    /**
     * The three overlay views stay null until initViews runs, and each message method returns
     * early when its view is null.
     */
    private ImageView mImageMessageView = null;
    private RelativeLayout mSliderTipView = null;
    private TextView mTextMessageTextView = null;
    /**
     * Called from onLayout only when the layout bounds changed.
     */
    public PXCanvasListener listener = null;
    public PXUIPainting mPainting = null;              //当前雕塑
    public PXTouchView mTouchView = null;           //负责接收触摸事件，以及pxnodes内部事件分发、管理
    /**
     * Last position of a single-pointer touch. The touch view's onTouchDown and onTouchMove write
     * it only when exactly one pointer is down.
     */
    private float touchX = 0;
    private float touchY = 0;


    public interface PXCanvasListener{
        void windowSizeDidChanged(int w, int h);
    }


    public PXUICanvas(Context context) {
        super(context);
        initContext(context, null);
    }

    public PXUICanvas(Context context, AttributeSet attrs){
        super(context, attrs);
        initContext(context, attrs);
    }

    public PXUICanvas(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initContext(context, attrs);
    }
    public PXUICanvas(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
        initContext(context, attrs);
    }


    /**
     * Resource and native context setup runs before the touch view is built, because the touch
     * view's init creates the native canvas. The timer thread starts last.
     */
    private void initContext(Context context, AttributeSet attrs){
        ResourcesUtils.pprintln("PXUICanvas", "create canvas....");

        ResourcesUtils.InitResourcesUtils(context);
        ZYNativeLib.ZYSetNativeContext(context, context.getAssets());

        // The touch view gets this canvas as its display, and passes it on to the surface view it
        // creates.
        mTouchView = new PXTouchView(context, attrs, this);
        addView(mTouchView);
        // Starting with one permit, the thread ticks until its queue has been empty for about 0.15
        // s, then blocks until a message is dispatched.
        mMessageThread = new CanvasMessageThread();
        mMessageThread.start();
    }

    /**
     * The views are cast directly, so v1 must be an ImageView, v2 a RelativeLayout and v3 a
     * TextView, or a ClassCastException is thrown.
     */
    public void initViews(View v1, View v2, View v3) {
        mImageMessageView = (ImageView)v1;
        mSliderTipView = (RelativeLayout)v2;
        mTextMessageTextView = (TextView)v3;
    }

    @Override
    public Object getSurface() {
        if (mTouchView != null) {
            return mTouchView.mSurfaceView.getHolder();
        }
        else {
            ResourcesUtils.pprintln("PXUICanvas", "ERROR: getSurface failed!");
            return null;
        }
    }

    @Override
    public Size getSurfaceSize() {
        if (mTouchView != null) {
            final int width = mTouchView.mSurfaceView.getWidth();
            final int height = mTouchView.mSurfaceView.getHeight();
            if( (width == mTouchView.frame[2] && height == mTouchView.frame[3]) == false) {
                ResourcesUtils.pprintln("PXUICanvas", "WARNING: dismatch surface size ["+width+", "+height+"] frameSize ["+mTouchView.frame[2]+", "+mTouchView.frame[3]+"]");
            }
            else if(width == 0 || height == 0){
                ResourcesUtils.pprintln("PXUICanvas", "ERROR: surface size zero.");
            }
            return new Size(width, height);
        }
        else {
            ResourcesUtils.pprintln("PXUICanvas", "ERROR: getSufaceSize failed! touchView be destroyed.");
            return (new Size(0, 0));
        }
    }

    @Override
    public Size getHolderSize() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        return (new Size(w,h));
    }

    @Override
    public Size getRenderSize(){
        return getHolderSize();
    }

    @Override
    public void setProjection(ZYProjection projection) {
        // A destroyed projection is rejected before any state changes, so the current painting
        // stays bound.
        if(projection != null && projection.isDestroyed()){
            ResourcesUtils.pprintln("PXUICanvas", "set painting failed! painting has destroyed.");
            return;
        }

        if(projection != null) {
            ResourcesUtils.pprintln("PXUICanvas", "set painting.");
        }
        else{
            ResourcesUtils.pprintln("PXUICanvas", "set null painting.");
        }

        //先取消之前绑定的雕塑
        PXUIPainting oldPainting = mPainting;
        // Passing the painting that is already bound skips this block, so it is neither unbound
        // nor destroyed.
        if(oldPainting != null && projection != oldPainting) {
            mTouchView.setProjection(null);
            mPainting = null;
            oldPainting.onDestroy();
        }

        //设置当前雕塑
        boolean isChanged = projection != mPainting;
        // isChanged is computed after a replaced painting has been cleared, so it is true for any
        // new painting and false when the same one is set again or null replaces nothing. The cast
        // throws ClassCastException for a projection that is not a PXUIPainting.
        mPainting = (PXUIPainting)projection;

        //设置雕塑的显示器为当前GUI
        if(mPainting != null) {
            mPainting.mDisplay = this;
            mPainting.onResume();
        }

        //把雕塑与touchView的surface绑定
        if(mTouchView != null){
            // When clearing, the old projection is unhooked from this display before the touch
            // view lets go of it.
            if(mTouchView.mProjection != null && projection == null) {
                mTouchView.mProjection.setGPUDisplay(null);
                mTouchView.setProjection(null);
            }

            //setProjection可为null
            mTouchView.setProjection(projection);
            // The projection is attached to this display only when the surface is already valid.
            // Otherwise this path only logs.
            if(projection != null) {
                if (mTouchView.mSurfaceView.getHolder().getSurface().isValid()) {
                    ResourcesUtils.pprintln("PXUICanvas", "----surface available");
                    if(projection.getGPUDisplay() != this) {
                        projection.setGPUDisplay(this);
                    }
                } else {
                    ResourcesUtils.pprintln("PXUICanvas", "----surface not available");
                }
            }

            //设置当前绘图器
            if(projection != null && isChanged){
                final PXTouchView touchView = mTouchView;
                // The GPU event reads mPainting when it runs rather than the captured projection.
                // If the painting was cleared before then, it does nothing, and if it was
                // replaced, the newer one is bound. It then fits the canvas without animation.
                projection.addGPUEvent(new Runnable() {
                    @Override
                    public void run() {
                        PXUIPainting painting = mPainting;
                        if(painting == null){
                            return;
                        }
                        PXNodesNativeLib.canvasSetPainting(touchView.getNativeCanvas(), painting.getProjection());
                        PXNodesNativeLib.canvasScaleToFit(touchView.getNativeCanvas(), false);
                        ResourcesUtils.pprintln("PXUICanvas", "set painting done.");
                    }
                });
            }
            else{
                if(projection == null){
                    // With no projection there is no projection GPU queue, so clearing goes
                    // through ZYUIUtils' GL queue and passes 0 as the painting handle.
                    ZYUIUtils.queueGLEvent(new Runnable() {
                        @Override
                        public void run() {
                            PXNodesNativeLib.canvasSetPainting(mTouchView.getNativeCanvas(), 0);
                        }
                    });
                }

            }
        }
        else {
            ResourcesUtils.pprintln("PXUICanvas", "ERROR: setProjection failed! touchView was destroyed.");
        }
    }

    @Override
    public ZYProjection getZYProjection() {
        return mPainting;
    }

    @Override
    public void setNeedDisplay() {
        if(mTouchView != null){
            mTouchView.setNeedDisplay();
        }
    }

    @Override
    public long getNativeDisplay() {
        if(mTouchView != null){
            return mTouchView.getNativeCanvas();
        }
        return 0;
    }

    @Override
    public void setRenderSize(int width, int height) {

    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void setGPUViewListener(ZYGPUViewListener listener) {

    }

    @Override
    public void addZYView(ZYSticker view) {

    }

    @Override
    public void removeZYView(ZYSticker view) {

    }

    @Override
    public void removeAllZYViews() {

    }

    @Override
    public ZYSticker currentSelectedZYView() {
        return null;
    }

    @Override
    public boolean selectSticker(ZYSticker selectedSticker) {
        return false;
    }

    @Override
    public void lockTouch() {
        if(mTouchView != null){
            mTouchView.lockTouch();
        }
    }

    @Override
    public void unlockTouch() {
        if(mTouchView != null){
            mTouchView.unlockTouch();
        }
    }

    /**
     * Reports false once the touch view has been destroyed.
     */
    public boolean isLockTouch() {
        return mTouchView != null ? mTouchView.touchLocked : false;
    }

    @Override
    public void lockZYView(ZYSticker view) {

    }

    @Override
    public void invalidateView() {
        if(mTouchView != null){
            mTouchView.invalidate();
        }
    }

    @Override
    public Context getViewContext() {
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if(changed){
            int w = right - left;
            int h = bottom - top;
            if(listener != null){
                listener.windowSizeDidChanged(w, h);
            }
        }
    }


    @Override
    public void onResume() {
        ResourcesUtils.pprintln("PXUICanvas", "onResume.");
        if(mTouchView != null && mPainting != null){
            if (mPainting.isDestroyed()) {
                ResourcesUtils.pprintln("ZYGPUDisplayView", "error onResume: projection has been destroy.");
                mPainting = null;
                mTouchView.setProjection(null);
            }
            else {
                mTouchView.setProjection(mPainting);
                if (mTouchView.mSurfaceView.getHolder().getSurface().isValid()) {
                    ResourcesUtils.pprintln("ZYGPUDisplayView", "----surface available");
                }
            }
        }
    }

    @Override
    public void onPause() {
        ResourcesUtils.pprintln("PXUICanvas", "onPause.");
        if(mTouchView != null && mTouchView.mProjection!=null){
            mTouchView.mProjection.getGPUDisplay();
        }
        if(mPainting != null){
            // Pausing is passed to the painting only. The touch view keeps its projection.
            mPainting.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if(mMessageThread != null){
            mMessageThread.exit();
            mMessageThread = null;
        }

        mPainting = null;

        if (mTouchView != null) {
            if (mTouchView.mProjection != null) {
                // The display is detached only if the projection still points at this canvas.
                if(mTouchView.mProjection.getGPUDisplay() == this) {
                    mTouchView.mProjection.setGPUDisplay(null);
                }
            }
            // The touch view's onDestroy releases the native canvas on the GPU thread and nulls
            // its surface view, so the setProjection call that follows only clears its projection
            // field.
            mTouchView.onDestroy();
            mTouchView.setProjection(null);
            mTouchView = null;
        }

        ResourcesUtils.pprintln("PXUICanvas", "----onDestroy done");
    }


    //缩放到全屏，在GPU线程中执行
    public void scaleToFit(final boolean animation){
        // Queued on the painting's GPU thread, so this returns before the fit happens. It does
        // nothing without a painting.
        if(mPainting != null) {
            mPainting.addGPUEvent(new Runnable() {
                @Override
                public void run() {
                    PXNodesNativeLib.canvasScaleToFit(mTouchView.getNativeCanvas(), animation);
                }
            });
        }
    }

    public void waitScaleToFit(final boolean animation){
        // The same native call as scaleToFit, but handed to the painting's waitGPUEvent instead of
        // addGPUEvent.
        if(mPainting != null) {
            mPainting.waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    PXNodesNativeLib.canvasScaleToFit(mTouchView.getNativeCanvas(), animation);
                }
            });
        }
    }

    public void attachGLSurface(Runnable callback){
        // Only the first call adds the surface view and registers its redraw callback. Later
        // callbacks are dropped.
        if(mTouchView != null){
            mTouchView.addGLSurface(callback);
        }
    }

    public void selectBrush(PXBrush brush){
        // The touch view queues the brush selection on the projection's GPU thread and ignores a
        // null brush or a missing projection.
        mTouchView.selectBrush(brush);
    }

    //显示图片消息，autoHide为true时0.6秒后自动隐藏
    public void showImageMessage(final Bitmap image, boolean autoHide){
        if(image == null || mMessageThread == null){
            return;
        }
        if(mImageMessageView == null){
            return;
        }

        // With autoHide, the call is dropped entirely while the view is already visible, so a
        // second message during the 0.6 s window is not shown.
        if(autoHide){
            if(mImageMessageView.getVisibility() != View.VISIBLE) {
                // View changes must happen on the UI thread, so showing is posted there, and the
                // timer task in turn posts the hide back.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if(mMessageThread == null){
                            return;
                        }
                        mImageMessageView.setImageBitmap(image);
                        mImageMessageView.setVisibility(View.VISIBLE);
                        // The task is stamped with the timer's current time t0 and runs on the
                        // first tick where t0 + 0.6 < time. That is about 60 ticks of at least 10
                        // ms each, so the view stays up for at least 0.6 s.
                        mMessageThread.dispatchRunnableAfterTime(new Runnable() {
                            @Override
                            public void run() {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mImageMessageView.setVisibility(View.INVISIBLE);
                                    }
                                });
                            }
                        }, 0.6f);
                    }
                });
            }
        }
        else{
            // Without autoHide, the bitmap is replaced even when the view is already visible, and
            // nothing here hides it again.
            post(new Runnable() {
                @Override
                public void run() {
                    mImageMessageView.setImageBitmap(image);
                    if(mImageMessageView.getVisibility() != View.VISIBLE) {
                        mImageMessageView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    //按资源名显示图片消息
    public void showImageMessageWithName(String imgName, boolean autoHide){
        // The same flow as showImageMessage, except the bitmap is first loaded by resource name.
        // The call returns silently when no bitmap is found.
        if(imgName == null || mMessageThread == null){
            return;
        }
        if(mImageMessageView == null){
            return;
        }

        // Loaded on the calling thread before anything is posted.
        final Bitmap image = ResourcesUtils.getBitmap(imgName);
        if(image == null){
            return;
        }

        if(autoHide){
            if(mImageMessageView.getVisibility() != View.VISIBLE) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if(mMessageThread == null){
                            return;
                        }
                        mImageMessageView.setImageBitmap(image);
                        mImageMessageView.setVisibility(View.VISIBLE);
                        mMessageThread.dispatchRunnableAfterTime(new Runnable() {
                            @Override
                            public void run() {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mImageMessageView.setVisibility(View.INVISIBLE);
                                    }
                                });
                            }
                        }, 0.6f);
                    }
                });
            }
        }
        else{
            post(new Runnable() {
                @Override
                public void run() {
                    mImageMessageView.setImageBitmap(image);
                    if(mImageMessageView.getVisibility() != View.VISIBLE) {
                        mImageMessageView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    //显示文字消息
    public void showTextMessage(final String msg, boolean autoHide){
        // The same show-and-hide flow as showImageMessage, applied to the text view.
        if(msg == null || mMessageThread == null){
            return;
        }

        ResourcesUtils.pprintln("PXUICanvas", "autoHide=" + autoHide);
        if(mTextMessageTextView == null){
            return;
        }

        if(autoHide){
            if(mTextMessageTextView.getVisibility() != View.VISIBLE) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if(mMessageThread == null){
                            return;
                        }
                        mTextMessageTextView.setText(msg);
                        mTextMessageTextView.setVisibility(View.VISIBLE);
                        mMessageThread.dispatchRunnableAfterTime(new Runnable() {
                            @Override
                            public void run() {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mTextMessageTextView.setVisibility(View.INVISIBLE);
                                    }
                                });
                            }
                        }, 0.6f);
                    }
                });
            }
        }
        else{
            post(new Runnable() {
                @Override
                public void run() {
                    mTextMessageTextView.setText(msg);
                    if(mTextMessageTextView.getVisibility() != View.VISIBLE) {
                        mTextMessageTextView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }


    /**
     * A timer whose clock advances 0.01 per loop, with each loop sleeping 10 ms, and which runs
     * queued tasks once their delay has passed. A one-permit semaphore works as a pause gate: each
     * pass takes the permit and returns it, but once the thread pauses it tries to take a second
     * permit and blocks until dispatch_resume or exit releases one.
     */
    private class CanvasMessageThread extends Thread{
        /**
         * Converts idle ticks to seconds in timerTask. run adds the same step to time by a
         * literal.
         */
        private final float timerDelay = 0.01f;
        /**
         * Guarded by synchronized(this) in every method that touches it.
         */
        private List<CanvasMessage> mEventQueue = new ArrayList<CanvasMessage>();
        private boolean _resume= false;
        private boolean _pause = false;
        private boolean _running = false;
        private boolean _exit = false;
        /**
         * Fair, and starts with one permit, so the first loop pass runs at once.
         */
        private Semaphore runSemaphore = new Semaphore(1, true);
        /**
         * Decremented before each acquire and incremented after each release in run and
         * dispatch_resume.
         */
        private int _kickCount = 1;

        /**
         * The timer clock in seconds. Only run advances it.
         */
        private float time = 0;
        private int _waitCount = 0;

        private CanvasMessageThread(){
        }

        /**
         * The delay is in the same seconds as time. Null tasks, and any task after exit, are
         * ignored. Adding a task also wakes a paused loop.
         */
        public void dispatchRunnableAfterTime(Runnable b, float delay){
            if( b == null || _exit){
                return;
            }

            synchronized (this) {
                CanvasMessage msg = new CanvasMessage(time, delay, b);
                mEventQueue.add(msg);
            }

            resumeTimer();
        }

        public void clear(){
            synchronized (this){
                mEventQueue.clear();
            }
        }

        /**
         * Clears pending tasks and raises a large number of permits, so every pending or later
         * acquire returns. The loop then sees _exit and returns.
         */
        public void exit(){
            synchronized (this) {
                mEventQueue.clear();
                _exit = true;
            }

            resumeTimer();

            //kickall
            if (runSemaphore != null) {
                runSemaphore.release(100000000);
            }
        }

        public void resumeTimer(){
            dispatch_resume();
        }

        /**
         * Due tasks run here on the timer thread while the lock is held, so they must not touch
         * views directly. That is why the hide tasks only post.
         */
        public void timerTask(){
            synchronized (this) {
                if (mEventQueue.isEmpty() == false) {
                    _waitCount = 0;
                    // i-- after each removal keeps the index on the next element. For example,
                    // with A and B both due, A is removed at i=0, i becomes -1, and the next pass
                    // reads B at 0.
                    for (int i = 0; i < mEventQueue.size(); i++) {
                        CanvasMessage msg = mEventQueue.get(i);
                        if (msg.runnable != null) {
                            // Strict comparison: a task fires on the first tick after its start
                            // time plus delay.
                            if ((msg.startTime + msg.delay) < time){
                                msg.runnable.run();
                                msg.runnable = null;
                                mEventQueue.remove(i);
                                i--;
                            }
                        }
                    }
                }
                else{
                    // An empty queue counts idle ticks and pauses the loop once count × 0.01
                    // exceeds 0.15. A non-empty queue resets the count even when nothing is due.
                    _waitCount = _waitCount+1;
                    float t = _waitCount*timerDelay;
                    if(t > 0.15f){
                        _waitCount = 0;
                        _pause = true;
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
         * Clears the pause, and releases a permit only when none are available. That is the case
         * while the loop holds its permit or is blocked on the pause acquire.
         */
        public void dispatch_resume(){
            synchronized (this){
                if(_pause == true) {
                    _pause = false;
                }
                if (runSemaphore.availablePermits() <= 0) {
                    _resume = true;
                    runSemaphore.release();
                    _kickCount = _kickCount + 1;
                }
            }
        }

        @Override
        public void run() {
            while (_exit == false) {
                try {
                    _kickCount = _kickCount - 1;
                    runSemaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if(_exit){
                    return ;
                }
                else {
                    if (_resume) {
                        _resume = false;
                    }

                    timerTask();

                    try {
                        sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    time = time + 0.01f;

                    // The loop already holds the only permit, so this second acquire blocks until
                    // dispatch_resume or exit releases one.
                    if(_pause){
                        try {
                            _kickCount = _kickCount - 1;
                            runSemaphore.acquire();    //自动减1
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Returning the permit lets the next pass's acquire succeed.
                    runSemaphore.release();
                    _kickCount += 1;
                }
            }
        }
    }

    /**
     * A scheduled task. startTime is on the timer clock, delay is in seconds, and runnable is
     * nulled once it has run.
     */
    private class CanvasMessage{
        public float startTime;
        public float delay;
        public Runnable runnable;

        public CanvasMessage(float startTime1, float delay1, Runnable runnable1){
            startTime = startTime1;
            delay = delay1;
            runnable = runnable1;
        }
    }




    //----------------------------------------------------------------------------------------------------------//
    //处理touch事件，以及雕塑在画布上的渲染
    public class PXTouchView extends RelativeLayout {
        /**
         * Created in init and released on the GPU thread in onDestroy, where it is reset to 0.
         * Every touch point is sent to this handle.
         */
        private long _nativeCanvas = 0;        //c++对象，触摸事件发向它
        /**
         * Filled from the local visible rect in onLayout and onSizeChanged, read by
         * getSurfaceSize, and set to null by onDestroy.
         */
        public int[] frame = new int[4];        //x, y, width, height
        public ZYProjection mProjection = null;
        public ZYSurfaceView mSurfaceView = null;


        //移动判定阈值
        private int touchSlop = 1;
        private boolean touchMoving = false;  //是否移动
        /**
         * Taps counted within one click window. The handler resets it when the click timer fires.
         */
        private int clickCount = 0;         //在延迟时间间隔内点击了几次
        /**
         * Uses the no-argument Handler constructor, so it is bound to the looper of the thread
         * that builds this view. what 0 means the click window ended, and what 1 means the
         * long-press delay passed.
         */
        private Handler touchEventHandler = null;
        private PXTouchEventThread clickThread = null;
        private PXTouchEventThread longPressThread = null;
        /**
         * True while a click timer is pending. It keeps a new down from resetting the tap count.
         */
        private boolean onClickThread = false;
        /**
         * Set when the long-press message arrives. It stops the following up from counting as a
         * tap, and stops a move from cancelling the long press.
         */
        private boolean onLongPressThread = false;
        private MotionEvent currentEvent = null;
        /**
         * Both durations are in milliseconds and are given to the timer threads as sleep times.
         */
        private long clickDuration = 200;
        private long longPressDuration = 500;
        private float downX = 0;
        private float downY = 0;
        private long touchDownTime;
        private long touchUpTime;

        private boolean touchLocked = false;
        private boolean isAdded = false;

        public PXTouchView(Context context) {
            super(context);
            init(context, null, null);
        }

        public PXTouchView(Context context, AttributeSet attrs){
            super(context, attrs);
            init(context, attrs, null);
        }

        public PXTouchView(Context context, AttributeSet attrs, int defStyleAttr){
            super(context, attrs, defStyleAttr);
            init(context, attrs, null);
        }

        public PXTouchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
            super(context, attrs, defStyleAttr, defStyleRes);
            init(context, attrs, null);
        }

        /**
         * Used by PXUICanvas, which passes itself as the display for the surface view. The other
         * constructors pass a null display.
         */
        public PXTouchView(Context context, AttributeSet attrSet, ZYGPUDisplay display){
            super(context, attrSet);
            init(context, attrSet, display);
        }

        public void addGLSurface(Runnable callback){
            // Adds the surface view only once. A second call ignores its callback.
            if(isAdded == false && mSurfaceView != null) {
                mSurfaceView.setFinishRedrawRunnable(callback);
                addView(mSurfaceView);
                isAdded = true;
            }
        }

        private void init(Context context, AttributeSet attrSet, final ZYGPUDisplay display){
            ResourcesUtils.pprintln("PXTouchView", "-----create PXTouchView.");
            // The native canvas is created before the surface view. The background components are
            // the same RGB values given to the surface view, divided by 255 for the native side.
            _nativeCanvas = PXNodesNativeLib.createNativeCanvasWithView(this);
            PXNodesNativeLib.canvasSetBackgroundColor(_nativeCanvas, 254.0f/255.0f , 230.0f/255.0f, 221.0f/255.0f, 1.0f);
            mSurfaceView = new ZYSurfaceView(context, attrSet, display, null, Color.rgb(254, 230, 221));
            mSurfaceView.setZOrderMediaOverlay(true);
            mSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
            // The system touch slop replaces the default of 1 before any touch arrives.
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            touchEventHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    //单击事件
                    if(msg.what == 0){
                        if(clickCount != 1){
                            final int finalClick = clickCount;
                        }
                        clickThread = null;
                        onClickThread = false;
                        clickCount = 0;
                    }
                    else if(msg.what == 1){
                        //长按事件
                        onLongPressThread = true;
                    }
                }
            };
        }

        public void setProjection(ZYProjection projection){
            // Keeps the surface view's projection in step with this view's.
            mProjection = projection;
            if(mSurfaceView != null){
                mSurfaceView.setProjection(projection);
            }
        }

        public long getNativeCanvas(){
            return _nativeCanvas;
        }

        //请求重绘
        public void setNeedDisplay(){
            // Without a projection, the request falls back to swapping buffers through ZYUIUtils.
            if(mProjection != null) {
                mProjection.requestRender();
            }
            else{
                ZYUIUtils.swapBuffers();
            }
        }

        private void performGPUEvent(long nativeData){
            // Wraps the native data in a DrawRunnable for the projection's GPU queue. Without a
            // projection, the data goes to ZYRelease instead.
            if(mProjection != null){
                PXUIPainting.DrawRunnable drawRunnable = new PXUIPainting.DrawRunnable(nativeData);
                mProjection.performGPUEvent(drawRunnable);
            }
            else{
                ZYNativeLib.ZYRelease(nativeData);
            }
        }

        private void cancelPreviousGPUEvent(){
            if(mProjection != null){
                mProjection.cancelPreviousGPUEvent();
            }
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);
            ResourcesUtils.pprintln("PXTouchView", "onWindowFocusChanged() hasFocus="+hasFocus);
            // Gaining focus resumes the projection and clears the global background flag. Losing
            // focus only sets that flag.
            resumeIfHasFocus(hasFocus);
        }

        private void resumeIfHasFocus(boolean hasFocus){
            if(hasFocus ){
                if(mProjection != null){
                    mProjection.onResume();
                }
                ZYUIUtils.inBackground = false;
            }
            else {
                ZYUIUtils.inBackground = true;
            }
        }

        public void onDestroy(){
            // Java-side references are dropped first, and the surface view is no longer reachable
            // here afterwards.
            frame = null;
            touchEventHandler = null;
            clickThread = null;
            longPressThread = null;
            currentEvent = null;
            mSurfaceView = null;

            ResourcesUtils.pprintln("PXTouchView", "------onDestroy...");

            if(mProjection != null){
                // The native canvas must be released on the GPU thread, so release and reset are
                // handed to waitGPUEvent before the projection is detached. Without a projection,
                // ZYUIUtils' GL queue is used.
                mProjection.waitGPUEvent(new Runnable() {
                    @Override
                    public void run() {
                        //在gpu线程释放native画布
                        PXNodesNativeLib.releaseNativeCanvas(_nativeCanvas);
                        _nativeCanvas = 0;
                    }
                });
                mProjection.setGPUDisplay(null);
                mProjection = null;
            }
            else{
                ZYUIUtils.waitGLEvent(new Runnable() {
                    @Override
                    public void run() {
                        //在gpu线程释放native画布
                        PXNodesNativeLib.releaseNativeCanvas(_nativeCanvas);
                        _nativeCanvas = 0;
                    }
                });
            }

            ResourcesUtils.pprintln("PXTouchView", "====== onDestroy done");
        }

        //选择笔刷, 在gl线程运行
        public void selectBrush(final PXBrush brush){
            // Runs on the projection's GPU thread using the brush's native handle. A null brush or
            // a missing projection is ignored.
            if(brush != null && mProjection != null){
                mProjection.addGPUEvent(new Runnable() {
                    @Override
                    public void run() {
                        PXNodesNativeLib.canvasSelectBrush(_nativeCanvas,brush.getNativeBrush());
                    }
                });
            }
        }

        public void showImageMessage(Bitmap image, boolean autoHide){
            // These forwarding methods let code holding only the touch view show overlays through
            // the outer canvas.
            PXUICanvas.this.showImageMessage(image, autoHide);
        }

        public void showImageMessageWithName(String imgName, boolean autoHide){
            PXUICanvas.this.showImageMessageWithName(imgName, autoHide);
        }

        public void showTextMessage(String msg, boolean autoHide){
            PXUICanvas.this.showTextMessage(msg, autoHide);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);

            // Recorded on every layout, whether or not the bounds changed.
            Rect rect = new Rect();
            getLocalVisibleRect(rect);
            frame[0] = rect.left;
            frame[1] = rect.top;
            frame[2] = rect.right-rect.left;
            frame[3] = rect.bottom-rect.top;

            ResourcesUtils.pprintln("PXTouchView", "onLayout changed="+changed+" left="+left+" top="+top+" right="+right+" bottom="+bottom);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // For example, a fully visible 1080x1920 view gives frame [0, 0, 1080, 1920]. A
            // clipped view reports only its visible width and height, and those are pushed to the
            // native canvas.
            int oldWidth = frame[2];
            int oldHeight = frame[3];
            Rect rect = new Rect();
            getLocalVisibleRect(rect);
            frame[0] = rect.left;
            frame[1] = rect.top;
            frame[2] = rect.right-rect.left;
            frame[3] = rect.bottom-rect.top;
            ResourcesUtils.pprintln("ZYGPUDisplayView", "=== onSizeChanged. oldWidth="+oldWidth+" oldHeight="+oldHeight+" newWidth="+frame[2]+" newHeight="+frame[3]);
            PXNodesNativeLib.canvasSetFrame(getNativeCanvas(), frame[2], frame[3]);
        }

        public void lockTouch(){
            // While locked, onTouchEvent defers to RelativeLayout, so no gesture state changes and
            // nothing reaches the native canvas.
            touchLocked = true;
            invalidate();
        }

        public void unlockTouch(){
            touchLocked = false;
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if(touchLocked){
                return super.onTouchEvent(event);
            }

            switch (event.getActionMasked()){
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getX();
                    downY = event.getY();
                    touchMoving = false;
                    onLongPressThread = false;

                    // Any earlier long-press timer is ended so only the newest one can fire.
                    if(longPressThread != null){
                        longPressThread.end();
                        longPressThread = null;
                    }

                    if(onClickThread == false) {
                        clickCount = 0;
                    }

                    currentEvent = event;
                    longPressThread = new PXTouchEventThread(touchEventHandler, 1, longPressDuration);
                    longPressThread.start();

                    ResourcesUtils.pprintln("PXUICanvas", "action down ...");
                    onTouchDown(event);
                }break;

                case MotionEvent.ACTION_UP:{
                    touchUpTime = SystemClock.uptimeMillis();

                    // Taps made before the click timer fires accumulate. For example, two quick
                    // ups within 200 ms leave clickCount at 2 under one timer.
                    if(touchMoving == false && onLongPressThread == false) {
                        clickCount += 1;
                        if(clickThread == null) {
                            onClickThread = true;
                            clickThread = new PXTouchEventThread(touchEventHandler, 0, clickDuration);
                            clickThread.start();
                        }
                    }
                    if(longPressThread != null){
                        longPressThread.end();
                        longPressThread = null;
                    }
                    onLongPressThread = false;
                    onTouchUp(event);
                    touchMoving = false;
                }break;

                // Both actions report only the pointer at the action index as ended.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:{
                    onTouchUp(event);
                    touchMoving = false;
                }break;

                case MotionEvent.ACTION_MOVE: {
                    //如果moving直接无效点击或长按。
                    if(Math.abs(event.getX()-downX) > touchSlop || Math.abs(event.getY()-downY) > touchSlop){
                        touchMoving = true;
                        // A long press that has already fired is left alone. Only a pending
                        // long-press timer is ended.
                        if(onLongPressThread == false){
                            if(longPressThread != null)  {
                                longPressThread.end();
                                longPressThread = null;
                            }
                            onLongPressThread = false;
                        }
                        if(clickThread != null){
                            clickThread.end();
                            clickThread = null;
                        }
                        onClickThread = false;     //移动后不再有点击事件
                        clickCount = 0;
                    }

                    onTouchMove(event);
                }break;

                // An extra finger restarts the long-press timer. onTouchDown then sends every
                // current pointer as began, not just the new one.
                case MotionEvent.ACTION_POINTER_DOWN: {
                    touchMoving = false;
                    if(onClickThread == false) {
                        clickCount = 0;
                    }

                    if(longPressThread != null){
                        longPressThread.end();
                    }
                    longPressThread = new PXTouchEventThread(touchEventHandler, 1, longPressDuration);
                    longPressThread.start();

                    ResourcesUtils.pprintln("PXUICanvas", "pointer down ...");
                    onTouchDown(event);
                }break;
            }

            return true;
        }

        protected  void onTouchDown(MotionEvent event){
            // Pointer data is copied into arrays before queuing, because the GPU runnable runs
            // later, after the MotionEvent has been dispatched and may be reused.
            final float x = event.getX();
            final float y = event.getY();
            final int count = event.getPointerCount();
            final int touchIds[] = new int[count];
            final float touchX[] = new float[count];
            final float touchY[] = new float[count];
            for(int i=0; i<count; i++){
                final int id = event.getPointerId(i);
                MotionEvent.PointerCoords pointerCoords = new MotionEvent.PointerCoords();
                event.getPointerCoords(i, pointerCoords);
                touchIds[i] = id;
                touchX[i] = pointerCoords.x;
                touchY[i] = pointerCoords.y;
            }
            ResourcesUtils.pprintln("PXUICanvas", "event down ["+x+", "+y+"]" + " count="+count);
            // The outer last-position fields track only single-finger touches.
            if(count == 1) {
                PXUICanvas.this.touchX = x;
                PXUICanvas.this.touchY = y;
            }

            if(mProjection != null) {
                mProjection.addGPUEvent(new Runnable() {
                    @Override
                    public void run() {
                        PXNodesNativeLib.canvasTouchesBegan(getNativeCanvas(), touchIds, touchX, touchY, count);        //another thread
                    }
                });
            }
        }

        protected void onTouchMove(MotionEvent event){
            final int count = event.getPointerCount();
            final int touchIds[] = new int[count];
            final float touchX[] = new float[count];
            final float touchY[] = new float[count];
            for(int i=0; i<count; i++){
                final int id = event.getPointerId(i);
                MotionEvent.PointerCoords pointerCoords = new MotionEvent.PointerCoords();
                event.getPointerCoords(i, pointerCoords);
                touchIds[i] = id;
                touchX[i] = pointerCoords.x;
                touchY[i] = pointerCoords.y;
            }
            // Only single-pointer moves update the outer last-position fields.
            if(count == 1) {
                float dx = Math.abs(touchX[0] - PXUICanvas.this.touchX);
                float dy = Math.abs(touchY[0] - PXUICanvas.this.touchY);
                PXUICanvas.this.touchX = touchX[0];
                PXUICanvas.this.touchY = touchY[0];
            }

            if(mProjection != null) {
                mProjection.addGPUEvent(new Runnable() {
                    @Override
                    public void run() {
                        PXNodesNativeLib.canvasTouchesMoved(getNativeCanvas(), touchIds, touchX, touchY, count);
                    }
                });
            }
        }

        protected void onTouchUp(MotionEvent event){
            // Only the pointer that changed is reported. For example, when the second of two
            // fingers lifts, the action index is 1, and only that pointer's id and coordinates are
            // sent, with count 1.
            final int count = 1;
            final int actionId = event.getActionIndex();
            final float x = event.getX(actionId);
            final float y = event.getY(actionId);
            int totalCount = event.getPointerCount();
            final int pointerId = event.getPointerId(actionId);
            final int touchIds[] = {pointerId};
            final float touchX[] = {x};
            final float touchY[] = {y};

            if(mProjection != null) {
                mProjection.addGPUEvent(new Runnable() {
                    @Override
                    public void run() {
                        PXNodesNativeLib.canvasTouchesEnded(getNativeCanvas(), touchIds, touchX, touchY, count);     //another gpu thread
                    }
                });
            }
        }

        protected void onTouchCancel(MotionEvent event){
            // Reports a single pointer as cancelled to the native canvas on the projection's GPU
            // thread.
            final int count = 1;
            final float x = event.getX();
            final float y = event.getY();
            int totalCount = event.getPointerCount();
            final int actionId = event.getActionIndex();
            final int pointerId = event.getPointerId(actionId);
            final int touchIds[] = {pointerId};
            final float touchX[] = {x};
            final float touchY[] = {y};

            if(mProjection != null) {
                mProjection.addGPUEvent(new Runnable() {
                    @Override
                    public void run() {
                        PXNodesNativeLib.canvasTouchesCancelled(getNativeCanvas(), touchIds, touchX, touchY, count);
                    }
                });
            }
        }

        /**
         * A one-shot timer. It sleeps for its duration, then sends a message with its event type
         * to the handler, unless end() was called first. end() does not interrupt the sleep: the
         * thread still finishes sleeping but sends nothing.
         */
        private class PXTouchEventThread extends Thread{
            private Handler handler = null;
            /**
             * The default is always replaced by the constructor's sleep argument.
             */
            private long sleepTime = 200+40;
            private int eventType = 0;
            /**
             * Volatile because end() is called from the UI thread while run reads the flag on this
             * thread.
             */
            private volatile boolean touchEnded = false;

            public PXTouchEventThread(Handler h, int event, long sleep){
                handler = h;
                eventType = event;
                sleepTime = sleep;
            }

            public void end(){
                touchEnded = true;
            }

            @Override
            public void run() {
                try {
                    sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if(touchEnded == false) {
                    Message message = new Message();
                    message.what = eventType;
                    handler.sendMessage(message);
                }
            }
        }
    }
}
