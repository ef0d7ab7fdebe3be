/*
 * Reads the metadata of one video, given as a filesystem path or as an app asset name, when the
 * object is constructed. The constructor opens a MediaExtractor, picks the first video track, and
 * copies its duration, cropped size, rotation and frame rate into public fields. It then releases
 * the extractor. If the source cannot be opened or has no video track, the fields keep their zero
 * defaults.
 */
package com.zy.videoeditor;

import android.content.res.AssetFileDescriptor;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.zy.gpunodeslib.ResourcesUtils;

import java.io.IOException;

public class IHVideoDecoderInfo {
    public String mVideoPath = null;
    /**
     * Duration of the video track in microseconds, as MediaFormat reports it.
     */
    public long mDuration = 0;
    public float mFrameRate = 0;

    /**
     * Displayed size: the width and height after the rotation swap below.
     */
    public int videoWidth = 0;
    public int videoHeight = 0;
    public int rotation = 0;

    public IHVideoDecoderInfo(String path){
        mVideoPath = path;
        MediaExtractor extractor = new MediaExtractor();
        try {
            // A leading slash marks a filesystem path; anything else is looked up as an asset
            // through ResourcesUtils.
            if(path.charAt(0) == '/') {
                extractor.setDataSource(path);
            } else {
                AssetFileDescriptor fileDescriptor = ResourcesUtils.getAssetsFileDescriptor(path);
                try {
                    // A negative declared length means the length is unknown, so the whole
                    // descriptor is used; otherwise only the asset's slice at its start offset is
                    // read.
                    if (fileDescriptor.getDeclaredLength() < 0) {
                        extractor.setDataSource(fileDescriptor.getFileDescriptor());
                    } else {
                        extractor.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getDeclaredLength());
                    }
                } finally {
                    fileDescriptor.close();
                }
            }

            int videoIndex       = -1 ;
            int trackCount       = extractor.getTrackCount();
            for(int index = 0; index < trackCount; index++){
                MediaFormat mediaFormat  = extractor.getTrackFormat(index);
                String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                // The break keeps the first video track when a file has several.
                if(mime.startsWith("video/")){
                    videoIndex = index;
                    break;
                }
            }
            if(videoIndex >= 0){
                MediaFormat mediaFormat    = extractor.getTrackFormat(videoIndex);
                if(mediaFormat == null){
                    return;
                }
                mDuration = mediaFormat.getLong(MediaFormat.KEY_DURATION);

                int width =  mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
                if(mediaFormat.containsKey("crop-left") && mediaFormat.containsKey("crop-right")){
                    // Crop bounds are inclusive, so crop-left 0 and crop-right 1919 give a width
                    // of 1920 pixels.
                    width = mediaFormat.getInteger("crop-right") + 1 - mediaFormat.getInteger("crop-left");
                }

                int height = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
                if(mediaFormat.containsKey("crop-top") && mediaFormat.containsKey("crop-bottom")){
                    height = mediaFormat.getInteger("crop-bottom") + 1 - mediaFormat.getInteger("crop-top");
                }

                if(mediaFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                    rotation = mediaFormat.getInteger(MediaFormat.KEY_ROTATION);
                }

                if(mediaFormat.containsKey(MediaFormat.KEY_FRAME_RATE)){
                    try {
                        mFrameRate   = mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                    } catch (ClassCastException e) {
                        mFrameRate   = mediaFormat.getFloat(MediaFormat.KEY_FRAME_RATE);
                    }
                }

                // rotated video: swap width and height
                if (rotation == 90 || rotation == 270) {
                    // For example, 1920x1080 with rotation 90 becomes videoWidth 1080 and
                    // videoHeight 1920.
                    videoWidth = height;
                    videoHeight = width;
                } else {
                    videoWidth = width;
                    videoHeight = height;
                }
            }

        } catch (IOException e) {

        } finally {
            // Runs on every exit, including the early return and a caught IOException.
            extractor.release();
        }
    }

}
