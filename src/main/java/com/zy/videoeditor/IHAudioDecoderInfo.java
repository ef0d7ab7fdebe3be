/*
 * Records an audio path and reads the duration of its first audio track with MediaExtractor. Paths
 * beginning with '/' are opened as files and all others as assets. The asset descriptor is closed
 * as soon as the data source is set. Only IOException is caught, so a missing asset's
 * NullPointerException reaches the caller after the extractor is released.
 */
package com.zy.videoeditor;

import android.content.res.AssetFileDescriptor;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.zy.gpunodeslib.ResourcesUtils;

import java.io.IOException;

public class IHAudioDecoderInfo {

    public String mAudioPath= null;
    public long mDuration = 0;

    public IHAudioDecoderInfo(String path) {

        mAudioPath = path;

        MediaExtractor audioExtractor = new MediaExtractor();

        try {
            if (path.charAt(0) == '/') {
                audioExtractor.setDataSource(path);
            } else {
                AssetFileDescriptor fd = null;
                fd = ResourcesUtils.getAssetsFileDescriptor(path);
                if (fd != null) {
                    try {
                        if (fd.getDeclaredLength() < 0) {
                            audioExtractor.setDataSource(fd.getFileDescriptor());
                        } else {
                            audioExtractor.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getDeclaredLength());
                        }
                    } finally {
                        fd.close();
                    }
                } else {
                    throw new NullPointerException("asset file: " + path + " not found.");
                }
            }

            int audioTrackIndex = -1;
            int trackCount = audioExtractor.getTrackCount();
            // Picks the first track whose MIME type starts with "audio/"; if none matches, the
            // duration stays 0.
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = audioExtractor.getTrackFormat(i);
                if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    audioTrackIndex = i;
                    break;
                }
            }

            if (audioTrackIndex >= 0) {
                MediaFormat format = audioExtractor.getTrackFormat(audioTrackIndex);
                if (format != null) {
                    mDuration = format.getLong(MediaFormat.KEY_DURATION);
                }
            }
        } catch (IOException e) {
            // Unreadable sources keep a duration of 0.
        } finally {
            // Releases the extractor on every path, including the thrown missing-asset exception.
            audioExtractor.release();
        }

    }
}
