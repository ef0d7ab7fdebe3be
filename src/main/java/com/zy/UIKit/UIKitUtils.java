/*
 * Gives static, lazily created access to one shared render core and one animation timer thread.
 * render() builds and starts a UICore on first use and publishes it as ZYUIUtils.gpuCore. The
 * event, resume and pause helpers all go through render(), so calling any of them creates the
 * core, and release() tears it down so that the next render() builds a new one. UITimer is a
 * background thread that ticks about every 30 ms, advances the animations of registered UIObjects
 * and drops finished ones, parking on a semaphore while it has nothing to animate;
 * startUiAnimation and endUiAnimation add and remove objects.
 */
package com.zy.UIKit;

import com.zy.gpunodeslib.ResourcesUtils;
import com.zy.gpunodeslib.ZYUIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class UIKitUtils {
    /**
     * Set by render() on first use and cleared by release(); these accessors take no lock.
     */
    private static UICore _core;

    /**
     * Replaced by uiTimer() once the current thread's loop has exited, since a finished Thread
     * cannot be started again.
     */
    private static UITimer _uiTimer;

    /**
     * Each loop iteration runs timerTask(), sleeps 30 ms and then advances time by timerDelay. The
     * list _uis is shared with callers and guarded by synchronized(this). An empty list sets
     * _pause, so the loop parks on runSemaphore until resumeTimer() wakes it.
     */
    public static class UITimer extends Thread
    {
        /**
         * Seconds added to time per tick, matching the 30 ms sleep, so time counts ticks rather
         * than wall-clock time: after 10 ticks it is 0.3 even if timerTask ran slowly.
         */
        private final float timerDelay = 0.03f;
        private List<UIObject> _uis = new ArrayList<>();
        private boolean _resume = false;
        private boolean _pause = false;
        private boolean _running = false;
        private boolean _exit = false;
        /**
         * A single fair permit used as a park switch: the loop holds it during a tick, and a
         * paused loop blocks trying to take it a second time until dispatch_resume() releases one.
         */
        private Semaphore runSemaphore = new Semaphore(1, true);
        private int _kickCount = 1;
        private double time = 0;

        public void addUi(UIObject ui) {
            // Zero marks the start time as unset, so the next tick stamps the object with the
            // current time and its animation restarts from 0, even for an object already in the
            // list.
            ui._animationStartTime = 0;
            ui._animationTime = 0;
            synchronized(this) {
                if (!_uis.contains(ui)) {
                    _uis.add(ui);
                }
            }

            // Starts the thread on first use, or wakes a loop that parked because the list was
            // empty.
            resumeTimer();
        }

        public void removeUi(UIObject ui) {
            synchronized(this) {
                if (_uis.contains(ui)) {
                    _uis.remove(ui);
                }
            }
        }

        public void removeAllUis() {
            synchronized(this) {
                _uis.clear();
            }
        }

        public boolean isContainUi(UIObject ui) {
            synchronized(this) {
                return _uis.contains(ui);
            }
        }

        /**
         * The resume wakes a parked loop so it can see _exit and leave; a loop in mid-tick ends
         * after its current sleep.
         */
        public void exit() {
            _exit = true;
            resumeTimer();
        }

        /**
         * A Thread can only be started once, so start() is used only while the thread is new.
         * After that, a resume releases the parked loop.
         */
        public synchronized void resumeTimer() {
            if (getState() != Thread.State.NEW) {
                dispatch_resume();
            } else {
                start();
            }
        }

        /**
         * Runs once per tick on the timer thread under the lock. It first advances every object,
         * then removes finished ones in a second pass, so the first pass never sees the list
         * shrink.
         */
        public void timerTask() {
            synchronized(this) {
                if (!_uis.isEmpty()) {
                    for (int i = 0; i < _uis.size(); i++) {
                        UIObject ui = _uis.get(i);
                        if (ui._animationStartTime == 0) {
                            ui._animationStartTime = time;
                        }
                        // Elapsed time since the object's first tick: stamped at 0.30 and now at
                        // 0.45 gives 0.15. The value passed on adds the object's own _startTime
                        // offset.
                        ui._animationTime = time - ui._animationStartTime;
                        ResourcesUtils.pprintln("ZYUITimer", "anim t = " + ui._animationTime);
                        ui.animationUpdateTime((float) ui._animationTime + ui._startTime);
                        // displayIfNeed() is called only on the last object in the list, so one
                        // display request is made per tick however many objects are animating.
                        if (i == _uis.size() - 1) {
                            ui.displayIfNeed();
                        }
                    }

                    // The index advances only when an object stays, because a removal shifts the
                    // next object into slot i.
                    for (int i = 0; i < _uis.size(); ) {
                        UIObject ui = _uis.get(i);
                        if (ui.isTimelineEndAtTime((float) ui._animationTime + ui._startTime)) {
                            if (!ui._animationLoop) {
                                ui.endAnimation();
                                _uis.remove(i);
                            } else {
                                // A looping object whose timeline has ended gets its start time
                                // unset, so the next tick restamps it and its elapsed time
                                // restarts from 0.
                                ui._animationStartTime = 0;
                                i++;
                            }
                        } else {
                            // This check is given the elapsed time without _startTime added,
                            // unlike the timeline check above.
                            if (!ui._animationLoop && ui.isAnimationEndedAtTime((float) ui._animationTime)) {
                                ui.endAnimation();
                                _uis.remove(i);
                            } else {
                                i++;
                            }
                        }
                    }
                } else {
                    // Nothing to animate: after this tick the run loop blocks on the semaphore
                    // until addUi or exit calls resumeTimer().
                    _pause = true;
                }
            }
        }

        public void dispatch_susppend() {
            synchronized(this) {
                _pause = true;
            }
        }

        public void dispatch_resume() {
            synchronized(this) {
                if (_pause) {
                    _pause = false;
                }

                // A permit is released only when none is free, that is while the loop holds it
                // during a tick or is parked waiting for a second one.
                if (0 >= runSemaphore.availablePermits()) {
                    _kickCount++;
                    ResourcesUtils.pprintln("ZYStickerTimer", "resume timer...");
                    _resume = true;
                    runSemaphore.release();
                }
            }
        }

        @Override
        public void run() {
            _running = true;

            while (!_exit) {
                try {
                    _kickCount--;
                    // This normally succeeds at once, because the previous iteration released the
                    // permit at its end.
                    runSemaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (_resume) {
                    _resume = false;
                    ResourcesUtils.pprintln("ZYStickerTimer", "on resume done.");
                }

                timerTask();

                // Paused: this second acquire blocks, since the loop already holds the only
                // permit, until dispatch_resume() releases one.
                if (_pause) {
                    try {
                        _kickCount--;
                        runSemaphore.acquire();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Returns the permit so the next iteration's acquire succeeds; after a resume it
                // gives back the permit that the paused acquire just took.
                runSemaphore.release();
                _kickCount++;

                try {
                    sleep(30);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                time += timerDelay;
            }
            _exit = true;
            _running = false;
        }
    }

    /**
     * Builds and starts the core on the first call only; every helper below goes through here, so
     * any of them creates the core.
     */
    public static UICore render() {
        if (_core == null) {
            _core = new UICore();
            _core.start();
            ZYUIUtils.gpuCore = _core;
        }

        return _core;
    }

    public static void release() {
        if (_core != null) {
            // Clears the global only if it still points at this core, so a core that other code
            // put there is left alone.
            if (ZYUIUtils.gpuCore == _core) {
                ZYUIUtils.gpuCore = null;
            }
            _core.onDestroy();
            _core = null;
            ResourcesUtils.close();
        }
    }

    public static void addUIEvent(Runnable CMD) {
        render().addUIEvent(CMD);
    }

    @SuppressWarnings("unused")
    public static void makeCurrent() {
        render().makeCurrent();
    }

    /**
     * Takes the same path as addUIEvent; both hand the task to the core's addUIEvent.
     */
    public static void postUIEvent(Runnable CMD) {
        render().addUIEvent(CMD);
    }

    public static void waitUIEvent(Runnable CMD) {
        render().waitUIEvent(CMD);
    }

    @SuppressWarnings("unused")
    public static void waitUiPendingEvents() {
        // The task does nothing, so the only effect is whatever waiting the core's waitUIEvent
        // performs.
        waitUIEvent(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public static void onResume() {
        render().onResume();
    }

    public static void onPause() {
        render().onPause();
    }

    public static UITimer uiTimer() {
        // A timer whose loop has exited is replaced, because its Thread cannot be started again.
        if (_uiTimer == null || _uiTimer._exit) {
            _uiTimer = new UITimer();
        }
        return _uiTimer;
    }

    public static void startUiAnimation(UIObject ui) {
        uiTimer().addUi(ui);
    }

    /**
     * Returns whether the object was registered. It does not create a timer, and, unlike the
     * timer's own removal, it does not call endAnimation() on the object.
     */
    public static boolean endUiAnimation(UIObject ui) {
        if (_uiTimer != null) {
            boolean isIn = _uiTimer.isContainUi(ui);
            if (isIn) {
                _uiTimer.removeUi(ui);
            }
            return isIn;

        }
        return false;
    }
}
