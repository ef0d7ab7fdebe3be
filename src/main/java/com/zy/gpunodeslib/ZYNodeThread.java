/*
 * A thread that runs a native thread handle once through ZYNativeLib.threadDispatchRun. It then
 * clears the handle, so a later run does nothing.
 */
package com.zy.gpunodeslib;

public class ZYNodeThread extends Thread {
    private long _nativeThread = 0;

    public ZYNodeThread() {
    }

    public ZYNodeThread(long thread) {
        _nativeThread = thread;
    }

    private void setNativeThread(long thread) {
        _nativeThread = thread;
    }

    @Override
    public void run() {
        if (_nativeThread != 0) {
            ZYNativeLib.threadDispatchRun(_nativeThread);
        }
        _nativeThread = 0;
    }
}
