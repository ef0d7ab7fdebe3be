/*
 * Turns frames written to getSurface() into a 256 by 156 luminance histogram Bitmap and passes it
 * to the listener. The image-available callback, holding mCloseLock, drops frames while stopped or
 * when the frame-rate scale calls for it, and otherwise hands the frame to
 * convertImageToHistogram, posted to the background handler if there is one. That method chooses a
 * path by image format: the Y plane for YUV_420_888, a decoded bitmap for JPEG, packed pixels for
 * RGBA_8888. Each calc method downsamples, fills the shared histograms array, then draws one bar
 * per gray level; a non-zero debugType replaces the bars with a preview of the image. close() and
 * the posted work check mClosed under the same lock.
 */
package com.zy.gpunodeslib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class HistogramImageReader {

  private Handler mBackgroundHandler = null;
  private ImageReader mImageReader;

  public enum ImageSource {
    Camera(0),
    Others(1);
    final int source;
    ImageSource(int s) {
      source = s;
    }
  };

  private int mWidth, mHeight;
  /**
   * Reused by all three calc methods, each of which zeroes it first; on the callback path the
   * methods run one at a time because they run while mCloseLock is held.
   */
  private int[] histograms = new int[256];

  /**
   * receiveCount counts every frame that reaches the throttle and frameCount counts frames handed
   * on; comparing them decides which frames are dropped.
   */
  private long receiveCount = 0, frameCount = 0;
  public boolean mStop = false;
  private boolean mClosed = false;
  private final Object mCloseLock = new Object();

  public HistogramReaderListener listener = null;

  public int histogramBackgroundColor = Color.argb(255, 10, 10, 10);
  public int histogramWaveColor = Color.argb(255, 255, 255, 255);
  /**
   * Fraction of incoming frames kept; the setter clamps it to 0.05..1, but direct writes to this
   * public field bypass the clamp.
   */
  public float frameRateScale = 1.0f;
  public float waveAmplitude = 0.98f;
  public int downSampleScale = 1; //! 1 不进行降采样
  public boolean autoAdjustWaveAmplitude = true;
  public boolean autoDownSample = true;
  public ImageSource imageSource = null;
  public int debugType = 0; //! 0 none, 表示使用软算法  1 argb  2 gray

  public HistogramImageReader(ImageSource source, int width, int height, Handler backgroundHandler) {
    if (null == source) {
      imageSource = ImageSource.Others;
    } else {
      imageSource = source;
    }
    mWidth = width;
    mHeight = height;
    mBackgroundHandler = backgroundHandler;
    // Camera frames arrive as YUV_420_888, so only the Y plane is read later; other sources use
    // RGBA_8888. Both readers hold two images.
    if (imageSource == ImageSource.Camera) {
      mImageReader = ImageReader.newInstance(mWidth, mHeight, ImageFormat.YUV_420_888, 2);
    } else if (imageSource == ImageSource.Others) {
      mImageReader = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, 2);
    }

    mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);
  }

  public static Size getReaderSize(int ow, int oh) {
    // Rounds the width to the nearest multiple of 64, and the height down to a multiple of 4
    // unless the remainder is 3, in which case it rounds up: 1000x719 gives 1024x720, and 1000x718
    // gives 1024x716. Zero results fall back to 64 and 2.
    int w = (ow + 32) >> 6 << 6, h = (oh + 1 ) >> 2 << 2;
    if (w == 0) {
      w = 64;
    }
    if (h == 0) {
      h = 2;
    }
    return new Size(w, h);
  }

  public Surface getSurface() {
    return mImageReader.getSurface();
  }

  public int getWidth() {
    return mWidth;
  }

  public int getHeight() {
    return mHeight;
  }

  public void setHistogramReaderListener(HistogramReaderListener l) {
    listener = l;
  }

  public interface HistogramReaderListener {
    void histogramOnAvailable(final Bitmap histogramBitmap);
  }

  public void setHistogramBackgroundColor(int color) {
    histogramBackgroundColor = color;
  }

  public void setHistogramWaveColor(int color) {
    histogramWaveColor = color;
  }

  public void setFrameRateScale(float rate) {
    if (rate < 0.05f) {
      rate = 0.05f;
    } else if (rate > 1.0f) {
      rate = 1.0f;
    }
    frameRateScale = rate;
  }

  public void setWaveAmplitude(float amplitude) {
    if (amplitude < 0.0f) {
      amplitude = 0.0f;
    } else if (amplitude > 1.0f) {
      amplitude = 1.0f;
    }
    waveAmplitude = amplitude;
  }

  public void setAutoDownSample(boolean autoDown) {
    autoDownSample = autoDown;
  }

  public void setDownSampleScale(int ds) {
    if (ds < 1) {
      ds = 1;
    }
    downSampleScale = ds;
  }

  public void close() {
    mStop = true;
    // Taking the lock means the reader is not closed while a callback or posted conversion is
    // mid-frame; posted work that runs afterwards sees mClosed and only closes its image.
    synchronized (mCloseLock) {
      mBackgroundHandler = null;
      mImageReader.setOnImageAvailableListener(null, null);
      mClosed = true;
      mImageReader.close();
    }
  }

  public void stop() {
    mStop = true;
  }

  public void start() {
    mStop = false;
  }

  public boolean isStop() {
    return mStop;
  }

  public Bitmap calcImageGrayHistogram(Bitmap bmp) {
    int rowWidth = bmp.getWidth();
    int height = bmp.getHeight();
    int downSample = downSampleScale;
    // Auto mode keys on the longer side: above 1920 it samples every fourth row and column, above
    // 960 every second, otherwise every pixel. Example: 1280x720 samples a 640x360 grid.
    if (autoDownSample) {
      int mayWidthOrHeight = Math.max(rowWidth, height);
      if (mayWidthOrHeight > 1920) {
        downSample = 4;
      } else if (mayWidthOrHeight > 960) {
        downSample = 2;
      } else {
        downSample = 1;
      }
    } else {
      if (downSample < 1) {
        downSample = 1;
      }
    }
    for (int i = 0; i < 256; i++) {
      histograms[i] = 0;
    }
    int maxCount = 0, red, green, blue, gray;
    int rgb;
    for (int y = 0; y < height; y+= downSample) {
      for (int x = 0; x < rowWidth; x += downSample) {
        rgb = bmp.getPixel(x, y);
        red = (rgb >> 16) & 0xff;
        green = (rgb >> 8) & 0xff;
        blue = ((rgb) & 0xff);
        // Weights 38, 75 and 15 sum to 128, so shifting right by 7 keeps gray within 0..255; white
        // gives 255*128>>7 = 255.
        gray = (red*38 + green*75 + blue*15) >> 7;
        histograms[gray] += 1;
        if (maxCount < histograms[gray]) {
          maxCount = histograms[gray];
        }
      }
    }

    // createBitmap reads only the first 256*156 entries; pixel (x, y) is index y*256+x.
    int[] rgbs = new int[256 * 156 * 4];

    float readerAmplitude = waveAmplitude;
    // Auto mode ignores waveAmplitude and adds 20 to the peak so the tallest bar stays below the
    // top. Example: a peak of 80 becomes 100, so that bin draws 12480/100 = 124 wave rows under 32
    // background rows.
    if (autoAdjustWaveAmplitude) {
      maxCount += 20;
      readerAmplitude = 1.0f;
    }

    float scaleX = (float)rowWidth/256, scaleY = (float)height / 156;

    if (debugType == 0) {
      int yh = 0;
      // Column x shows gray level x; yh is the first wave row counted from the top, so bars grow
      // upward from the bottom.
      for (int x = 0; x < 256; x++) {
        yh = (int) (histograms[x]*156*readerAmplitude);
        yh = 156 - yh/maxCount;
        for (int y = 0; y < yh; y++) {
          rgbs[y*256 + x] = histogramBackgroundColor;
        }
        for (int y = yh; y < 156; y++) {
          rgbs[y*256 + x] = histogramWaveColor;
        }
      }
    } else {
      // A non-zero debugType replaces the bars with the source scaled to 256x156 by nearest-pixel
      // sampling, shown in grey.
      for (int x = 0; x < 256; x++) {
        for (int y = 0; y < 156; y++) {
          rgb = bmp.getPixel((int) (x * scaleX), (int)(y * scaleY));
          red = (rgb >> 16) & 0xff;
          green = (rgb >> 8) & 0xff;
          blue = ((rgb) & 0xff);
          gray = (red*38 + green*75 + blue*15) >> 7;
          rgbs[y*256 + x] = 0xff000000 | gray << 16 | gray << 8 | gray;
        }
      }
    }
    return Bitmap.createBitmap(rgbs, 256, 156, Bitmap.Config.ARGB_8888);
  }

  /**
   * rowWidth is the buffer's row stride, which convertImageToHistogram takes from plane 0, and
   * each byte is used directly as a luminance value.
   */
  public Bitmap calcLuminaceHistogram(ByteBuffer buffer, int rowWidth, int height) {
    int downSample = downSampleScale;
    // Same downsampling thresholds as calcImageGrayHistogram.
    if (autoDownSample) {
      int mayWidthOrHeight = Math.max(rowWidth, height);
      if (mayWidthOrHeight > 1920) {
        downSample = 4;
      } else if (mayWidthOrHeight > 960) {
        downSample = 2;
      } else {
        downSample = 1;
      }
    } else {
      if (downSample < 1) {
        downSample = 1;
      }
    }
    for (int i = 0; i < 256; i++) {
      histograms[i] = 0;
    }
    int maxCount = 0, yValue = 0;
    for (int y = 0; y < height; y+= downSample) {
      // Bounded by buffer.limit(), so an index past the end of the plane stops the row instead of
      // throwing.
      for (int x = 0; x < rowWidth && y*rowWidth + x < buffer.limit(); x += downSample) {
        yValue = buffer.get(y*rowWidth + x)&0xff;
        histograms[yValue] += 1;
        if (maxCount < histograms[yValue]) {
          maxCount = histograms[yValue];
        }
      }
    }

    float readerAmplitude = waveAmplitude;
    if (autoAdjustWaveAmplitude) {
      maxCount += 20;
      readerAmplitude = 1.0f;
    }

    int[] rgbs = new int[256 * 156 * 4];
    float scaleX = (float)rowWidth/256, scaleY = (float)height / 156;
    if (debugType == 0) {
      int yh = 0;
      for (int x = 0; x < 256; x++) {
        yh = (int) (histograms[x]*156*readerAmplitude);
        yh = 156 - yh/maxCount;
        for (int y = 0; y < yh; y++) {
          rgbs[y*256 + x] = histogramBackgroundColor;
        }
        for (int y = yh; y < 156; y++) {
          rgbs[y*256 + x] = histogramWaveColor;
        }
      }
    } else {
      for (int x = 0; x < 256; x++) {
        // The same limit check ends a preview column early instead of reading past the buffer.
        for (int y = 0; y < 156 && (int)(y * scaleY)*rowWidth + (int)(x * scaleX) < buffer.limit(); y++) {
          yValue = buffer.get((int)(y * scaleY)*rowWidth + (int)(x * scaleX))&0xff;
          rgbs[y*256 + x] = 0xff000000 | yValue << 16 | yValue << 8 | yValue;
        }
      }
    }
    return Bitmap.createBitmap(rgbs, 256, 156, Bitmap.Config.ARGB_8888);
  }

  /**
   * Indexes y*width+x with no row padding, and takes red from the low byte, green from the next
   * byte and blue from the third.
   */
  public Bitmap calcRGBAHistogram(IntBuffer buffer, int width, int height) {
    int downSample = downSampleScale;
    if (autoDownSample) {
      int mayWidthOrHeight = Math.max(width, height);
      if (mayWidthOrHeight > 1920) {
        downSample = 4;
      } else if (mayWidthOrHeight > 960) {
        downSample = 2;
      } else {
        downSample = 1;
      }
    } else {
      if (downSample < 1) {
        downSample = 1;
      }
    }
    for (int i = 0; i < 256; i++) {
      histograms[i] = 0;
    }
    int maxCount = 0, red, green, blue, yValue = 0;
    for (int y = 0; y < height; y+= downSample) {
      for (int x = 0; x < width; x += downSample) {
        int rgba = buffer.get(y*width + x);
        red = (rgba & 0xff);
        green = (rgba >> 8) & 0xff;
        blue = ((rgba >> 16) & 0xff);
        yValue = (red*38 + green*75 + blue*15) >> 7;
        histograms[yValue] += 1;
        if (maxCount < histograms[yValue]) {
          maxCount = histograms[yValue];
        }
      }
    }

    float readerAmplitude = waveAmplitude;
    if (autoAdjustWaveAmplitude) {
      maxCount += 20;
      readerAmplitude = 1.0f;
    }

    int[] rgbs = new int[256 * 156 * 4];
    float scaleX = (float)width/256, scaleY = (float)height / 156;

    if (debugType == 0) {
      int yh = 0;
      for (int x = 0; x < 256; x++) {
        yh = (int) (histograms[x]*156*readerAmplitude);
        yh = 156 - yh/maxCount;
        for (int y = 0; y < yh; y++) {
          rgbs[y*256 + x] = histogramBackgroundColor;
        }
        for (int y = yh; y < 156; y++) {
          rgbs[y*256 + x] = histogramWaveColor;
        }
      }
    } else if (debugType == 1) {
      for (int x = 0; x < 256; x++) {
        for (int y = 0; y < 156; y++) {
          rgbs[y*256 + x] = buffer.get((int)(y * scaleY) * width + (int)(x * scaleX));
        }
      }
    } else if (debugType == 2) {
      for (int x = 0; x < 256; x++) {
        for (int y = 0; y < 156; y++) {
          int origin = buffer.get((int)(y * scaleY) * width + (int)(x * scaleX));
          red = (origin & 0xff);
          green = (origin >> 8) & 0xff;
          blue = ((origin >> 16) & 0xff);
          yValue = (red*38 + green*75 + blue*15) >> 7;
          rgbs[y*256 + x] = 0xff000000 | yValue << 16 | yValue << 8 | yValue;
        }
      }
    }
    return Bitmap.createBitmap(rgbs, 256, 156, Bitmap.Config.ARGB_8888);
  }

  private final ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
    @Override
    public void onImageAvailable(ImageReader reader) {
      // The first check skips the lock for frames that arrive after close; the second, made under
      // the lock, covers a close that finished while this callback was waiting.
      if (mClosed) {
        return;
      }
      synchronized (mCloseLock) {
        if (mClosed) {
          return;
        }
        if (mStop) {
          // Stopped or throttled frames are still acquired and closed so images do not pile up in
          // the reader's two-image queue.
          reader.acquireNextImage().close();
          return;
        }
        // A frame is kept when (int)(receiveCount*frameRateScale) has reached frameCount. With
        // scale 0.5, frames 0, 2 and 4 are kept: frame 1 gives 0, below 1, and is dropped, while
        // frame 2 gives 1, which is not below 1.
        int wantCount = (int)(receiveCount*frameRateScale);
        ++receiveCount;
        if (wantCount < frameCount) {
          reader.acquireNextImage().close();
          return;
        }
        final Image image = reader.acquireNextImage();
        if (mBackgroundHandler != null) {
          mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
              // close() may run between posting and running, so mClosed is checked again and the
              // image is only closed in that case.
              synchronized (mCloseLock) {
                if (mClosed) {
                  image.close();
                  return;
                }
                convertImageToHistogram(image);
              }
            }
          });
        } else {
          convertImageToHistogram(image);
        }
        // Counts frames handed on, including posted ones that have not been converted yet.
        ++frameCount;
      }
    }
  };

  private void convertImageToHistogram(Image image) {
    // With no listener, the image is closed without any work.
    if (listener == null) {
      image.close();
      return;
    }

    Bitmap histogramBitmap = null;
    int imageFormat = image.getFormat();
    if (ImageFormat.YUV_420_888 == imageFormat) {
      Image.Plane[] planes = image.getPlanes();
      histogramBitmap = calcLuminaceHistogram(planes[0].getBuffer(), planes[0].getRowStride(), image.getHeight());
    } else if (ImageFormat.JPEG == imageFormat) {
      ByteBuffer buffer = image.getPlanes()[0].getBuffer();
      byte[] bytes = new byte[buffer.remaining()];
      buffer.get(bytes);
      histogramBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length );
      // With debugType 2, the decoded JPEG itself is passed on instead of a histogram.
      if (debugType != 2) {
        histogramBitmap = calcImageGrayHistogram(histogramBitmap);
      }
    } else if (PixelFormat.RGBA_8888 == imageFormat) {
      Image.Plane[] planes = image.getPlanes();
      int width = image.getWidth();
      int height = image.getHeight();
      // Views plane 0 at four bytes per int; rewind puts the position at 0 for the bulk get below.
      IntBuffer imageBuffer = planes[0].getBuffer().asIntBuffer();
      imageBuffer.rewind();
      if (debugType == 0) {
        histogramBitmap = calcRGBAHistogram(imageBuffer, width, height);
      } else {
        // debugType 1 passes the frame through as a full-size Bitmap, and debugType 2 overwrites
        // each pixel with its grey value, reading by absolute index because the bulk get moved the
        // position.
        int instanc = width * height;
        int[] imageBufferRGBInts = new int[instanc];
        imageBuffer.get(imageBufferRGBInts, 0, instanc);
        if (debugType == 2) {
          for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
              int iBuffer = y * width + x;
              int pixel = imageBuffer.get(iBuffer);
              int red = (pixel & 0xff);
              int green = (pixel >> 8) & 0xff;
              int blue = ((pixel >> 16) & 0xff);
              int yValue = (red * 38 + green * 75 + blue * 15) >> 7;
              imageBufferRGBInts[iBuffer] = 0xff000000 | yValue << 16 | yValue << 8 | yValue;
            }
          }
        }
        histogramBitmap = Bitmap.createBitmap(imageBufferRGBInts, width, height, Bitmap.Config.ARGB_8888);
      }
    }
    if (listener != null && null != histogramBitmap) {
      listener.histogramOnAvailable(histogramBitmap);
    }
    // The image is closed only after the listener call has returned.
    image.close();
  }
}
