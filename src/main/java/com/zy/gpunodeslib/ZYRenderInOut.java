package com.zy.gpunodeslib;

import android.view.Surface;

/**
 * Pairs a ZYInputSurface with one output target: a texture, a recording Surface, or a
 * caller-supplied target.
 */
public class ZYRenderInOut {

    public ZYInputSurface mInputSurface = null;
    private ZYRenderTargetDelegate mOutputTarget = null;
    private ZYGPURender mRender = null;
    private int mTmpTexture = 0;
    private int outputTexture = 0;
    private int mOutputWidth = 0;
    private int mOutputHeight = 0;

    /**
     * ZYRenderInOut construct method, initialize a texture input and output.
     * produce a input, to receive a texture and output one texture for more process.
     *
     * @render the render to draw.
     * @output output texture.
     * @width texture width.
     * @height texture height.
     */
    public ZYRenderInOut(ZYGPURender render, int output, int width, int height) {
        // The given texture id is wrapped, not created here.
        ZYRenderTarget target = new ZYRenderTarget(output, width, height);
        mOutputTarget = target;
        mInputSurface = new ZYInputSurface(render, target);

        mRender = render;
        outputTexture = output;
        mOutputWidth = width;
        mOutputHeight = height;
    }

    /**
     * ZYRenderInOut construct method, initialize a texture input and surface output.
     * produce a input, to receive a texture and output to surface.
     *
     * @render the render to draw.
     * @output the surface that receives the rendered output.
     * @width output width.
     * @height output height.
     */
    public ZYRenderInOut(ZYGPURender render, Surface output, int snapshotWidth, int snapshotHeight) {
        // EGL setup is queued on the GPU thread. The snapshot size fixes the size drawn into the
        // Surface. startRecord runs again in ZYRenderTarget, which only resets the first
        // timestamp.
        ZYRecordSurface surface = new ZYRecordSurface(output, render, true);
        surface.setOutputSize(snapshotWidth, snapshotHeight);
        surface.startRecord();
        ZYRenderTarget target = new ZYRenderTarget(surface);
        mOutputTarget = target;
        mInputSurface = new ZYInputSurface(render, target);

        mRender = render;
        mOutputWidth = snapshotWidth;
        mOutputHeight = snapshotHeight;
    }

    /**
     * ZYRenderInOut construct method, renders into the given render target.
     *
     * @render the render to draw.
     * @output a rendertarget to render, can be ZYRenderTarget/ZYRenderToSurfaceTarget.
     */
    public ZYRenderInOut(ZYGPURender render, ZYRenderTargetDelegate output) {
        // output may be null. The sizes then stay 0.
        mInputSurface = new ZYInputSurface(render, output);

        if (output != null) {
            mOutputWidth = output.getWidth();
            mOutputHeight = output.getHeight();
        }
    }

    /**
     * add a new filter to the filter list.
     *
     * @filter a new added filter.
     */
    public void addFilter(final ZYRenderTargetDelegate filter) {
        if (mInputSurface != null) {
            mInputSurface.addFilter(filter);
        }
    }

    /**
     * remove a filter from the filter list.
     *
     * @filter a removed filter object.
     */
    public void removeFilter(final ZYRenderTargetDelegate filter) {
        if (mInputSurface != null) {
            mInputSurface.removeFilter(filter);
        }
    }

    /**
     * remove all filters from the filter list.
     *
     */
    public void removeAllFilters() {
        if (mInputSurface != null) {
            mInputSurface.removeAllFilters();
        }
    }

    /**
     * Presentation at a timestamp.
     *
     */
    public void presentationAtTimestamp(long timestampInMs) {
        // The value is passed on unchanged.
        if (mInputSurface != null) {
            mInputSurface.presentationAtTimestamp(timestampInMs);
        }
    }

    /**
     * Input size needed update.
     *
     */
    public void setInputSize(int width, int height) {
        if (mInputSurface != null) {
            mInputSurface.setSurfaceSize(width, height);
        }
    }

    /**
     * Returns null after release().
     */
    public Surface getSurface() {
        if (mInputSurface != null) {
            return mInputSurface.getSurface();
        }
        return null;
    }

    /**
     * The input surface is released first. The output target is released on the GPU thread only
     * when both mRender and mOutputTarget are non-null.
     */
    public void release() {
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }

        if (mRender != null && mOutputTarget != null) {
            mRender.waitGPUEvent(new Runnable() {
                @Override
                public void run() {
                    mOutputTarget.releaseGLResource();
                    mOutputTarget = null;
                }
            });
        }
    }
}
