/*
 * Copies an input texture into a texture it holds, onto a ZYRecordSurface, or to both, through
 * native copy calls. The constructor used decides which of the two is set. render checks each one
 * separately, and releaseGLResource frees both.
 */
package com.zy.gpunodeslib;

import android.view.Surface;

public class ZYRenderTarget implements ZYRenderTargetDelegate {
    private int mTexture = 0;
    private int mWidth = 0;
    private int mHeight = 0;
    private ZYRecordSurface mTargetSurface = null;

    /**
     * Takes ownership of the given texture: releaseGLResource frees it with ZYReleaseTexture.
     */
    public ZYRenderTarget(int texture, int width, int height) {
        mTexture = texture;
        mWidth = width;
        mHeight = height;
    }

    /**
     * A target with only a surface; its width and height stay 0.
     */
    public ZYRenderTarget(Surface surface, ZYGPURender render) {
        mTargetSurface = new ZYRecordSurface(surface, render, true);
        mTargetSurface.startRecord();
    }

    public ZYRenderTarget(final ZYGPURender render, final int width, final int height) {
        // The fields are set inside the Runnable, so until it has run, getTexture returns 0 and
        // render skips the texture copy.
        render.waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                mTexture = ZYNativeLib.ZYGenTextureWithSize(width, height);
                mWidth = width;
                mHeight = height;
            }
        });
    }

    /**
     * Starts recording on the given surface, which also resets that surface's first timestamp.
     */
    public ZYRenderTarget(ZYRecordSurface surface) {
        mTargetSurface = surface;
        mTargetSurface.startRecord();
    }

    @Override
    public int getTexture() {
        return mTexture;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    public ZYRecordSurface getSurface() {
        return mTargetSurface;
    }

    @Override
    public void render(int input, int inputWidth, int inputHeight, long timestampInUS) {
        if (mTexture != 0) {
            renderToTexture(mTexture, mWidth, mHeight, null, input, false);
        }
        if (mTargetSurface != null) {
            renderToSurface(mTargetSurface, input, false, inputWidth, inputHeight, null, timestampInUS);
        }
    }

    private void renderToTexture(int targetTexture, int texWidth, int texHeight, float[] mtx, int input, boolean flipH) {
        if (targetTexture == 0) {
            return;
        }
        ZYNativeLib.ZYCopyTextureWithMatrix(targetTexture, input, flipH, texWidth, texHeight, mtx);
    }

    private void renderToSurface(ZYRecordSurface surface, int fromTexture, boolean flipH, int inputWidth, int inputHeight, float[] mtx, long timeInUS) {
        if (mTargetSurface == null) {
            return;
        }
        // An output size of 0 falls back to the input size; for example, setOutputSize(0, 0) with
        // a 1920 x 1080 input copies at 1920 x 1080.
        int width = mTargetSurface.getWidth() > 0 ? mTargetSurface.getWidth() : inputWidth;
        int height = mTargetSurface.getHeight() > 0 ? mTargetSurface.getHeight() : inputHeight;
        // Converts microseconds to seconds; for example, 33,333 us becomes about 0.0333 s.
        ZYNativeLib.ZYCopyTextureToSurface(fromTexture, surface, width, height, mtx, timeInUS / 1000000.0f);
    }

    @Override
    public void releaseGLResource() {
        if (mTexture != 0) {
            ZYNativeLib.ZYReleaseTexture(mTexture);
            mTexture = 0;
        }
        if (mTargetSurface != null) {
            mTargetSurface.stopRecord();
            // This also releases the wrapped Android Surface.
            mTargetSurface.release();
            mTargetSurface = null;
        }
    }
}
