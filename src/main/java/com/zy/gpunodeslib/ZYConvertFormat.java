/*
 * Turns raw pixel buffers into Bitmaps through native routines, converting on the CPU or on the GL
 * thread. asyncConvertToBitmap picks the route: the CPU path is used when isGPU is false or the GL
 * side is not open, otherwise the GPU path. Within each path, sync chooses between running now (or
 * through waitGLEvent) and queueing on ZYAsynTask or the GL thread. The listener receives the
 * bitmap and the caller's tag on whichever thread did the conversion. The other two methods run
 * the CPU conversion on the calling thread.
 */
package com.zy.gpunodeslib;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Converts raw pixel buffers to bitmaps on the CPU or the GPU.
 */
public class ZYConvertFormat {

    public static void asyncConvertToBitmap(final ByteBuffer source, final int width, final int stride, final int height, final int pixelFmt, final float scale, final long tag, boolean isGPU, boolean sync, final ZYConvertFormatListener convertListener){
        // Falls back to the CPU when GL is unavailable, even if the GPU was requested.
        if(isGPU == false || ZYUIUtils.isOpen() == false){
            if(sync){
                // Runs on the caller's thread, and the listener fires before this method returns;
                // source.limit() is passed as the byte count.
                final Bitmap bmp = ZYNativeLib.cpuConvertPixelsFormatToBitmap(source, width, stride, height, source.limit(), pixelFmt, scale);
                if (convertListener != null) {
                    convertListener.formatConvertFinishedWithBitmap(bmp, tag);
                }
            }else {
                // The task holds the caller's buffer itself, so its contents should stay unchanged
                // until the listener fires.
                ZYAsynTask.addTask(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bmp = ZYNativeLib.cpuConvertPixelsFormatToBitmap(source, width, stride, height, source.limit(), pixelFmt, scale);
                        if (convertListener != null) {
                            convertListener.formatConvertFinishedWithBitmap(bmp, tag);
                        }
                    }
                });
            }
        }
        else {
            if(sync){
                ZYUIUtils.waitGLEvent(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bmp = ZYNativeLib.gpuConvertPixelsFormatToBitmap(source, width, stride, height, source.limit(), pixelFmt, scale);
                        if (convertListener != null) {
                            convertListener.formatConvertFinishedWithBitmap(bmp, tag);
                        }
                    }
                });
            }else{
                // Queued on the GL thread; the listener is called from there.
                ZYUIUtils.queueGLEvent(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bmp = ZYNativeLib.gpuConvertPixelsFormatToBitmap(source, width, stride, height, source.limit(), pixelFmt, scale);
                        if (convertListener != null) {
                            convertListener.formatConvertFinishedWithBitmap(bmp, tag);
                        }
                    }
                });
            }
        }
    }

    public static Bitmap convertToBitmap(final ByteBuffer source, final int width, final int stride, final int height, final int pixelFmt, final float scale){
        return ZYNativeLib.cpuConvertPixelsFormatToBitmap(source, width, stride, height, source.limit(), pixelFmt, scale);
    }
    public static Bitmap convertByteBufferToBitmap(final ByteBuffer source, int width, int stride, int height, int pixFormat, int compent, boolean reverse, int degree){
        // The native argument order differs from this method's, with the byte count second and
        // compent last.
        return ZYNativeLib.cpuConvertByteBufferToBitmap(source, source.limit(), width, stride, height, pixFormat, reverse, degree, compent);
    }

    public interface ZYConvertFormatListener{
        /**
         * tag is returned unchanged so callers can match results to their requests.
         */
        void formatConvertFinishedWithBitmap(Bitmap map, long tag);
    }
}
