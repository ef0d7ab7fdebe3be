/*
 * Wraps a native video node so Java code can feed it frames, timing, transitions and colour
 * settings. The constructor queues the native node's creation on the GL event queue, so getNode()
 * returns 0 until that event has run. Setters first store their value in a public field and then
 * either call ZYNativeLib directly, when a node exists, or queue a GL event that reads the handle
 * when it runs. The frame input methods are ignored while the video is closed, and they share one
 * static frame counter across all instances. Time, transition, filter and surface work is passed
 * on to ZYUIUtils.
 */
package com.zy.gpunodeslib;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;

public class ZYVideo implements ZYUIDelegate {
    /**
     * Native handle: 0 until the queued creation event runs and again after releaseNode. It is
     * volatile because the GL thread writes it and callers read it.
     */
    private volatile long _node_handle = 0;
    /**
     * When true, the input and presentation methods return at once; the native node is kept.
     */
    private boolean _closed = false;
    private ZYVideoSurface mVideoSurface = null;
    public boolean mNativeRemoved = false;
    /**
     * Static, so it counts frames pushed through the counting input methods by every ZYVideo. The
     * first-frame copy path runs only while it is still 0.
     */
    private static int _frameCount = 0;
    public int recordInputCount = 0;
    public @ZYVideo.ZYPixelsFormat
    int pixelsFormat = 0;
    public int videoTag = 0;  // 0 - default
    public float frameRate = 30.f;  // default 30 frameRate per second
    public float currentTime = 0;
    public float startTime = 0;
    public float endTime = 5e20f;
    public float transitionDuration = 2f;
    public String inTransitionName = null;
    public String outTransitionName = null;
    public @ZYVideo.VideoPaddingMode
    int paddingMode = VideoPaddingMode.Default; // position mode
    public @ZYVideo.VideoRotationMode
    int rotationMode = VideoRotationMode.NoRotaion;
    public int pixelsWidth = 0;
    /**
     * Set by the input methods to max(stride, width). The native calls still receive the raw
     * stride argument.
     */
    public int pixelsStride = 0;
    public int pixelsHeight = 0;
    public String filterName = null;
    public String lutImageName = null;
    public int currentFilterTag = -2; // initial value is void. -2 is commonFilter -1 is filter nil
    public float lutStrength = 1;
    public float exposure = 0.0f;
    public float contrast = 0.0f;
    public float saturation = 0.0f;
    public float hue = 0.0f;
    public float temperature = 0.0f;
    /**
     * Filled by setCropRect in the order left, top, right, bottom.
     */
    public float[] cropRect = new float[4]; // left, top, right, bottom
    public float speed = 1.0f;
    public boolean _ignoreTransition = false;

    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoPaddingMode {
        int BlackPad = 0,           // 黑边
                GlassBlur = 1,      // 磨砂玻璃
                GreatBlur = 2,      // 毛玻璃，高斯模糊
                AspectCrop = 3,     // 裁剪
                Default = BlackPad; // 默认黑边
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoRotationMode {
        int NoRotaion = 0,                  // 无旋转
                RotationLeft = 1,           //　逆时针90度
                RotationRight = 2,          // 顺时针90度
                VerticalFlip = 3,           // 垂直翻转
                HorizontalFlip = 4,         // 水平翻转,镜像
                VerticalFlipRotationRight = 5,   // 垂直翻转后再顺时针旋转90度
                HorizontalFlipRotationRight = 6, // 水平翻转后再顺时针旋转90度
                Rotation180degree = 7;      // 顺时针180度
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ZYPixelsFormat {
        int PixelsFormatRGBA = 0,           //RGBA32
                PixelsFormatARGB = 1,       //ARGB32
                PixelsFormatRGB32 = 2,
                PixelsFormatRGB24 = 3,
                PixelsFormatARGB4444 = 4,
                PixelsFormatRGBA4444 = 5,
                PixelsFormatRGB565 = 6,
                PixelsFormatRGB555 = 7,     //没有A
                PixelsFormatYUV420P_YU12 = 8,   // YUV420P 即 YU12 YUVI420
                PixelsFormatYUV_I420 = 8,
                PixelsFormatYUV420P = 8,
                PixelsFormatYUV422P = 9,
                PixelsFormatAlphaOnly = 10,
                PixelsFormatYUV422SP = 11,
                PixelsFormatYUV422I_UYVY = 12,      // UYVY form
                PixelsFormatYUV422I = 12,
                PixelsFormatYUV422I_YUYV = 13,      // YUYV form
                PixelsFormatYUV444 = 14,
                PixelsFormatYUV444I = 14,
                PixelsFormatYUV420P_YV12 = 15,      // YV12
                PixelsFormatYUV420SP = 16,
                PixelsFormatYUV420SP_NV12 = 16,     // UV Interleaved
                PixelsFormatYUV420SP_NV21 = 17;
    }

    /**
     * The creation event reads startTime, endTime and the transition names when it runs, not when
     * it is queued.
     */
    public ZYVideo() {
        super();
        this.startTime = 0;
        this.endTime = 5e20f;
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                _node_handle = ZYNativeLib.createZYVideoWithTime(startTime, endTime, inTransitionName, outTransitionName);
            }
        });
    }

    public ZYVideo(float startTime, float endTime, final String inTransitionName, final String outTransitionName) {
        super();
        this.startTime = startTime;
        this.endTime = endTime;
        this.inTransitionName = inTransitionName;
        this.outTransitionName = outTransitionName;

        // An in-transition whose program needs more than one input is dropped here, so the video
        // is created without an in-transition.
        if (inTransitionName != null) {
            if (ZYNativeLib.ZYTransitionInputCountForProgram(inTransitionName) > 1) {
                ResourcesUtils.pprintln("ZYVideo", "Warning! in transition cannot set with two videos's transition (" + inTransitionName + ")");
                this.inTransitionName = null;
            }
        }

        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                // Reads the fields through ZYVideo.this, so an in-transition cleared above is
                // passed as null.
                _node_handle = ZYNativeLib.createZYVideoWithTime(ZYVideo.this.startTime, ZYVideo.this.endTime,
                        ZYVideo.this.inTransitionName, ZYVideo.this.outTransitionName);
            }
        });

    }

    /**
     * The size is stored even when no surface exists yet, so getVideoSurface can apply it when it
     * creates one.
     */
    public void setVideoSize(int width, int height) {
        this.pixelsWidth = width;
        this.pixelsHeight = height;
        if (mVideoSurface != null) {
            mVideoSurface.setSurfaceSize(width, height);
        }
    }

    @Override
    public long createViewNodeWithRect(RectF rect) {
        return 0;
    }

    @Override
    public void uiInit() {

    }

    /**
     * Gets the surface from ZYUIUtils on the first call and caches it. A removed native node only
     * causes a log line; the lookup still runs.
     */
    public ZYVideoSurface getVideoSurface() {
        if (mNativeRemoved) {
            ResourcesUtils.pprintln("ZYVideo", "ERROR: get ZYVideoSurface. video has been removed.");
        }
        if (mVideoSurface == null) {
            mVideoSurface = ZYUIUtils.getVideoSurface(this);
            if (mVideoSurface != null) {
                // The stored size is applied only when both sides are positive, e.g. 1280x720 is
                // applied but 0x720 is skipped.
                if (pixelsWidth > 0 && pixelsHeight > 0) {
                    mVideoSurface.setSurfaceSize(pixelsWidth, pixelsHeight);
                }
            }
        }

        return mVideoSurface;
    }

    /**
     * Releases the surface and clears the cache, so the next getVideoSurface fetches a new one.
     */
    public void releaseVideoSurface() {
        if (mVideoSurface != null) {
            mVideoSurface.release();
            mVideoSurface = null;
        }
    }

    public void prepareSeekTime() {
        if (mVideoSurface != null) {
            mVideoSurface.prepareSeekTime();
        }
    }

    public void setCropRect(float left, float top, float right, float bottom) {
        this.cropRect[0] = left;
        this.cropRect[1] = top;
        this.cropRect[2] = right;
        this.cropRect[3] = bottom;
        ZYUIUtils.setVideoCropRect(this, left, top, right, bottom);
    }

    /**
     * Stores the time and queues the bitmap. The pending figure is the global count after
     * increment minus the native input count, e.g. 12 pushed and 9 consumed logs 3.
     */
    public void inputBitmap(Bitmap bitmap, float time) {
        if (_closed) {
            return;
        }
        this.currentTime = time;
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.videoPutBitmapAtTime(getNode(), bitmap, time);
            }
        });
        long pendingFrames = ++_frameCount - ZYNativeLib.videoInputFrameCount(getNode());
        ResourcesUtils.pprintln("ZYVideo", "input frame count=" + ZYVideo._frameCount + ", tmpCount=" + pendingFrames);
    }

    public void inputFrameWithPixels(byte[] buffer, int width, int stride, int height, float time) {
        if (_closed) {
            return;
        }

        // Keeps the larger of stride and width, e.g. width 720 with stride 0 gives 720.
        if (stride >= width) {
            pixelsStride = stride;
        } else {
            pixelsStride = width;
        }

        this.currentTime = time;
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                // Sends the current pixelsFormat field as read when the event runs, together with
                // the array's full length.
                ZYNativeLib.videoInputBufferWithFormatAtTime(getNode(), buffer, width, stride, height, buffer.length, pixelsFormat, time);
            }
        });
    }

    /**
     * Queues a format test without checking _closed and without touching currentTime or the frame
     * counter.
     */
    public void testFormat(byte[] rgbabuffer, int width, int height, int format, float time) {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.videoTestFormat(getNode(), rgbabuffer, width, height, format, time);
            }
        });
    }

    public void inputFrameWithBytebuffer(ByteBuffer buffer, int width, int stride, int height, float time) {
        if (_closed) {
            return;
        }

        if (stride >= width) {
            pixelsStride = stride;
        } else {
            pixelsStride = width;
        }

        this.currentTime = time;
        // Rewinding sets the position to 0, so the copy below takes the whole buffer up to its
        // limit.
        buffer.rewind();

        // While no frame has been counted yet, the bytes are copied into a fresh array and sent
        // through inputFrameWithPixels. That path runs the stride and time steps again.
        if (ZYVideo._frameCount == 0) {
            byte array[] = new byte[buffer.limit() - buffer.position()];
            buffer.get(array);
            inputFrameWithPixels(array, width, stride, height, time);
        } else {
            // The duplicate has its own position but shares its content with the caller's buffer,
            // so the caller must not overwrite that content before the queued event has run.
            final ByteBuffer duplicate = buffer.duplicate();
            duplicate.rewind();
            ZYUIUtils.queueGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.videoInputFrameWithBytebuffer(getNode(), duplicate, width, stride, height, duplicate.limit(), pixelsFormat, time);
                }
            });
        }

        long pendingFrames = ++_frameCount - ZYNativeLib.videoInputFrameCount(getNode());
        ResourcesUtils.pprintln("ZYVideo", "input frame count=" + ZYVideo._frameCount + ", tmpCount=" + pendingFrames);
    }

    /**
     * Callbacks around the processing of one buffer. Which thread calls them, and whether a buffer
     * is passed, depends on the path taken in inputBytebuffer.
     */
    public interface ZYVideoFrameProcessListerner {
        void frameWillBeginProcess();

        void frameProcessDone(ByteBuffer buffer, int pass);
    }

    /**
     * Like inputFrameWithBytebuffer, but it brackets the work with listener callbacks and hands
     * back the pass value unchanged.
     */
    public void inputBytebuffer(ByteBuffer buffer, int width, int stride, int height, float time, final ZYVideoFrameProcessListerner processListerner, int pass) {
        if (_closed) {
            return;
        }

        if (stride >= width) {
            pixelsStride = stride;
        } else {
            pixelsStride = width;
        }

        this.currentTime = time;
        buffer.rewind();

        // First-frame path: both callbacks run on the calling thread, and frameProcessDone
        // receives the original buffer once the bytes have been copied and queued.
        if (ZYVideo._frameCount == 0) {
            if (processListerner != null) {
                processListerner.frameWillBeginProcess();
            }
            byte array[] = new byte[buffer.limit() - buffer.position()];
            buffer.get(array);
            inputFrameWithPixels(array, width, stride, height, time);
            if (processListerner != null) {
                processListerner.frameProcessDone(buffer, pass);
            }
        } else {
            final ByteBuffer duplicate = buffer.duplicate();
            duplicate.rewind();
            // Queued path: both callbacks run inside the GL event, and frameProcessDone receives
            // null. A listener must therefore accept a null buffer.
            ZYUIUtils.queueGLEvent(new Runnable() {
                @Override
                public void run() {
                    if (processListerner != null) {
                        processListerner.frameWillBeginProcess();
                    }
                    ZYNativeLib.videoInputFrameWithBytebuffer(getNode(), duplicate, width, stride, height, duplicate.limit(), pixelsFormat, time);
                    if (processListerner != null) {
                        processListerner.frameProcessDone(null, pass);
                    }
                }
            });
        }

        long pendingFrames = ++_frameCount - ZYNativeLib.videoInputFrameCount(getNode());
        ResourcesUtils.pprintln("ZYVideo", "input frame count=" + ZYVideo._frameCount + ", tmpCount=" + pendingFrames);
    }

    /**
     * Updates pixelsFormat only when the format changes. The queued call passes the format
     * argument itself, not the field.
     */
    public void inputFrameWithFormat(final byte[] buffer, final int width, final int stride, final int height, final @ZYVideo.ZYPixelsFormat int format, final float time) {
        if (_closed) {
            return;
        }

        if (stride >= width) {
            pixelsStride = stride;
        } else {
            pixelsStride = width;
        }

        // setPixelsFormat also queues a native format update, which is placed ahead of this
        // frame's event.
        if (this.pixelsFormat != format) {
            this.setPixelsFormat(format);
        }

        this.currentTime = time;
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.videoInputBufferWithFormatAtTime(getNode(), buffer, width, stride, height, buffer.length, format, time);
            }
        });
    }

    /**
     * Advance variants neither update currentTime nor bump the frame counter.
     */
    public void advanceInputBitmap(Bitmap bitmap, float time) {
        if (_closed) {
            return;
        }

        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.videoAdvanceInputBitmapAtTime(getNode(), bitmap, time);
            }
        });
    }

    public void advanceInputFrameWithPixels(final byte[] buffer, final int width, final int stride, final int height, final float time) {
        if (_closed) {
            return;
        }

        if (stride >= width) {
            pixelsStride = stride;
        } else {
            pixelsStride = width;
        }

        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.videoAdvanceInputBufferWithFormatAtTime(getNode(), buffer, width, stride, height, buffer.length, pixelsFormat, time);
            }
        });
    }

    /**
     * Unlike inputFrameWithFormat, the queued call reads the pixelsFormat field when it runs. A
     * format change made after this call would therefore apply to this frame too.
     */
    public void advanceInputFrameWithFormat(final byte[] buffer, final int width, final int stride, final int height, final @ZYVideo.ZYPixelsFormat int format, final float time) {
        if (_closed) {
            return;
        }

        if (stride >= width) {
            pixelsStride = stride;
        } else {
            pixelsStride = width;
        }

        if (this.pixelsFormat != format) {
            this.setPixelsFormat(format);
        }

        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.videoAdvanceInputBufferWithFormatAtTime(getNode(), buffer, width, stride, height, buffer.length, pixelsFormat, time);
            }
        });
    }

    /**
     * Returns false and logs when the native node has not been created yet.
     */
    public boolean hasCacheFrame() {
        if (getNode() != 0) {
            return ZYNativeLib.videoHasCacheFrame(getNode());
        } else {
            ResourcesUtils.pprintln("ZYVideo", "-------faild! video node has not been created!------");
        }
        return false;
    }

    /**
     * Without a node, nothing is queued and currentTime is left unchanged; only a log line is
     * written.
     */
    public void signalNewFrameAtTime(float time) {
        if (getNode() != 0) {
            this.currentTime = time;
            ZYUIUtils.queueGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.videoSignalNewFrameAtTime(getNode(), time);
                }
            });
        } else {
            ResourcesUtils.pprintln("ZYVideo", "-------- video node not create -------");
        }
    }

    /**
     * Queued without a _closed check, so it also runs on a closed video.
     */
    public void clearAdvanceFrame() {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.videoClearAdvanceFrame(getNode());
            }
        });
    }

    /**
     * Before the node exists, the answer comes from the stored transition names.
     */
    public boolean containTransition() {
        if (getNode() != 0) {
            return ZYNativeLib.videoContainTransition(getNode());
        } else {
            return (this.inTransitionName != null || this.outTransitionName != null);
        }
    }

    public boolean containInTransition() {
        if (getNode() != 0) {
            return ZYNativeLib.videoContainInTransition(getNode());
        } else {
            return this.inTransitionName != null;
        }
    }

    public boolean containOutTransition() {
        if (getNode() != 0) {
            return ZYNativeLib.videoContainOutTransition(getNode());
        } else {
            return this.outTransitionName != null;
        }
    }

    public boolean isTransitionAtTime(float time) {
        if (getNode() != 0) {
            return ZYNativeLib.videoIsTransitionAtTime(getNode(), time);
        } else {
            return ZYUIUtils.isVideoTransitionAtTime(this, time);
        }
    }

    /**
     * Without a node, the in-transition window is the open interval from startTime to startTime +
     * transitionDuration * speed. For example, start 0, duration 2 and speed 1.5 give (0, 3), so
     * times 0 and 3 are both outside it.
     */
    public boolean isInTransitionAtTime(float time) {
        if (getNode() != 0) {
            return ZYNativeLib.videoIsInTransitionAtTime(getNode(), time);
        } else {
            if (this.inTransitionName != null) {
                if (time > this.startTime && time < (this.startTime + this.transitionDuration * this.speed)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Without a node, the window bounds come from ZYUIUtils and both ends are excluded.
     */
    public boolean isOutTransitionAtTime(float time) {
        if (getNode() != 0) {
            return ZYNativeLib.videoIsOutTransitionAtTime(getNode(), time);
        } else {
            if (this.outTransitionName != null) {
                if (time > outTransitionStartTime() && time < outTransitionEndTime()) {
                    return true;
                }
            }
            return false;
        }
    }

    public void remove() {
        ZYUIUtils.removeVideo(this);
    }

    /**
     * With a node, the native call runs on the calling thread; otherwise it is deferred to the GL
     * queue. The refresh is requested in both cases.
     */
    public void setVideoPaddingMode(final int paddingMode) {
        this.paddingMode = paddingMode;
        if (getNode() != 0) {
            ZYNativeLib.videoSetPaddingMode(getNode(), paddingMode);
        } else {
            ZYUIUtils.queueGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.videoSetPaddingMode(getNode(), paddingMode);
                }
            });
        }
        ZYUIUtils.reflushVideo();
    }

    /**
     * Always queued, unlike the padding setter, and followed by a refresh.
     */
    public void setVideoRotationMode(final int rotationMode) {
        this.rotationMode = rotationMode;
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.videoSetRotationMode(getNode(), rotationMode);
            }
        });
        ZYUIUtils.reflushVideo();
    }

    /**
     * The queued event reads the field rather than the argument, so if several calls are queued,
     * each event sends the latest value.
     */
    public void setPixelsFormat(final int format) {
        this.pixelsFormat = format;
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.videoSetPixelsFormat(getNode(), pixelsFormat);
            }
        });
    }

    /**
     * The same multi-input rule as in the constructor clears the in-transition. ZYUIUtils then
     * receives the names as they were filtered.
     */
    public void setTransition(String inTransition, String outTransition) {
        this.inTransitionName = inTransition;
        this.outTransitionName = outTransition;
        if (inTransition != null) {
            if (ZYNativeLib.ZYTransitionInputCountForProgram(inTransition) > 1) {
                ResourcesUtils.pprintln("ZYVideo", "Warning! in transition cannot set with two videos's transition (" + inTransition + ")");
                this.inTransitionName = null;
            }
        }

        // These branches only pick the log text. When both names are null, the last branch logs
        // both as null.
        if (outTransition != null && inTransition != null) {
            ResourcesUtils.pprintln("ZYVideo", "setTransition inTransition=" + inTransition + " outTransition=" + outTransition);
        } else if (outTransition != null) {
            ResourcesUtils.pprintln("ZYVideo", "setTransition inTransition=null outTransition=" + outTransition);
        } else {
            ResourcesUtils.pprintln("ZYVideo", "setTransition inTransition=" + inTransition + " outTransition=null");
        }

        ZYUIUtils.setVideoTransition(this, this.inTransitionName, this.outTransitionName);
    }

    public void setTransitionDuration(float duration) {
        this.transitionDuration = duration;
        ZYUIUtils.setVideoTransitionDuration(this, duration);
    }

    public void resetTime(float startTime, float endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        ZYUIUtils.resetVideoTime(this, startTime, endTime);
    }

    /**
     * Playback length in real time, e.g. start 2, end 12 and speed 2 give 5.
     */
    public float realTimeLength() {
        return (this.endTime - this.startTime) / this.speed;
    }

    public void setSpeed(final float speed) {
        // A speed at or below 0.05, including zero and negative values, falls back to 1.0. For
        // example, 0.05 becomes 1.0 and 0.06 is kept.
        this.speed = (speed <= 0.05f) ? 1.0f : speed;
        if (getNode() != 0) {
            ZYNativeLib.videoSetSpeed(getNode(), this.speed);
        } else {
            ZYUIUtils.queueGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.videoSetSpeed(getNode(), ZYVideo.this.speed);
                }
            });
        }
        // Passes the unchanged start and end again so that ZYUIUtils can recompute timing with the
        // new speed.
        ZYUIUtils.resetVideoTime(this, this.startTime, this.endTime);
    }

    public void setVideoTag(final int tag) {
        this.videoTag = tag;
        if (getNode() != 0) {
            ZYNativeLib.nodeSetTag(getNode(), this.videoTag);
        } else {
            ZYUIUtils.queueGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.nodeSetTag(getNode(), tag);
                }
            });
        }
    }

    public void seekAtTime(float currentTime) {
        this.currentTime = currentTime;
        ZYUIUtils.seekVideoAtTime(this, currentTime);
    }

    public float getBaseTime() {
        if (getNode() == 0) {
            ResourcesUtils.pprintln("getBaseTime", "getBaseTime before video native init");
        }
        // Only a log line warns that the node does not exist yet; the value still comes from
        // ZYUIUtils.
        return ZYUIUtils.getVideoBaseTime(this);
    }

    public float getNativeBaseTime() {
        if (getNode() == 0) {
            ResourcesUtils.pprintln("getNativeBaseTime", "getNativeBaseTime before video native init");
        }
        return ZYUIUtils.getVideoNativeBaseTime(this);
    }

    /**
     * Maps global time to media time, e.g. base 10, speed 2 and start 3 turn global 12 into (12 -
     * 10) * 2 + 3 = 7.
     */
    public float videoTimeAtGlobalTime(float globalTime) {
        return (globalTime - getBaseTime()) * this.speed + this.startTime;
    }

    /**
     * Inverse of videoTimeAtGlobalTime: with the same numbers, video time 7 gives (7 - 3) / 2 + 10
     * = 12.
     */
    public float globalTimeAtVideoTime(float videoTime) {
        float b = getBaseTime();
        return (videoTime - this.startTime) / this.speed + b;
    }

    public float inTransitionStartTime() {
        return ZYUIUtils.videoInTransitionStartTime(this);
    }

    public float inTransitionEndTime() {
        return ZYUIUtils.videoInTransitionEndTime(this);
    }

    public float outTransitionStartTime() {
        return ZYUIUtils.videoOutTransitionStartTime(this);
    }

    public float outTransitionEndTime() {
        return ZYUIUtils.videoOutTransitionEndTime(this);
    }

    /**
     * Unlike the other setters, this one uses waitGLEvent instead of queueGLEvent.
     */
    public void setIgnoreTransition(final boolean ignoreTransition) {
        _ignoreTransition = ignoreTransition;

        ZYUIUtils.waitGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.videoSetIgnoreTransition(getNode(), ignoreTransition);
            }
        });
    }

    public void setLut(final int lutType, final String lutName, final int size, final float strength) {
        ZYUIUtils.setVideoLut(this, lutType, lutName, size, strength);
    }

    /**
     * Clamps to [0, 1], e.g. 1.4 becomes 1 and -0.2 becomes 0.
     */
    public void setLutStrength(float strength) {
        if (strength < 0) {
            strength = 0;
        } else if (strength > 1) {
            strength = 1;
        }
        this.lutStrength = strength;
        ZYUIUtils.setVideoLutStrength(this, this.lutStrength);
    }

    /**
     * Each value is clamped to [-1, 1] before it is stored, e.g. 1.7 becomes 1. All five are then
     * sent together, so each single-value setter below resends the other four stored values.
     */
    public void setExposureTone(float exposure, float contrast, float saturation, float hue, float temperature) {
        if (exposure < -1) {
            exposure = -1;
        } else if (exposure > 1) {
            exposure = 1;
        }
        this.exposure = exposure;

        if (contrast < -1) {
            contrast = -1;
        } else if (contrast > 1) {
            contrast = 1;
        }
        this.contrast = contrast;

        if (saturation < -1) {
            saturation = -1;
        } else if (saturation > 1) {
            saturation = 1;
        }
        this.saturation = saturation;

        if (hue < -1) {
            hue = -1;
        } else if (hue > 1) {
            hue = 1;
        }
        this.hue = hue;

        if (temperature < -1) {
            temperature = -1;
        } else if (temperature > 1) {
            temperature = 1;
        }
        this.temperature = temperature;

        ZYUIUtils.setVideoExposureTone(this, this.exposure, this.contrast, this.saturation, this.hue, temperature);
    }

    public void setExposure(float exposureValue) {
        this.setExposureTone(exposureValue, this.contrast, this.saturation, this.hue, this.temperature);
    }

    public void setContrast(float contrastValue) {
        this.setExposureTone(this.exposure, contrastValue, this.saturation, this.hue, this.temperature);
    }

    public void setSaturation(float saturationValue) {
        this.setExposureTone(this.exposure, this.contrast, saturationValue, this.hue, this.temperature);
    }

    public void setHue(float hueValue) {
        this.setExposureTone(this.exposure, this.contrast, this.saturation, hueValue, this.temperature);
    }

    public void setTemperature(float temperatureValue) {
        this.setExposureTone(this.exposure, this.contrast, this.saturation, this.hue, temperatureValue);
    }

    /**
     * Sets all five tone values to zero through the same path.
     */
    public void removeExposureTone() {
        this.setExposureTone(0, 0, 0, 0, 0);
    }

    /**
     * The filter methods return silently when no node exists yet; unlike the padding and speed
     * setters, nothing is deferred.
     */
    public void setFilterWithEffectName(final int filterTag, final String effectName) {
        if (getNode() == 0) {
            return;
        }
        ZYUIUtils.setVideoFilterWithEffectName(this, filterTag, effectName);
    }

    public void setFilterWithEffectGroupDescription(final int filterTag, final String groupDescription) {
        if (getNode() == 0) {
            return;
        }
        ZYUIUtils.setVideoFilterWithEffectGroupDescription(this, filterTag, groupDescription);
    }

    public void setFilterParam(String paramName, ZYValue value) {
        if (getNode() == 0) {
            return;
        }
        ZYUIUtils.setVideoFilterParam(this, paramName, value);
    }

    public void setFilterParamForEffect(String effectName, String paramName, ZYValue value) {
        if (getNode() == 0) {
            return;
        }
        ZYUIUtils.setVideoFilterParamForEffect(this, effectName, paramName, value);
    }

    public void removeFilter() {
        if (getNode() == 0) {
            return;
        }
        ZYUIUtils.removeVideoFilter(this);
    }

    public void open() {
        _closed = false;
    }

    public void close() {
        _closed = true;
    }

    public boolean isClosed() {
        return _closed;
    }

    /**
     * Restores padding, rotation, LUT and tone fields to their defaults. It leaves crop, speed,
     * timing and transitions unchanged, then applies the defaults natively.
     */
    public void reset() {
        this.paddingMode = 0;
        this.rotationMode = 0;
        this.filterName = null;
        this.lutImageName = null;
        this.lutStrength = 1.0f;
        this.exposure = 0.0f;
        this.contrast = 0.0f;
        this.saturation = 0.0f;
        this.hue = 0.0f;
        this.temperature = 0.0f;

        if (getNode() != 0) {
            ZYNativeLib.videoSetPaddingMode(getNode(), this.paddingMode);
            ZYNativeLib.videoSetRotationMode(getNode(), this.rotationMode);
            ZYNativeLib.videoSetContrastTone(getNode(), this.exposure, this.contrast, this.saturation, this.hue, this.temperature);
            // Passes a null lookup name with size 8 and strength 1.0, followed by closing the tone
            // and link filters.
            ZYNativeLib.videoSetLookupFilter(getNode(), null, 8, 1.0f);
            ZYNativeLib.videoCloseContrastToneFilter(getNode());
            ZYNativeLib.videoCloseLinkFilter(getNode());
        } else {
            // The deferred path reads the fields when the event runs, so a setter called in
            // between changes what it sends.
            ZYUIUtils.queueGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.videoSetPaddingMode(getNode(), paddingMode);
                    ZYNativeLib.videoSetRotationMode(getNode(), rotationMode);
                    ZYNativeLib.videoSetContrastTone(getNode(), exposure, contrast, saturation, hue, temperature);
                    ZYNativeLib.videoSetLookupFilter(getNode(), null, 8, 1.0f);
                    ZYNativeLib.videoCloseContrastToneFilter(getNode());
                    ZYNativeLib.videoCloseLinkFilter(getNode());
                }
            });
        }
    }


    /**
     * Does nothing while closed or before a surface has been obtained.
     */
    public void presentationAtTime(float globalTime) {
        if (_closed) {
            return;
        }
        if (mVideoSurface != null) {
            mVideoSurface.presentationAtTime(globalTime);
        }
    }

    public void presentationAfterDelayTime(float delayTime, float nextGlobalTime) {
        if (_closed) {
            return;
        }
        if (mVideoSurface != null) {
            mVideoSurface.presetationAfterDelayTime(delayTime, nextGlobalTime);
        }
    }

    public boolean isNativeRemoved() {
        return mNativeRemoved;
    }


    /**
     * A zero node marks the video as natively removed, and any other value clears that mark at
     * once.
     */
    @Override
    public void setNode(final long node) {
        if (node == 0) {
            mNativeRemoved = true;
        } else {
            mNativeRemoved = false;
        }
        // When a different handle is already held, releasing it and storing the new one both
        // happen in a queued event. Until that event runs, getNode still returns the old handle.
        if (_node_handle != 0 && _node_handle != node) {
            ZYUIUtils.queueGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.ZYRelease(_node_handle);
                    _node_handle = node;
                }
            });
        } else {
            _node_handle = node;
        }
    }

    @Override
    public long getNode() {
        return _node_handle;
    }

    /**
     * Queues releaseNode only if a handle exists, so repeated calls after a release queue nothing.
     */
    @Override
    public void recycleNode() {
        if (getNode() != 0) {
            ZYUIUtils.queueGLEvent(new Runnable() {
                @Override
                public void run() {
                    releaseNode();
                }
            });
        }
    }

    /**
     * The field is cleared before the native release, so code that reads getNode afterwards sees 0
     * rather than a released handle.
     */
    public void releaseNode() {
        long node = getNode();
        _node_handle = 0;
        ZYNativeLib.ZYRelease(node);
        mNativeRemoved = true;
    }

    /*********** System Override Methods **************/
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Release is queued on the GL thread rather than done inside the finalizer.
        recycleNode();
    }
}
