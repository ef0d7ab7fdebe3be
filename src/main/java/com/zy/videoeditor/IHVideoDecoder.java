/*
 * Decodes one clip of a video file: openCodec opens a MediaExtractor and a MediaCodec that renders
 * straight into the clip's surface, and a play thread (playTask) decodes from mSeekTimeStamp to
 * the clip end, pacing frames by speed. pause, start and stop talk to that thread through flags
 * guarded by mLock, and seeks run on their own thread (seekLoop), coalesced through mSeekLock.
 * Both threads share the extractor and decoder, so playTask waits for a running seek before it
 * starts. mSeekTimeStamp carries the resume position between runs, and every control call is
 * mirrored on the embedded IHAudioDecoder.
 */
package com.zy.videoeditor;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;

import com.zy.videoeditor.audioeditor.Audio;

/**
 * Plays one clip (mVideo) of a video file: decodes its video track with MediaCodec into the clip's
 * IHVideoSurface, paced by the clip's speed, and plays the file's sound through an embedded
 * IHAudioDecoder. Times given to and by the listener are in the file's own seconds.
 */
public class IHVideoDecoder extends IHBaseDecoder {
    private static final String TAG = "IHVideoDecoder";
    /**
     * Each dequeue waits up to 10 ms; seekTask's 100 idle polls therefore come to roughly one
     * second.
     */
    private static final int TIMEOUT = 10000;  // us

    /**
     * Set while the timeline is exported: frames are not paced and are presented synchronously,
     * and IHAudioDecoder does not play.
     */
    public static boolean output = false;

    public IHVideoDecoderListener mVideoDecoderListener = null;
    public IHVideo mVideo = null;
    public String mVideoPath = null;
    /**
     * Frame times are divided by this for pacing: at speed 2, the frame at 4 s of the file is
     * paced as 2 s.
     */
    public float mSpeed = 1;
    public float mVolume = 1;
    private boolean mAudioOff = false;
    private IHAudioDecoder mAudioDecoder = null;
    /**
     * Read in updateDecoder; stays 0 without a path, and then no cap is put on the clip end.
     */
    private long mDuration = 0;  // us

    private MediaExtractor mMediaExtractor = null;
    private MediaFormat mTrackFormat = null;
    private MediaCodec mDecoder = null;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private final IHSpeedControl mSpeedControl = new IHSpeedControl();

    // Play state, guarded by mLock. mFinished doubles as the stop request.
    private final Object mLock = new Object();
    /**
     * pause and stop compare against this, so a call made on the play thread itself does not wait
     * on itself.
     */
    private Thread mPlayingThread = null;
    private volatile boolean mPlaying = false;
    private volatile boolean mPausing = false;
    /**
     * The pause request; mPausing turns true only once the play thread has actually parked.
     */
    private boolean mRequestPaused = false;
    private volatile boolean mFinished = false;
    /**
     * Where the next playTask begins: set by each shown frame, by seeks, and back to the clip
     * start on reset, freeze or a natural end.
     */
    private volatile long mSeekTimeStamp = 0;  // us
    /**
     * Keeps asynFrozen from starting a second freeze thread while one is running.
     */
    private volatile boolean mFreezing = false;

    // One pending seek at most: a newer request replaces it. Guarded by mSeekLock.
    private final Object mSeekLock = new Object();
    /**
     * -1 means no request is waiting.
     */
    private long mSeekRequest = -1;
    /**
     * True while a seek thread is alive; playTask and cancelSeeking wait for it to turn false.
     */
    private boolean mSeeking = false;
    private volatile boolean mCancelSeeking = false;

    @Override
    public void encodeType() {
        setMediaType(1);
    }

    @Override
    public void decodeType() {
    }

    @Override
    public String coderClassName() {
        return TAG;
    }

    @Override
    public void updateEncoder() {
        super.updateEncoder();
        encodeString(mVideoPath, "mVideoPath");
        encodeFloat(mSpeed, "mSpeed");
        encodeFloat(mVolume, "mVolume");
        encodeBoolean(mAudioOff, "mAudioOff");
        // Left out when null; updateDecoder then falls back to a default IHVideo.
        if (mVideo != null) {
            encodeObject(mVideo, "mVideo");
        }
    }

    /**
     * Rebuilds the clip from its archive, then reopens the file's size, duration and sound.
     */
    @Override
    public void updateDecoder() {
        super.updateDecoder();
        mVideoPath = decodeString("mVideoPath");
        // Defaults of 1 cover archives that lack these keys.
        mSpeed = decodeFloatDefault("mSpeed", 1);
        mVolume = decodeFloatDefault("mVolume", 1);
        mAudioOff = decodeBoolean("mAudioOff");

        mVideo = new IHVideo();
        String videoJson = decodeObject("mVideo");
        if (!TextUtils.isEmpty(videoJson)) {
            mVideo.decode(videoJson);
        }
        mVideo.setDecoder(this);

        // Without a path there is no duration and no audio decoder, so getAudio returns null.
        if (!TextUtils.isEmpty(mVideoPath)) {
            IHVideoDecoderInfo info = new IHVideoDecoderInfo(mVideoPath);
            mDuration = info.mDuration;
            mVideo.setVideoSize(info.videoWidth, info.videoHeight);
            mAudioDecoder = new IHAudioDecoder(mVideoPath);
            mAudioDecoder.setGlobalBaseTime(getGlobalBaseTime());
            // The sound starts muted when mAudioOff was archived as true.
            mAudioDecoder.setVolume(mAudioOff ? 0 : mVolume);
        }
        // Must run after mDuration is read, because the clip end is capped by it.
        updateVideoTimes();
    }

    /**
     * Takes the clip range and speed from mVideo. An open end (IHVideo's 5e20) stops at the file's
     * duration.
     */
    public void updateVideoTimes() {
        if (mVideo == null) {
            return;
        }
        float end = mVideo.endTime;
        // With an open end of 5e20 and a 12,500,000 us file, end becomes 12.5 s; with mDuration at
        // 0 the end stays as given.
        if (mDuration > 0 && end > mDuration / 1000000.0f) {
            end = mDuration / 1000000.0f;
        }
        super.setClipStartTime(mVideo.startTime);
        super.setClipEndTime(end);
        mSpeed = mVideo.speed;
        if (mAudioDecoder != null) {
            mAudioDecoder.clip(mVideo.startTime, end);
            mAudioDecoder.setSpeed(mSpeed);
        }
    }

    @Override
    public float getTimelineRange() {
        return mDuration / 1000000.0f;
    }

    @Override
    public void clip(float startTime, float endTime) {
        if (mVideo != null) {
            mVideo.resetTime(startTime, endTime);
        }
    }

    @Override
    public void setGlobalBaseTime(float time) {
        super.setGlobalBaseTime(time);
        if (mAudioDecoder != null) {
            mAudioDecoder.setGlobalBaseTime(time);
        }
    }

    /**
     * IHVideo passes its speed before clamping, so the stored clamped one is used.
     */
    @Override
    public void setSpeed(float speed) {
        mSpeed = mVideo != null ? mVideo.speed : speed;
        if (mAudioDecoder != null) {
            mAudioDecoder.setSpeed(mSpeed);
        }
    }

    @Override
    public void setVolume(float volume) {
        mVolume = volume;
        // While muted the new volume is only stored; openAudio applies it.
        if (mAudioDecoder != null && !mAudioOff) {
            mAudioDecoder.setVolume(volume);
        }
    }

    /**
     * Mutes the clip's sound and leaves it out of mixes (getAudio returns null).
     */
    public void closeAudio() {
        mAudioOff = true;
        if (mAudioDecoder != null) {
            mAudioDecoder.setVolume(0);
        }
    }

    public void openAudio() {
        mAudioOff = false;
        if (mAudioDecoder != null) {
            mAudioDecoder.setVolume(mVolume);
        }
    }

    @Override
    public Audio getAudio() {
        if (mAudioOff || mAudioDecoder == null) {
            return null;
        }
        return mAudioDecoder.getAudio();
    }

    private long clipStartUs() {
        // Seconds to microseconds, truncated: 1.5 s gives 1,500,000.
        return (long) (getClipStartTime() * 1000000);
    }

    private long clipEndUs() {
        return (long) (getClipEndTime() * 1000000);
    }

    /**
     * Opens the video track and a decoder that renders into the clip's surface, unless open.
     */
    private synchronized boolean openCodec() {
        // Synchronized because start, startAndPause and the seek thread can each reach it.
        if (mDecoder != null) {
            return true;
        }
        if (TextUtils.isEmpty(mVideoPath) || mVideo == null) {
            return false;
        }
        try {
            // The extractor survives releaseCodec; only the decoder is recreated on later calls.
            if (mMediaExtractor == null) {
                mMediaExtractor = IHAudioDecoder.createMediaExtractor(mVideoPath);
                int track = IHAudioDecoder.mediaGetTrackIndex(mMediaExtractor, "video/");
                if (track < 0) {
                    return false;
                }
                mMediaExtractor.selectTrack(track);
                mTrackFormat = mMediaExtractor.getTrackFormat(track);
            }
            mDecoder = IHAudioDecoder.createDecoder(mTrackFormat);
            if (mDecoder != null) {
                // Output goes to the clip's Surface, so releaseOutputBuffer with true draws a
                // frame there.
                mDecoder.configure(mTrackFormat, mVideo.getVideoSurface().getSurface(), null, 0);
                mDecoder.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure drops the half-made decoder, so the method returns false.
            releaseCodec();
        }
        return mDecoder != null;
    }

    private synchronized void releaseCodec() {
        if (mDecoder != null) {
            mDecoder.release();
            mDecoder = null;
        }
    }

    /**
     * Queues one sample and returns true once the end of input has been queued.
     */
    private boolean queueInput() {
        // No free buffer within TIMEOUT returns false, and the caller simply tries again on its
        // next pass.
        int index = mDecoder.dequeueInputBuffer(TIMEOUT);
        if (index < 0) {
            return false;
        }
        int size = mMediaExtractor.readSampleData(mDecoder.getInputBuffer(index), 0);
        if (size < 0) {
            // An empty buffer flagged end-of-stream is queued once samples run out.
            mDecoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return true;
        }
        mDecoder.queueInputBuffer(index, 0, size, mMediaExtractor.getSampleTime(), 0);
        mMediaExtractor.advance();
        return false;
    }

    private void present(float time) {
        // During export the frame is presented synchronously, otherwise asynchronously.
        if (output) {
            mVideo.presentationAtTime(time);
        } else {
            mVideo.asyncPresentationAtTime(time);
        }
    }

    private void launch() {
        // Flags are set before the thread starts, so isPlaying is true as soon as this returns;
        // callers hold mLock.
        mPlaying = true;
        mFinished = false;
        mPausing = false;
        mPlayingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                playTask();
            }
        }, TAG);
        mPlayingThread.start();
    }

    @Override
    public void start() {
        // Without a decoder nothing starts, the sound included.
        if (!openCodec()) {
            return;
        }
        synchronized (mLock) {
            mRequestPaused = false;
            // A live thread is parked, so clearing the request and notifying resumes it; otherwise
            // a new thread plays from mSeekTimeStamp.
            if (mPlaying) {
                mLock.notifyAll();
            } else {
                launch();
            }
        }
        if (mAudioDecoder != null) {
            mAudioDecoder.start();
        }
    }

    /**
     * Shows the clip's first frame and parks there, so a following start plays at once.
     */
    @Override
    public void startAndPause() {
        if (!openCodec()) {
            return;
        }
        synchronized (mLock) {
            // Does nothing while a thread already runs, so it cannot rewind a playing clip.
            if (mPlaying) {
                return;
            }
            mSeekTimeStamp = clipStartUs();
            // Set before launch, so playTask parks right after the first frame it shows.
            mRequestPaused = true;
            launch();
        }
        if (mAudioDecoder != null) {
            mAudioDecoder.startAndPause();
        }
    }

    public void asynStartAndPause() {
        // Runs on a new thread so the caller is not held up by opening the codec.
        new Thread(new Runnable() {
            @Override
            public void run() {
                startAndPause();
            }
        }).start();
    }

    /**
     * Blocks until the play thread has parked, except on that thread itself.
     */
    @Override
    public void pause() {
        synchronized (mLock) {
            if (!mPlaying || mPausing) {
                return;
            }
            mRequestPaused = true;
            // The thread parks only after showing its next frame, so this returns after one more
            // frame; an interrupt returns early without it parked.
            while (!mPausing && mPlaying && Thread.currentThread() != mPlayingThread) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        if (mAudioDecoder != null) {
            mAudioDecoder.pause();
        }
    }

    /**
     * Waits for the play thread to end, except when called on it (from a listener callback):
     * then it only asks the thread to end after the callback returns.
     */
    @Override
    public void stop() {
        synchronized (mLock) {
            if (mPlaying) {
                // Clearing the pause request and notifying wakes a parked thread, which then sees
                // mFinished and leaves its loop.
                mFinished = true;
                mRequestPaused = false;
                mLock.notifyAll();
                while (mPlaying && Thread.currentThread() != mPlayingThread) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }
        if (mAudioDecoder != null) {
            mAudioDecoder.stop();
        }
    }

    @Override
    public void resetForStart() {
        // Only moves the start point; a running thread keeps playing.
        mSeekTimeStamp = clipStartUs();
        if (mAudioDecoder != null) {
            mAudioDecoder.resetForStart();
        }
    }

    /**
     * Releases the decoder (reopened by the next start or seek) and rewinds to the clip start.
     */
    @Override
    public void frozen() {
        // The seek thread and then the play thread are stopped first, because both use the decoder
        // about to be released.
        cancelSeeking();
        stop();
        releaseCodec();
        mSeekTimeStamp = clipStartUs();
        if (mAudioDecoder != null) {
            mAudioDecoder.frozen();
        }
    }

    @Override
    public void asynFrozen() {
        // Nothing to freeze once the decoder is released, and only one freeze thread runs at a
        // time.
        if (mDecoder == null || mFreezing) {
            return;
        }
        mFreezing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                frozen();
                mFreezing = false;
            }
        }).start();
    }

    @Override
    public boolean isStarted() {
        return mPlaying && mPlayingThread != null;
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    /**
     * True once a pause has been asked for, even before the play thread has parked.
     */
    @Override
    public boolean isPausing() {
        synchronized (mLock) {
            return mPausing || mRequestPaused;
        }
    }

    @Override
    public boolean isFinished() {
        return mFinished;
    }

    private void playTask() {
        // Both threads use mMediaExtractor and mDecoder, so a running seek must finish first.
        synchronized (mSeekLock) {
            while (mSeeking) {
                try {
                    mSeekLock.wait();
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        long end = clipEndUs();
        // Clamps the start into the clip: for a 2–8 s clip, 10 s gives 8 s and 0 gives 2 s.
        long from = Math.max(clipStartUs(), Math.min(mSeekTimeStamp, end));
        boolean ended = false;
        try {
            // Decoding must begin at a sync frame; flush discards output left from the previous
            // run or seek.
            mMediaExtractor.seekTo(from, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            mDecoder.flush();
            mSpeedControl.start();
            if (mVideoDecoderListener != null) {
                mVideoDecoderListener.videoOnStart(this, mVideo);
            }
            boolean inputDone = false;
            while (!ended && !mFinished) {
                if (!inputDone) {
                    inputDone = queueInput();
                }
                int index = mDecoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT);
                if (index < 0) {
                    continue;
                }
                long pts = mBufferInfo.presentationTimeUs;
                // The end-of-stream buffer and the first frame past the clip end are released
                // without being drawn, and the loop ends.
                ended = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 || pts > end;
                // Frames before the start point come from the preceding sync frame: decoded, not shown.
                boolean render = !ended && pts >= from;
                if (render && !output) {
                    // Export skips pacing so frames are produced as fast as they decode.
                    mSpeedControl.preRender((long) (pts / mSpeed));
                }
                mDecoder.releaseOutputBuffer(index, render);
                if (!render) {
                    continue;
                }
                // Kept so a later start resumes just past this frame.
                mSeekTimeStamp = pts;
                present(pts / 1000000.0f);
                if (mVideoDecoderListener != null) {
                    mVideoDecoderListener.videoOnFrameAtTime(this, mVideo, pts / 1000000.0f);
                }
                // Pauses are honoured only here, after a frame is shown; an interrupt while parked
                // reaches the catch below and ends the run as stopped.
                synchronized (mLock) {
                    if (mRequestPaused && !mFinished) {
                        mPausing = true;
                        mLock.notifyAll();
                        while (mRequestPaused && !mFinished) {
                            mLock.wait();
                        }
                        mPausing = false;
                        mSpeedControl.start();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mFinished = true;
        }

        // Read before mFinished is forced true below: true means a stop or an error, false a
        // natural end.
        boolean stopped = mFinished;
        synchronized (mLock) {
            // A natural end rewinds so the next start plays from the clip start; a stop keeps the
            // last frame's time.
            if (ended) {
                mSeekTimeStamp = clipStartUs();
            }
            mFinished = true;
            mPlaying = false;
            mPausing = false;
            mRequestPaused = false;
            mLock.notifyAll();
        }
        // Called outside mLock, so a listener can call stop or pause; both skip waiting when on
        // this thread.
        if (mVideoDecoderListener != null) {
            if (stopped) {
                mVideoDecoderListener.videoOnStop(this, mVideo, mSeekTimeStamp / 1000000.0f);
            } else {
                mVideoDecoderListener.videoDidEnded(this, mVideo);
            }
        }
    }

    /**
     * Stops playback and shows the frame at time (file seconds) on a seek thread. Only the newest
     * of several quick requests is run.
     */
    @Override
    public void seekAtTime(float time) {
        stop();
        synchronized (mSeekLock) {
            // Replaces any waiting request: requests at 1.0, 1.2 and 1.4 s made while the first
            // runs decode 1.0 and then 1.4.
            mSeekRequest = (long) (time * 1000000);
            // A running seek thread picks up the new request itself, so at most one seek thread
            // exists.
            if (!mSeeking) {
                mSeeking = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        seekLoop();
                    }
                }).start();
            }
        }
        if (mAudioDecoder != null) {
            mAudioDecoder.seekAtTime(time);
        }
    }

    private void seekLoop() {
        while (true) {
            long timestamp;
            synchronized (mSeekLock) {
                // Exits and clears mSeeking under the same lock seekAtTime checks, so a request is
                // either taken here or starts a new thread.
                if (mSeekRequest < 0 || mCancelSeeking) {
                    mSeekRequest = -1;
                    mSeeking = false;
                    // Wakes playTask and cancelSeeking, which wait on mSeeking.
                    mSeekLock.notifyAll();
                    return;
                }
                timestamp = mSeekRequest;
                mSeekRequest = -1;
            }
            seekTask(timestamp);
        }
    }

    private void seekTask(long timestamp) {
        if (!openCodec()) {
            return;
        }
        timestamp = Math.max(clipStartUs(), Math.min(timestamp, clipEndUs()));
        boolean found = false;
        try {
            mMediaExtractor.seekTo(timestamp, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            mDecoder.flush();
            boolean inputDone = false;
            int idle = 0;
            // Gives up after about 100 empty polls once the input has ended.
            while (!found && !mCancelSeeking && idle < 100) {
                if (!inputDone) {
                    inputDone = queueInput();
                }
                int index = mDecoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT);
                if (index < 0) {
                    // Empty polls count only after the input has ended, since before that more
                    // output may still arrive.
                    idle += inputDone ? 1 : 0;
                    continue;
                }
                boolean eos = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                // Only the first frame at or after the target is drawn; the frames decoded from
                // the preceding sync frame are dropped.
                found = !eos && mBufferInfo.presentationTimeUs >= timestamp;
                mDecoder.releaseOutputBuffer(index, found);
                if (eos) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set even when no frame was found, so the next start plays from the requested point.
        mSeekTimeStamp = timestamp;
        if (found) {
            mVideo.presentationAtTime(timestamp / 1000000.0f);
            if (mVideoDecoderListener != null) {
                mVideoDecoderListener.videoSeekFrameAtTime(this, mVideo, timestamp / 1000000.0f);
            }
        }
    }

    /**
     * Drops a pending seek and waits for a running one to stop.
     */
    @Override
    public void cancelSeeking() {
        synchronized (mSeekLock) {
            // Stops the running seek loop and seekTask's inner loop; cleared afterwards so later
            // seeks work, and it returns at once when no seek runs.
            mCancelSeeking = true;
            mSeekRequest = -1;
            while (mSeeking) {
                try {
                    mSeekLock.wait();
                } catch (InterruptedException e) {
                    break;
                }
            }
            mCancelSeeking = false;
        }
    }

    @Override
    public void release() {
        // Seek thread and play thread are stopped before the codec, extractor and sound are
        // released; the next openCodec recreates the extractor.
        cancelSeeking();
        stop();
        releaseCodec();
        if (mMediaExtractor != null) {
            mMediaExtractor.release();
            mMediaExtractor = null;
        }
        if (mAudioDecoder != null) {
            mAudioDecoder.release();
            mAudioDecoder = null;
        }
    }

    /**
     * videoOnStart, videoOnFrameAtTime, videoOnStop and videoDidEnded are called on the play
     * thread; videoSeekFrameAtTime on the seek thread.
     */
    public interface IHVideoDecoderListener {
        void videoOnStart(IHVideoDecoder decoder, IHVideo video);

        void videoOnStop(IHVideoDecoder decoder, IHVideo video, float atTime);

        void videoOnFrameAtTime(IHVideoDecoder decoder, IHVideo video, float atTime);

        void videoSeekFrameAtTime(IHVideoDecoder decoder, IHVideo video, float atTime);

        void videoDidEnded(IHVideoDecoder decoder, IHVideo video);

        void videoThumnailAvalibleAtIndex(IHVideoDecoder decoder, IHVideo video, int index, String path);

        void videoOnReverseAtProgress(IHVideoDecoder decoder, IHVideo video, float progress, int index);
    }
}
