/*
 * Reads the first audio track's format from a file path or an asset name and fills channel count,
 * sample rate, bit depth and duration. Paths beginning with '/' are opened as files; other paths
 * are looked up as assets through a descriptor. Fields are set one by one, so a failure partway
 * through keeps values already read and leaves later fields at their defaults. The extractor and
 * descriptor are released on every exit path.
 */
package com.zy.videoeditor;

import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;

import com.zy.gpunodeslib.ResourcesUtils;

import java.io.IOException;

public class IHAudioDecodeInfo {
    /**
     * These initial values remain when the path is empty, no audio track is found, or the source
     * cannot be opened.
     */
    public int mChannelCount = 2;
    public int mSampleRate = 44100;
    public int mBitNum = 16;
    public long mDuration = 0;

    public IHAudioDecodeInfo(String path) {

        if (TextUtils.isEmpty(path)) {
            return;
        }

        AssetFileDescriptor fd = null;

        // Only relative names get an asset descriptor; absolute paths go straight to the extractor
        // as files.
        if(path.charAt(0) != '/') {
            fd = ResourcesUtils.getAssetsFileDescriptor(path);
        }

        MediaExtractor audioExtractor = null;
        try {
            audioExtractor = createMediaExtractor(path,fd);
            if(audioExtractor ==null){
                return;
            }
            int audioTrackIndex = mediaGetTrackIndex(audioExtractor, "audio/");
            if (audioTrackIndex==-1) {
                return;
            }
            MediaFormat format = audioExtractor.getTrackFormat(audioTrackIndex);
            audioExtractor.selectTrack(audioTrackIndex);
            try {
                int pcmEncoding = -1;
                // A missing channel count yields 1, not the field's initial 2.
                mChannelCount = format.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 1;
                mSampleRate = format.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? format.getInteger(MediaFormat.KEY_SAMPLE_RATE) : 44100;
                mDuration = format.getLong(MediaFormat.KEY_DURATION);
                pcmEncoding = format.containsKey(MediaFormat.KEY_PCM_ENCODING) ? format.getInteger(MediaFormat.KEY_PCM_ENCODING) : AudioFormat.ENCODING_PCM_16BIT;
                // Maps the PCM encoding to bits per sample: 16-bit gives 16, 8-bit gives 8, float
                // gives 32, and any other value falls back to 16.
                switch (pcmEncoding) {
                    case AudioFormat.ENCODING_PCM_16BIT:
                        mBitNum = 16;
                        break;
                    case AudioFormat.ENCODING_PCM_8BIT:
                        mBitNum = 8;
                        break;
                    case AudioFormat.ENCODING_PCM_FLOAT:
                        mBitNum = 32;
                        break;
                    default:
                        mBitNum = 16;
                        break;
                }
            } catch (NullPointerException | ClassCastException e) {
                // Missing or mistyped format values leave the remaining fields at their defaults.
            }

        } catch (IOException | IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
        } finally {
            // Runs on the early returns as well, so the extractor and descriptor are freed whether
            // or not a track was found.
            if (audioExtractor != null) {
                audioExtractor.release();
            }
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Prefers the path when ResourcesUtils reports it as an existing file, otherwise falls back to
     * the asset descriptor; returns null when neither applies. A negative declared length means
     * the asset's length is unknown, so the whole descriptor is passed instead of an offset and
     * length range.
     */
    public static MediaExtractor createMediaExtractor(String path,AssetFileDescriptor fd) throws IOException {

        MediaExtractor result = null;

        if (ResourcesUtils.isFileExist(path)) {
            result = new MediaExtractor();
            result.setDataSource(path);
        } else if (fd != null) {
            result = new MediaExtractor();
            if (fd.getDeclaredLength() < 0) {
                result.setDataSource(fd.getFileDescriptor());
            } else {
                result.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getDeclaredLength());
            }
        }
        return result;
    }

    /**
     * Returns the index of the first track whose MIME type starts with the prefix; for example
     * "audio/mp4a-latm" matches "audio/". Returns -1 when there is no match, when the extractor is
     * null, or when the prefix is empty.
     */
    public static int mediaGetTrackIndex(MediaExtractor extractor, String mineTypePrefix) {
        int trackIndex = -1;
        if (extractor == null || TextUtils.isEmpty(mineTypePrefix)) {
            return trackIndex;
        }
        int trackCount = extractor.getTrackCount();
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            if (format.getString(MediaFormat.KEY_MIME).startsWith(mineTypePrefix)) {
                trackIndex = i;
                break;
            }
        }
        return trackIndex;
    }

}
