/*
 * Plays the audio track of a file path or app asset through an AudioTrack, and keeps a clip
 * window, speed and volume for one timeline item. The item is saved and restored through the base
 * class's encode and decode hooks. init opens a MediaExtractor, picks the first audio track,
 * starts a MediaCodec and a streaming AudioTrack, and resets the clip to the whole track. start
 * runs playTask on its own thread: it seeks to mSeekTimeStamp, decodes, trims to the clip,
 * resamples for speed, scales by volume and writes 16-bit PCM, while pause, stop and startAndPause
 * talk to it through flags guarded by mPauseLock. seekAtTime hands seeks to a worker that runs
 * only the newest request, and getAudio keeps an Audio model in step with clip, speed and volume.
 */
package com.zy.videoeditor;

import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zy.gpunodeslib.ResourcesUtils;
import com.zy.videoeditor.audioeditor.Audio;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class IHAudioDecoder extends IHBaseDecoder {
    private static final String MIME = "audio/";
    private static final String TAG = "IHAudioDecoder";
    /**
     * Wait in microseconds for the output dequeue in both decode loops and the input dequeue in
     * playTask, so each pass blocks only about 1 ms per call and flags such as mFinished and
     * mCancelSeeking are rechecked often.
     */
    private static final int TIMEOUT = 1000;  // us

    protected MediaExtractor mMediaExtractor;
    protected MediaFormat mTrackFormat;
    protected MediaCodec mDecoder;

    /**
     * playTask calls start on this at the start of playback and after every resume, and passes it
     * each rendered buffer's timestamp divided by mSpeed through preRender.
     */
    protected IHSpeedControl mSpeedControlCallback = new IHSpeedControl();

    /**
     * Monitor for the pause, resume and stop handshake between caller threads and the playing
     * thread; mRequestPaused, mPausing and mPlaying are set or waited on while it is held.
     */
    private Object mPauseLock = new Object();

    private Thread mPlayingThread = null;
    protected ReentrantLock mLock = new ReentrantLock();

    /**
     * Stays -1 when the source could not be opened or has no track whose MIME starts with
     * "audio/"; hasAudio and initWithPath then report false.
     */
    private int mTrackIndex = -1;
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    private AudioTrack mAudioTrack;
    private int mChannelCount = 0;
    private int mSampleRate = 0;
    /**
     * Set by init from the track's PCM encoding key: 8 for 8-bit, 32 for float, and 16 for 16-bit
     * or any other value.
     */
    private int mBitNum = 16;

    /**
     * Track length read from the format's duration key; it stays 0 if the key could not be read,
     * and the clip end is clamped to it.
     */
    private long mDuration = 0;  // us
    /**
     * Clip window in source microseconds; the clip and setClip methods keep it equal to the base
     * class clip times, which are in seconds.
     */
    private long mStartTimeStamp = 0;
    private long mEndTimeStamp = 0;
    /**
     * Position playTask starts from. seekTask sets it, and clip, copy, cutAtTime, frozen and
     * resetForStart put it back to the clip start.
     */
    private long mSeekTimeStamp = 0;

    /**
     * Built lazily by getAudio and refreshed by each setter that changes clip, speed, volume or
     * global time.
     */
    private Audio mAudio = null;

    public String mAudioPath = null;
    /**
     * Stored in the Audio model as its negation in isSystem.
     */
    public boolean mInnerApp = false;
    /**
     * Applied to the 16-bit samples in playTask; the AudioTrack itself is always kept at its
     * maximum volume.
     */
    public float mVolume = 1;
    public float mSpeed = 1;

    /**
     * Playback state. mPlaying is true from start until playTask exits, mRequestPaused asks
     * playTask to pause at its next rendered buffer, mPausing is true while it waits there, and
     * mFinished ends its loop.
     */
    private boolean mRequestFinished = false;
    private boolean mPlaying = false;
    private boolean mPausing = false;
    private boolean mFinished = false;
    private boolean mRequestPaused = false;

    /**
     * Pending seek runnables. The seek worker takes only the last one and drops the rest, so fast
     * scrubbing runs one seek per worker pass.
     */
    private List<Runnable> mSeekQueues = new ArrayList<Runnable>();
    private Thread mSeekThread = null;
    private Object mSeeklock = new Object();
    private boolean mSeeking = false;
    /**
     * Set by cancelSeeking to stop the worker from starting a queued seek and to break a running
     * seekTask loop.
     */
    private boolean mCancelSeeking = false;

    private Thread asynThread = null;  // 异步代码执行线程
    private List<Runnable> asynTasks = new ArrayList<Runnable>();
    private Object asynLock = new Object();
    /**
     * Set by waitAsynTask and cleared by the worker once it finds the task list empty, which is
     * what releases the waiter.
     */
    private boolean asynWaiting = false;
    private boolean asynRelease = false;  // 立马释放异步线程
    private boolean asynThreadFinish = false;  // 是否执行结束

    /**
     * Leaves mAudioPath null, so no source is opened; createAudioDecoder and copy fill in the path
     * and open it themselves.
     */
    private IHAudioDecoder() {
        mMediaType = 2;
    }

    /**
     * Opens the source at once; if it has no audio track the object still exists but hasAudio
     * returns false.
     */
    public IHAudioDecoder(String path) {
        mMediaType = 2;

        mAudioPath = path;
        setTimelineName(ResourcesUtils.getFileName(mAudioPath, false));

        init();
    }

    /**
     * Saves path, asset flag, volume and speed under the same keys updateDecoder reads back.
     */
    public void updateEncoder() {
        super.updateEncoder();

        encodeString(mAudioPath, "mAudioPath");
        encodeBoolean(mInnerApp, "mInnerApp");

        encodeFloat(mVolume, "mVolume");
        encodeFloat(mSpeed, "mSpeed");
    }

    @Override
    public void decodeType() {
    }

    /**
     * Reads fields in the order updateEncoder wrote them; the clip saved by super.updateDecoder is
     * put back after the source is reopened.
     */
    public void updateDecoder() {
        super.updateDecoder();

        mAudioPath = decodeString("mAudioPath");
        mInnerApp = decodeBoolean("mInnerApp");
        mVolume = decodeFloat("mVolume");
        mSpeed = decodeFloat("mSpeed");

        // The source is reopened only after the path has been restored. Opening it resets the
        // clip to the whole track, so the saved clip is put back, as copy() does.
        float clipStart = getClipStartTime();
        float clipEnd = getClipEndTime();
        init();
        if (mDuration > 0) {
            setClipStartTime(clipStart);
            setClipEndTime(clipEnd);
            mSeekTimeStamp = mStartTimeStamp;
        }
    }

    @Override
    public void encodeType() {
        setMediaType(2);
    }

    public int getTimelineType() {
        return TL_AUDIO;
    }

    @Override
    public String coderClassName() {
        return TAG;
    }

    /**
     * Uses the path when the file exists, otherwise the asset descriptor; with neither, returns
     * null and the caller must check.
     */
    public static MediaExtractor createMediaExtractor(String path, AssetFileDescriptor afd) throws IOException {
        MediaExtractor result = null;
        if (ResourcesUtils.isFileExist(path)) {
            result = new MediaExtractor();
            result.setDataSource(path);
        } else if (afd != null) {
            result = new MediaExtractor();
            // A negative declared length means the asset's length is unknown, so the whole
            // descriptor is handed over instead of an offset and range.
            if (afd.getDeclaredLength() < 0) {
                result.setDataSource(afd.getFileDescriptor());
            } else {
                result.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
            }
        }
        return  result;
    }

    /**
     * A path starting with '/' is opened as a file, any other as an asset, whose descriptor is
     * closed once the extractor holds the source.
     */
    public static MediaExtractor createMediaExtractor(String path) throws IOException {
        // The path must be non-empty, because its first character picks file or asset.
        if (path.charAt(0) == '/') {
            return createMediaExtractor(path, null);
        }
        AssetFileDescriptor afd = ResourcesUtils.getAssetsFileDescriptor(path);
        try {
            return createMediaExtractor(null, afd);
        } finally {
            // The descriptor is closed in finally, so it is closed even when setDataSource throws.
            if (afd != null) {
                afd.close();
            }
        }
    }

    /**
     * Returns the index of the first track whose MIME type starts with the given prefix, or -1 for
     * a null extractor, an empty prefix or no match.
     */
    public static int mediaGetTrackIndex(MediaExtractor extractor, String type) {
        if (extractor == null || TextUtils.isEmpty(type)) {
            return -1;
        }
        int result = -1;
        int count = extractor.getTrackCount();
        for (int i = 0; i < count; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith(type)) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Returns null for a null format or when no regular codec can decode it; the returned codec is
     * neither configured nor started, and createCodec does both.
     */
    public static MediaCodec createDecoder(MediaFormat format) throws IOException, IllegalStateException {
        MediaCodec result = null;
        if (format == null) {
            return result;
        }

        // On API 21 the frame rate key is cleared in the caller's format before the lookup,
        // because that release's findDecoderForFormat does not accept a format with a frame rate.
        if (Build.VERSION.SDK_INT == 21) {  // android 5.0
            if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                format.setString(MediaFormat.KEY_FRAME_RATE, null);
            }
        }
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        String name = mediaCodecList.findDecoderForFormat(format);
        if (name != null) {
            result = MediaCodec.createByCodecName(name);
        }
        return result;
    }

    /**
     * Builds a 16-bit streaming track for the format's rate and channel count; the caller starts
     * and releases it.
     */
    public static AudioTrack createAudioTrack(MediaFormat format) throws IllegalArgumentException,
            NullPointerException {
        if (format == null) {
            return null;
        }

        int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);

        // Any channel count other than 1 gets the stereo mask.
        int channel = AudioFormat.CHANNEL_OUT_STEREO;
        if (channels == 1) {
            channel = AudioFormat.CHANNEL_OUT_MONO;
        }

        int bufferSize = AudioTrack.getMinBufferSize(rate, channel, AudioFormat.ENCODING_PCM_16BIT);

        int calcSize = 0;
        // The buffer is four times the platform minimum; the max input size is used only when the
        // minimum query returns zero or a negative error code.
        if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {  // 表示压缩数据帧的最大大小
            calcSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
            if (bufferSize > 0) {
                calcSize = bufferSize * 4;
            }
        } else {
            calcSize = bufferSize * 4;
        }

        // 16位采样的帧大小
        int size = channels * 2;
        // Rounds down to whole 16-bit frames: a minimum of 3500 bytes with six channels gives
        // 14000, and 14000 rounded to 12-byte frames is 13992.
        if (calcSize % size != 0) {
            calcSize = (calcSize / size) * size;
        }

        AudioTrack at = null;
        at = new AudioTrack(AudioManager.STREAM_MUSIC, rate, channel,
                AudioFormat.ENCODING_PCM_16BIT, calcSize,
                AudioTrack.MODE_STREAM);
        return at;
    }

    // remember release after
    public static IHAudioDecoder createAudioDecoder(String path) {
        // On failure the half-built decoder is released and null is returned; on success the
        // caller owns the decoder and must call release.
        IHAudioDecoder audioDecoder = new IHAudioDecoder();
        if (audioDecoder.initWithPath(path)) {
            return audioDecoder;
        }
        audioDecoder.release();
        return null;
    }

    /**
     * Reopens the source, then copies settings; the clip is set after init because init resets it
     * to the whole track.
     */
    public IHAudioDecoder copy() {
        IHAudioDecoder target = new IHAudioDecoder();
        target.mAudioPath = mAudioPath;
        target.setTimelineName(ResourcesUtils.getFileName(mAudioPath, false));
        target.init();
        target.setSpeed(mSpeed);
        target.setVolume(mVolume);
        target.mInnerApp = mInnerApp;
        target.setGlobalBaseTime(getGlobalBaseTime());
        target.setClipStartTime(getClipStartTime());
        target.setClipEndTime(getClipEndTime());
        // Makes the copy start playing at its clip start.
        target.mSeekTimeStamp = target.mStartTimeStamp;
        return target;
    }

    /**
     * time counts both as seconds into the source and as the offset of the cut from this item's
     * global base. With base 5 and time 3, the new item starts at global 8 with clip start 3 and
     * keeps this item's clip end, and this item ends at 3.
     */
    public IHAudioDecoder cutAtTime(float time) {
        IHAudioDecoder others = new IHAudioDecoder(mAudioPath);
        others.setSpeed(mSpeed);
        others.setVolume(mVolume);
        others.mInnerApp = mInnerApp;

        float baseT = getGlobalBaseTime();
        others.setGlobalBaseTime(baseT + time);
        others.setClipStartTime(time);
        others.setClipEndTime(getClipEndTime());
        others.mSeekTimeStamp = others.mStartTimeStamp;

        // This item is shortened only after the new item has read the old clip end.
        setClipEndTime(time);
        return others;
    }

    /**
     * Stops playback and releases the codec before switching sources; volume is reset and the
     * Audio model rebuilt, but speed and the asset flag are kept.
     */
    public void resetAudio(String path) {
        mAudioPath = path;
        frozen();
        mVolume = 1;
        mAudio = null;
        init();
    }

    /**
     * A path not starting with '/' is opened as an asset; an empty or null path leaves everything
     * as it was.
     */
    private void init() {
        if (!TextUtils.isEmpty(mAudioPath)) {
            if (mAudioPath.charAt(0) != '/') {  // 资源文件
                initWithAssets(mAudioPath);
            } else {
                init(mAudioPath, null);
            }
        }
    }

    /**
     * The descriptor is closed after init, since the extractor keeps its own hold on the source.
     */
    private void initWithAssets(String assetPath) {
        AssetFileDescriptor afd = ResourcesUtils.getAssetsFileDescriptor(assetPath);
        init(null, afd);
        if (afd != null) {
            try {
                afd.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Reports success only when an audio track was found and a decoder was created.
     */
    private boolean initWithPath(String path) {
        mAudioPath = path;
        if (!TextUtils.isEmpty(mAudioPath)) {
            if (mAudioPath.charAt(0) != '/') {
                initWithAssets(mAudioPath);
            } else {
                init(mAudioPath, null);
            }
            if (mTrackIndex != -1 && mDecoder != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reopens everything for the current source: extractor, track format, codec and AudioTrack.
     * Failures are caught and printed, which leaves the object without audio rather than throwing.
     */
    private void init(String path, AssetFileDescriptor afd) {
        try {
            // The old extractor is released first, so reopening the same object does not keep two
            // sources open.
            if (mMediaExtractor != null) {
                mMediaExtractor.release();
                mMediaExtractor = null;
            }
            mMediaExtractor = createMediaExtractor(path, afd);
            if (mMediaExtractor != null) {
                mTrackIndex = mediaGetTrackIndex(mMediaExtractor, "audio/");
                // Returning here skips codec and track creation, so hasAudio stays false.
                if (mTrackIndex == -1) {
                    ResourcesUtils.pprintln(TAG, "无法读取音频信息");
                    return;
                }
                mTrackFormat = mMediaExtractor.getTrackFormat(mTrackIndex);
                mMediaExtractor.selectTrack(mTrackIndex);

                // 得到音轨基本信息
                try {
                    // Missing channel or rate keys fall back to 1 and 48000. If a key cannot be
                    // read, the catch keeps the values set before the failing key.
                    mChannelCount = mTrackFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? mTrackFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 1;
                    mSampleRate = mTrackFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? mTrackFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE) : 48000;
                    mDuration = mTrackFormat.getLong(MediaFormat.KEY_DURATION);
                    int bit = AudioFormat.ENCODING_PCM_16BIT;
                    if (mTrackFormat.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                        bit = mTrackFormat.getInteger(MediaFormat.KEY_PCM_ENCODING);
                    }
                    switch (bit) {
                        case AudioFormat.ENCODING_PCM_8BIT:
                            mBitNum = 8;
                            break;
                        case AudioFormat.ENCODING_PCM_16BIT:
                            mBitNum = 16;
                            break;
                        case AudioFormat.ENCODING_PCM_FLOAT:
                            mBitNum = 32;
                            break;
                        default:
                            mBitNum = 16;
                            break;
                    }
                } catch (NullPointerException | ClassCastException e) {  // 确保基本信息可读取
                }

                mStartTimeStamp = 0;
                mSeekTimeStamp = 0;
                mEndTimeStamp = mDuration;

                // The base setters are called directly because the overrides in this class would
                // also push the reset clip into an existing Audio model.
                super.setClipStartTime(0);
                super.setClipEndTime((float) mDuration / 1000000);

                // Sets mDecoder only when a matching codec is found, and starts it at once.
                createCodec();

                if (mAudioTrack != null) {
                    mAudioTrack.release();
                }
                mAudioTrack = null;
                mAudioTrack = createAudioTrack(mTrackFormat);
                // The track is started right away and left at maximum volume, since volume is
                // applied to the samples.
                if (mAudioTrack != null && mAudioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
                    mAudioTrack.setVolume(AudioTrack.getMaxVolume());
                    mAudioTrack.play();
                }

                // Refreshes or builds the Audio model with the new path and clip.
                getAudio();
            }
        } catch (IOException | IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when an audio track was found and a decoder exists; frozen and release set
     * mDecoder to null, so this turns false after them.
     */
    public boolean hasAudio() {
        if (mTrackIndex != -1 && mDecoder != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing without a track format. Errors while creating the codec are caught, leaving
     * mDecoder null, and start, startAndPause and seekAtTime treat that as "cannot play".
     */
    private void createCodec() {
        if (mTrackFormat == null) {
            return;
        }

        try {
            mDecoder = createDecoder(mTrackFormat);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mDecoder != null) {
            // No surface, crypto or flags: output is read back as raw PCM in playTask.
            mDecoder.configure(mTrackFormat, null, null, 0);
            mDecoder.start();
        }
    }

    /**
     * Builds a standalone Audio model from IHAudioDecodeInfo with the full track as its cut, speed
     * 1 and volume 1, without opening a decoder here.
     */
    public static Audio getAudioWithPath(String audioPath) {
        IHAudioDecodeInfo decodeInfo = new IHAudioDecodeInfo(audioPath);
        Audio audio = new Audio();
        audio.isSystem = false;
        audio.setPath(audioPath);
        audio.setName(ResourcesUtils.getFileName(audioPath));

        audio.setChannel(decodeInfo.mChannelCount);
        audio.setSampleRate(decodeInfo.mSampleRate);
        audio.setBitNum(decodeInfo.mBitNum);
        audio.setDuration(decodeInfo.mDuration);

        audio.setCutStartPts(0);
        audio.setCutEndPts(decodeInfo.mDuration);

        audio.setSpeed(1);
        audio.setVolume(1);

        // PCM conversion is started on the new model before it is returned.
        audio.asynConvertToPcm();
        return audio;
    }

    @Override
    public Audio getAudio() {
        // Returns null when the source has no playable audio, so callers must check.
        if (!hasAudio()) {
            return null;
        }

        // The model and its PCM conversion are created once; later calls only copy the current
        // settings into it.
        if (mAudio == null) {
            mAudio = new Audio();
            mAudio.isSystem = !mInnerApp;
            mAudio.setPath(mAudioPath);
            mAudio.setName(ResourcesUtils.getFileName(mAudioPath));
            mAudio.setChannel(mChannelCount);
            mAudio.setSampleRate(mSampleRate);
            mAudio.setBitNum(mBitNum);
            mAudio.setDuration(mDuration);
            mAudio.setGlobalPts((long)(getGlobalBaseTime() * 1000000));
            mAudio.setCutStartPts(mStartTimeStamp);
            mAudio.setCutEndPts(mEndTimeStamp);
            mAudio.setSpeed(mSpeed);
            mAudio.setVolume(mVolume);

            mAudio.asynConvertToPcm();
        }

        // Runs on every call, so the model reflects changes made through the base class or
        // directly on public fields.
        mAudio.isSystem = !mInnerApp;
        mAudio.setPath(mAudioPath);
        mAudio.setGlobalPts((long)(getGlobalBaseTime() * 1000000));
        mAudio.setCutStartPts(mStartTimeStamp);
        mAudio.setCutEndPts(mEndTimeStamp);
        mAudio.setSpeed(mSpeed);
        mAudio.setVolume(mVolume);
        return mAudio;
    }

    // 剪切音频的起止时间，单位：秒
    public void clip(float start, float end){
        // Ignores a negative start or a start not before end. With a 10 s track, clip(2, 12) sets
        // the window to 2000000 through 10000000 us, because ends past the track are clamped.
        if (start < 0 || start >= end) {
            return;
        }

        mStartTimeStamp = (long) (start * 1000000);
        // The clamp compares seconds; only the end is clamped, so a start past the track end is
        // kept.
        if (end > (float)mDuration / 1000000) {
            mEndTimeStamp = mDuration;
        } else {
            mEndTimeStamp = (long) (end * 1000000);
        }

        super.setClipStartTime((float)mStartTimeStamp / 1000000);
        super.setClipEndTime((float)mEndTimeStamp / 1000000);

        mSeekTimeStamp = mStartTimeStamp;

        if (mAudio != null) {
            mAudio.setCutStartPts(mStartTimeStamp);
            mAudio.setCutEndPts(mEndTimeStamp);
        }
    }

    /**
     * Same rules as the float version, with times in microseconds.
     */
    public void clip(long start, long end) {
        if (start < 0 || start >= end) {
            return;
        }

        mStartTimeStamp = start;
        if (end > mDuration) {
            mEndTimeStamp = mDuration;
        } else {
            mEndTimeStamp = end;
        }

        super.setClipStartTime((float) mStartTimeStamp / 1000000);
        super.setClipEndTime((float) mEndTimeStamp / 1000000);

        mSeekTimeStamp = mStartTimeStamp;

        if (mAudio != null) {
            mAudio.setCutStartPts(mStartTimeStamp);
            mAudio.setCutEndPts(mEndTimeStamp);
        }
    }

    /**
     * Negative times become 0. The start is not checked against the end or the duration, and the
     * seek position is left alone.
     */
    public void setClipStartTime(float time) {
        mStartTimeStamp = time < 0 ? 0 : (long)(time * 1000000);
        super.setClipStartTime((float) mStartTimeStamp / 1000000);

        if (mAudio != null) {
            mAudio.setCutStartPts(mStartTimeStamp);
        }
    }

    /**
     * Only the upper bound is clamped, to the track duration; a negative or too-early end is
     * stored as given.
     */
    public void setClipEndTime(float time) {
        mEndTimeStamp = (long)(time * 1000000);
        if (mEndTimeStamp > mDuration) {
            mEndTimeStamp = mDuration;
        }
        super.setClipEndTime((float)mEndTimeStamp / 1000000);

        if (mAudio != null) {
            mAudio.setCutEndPts(mEndTimeStamp);
        }
    }

    /**
     * The model's global position is kept in microseconds, so 1.5 s becomes 1500000.
     */
    public void setGlobalBaseTime(float time) {
        super.setGlobalBaseTime(time);
        if (mAudio != null) {
            mAudio.setGlobalPts((long)(time * 1000000));
        }
    }

    @Override
    public float getTimelineRange() {
        // Always the full track length in seconds, whatever the clip window is.
        return (float) mDuration / 1000000;
    }

    /**
     * The new volume is used by playTask from the next decoded buffer on; the AudioTrack is only
     * reset to its maximum.
     */
    public void setVolume(float volume) {
        mVolume = volume;

        // The class-wide lock is held around the AudioTrack calls.
        synchronized (IHAudioDecoder.class) {
            if (mAudioTrack != null && mAudioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
                mAudioTrack.setVolume(AudioTrack.getMaxVolume());
            }
        }

        if (mAudio != null) {
            mAudio.setVolume(volume);
        }
    }

    /**
     * Read by playTask for each buffer, so a change takes effect mid-playback; it must not be 0,
     * since the sample count is divided by it.
     */
    public void setSpeed(float speed) {
        mSpeed = speed;

        if (mAudio != null) {
            mAudio.setSpeed(speed);
        }
    }

    public static boolean output = false;

    /**
     * size counts shorts, not bytes. Writes are skipped while the track is uninitialized or
     * stopped; a paused track still takes data.
     */
    protected void writeAudioTrack(short[] pcm, int size) {
        if (mAudioTrack != null && mAudioTrack.getState() != AudioTrack.STATE_UNINITIALIZED
                && mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
            mAudioTrack.write(pcm, 0, size);
        }
    }

    /**
     * Playing or paused with a playing thread created; it turns false once playTask ends.
     */
    public boolean isStarted() {
        if (mPlaying && mPlayingThread != null) {
            return true;
        }
        return false;
    }

    public boolean isFinished() {
        return mFinished;
    }

    public boolean isPausing() {
        return mPausing;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /**
     * The next start plays from the clip start instead of the last seek position.
     */
    public void resetForStart() {
        mSeekTimeStamp = mStartTimeStamp;
    }

    /**
     * Does nothing while the static output flag of IHVideoDecoder is set, or when no codec can be
     * created.
     */
    public void start() {
        if (IHVideoDecoder.output) {
            return;
        }

        ResourcesUtils.pprintln(TAG, "------start.");
        if (mDecoder == null) {
            createCodec();
        }
        if (mDecoder == null) {
            return;
        }

        ResourcesUtils.printlevel(2, "audio on start. playing=" + mPlaying);
        // A fresh start launches a new playTask thread; a running one is only resumed if it is
        // paused or about to pause.
        if (!mPlaying) {  // 开始播放
            mPlaying = true;
            mFinished = false;
            mPausing = false;

            // Waits for queued and running seeks to finish first, so playTask reads the final
            // mSeekTimeStamp and does not share the codec with seekTask.
            waitSeeking();
            mPlayingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    playTask();
                }
            });
            mPlayingThread.start();
        } else {
            if (mPausing || mRequestPaused) {
                resumePausing();
            }
        }
    }

    /**
     * Starts playback so that it stops after the first rendered buffer, for example to have the
     * first audio ready without letting it run.
     */
    public void startAndPause() {
        ResourcesUtils.pprintln(TAG, "-----startAndPause.");
        if (mDecoder == null) {
            createCodec();
        }
        if (mDecoder == null) {
            return;
        }

        // Returns when a pause is already in effect or requested; unlike pause, this never blocks
        // the caller.
        if (mPausing || mRequestPaused) {
            return;
        }

        ResourcesUtils.printlevel(2, "audio start and pause");
        // Set before the thread starts, so playTask pauses on its first buffer inside the play
        // range.
        mRequestPaused = true;

        if (!mPlaying) {  // 开始播放
            mPlaying = true;
            mFinished = false;
            mPausing = false;
            waitSeeking();
            // Playback is reset to the clip start, unlike start, which keeps the last seek
            // position.
            mSeekTimeStamp = mStartTimeStamp;

            mPlayingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    playTask();
                }
            });
            mPlayingThread.start();
        }
    }

    /**
     * Blocks the caller until playTask has reached its pause point or playback has ended; it
     * returns at once if the decoder is missing, nothing plays, or a pause is already pending.
     */
    public void pause() {
        ResourcesUtils.pprintln(TAG, "----pause.");
        if (mDecoder == null) {
            return;
        }
        if (!mPlaying) {
            return;
        }

        if (!mPausing && !mRequestPaused) {
            ResourcesUtils.printlevel(2, "audio on pause finish="+mFinished + " playing=" + mPlaying);
            synchronized (mPauseLock) {
                mRequestPaused = true;

                // letIt弹出
                mPauseLock.notifyAll();

                // playTask pauses only after a rendered buffer, so this wait also ends when
                // playback finishes without rendering, since mPlaying becomes false.
                while (!mPausing && mPlaying) {
                    try {
                        mPauseLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    /**
     * Wakes a playTask waiting on mPauseLock and withdraws any pause request not yet taken up.
     */
    private void resumePausing() {
        synchronized (mPauseLock) {
            mRequestPaused = false;
            mPauseLock.notifyAll();
        }
    }

    /**
     * Blocks until playTask has exited and then flushes the AudioTrack; with no decoder or nothing
     * playing it returns at once.
     */
    public void stop() {
        if (mDecoder == null) {
            return;
        }
        if (!mPlaying) {
            return;
        }
        // A paused playTask is woken first, or it would never reach its mFinished check and the
        // wait below would not end.
        resumePausing();

        ResourcesUtils.printlevel(2, "audio on stop");
        // mFinished ends the decode loop on its next pass.
        mFinished = true;

        synchronized (mPauseLock) {
            mRequestFinished = true;
            // letIt弹出
            mPauseLock.notifyAll();

            while (mPlaying) {
                try {
                    mPauseLock.wait();
                } catch (InterruptedException e) {
                }
            }
        }

        // The flush happens after the thread has exited, so no further writes reach the track.
        mRequestFinished = false;
        if (mAudioTrack != null) {
            mAudioTrack.flush();
        }
    }

    /**
     * Cancels seeks, stops playback and releases the codec; start, startAndPause and seekAtTime
     * later create a new one with createCodec.
     */
    public void frozen() {
        if (mDecoder == null) {
            return;
        }

        cancelSeeking();
        stop();
        if (mDecoder != null) {
            mDecoder.release();
            mDecoder = null;
        }
        mSeekTimeStamp = mStartTimeStamp;
    }

    public void asynFrozen() {
        frozen();
    }

    /**
     * Body of the playing thread. It needs the codec and extractor that init created, and it ends
     * with mPlaying false and a notify so that pause and stop waiters return.
     */
    protected void playTask() {
        if (mDecoder == null || mMediaExtractor == null) {
            return;
        }

        ResourcesUtils.printlevel(2, "audio start play task...");
        // 选择合适的起始帧
        long seekTimeStamp = mSeekTimeStamp;
        if (seekTimeStamp < mStartTimeStamp) {
            seekTimeStamp = mStartTimeStamp;
        } else if (seekTimeStamp > mEndTimeStamp) {
            seekTimeStamp = mEndTimeStamp;
        }
        // The extractor lands on the sync sample at or before the target, so decoded buffers
        // earlier than seekTimeStamp are dropped by the range check below.
        mMediaExtractor.seekTo(seekTimeStamp, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        mDecoder.flush();
        if (mAudioTrack != null) {
            mAudioTrack.flush();
            mAudioTrack.play();
        }

        if (mSpeedControlCallback != null) {
            mSpeedControlCallback.start();
        }

        boolean isEOS = false;
        boolean sawDecodeEOS = false;  // 解码结束标识

        // Hold 1024 samples at first and grow only when a decoded buffer or speed result needs
        // more, so buffers are reused across iterations.
        short[] pcms = new short[1024];
        short[] finalPcms = new short[1024];
        int size = 0;
        int pcmSize = 0;

        try {
            while (!isEOS && !mFinished) {
                if (!sawDecodeEOS) {
                    // 将资源传递到解码器
                    int inputBufIndex = mDecoder.dequeueInputBuffer(TIMEOUT);  // -1表示一直等，0表示不需要等，正数表示等待对应时间的微秒
                    if (inputBufIndex >= 0) {
                        ByteBuffer inputBuffer = mDecoder.getInputBuffer(inputBufIndex);
                        int sampleSize = mMediaExtractor.readSampleData(inputBuffer, 0);
                        // Zero or negative sample size ends input and queues an empty
                        // end-of-stream buffer; the loop keeps draining output until the codec
                        // reports end of stream.
                        if (sampleSize <= 0) {
                            sawDecodeEOS = true;
                            mDecoder.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        } else {
                            long presentationTimeUs = mMediaExtractor.getSampleTime();  // 当前帧的时间戳
                            int flags = mMediaExtractor.getSampleFlags();
                            mDecoder.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, flags);
                            mMediaExtractor.advance();
                        }
                    }
                }

                // 从解码器中拿到解码后的资源
                int outputBufferIndex = mDecoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT);
                if (outputBufferIndex >= 0) {
                    // End of stream is taken only when the flags equal that value exactly.
                    if (mBufferInfo.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {  // 解码结束
                        ResourcesUtils.println("audio decoder end of stream.");
                        isEOS = true;
                    } else {
                        // 解码下一帧
                        boolean playRange = false;
                        long presentationTimeUs = mBufferInfo.presentationTimeUs;
                        // A buffer inside the window is played; one at or after the clip end ends
                        // playback, and earlier ones are released unplayed.
                        if (presentationTimeUs >= seekTimeStamp && presentationTimeUs <= mEndTimeStamp) {
                            playRange = true;
                        } else if (presentationTimeUs >= mEndTimeStamp) {
                            isEOS = true;
                        }
                        boolean doRender = false;  // 是否需要输出音频数据
                        if (playRange) {
                            ByteBuffer outputBuffer = mDecoder.getOutputBuffer(outputBufferIndex);
                            if (outputBuffer != null) {
                                // Sizes are in bytes, two per 16-bit sample; a 4096-byte buffer
                                // gives 2048 samples.
                                if (pcms.length < mBufferInfo.size / 2) {
                                    pcms = new short[mBufferInfo.size / 2];
                                }
                                outputBuffer.asShortBuffer().get(pcms, 0, mBufferInfo.size / 2);
                                outputBuffer.clear();

                                if (mSpeedControlCallback != null) {
                                    // At speed 2 a buffer stamped 4 s is passed as 2 s, so pacing
                                    // follows the sped-up timeline.
                                    long sleepTime = (long) (presentationTimeUs / mSpeed);
                                    mSpeedControlCallback.preRender(sleepTime);
                                }

                                pcmSize = mBufferInfo.size / 2;
                                if (mSpeed != 1) {
                                    // Speed change drops or repeats samples by index. For example,
                                    // 2048 samples at speed 1.5 give 1365, which is bumped to 1366
                                    // for stereo so whole frames are kept. Output frame f takes
                                    // source frame (int)(f*1.5) per channel, clamped to the last frame. Volume is
                                    // applied in the same loop, so the else branch only runs at
                                    // speed 1.
                                    size = (int) (pcmSize / mSpeed);
                                    if (mChannelCount == 2 && (size & 1) == 1) {
                                        size++;
                                        size = (size & ~(0x1));
                                    }
                                    if (finalPcms.length < size) {
                                        finalPcms = new short[size];
                                    }

                                    int channels = mChannelCount > 1 ? mChannelCount : 1;
                                    for (int i = 0; i < size; i++) {
                                        int ind = (int) (i / channels * mSpeed) * channels + i % channels;
                                        if (ind >= pcmSize) {
                                            ind = pcmSize - channels + i % channels;
                                        }
                                        finalPcms[i] = (short) ((int) (pcms[ind] * mVolume) & 0xffff);
                                    }
                                } else if (mVolume != 1) {
                                    for (int i = 0; i < pcmSize; i++) {
                                        pcms[i] = (short) ((int) (pcms[i] * mVolume) & 0xffff);
                                    }
                                }
                                doRender = true;
                            }
                        }

                        mDecoder.releaseOutputBuffer(outputBufferIndex, false);  // true则将数据同步到Surface上
                        // The pause is taken only after a buffer was decoded for output, and that
                        // buffer is written after resuming, so no audio is lost across a pause.
                        if (mRequestPaused && doRender) {
                            ResourcesUtils.printlevel(2, "audio pausing ...");
                            synchronized (mPauseLock) {
                                if (mAudioTrack != null) {
                                    mAudioTrack.pause();
                                }
                                // mPausing is set and pause() notified before this thread waits,
                                // which is what releases a caller blocked in pause().
                                mPausing = true;
                                mRequestPaused = false;
                                mPauseLock.notifyAll();
                                ResourcesUtils.printlevel(2, "audio paused");
                                try {
                                    // Woken by resumePausing, which start and stop call; speed
                                    // control is restarted so time spent paused does not count.
                                    mPauseLock.wait();
                                } catch (InterruptedException e) {
                                }
                                if (mSpeedControlCallback != null) {
                                    mSpeedControlCallback.start();
                                }
                            }
                            ResourcesUtils.printlevel(2, "audio replay");
                            mPausing = false;
                            if (mAudioTrack != null) {
                                mAudioTrack.play();
                            }
                        }
                        // Runs for every output buffer, clearing mPausing and waking waiters,
                        // which recheck their own conditions.
                        synchronized (mPauseLock) {
                            mPausing = false;
                            mPauseLock.notifyAll();
                        }

                        // At speed 1 the volume-scaled samples are written in place; otherwise the
                        // resampled array is written.
                        if (doRender) {
                            if (mSpeed != 1) {
                                writeAudioTrack(finalPcms, size);
                            } else {
                                writeAudioTrack(pcms, pcmSize);
                            }
                        }
                    }
                } else if (mBufferInfo.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                    isEOS = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResourcesUtils.printlevel(2, "audio finished");
        // Reached on end of stream, clip end, stop or an exception; clearing these flags lets a
        // later start launch a new thread.
        mFinished = true;

        mPlaying = false;
        mPausing = false;
        mRequestPaused = false;

        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
        }
    }

    /**
     * Stops playback and queues a seek for the worker thread, so the call returns before the seek
     * is done; start later waits for it through waitSeeking.
     */
    public void seekAtTime(float time) {
        // Pending async tasks are dropped and any running one finishes before seeking begins.
        clearAsynTask();

        if (mDecoder == null) {
            createCodec();
        }
        if (mDecoder == null) {
            return;
        }

        // Playback must end first, since seekTask flushes and drives the same codec and extractor.
        stop();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                long timestamp = 0;
                // Times outside 0 to the track length fall back to 0, not the nearest end: with a
                // 10 s track, 2.5 becomes 2500000 us and 12 becomes 0.
                if (time <= (float) mDuration / 1000000 && time >= 0) {
                    timestamp = (long) (time * 1000000);
                }
                seekTask(timestamp);
            }
        };
        synchronized (mSeeklock) {
            mSeekQueues.add(runnable);
        }

        // One worker serves every seek for this object and lives until release interrupts it.
        if (mSeekThread == null) {
            mSeekThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!Thread.currentThread().isInterrupted()) {
                        Runnable runnable = null;
                        synchronized (mSeeklock) {
                            if (!mSeekQueues.isEmpty()) {
                                // Only the newest request runs; older ones queued meanwhile are
                                // discarded.
                                runnable = mSeekQueues.remove(mSeekQueues.size() - 1);  // 只执行最后一个搜索
                                mSeekQueues.clear();
                                mSeeking = true;
                            }
                        }

                        // While a cancel is in progress the taken request is dropped; an idle
                        // worker polls every 5 ms.
                        if (!mCancelSeeking && runnable != null) {
                            mSeeking = true;
                            runnable.run();
                        } else {
                            SystemClock.sleep(5);
                        }

                        // Clearing mSeeking and notifying on each pass is what releases
                        // waitSeeking and cancelSeeking.
                        synchronized (mSeeklock) {
                            mSeeking = false;
                            mSeeklock.notifyAll();
                        }
                    }
                }
            });
            mSeekThread.start();
        }
    }

    /**
     * Returns when no seek is running and none is queued, or when interrupted.
     */
    private void waitSeeking() {
        synchronized (mSeeklock) {
            while (mSeeking || !mSeekQueues.isEmpty()) {
                try {
                    mSeeklock.wait();
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    /**
     * Drops queued seeks and ends a running seekTask early, then waits until the worker has left
     * it.
     */
    public void cancelSeeking() {
        synchronized (mSeeklock) {
            // Set before the check and cleared at the end under the same lock, so the worker sees
            // it during the whole cancel.
            mCancelSeeking = true;
            if (mSeeking || mSeekQueues.size() > 0) {
                mSeekQueues.clear();

                mSeeklock.notifyAll();
                while (mSeeking) {
                    try {
                        mSeeklock.wait();
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }

            mCancelSeeking = false;
        }
    }

    /**
     * Runs on the seek worker. It moves the extractor and codec to the target and records it in
     * mSeekTimeStamp; decoded output is released without being played.
     */
    protected void seekTask(long timestamp) {
        if (mDecoder == null) {
            return;
        }

        // 选择合适的起始帧
        if (timestamp > mEndTimeStamp) {
            timestamp = mEndTimeStamp;
        } else if (timestamp < mStartTimeStamp) {
            timestamp = mStartTimeStamp;
        }

        // The extractor goes to the sync sample at or before the target, and the flush drops data
        // already in the codec.
        mMediaExtractor.seekTo(timestamp, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        mDecoder.flush();
        if (mAudioTrack != null) {
            mAudioTrack.flush();
        }

        // playTask reads this position as its starting point.
        mSeekTimeStamp = timestamp;

        float seconds = (float) mSeekTimeStamp / 1000000;
        ResourcesUtils.pprintln("IHVideoDecoder", "seeking " + seconds + " ...");

        boolean isEOS = false;
        boolean isFinished = false;
        boolean sawDecodeEOS = false;  // 解码结束标识

        long millTime = 0;
        // The loop gives up after 61 empty output dequeues once input has ended, because millTime
        // times 1000 must exceed 60000.
        long maxMill = 30 * 2000;  // 除1000就是最大响应时间

        while (!isEOS && !isFinished && !mCancelSeeking) {
            if (!sawDecodeEOS) {
                // 将资源传递到解码器
                int inputBufIndex = mDecoder.dequeueInputBuffer(1000);  // -1表示一直等，0表示不需要等，正数表示等待对应时间的微秒
                if (inputBufIndex >= 0) {
                    ByteBuffer inputBuffer = mDecoder.getInputBuffer(inputBufIndex);
                    int size = mMediaExtractor.readSampleData(inputBuffer, 0);
                    // Only a negative size ends input here; a zero-length sample is queued as an
                    // empty buffer.
                    if (size < 0) {
                        sawDecodeEOS = true;
                        mDecoder.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    }
                    else {
                        long presentationTimeUs = mMediaExtractor.getSampleTime();  // 当前帧的时间戳
                        int flags = mMediaExtractor.getSampleFlags();  // 把MediaExtractor的标记传递给MediaCodec,一般情况下不需要处理
                        mDecoder.queueInputBuffer(inputBufIndex, 0, size, presentationTimeUs, flags);
                        mMediaExtractor.advance();
                    }
                }
            }

            // 从解码器中拿到解码后的资源
            int outputBufferIndex = mDecoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT);
            if (outputBufferIndex >= 0) {
                if (mBufferInfo.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {  // 解码结束
                    isEOS = true;
                } else {
                    // 解码下一帧
                    long presentationTimeUs = mBufferInfo.presentationTimeUs;
                    // Buffers before the clip start are skipped, and one past the clip end
                    // finishes the seek; a zero-size buffer in range is ignored.
                    if (presentationTimeUs < mStartTimeStamp || presentationTimeUs > mEndTimeStamp) {
                        if (presentationTimeUs > mEndTimeStamp) {
                            isEOS = true;
                            isFinished = true;
                        }
                    } else if (mBufferInfo.size == 0) {

                    } else {
                        // Stops at the first buffer at or after the target, or within 10 ms of the
                        // clip end: with end 10000000, a buffer at 9995000 ends the search.
                        if (presentationTimeUs >= timestamp || (mEndTimeStamp - presentationTimeUs < 10000)) {  // 表示搜索到了
                            isEOS = true;
                        }
                    }

                    mDecoder.releaseOutputBuffer(outputBufferIndex, false);  // true则将数据同步到Surface上
                }
            } else {
                // Misses count only after end of input, so a slow codec is not cut off while
                // samples are still being fed.
                if (sawDecodeEOS) {
                    millTime++;
                }
                if (millTime * 1000 > maxMill) {
                    isEOS = true;
                    isFinished = true;
                }
            }
        }

        ResourcesUtils.pprintln("IHVideoDecoder", "seeking " + seconds + " done");
    }

    /**
     * Runs tasks in order on one lazily created worker; a worker that has exited is replaced
     * before the task is queued.
     */
    private void addAsynTask(final Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // The worker sets this flag when it leaves its loop, so the next task creates a new
        // thread.
        if (asynThreadFinish) {
            asynThread = null;
            asynThreadFinish = false;
        }

        if(asynThread == null){
            asynThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        // Checked before each task, so a release stops the worker after its
                        // current task and drops the rest.
                        if (asynRelease) {
                            break;
                        }

                        Runnable runnable = null;

                        synchronized (asynLock) {
                            if (asynTasks.size() > 0) {
                                runnable = asynTasks.remove(0);
                            }
                        }

                        if (runnable != null) {

                            runnable.run();
                        }
                        else {

                            // An idle worker releases waitAsynTask callers, then sleeps 50 ms
                            // before polling again.
                            synchronized (asynLock) {
                                if (asynWaiting) {
                                    asynWaiting = false;
                                    asynLock.notifyAll();
                                }
                            }

                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                            }
                        }
                    }

                    asynRelease = false;
                    asynThreadFinish = true;
                }
            });
            asynThread.start();
        }

        synchronized (asynLock) {
            asynTasks.add(runnable);
        }
    }

    /**
     * Blocks until the worker finds its list empty, which means all queued tasks have run; an
     * interrupt is kept as the thread's interrupt status.
     */
    private void waitAsynTask() {
        if (asynThread == null || asynThreadFinish) {
            return;
        }

        synchronized (asynLock) {
            asynWaiting = true;

            asynLock.notifyAll();

            while (asynWaiting) {
                try {
                    asynLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Drops queued tasks, then waits for a task already running to finish.
     */
    private void clearAsynTask() {
        if (asynThread == null || asynThreadFinish) {
            return;
        }

        synchronized (asynLock) {
            asynTasks.clear();
        }
        waitAsynTask();
    }

    /**
     * Asks the worker to exit after its current task and forgets it; the worker clears asynRelease
     * itself on exit.
     */
    private void releaseAsyncThread() {
        if (asynThread == null || asynThreadFinish) {
            asynThread = null;
            return;
        }

        clearAsynTask();
        asynRelease = true;
        asynThread = null;
    }

    /**
     * Stops seeking and playback before freeing the codec, extractor and track, so neither worker
     * thread is using them when they are released.
     */
    public void release() {
        cancelSeeking();
        stop();

        releaseAsyncThread();
        if (mDecoder != null) {
            mDecoder.release();
            mDecoder = null;
        }
        if (mMediaExtractor != null) {
            mMediaExtractor.release();
        }
        if (mAudioTrack != null) {
            mAudioTrack.release();
            mAudioTrack = null;
        }

        // The seek worker ends its loop at its next interrupt check, since the interrupt flag
        // survives its sleep.
        if (mSeekThread != null) {
            mSeekThread.interrupt();
        }
        mSeekThread = null;
        mPlayingThread = null;
    }
}
