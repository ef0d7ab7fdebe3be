package com.zy.gpunodeslib;

/**
 * A 0 from getWidth or getHeight means the target has no fixed size of its own.
 */
public interface ZYRenderTargetDelegate {
    // if target texture exists, return it, usually return zero.
    int getTexture();

    // target texture width in pixels.
    int getWidth();

    // target texture height in pixels.
    int getHeight();

    // render the input texture to process result, or send to output surface.
    void render(int input, int inputWidth, int inputHeight, long timestampInUS);

    // releases the GL resources held by the target.
    void releaseGLResource();
}
