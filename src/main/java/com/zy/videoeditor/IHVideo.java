/*
 * Wraps one native video layer node and the UIView that shows it. Editing state is kept in Java
 * fields: the trim window, speed, transitions, padding, rotation, crop, filters and colour values.
 * Each change is forwarded to the native layer, mostly as Runnables queued through
 * IHUtils.addGPUEvent or UIKitUtils. The node handle stays 0 until the queued creation event runs,
 * and later queued events read getNode() only when they execute. updateEncoder serialises the
 * fields, and updateDecoder replays them through the same setters. Frames come in through the
 * input methods and are presented through IHVideoSurface. The _closed flag gates both paths, and
 * baseTime, startTime and speed map between global and clip time.
 */
package com.zy.videoeditor;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextUtils;

import com.zy.UIKit.NSObject;
import com.zy.UIKit.NSValue;
import com.zy.UIKit.UIKitUtils;
import com.zy.UIKit.UIObject;
import com.zy.UIKit.UIView;
import com.zy.gpunodeslib.ResourcesUtils;
import com.zy.gpunodeslib.ZYNativeLib;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class IHVideo extends NSObject {
    private static final String TAG = "IHVideo";
    /**
     * Static counter shared by every instance; GetVideoIdendify returns its current value and then
     * increments it, so ids run 0, 1, 2 in creation order.
     */
    private static long VIDEO_IDENDIFY = 0;

    /**
     * Native layer handle: 0 until a queued event from init, updateDecoder, copy or setVideoView
     * stores a node, and set back to 0 after ZYRelease runs on the GPU queue.
     */
    private long _node_handle = 0;
    private long _idendify = 0;
    /**
     * Created lazily by getVideoSurface and dropped by releaseVideoSurface; every presentation
     * method is a no-op while it is null.
     */
    private IHVideoSurface mVideoSurface = null;

    /**
     * While true, inputBitmap, inputFrameWithBytebuffer and the presentation methods return at
     * once; close, release and releaseNode set it, and only open clears it.
     */
    private boolean _closed = false;

    public String videoPath = null;
    public boolean cut = false;
    private UIView _videoView = null;
    public int videoTag = 0;

    public float frameRate = 30.0f;
    /**
     * Global timeline position where this clip starts; videoTimeAtGlobalTime and
     * globalTimeAtVideoTime use it as their offset.
     */
    public float baseTime = 0.0f;
    public float currentTime = 0.0f;

    public float startTime = 0.0f;
    /**
     * The default end of 5e20f is also the fallback updateDecoder uses, and it leaves the trim
     * window open-ended until resetTime narrows it.
     */
    public float endTime = 5e20f;

    /**
     * setTransitionDuration writes all three durations together, while setInTransitionDuration and
     * setOutTransitionDuration change only their own side.
     */
    public float transitionDuration = 2.0f;
    public float inTransitionDuration = 2.0f;
    public float outTransitionDuration = 2.0f;

    /**
     * The constructor and setTransition drop an in-transition name when the native library reports
     * that its program takes more than one input.
     */
    public String inTransitionName = null;
    public String outTransitionName = null;

    /**
     * Holds one of the IHVideoPaddingMode values; it is passed to dataSetContentMode when the view
     * is built or when setVideoPaddingMode runs.
     */
    public int paddingMode = IHVideoPaddingMode.BlackPad;
    public int rotationMode = 0;
    public int pixelsFormat = 0;
    public int pixelsWidth = 0;
    /**
     * inputFrameWithBytebuffer sets this to the larger of the row stride and the pixel width.
     */
    public int pixelsStride = 0;
    public int pixelsHeight = 0;

    public String filterName = null;
    public String lutImageName = null;
    /**
     * -2 is the value that removeFilter() and reset restore.
     */
    public int currentFilterTag = -2;
    public float lutStrength = 1.0f;

    /**
     * setExposureTone clamps these colour values into the range -1 to 1 before storing them.
     */
    public float exposure = 0.0f;
    public float contrast = 0.0f;
    public float saturation = 0.0f;
    public float hue = 0.0f;
    public float temperature = 0.0f;
    /**
     * Null until setCropRect runs; after that it holds origin X, origin Y, width and height in
     * that order.
     */
    public float[] cropRect = null;

    /**
     * setSpeed replaces any value of 0.05 or less with 1.0, so the divisions in realTimeLength and
     * globalTimeAtVideoTime get a positive divisor when speed was set through setSpeed.
     */
    public float speed = 1.0f;
    public boolean selected = false;
    public boolean _ignoreTransition = false;
    public boolean freezed = false;

    private IHVideoDecoder mDecoder = null;

    /**
     * mFilter is the single filter attached with layerSetFilter; filters holds the stacked ones
     * attached with layerAddFilter.
     */
    public IHFilter mFilter = null;
    public List<IHFilter> filters = new ArrayList<>();

    /**
     * Unbounded trim window with no transitions; init queues creation of the native node.
     */
    public IHVideo() {
        startTime = 0.0f;
        endTime = 5e20f;

        init();
    }

    /**
     * The trim bounds must be set before init, because the queued creation event reads these
     * fields.
     */
    public IHVideo(float startTime, float endTime) {
        this.startTime = startTime;
        this.endTime = endTime;

        init();
    }

    /**
     * Names are stored before validation so that init sees the final, possibly cleared,
     * in-transition name.
     */
    public IHVideo(float startTime, float endTime, String inTransName, String outTransName) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.inTransitionName = inTransName;
        this.outTransitionName = outTransName;

        // An in transition must be a single-input program; a count above 1 means it mixes two
        // videos, so the name is logged and cleared.
        if (inTransName != null) {
            int count = ZYNativeLib.ZYTransitionInputCountForProgram(inTransName);
            if (count > 1) {
                ResourcesUtils.pprintln(TAG, "Warning! in transition cannot set with two videos's transition (" + inTransName + ")");
                this.inTransitionName = null;
            }
        }

        // Runs last so the queued createZYVideoLayerWithTime receives the trim and transition
        // fields set above.
        init();
    }

    /**
     * Adopts an existing native node instead of creating one; the view is built on the GPU queue,
     * and it binds whatever mDecoder holds when that event runs.
     */
    public IHVideo(final long node) {
        _idendify = GetVideoIdendify();
        _node_handle = node;

        IHUtils.addGPUEvent(new Runnable() {
            @Override
            public void run() {
                _videoView = new UIView(node);
                _videoView.setType(UIObject.UIVIDEOVIEW);
                _videoView._layer.setType(UIObject.UIVIDEOLAYER);
                _videoView.setBindTimeline(mDecoder);
                // Uses IHVideoPaddingMode.Default (14), which equals the BlackPad value that
                // paddingMode starts with.
                _videoView.dataSetContentMode(IHVideoPaddingMode.Default);
            }
        });
    }

    /**
     * Used only by copy; it assigns an id but creates no node, and copy's queued event supplies
     * the handle and view.
     */
    private IHVideo(boolean isCopy) {
        _idendify = GetVideoIdendify();
    }

    private static long GetVideoIdendify() {
        return VIDEO_IDENDIFY++;
    }

    /**
     * In-transition and out-transition durations are written only when their names are non-null,
     * so updateDecoder falls back to 2.0f for an absent side.
     */
    @Override
    public void updateEncoder() {
        encodeString(videoPath, "videoPath");
        encodeBoolean(cut, "cut");
        encodeInteger(videoTag, "videoTag");
        encodeFloat(frameRate, "frameRate");
        encodeFloat(baseTime, "baseTime");
        encodeFloat(currentTime, "currentTime");

        encodeFloat(startTime, "startTime");
        encodeFloat(endTime, "endTime");

        encodeFloat(transitionDuration, "transitionDuration");
        if (inTransitionName != null) {
            encodeFloat(inTransitionDuration, "inTransitionDuration");
            encodeString(inTransitionName, "inTransitionName");
        }

        if (outTransitionName != null) {
            encodeFloat(outTransitionDuration, "outTransitionDuration");
            encodeString(outTransitionName, "outTransitionName");
        }

        encodeInteger(paddingMode, "paddingMode");
        encodeInteger(rotationMode, "rotationMode");

        // The x, y, width and height values go into the RectF slots left, top, right and bottom;
        // updateDecoder reads the same slots back into setCropRect, so the order survives a round
        // trip.
        if (cropRect != null) {
            encodeRect(new RectF(cropRect[0], cropRect[1], cropRect[2], cropRect[3]), "cropRect");
        }

        encodeFloat(speed, "speed");
        encodeBoolean(freezed, "freezed");

        // Before encoding, the view is re-bound to the current decoder so that the encoded view
        // reflects it.
        if (_videoView != null) {
            if (mDecoder != null) {
                _videoView.setBindTimeline(mDecoder);
            }
            encodeObject(_videoView, "_videoView");
        }

        if (mFilter != null) {
            encodeObject(mFilter, "mFilter");
        }
    }

    /**
     * Plain fields are assigned directly, while the native-backed settings are staged in locals
     * and applied through setters so that the native layer receives them. resetTime comes last and
     * sets the final startTime and endTime.
     */
    @Override
    public void updateDecoder() {
        videoPath = decodeString("videoPath");
        cut = decodeBoolean("cut");
        videoTag = decodeInteger("videoTag");
        frameRate = decodeFloat("frameRate");
        currentTime = decodeFloat("currentTime");
        endTime = decodeFloat("endTime");
        baseTime = decodeFloat("baseTime");

        final float ttStartTime = decodeFloat("startTime");
        // When no end time was encoded, 5e20f is used, matching the field default.
        final float ttEndTime = decodeFloatDefault("endTime", 5e20f);
        transitionDuration = decodeFloatDefault("transitionDuration", 2.0f);
        final float ttIntransDuration = decodeFloatDefault("inTransitionDuration", 2.0f);
        final float ttOutTransDuration = decodeFloatDefault("outTransitionDuration", 2.0f);

        final String inTransName = decodeString("inTransitionName");
        final String outTransName = decodeString("outTransitionName");

        // When no padding mode was encoded, Default (14) is used.
        final int ttPaddingMode = decodeIntegerDefault("paddingMode", IHVideoPaddingMode.Default);
        final int ttRotationMode = decodeIntegerDefault("rotationMode", 0);

        final RectF ttCropRect = decodeRect("cropRect");

        final float ttSpeed = decodeFloatDefault("speed", 1.0f);
        freezed = decodeBoolean("freezed");

        final String videoViewJson = decodeObject("_videoView");

        // GPU线程初始化videoView
        if (!TextUtils.isEmpty(videoViewJson)) {
            IHUtils.addGPUEvent(new Runnable() {
                @Override
                public void run() {
                    // A node already exists when a constructor's queued init ran first; the view
                    // state is then decoded onto that node. Otherwise a node is created from the
                    // decoded trim times and transition names.
                    if (_node_handle != 0) {
                        if (_videoView == null) {
                            _videoView = new UIView(_node_handle);
                        }

                        _videoView.decode(videoViewJson);
                        _videoView.setType(UIObject.UIVIDEOVIEW);
                        _videoView._layer.setType(UIObject.UIVIDEOLAYER);
                        _videoView.setBindTimeline(mDecoder);
                        _videoView.dataSetContentMode(IHVideoPaddingMode.Default);
                    }
                    else {

                        _node_handle = ZYNativeLib.createZYVideoLayerWithTime(ttStartTime, ttEndTime, inTransName, outTransName);
                        _videoView = new UIView(_node_handle);
                        _videoView.decode(videoViewJson);

                        _videoView.setType(UIObject.UIVIDEOVIEW);
                        _videoView._layer.setType(UIObject.UIVIDEOLAYER);
                        _videoView.setBindTimeline(mDecoder);
                        _videoView.dataSetContentMode(IHVideoPaddingMode.Default);
                    }
                }
            });
        }

        // 添加转场
        if (!TextUtils.isEmpty(inTransName) || !TextUtils.isEmpty(outTransName)) {
            // Durations are applied only when at least one transition name is non-empty, which
            // matches updateEncoder writing them only alongside a name.
            setTransition(inTransName, outTransName);
            setInTransitionDuration(ttIntransDuration);
            setOutTransitionDuration(ttOutTransDuration);
        }

        // These setters each queue GPU events after the view-building event queued above.
        setVideoPaddingMode(ttPaddingMode);
        setVideoRotationMode(ttRotationMode);
        setSpeed(ttSpeed);

        if (ttCropRect != null) {
            setCropRect(ttCropRect.left, ttCropRect.top, ttCropRect.right, ttCropRect.bottom);
        }
        // Besides storing the window, resetTime queues the native reset, calls updateVideos and
        // tells any bound decoder to update its times.
        resetTime(ttStartTime, ttEndTime);

        // The filter is rebuilt from its JSON and attached through setFilter, which queues
        // layerSetFilter.
        String filterJson = decodeObject("mFilter");
        if (!TextUtils.isEmpty(filterJson)) {
            IHFilter ttFilter = new IHFilter();
            ttFilter.decode(filterJson);
            setFilter(ttFilter);
        }
    }

    @Override
    public void encodeType() {

    }

    @Override
    public void decodeType() {

    }

    /**
     * Closes first so frame input and presentation stop, then frees the surface, view and filter
     * on the caller's thread. The native node is freed on the GPU queue, using the handle read
     * when that event runs.
     */
    @Override
    public void release()
    {
        _closed = true;
        releaseVideoSurface();
        videoPath = null;
        if (_videoView != null) {
            _videoView.release();
            _videoView = null;
        }
        mDecoder = null;

        if (mFilter != null) {
            mFilter.release();
            mFilter = null;
        }

        IHUtils.addGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.ZYRelease(_node_handle);
                _node_handle = 0;
            }
        });
    }

    /**
     * Frees only the native node and marks the video closed; the view, surface, filter and decoder
     * references are kept.
     */
    @Override
    public void releaseNode()
    {
        _closed = true;
        IHUtils.addGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.ZYRelease(_node_handle);
                _node_handle = 0;
            }
        });
    }

    /**
     * Can return 0 before the queued creation event has run.
     */
    @Override
    public long getNode()
    {
        return _node_handle;
    }

    @Override
    public void setNode(long node)
    {
        _node_handle = node;
    }

    /**
     * Source-retention int constants for the padding mode; Default shares the value 14 with
     * BlackPad.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface IHVideoPaddingMode
    {
        int AspectCrop = 13;
        int BlackPad = 14;
        int GlassBlur = 15;
        int MiddleBlur = 16;
        int GreatBlur = 17;
        int MasaicBlur = 18;
        int Default = 14;
    }

    /**
     * Takes a new id and queues node and view creation; the Runnable reads startTime, endTime, the
     * transition names, paddingMode and mDecoder when it runs, not when it is queued.
     */
    private void init() {
        _idendify = GetVideoIdendify();
        IHUtils.addGPUEvent(new Runnable() {
            @Override
            public void run() {
                _node_handle = ZYNativeLib.createZYVideoLayerWithTime(startTime, endTime, inTransitionName, outTransitionName);
                _videoView = new UIView(_node_handle);

                _videoView.setType(UIObject.UIVIDEOVIEW);
                _videoView._layer.setType(UIObject.UIVIDEOLAYER);
                _videoView.setBindTimeline(mDecoder);
                _videoView.dataSetContentMode(paddingMode);
            }
        });
    }


    // 从原生层同步视频容器的frame
    public void nativeDidUpdateFrame() {
        // layerGetFrame fills x, y, width and height, which are converted to RectF edges; for
        // example {10, 20, 100, 50} becomes left 10, top 20, right 110, bottom 70.
        if (_videoView != null && _videoView._layer != null) {
            float[] rect = new float[4];
            ZYNativeLib.layerGetFrame(_videoView._layer.getNode(), rect);

            _videoView.dataSetFrame(new RectF(rect[0], rect[1], rect[0] + rect[2], rect[1] + rect[3]));
        }
    }

    /**
     * Copies the value fields synchronously. Trim times, base time, current time, tag, decoder,
     * surface and filters are not assigned here. The new native layer is cloned from this node on
     * the UI queue, so the copy's handle is 0 until that event runs.
     */
    public IHVideo copy() {
        final IHVideo video = new IHVideo(true);
        video.videoPath = videoPath;
        video.cut = cut;
        video.frameRate = frameRate;
        video.transitionDuration = transitionDuration;
        video.inTransitionDuration = inTransitionDuration;
        video.outTransitionDuration = outTransitionDuration;
        video.inTransitionName = inTransitionName;
        video.outTransitionName = outTransitionName;
        video.paddingMode = paddingMode;
        video.rotationMode = rotationMode;
        video.pixelsFormat = pixelsFormat;
        video.pixelsWidth = pixelsWidth;
        video.pixelsStride = pixelsStride;
        video.pixelsHeight = pixelsHeight;
        video.filterName = filterName;
        video.lutImageName = lutImageName;
        video.currentFilterTag = currentFilterTag;
        video.lutStrength = lutStrength;
        video.exposure = exposure;
        video.contrast = contrast;
        video.saturation = saturation;
        video.hue = hue;
        video.temperature = temperature;
        video.speed = speed;
        video.freezed = freezed;
        video._ignoreTransition = _ignoreTransition;

        UIKitUtils.addUIEvent(new Runnable() {
            @Override
            public void run() {
                // getNode() is read when the event runs, so it is this video's node at that
                // moment.
                long node = ZYNativeLib.videoLayerCopy(getNode());
                UIView videoView = new UIView(node);
                videoView.setType(UIObject.UIVIDEOVIEW);
                videoView._layer.setType(UIObject.UIVIDEOLAYER);

                // 赋值
                video._node_handle = node;
                video._videoView = videoView;

                videoView.dataSetContentMode(paddingMode);
            }
        });

        // The copy's crop is set through its own setter, which queues a GPU event that reads the
        // copy's node when it runs, and then calls flushVideos.
        if (cropRect != null) {
            video.setCropRect(cropRect[0], cropRect[1], cropRect[2], cropRect[3]);
        }

        return video;
    }

    public long getIdendify() {
        return _idendify;
    }

    /**
     * If the view does not exist yet, this blocks on UIKitUtils.waitUiPendingEvents; it can still
     * return null if the view was not built after the wait.
     */
    public UIView getVideoView() {
        if (_videoView == null) {
            UIKitUtils.waitUiPendingEvents();
        }

        if (_videoView != null) {
            // The view and layer types and the decoder binding are reapplied on every call, so the
            // returned view always carries the current decoder.
            _videoView.setType(UIObject.UIVIDEOVIEW);
            if (_videoView._layer != null) {
                _videoView._layer.setType(UIObject.UIVIDEOLAYER);
            }
            _videoView.setBindTimeline(mDecoder);
        }

        return _videoView;
    }

    public void setVideoView(final UIView view) {
        // A null view is ignored and the current view is kept.
        if (view == null) {
            return;
        }

        // The binding is done on the caller's thread, but the swap, including the release of the
        // old view and the adoption of the new node handle, happens on the UI queue.
        view.setBindTimeline(mDecoder);

        UIKitUtils.addUIEvent(new Runnable() {
            @Override
            public void run() {
                if (_videoView != null) {
                    _videoView.release();
                    _videoView = null;
                }

                _videoView = view;
                _videoView.setType(UIObject.UIVIDEOVIEW);
                _videoView._layer.setType(UIObject.UIVIDEOLAYER);
                _node_handle = view.getNode();
                _videoView.dataSetContentMode(paddingMode);
            }
        });

        // Re-sends the current trim window; its queued GPU event reads getNode() when it runs.
        resetTime(startTime, endTime);
    }

    public void setDecoder(IHVideoDecoder decoder) {
        // A null decoder is stored, but the view's existing binding is left as it is.
        mDecoder = decoder;

        if (mDecoder != null) {
            UIKitUtils.postUIEvent(new Runnable() {
                @Override
                public void run() {
                    if (_videoView != null) {
                        _videoView.setBindTimeline(mDecoder);
                    }
                }
            });
        }
    }

    public IHVideoDecoder getDecoder() {
        return mDecoder;
    }

    public void updateBaseTime(float baseT) {
        // The base time is stored locally and also pushed to any bound decoder as its global base
        // time.
        baseTime = baseT;

        if (mDecoder != null) {
            mDecoder.setGlobalBaseTime(baseT);
        }
    }

    public void setVideoSize(int width, int height) {
        // The size is stored so that a surface created later by getVideoSurface can be sized from
        // it.
        pixelsWidth = width;
        pixelsHeight = height;

        if (mVideoSurface != null) {
            mVideoSurface.setSurfaceSize(width, height);
        }
    }

    public IHVideoSurface getVideoSurface() {
        // The surface is created once; its size is applied only when both stored dimensions are
        // positive.
        if (mVideoSurface == null) {
            mVideoSurface = new IHVideoSurface(this);
            if (mVideoSurface != null) {
                if (pixelsWidth > 0 && pixelsHeight > 0) {
                    mVideoSurface.setSurfaceSize(pixelsWidth, pixelsHeight);
                }
            }
        }

        return mVideoSurface;
    }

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

    //**************************************video editor method*******************************************************

    public void setFreeze(final boolean isFreeze) {
        // This native call goes through the UI queue instead of the GPU queue.
        freezed = isFreeze;
        UIKitUtils.addUIEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.videoLayerSetFreeze(getNode(), isFreeze);
            }
        });
    }

    /**
     * 设置裁剪区域
     * @param originalX 裁剪区域原点X
     * @param originalY 裁剪区域原点Y
     * @param cropWidth 裁剪宽
     * @param cropHeight 裁剪高
     */
    public void setCropRect(final float originalX, final float originalY, final float cropWidth, final float cropHeight) {
        // The field is updated at once and the native crop is queued on the GPU queue; flushVideos
        // is then called after queuing.
        if (cropRect == null) {
            cropRect = new float[4];
        }

        cropRect[0] = originalX;
        cropRect[1] = originalY;
        cropRect[2] = cropWidth;
        cropRect[3] = cropHeight;

        IHUtils.addGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.videoLayerSetCropRect(getNode(), originalX, originalY, cropWidth, cropHeight);
            }
        });

        IHUtils.flushVideos();
    }

    /**
     * 视频帧数据输入接口
     * @param bitmap 截图数据输入
     * @param time 输入时间点
     */
    public void inputBitmap(final Bitmap bitmap, final float time) {
        // A closed video drops the frame and leaves currentTime unchanged.
        if (_closed) {
            return;
        }

        currentTime = time;
        IHUtils.addGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.videoLayerInputBitmapAtTime(getNode(), bitmap, time);
            }
        });
    }

    /**
     * 视频帧数据输入接口
     * @param bytebuffer 截图数据输入
     * @param pxWidth 像素宽度
     * @param stride 像素对齐
     * @param pxHeight 像素高度
     * @param time 输入时间点
     */
    public void inputFrameWithBytebuffer(final ByteBuffer bytebuffer, final int pxWidth, final int stride, final int pxHeight, final float time) {
        if (_closed) {
            return;
        }

        // For example, a 1920-pixel row with stride 2048 stores 2048, and a stride of 1888 is
        // raised to 1920.
        if (stride >= pxWidth) {
            pixelsStride = stride;
        }
        else {
            pixelsStride = pxWidth;
        }

        currentTime = time;

        // The buffer is rewound and then duplicated, so the queued task has its own position and
        // limit. The contents are shared, so the caller should not refill the buffer before the
        // event runs.
        bytebuffer.rewind();
        final ByteBuffer ttByteBuffer = bytebuffer.duplicate();
        ttByteBuffer.rewind();
        IHUtils.addGPUEvent(new Runnable() {
            @Override
            public void run() {
                // The duplicate's limit is passed as the data length, and pixelsFormat is read
                // when the event runs.
                ZYNativeLib.videoLayerInputFrameWithBytebuffer(getNode(), ttByteBuffer, pxWidth, stride, pxHeight, ttByteBuffer.limit(), pixelsFormat, time);
            }
        });
    }

    /**
     *
     * @param time 通知所依附的视频模块进行上屏
     */
    public void signalNewFrameAtTime(final float time) {
        // Before a node exists, the signal is logged and dropped without updating currentTime.
        if (getNode() != 0) {
            currentTime = time;
            IHUtils.addGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.videoLayerSignalNewFrameAtTime(getNode(), time);
                }
            });
        }
        else {
            ResourcesUtils.pprintln(TAG, "-------- video node not create -------");
        }
    }

    /**
     *
     * @return 所依附的视频是否包含转场(转场名称是否存在) - in transition or out transition
     */
    public boolean containTransition() {
        // True if either side has a valid transition, according to the input-count rules in the
        // two methods below.
        return (containOutTransition() || containInTransition());
    }

    /**
     *
     * @return 所依附的视频是否包含入场转场(转场名称是否存在)
     */
    public boolean containInTransition() {
        // An in transition counts only when its program takes exactly one input; a count of 0
        // returns false.
        if (inTransitionName != null) {
            int count = ZYNativeLib.ZYTransitionInputCountForProgram(inTransitionName);
            if (count == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     *
     * @return 所依附的视频是否包含出场转场(转场名称是否存在)
     */
    public boolean containOutTransition() {
        // An out transition counts only when its program takes more than one input, so a
        // single-input name stored here is ignored.
        if (outTransitionName != null) {
            int count = ZYNativeLib.ZYTransitionInputCountForProgram(outTransitionName);
            if (count > 1) {
                return true;
            }
        }

        return false;
    }

    public boolean isTransitionAtTime(float time) {
        return (isOutTransitionAtTime(time) || isInTransitionAtTime(time));
    }

    /**
     *
     * @param time 时间
     * @return 给定的时间是否是进场转场
     */
    public boolean isInTransitionAtTime(float time) {
        if (!containInTransition()) {
            return false;
        }

        // The window is measured from startTime with no lower bound. For example, start 3,
        // duration 2 and speed 1.5 give true for any time below 6.
        return time < startTime + inTransitionDuration * speed;
    }

    /**
     *
     * @param time 时间
     * @return 给定的时间是否是出场转场
     */
    public boolean isOutTransitionAtTime(float time) {
        if (!containOutTransition()) {
            return false;
        }

        // The window is half-open at its start. For example, end 10, duration 2 and speed 1 give
        // true for times in (8, 10].
        return time <= endTime && time > endTime - outTransitionDuration * speed;
    }


    /**
     * 设置视频填充模式
     * @param mode 填充模式
     */
    public void setVideoPaddingMode(final int mode) {
        // The field changes immediately; the view is updated on the GPU queue only if it exists
        // when the event runs.
        paddingMode = mode;
        IHUtils.addGPUEvent(new Runnable() {
            @Override
            public void run() {
                if (_videoView != null) {
                    _videoView.dataSetContentMode(mode);
                }
            }
        });
    }

    public void setVideoRotationMode(final int mode) {
        rotationMode = mode;
        IHUtils.addGPUEvent(new Runnable() {
            @Override
            public void run() {
                if (_videoView != null) {
                    _videoView.setContentRotationMode(mode);
                }
            }
        });
    }

    /**
     * 设置依附视频的转场
     * @param inTrans 入场转场
     * @param outTrans 出场转场
     */
    public void setTransition(final String inTrans, final String outTrans) {
        // Both names are stored before validation; an in transition that takes more than one input
        // is then cleared.
        inTransitionName = inTrans;
        outTransitionName = outTrans;

        if (inTrans != null) {
            int count = ZYNativeLib.ZYTransitionInputCountForProgram(inTrans);
            if (count > 1) {
                ResourcesUtils.pprintln(TAG, "Warning! in transition cannot set with two videos's transition (" + inTrans + ")");
                inTransitionName = null;
            }
        }

        if (outTrans != null && inTrans != null) {
            ResourcesUtils.pprintln(TAG, "setTransition inTransition=" + inTrans + " outTransition=" + outTrans);
        }
        else if (outTrans != null) {
            ResourcesUtils.pprintln(TAG, "setTransition inTransition=null outTransition=" + outTrans);
        }
        else {
            ResourcesUtils.pprintln(TAG, "setTransition inTransition=" + inTrans + " outTransition=null");
        }

        // Captures the validated in-transition name, so the native layer never receives a name
        // that was rejected above.
        final String ttInTrans = inTransitionName;
        IHUtils.addGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.videoLayerSetTransition(getNode(), ttInTrans, outTrans);
            }
        });

        // updateVideos runs after the native change has been queued.
        IHUtils.updateVideos();
    }

    /**
     * 设置转场时长
     * @param duration 转场时长
     */
    public void setTransitionDuration(final float duration) {
        // Sets the shared duration and both sides, and queues both native setters in one GPU
        // event.
        transitionDuration = duration;
        inTransitionDuration = duration;
        outTransitionDuration = duration;

        IHUtils.addGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.videoLayerSetInTransitionDuration(getNode(), duration);
                ZYNativeLib.videoLayerSetOutTransitionDuration(getNode(), duration);
            }
        });

        IHUtils.updateVideos();
    }

    public void setInTransitionDuration(final float duration) {
        inTransitionDuration = duration;

        IHUtils.addGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.videoLayerSetInTransitionDuration(getNode(), duration);
            }
        });

        IHUtils.updateVideos();
    }

    public void setOutTransitionDuration(final float duration) {
        outTransitionDuration = duration;

        IHUtils.addGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.videoLayerSetOutTransitionDuration(getNode(), duration);
            }
        });

        IHUtils.updateVideos();
    }

    /**
     * 设置裁剪时间区间
     * @param startTime 开始时间
     * @param endTime 结束时间
     */
    public void resetTime(float startTime, float endTime) {
        // The GPU Runnable captures the parameters, which shadow the fields. After queuing,
        // updateVideos is called and any bound decoder is told to update its times.
        this.startTime = startTime;
        this.endTime = endTime;
        
        IHUtils.addGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.videoLayerResetTime(getNode(), startTime, endTime);
            }
        });

        IHUtils.updateVideos();

        if (mDecoder != null) {
            mDecoder.updateVideoTimes();
        }
    }

    /**
     * Same as resetTime but does not notify the decoder.
     */
    public void nativeResetTime(float startTime, float endTime) {
        this.startTime = startTime;
        this.endTime = endTime;

        IHUtils.addGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.videoLayerResetTime(getNode(), startTime, endTime);
            }
        });

        IHUtils.updateVideos();
    }

    public float realTimeLength() {
        // Playback length in timeline time; for example, start 2, end 12 and speed 2 give 5.
        return (endTime - startTime) / speed;
    }

    /**
     * For example, 0.05 or -1 becomes 1.0, while 0.06 is kept; the clamped value goes to the
     * native layer and to any bound decoder.
     */
    public void setSpeed(final float s) {
        float newSpeed = s;
        if (newSpeed <= 0.05f) {
            newSpeed = 1.0f;
        }
        speed = newSpeed;
        final float ttSpeed = newSpeed;

        IHUtils.addGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.videoLayerSetSpeed(getNode(), ttSpeed);
            }
        });

        IHUtils.updateVideos();
        if (mDecoder != null) {
            mDecoder.setSpeed(ttSpeed);
        }
    }

    public void setVideoTag(final int tag) {
        videoTag = tag;
        // With a node present, the tag is set directly on the caller's thread; otherwise it is
        // queued, and the queued call reads getNode() when it runs.
        if (getNode() != 0) {
            ZYNativeLib.nodeSetTag(getNode(), tag);
        }
        else {
            IHUtils.addGPUEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.nodeSetTag(getNode(), tag);
                }
            });
        }
    }

    public void seekAtTime(float time) {
        // currentTime always changes; the seek itself happens only when a decoder is bound.
        currentTime = time;
        if (mDecoder != null) {
            mDecoder.seekAtTime(time);
        }
    }

    public float getBaseTime() {
        return baseTime;
    }

    public float getNativeBaseTime() {
        // A zero node is only logged, and the native call is still made.
        if (getNode() == 0) {
            ResourcesUtils.pprintln("getNativeBaseTime", "getNativeBaseTime before video native init");
        }
        return ZYNativeLib.videoLayerGetBaseTime(getNode());
    }

    public float videoTimeAtGlobalTime(float time) {
        float baseT = getBaseTime();
        // Converts global time to clip time; for example, base 4, speed 2 and start 1 map global 6
        // to (6 - 4) * 2 + 1 = 5.
        return (time - baseT) * speed + startTime;
    }

    public float globalTimeAtVideoTime(float time) {
        float baseT = getBaseTime();
        // The inverse mapping: with the same values, (5 - 1) / 2 + 4 = 6.
        return (time - startTime) / speed + baseT;
    }

    public float inTransitionStartTime() {
        return startTime;
    }

    /**
     * Without a single-input in transition, the window collapses to startTime.
     */
    public float inTransitionEndTime() {
        if (containInTransition()) {
            // The window length is inTransitionDuration scaled by speed, as in isInTransitionAtTime.
            return startTime + inTransitionDuration * speed;
        }

        return startTime;
    }

    /**
     * Without a multi-input out transition, the window collapses to endTime.
     */
    public float outTransitionStartTime() {
        if (containOutTransition()) {
            // The window length is outTransitionDuration scaled by speed, counted back from endTime.
            return endTime - outTransitionDuration * speed;
        }

        return endTime;
    }

    public float outTransitionEndTime() {
        return endTime;
    }

    public void setIgnoreTransition(final boolean ignore) {
        _ignoreTransition = ignore;
        IHUtils.addGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.videoLayerSetIgnoreTransition(getNode(), ignore);
            }
        });
    }

    /**
     * Passing null detaches the filter by sending handle 0; filter.getNode() is read when the
     * event runs.
     */
    public void setFilter(final IHFilter filter) {
        mFilter = filter;
        IHUtils.addGPUEvent(new Runnable() {
            @Override
            public void run() {
                if (filter != null) {
                    ZYNativeLib.layerSetFilter(getNode(), filter.getNode());
                }
                else {
                    ZYNativeLib.layerSetFilter(getNode(), 0);
                }
            }
        });
    }

    /**
     * Only the fields are set, and filterName becomes "lookup"; no native call is made here.
     */
    public void setLut(int tag, String name, int layoutIndex, float strength) {
        filterName = "lookup";
        lutImageName = name;
        lutStrength = strength;
        currentFilterTag = tag;
    }

    public void setLutStrength(float strength) {
        lutStrength = strength;
    }

    /**
     * 设置曝光和色调参数  取值范围 -1 - 1 范围外默认取边界
     */
    public void setExposureTone(float exp, float cont, float sat, float h, float tmpratrue) {
        // Each value is clamped independently to the range -1 to 1; for example, 1.7 becomes 1, -3
        // becomes -1 and 0.4 is kept.
        if (exp < -1.0f) {
            exp = -1.0f;
        }
        else if (exp > 1.0f) {
            exp = 1.0f;
        }
        exposure = exp;

        if (cont < -1.0f) {
            cont = -1.0f;
        }
        else if (cont > 1.0f) {
            cont = 1.0f;
        }
        contrast = cont;

        if (sat < -1.0f) {
            sat = -1.0f;
        }
        else if (sat > 1.0f) {
            sat = 1.0f;
        }
        saturation = sat;

        if (h < -1.0f) {
            h = -1.0f;
        }
        else if (h > 1.0f) {
            h = 1.0f;
        }
        hue = h;

        if (tmpratrue < -1.0f) {
            tmpratrue = -1.0f;
        }
        else if (tmpratrue > 1.0f) {
            tmpratrue = 1.0f;
        }
        temperature = tmpratrue;
    }

    /**
     * The other current values are passed along, so only one parameter changes, but all five pass
     * through the clamp again.
     */
    public void setExposure(float value) {
        setExposureTone(value, contrast, saturation, hue, temperature);
    }

    public void setContrast(float value) {
        setExposureTone(exposure, value, saturation, hue, temperature);
    }

    public void setSaturation(float value) {
        setExposureTone(exposure, contrast, value, hue, temperature);
    }

    public void setHue(float value) {
        setExposureTone(exposure, contrast, saturation, value, temperature);
    }

    public void setTemperature(float value) {
        setExposureTone(exposure, contrast, saturation, hue, value);
    }

    public void removeExposureTone() {
        // Sets all five colour parameters back to 0.
        setExposureTone(0, 0, 0, 0, 0);
    }

    public void setFilterParam(String tag, NSValue value) {

    }

    public void setFilterParamForEffect(String effectName, String tag, NSValue value) {

    }

    /**
     * Records the tag and effect name in fields only.
     */
    public void setFilterWithEffectName(int tag, String effectName) {
        currentFilterTag = tag;
        filterName = effectName;
    }

    public void setFilterWithEffectGroupDescription(int tag, String effectName) {
        currentFilterTag = tag;
        filterName = effectName;
    }

    public void removeFilter() {
        // Clears only the tag and name; mFilter and the filters list are not touched.
        currentFilterTag = -2;
        filterName = null;
    }

    public void addFilter(final IHFilter filter) {
        // The list is updated immediately, and the native attach runs on the UI queue with handles
        // read at that time.
        filters.add(filter);
        UIKitUtils.addUIEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.layerAddFilter(getNode(), filter.getNode());
            }
        });
    }

    public void removeFilter(final IHFilter filter) {
        // If the filter is not in the list, the list stays the same, but the native removal is
        // still queued.
        filters.remove(filter);
        UIKitUtils.addUIEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.layerRemoveFilter(getNode(), filter.getNode());
            }
        });
    }

    public void removeAllFilters() {

        // Clears the list and queues one native call that detaches every stacked filter.
        filters.clear();
        UIKitUtils.addUIEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.layerRemoveAllFilters(getNode());
            }
        });
    }

    public void open() {
        _closed = false;
    }

    /**
     * 使得 IHVideo 进入空白帧的状态( no frame )
     */
    public void close() {
        // Blocks further frame input and presentation until open is called.
        _closed = true;
    }

    public boolean isClosed() {
        return _closed;
    }

    public void reset() {
        // The colour and filter fields are cleared; the queued event sends the padding and
        // rotation values read from the fields when it runs.
        paddingMode = 0;
        rotationMode = 0;
        filterName = null;
        lutImageName = null;
        currentFilterTag = -2;
        lutStrength = 1.0f;
        exposure = 0.0f;
        contrast = 0.0f;
        saturation = 0.0f;
        hue = 0.0f;
        temperature = 0.0f;

        IHUtils.addGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.layerSetContentMode(getNode(), paddingMode);
                ZYNativeLib.layerSetContentRotationMode(getNode(), rotationMode);
            }
        });
    }

    /**
     * 现实指定时间的图像数据( 同步 )
     * @param time 指定时间
     */
    public void presentationAtTime(float time) {
        // A synchronous presentation; it does nothing when the video is closed or has no surface.
        if (_closed) {
            return;
        }

        if (mVideoSurface != null) {
            mVideoSurface.presentationAtTime(time);
        }
    }

    /**
     * 现实指定时间的图像数据( 异步 )
     * @param time 指定时间
     */
    public void asyncPresentationAtTime(float time) {
        // An asynchronous presentation with the same closed and surface checks as the synchronous
        // one.
        if (_closed) {
            return;
        }

        if (mVideoSurface != null) {
            mVideoSurface.asyncPresentationAtTime(time);
        }
    }

    public void presentationAfterDelayTime(float time, float delayTime) {
        if (_closed) {
            return;
        }

        if (mVideoSurface != null) {
            // Forwards both times to the surface's presetationAfterDelayTime.
            mVideoSurface.presetationAfterDelayTime(time, delayTime);
        }
    }

    public void clearCaches() {
        if (mVideoSurface != null) {
            // Does nothing when no surface has been created.
            mVideoSurface.clearCaches();
        }
    }

    /**
     * Returns TAG, "IHVideo", as the class name used by the coder.
     */
    @Override
    public String coderClassName() {
        return TAG;
    }

}
