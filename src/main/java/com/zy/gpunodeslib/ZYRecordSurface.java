/*
 * Wraps an Android Surface in its own EGL display, context and window surface so that frames drawn
 * with GL can be given presentation timestamps and swapped onto it. Both constructors and
 * setSurface run eglSetup while the renderer's context is current, so the new context is created
 * sharing with it, and then call renderer.makeCurrent again. For each frame, updateRecordWithTime
 * stores the source size and, only after startRecord, drains the encode listener, optionally reads
 * the pixels back for the image listener, sets the timestamp and swaps. release destroys every EGL
 * object, releases the Surface, clears two listeners and re-selects the renderer.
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
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ZYRecordSurface implements ZYGPUCore.EglRecordSurface {
    // Android-specific extension.
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /**
     * Renderer whose context is made current around EGL setup and teardown; when null, those calls
     * are skipped and setSurface does nothing.
     */
    public ZYGPURender renderer = null;

    /**
     * Owned by this object: release() calls Surface.release on it, so a caller must not use it
     * afterwards.
     */
    private Surface mSurface = null;

    private EGLDisplay      mEGLDisplay     = null; // EGL display handle.
    private EGLContext      mEGLContext     = null; // EGL context handle.
    private EGLSurface      mEGLSurface     = null; // EGL surface handle.

    private EGLDisplay mSavedEglDisplay             = null; // Saved EGL display handle when swapping context.
    private EGLSurface mSavedEglDrawSurface         = null; // Saved EGL draw surface handle when swapping context.
    private EGLSurface mSavedEglReadSurface         = null; // Saved EGL read surface handle when swapping context.
    private EGLContext mSavedEglContext             = null; // Saved EGL context handle when swapping context.

    /**
     * Gates the per-frame work; when false, updateRecordWithTime only stores the source size.
     */
    public boolean mStartRecord = false;
    /**
     * Set to System.nanoTime() on the first recorded frame and reset to 0 by startRecord.
     */
    private long firtTimestamp = 0;

    /**
     * When true, the caller's frame time is used as the presentation time; when false,
     * System.nanoTime() is used instead.
     */
    public boolean _presentRealTime = true;

    /**
     * Source size as last passed to updateRecordWithTime; it stays 0 until the first frame.
     */
    private int width = 0;  // 输入图像宽度
    private int height = 0; // 输入图像高度
    /**
     * An output size of 0 makes the render targets fall back to the input texture's size.
     */
    public int sWidth = 0;  // 输出Surface像素宽度
    public int sHeight = 0; // 输出Surface像素高度

    public EncodeDrainListener listener = null;
    public ImageReadingListener readingListener = null;
    public RecordRuntimeListener runtimeListener = null;

    public String bitmapDebugRoot = null;

    /**
     * Interface to pull data from encoder
     */
    public interface EncodeDrainListener {
        /**
         * Called once per recorded frame, before the new frame is swapped in.
         */
        void drain();
    }

    public interface ImageReadingListener {
        /**
         * Values returned by readType; any other value still triggers the read-back but calls
         * neither callback.
         */
        int ReadNone        = 0;
        int ReadBitmap      = 1;
        int ReadRGBAPixels  = 2;
        int ReadAll         = 3;

        /**
         * Consulted up to three times per frame, so it should return the same value within one
         * frame.
         */
        int readType();
        /**
         * The pixels are tightly packed RGBA bytes, width * 4 per row, with the buffer positioned
         * at 0 and the rows ordered bottom-up, as glReadPixels returns them.
         */
        void readDonePixels(ByteBuffer pixels, int width, int height);
        void readDoneBitmap(Bitmap bitmap, int width, int height);
    }

    public interface RecordRuntimeListener {
        /**
         * Returning false only logs a warning; the frame is still read back and swapped.
         */
        boolean hasAvailableFrame();
    }

    public ZYRecordSurface(Surface surface, ZYGPURender renderer) {
        // With a null surface nothing is set up, so makeCurrent, swapBuffers and
        // setPresentationTime all do nothing and renderer stays null.
        if (surface == null) return;
        this.renderer = renderer;

        ResourcesUtils.pprintln("ZYRecordSurface", "create ZYRecordSurface...");
        if (renderer != null) {
            // Making the renderer's context current first lets eglGetCurrentContext in eglSetup
            // return it as the share context, so textures created there are visible to the new
            // context.
            renderer.makeCurrent();
        }
        mSurface = surface;
        eglSetup();
        // eglSetup never binds the new context, so this only re-selects the renderer's context for
        // the caller.
        if (renderer != null) {
            renderer.makeCurrent();
        }
    }

    /**
     * Does the same as the other constructor, but the setup runs inside a Runnable passed to
     * render.waitGPUEvent; render must not be null here.
     */
    public ZYRecordSurface(final Surface surface, ZYGPURender render, boolean asyncContext) {
        if (surface == null) return;
        this.renderer = render;
        this.mSurface = surface;

        ResourcesUtils.pprintln("ZYRecordSurface", "create ZYRecordSurface...");
        render.waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                if (renderer != null) {
                    renderer.makeCurrent();
                }
                eglSetup();
                if (renderer != null) {
                    renderer.makeCurrent();
                }
            }
        });
    }

    public void setSurface(final Surface surface) {
        // Identity check: passing the current Surface again does nothing.
        if (mSurface == surface) return;
        final ZYRecordSurface s = this;
        if (renderer != null) {
            renderer.addGPUEvent(new Runnable() {
                @Override
                public void run() {
                    // release also releases the old Surface and clears the encode and runtime
                    // listeners, so those must be set again afterwards; the image reading listener
                    // is kept.
                    s.release();
                    mSurface = surface;
                    if (mSurface != null) {
                        // release has just made the renderer current, so the new context again
                        // shares with it.
                        s.eglSetup();
                    }
                    s.renderer.makeCurrent();
                }
            });
        }
    }

    public void release() {
        ResourcesUtils.pprintln("ZYRecordSurface", "release ZYRecordSurface...");
        if (mEGLSurface != null) {
            // Unbinding first means the surface and context are no longer current when they are
            // destroyed, so EGL frees them right away.
            EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(mEGLDisplay, mEGLSurface);
            EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(mEGLDisplay);
            mEGLDisplay = null;
            mEGLContext = null;
            mEGLSurface = null;
        }
        // Runs even when no EGL surface was ever created.
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        mSavedEglDisplay             = null; // Saved EGL display handle when swapping context.
        mSavedEglDrawSurface         = null; // Saved EGL draw surface handle when swapping context.
        mSavedEglReadSurface         = null; // Saved EGL read surface handle when swapping context.
        mSavedEglContext             = null; // Saved EGL context handle when swapping context.

        listener = null;
        runtimeListener = null;
        if (renderer != null) {
            renderer.makeCurrent();
        }
    }

    @Override
    public Surface getSurface() {
        return mSurface;
    }

    @Override
    public void makeCurrent() {
        // Throws when EGL rejects the binding; does nothing if no window surface exists.
        if (mEGLSurface != null && !EGL14.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    @Override
    public boolean swapBuffers() {
        // Returns false when no window surface exists, and updateRecordWithTime logs that as a
        // failed swap.
        if (mEGLSurface != null) return EGL14.eglSwapBuffers(mEGLDisplay, mEGLSurface);
        return false;
    }

    @Override
    public void setPresentationTime(long nsecs) {
        // The time is in nanoseconds; a failure is only logged, and the caller still swaps the
        // frame.
        if (mEGLSurface != null && !EGLExt.eglPresentationTimeANDROID(mEGLDisplay, mEGLSurface, nsecs)) {
            ResourcesUtils.pprintln("ZYRecordSurface", "eglPresentationTime failed! time=" + nsecs);
        }
    }

    private void eglSetup() {
        if (mSurface == null) {
            return;
        }

        mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (mEGLDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        // eglInitialize writes the major version into index 0 and the minor version into index 1,
        // overwriting the 2 and the 0.
        int[] version = new int[]{2, 0};
        if (!EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1)) {
            mEGLDisplay = null;
            throw new RuntimeException("unable to initialize EGL14");
        }

        // Configure EGL for recording and OpenGL ES 2.0.
        int[] attribList = new int[]{EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        // Only one config is requested, and the first match serves both the context and the window
        // surface.
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(mEGLDisplay, attribList, 0, configs, 0, configs.length, numConfigs, 0) || numConfigs[0] <= 0) {
            throw new RuntimeException("unable to find RGB888+recordable ES2 EGL config");
        }

        int[] contextAttrib = new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // The share context is whatever is current on this thread; if nothing is current,
        // EGL_NO_CONTEXT is passed and the new context shares nothing.
        mEGLContext = EGL14.eglCreateContext(mEGLDisplay, configs[0], EGL14.eglGetCurrentContext(), contextAttrib, 0);
        if (mEGLContext == null || mEGLContext.equals(EGL14.EGL_NO_CONTEXT)) {
            throw new RuntimeException("null context");
        }

        // Create a window surface, and attach it to the Surface we received.
        int[] surfaceAttribs = new int[]{EGL14.EGL_NONE};
        // The window surface uses the same config as the context, so the two can be made current
        // together.
        mEGLSurface = EGL14.eglCreateWindowSurface(mEGLDisplay, configs[0], mSurface, surfaceAttribs, 0);
        if (mEGLSurface == null || mEGLSurface.equals(EGL14.EGL_NO_SURFACE)) {
            throw new RuntimeException("surface was null");
        }
    }

    /**
     * Only stores the size; the render targets read it through getWidth and getHeight.
     */
    public void setOutputSize(int width, int height) {
        sWidth = width;
        sHeight = height;
    }

    public int getSrcWidth(){
        return width;
    }

    public int getSrcHeight(){
        return height;
    }

    public int getWidth(){
        return sWidth;
    }

    public int getHeight(){
        return sHeight;
    }

    public void startRecord() {
        // Cleared so that the next recorded frame captures a fresh first timestamp.
        firtTimestamp = 0;
        mStartRecord = true;
    }

    public void stopRecord() {
        mStartRecord = false;
    }

    private void updateRecord() {
        if (!mStartRecord) return;
        // Uses the wall clock rather than a frame time.
        setPresentationTime(System.nanoTime());
        swapBuffers();
    }

    private void updateRecordWithTime(float seconds, int width, int height) {
        // The size is stored before the recording check, so getSrcWidth and getSrcHeight follow
        // the frames even while recording is stopped.
        this.width = width;
        this.height = height;
        if (!mStartRecord) return;
        if (firtTimestamp == 0) {
            firtTimestamp = System.nanoTime();
        }
        // Drains before this frame is swapped, so the listener sees what earlier frames produced.
        if (listener != null) {
            listener.drain();
        }

        if (runtimeListener != null) {
            if (!runtimeListener.hasAvailableFrame()) {
                ResourcesUtils.pprintln("ZYRecordSurface", "------WARNING: record has not available video frame input, drop frame.");
            }
        }

        if (readingListener != null) {
            // Four bytes per pixel, so 1280 x 720 gives 3,686,400 bytes, allocated on every frame;
            // glReadPixels reads from the framebuffer bound in the current GL context.
            ByteBuffer buffer = ByteBuffer.allocate(width * height * 4);
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            ((Buffer) buffer).rewind();
            if (readingListener.readType() == ImageReadingListener.ReadRGBAPixels) {
                readingListener.readDonePixels(buffer, width, height);
            } else
            if (readingListener.readType() == ImageReadingListener.ReadBitmap) {
                // ARGB_8888 bitmaps store their bytes in RGBA order in memory, so the GL bytes
                // copy over without any conversion.
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(buffer);
                readingListener.readDoneBitmap(bitmap, width, height);
            } else
            if (readingListener.readType() == ImageReadingListener.ReadAll) {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(buffer);
                ((Buffer) buffer).rewind();
                readingListener.readDonePixels(buffer, width, height);
                readingListener.readDoneBitmap(bitmap, width, height);
            }
        }
        if (mSurface != null) {
            // Converts seconds to nanoseconds in float math; for example, 1.5 s gives
            // 1,500,000,000 ns.
            long timestamp = (long)(seconds * 1000000000.0f);
            ResourcesUtils.pprintln("ZYRecordSurface", "timestamp=" + timestamp);
            if (_presentRealTime) {
                setPresentationTime(timestamp);
            } else {
                long nsecs = System.nanoTime();
                setPresentationTime(nsecs);
            }
            // A failed swap is only logged; that frame is lost, but recording continues.
            if (!swapBuffers()) {
                ResourcesUtils.pprintln("ZYRecordSurface", "swapbuffer failed! time=" + seconds);
            }
        }
    }

    /**
     * Captures this thread's current display, draw and read surfaces and context so that
     * restoreRenderState can bind them again.
     */
    private void saveCurrentRenderState() {
        mSavedEglDisplay            = EGL14.eglGetCurrentDisplay();
        mSavedEglDrawSurface        = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        mSavedEglReadSurface        = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        mSavedEglContext            = EGL14.eglGetCurrentContext();
    }

    private void restoreRenderState() {
        // Rebinds only if a save has happened since the last restore or release; the
        // renderer.makeCurrent call below runs in either case, so when a renderer is set its
        // context ends up current.
        if (mSavedEglDrawSurface != null) {
            EGL14.eglMakeCurrent(mSavedEglDisplay, mSavedEglDrawSurface, mSavedEglReadSurface, mSavedEglContext);
        }
        mSavedEglDisplay            = null;
        mSavedEglDrawSurface        = null;
        mSavedEglReadSurface        = null;
        mSavedEglContext            = null;

        if (renderer != null) {
            renderer.makeCurrent();
        }
    }

    public void setRuntimeListener(RecordRuntimeListener listener) {
        this.runtimeListener = listener;
    }

    public void setImageReadingListener(ImageReadingListener listener) {
        readingListener = listener;
    }

    public void setEncodeListener(EncodeDrainListener listener) {
        this.listener = listener;
    }

    /**
     * Deletes any existing file first; PNG is lossless, so the quality value of 90 has no effect,
     * and I/O errors are only printed.
     */
    private void saveBitmap(Bitmap bm, String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out;
        try{
            out = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            Log.d("bitmap", "已经保存");
        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }
}
