package com.zy.videoeditor.audioeditor;

import com.zy.gpunodeslib.ResourcesUtils;

import java.io.File;

/**
 * The folder where decoded PCM files and mixes are kept. Until a draft sets its own folder, the
 * app's cache folder is used.
 */
public class AudioEditUtil {
    private static String mAudioRootFolder = null;

    public static void setAudioRootFolder(String folder) {
        mAudioRootFolder = folder;
    }

    /**
     * Returns root/name with nothing appended, creating the root folder if it is missing.
     */
    public static String getAudioPathWithName(String name) {
        String root = mAudioRootFolder != null ? mAudioRootFolder : ResourcesUtils.cacheDirectory();
        new File(root).mkdirs();
        return root + File.separator + name;
    }
}
