/*
 * Overrides `ZYFilter.render` so that no filtering happens: the input texture is read back through
 * `ZYNativeLib.ZYReadTextureWithRect` and the bytes go to the registered pixels reader. The read
 * size comes from `getWidth`/`getHeight`, typically set through `setOutputSize`, and falls back to
 * the input size. An explicit rect, an aspect-fit crop or the full frame picks the region read.
 */
package com.zy.gpunodeslib;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.nio.ByteBuffer;

public class ZYFilterPixelsReader extends ZYFilter {

    /**
     * When set, its four values are passed to the native read as given, overriding both aspect-fit
     * and full-frame reads.
     */
    public RectF mPixelsReadRect = null;
    /**
     * Only used when the read size differs from the input size and no rect is set.
     */
    public boolean mAspectFitScale = false;
    @Override
    public void render(int texture, int width, int height, long timestamp){
        if(null != mPixelsReader && mPixelsReader.imageReadType() != FilterPixelsReaderListener.TypeReadNone){
            int readWidth = this.getWidth();
            int readHetght = this.getHeight();
            // Unlike the parent, a zero in either dimension replaces both with the input size.
            if(readWidth == 0 || readHetght == 0){
                readWidth = width;
                readHetght = height;
            }
            byte[] bytes = null;
            if(mPixelsReadRect != null){
                bytes = ZYNativeLib.ZYReadTextureWithRect(texture, width, height, readWidth , readHetght,
                        mPixelsReadRect.left, mPixelsReadRect.top, mPixelsReadRect.right, mPixelsReadRect.bottom);
            }else{
                if(readWidth != width || readHetght != height){
                    if(mAspectFitScale){
                        float scale = 0;
                        float inputAspect = width/(float)height;
                        float readAspect = readWidth/(float)readHetght;
                        // Example: 1920×1080 input read as 720×720 gives readAspect 1 < 1.78,
                        // scale (1080/720)×720/1920 = 0.5625 and offset (1−0.5625)/2 = 0.21875, a
                        // centered horizontal span.
                        if(readAspect < inputAspect){
                            scale = (height/(float)readHetght)*readWidth/(float)width;
                            float xShape = (1 - scale)/2;
                            bytes = ZYNativeLib.ZYReadTextureWithRect(texture, width, height, readWidth , readHetght,
                                    xShape, 0, scale, 1 );
                        }else{
                            // The mirror case for a taller input: the span and offset apply to the
                            // vertical axis instead.
                            scale = (width/(float)readWidth)*readHetght/(float)height;
                            float yShape = (1 - scale)/2;
                            bytes = ZYNativeLib.ZYReadTextureWithRect(texture, width, height, readWidth , readHetght,
                                    0, yShape, 1, scale );
                        }
                    }else{
                        bytes = ZYNativeLib.ZYReadTextureWithRect(texture, width, height, readWidth , readHetght,
                                0, 0, 1, 1);
                    }
                }else{
                    bytes = ZYNativeLib.ZYReadTextureWithRect(texture, width, height, readWidth , readHetght,
                            0, 0, 1, 1);
                }
            }
            // A null result from the native read means no callback is made for this frame.
            if(null != bytes) {
                ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
                byteBuffer.rewind();
                if (mPixelsReader.imageReadType() == FilterPixelsReaderListener.TypeReadRGBAPixels) {
                    mPixelsReader.imageReadDoneWithPixels(byteBuffer, readWidth, readHetght, timestamp);
                } else if (mPixelsReader.imageReadType() == FilterPixelsReaderListener.TypeReadBitmap) {
                    Bitmap bitmap = Bitmap.createBitmap(readWidth, readHetght, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(byteBuffer);
                    mPixelsReader.imageReadDoneWithBitmap(bitmap, readWidth, readHetght, timestamp);
                } else if (mPixelsReader.imageReadType() == FilterPixelsReaderListener.TypeReadAll) {
                    Bitmap bitmap = Bitmap.createBitmap(readWidth, readHetght, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(byteBuffer);
                    // The bitmap copy advanced the position, so the buffer is rewound before the
                    // pixel callback gets the same bytes.
                    byteBuffer.rewind();
                    mPixelsReader.imageReadDoneWithPixels(byteBuffer, readWidth, readHetght, timestamp);
                    mPixelsReader.imageReadDoneWithBitmap(bitmap, readWidth, readHetght, timestamp);
                }
            }
        }
    }
}
