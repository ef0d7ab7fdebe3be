package com.zy.gpunodeslib;

/**
 * Contract of the GL thread's owner: it runs GPU events in order on one thread with its context
 * current, presents, and follows the window's life cycle.
 */
public interface ZYGPURender {
    void makeCurrent();
    void swapBuffers();
    void requestRender();
    /** Queues the event and returns. */
    void addGPUEvent(Runnable runnable);
    /** Runs the event on the GL thread and returns once it is done. */
    void waitGPUEvent(Runnable runnable);
    void onResume();
    void onPause();
    void onDestroy();
}
