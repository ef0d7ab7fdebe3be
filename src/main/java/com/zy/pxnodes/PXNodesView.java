/*
 * Hosts a GLSurfaceView whose renderer creates a native canvas, and sends touch input and other GL
 * work to that canvas on the GL thread. GL work is queued through addGPUEvent. Until a background
 * thread started in init sees a nonzero native handle, that work is held in mSemophoreEventQueue.
 * That thread then publishes the handle into _node_projection and flushes the held work in FIFO
 * order. A lock on the same queue object guards both the queue and the handle change. Tap and
 * long-press detection uses short-lived timer threads that post messages to a Handler, which
 * updates the gesture flags.
 */
package com.zy.pxnodes;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.zy.gpunodeslib.ResourcesUtils;
import com.zy.gpunodeslib.ZYNativeLib;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class PXNodesView extends RelativeLayout {

    static { System.loadLibrary("gpunodes_native"); }
    /**
     * Native canvas handle as seen by the view; 0 until the polling thread copies the renderer's
     * handle. addGPUEvent reads it under the queue lock to choose between holding a runnable and
     * queueing it directly.
     */
    private long _node_projection;
    private PXGLSurfaceView mGLSurfaceView = null;
    private PXGPURenderer mGLRenderer = null;
    /**
     * Recomputed from the local visible rect in onLayout and onSizeChanged; the runnable queued by
     * addView reads width and height on the GL thread when it runs.
     */
    private int[] frame=new int[4]; // x y width height

    public PXNodesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public PXNodesView(Context context) {
        super(context);
        init(context,null);
    }

    /**
     * Its monitor also guards every write of _node_projection, so holding work and flushing it
     * cannot interleave.
     */
    private ArrayList<Runnable> mSemophoreEventQueue = new ArrayList<Runnable>();
    private Thread mSemophoreThread = null;
    /**
     * Starts with no permits and is fair. The GL thread releases one permit per wait call and the
     * caller blocks on acquire; waitGPUEvent and waitGLPendingEvents share this one semaphore.
     */
    private final Semaphore requestResSemaphore = new Semaphore(0, true);

    /**
     * Order matters: the native context is set before the surface view exists, and mGLRenderer is
     * assigned before the polling thread starts, because that thread calls
     * mGLRenderer.getProjection() at once. If ES 2.0 is missing, the exception is thrown before
     * the handler and polling thread are created.
     */
    private void init(Context context, AttributeSet attrs) {
        PXUtils.open(this); // 初始化PXUtils以及时机

        _node_projection=0;

        ResourcesUtils.InitResourcesUtils(context);
        ZYNativeLib.ZYSetNativeContext(context,context.getAssets());
        mGLSurfaceView = new PXGLSurfaceView(context,attrs);
        mGLSurfaceView.setEGLContextClientVersion(2);
        // If the context is still lost, onSurfaceCreated runs again and createNativeCanvas
        // replaces the native canvas.
        mGLSurfaceView.setPreserveEGLContextOnPause( true );
        addView(mGLSurfaceView);
        // Check if the system supports OpenGL ES 2.0.
        if (supportsOpenGLES2(getContext())) {
            Log.d("PXView","-------------------init");
            mGLSurfaceView.setEGLConfigChooser(new MyConfigChooser());
            mGLRenderer = new PXGPURenderer(new WeakReference<>(this));
            mGLSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
            // Set the Renderer for drawing on the GLSurfaceView
            mGLSurfaceView.setRenderer(mGLRenderer);
            // Render the view only when there is a change in the drawing data
            mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            mGLSurfaceView.setZOrderOnTop(false);
        } else {
            throw new IllegalStateException("OpenGL ES 2.0 is not supported on this phone.");
        }

        // The Handler is bound to the looper of the thread that runs init, so the click and
        // long-press flags are changed there, not on the timer threads.
        touchEventHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                // By the time this message arrives, clickCount holds the number of taps counted in
                // the click window; 1 is a single click, and 2 or more falls to the no-action
                // branch. The three resets reopen the window for the next tap.
                if(msg.what==TouchEvent_SingleClick){
                    switch (clickCount){
                        case 1:
                            // 单次点击
                            break;
                        case 2:
                        default:
                            break;
                    }
                    clickThread = null;
                    onClickThread = false;
                    clickCount = 0;
                }else if(msg.what == TouchEvent_LongPress){
                    // Once set, ACTION_UP does not count the release as a tap, and ACTION_MOVE
                    // does not cancel the long press.
                    onLongPressThread=true;
                    // 长按事件
                }
            }
        };

        // 执行“因为GLSurfaceView创建和初始化是异步的，
        // 导致getProjection()因为在GLSurfaceView完全初始化前被调用而获得0导致失败”解决方案
        mSemophoreThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // 等待GLSurfaceView异步创建和初始化完毕
                while(0 == mGLRenderer.getProjection()){
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                // addGPUEvent checks the handle under this same lock. Any runnable added before
                // the assignment is therefore already queued and is flushed here first, and any
                // added after goes straight to the GL thread behind it, so the order is kept.
                synchronized (mSemophoreEventQueue) {
                    _node_projection = mGLRenderer.getProjection();
                    Log.d("PXView","==============PXView initialize done=========");
                    // 初始化完毕后，把等待中的event交给GL线程执行
                    while(!mSemophoreEventQueue.isEmpty()) {
                        // 取出这个队列中
                        Runnable currentRunnable = mSemophoreEventQueue.remove(0);
                        // 向GLThread线程插入要执行的线程
                        mGLSurfaceView.queueEvent(currentRunnable);
                    }
                }
            }});
        mSemophoreThread.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Rect r = new Rect();

        getLocalVisibleRect(r);
        frame[0] = r.left;
        frame[1] = r.top;
        frame[2] = r.right - r.left;
        frame[3] = r.bottom - r.top;
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Rect r = new Rect();

        getLocalVisibleRect(r);
        frame[0] = r.left;
        frame[1] = r.top;
        frame[2] = r.right - r.left;
        frame[3] = r.bottom - r.top;
    }
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Masking drops the pointer index, so extra-finger presses and releases arrive as
        // ACTION_POINTER_DOWN/UP.
        final int action = e.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchMoving = false;
                onLongPressThread = false;
                if(longPressThread!=null){
                    longPressThread.end(); // 如果上次的longPressThread没结束就提前结束
                    longPressThread = null;
                }
                // clickCount is kept while a click window is open, so a second tap raises it to 2
                // instead of restarting at 1.
                if(!onClickThread){
                    clickCount = 0;
                }
                currentEvent = e;
                downX = e.getX();
                downY = e.getY();
                // Each new press starts a fresh 500 ms long-press timer; a stale timer is ended
                // first so it cannot post for this gesture.
                longPressThread = new TouchEventThread(touchEventHandler,TouchEvent_LongPress,longPressDuration);
                longPressThread.start();
                onTouchDown(e);
                break;
            // Only the long-press timer is restarted here; no canvasTouchesBegan is sent for the
            // added pointer.
            case MotionEvent.ACTION_POINTER_DOWN:
                touchMoving = false;
                if(!onClickThread){
                    clickCount = 0;
                }
                if(longPressThread!=null){
                    longPressThread.end();
                    longPressThread = null;
                }
                longPressThread = new TouchEventThread(touchEventHandler,TouchEvent_LongPress,longPressDuration);
                longPressThread.start();
                break;
            case MotionEvent.ACTION_MOVE:
                // Distance is measured from the first press in raw pixels. With touchSlop 1, a
                // move of 1.5 counts as moving, while a move of exactly 1 does not.
                if(Math.abs(e.getX() - downX)>touchSlop ||
                        Math.abs(e.getY() - downY)>touchSlop ){
                    touchMoving = true;
                    // A long press that has not fired yet is cancelled by the drag; one that has
                    // already fired is left in place.
                    if(!onLongPressThread){
                        if(longPressThread!=null){
                            longPressThread.end(); // 如果上次的longPressThread没结束就提前结束
                            longPressThread = null;
                        }
                        onLongPressThread = false;
                    }
                    if(clickThread!=null){
                        clickThread.end();
                        clickThread = null;
                    }
                    onClickThread = false;
                    clickCount = 0;
                }
                // Runs for every move, even inside the slop. It blocks this thread until the GL
                // thread has handled it, because onTouchMove uses waitGPUEvent.
                onTouchMove(e);
                break;
            case MotionEvent.ACTION_UP:
                // 记录touch up时间
                touchUpTime = SystemClock.uptimeMillis();
                // A release counts as a tap only without a drag or a long press. The first tap
                // starts the 200 ms click timer, and later taps inside that window only raise
                // clickCount. For example, two taps 150 ms apart reach the handler as clickCount
                // 2.
                if(!touchMoving && !onLongPressThread ){
                    // 点击
                    clickCount++;
                    if(clickThread == null){
                        onClickThread = true;
                        clickThread = new TouchEventThread(touchEventHandler,TouchEvent_SingleClick,clickDuration);
                        clickThread.start();
                    }
                }
                if(longPressThread!=null){
                    longPressThread.end(); // 如果上次的longPressThread还在也提前结束
                    longPressThread = null;
                }
                onLongPressThread = false;
                onTouchUp(e);
                touchMoving = false;
                break;
            // Sends the lifted pointer to the native canvas but leaves the gesture timers running.
            case MotionEvent.ACTION_POINTER_UP:
                onTouchUp(e);
                touchMoving = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if(longPressThread!=null){
                    longPressThread.end();
                    longPressThread = null;
                }
                if(clickThread!=null){
                    clickThread.end();
                    clickThread = null;
                }
                onClickThread = false;
                clickCount = 0;
                onLongPressThread = false;
                touchMoving = false;
                onTouchCancel(e);
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Pointer 0's coordinates are used with the action's pointer id, which is index 0 for
     * ACTION_DOWN. The event is queued without waiting.
     */
    protected void onTouchDown(MotionEvent event)
    {
        final float x = event.getX();
        final float y  = event.getY();
        int index = event.getActionIndex();
        int id = event.getPointerId(index);

        final int [] touchIds = {id};
        final float [] xCoords = {x};
        final float [] yCoords = {y};

        addGPUEvent(new Runnable(){
            @Override
            public void run() {
                // getProjection() is read when the runnable runs on the GL thread, not when it is
                // queued.
                PXNodesNativeLib.canvasTouchesBegan(getProjection(),touchIds,xCoords,yCoords,1);
            }
        });
    }

    /**
     * Sends every active pointer with its id, so the native side can match moves to earlier
     * begins.
     */
    protected void onTouchMove(MotionEvent event)
    {
        int cnt = event.getPointerCount();
        final int [] touchIds  = new int[cnt];
        final float [] xCoords = new float[cnt];
        final float [] yCoords = new float[cnt];
        Log.d("onTouchMove", "count = " + cnt );
        for(int i =0;i < cnt;i++)
        {
            int id = event.getPointerId(i);
            MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
            event.getPointerCoords(i, c);
            touchIds[i] = id;
            xCoords[i] = c.x;
            yCoords[i] = c.y;
        }
        waitGPUEvent(new Runnable(){
            @Override
            public void run() {
                PXNodesNativeLib.canvasTouchesMoved(getProjection(), touchIds, xCoords, yCoords, cnt);
            }
        });
    }

    /**
     * Uses the action index, so for ACTION_POINTER_UP the pointer being lifted is reported, not
     * pointer 0.
     */
    protected void onTouchUp(MotionEvent event)
    {
        int index = event.getActionIndex();
        final float x = event.getX(index);
        final float y  = event.getY(index);
        int id = event.getPointerId(index);

        final int [] touchIds = {id};
        final float [] xCoords = {x};
        final float [] yCoords = {y};

        addGPUEvent(new Runnable(){
            @Override
            public void run() {
                PXNodesNativeLib.canvasTouchesEnded(getProjection(), touchIds, xCoords, yCoords, 1);
            }
        });
    }

    protected void onTouchCancel(MotionEvent event)
    {
        final float x = event.getX();
        final float y  = event.getY();
        int index = event.getActionIndex();
        int id = event.getPointerId(index);

        final int [] touchIds = {id};
        final float [] xCoords = {x};
        final float [] yCoords = {y};

        addGPUEvent(new Runnable(){
            @Override
            public void run() {
                PXNodesNativeLib.canvasTouchesCancelled(getProjection(), touchIds, xCoords, yCoords,1);
            }
        });
    }

    public long getProjection()
    {
        return _node_projection;
    }

    /**
     * A non-static inner class, so createNativeCanvas can take the view's queue lock and update
     * _node_projection.
     */
    public class PXGPURenderer implements GLSurfaceView.Renderer
    {
        private long _native_canvas_handle;
        private WeakReference<PXNodesView> mCanvasViewWeakRef;

        public  PXGPURenderer(WeakReference<PXNodesView> canvasView)
        {
            _native_canvas_handle=0;
            mCanvasViewWeakRef = canvasView;
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // GL_ONE with GL_ONE_MINUS_SRC_ALPHA blends premultiplied-alpha colors. With depth
            // testing off, draw order alone decides overlap.
            GLES30.glEnable(GLES30.GL_BLEND);
            GLES30.glDisable(GLES30.GL_DEPTH_TEST);
            GLES30.glDisable(GLES30.GL_DITHER);
            GLES30.glBlendFunc(GLES30.GL_ONE, GLES30.GL_ONE_MINUS_SRC_ALPHA);
            // Runs on the GL thread with the context current. The nonzero handle it stores is what
            // releases the polling thread, which then ends addGPUEvent's queueing.
            createNativeCanvas();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // Runs after onSurfaceCreated on the GL thread, so the canvas gets the surface size in
            // pixels.
            PXNodesNativeLib.canvasSetFrame(_native_canvas_handle,width,height);
        }

        /**
         * Nothing is drawn from Java. In RENDERMODE_WHEN_DIRTY this runs only after requestRender,
         * such as from setNeedDisplay.
         */
        @Override
        public void onDrawFrame(GL10 gl) {
        }

        /**
         * A context lost on pause calls this again: the old canvas is released, and once the
         * polling thread has ended, the view is pointed at the new one here.
         */
        private void createNativeCanvas()
        {
            // The previous native canvas is released before its handle is overwritten.
            if(_native_canvas_handle != 0)
                PXNodesNativeLib.releaseNativeCanvas(_native_canvas_handle);
            _native_canvas_handle = PXNodesNativeLib.createNativeCanvasWithView( mCanvasViewWeakRef.get());
            synchronized (mSemophoreEventQueue) {
                // While _node_projection is still 0, the first assignment is left to the polling
                // thread, so held events are flushed before any direct queueing starts.
                if(_node_projection != 0)
                    _node_projection = _native_canvas_handle;
            }
        }

        public long getProjection()
        {
            return _native_canvas_handle;
        }
    }

    /**
     * Queues the runnable for the GL thread. While the renderer is null or the view's projection
     * is still 0, the runnable is held in mSemophoreEventQueue instead, and the polling thread
     * started in init flushes it later.
     */
    public void addGPUEvent (Runnable runnable)
    {
        synchronized (mSemophoreEventQueue) {
            // Even without a renderer, the runnable is held rather than dropped.
            if(mGLRenderer==null){
                Log.d("ZYGPUView","ERROR: mGLRenderer is null");
                mSemophoreEventQueue.add(runnable);
            }else if(0 == getProjection()){
                // 绘制线程没有初始化完毕，先放入等待队列
                mSemophoreEventQueue.add(runnable);
            }else{
                mGLSurfaceView.queueEvent(runnable);
            }
        }
    }

    /**
     * Blocks the caller until the runnable has run on the GL thread; GL events run FIFO, so
     * everything queued earlier has run too. If called before the handle is published, it waits
     * until the flush. If interrupted, it returns early, and the later release remains as a spare
     * permit for the next acquire.
     */
    public void waitGPUEvent(final Runnable runnable)
    {
        addGPUEvent(new Runnable() {
            @Override
            public void run() {
                runnable.run();
                requestResSemaphore.release();
            }
        });
        try {
            requestResSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for 8-bit RGBA with a 16-bit depth buffer and no stencil, and returns the first match
     * or null when none match.
     */
    class MyConfigChooser implements GLSurfaceView.EGLConfigChooser {
        public MyConfigChooser() {}

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay disp)
        {
            int[] value = new int[4];
            GLES30.glGetIntegerv(GLES30.GL_MAX_SAMPLES, value, 0);
            int[] config_attribs =
            {
                    EGL10.EGL_RED_SIZE,8,
                    EGL10.EGL_GREEN_SIZE,8,
                    EGL10.EGL_BLUE_SIZE,8,
                    EGL10.EGL_ALPHA_SIZE,8,
                    EGL10.EGL_DEPTH_SIZE, 16,                       //以上true color（32bit），16bit 深度，不使用 stencil
                    EGL10.EGL_STENCIL_SIZE, 0,
                    EGL10.EGL_NONE,
            };
            EGLConfig[] configs = new EGLConfig[1];
            int[] num_config = new int[] {0};
            // At most one config is requested; EGL returns matches already sorted by its own
            // preference order.
            egl.eglChooseConfig(disp,config_attribs,configs,1,num_config);
            if(num_config[0] == 0)
                return null;
            return configs[0];
        }
    }

    /**
     * Acts as a barrier: the runnable only releases the semaphore, so this returns once all work
     * queued before it has run on the GL thread.
     */
    public void waitGLPendingEvents(){
        addGPUEvent(new Runnable() {
            @Override
            public void run() {
                requestResSemaphore.release();
            }
        });
        try {
            requestResSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * A no-argument overload, separate from ViewGroup.addView(View). The temporary directory is
     * cleared on the calling thread before the native view is created on the GL thread.
     */
    public void addView(){
        ResourcesUtils.clearDirectoryFiles(ResourcesUtils.temporaryDirectory(),false);
        addGPUEvent(new Runnable() {
            @Override
            public void run() {
                Log.d("ZYNodeView","(" + getProjection() + ")add view: width=" + frame[2] + " height=" + frame[3]);
                PXNodesNativeLib.addNativeView(getProjection(),frame[2],frame[3]);
                // 使canvas可视范围scaleToFit
                PXNodesNativeLib.canvasScaleToFit(getProjection(),false);
            }
        });
    }
    // 添加asset图片资源目录
    public void addAssetImageFolder(String assetImageFolder){
        ResourcesUtils.addAssetImageFolder(assetImageFolder);
    }
    // 添加资源查找目录（可以是RawPath,全路径名，最好是绝对路径名）
    public void addGlobalSearchPath(String path){
        ResourcesUtils.addGlobalSearchPath(path);
    }

    // TouchEvent
    private long touchDownTime,touchUpTime;
    /**
     * Compared with raw getX/getY differences, so the unit is pixels.
     */
    private int touchSlop = 1;//pt,移动距离小于该值定义为点击事件
    private boolean touchMoving = false;
    final static private int TouchEvent_SingleClick = 0;
    final static private int TouchEvent_LongPress = 1;

    private int clickCount = 0;//点击次数
    private Handler touchEventHandler = null;
    private TouchEventThread clickThread = null;
    private TouchEventThread longPressThread = null;
    /**
     * onClickThread is true from the first tap's release until the click message.
     * onLongPressThread is true from the long-press message until the next press, release or
     * cancel.
     */
    private boolean onClickThread = false;
    private boolean onLongPressThread = false;
    private MotionEvent currentEvent = null;

    private long clickDuration = 200;//ms 小于200ms的点击定义为click
    private long longPressDuration = 500;//ms 大于500ms的点击定义为longPress

    private float downX = 0,downY = 0;

    /**
     * A one-shot timer that sleeps for its duration and then posts its message unless end() was
     * called. end() does not interrupt the sleep, so the thread runs the full time but posts
     * nothing.
     */
    private class TouchEventThread extends Thread {
        private Handler handler = null;
        private long sleepTime = 240;
        private int eventType = 0;
        /**
         * volatile because end() is called on the touch thread and read on the timer thread.
         */
        private volatile boolean touchEnded=false;
        public TouchEventThread(Handler hd,int type,long time){
            handler = hd;
            eventType = type;
            sleepTime = time;
        }
        public void end(){
            touchEnded = true;
        }
        @Override
        public void run() {
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(!touchEnded){
                Message msg = new Message();
                msg.what = eventType;
                handler.sendMessage(msg);
            }
        }
    }
    private class PXGLSurfaceView extends GLSurfaceView {
        public PXGLSurfaceView(Context context) {
            super(context);
        }
        public PXGLSurfaceView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Asks for one onDrawFrame call on the GL thread.
     */
    public void setNeedDisplay(){
        Log.d("PXVIew","---------request display");
        mGLSurfaceView.requestRender();
    }

    private boolean supportsOpenGLES2(Context context)
    {
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = manager.getDeviceConfigurationInfo();
        // The major version is in the upper 16 bits, so 0x20000 is 2.0, and ES 3.2 (0x30002) also
        // passes.
        return configurationInfo.reqGlEsVersion >= 0x20000;
    }

}
