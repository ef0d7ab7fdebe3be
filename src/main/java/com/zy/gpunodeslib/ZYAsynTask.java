/*
 * Runs work on one lazily started background thread, shared through a singleton. Immediate tasks
 * run one per loop pass in FIFO order, interleaved with passes over delayed tasks, whose delays
 * are counted down by 0.01 s after each 10 ms sleep. When both lists stay empty for about 3 s the
 * thread parks in an indefinite sleep, and addTask or dispatchAfter interrupts it awake. close
 * ends the loop and drops the singleton, so the next call builds a fresh thread.
 */
package com.zy.gpunodeslib;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs queued and delayed tasks on a single background thread.
 */
public class ZYAsynTask {

    private static ZYAsynTask shareConvertInstance = null;
    private CFThread mThread = null;

    private class AfterRunnable
    {
        public Runnable runnable = null;
        /**
         * Remaining delay in seconds, decremented by the run loop and removed once it drops below
         * zero.
         */
        public float delay = 0;
        public AfterRunnable(Runnable run, float delay)
        {
            this.runnable = run;
            this.delay = delay;
        }
    }

    static class CFThread extends Thread
    {
        private volatile boolean mExit = false;
        private volatile boolean mStop = false;

        /**
         * Copy-on-write lists let callers add from other threads while the loop iterates; the
         * for-each over afterTasks walks a snapshot, so tasks added mid-pass wait for the next
         * pass.
         */
        private List<Runnable> tasks                = new CopyOnWriteArrayList<Runnable>();
        private List<AfterRunnable> afterTasks        = new CopyOnWriteArrayList<>();
        public void start()
        {
            // The thread starts parked, so it does nothing until the first wakeup.
            mStop = true;
            super.start();
        }
        public void pause()
        {
            mStop = true;
        }
        public void wakeup()
        {
            // Only a parked thread is interrupted; an active one finds new tasks on its next pass.
            if(mStop == true)
            {
                mStop = false;
                // If run has not set running yet, clearing mStop is enough, because the loop
                // checks mStop before it would park.
                if(running)
                {
                    interrupt();
                }
            }
        }
        public void exit()
        {
            mExit = true;
            wakeup();
        }
        public void addTask(Runnable runnable)
        {
            tasks.add(runnable);
            wakeup();
        }

        public void addAfterTask(AfterRunnable after)
        {
            afterTasks.add(after);
            wakeup();
        }

        private long ticketForPause = 0;
        private volatile boolean running = false;

        public void run()
        {
            running = true;
            while(mExit == false)
            {
                if(mStop)
                {
                    try {
                        // Only an interrupt from wakeup or exit ends this sleep; the caught
                        // exception is the normal wake path.
                        sleep(Long.MAX_VALUE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mStop = false;
                    continue;
                }
                if(tasks.isEmpty() && afterTasks.isEmpty())
                {
                    try {
                        sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Counts idle 100 ms polls; the 31st in a row (about 3.1 s) parks the thread.
                    ticketForPause ++;
                    if(ticketForPause > 30)
                    {
                        ticketForPause = 0;
                        mStop = true;
                        // Rechecks the lists because a task added during the 100 ms sleep found
                        // mStop false and did not interrupt, and parking now would strand it.
                        if(tasks.isEmpty() == false || afterTasks.isEmpty() == false)
                        {
                            mStop = false;
                        }
                    }
                    continue;
                }
                ticketForPause = 0;

                if(tasks.isEmpty() == false) {
                    // Takes only the head task, so with delayed tasks pending each immediate task
                    // is followed by a 10 ms tick.
                    Runnable runnable = tasks.remove(0);
                    if (runnable != null) {
                        runnable.run();
                    }
                }
                if(afterTasks.isEmpty() == false) {
                    try {
                        // 10 ms
                        sleep(10);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    for(AfterRunnable runnable:afterTasks){
                        // Each pass counts exactly 10 ms, ignoring the time tasks take, so real
                        // delays can run longer; a 0.5 s delay fires after about 50 to 51 passes,
                        // depending on float rounding.
                        runnable.delay -= 0.01f;
                        if(runnable.delay < 0 && runnable.runnable != null){
                            runnable.runnable.run();
                        }
                    }
                    // Expired entries are removed after the for-each loop.
                    for(int i=0;i<afterTasks.size();){
                        // Entries with a null runnable also expire here without running.
                        if(afterTasks.get(i).delay < 0){
                            afterTasks.remove(i);
                            continue;
                        }
                        i++;
                    }
                }
            }
            running = false;
        }
    }

    private ZYAsynTask(){
        mThread = new CFThread();
        mThread.start();
    }

    /**
     * Synchronized so that two threads making the first call still share one instance and one
     * thread.
     */
    public static synchronized ZYAsynTask shareInstance(){
        if(shareConvertInstance == null)
            shareConvertInstance = new ZYAsynTask();
        return shareConvertInstance;
    }

    public static void close(){
        if(shareConvertInstance != null)
        {
            // The loop stops at its next top-of-loop check, so tasks still queued are dropped.
            shareConvertInstance.destroy();
            shareConvertInstance = null;
        }
    }

    public static void addTask(Runnable runnable){
        shareInstance().queueTask(runnable);
    }

    public static void dispatchAfter(Runnable runnable, float delay){
        shareInstance().queueAfterTask(runnable, delay);
    }

    private void destroy() {
        if(mThread != null) {
            try {
                mThread.exit();
                mThread = null;
            }catch (Exception e){
            };
        }
    }

    private void queueTask(Runnable runnable)
    {
        // Null tasks are ignored instead of being queued.
        if(runnable == null)
            return ;
        if(mThread != null) {
            mThread.addTask(runnable);
        }
    }

    private void queueAfterTask(Runnable runnable, float delay)
    {
        if(runnable == null)
            return ;
        AfterRunnable after = new AfterRunnable(runnable, delay);
        if(mThread != null) {
            mThread.addAfterTask(after);
        }
    }
}
