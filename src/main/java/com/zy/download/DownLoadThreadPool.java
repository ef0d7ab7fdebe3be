/*
 * One shared pool runs download tasks. getInstance builds the single instance lazily with
 * double-checked locking. execute, submit and remove pass straight to the ThreadPoolExecutor
 * created in the constructor.
 */
package com.zy.download;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownLoadThreadPool {

    private int mCorePoolSize = 5;
    private int mMaximumPoolSize = 10;
    /**
     * The value is in milliseconds, per the TimeUnit passed below, and it applies only to threads
     * beyond the core size.
     */
    private long mKeepAliveTime = 3000;
    private volatile ThreadPoolExecutor mExecutor;
    private static volatile DownLoadThreadPool instance;

    private DownLoadThreadPool(){
        if(mExecutor == null){
            synchronized (DownLoadThreadPool.class){
                if(mExecutor == null){
                    // The deque is unbounded, so once 5 core threads are busy, new tasks wait in
                    // the queue rather than starting threads up to the maximum of 10.
                    mExecutor = new ThreadPoolExecutor(
                            mCorePoolSize,
                            mMaximumPoolSize,
                            mKeepAliveTime,
                            TimeUnit.MILLISECONDS,
                            new LinkedBlockingDeque<Runnable>(),
                            Executors.defaultThreadFactory(),
                            new ThreadPoolExecutor.AbortPolicy());
                }
            }
        }
    }

    public static DownLoadThreadPool getInstance(){
        if(instance == null){
            synchronized (DownLoadThreadPool.class){
                if(instance == null){
                    instance = new DownLoadThreadPool();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable){
        mExecutor.execute(runnable);
    }

    public Future<?> submit(Runnable runnable){
        return mExecutor.submit(runnable);
    }

    /**
     * This removes only a task still waiting in the queue; a task that is already running is not
     * stopped.
     */
    public void remove(Runnable runnable){
        mExecutor.remove(runnable);
    }

}
