/*
 * Mixes several Audio tracks into one AAC-encoded stream, weighting each track by its volume. The
 * constructor builds a weighted mixer and its AAC encoder, and registers the encoder as the
 * mixer's listener, so mixed data flows from mixer to encoder to an IHAudioMuxListener. start()
 * runs one worker thread that waits for PCM conversion, starts the encoder, then snapshots each
 * track's ComposeInfo under the object lock and mixes them. The listener, limit time and save path
 * only take effect when the list was non-empty, because otherwise mixer and encoder stay null.
 */
package com.zy.videoeditor.audioeditor;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.zy.gpunodeslib.ResourcesUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 音频混合和导出工具类
 */
public class IHAudioMuxer {
    /**
     * This is the caller's list itself, so release() empties the caller's list too.
     */
    private List<Audio> mAudios = null;
    private String mSavePath = null;
    private MultiAudioMixer mAudioMixer = null;
    private MultiAudioMixer.AACAudioEncoder mAudioEncoder = null;
    private Thread mThread = null;
    private static final String TAG = "IHAudioMuxer";

    public IHAudioMuxer(List<Audio> audios) {
        mAudios = audios;

        if (audios != null) {
            if (audios.size() > 0) {
                // Weights are index-aligned with mAudios, so the volume of track i weights mixer
                // input i.
                float weightArr[] = new float[audios.size()];
                for (int i = 0; i < audios.size(); i++) {
                    weightArr[i] = audios.get(i).volume;
                }

                mAudioMixer = MultiAudioMixer.createWeightAudioMixer(weightArr);
                // Created without a listener; setMuxerListener attaches one later.
                mAudioEncoder = mAudioMixer.createAACAudioEncoderWithListener(null);
                mAudioMixer.setOnAudioMixListener(mAudioEncoder);
            }
        }
    }


    public static IHAudioMuxer createAudioMuxer(List<Audio> audios) {
        // Returns null for null or empty input, where the bare constructor would build a muxer
        // with no mixer or encoder.
        if (audios == null || audios.size() == 0) {
            return null;
        }

        return new IHAudioMuxer(audios);
    }

    public static IHAudioMuxer createAudioMuxerWithSavePath(List<Audio> audios, String savePath) {
        if (audios == null || audios.size() == 0) {
            return null;
        }

        IHAudioMuxer muxer = new IHAudioMuxer(audios);
        muxer.setAudioSavePath(savePath);

        return muxer;
    }

    /**
     * 输出音频时长，设置后，达到这个时长，将停止混音,默认不设定
     *
     * @param duration 单位：秒
     */
    public void setLimitTime(float duration) {
        if (mAudioMixer != null) {
            // Seconds become microseconds, e.g. 2.5 gives 2,500,000.
            mAudioMixer.setLimitTime((long) (1000000 * duration));
        }
    }

    public void setMuxerListener(IHAudioMuxListener listener) {
        if (mAudioEncoder != null) {
            mAudioEncoder.setMuxListener(listener);
        }
    }

    public void setAudioSavePath(String savePath) {
        if (mAudioEncoder != null) {
            mAudioEncoder.mEncoderFileName = savePath;
        }
    }

    public void start() {
        // Only the first call makes a thread; later calls do nothing until release() clears
        // mThread.
        if (mThread == null) {
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    ResourcesUtils.pprintln(TAG, "waiting pcm convert ...");
                    // Blocks this worker thread, not the caller, until PCM conversion finishes, so
                    // mixing never starts before it.
                    Audio.waitPcmConvertor();
                    ResourcesUtils.pprintln(TAG, "pcm convert done!");
                    // A local copy keeps a concurrent release(), which nulls the field, from
                    // causing a null dereference between the check and the call.
                    MultiAudioMixer.AACAudioEncoder encoder = mAudioEncoder;
                    if (encoder != null) {
                        encoder.start();
                    }
                    // 启动混音工作..
                    runAudioMix();
                }
            });

            mThread.start();
        }
    }

    public void pause() {
        if (mAudioMixer != null) {
            mAudioMixer.pause();
        }
    }

    public void resumeFromPause() {
        if (mAudioMixer != null) {
            mAudioMixer.resumeFromPause();
        }
    }

    public void stop() {
        if (mAudioMixer != null) {
            // The mixer is cancelled before the encoder stops, so mixing halts before the encoder
            // shuts down.
            mAudioMixer.cancel();
        }

        if (mAudioEncoder != null) {
            mAudioEncoder.stop();
        }
    }

    public void cancel() {
        if (mAudioMixer != null) {
            mAudioMixer.cancel();
        }

        // stop() cancels the mixer again and then stops the encoder.
        this.stop();
    }

    public void release() {
        // Only drops references; it neither cancels the mixer nor stops the encoder.
        synchronized (this) {
            mAudioMixer = null;
            mAudioEncoder = null;

            if (mAudios != null) {
                mAudios.clear();
                mAudios = null;
            }
            mThread = null;
        }
    }

    private void runAudioMix() {
        MultiAudioMixer mixer;
        List<Audio.ComposeInfo> composeInfoList = new ArrayList<>();
        // Fields are read under the same lock release() uses, but mixing runs outside it so
        // release() is not blocked while mixing.
        synchronized (this) {
            mixer = mAudioMixer;
            if (mixer != null && mAudios != null) {
                for (int i = 0; i < mAudios.size(); i++) {
                    Audio audio = mAudios.get(i);
                    // Null tracks and tracks without ComposeInfo are skipped.
                    if (audio != null) {
                        Audio.ComposeInfo info = audio.getInfo();
                        if (info != null) {
                            composeInfoList.add(info);
                        }
                    }
                }
            }
        }

        if (mixer != null) {
            mixer.mixAudiosCompact(composeInfoList);
        }
    }

    public interface IHAudioMuxListener {
        /**
         * Callback for when the encoder output format changes.
         */
        void onAudioOutputFormatChanged(MediaFormat format);

        /**
         * Callback for when an output buffer is successfully encoded.
         */
        void onAudioOutputBufferAvailable(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo);

        /**
         * Callback before inputting a frame at specific time.
         */
        boolean onAudioReadyInputAtTime(long presentationTimeUs);

        void onAudioCompleted();

        void onAudioFailure(String errorMessage, Exception e);
    }
}
