/*
 * Wraps an Android MediaCodec video encoder that takes frames through an input Surface and passes
 * each encoded buffer, plus the output format, to an IHVideoMuxListener. The constructor picks a
 * bit rate and configures the encoder. start() starts the codec and drains once. After that,
 * drain() (the ZYRecordSurface callback) pulls ready output under encodeLock. stop() signals end
 * of input, drains until the end-of-stream buffer, then stops and releases the codec under the
 * same lock. mEncoder doubles as the monitor for draining and for the end-of-input handshake with
 * the drain thread.
 */
package com.zy.videoeditor;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import com.zy.gpunodeslib.ResourcesUtils;
import com.zy.gpunodeslib.ZYRecordSurface;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

public class IHVideoMuxer implements ZYRecordSurface.EncodeDrainListener
{
    /**
     * Stays null when neither encoder creation path succeeds; start() then does nothing. It is
     * also the lock object that drainEncoder and the drain thread synchronize on.
     */
    public MediaCodec mEncoder = null;
    // 视频宽度
    public int videoWidth = 1080;
    // 视频高度
    public int videoHeight = 1920;
    // 视频帧率
    public int frameRate = 30;
    // 码率系数
    public float bitRateCoeff = 0.7f;

    // 本地时间
    private long systemTimestamp = 0;

    /**
     * A single BufferInfo reused by every dequeueOutputBuffer call, so its fields are valid only
     * until the next dequeue.
     */
    private MediaCodec.BufferInfo mBufferInfo;

    private Thread mDrainThread = null;
    private Surface mInputSurface = null;

    private boolean isStarted = false;

    /**
     * Handshake flag: stop() sets it to ask the drain thread for a final end-of-stream drain, and
     * the thread clears it to say it has finished.
     */
    private boolean mEndOfInput = false;

    /**
     * Keeps drain() callbacks from running while stop() stops, releases and nulls the codec.
     */
    private ReentrantLock encodeLock = new ReentrantLock();

    // 监听对象
    private IHVideoMuxListener mMuxerListener = null;

    public static IHVideoMuxer createVideoMuxer(int videoWidth, int videoHeight, int frameRate) {
        return new IHVideoMuxer(videoWidth, videoHeight, frameRate);
    }

    public IHVideoMuxer(int videoWidth, int videoHeight, int frameRate) {

        // The longer side always becomes the width, so 1080x1920 is encoded as 1920x1080. The
        // field defaults are overwritten here, but bitRateCoeff keeps 0.7.
        this.videoWidth = Math.max(videoWidth, videoHeight);
        this.videoHeight = Math.min(videoWidth, videoHeight);
        this.frameRate = frameRate;

        initEncoderWithType(MediaFormat.MIMETYPE_VIDEO_AVC);
    }

    // 视频编码
    private void initEncoderWithType(String mimeType) {

        // 码率调整
        int bitRate;
        // This is a reference comparison against the platform constant, and the constructor passes
        // that same constant.
        if (mimeType == MediaFormat.MIMETYPE_VIDEO_AVC) {

            // 推荐码率：宽 x 高 x 帧率 x 3 x 系数
            float coeff;
            if (bitRateCoeff <= 0.5) {
                coeff = 0.06f * bitRateCoeff * bitRateCoeff + 0.01f;
            } else {
                // Above 0.5 an extra quadratic term raises the curve. With 0.7: 0.06*0.49 + 0.01 +
                // 0.12*0.2*0.2 = 0.0442.
                coeff = 0.06f * bitRateCoeff * bitRateCoeff + 0.01f + (bitRateCoeff - 0.5f) * 0.12f * (bitRateCoeff - 0.5f);
            }
            // Width*height*frameRate*3 is multiplied as int before the float coefficient. For
            // 1920x1080 at 30 fps this gives 186624000 * 0.0442, about 8,248,781.
            bitRate = (int) (videoWidth * videoHeight * frameRate * 3 * coeff);
            // Rounds down to a multiple of 1024, so 8,248,781 becomes 8,248,320. If the result is
            // 0 (bit rate under 1024), the unaligned value is kept.
            int align = (bitRate >> 10) << 10;
            if (align > 0) {
                bitRate = align;
            }
        } else {

            float coeff;
            if (bitRateCoeff <= 0.5) {
                // Same curve as the AVC branch with every coefficient doubled.
                coeff = 0.12f * bitRateCoeff * bitRateCoeff + 0.02f;
            } else {
                coeff = 0.12f * bitRateCoeff * bitRateCoeff + 0.02f + (bitRateCoeff - 0.5f) * 0.24f * (bitRateCoeff - 0.5f);
            }
            bitRate = (int) (videoWidth * videoHeight * frameRate * 3 * coeff);
            int align = (bitRate >> 10) << 10;
            if (align > 0) {
                bitRate = align;
            }
        }

        // 配置视频参数
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, videoWidth, videoHeight);
        // Surface color format means frames arrive through the Surface from createInputSurface,
        // not through input buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_WIDTH, videoWidth);
        format.setInteger(MediaFormat.KEY_HEIGHT, videoHeight);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // One key frame per second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        try {
            // Requests Baseline profile at level 4.1; any exception here is swallowed so
            // configuration goes ahead without them.
            format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
            format.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel41);
        }
        catch (Exception ex) {
        }

        // 创建编码器
        MediaCodec encoder = null;
        try {
            encoder = MediaCodec.createEncoderByType(mimeType);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mInputSurface = encoder.createInputSurface();
        } catch (Exception e) {
            // The first attempt failed, so anything partly created is released before trying a
            // codec chosen by MediaCodecList for this exact format.
            e.printStackTrace();

            // 释放
            if (encoder != null) {
                encoder.release();
                encoder = null;
            }

            if (mInputSurface != null) {
                mInputSurface.release();
                mInputSurface = null;
            }

            MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            String encoderName = list.findEncoderForFormat(format);
            if (encoderName != null) {
                try {
                    // The second attempt; if it fails too, encoder ends up null and so does
                    // mEncoder.
                    encoder = MediaCodec.createByCodecName(encoderName);
                    encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    mInputSurface = encoder.createInputSurface();
                }
                catch (Exception ex) {
                    // 释放
                    if (encoder != null) {
                        encoder.release();
                        encoder = null;
                    }

                    if (mInputSurface != null) {
                        mInputSurface.release();
                        mInputSurface = null;
                    }
                }
            }
        }

        mEncoder = encoder;
        mBufferInfo = new MediaCodec.BufferInfo();
    }

    public Surface getInputSurface() {
        return mInputSurface;
    }

    public void setMuxerListener(IHVideoMuxListener listener) {
        mMuxerListener = listener;
    }

    public void start() {
        if (mEncoder == null) {
            return;
        }

        // Input must be written to the Surface only after the codec has started.
        mEncoder.start();
        isStarted = true;
        mEndOfInput = false;

        // A non-blocking pass that picks up any output that is already ready, usually the format
        // change.
        drainEncoder(false);
    }

    public void stop() {
        if (mEncoder != null) {
            if ( mDrainThread != null ) {
                // Sets the flag and wakes waiters, then blocks until the drain thread clears
                // mEndOfInput after its final end-of-stream drain.
                synchronized (mEncoder) {
                    mEndOfInput = true;
                    mEncoder.notifyAll();
                    while (mEndOfInput) {
                        try {
                            mEncoder.wait();
                        } catch (Exception e) {
                        }
                    }
                }
            }
            else {
                // Without a drain thread, the final end-of-stream drain runs on the calling
                // thread.
                drainEncoder(true);
            }

            if ( encodeLock != null ) {
                // Taken so no concurrent drain() can touch the codec while it is torn down.
                // Setting mEncoder to null inside the lock makes later drains return early.
                encodeLock.lock();
            }

            try {
                mEncoder.stop();
                mEncoder.release();
            } catch (Exception exception) {

            }
            mEncoder = null;

            if ( encodeLock != null ) {
                encodeLock.unlock();
            }
        }
    }

    public void cancel() {
        stop();
    }

    public void release() {

        // After stop() the encoder is already null, so usually only the Surface is released here.
        if ( mInputSurface != null ) {
            try {
                mInputSurface.release();
                mInputSurface = null;
            } catch (Exception exception) {

            }
        }
        if ( mEncoder != null ) {
            try {
                mEncoder.release();
                mEncoder = null;
            } catch (Exception exception) {

            }
        }
    }

    private void startDrainThread() {
        if ( mEncoder == null ) {
            return;
        }

        // 启动线程
        if ( mDrainThread == null ) {
            mDrainThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    boolean endOfStream = false;
                    while (true) {
                        // The flag is read before draining, so once stop() sets it the thread
                        // makes exactly one last drain with end of input, then exits.
                        endOfStream = mEndOfInput;
                        drainEncoder(endOfStream);

                        if ( endOfStream ) {
                            break;
                        }

                        SystemClock.sleep(1);
                    }

                    // Clearing the flag and notifying releases stop(), which waits on the same
                    // monitor.
                    synchronized (mEncoder) {
                        mEndOfInput = false;
                        mEncoder.notifyAll();
                    }
                }
            });

            mDrainThread.start();
        }
    }

    @Override
    public void drain() {
        if ( encodeLock != null ) {
            encodeLock.lock();
        }

        drainEncoder(false);

        if ( encodeLock != null ) {
            encodeLock.unlock();
        }
    }


    /**
     * With endOfIn false it returns as soon as the codec has no output ready. With endOfIn true it
     * keeps polling until a buffer flagged end of stream arrives.
     */
    public void drainEncoder(boolean endOfIn) {
       if ( mEncoder == null ) {
            return;
        }

        synchronized (mEncoder) {

            // Checked again after getting the monitor.
            if ( mEncoder == null ) {
                return;
            }

            // 输入结束标记
            if ( endOfIn ) {
                mEncoder.signalEndOfInputStream();
            }

            // 时间
            if ( systemTimestamp == 0 ) {
                // Records the wall-clock time of the first drain only.
                systemTimestamp = System.currentTimeMillis();
            }

            // 从编码器输出队列拿取数据
            boolean isReady = false;
            while ( isStarted ) {

                // 获取数据
                int outIndex = mEncoder.dequeueOutputBuffer(mBufferInfo, 0);
                if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // 输入已结束时继续等待结束标记
                    if ( endOfIn ) {
                        // After signalEndOfInputStream, "try again" only means the final buffers
                        // are not out yet, so the loop spins until the end-of-stream buffer.
                        continue;
                    }
                    break;
                }
                else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // 忽略
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // 第一次启动
                    MediaFormat newFormat = mEncoder.getOutputFormat();

                    if (mMuxerListener != null) {
                        // Delivers the codec's output format, which includes codec-specific data,
                        // before any encoded frames.
                        mMuxerListener.onVideoOutputFormatChanged(newFormat);
                    }
                } else if (outIndex >= 0) {

                    ByteBuffer encodeData = mEncoder.getOutputBuffer(outIndex);
                    // 结束时的空数据不输出
                    if ( !endOfIn || mBufferInfo.presentationTimeUs != 0 || mBufferInfo.size != 0 ) {
                        // 编码有效的数据
                        encodeData.rewind();
                        encodeData.position(mBufferInfo.offset);
                        // Limits the buffer view to the valid payload bytes.
                        encodeData.limit(mBufferInfo.offset + mBufferInfo.size);

                        if ( mMuxerListener != null ) {
                            int waitVideoSleep = 0;
                            // Before the first payload in each drain call, polls readiness every 5
                            // ms. It gives up once the wait passes 500 ms (101 sleeps) and
                            // delivers anyway.
                            while ( !isReady && !mMuxerListener.onVideoReadyInput() ) {
                                SystemClock.sleep(5);

                                waitVideoSleep += 5;
                                if ( waitVideoSleep > 500 ) {
                                    break;
                                }
                            }

                            mMuxerListener.onVideoOutputBufferAvailable( encodeData, mBufferInfo);
                        }
                        isReady = true;
                    }

                    // Returns the buffer to the codec, so the listener must finish with encodeData
                    // before its callback returns.
                    mEncoder.releaseOutputBuffer(outIndex, true);

                    // 编码结束
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        // Seeing end of stream without having signalled it is only logged.
                        if (!endOfIn) {
                            Log.d("MeidaCodecRecorder", "reached end of stream unexpectedly");
                        }
                        ResourcesUtils.println("------video endcode end of stream");
                        break; // out of while
                    }
                }
            }
        }
    }

    // 视频监听器
    public interface IHVideoMuxListener {

        void onVideoOutputStart();

        void onVideoCompleted();

        void onVideoFailure(String error, Exception exception);

        void onVideoOutputFormatChanged(MediaFormat format);
        /**
         * Polled before the first buffer of each drain; returning false delays delivery for up to
         * about half a second.
         */
        boolean onVideoReadyInput();
        /**
         * Gets the buffer already positioned and limited to the payload, plus the shared
         * BufferInfo for that buffer.
         */
        void onVideoOutputBufferAvailable( ByteBuffer encodeData, MediaCodec.BufferInfo bufferInfo );
    }
}
