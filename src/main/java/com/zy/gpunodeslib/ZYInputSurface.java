/*
 * Wraps a SurfaceTexture-backed Surface that an outside producer such as a decoder draws into, and
 * pushes each new frame through a chain of filters to a set of render targets. The constructors
 * create the GL texture, SurfaceTexture and Surface on the GPU thread via the renderer's
 * waitGPUEvent, then hook a listener that only raises videoFrameAvailable. presentationAtTimestamp
 * queues a check on a private timer thread that ticks every 2 ms; once a frame has arrived or 10
 * ms have passed, updateFrameAtTimestamp runs on the GPU thread. There it latches the image,
 * copies it with the transform matrix, runs the filters and then the targets, and calls
 * renderListener. release stops the timer and frees the texture, SurfaceTexture and Surface.
 */
package com.zy.gpunodeslib;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * 输入surface渲染
 * 更新图片（或者surface变换）
 */
public class ZYInputSurface {
    //更新计时器
    private SurfaceUpdateTimer updateTimer = null;
    //输入纹理ID
    private int[] textureID = new int[1];
    //视频纹理
    private SurfaceTexture mVideoTexture = null;
    //视频 surface
    private Surface mVideoSurface = null;
    //弱引用renderer
    private WeakReference<ZYGPURender> weakZYGPURender = null;
    //变换矩阵
    private float[] mTransformMatrix = new float[16];
    //单位矩阵
    private float[] normalMatrix = new float[16];
    //帧可用回调次数
    private int avalibleCount = 0;
    //第一帧时间
    private float firstTime = 0.0f;
    //上一帧的更新时间
    public float currentTime = 0.0f;
    //是否释放
    public boolean isDestroy = false;
    //视频帧是否可用
    public boolean videoFrameAvailable = false;
    //接受者数组(filter)
    private List<ZYRenderTargetDelegate> filters = new ArrayList<ZYRenderTargetDelegate>();
    //接受者数组
    public List<ZYRenderTargetDelegate> targets = new ArrayList<ZYRenderTargetDelegate>();
    //每次绘制回调
    public InputSurfaceRenderListener renderListener = null;
    //输入surface大小
    public int width;
    /**
     * width and height start at 1 and are changed by setSurfaceSize; they size the producer's
     * buffers and the copy texture made for each frame.
     */
    public int height;

    //构造函数1
    public ZYInputSurface(ZYGPURender render) {
        // The renderer is held weakly; once it is collected, updateFrameAtTimestamp draws nothing
        // and release frees the surfaces on the caller's thread.
        weakZYGPURender = new WeakReference<ZYGPURender>(render);
        width = 1;
        height = 1;
        textureID[0] = 0;
        // A new android Matrix is the identity, and getValues writes its nine 3x3 values into the
        // first nine of the sixteen slots of normalMatrix.
        Matrix matrix = new Matrix();
        matrix.getValues(normalMatrix);
        // The texture name and SurfaceTexture are made on the GPU thread with a current context;
        // the listener is attached right after, so mVideoTexture must exist once waitGPUEvent
        // returns.
        render.waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                if (ZYUIUtils.gpuCore != null) {
                    ZYUIUtils.gpuCore.makeCurrent();
                }
                ZYNativeLib.ZYGenTexture(textureID, 1);
                mVideoTexture = new SurfaceTexture(textureID[0]);
                mVideoSurface = new Surface(mVideoTexture);
                ResourcesUtils.pprintln("ZYInputSurface", "--- create video surface @" + String.valueOf(mVideoTexture)+" (valid="+mVideoSurface.isValid()+").");
            }
        });
        mVideoTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                // Runs on whatever thread SurfaceTexture uses for callbacks; the image itself is
                // latched later by updateTexImage on the GPU thread.
                videoFrameAvailable = true;
                avalibleCount++;
            }
        });
    }

    //构造方法2
    public ZYInputSurface(ZYGPURender render, ZYRenderTargetDelegate target) {
        // Same setup as the single-argument constructor, plus an optional first target; a null
        // target is ignored.
        weakZYGPURender = new WeakReference<ZYGPURender>(render);
        width = 1;
        height = 1;
        textureID[0] = 0;
        Matrix matrix = new Matrix();
        matrix.getValues(normalMatrix);
        render.waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                if (ZYUIUtils.gpuCore != null) {
                    ZYUIUtils.gpuCore.makeCurrent();
                }
                ZYNativeLib.ZYGenTexture(textureID, 1);
                mVideoTexture = new SurfaceTexture(textureID[0]);
                mVideoSurface = new Surface(mVideoTexture);
                ResourcesUtils.pprintln("ZYInputSurface", "--- create input surface @" + String.valueOf(mVideoTexture)+" (valid="+mVideoSurface.isValid()+").");
            }
        });
        mVideoTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                videoFrameAvailable = true;
                avalibleCount++;
            }
        });
        if (target != null) {
            targets.add(target);
        }

    }

    //生命周期
    public void onPause() {
        // Detaching and reattaching reuse the same texture name in textureID[0], so onPause and
        // onResume must be paired and called with the GL context current.
        if (mVideoTexture != null)
            mVideoTexture.detachFromGLContext();
    }

    public void onResume() {
        if (mVideoTexture != null)
            mVideoTexture.attachToGLContext(textureID[0]);
    }

    //添加目标
    public void addTarget(ZYRenderTargetDelegate target) {
        // Targets all draw the final texture after every filter, in insertion order; the list
        // allows duplicates, so a target added twice draws twice and remove takes out only one
        // entry.
        if (target != null) {
            targets.add(target);
        }
    }

    //移除目标
    public void removeTarget(ZYRenderTargetDelegate target) {
        if (target != null) {
            targets.remove(target);
        }
    }

    //移除所有目标
    public void removeAllTargets() {
        targets.clear();
    }

    //添加Filter
    public void addFilter(ZYRenderTargetDelegate filter) {
        // Filters form a chain in insertion order: each filter's output texture, width and height
        // become the next filter's input.
        if (filter != null) {
            filters.add(filter);
        }
    }

    //移除Filter
    public void removeFilter(ZYRenderTargetDelegate filter) {
        if (filter != null) {
            filters.remove(filter);
        }
    }

    //移除所有Filter
    public void removeAllFilters() {
        filters.clear();
    }

    //是否下一帧可用
    public boolean isFrameAvailable() {
        return videoFrameAvailable;
    }

    //检测接口，参数表示是否已超时；返回true时从队列移除
    private interface Checkable {
        /**
         * Called on every timer tick; the flag turns true once start time plus delay is behind the
         * timer clock, and the entry stays queued until check returns true.
         */
        boolean check(boolean timeout);
    }

    //Frame
    private class FrameRunnable {
        //基本类型
        public int type = 0;
        //加入队列时的定时器时间
        public float startTime = 0.0f;
        //延时
        public float delay = 0.0f;
        //超时处理
        public float timeout = 0.0f;
        //任务
        public Runnable runnable = null;
        //检测判断
        public Checkable checkable = null;

        //检测器构造方法
        public FrameRunnable(float _startTime, float _delay, Checkable check) {
            // type 1 marks a polling check that is re-run each tick; type 0 is a one-shot task.
            type = 1;
            startTime = _startTime;
            delay = _delay;
            checkable = check;
            
        }

        //任务构造方法
        public FrameRunnable(float _startTime, float _delay, Runnable runnable) {
            type = 0;
            startTime = _startTime;
            delay = _delay;
            this.runnable = runnable;
        }
    }

    //Surface 更新时间类
    private class SurfaceUpdateTimer extends Thread {
        //定时器时间
        private final float timerDelay = 0.002f;
        //事件队列
        private List<FrameRunnable> mEventQueue = new ArrayList<FrameRunnable>();
        //重启
        private boolean _resume = false;
        //暂停
        private boolean _pause = false;
        //是否在运行
        private boolean _running = false;
        //是否退出
        private boolean _exit = false;
        //锁
        private Semaphore runSemaphore = new Semaphore(1, true);

        //计数
        private int _kickCount = 1;
        //时间器已经工作时间
        private float time = 0.0f;

        //计数
        private int _waitCount = 0;

        /**
         * Created and started lazily by dispatch_after or dispatch_timeout; its clock starts at 0
         * and advances by timerDelay per tick, and every entry is timed against that clock.
         */
        private SurfaceUpdateTimer() {

        }

        //在timeDelay秒后执行run
        public void dispatchRunnableAfterTime(Runnable run, float timeDelay) {

            // Nothing is queued after exit; the entry records the timer clock as its start, so its
            // delay counts only ticks the timer actually takes.
            if (run == null || _exit) {
                return;
            }
            synchronized (this) {
                FrameRunnable frameRun = new FrameRunnable(time, timeDelay, run);
                mEventQueue.add(frameRun);
            }
            // New work wakes a paused thread so the entry is seen on the next tick.
            resumeTimer();
        }

        public void dispatchTimeout(Checkable check, float timeout) {

            if (check == null || _exit) {
                return;
            }
            synchronized (this) {
                FrameRunnable frameRun = new FrameRunnable(time, timeout, check);
                mEventQueue.add(frameRun);
            }
            resumeTimer();
        }

        //清空事件
        public void clear() {
            synchronized (this) {
                mEventQueue.clear();
            }
        }

        //退出线程
        public void exit() {
            // The queue is cleared and _exit set under the lock so no pending entry runs after
            // this point.
            synchronized (this) {
                mEventQueue.clear();
                _exit = true;
            }
            resumeTimer();
            // Releasing a very large number of permits lets every later acquire return at once, so
            // the loop reaches its _exit check instead of waiting for a permit.
            if (runSemaphore != null) {
                //防止挂起
                runSemaphore.release(100000000);
            }
        }

        //恢复定时器
        public void resumeTimer() {
            dispatch_resume();
        }

        //任务队列
        public void timerTask() {
            synchronized (this) {
                // A removed entry skips j++, because the element after it shifts into slot j and
                // would otherwise be passed over.
                if (mEventQueue.isEmpty() == false) {
                    _waitCount = 0;
                    for (int j = 0; j < mEventQueue.size(); ) {
                        boolean removeFlag = false;
                        FrameRunnable eventInfo = mEventQueue.get(j);
                        if (eventInfo.type == 1 && eventInfo.checkable != null) {
                            //执行"检测器"
                            removeFlag = eventInfo.checkable.check((eventInfo.startTime + eventInfo.delay) < time);
                            if (removeFlag) {
                                mEventQueue.remove(j);
                                continue;
                            }
                        } else {
                            //执行任务
                            if (eventInfo.runnable != null && (eventInfo.startTime + eventInfo.delay) < time) {
                                // Tasks run on this timer thread while the timer lock is held, so
                                // a long task delays every other entry and blocks dispatch calls
                                // from other threads.
                                eventInfo.runnable.run();
                                eventInfo.runnable = null;
                                mEventQueue.remove(j);
                                continue;
                            }
                        }
                        j++;
                    }
                } else {
                    //长时间没有事件时暂停
                    float waitTime = (++_waitCount) * timerDelay;
                    if (waitTime > 0.15f) {
                        _waitCount = 0;
                        _pause = true;
                    }
                }

            }
        }

        //暂停定时器
        public void dispatch_susppend() {
            synchronized (this) {
                _pause = true;
            }
        }

        //恢复定时器
        public void dispatch_resume() {
            synchronized (this) {
                if (_pause) {
                    _pause = false;
                }
                // A permit is released only when none is free, so back-to-back resumes do not
                // stack up extra wakeups.
                if (runSemaphore.availablePermits() <= 0) {
                    ResourcesUtils.pprintln("SurfaceUpdateTimer", "resume timer...");
                    _resume = true;
                    //唤醒定时器线程
                    runSemaphore.release();
                    _kickCount += 1;
                }
            }

        }

        //执行线程
        public void run() {
            // Each pass takes a permit, runs the queue, sleeps 2 ms and gives the permit back;
            // when paused it acquires once more, which waits for a permit released by
            // dispatch_resume or exit.
            while (!_exit) {
                try {
                    _kickCount -= 1;
                    runSemaphore.acquire();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                //重启
                if (_resume) {
                    _resume = false;
                    ResourcesUtils.pprintln("SurfaceUpdateTimer", "on resume done.");
                }
                // 主要任务执行
                timerTask();
                try {
                    sleep((long) (timerDelay * 1000));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The clock adds the nominal 2 ms per tick, so time spent inside tasks or while
                // paused does not count toward delays.
                time += timerDelay;
                if (_pause) {
                    try {
                        _kickCount -= 1;
                        runSemaphore.acquire();
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                runSemaphore.release();
                _kickCount += 1;
            }
        }

    }

    /**
     * 当前开始播放的时间
     */
    public void presentationAtTimestamp(long timestamp) {
        // Polls on every tick and draws as soon as a frame is flagged, or anyway after 10 ms; the
        // flag is cleared first so the next presentation waits for a fresh frame.
        this.dispatch_timeout(0.010f, new Checkable() {
            public boolean check(boolean time_out) {
                if (videoFrameAvailable || time_out) {
                    videoFrameAvailable = false;
                    updateFrameAtTimestamp(timestamp);
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * 更新时间戳的帧
     */
    protected void updateFrameAtTimestamp(final long timestamp) {
        if (weakZYGPURender == null) {
            return;
        }
        // With no targets nothing is drawn and updateTexImage is not called, so a pending image
        // stays unlatched.
        if (targets.size() == 0) {
            return;
        }
        // The timestamp is treated as microseconds: 2,500,000 gives currentTime 2.5 s, and reflush
        // multiplies back to 2,500,000.
        currentTime = timestamp / 1000000.0f;
        final ZYGPURender gpuRender = weakZYGPURender.get();
        if (gpuRender == null) {
            return;
        }
        gpuRender.waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                if (mVideoTexture == null) {
                    return;
                }
                // updateTexImage needs this renderer's EGL context current on the thread; if it
                // throws, this frame is dropped and nothing is drawn.
                gpuRender.makeCurrent();
                try{
                    mVideoTexture.updateTexImage();
                }catch(IllegalStateException e) {
                    e.printStackTrace();
                    return;
                }                
                ///在EGL上下文-线程上执行
                mVideoTexture.getTransformMatrix(mTransformMatrix);
                // getTimestamp returns nanoseconds; the seconds value is used only in the log
                // line.
                float timeSeconds = mVideoTexture.getTimestamp() / 1000000000.0f;
                ResourcesUtils.pprintln("ZYInputSurface", "---updateTexImage valid="+mVideoSurface.isValid()+" texture time=" + timeSeconds+" count="+avalibleCount);
                if (filters.size() > 0 || targets.size() > 0) {
                    // The external texture is copied into an ordinary width-by-height texture
                    // through the transform matrix, so filters and targets receive a plain
                    // texture.
                    int newTextureID = ZYNativeLib.ZYGenTextureWithSize(width, height);
                    //按变换矩阵拷贝到新纹理
                    ZYNativeLib.ZYCopyTextureWithMatrix(newTextureID, textureID[0], true, width, height,
                            mTransformMatrix);
                    //Filters
                    int dealWidth = width;
                    int dealHeight = height;
                    int lastTexture = newTextureID;
                    // With no filters, lastTexture stays the copy and the targets get the surface
                    // size.
                    if (filters.size() > 0) {
                        for (ZYRenderTargetDelegate target : filters) {
                            //依次经过每个filter，输出作为下一步的输入
                            //--------------------------------------------------------------
                            target.render(lastTexture, dealWidth, dealHeight, timestamp);
                            //--------------------------------------------------------------
                            lastTexture = target.getTexture();
                            dealWidth = target.getWidth();
                            dealHeight = target.getHeight();
                        }
                    }
                    //Targets (RenderTargets)
                    for (ZYRenderTargetDelegate target : targets) {
                        //每个目标，对contentImage的每一个进行绘制
                        //--------------------------------------------------------------
                        target.render(lastTexture, dealWidth, dealHeight, timestamp);
                        //--------------------------------------------------------------
                    }
                    // The copy is freed after every target has drawn, so a target must not keep
                    // using this texture name after its render call returns.
                    ZYNativeLib.ZYReleaseTexture(newTextureID);
                }
                if (renderListener != null) {
                    // The listener gets the raw external texture and its transform matrix, not the
                    // filtered copy.
                    renderListener.inputSurfaceRender(textureID[0], true, width, height, mTransformMatrix, timestamp);
                }

                // Makes the renderer's context current again after the targets and listener have
                // run.
                gpuRender.makeCurrent();
            }
        });
    }

    /**
     * 刷新
     */
    public void reflush() {
        // Redraws at the last presented time without waiting for a new frame.
        updateFrameAtTimestamp((long) (currentTime * 1000000.0f));

    }

    /**
     * 输入纹理尺寸
     * 
     * @param _width
     * @param _height
     */
    public void setSurfaceSize(int _width, int _height) {
        width = _width;
        height = _height;
        // The producer's buffers follow this size; until the SurfaceTexture exists only the fields
        // change.
        if (mVideoTexture != null) {
            mVideoTexture.setDefaultBufferSize(width, height);
        }
    }

    /**
     * 输入surface（给外界解码器进行输入）
     */
    public Surface getSurface() {
        // Only logs here and still returns the field, which is null once release has run on the
        // GPU thread.
        if (mVideoSurface == null || isDestroy == true) {
            ResourcesUtils.pprintln("ZYInputSurface", "ERROR: inputSurface has been destroyed, you should not use it again.");
        }
        return mVideoSurface;
    }

    /**
     * 释放输入Surface
     */
    public void release() {
        // isDestroy is set and the timer stopped first, so queued checks are dropped before the
        // texture is freed.
        isDestroy = true;
        ReleaseTimer();
        if (weakZYGPURender != null) {
            final ZYGPURender gpuRender = weakZYGPURender.get();
            Runnable releaseTask = new Runnable() {
                @Override
                public void run() {
                    // The GL texture can only be freed on the GPU thread, which is gone with the
                    // renderer.
                    if (gpuRender != null)
                        ZYNativeLib.ZYReleaseTexture(textureID[0]);
                    textureID[0] = 0;
                    // The Surface is released before its SurfaceTexture, and both fields are
                    // cleared so later calls see them gone.
                    if (mVideoSurface != null) {
                        mVideoSurface.release();
                        mVideoTexture.release();
                        mVideoTexture = null;
                        mVideoSurface = null;
                    }
                    weakZYGPURender = null;
                    videoFrameAvailable = false;
                }
            };
            // Without a renderer the task runs on the caller's thread and skips the GL release.
            if (gpuRender != null)
                gpuRender.waitGPUEvent(releaseTask);
            else
                releaseTask.run();
            ResourcesUtils.pprintln("ZYInputSurface", "--------release surface @" + String.valueOf(this));
        }
    }

    /**
     * Starts the timer thread on first use; after ReleaseTimer a later call starts a new thread
     * with its clock back at 0.
     */
    public void dispatch_after(float timeDelay, Runnable f) {
        if (updateTimer == null) {
            updateTimer = new SurfaceUpdateTimer();
            updateTimer.start();
        }
        updateTimer.dispatchRunnableAfterTime(f, timeDelay);
    }

    public void dispatch_timeout(float timeout, Checkable check) {
        if (updateTimer == null) {
            updateTimer = new SurfaceUpdateTimer();
            updateTimer.start();
        }
        updateTimer.dispatchTimeout(check, timeout);
    }

    /**
     * 释放timer
     */
    public void ReleaseTimer() {
        if (updateTimer != null) {
            // exit clears the queue and unblocks the thread so it leaves its loop; dropping the
            // field lets the next dispatch create a fresh timer.
            updateTimer.exit();
            updateTimer = null;
        }
    }

    /**
     * 每次绘制输入纹理时的回调
     */
    public interface InputSurfaceRenderListener {
        /**
         * This class always passes isNeedFlip as true, and matrix is the SurfaceTexture transform
         * for textureID.
         */
        void inputSurfaceRender(int textureID, boolean isNeedFlip, int width, int height, float[] matrix, long timestamp);
    }

}
