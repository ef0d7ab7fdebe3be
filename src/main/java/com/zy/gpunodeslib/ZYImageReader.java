/*
 * Wraps an ImageReader whose surface receives frames, and turns each acquired frame into an
 * ARGB_8888 Bitmap handed to one listener. Frames arrive through mOnImageAvailableListener on the
 * given handler, which takes either the newest image or drains the queue, and passes each image to
 * outputImage. Images in format 35 are converted pixel by pixel from three planes in
 * outputNV20Image, and other images are copied row by row from plane 0. When acquiring throws
 * UnsupportedOperationException, the reader is closed and rebuilt with the next format in the
 * cycle, and the listener is told, so callers must fetch getSurface again to feed the new reader.
 */
package com.zy.gpunodeslib;

import android.graphics.Bitmap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.view.Surface;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class ZYImageReader {

    private static final String TAG = "ZYImageReader";//添加log Tag

    private ImageReader mImageReader;
    private int mWidth;
    private int mHeight;

    private Handler mBackgroundHandler = null;
    /**
     * Format passed to ImageReader.newInstance; it starts at 1 and only tryToChangeOtherFormat
     * advances it.
     */
    private int mReaderFormat = 1;

    /**
     * When true, each callback takes only the newest queued image; when false, it loops until the
     * queue is empty.
     */
    public boolean bJustAcquireLatestImage = false;// 用来设置是否只获取最新的一帧图像
    //接口
    public interface ZYImageReaderListener
    {
        public void imageReaderOnAvailable(Bitmap bm);
        public void imageReaderFormatChanged();
    }

    /**
     * Single listener; when null, frames are still converted and then dropped.
     */
    public ZYImageReaderListener listener = null;

    //构造函数
    public ZYImageReader(int width, int height, Handler backgroundHandler)
    {
        mWidth = width;
        mHeight = height;
        mBackgroundHandler = backgroundHandler;
        // maxImages of 2 caps how many images can be held open at once; conversions posted in the
        // latest-image path keep their images open until they run.
        mImageReader = ImageReader.newInstance(width, height, mReaderFormat, 2);
        mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, backgroundHandler);
    }

    /**
     * 35 change to 1, 1 change to 2, 2 change to 35, any other format change to 1.
     */
    private void postChangeFormat(){
        tryToChangeOtherFormat();
    }

    /**
     * try to change to other format, and recreate the image reader with it
     */
    private void tryToChangeOtherFormat(){
        if (mReaderFormat == 35){
            mReaderFormat = 1;
        }
        else if (mReaderFormat == 1) {
            mReaderFormat = 2;
        } else if (mReaderFormat == 2) {
            mReaderFormat = 35;
        } else {
            mReaderFormat = 1;
        }

        ResourcesUtils.pprintln(TAG, "change format to " +mReaderFormat);

        // Clearing the callback before close keeps the old reader from calling back while the new
        // one replaces it.
        if (mImageReader != null) {
            mImageReader.setOnImageAvailableListener(null, null);
            mImageReader.close();
        }
        ImageReader imageReader = ImageReader.newInstance(mWidth, mHeight, mReaderFormat, 3);
        imageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);
        mImageReader = imageReader;
        mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);

        // The listener is notified after the swap, so getSurface already returns the new reader's
        // surface.
        if (listener != null)
            listener.imageReaderFormatChanged();
    }


    /**
     * The surface changes whenever the format is switched, so a surface taken earlier belongs to a
     * closed reader.
     */
    public Surface getSurface(){
        return mImageReader.getSurface();
    }

    public void setImageReaderListener(ZYImageReaderListener l){
        listener = l;
    }

    /**
     * Closes the image after converting it, so the caller must not touch it afterwards.
     */
    private void outputImage(Image image)
    {
        if (35 == image.getFormat())
        {
            outputNV20Image(image);
            return;
        }

        // Process the RGBA frame here
        Image.Plane[] planes = image.getPlanes();
        int w = image.getWidth();
        int h = image.getHeight();


        // Plane 0 is copied row by row into w*h*4 bytes, skipping any padding at the end of each
        // row.
        ByteBuffer planeBuffer = planes[0].getBuffer();
        // rowStride may exceed w*4 when rows are padded; e.g. w=100 and rowStride 416 copy bytes
        // row*416 up to row*416+400. The limit is set before the position because moving the
        // position past the previous row's limit would throw.
        int rowStride = planes[0].getRowStride();
        ByteBuffer buffer = ByteBuffer.allocate(w * h * 4);
        for (int row = 0; row < h; row++) {
            ((Buffer) planeBuffer).limit(row * rowStride + w * 4);
            ((Buffer) planeBuffer).position(row * rowStride);
            buffer.put(planeBuffer);
        }
        ((Buffer) buffer).rewind();
        Bitmap tmpBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        tmpBitmap.copyPixelsFromBuffer(buffer);

        image.close();

        //通知监听的人 image 可用了
        if (listener != null && tmpBitmap != null)
            listener.imageReaderOnAvailable(tmpBitmap);
    }

    private void outputNV20Image(Image image){
        // Process the YUV frame here
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer yBuffer = planes[0].getBuffer();
        ByteBuffer uBuffer = planes[1].getBuffer();
        ByteBuffer vBuffer = planes[2].getBuffer();

        // The output width is the Y row stride, not the image width, so any row padding shows up
        // as extra transparent columns.
        int ySize = planes[0].getRowStride();
        int height = image.getHeight();
        int width = image.getWidth();
        int uRowStride = planes[1].getRowStride();
        int uPixelStride = planes[1].getPixelStride();
        int vRowStride = planes[2].getRowStride();
        int vPixelStride = planes[2].getPixelStride();

        // Absolute puts leave the position at 0, so the bitmap copy reads from the start. Chroma
        // is sampled once per 2x2 block: pixel i=5, j=7 reads u at 2*uRowStride + 3*uPixelStride.
        IntBuffer intBuffer = IntBuffer.allocate(ySize*height);
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                intBuffer.put(i*ySize + j, yuv2rgb(yBuffer.get(i*ySize + j), uBuffer.get(i/2*uRowStride + j/2*uPixelStride), vBuffer.get(i/2*vRowStride + j/2*vPixelStride)));
            }
        }

        // Every plane has been read into intBuffer, so the image can be released before the bitmap
        // is built.
        image.close();

        Bitmap bitmap = Bitmap.createBitmap(ySize, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(intBuffer);

        //通知监听的人 image 可用了
        if (listener != null && bitmap != null)
            listener.imageReaderOnAvailable(bitmap);
    }

    /**
     * Converts one YUV sample to an opaque ARGB_8888 pixel int, packed with red in the low byte
     * as the bitmap stores it in memory, and clamps each channel to 0..255. For example,
     * y=u=v=128 gives 0xFF808080, mid gray.
     */
    private int yuv2rgb(byte y, byte u, byte v){
        int r,g,b;
        double yValue = y & 0xff;
        r = (int) (yValue + 1.4075*((v&0xff) - 128));
        g = (int) (yValue - 0.3455*((u&0xff) - 128) - 0.7169*((v&0xff) - 128));
        b = (int) (yValue + 1.779*((u&0xff) - 128));
        r = r < 0 ? 0 : (r > 255 ? 255 : r);
        g = g < 0 ? 0 : (g > 255 ? 255 : g);
        b = b < 0 ? 0 : (b > 255 ? 255 : b);
        return 0xff000000 | (b<<16) | (g<<8) | r;
    }

    /**
     * Registered on every reader this class creates, so it survives format switches.
     */
    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener()
    {
        @Override
        public void onImageAvailable(ImageReader reader)
        {
            //意味着只获取最新的一帧图像
            if (bJustAcquireLatestImage) {
                Image tmpImage = null;
                try {
                    // Takes the newest image and drops older queued ones; it returns null when
                    // nothing is queued.
                    tmpImage = reader.acquireLatestImage();
                } catch (Exception e) {
                    if (e instanceof java.lang.UnsupportedOperationException)//unsupported exception
                    {
                        postChangeFormat();
                    }
                    return;
                }

                if (tmpImage == null) {
                    return;
                }

                // Posting lets the callback return at once, and the conversion runs later as a
                // separate message on the same handler.
                if (mBackgroundHandler != null) {
                    final Image copyImage = tmpImage;
                    mBackgroundHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            outputImage(copyImage);
                        }
                    });
                }
                else{
                    outputImage(tmpImage);
                }
            }else{//获取所有的帧
                Image tmpImage = null;
                while (true)
                {
                    try
                    {
                        tmpImage = reader.acquireNextImage();
                    }
                    catch (Exception e)
                    {
                        // Any exception ends draining for this callback; only
                        // UnsupportedOperationException triggers a format switch.
                        if (tmpImage != null) tmpImage.close(); tmpImage = null;

                        if (e instanceof java.lang.UnsupportedOperationException)//unsupported exception
                        {
                            postChangeFormat();
                        }

                        break;//exception 认为没有图像了
                    }

                    // acquireNextImage returns null once the queue is empty, which ends the loop.
                    if (tmpImage == null)
                    {
                        break;
                    }
                    outputImage(tmpImage);
                }
            }
        }
    };
}
