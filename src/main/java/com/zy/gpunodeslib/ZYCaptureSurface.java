/*
 * Wraps an Android Surface in its own EGL display, ES 2.0 context and recordable window surface,
 * so frames can be drawn into it and timestamped for a video encoder. The constructor saves the
 * caller's current EGL bindings, builds the new objects with a context that shares the caller's,
 * then restores the saved bindings. A frame is drawn after makeCurrent; updateRecordWithTime then
 * sets the presentation time, optionally reads pixels back to readingListener, and swaps.
 * saveCurrentRenderState and restoreRenderState bracket the switch so the caller's context can be
 * put back, and release tears the EGL objects down.
 */
package com.zy.gpunodeslib;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * Capture surface will handle the create of EGL and drawing pixels.
 */
public class ZYCaptureSurface {

    /**
     * Attribute key of the Android recordable EGL extension, which EGL14 has no constant for.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    private Surface mSurface                        = null;
    private EGLDisplay mEGLDisplay                  = null;
    private EGLContext mEGLContext                  = null;
    private EGLSurface mEGLSurface                  = null;

    // EGL state saved to be restored later.
    private EGLDisplay mSavedEglDisplay = null;
    private EGLSurface mSavedEglDrawSurface = null;
    private EGLSurface mSavedEglReadSurface = null;
    private EGLContext mSavedEglContext = null;

    private long firtTimestamp = 0;
    /**
     * When true, the frame time passed to updateRecordWithTime becomes the presentation time; when
     * false, System.nanoTime at capture is used.
     */
    public boolean _presentRealTime = true;
    private int width = 0;
    private int height = 0;
    /**
     * Cleared by release so that a later capture call returns early.
     */
    private boolean started = true;

    public ZYCaptureSurface(Surface surface)
    {
        ResourcesUtils.pprintln("ZYCaptureSurface", "create ZYCaptureSurface...");

        // With a null surface no EGL objects are created, and the mSurface checks turn the other
        // methods into no-ops.
        if(surface != null) {
            mSurface = surface;

            // Must be read before eglSetup, because eglSetup shares the context that is current at
            // that moment.
            mSavedEglDisplay         = EGL14.eglGetCurrentDisplay();
            mSavedEglDrawSurface     = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
            mSavedEglReadSurface     = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
            mSavedEglContext         = EGL14.eglGetCurrentContext();

            eglSetup();
            // Puts the caller's bindings back so that creating this object does not change which
            // context is current.
            if (EGL14.eglMakeCurrent(mSavedEglDisplay, mSavedEglDrawSurface,
                    mSavedEglReadSurface, mSavedEglContext) == false) {
                throw new RuntimeException("eglMakeCurrent failed");
            }
        }
    }

    public void release(){
        started = false;
        if(mSurface != null) {
            // Binds this surface before destroying it, so the destroy calls act on the bindings of
            // this thread.
            this.makeCurrent();

            mSurface.release();
            mSurface = null;

            // release egl resources.
            EGL14.eglDestroySurface(mEGLDisplay, mEGLSurface);
            EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(mEGLDisplay);
            mEGLDisplay = null;
            mEGLContext = null;
            mEGLSurface = null;

            // Clearing these and mSurface makes a later restoreRenderState a no-op.
            mSavedEglDisplay = null;
            mSavedEglDrawSurface = null;
            mSavedEglReadSurface = null;
            mSavedEglContext = null;
        }
    }

    public Surface getSurface(){
        return mSurface;
    }
    public void makeCurrent(){
        if (mSurface != null) {
            // Binds the same surface for drawing and reading, so glReadPixels in
            // updateRecordWithTime reads what was drawn here.
            if (EGL14.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext) == false) {
                throw new RuntimeException("eglMakeCurrent failed");
            }
        }
    }
    public boolean swapBuffers()    {
        if (mSurface != null) {
            return EGL14.eglSwapBuffers(mEGLDisplay, mEGLSurface);
        }
        // Reports success when there is no surface, since nothing needs presenting.
        return true;
    }
    private void setPresentationTime(long nsecs) {
        if (mSurface != null) {
            EGLExt.eglPresentationTimeANDROID(mEGLDisplay, mEGLSurface, nsecs);
        }
    }

    // Prepares EGL.  We want a GLES 2.0 context and a surface that supports recording.
    private void eglSetup() {
        if(mSurface == null)
            return;

        mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (mEGLDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        int[] version = new int[2];
        // Writes the major version into version[0] and the minor into version[1].
        if (EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1) == false) {
            mEGLDisplay = null;
            throw new RuntimeException("unable to initialize EGL14");
        }

        // Configure EGL for recording and OpenGL ES 2.0, 24-bit RGB.
        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Asks for at most one match and uses the first; zero matches is an error.
        if (EGL14.eglChooseConfig(mEGLDisplay, attribList, 0, configs, 0, configs.length, numConfigs, 0) == false || numConfigs[0] <= 0) {
            throw new RuntimeException("unable to find RGB888+recordable ES2 EGL config");
        }
        // Configure context for OpenGL ES 2.0.
        int[] attrib_list = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };
        // Shares the current context's objects, so textures made there can be drawn into this
        // surface.
        mEGLContext = EGL14.eglCreateContext(mEGLDisplay, configs[0], EGL14.eglGetCurrentContext(),
                attrib_list, 0);
        if (mEGLContext == null || mEGLContext == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("null context");
        }
        // Create a window surface, and attach it to the Surface we received.
        int[] surfaceAttribs = {
                EGL14.EGL_NONE
        };
        mEGLSurface = EGL14.eglCreateWindowSurface(mEGLDisplay, configs[0], mSurface, surfaceAttribs, 0);
        if (mEGLSurface == null || mEGLSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("surface was null");
        }
    }

    private boolean isReady(){
        return readingListener != null || mSurface != null;
    }

    private void updateRecordWithTime(final float time, final int width, final int height){
        if(started == false) return;

        this.width = width;
        this.height = height;
        // Seconds to nanoseconds in float arithmetic, e.g. 1.5 s gives 1500000000; around 100 s,
        // values fall on steps of 8192 ns.
        long timestamp = (long)(time * 1e9f);

        ResourcesUtils.pprintln("ZYCaptureSurface", "--------capture width=" + width + " height=" + height + " timestamp=" + timestamp);

        if(_presentRealTime == true){
            setPresentationTime(timestamp);
        }
        else{
            long n = System.nanoTime();
            setPresentationTime(n);
        }
        
        // use glreadPixels.
        if(readingListener != null){
            // Four bytes per RGBA pixel, e.g. 1280 by 720 needs 3,686,400 bytes; rows arrive
            // bottom row first, as glReadPixels returns them.
            int length = width*height*4;
            ByteBuffer buffer = ByteBuffer.allocate(length);
            // The default GL has 4 bytes alignment.
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            // Resets the position to 0 so readers start at the first pixel.
            buffer.rewind();
            if(readingListener.readType() == ZYRecordSurface.ImageReadingListener.ReadRGBAPixels) {
                readingListener.readDonePixels(buffer, width, height);
            }else if(readingListener.readType() == ZYRecordSurface.ImageReadingListener.ReadBitmap) {
                final Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // copyPixelsFromBuffer advances the buffer position, which is why the ReadAll
                // branch rewinds again before handing the buffer over.
                bmp.copyPixelsFromBuffer(buffer);
                readingListener.readDoneBitmap(bmp, width, height);
            }else if(readingListener.readType() == ZYRecordSurface.ImageReadingListener.ReadAll) {
                final Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bmp.copyPixelsFromBuffer(buffer);
                buffer.rewind();

                readingListener.readDonePixels(buffer, width, height);
                readingListener.readDoneBitmap(bmp, width, height);
            }
        }

        // Reading happens before the swap, because the back buffer contents are not kept after
        // swapping.
        swapBuffers();
    }

    public void saveCurrentRenderState(){
        if(mSurface != null) {
            // Refreshes the bindings that restoreRenderState returns to; call this before
            // makeCurrent.
            mSavedEglDisplay         = EGL14.eglGetCurrentDisplay();
            mSavedEglDrawSurface     = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
            mSavedEglReadSurface     = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
            mSavedEglContext         = EGL14.eglGetCurrentContext();
        }
    }

    public void restoreRenderState(){
        if(mSurface != null) {
            if (EGL14.eglMakeCurrent(mSavedEglDisplay, mSavedEglDrawSurface,
                    mSavedEglReadSurface, mSavedEglContext) == false) {
                throw new RuntimeException("eglMakeCurrent failed");
            }
        }
    }
    /**
     * When set, pixels are read back before every swap in updateRecordWithTime.
     */
    public ZYRecordSurface.ImageReadingListener readingListener = null;
}
