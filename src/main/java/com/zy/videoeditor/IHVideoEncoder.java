/*
 * Records rendered frames to an MP4 file. A MediaCodec H.264 encoder takes its input from a
 * Surface, and a MediaMuxer writes the encoded output. The constructor configures the codec and
 * creates its input surface, and setPath, or the four-argument constructor, creates the muxer for
 * the target file. Callers render into getInputSurface, call start, and then call drain, which
 * implements the record surface's EncodeDrainListener, to pull encoded buffers without blocking.
 * The muxer track is added and the muxer started only when the codec reports its output format.
 * stop signals end of stream, drains the remaining output under the lock and releases the codec
 * and muxer.
 */
package com.zy.videoeditor;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import com.zy.gpunodeslib.ZYRecordSurface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 编码器 Demo
 *
 */
public class IHVideoEncoder implements ZYRecordSurface.EncodeDrainListener {
    private HandlerThread encoderThread = null; //编码线程
    private Handler mEncoderHandler = null;
    private Surface mInputSurface = null;   //接收渲染的surface
    /**
     * Stays -1 until the codec reports its output format. Samples are written only once it is set.
     */
    private int mVideoTrack = -1;    //视频流轨道
    private int mAudioTrack = -1;   //音频流轨道
    private MediaCodec.BufferInfo mBufferInfo;
    public MediaCodec mEncoder = null;
    private MediaMuxer mMediaMuxer;
    private boolean isStarted;
    /**
     * Lets stop run apart from the polling loop in the no-argument drainEncoder, which holds this
     * lock on each pass.
     */
    private ReentrantLock encodeLock = new ReentrantLock();
    private long recordTimestamp = 0;
    /**
     * Set on the first drain and used by updateFrame to time one-second sync-frame requests.
     */
    private long systemTimestamp = 0;
    private long lastPts = 0;
    public String savePath; //生成视频路径
    public int videoWidth = 0;
    public int videoHeight = 0;

    /**
     * 标记混合器已开始
     */
    public boolean mStart = false;

    public IHVideoEncoder(int videoW, int videoH, int fps) {
        init(videoW, videoH, fps);
    }

    public IHVideoEncoder(int videoW, int videoH, int fps, String savePath) {
        init(videoW, videoH, fps);
        setPath(savePath);
    }

    private void init(int videoW, int videoH, int fps) {
        this.videoWidth = videoW;
        this.videoHeight = videoH;
        // Estimates the bit rate as width × height × fps / 4, rounded down to a multiple of 10000.
        // For 1280×720 at 30 fps this is 82,944,000 / 12 = 6,912,000, and removing the remainder
        // of 2000 gives 6,910,000.
        int biteRate = videoWidth * fps * videoHeight * 3 / 12; //估算码率
        int remainder = biteRate % 10000;
        biteRate = biteRate - remainder;
        // A result under 10000 would round down to 0, so the unrounded estimate is used instead.
        if (biteRate <= 0) {
            biteRate = videoWidth * fps * videoHeight * 3 / 12;
        }

        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, videoWidth, videoHeight);
        // Surface color format means frames arrive through the input surface, and no input buffers
        // are queued by hand.
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        mediaFormat.setInteger(MediaFormat.KEY_WIDTH, videoWidth);
        mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, videoHeight);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, biteRate);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, fps);   // 视频帧率
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1); // 关键帧间间隔时间 单位s
        MediaCodec mediaCodec = null;
        try{
            mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec requires the input surface to be created after configure and before
            // start.
            mInputSurface = mediaCodec.createInputSurface();
        }catch (Exception e) {
            e.printStackTrace();
            if (mediaCodec != null){
                mediaCodec.stop();
                mediaCodec.release();
                mediaCodec = null;
            }
        }
        mEncoder = mediaCodec;
        mBufferInfo = new MediaCodec.BufferInfo();
    }

    public void setPath(String path) {
        // Any existing file at the path is deleted so the muxer starts a new MP4. If muxer
        // creation fails, mMediaMuxer stays null and encoded samples are not written.
        if (path == null) {
            throw new NullPointerException("set null path");
        }
        this.savePath = path;
        File file = new File(savePath);
        if (file.exists()) {
            file.delete();
        }

        try{
            mMediaMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        }catch (IOException e){
            e.printStackTrace();
            if(mMediaMuxer!= null){
                mMediaMuxer.release();
                mMediaMuxer = null;
            }
        }
    }


    public Surface getInputSurface() {
        return mInputSurface;
    }

    /**
     * isStarted is set even without a codec, and an immediate non-blocking drain follows.
     */
    public void start() {
        if (mEncoder != null) {
            mEncoder.start();
        }

        isStarted = true;
        drainEncoder(false);
    }

    /**
     * The lock is taken before the final end-of-stream drain so the polling loop cannot touch the
     * codec while it is stopped and released. Exceptions from stop and release are ignored.
     */
    public void stop() {
        if (encoderThread != null) {
            encoderThread.quit();
        }

        if (encodeLock != null) {
            encodeLock.lock();
        }

        try {
            isStarted = false;
            if (mEncoder != null) {
                drainEncoder(true);
                try {
                    mEncoder.stop();
                    mEncoder.release();
                } catch (Exception e) {

                }
            }

            if (mMediaMuxer != null) {
                try {
                    mMediaMuxer.release();
                } catch (Exception e) {

                }
                mMediaMuxer = null;
            }

        } finally {
            if (encodeLock != null) {
                encodeLock.unlock();
            }
        }
    }

    private void startSwapdata() {
        mEncoderHandler.post(new Runnable() {
            @Override
            public void run() {
                drainEncoder();
            }
        });
    }

    /**
     * Polls while isStarted is true and takes the lock on each pass. When no output buffer is
     * ready it sleeps 5 ms. It throws if either the codec or the muxer is missing.
     */
    private void drainEncoder() {
        if (mEncoder == null || mMediaMuxer == null) {
            throw new NullPointerException("mEncoder or mMediaMuxer is null");
        }

        ByteBuffer[] encoderOutputBuffers = mEncoder.getOutputBuffers();
        int outputBufferIndex = -1;
        while (isStarted) {
            encodeLock.lock();
            if (mEncoder == null) {
                encodeLock.unlock();
                break;
            }
            outputBufferIndex = mEncoder.dequeueOutputBuffer(mBufferInfo, 0);
            if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // 视频格式改变
                Log.d("MediaCodecRecorder",  "==========output format changed=======");
                MediaFormat outformat = mEncoder.getOutputFormat();
                mVideoTrack = mMediaMuxer.addTrack(outformat);
                mMediaMuxer.start();
                mStart = true;
            }

            if (outputBufferIndex >= 0) {
                Log.d("MediaCodecRecorder",  " =============== encoder buffer, timestamp="+mBufferInfo.presentationTimeUs);
                ByteBuffer data = encoderOutputBuffers[outputBufferIndex];  //  读取编码数据
                if (mMediaMuxer != null && mVideoTrack != -1) {
                    mMediaMuxer.writeSampleData(mVideoTrack, data, mBufferInfo);
                }
                mEncoder.releaseOutputBuffer(outputBufferIndex, false);
            } else {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            encodeLock.unlock();
        }
    }

    public void drainEncoder(boolean endOfStream) {
        // A timeout of 0 makes dequeueOutputBuffer non-blocking.
        final int TIMEOUT_USEC = 0;
        int encoderStatus;

        if (mEncoder == null) return;

        synchronized (mEncoder) {
            if (endOfStream) {
                // 输入结束时调用 signalEndOfInputStream() 通知编码器
                try {
                    // For surface input, end of stream is signalled on the codec instead of
                    // through an input buffer. An IllegalStateException ends the drain without
                    // reading output.
                    mEncoder.signalEndOfInputStream();
                } catch (IllegalStateException e) {
                    return;
                }
            }

            if (systemTimestamp == 0) {
                systemTimestamp = System.currentTimeMillis();
            }

            ByteBuffer[] encoderOutputBuffers = mEncoder.getOutputBuffers();
            while (true) {
                //返回输出缓冲区的索引
                encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);

                Log.d("Encoder Drain", "--------encode status = " + encoderStatus);

                // In a normal drain, no output ready ends the loop. In the final drain the loop
                // keeps polling until the end-of-stream buffer arrives.
                if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (!endOfStream) {
                        break;      // out of while
                    }
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // not expected for an encoder
                    encoderOutputBuffers = mEncoder.getOutputBuffers();
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // should happen before receiving buffers, and should only happen once
                    MediaFormat newFormat = mEncoder.getOutputFormat();
                    if (mMediaMuxer != null) {
                        mVideoTrack = mMediaMuxer.addTrack(newFormat);
                        mMediaMuxer.start();
                        mStart = true;
                    }
                    Log.d("MediaCodecRecorder", "==========output format changed======= trackIndex=" + mVideoTrack);
                } else if (encoderStatus < 0) {
                    Log.d("Encoder", "-------encoderStatus=" + encoderStatus);
                    // let's ignore it
                } else {
                    ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                    // A sample is written only after the track is added and the muxer started, and
                    // only if the buffer holds data.
                    if (mMediaMuxer != null && mVideoTrack != -1 && mBufferInfo.size > 0 && mStart) {
                        // During the final drain, buffers with a presentation time of 0 are not
                        // written.
                        if (!(endOfStream && mBufferInfo.presentationTimeUs == 0)) {

                            // Restricts the buffer to the region given by BufferInfo, because the
                            // muxer reads from position to limit.
                            encodedData.rewind();
                            encodedData.position(mBufferInfo.offset);
                            encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
                            mMediaMuxer.writeSampleData(mVideoTrack, encodedData, mBufferInfo);
                            Log.d("Encoder", "------encode timestamp=" + mBufferInfo.presentationTimeUs);
                        }
                    }

                    // Every dequeued buffer goes back to the codec, written or not, so the codec
                    // can reuse it.
                    mEncoder.releaseOutputBuffer(encoderStatus, true);

                    // The end-of-stream flag always ends the loop. It is only logged as unexpected
                    // when no end was signalled.
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (!endOfStream) {
                            Log.d("MeidaCodecRecorder", "reached end of stream unexpectedly");
                        }
                        break;      // out of while
                    }
                }
            }
        }
    }

    /**
     * Requests a sync frame at most once per second, measured from systemTimestamp, and only on
     * API 23 and later.
     */
    private void updateFrame () {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 每隔一秒请求一个I帧
            if (System.currentTimeMillis() - systemTimestamp >= 1000) {
                systemTimestamp = System.currentTimeMillis();
                Bundle params = new Bundle();
                params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 1);
                mEncoder.setParameters(params);
            }
        }
    }

    /**
     * Called through ZYRecordSurface.EncodeDrainListener, and performs one non-blocking drain.
     */
    @Override
    public void drain() {
        drainEncoder(false);
    }
}
