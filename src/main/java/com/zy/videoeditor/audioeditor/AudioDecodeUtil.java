package com.zy.videoeditor.audioeditor;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.zy.videoeditor.IHAudioDecoder;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Decodes audio files to raw PCM in the export format: Audio.Constant.ExportSampleRate, stereo,
 * 16-bit little-endian. MultiAudioMixer reads these files as they are.
 */
public class AudioDecodeUtil {
    private static final int TIMEOUT = 10000;  // us

    public interface DecodeProgressListener {
        void onDecodeProgress(float progress);
    }

    /**
     * Decodes the first audio track of srcPath (a path starting with '/' is a file, any other an
     * asset) into pcmPath. startUs and endUs bound the decoded range, -1 meaning the file's start
     * or end. Samples are scaled by volume; a mono source is written to both channels, and the
     * sample rate is converted by dropping or repeating frames.
     */
    public static boolean convertMusicFileToPcmFile(String srcPath, String pcmPath, long startUs, long endUs,
                                                    float volume, DecodeProgressListener listener) {
        MediaExtractor extractor = null;
        MediaCodec decoder = null;
        OutputStream out = null;
        try {
            extractor = IHAudioDecoder.createMediaExtractor(srcPath);
            int track = IHAudioDecoder.mediaGetTrackIndex(extractor, "audio/");
            if (track < 0) {
                return false;
            }
            MediaFormat format = extractor.getTrackFormat(track);
            extractor.selectTrack(track);
            if (startUs > 0) {
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            }
            decoder = IHAudioDecoder.createDecoder(format);
            if (decoder == null) {
                return false;
            }
            decoder.configure(format, null, null, 0);
            decoder.start();

            long duration = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
            int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            int outRate = Audio.Constant.ExportSampleRate;
            long inFrames = 0;   // source frames taken from the decoder so far
            long outFrames = 0;  // frames written so far
            out = new BufferedOutputStream(new FileOutputStream(pcmPath));
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    int in = decoder.dequeueInputBuffer(TIMEOUT);
                    if (in >= 0) {
                        int size = extractor.readSampleData(decoder.getInputBuffer(in), 0);
                        long time = extractor.getSampleTime();
                        if (size < 0 || (endUs >= 0 && time > endUs)) {
                            decoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(in, 0, size, time, 0);
                            extractor.advance();
                        }
                    }
                }

                int index = decoder.dequeueOutputBuffer(info, TIMEOUT);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The decoder's own output format wins over the container's.
                    MediaFormat outFormat = decoder.getOutputFormat();
                    rate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                } else if (index >= 0) {
                    ByteBuffer buffer = decoder.getOutputBuffer(index);
                    boolean inRange = info.presentationTimeUs >= startUs && (endUs < 0 || info.presentationTimeUs <= endUs);
                    if (buffer != null && info.size > 0 && inRange) {
                        buffer.position(info.offset).limit(info.offset + info.size);
                        ShortBuffer pcm = buffer.slice().order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                        int frames = info.size / 2 / channels;
                        // Output frame n takes source frame n * rate / outRate. For example, 24 kHz
                        // to 48 kHz writes every source frame twice.
                        byte[] bytes = new byte[(int) ((long) (frames + 1) * outRate / rate + 1) * 4];
                        int count = 0;
                        long src;
                        while ((src = outFrames * rate / outRate - inFrames) < frames) {
                            short left = pcm.get((int) src * channels);
                            short right = channels > 1 ? pcm.get((int) src * channels + 1) : left;
                            count = putSample(bytes, count, left * volume);
                            count = putSample(bytes, count, right * volume);
                            outFrames++;
                        }
                        inFrames += frames;
                        out.write(bytes, 0, count);
                        if (listener != null && duration > 0) {
                            listener.onDecodeProgress(Math.min(1.0f, (float) info.presentationTimeUs / duration));
                        }
                    }
                    decoder.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception e) {
            }
            if (decoder != null) decoder.release();
            if (extractor != null) extractor.release();
        }
    }

    /**
     * Writes one clamped 16-bit little-endian sample and returns the next write position.
     */
    static int putSample(byte[] bytes, int pos, float value) {
        int v = (int) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
        bytes[pos] = (byte) v;
        bytes[pos + 1] = (byte) (v >> 8);
        return pos + 2;
    }
}
