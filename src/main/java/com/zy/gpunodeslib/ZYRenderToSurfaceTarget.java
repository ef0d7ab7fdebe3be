/*
 * A render target with only a surface: it reports no texture and a size of 0. Each render call
 * copies the input texture onto its ZYRecordSurface, with the timestamp converted to seconds.
 */
package com.zy.gpunodeslib;

import android.view.Surface;

public class ZYRenderToSurfaceTarget implements ZYRenderTargetDelegate {

    private ZYRecordSurface mTargetSurface;

    public ZYRenderToSurfaceTarget(Surface surface, ZYGPURender render) {
        mTargetSurface = new ZYRecordSurface(surface, render, true);
        mTargetSurface.startRecord();
    }

    public ZYRenderToSurfaceTarget(ZYRecordSurface surface) {
        mTargetSurface = surface;
        mTargetSurface.startRecord();
    }

    /**
     * 0 tells callers there is no texture to read from.
     */
    @Override
    public int getTexture() {
        return 0;
    }
    @Override
    public int getWidth() {return 0;}
    @Override
    public int getHeight() {return 0;}

    @Override
    public void render(int input, int inputWidth, int inputHeight, long timestampInUS) {
        // Texture name 0 means there is no input, so nothing is drawn.
        if (mTargetSurface == null || input == 0) {
            return;
        }
        // Uses the same fallback as ZYRenderTarget: an output size of 0 takes the input size.
        int width = mTargetSurface.getWidth() > 0 ? mTargetSurface.getWidth() : inputWidth;
        int height = mTargetSurface.getHeight() > 0 ? mTargetSurface.getHeight() : inputHeight;
        ZYNativeLib.ZYCopyTexture2Surface(input, false, mTargetSurface, width, height, null, timestampInUS / 1000000.0f);
    }

    @Override
    public void releaseGLResource() {
        // This also releases the wrapped Android Surface through ZYRecordSurface.release.
        if (mTargetSurface != null) {
            mTargetSurface.stopRecord();
            mTargetSurface.release();
            mTargetSurface = null;
        }
    }
}
