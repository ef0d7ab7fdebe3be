/*
 * Captures frames drawn into getSurface() through an ImageReader, turns each into an ARGB_8888
 * Bitmap and hands it to the listener. A frame is acquired in the image-available callback on the
 * background handler, then converted in a later message on that same handler, or at once when
 * there is no handler. If acquiring throws UnsupportedOperationException, the reader is rebuilt in
 * the next format of a fixed cycle and colorPickerFormatChanged is called, since the old reader
 * and its Surface are closed. YUV_420_888 frames are converted pixel by pixel; other formats are
 * copied at four bytes per pixel.
 */
package com.zy.gpunodeslib;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class ColorPickerReader {

  private Handler mBackgroundHandler = null;
  private ImageReader mImageReader;

  private int mReaderFormat = PixelFormat.RGBA_8888;
  private int mWidth, mHeight;

  public ColorPickerReader(int width, int height, Handler backgroundHandler) {
    mWidth = width;
    mHeight = height;
    mBackgroundHandler = backgroundHandler;
    // The first reader holds at most two images; readers rebuilt in tryToChangeOtherFormat hold
    // three.
    mImageReader = ImageReader.newInstance(mWidth, mHeight, mReaderFormat, 2);
    mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);
  }

  private void postChangeFormat() {
    tryToChangeOtherFormat();
  }

  /**
   * Cycle is RGBA_8888 to RGBX_8888 to YUV_420_888 and back to RGBA_8888; any other value restarts
   * at RGBA_8888. From the initial format, the first failure tries RGBX and the second tries YUV.
   */
  private void tryToChangeOtherFormat() {
    if (mReaderFormat == ImageFormat.YUV_420_888) {
      mReaderFormat = PixelFormat.RGBA_8888;
    } else if (mReaderFormat == PixelFormat.RGBA_8888) {
      mReaderFormat = PixelFormat.RGBX_8888;
    } else if (mReaderFormat == PixelFormat.RGBX_8888) {
      mReaderFormat = ImageFormat.YUV_420_888;
    } else {
      mReaderFormat = PixelFormat.RGBA_8888;
    }

    ResourcesUtils.pprintln("ColorPicker", "change format to " + mReaderFormat);

    if (null != mImageReader) {
      // Detaches and closes the old reader so it stops delivering frames into this object.
      mImageReader.setOnImageAvailableListener(null, null);
      mImageReader.close();
    }

    // Keeps the original width and height; getSurface() now returns this reader's surface, so a
    // caller that fetches it again after colorPickerFormatChanged gets the new one.
    ImageReader newImageReader = ImageReader.newInstance(mWidth, mHeight, mReaderFormat, 3);
    newImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);
    mImageReader = newImageReader;

    mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);

    if (null != listener) {
      listener.colorPickerFormatChanged();
    }
  }

  public Surface getSurface() {
    return mImageReader.getSurface();
  }

  public void setColorPickerReaderListener(ColorPickerReaderListener l) {
    listener = l;
  }

  public interface ColorPickerReaderListener {
    void colorPickerImageOnAvailable(final Bitmap histogramBitmap);
    void colorPickerFormatChanged();
  }

  public ColorPickerReaderListener listener = null;

  private final ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
    @Override
    public void onImageAvailable(ImageReader imageReader) {
      Image tmpImage = null;
      try {
        tmpImage = imageReader.acquireLatestImage();
      } catch (Exception e) {
        //! 避免不同android不同yuv格式都采集不到. 只会采集到一次, 再次采集必丢, 当不能使用YUV格式时
        if (e instanceof UnsupportedOperationException) {
          postChangeFormat();
        }
        return;
      }

      final Image t = tmpImage;
      if (null == t) {
        return;
      }

      // Posting returns from the callback at once; t is closed later by outputImage.
      if (mBackgroundHandler != null) {
        mBackgroundHandler.post(new Runnable() {
          @Override
          public void run() {
            outputImage(t);
          }
        });
      } else {
        outputImage(t);
      }
    }
  };

  /**
   * Plane 0 is copied row by row, skipping any padding at the end of each row.
   */
  private void outputImage(Image image) {
    if (ImageFormat.YUV_420_888 == image.getFormat()) {
      outputNV20Image(image);
      return;
    }
    Image.Plane[] planes = image.getPlanes();
    int width = image.getWidth();
    int height = image.getHeight();
    ByteBuffer planeBuffer = planes[0].getBuffer();
    int rowStride = planes[0].getRowStride();
    ByteBuffer imageBuffer = ByteBuffer.allocate(width * height * 4);
    for (int row = 0; row < height; row++) {
      // Limit is raised before position moves because each row start lies past the previous row's
      // limit, and ByteBuffer.position rejects values above the limit. Example: width 100 and
      // stride 448 copy bytes 896 to 1295 for row 2.
      planeBuffer.limit(row * rowStride + width * 4);
      planeBuffer.position(row * rowStride);
      imageBuffer.put(planeBuffer);
    }
    imageBuffer.rewind();
    Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    newBitmap.copyPixelsFromBuffer(imageBuffer);
    if (listener != null && null != newBitmap) {
      listener.colorPickerImageOnAvailable(newBitmap);
    }
    image.close();
  }

  //decoder output format: YUV420P 、YUV420SP、NV12、NV21
  private void outputNV20Image(Image image) {
    Image.Plane[] planes = image.getPlanes();
    ByteBuffer yBuffer = planes[0].getBuffer();
    ByteBuffer uBuffer = planes[1].getBuffer();
    ByteBuffer vBuffer = planes[2].getBuffer();
    int rowWidth = planes[0].getRowStride();
    int height = image.getHeight();
    int width = image.getWidth();
    int uRowStride = planes[1].getRowStride();
    int uPixelStride = planes[1].getPixelStride();
    int vRowStride = planes[2].getRowStride();
    int vPixelStride = planes[2].getPixelStride();
    // Sized by the Y row stride, not the width, so the bitmap is rowWidth wide and columns from
    // width up to rowWidth stay zero, which is transparent black.
    IntBuffer rgbBuffer = IntBuffer.allocate(rowWidth * height);
    for (int i = 0; i < height; i++) {
      for (int j = 0; j < width; j++) {
        // The Y sample and the output pixel share one index because both use the Y plane's row
        // stride; chroma is read at half resolution in each direction.
        int rgbIndex = i * rowWidth + j;
        // Worked value: with row stride 64 and pixel stride 2, i=5 and j=9 give 2*64 + 4*2 = 136.
        int uIndex = i / 2 * uRowStride + j / 2 * uPixelStride;
        int vIndex = i / 2 * vRowStride + j / 2 * vPixelStride;
        rgbBuffer.put(rgbIndex, yuv2rgb(yBuffer.get(rgbIndex), uBuffer.get(uIndex), vBuffer.get(vIndex)));
      }
    }
    Bitmap newBitmap = Bitmap.createBitmap(rowWidth, height, Bitmap.Config.ARGB_8888);
    // Only absolute puts were used, so the buffer position is still 0 and the copy starts at the
    // first pixel without a rewind.
    newBitmap.copyPixelsFromBuffer(rgbBuffer);
    if (listener != null && null != newBitmap) {
      listener.colorPickerImageOnAvailable(newBitmap);
    }
    image.close();
  }

  /**
   * Converts one sample with fixed coefficients, clamps each channel to 0..255, and packs red into
   * the low byte and blue into bits 16 to 23. Example: y=100, u=128, v=200 gives r=201, g=48,
   * b=100.
   */
  private int yuv2rgb(byte y, byte u, byte v) {
    int r, g, b;
    r = (int) ((y&0xff) + 1.4075 * ((v&0xff) -128));
    g = (int) ((y&0xff) - 0.3455 * ((u&0xff) - 128) - 0.7169 * ((v&0xff) - 128));
    b = (int) ((y&0xff) + 1.779 * ((u&0xff) - 128));
    r = r < 0 ? 0 : (r > 255 ? 255 : r);
    g = g < 0 ? 0 : (g > 255 ? 255 : g);
    b = b < 0 ? 0 : (b > 255 ? 255 : b);
    return 0xff000000 |(b<<16)|(g<<8)|r;
  }
}
