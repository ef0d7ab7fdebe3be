/*
 * Declares the callbacks of a GPU view or projection. Almost all are void notifications; the three
 * viewOnTouch methods answer with a boolean, and the output group trades buffers with the caller.
 * Times are floats, while the output methods take presentationTimeUs as an int.
 */
package com.zy.gpunodeslib;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.MotionEvent;

import java.nio.ByteBuffer;

/**
 * Callbacks of a GPU view or projection: gestures on the blank area and on stickers, the video
 * timeline, life cycle, filters and data output.
 */
public interface ZYGPUViewListener {
    /**
     * Gestures that land where no sticker is; each receives the raw MotionEvent.
     */
    void viewOnBlankTouchDown(MotionEvent event);
    void viewOnBlankTouchMove(MotionEvent event);
    void viewOnBlankLongPress(MotionEvent event);
    void viewOnBlankClicked(MotionEvent event);
    void viewOnBlankDoubleClicked(MotionEvent event);
    void viewOnBlankLongPressEnded(MotionEvent event);
    void viewOnBlankTouchUp(MotionEvent event);

    /**
     * Touches that involve a sticker: each gets the event, an int flag, the current sticker and
     * its ZYStickerHandler, and returns a boolean to the caller.
     */
    boolean viewOnTouchDown(MotionEvent event, int flag, ZYSticker currentSticker, ZYStickerHandler handler);
    boolean viewOnTouchMove(MotionEvent event, int flag, ZYSticker currentSticker, ZYStickerHandler handler);
    boolean viewOnTouchUp(MotionEvent event, int flag, ZYSticker currentSticker, ZYStickerHandler handler);

    /**
     * Sticker events; moving and scaling also carry a point, and scaling its x and y factors.
     */
    void stickerOnClicked(ZYSticker sticker);
    void stickerOnDoubleClicked(ZYSticker sticker);
    void stickerOnLongPress(ZYSticker sticker);
    void stickerOnLongPressEnded(ZYSticker sticker);
    void stickerOnTouchDown(ZYSticker sticker);
    void stickerOnTouchUp(ZYSticker sticker);
    void stickerOnRemoved(ZYSticker sticker);
    void stickerOnMoving(ZYSticker sticker, PointF pointF);
    void stickerOnScaling(ZYSticker sticker, PointF pointF, float scaleX, float scaleY);

    /**
     * Timeline events for a clip, each with a float time; projectionWillEnding gets the album time
     * instead.
     */
    void videoWillStartInTransition(ZYVideo video, float time);
    void videoStartedInTransition(ZYVideo video, float time);
    void videoEndedInTransition(ZYVideo video, float time);
    void videoWillStartOutTransition(ZYVideo video, float time);
    void videoStartedOutTransition(ZYVideo video, float time);
    void videoEndedOutTransition(ZYVideo video, float time);
    void videoStarted(ZYVideo video, float time);
    void videoEnded(ZYVideo video, float time);
    void videoRemoved(ZYVideo video, float time);
    void projectionWillEnding(float albumTime);

    void GPUViewInitializedDone();
    void gpuviewDestroyDone();

    void applyFilterDone(int index, ZYVideo video);
    void applyCustomFilterDone(int index, Bitmap bitmap);

    /**
     * Export exchange: the caller is given a ByteBuffer for a frame's pixels, receives the filled
     * data with its size, clip index and a done flag, and reports progress and the final clip
     * count.
     */
    ByteBuffer requireOutputPixelBuffer(int videoIndex, int videoWidth, int videoHeight, int presentationTimeUs);
    void outputData(ByteBuffer buffer, int presentationTimeUs, int width, int height, int videoIndex, float duration, boolean done);
    /**
     * Pixels requested here are handed back to releaseRequirePixelsFrame with the same video and
     * time.
     */
    byte[] requirePixelsFrameAtTime(ZYVideo video, int[] outWidth, float time);
    void releaseRequirePixelsFrame(ZYVideo video, byte[] pixels, float time);
    void outputProgress(float output, float aPGSValue);
    void outputDidEnded(int videoCount);
}
