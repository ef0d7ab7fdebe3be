/*
 * Opens the PictureSelector gallery and picks a usable path from each chosen LocalMedia. loadAlbum
 * maps the app language to a selector language code, sets selection limits from the multi-pick
 * flag and delivers picks to the caller's listener; AlbumMediaType limits which media-type ints
 * callers may pass.
 */
package com.obtatec.sketchtree;

import android.app.Activity;
import android.os.Build;

import androidx.annotation.IntDef;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.zy.gpunodeslib.ResourcesUtils;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AlbumUtils {

    /**
     * Results arrive later through callbackListener, not as a return value.
     */
    public static void loadAlbum(Activity activity, @AlbumMediaType int mediaType, boolean isMultiError, OnResultCallbackListener callbackListener) {
        // Language codes as understood by PictureSelector.setLanguage
        int selectStrategy;
        String localLanguage = ResourcesUtils.getLanguage();
        // Any language string not listed here falls to code 2.
        switch (localLanguage){
            case "zh_cn":
                selectStrategy = 0;
                break;
            case "zh_tw":
                selectStrategy = 1;
                break;
            case "ja":
                selectStrategy = 6;
                break;
            case "ko":
                selectStrategy = 3;
                break;
            case "de":
                selectStrategy = 4;
                break;
            case "fr":
                selectStrategy = 5;
                break;
            default:
                selectStrategy = 2;
                break;
        }

        // GIF display is on only for MediaType_All.
        boolean isGif = mediaType == AlbumMediaType.MediaType_All;

        // isMultiError true allows up to 50 images and 20 videos, false one of each; at least one
        // is always required.
        int maxSelectNum = isMultiError ? 50 : 1;
        int maxVideoSelectNum = isMultiError ? 20 : 1;

        PictureSelector.create(activity)
                .openGallery(mediaType)
                .imageEngine(GlideEngine.createGlideEngine())
                .theme(R.style.picture_default_style)
                .isUseCustomCamera(false)
                .setLanguage(selectStrategy)
                .isWithVideoImage(true)
                .isMaxSelectEnabledMask(true)
                .maxSelectNum(maxSelectNum)
                .minSelectNum(1)
                .maxVideoSelectNum(maxVideoSelectNum)
                .minVideoSelectNum(1)
                .imageSpanCount(4)
                .isReturnEmpty(false)
                .closeAndroidQChangeWH(true)
                .closeAndroidQChangeVideoWH(true)
                // 2 = multiple selection, 1 = single selection
                .selectionMode(isMultiError ? 2 : 1)
                .isSingleDirectReturn(false)
                .isPreviewImage(true)
                .isPreviewVideo(true)
                .isEnablePreviewAudio(true)
                .isCamera(true)
                .isZoomAnim(true)
                .isEnableCrop(false)
                .isCompress(false)
                .synOrAsy(true)
                .isGif(isGif)
                .cutOutQuality(90)
                .minimumCompressSize(100)
                .forResult(callbackListener);
    }

    /**
     * Prefers getPath, then getRealPath; on Android Q and later a non-null getAndroidQToPath
     * overrides both. The initial empty string is always overwritten, so when every source is null
     * the result is null.
     */
    public static String getMediaPath(LocalMedia media) {

        String imagePath = "";
        String ppath = media.getPath();
        if (ppath != null) {
            imagePath = ppath;
        } else {
            ppath = media.getRealPath();
            if (ppath != null) {
                imagePath = ppath;
            }
        }

        if (ppath != null) {
            File ffile = new File(ppath);
            // A path naming no existing file is replaced by getRealPath, even a null one; e.g.
            // missing "/a.jpg" with real path "/b.jpg" gives "/b.jpg".
            if (!ffile.exists()) {
                imagePath = media.getRealPath();
            }
        } else {
            imagePath = media.getRealPath();
        }
        // Below Q the AndroidQ path serves only when nothing else was found.
        if (imagePath == null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && media.getAndroidQToPath() != null)) {
            imagePath = media.getAndroidQToPath();
        }
        return imagePath;
    }

    /**
     * SOURCE retention limits this check to lint and the compiler; at run time any int can still
     * reach loadAlbum.
     */
    @IntDef({AlbumMediaType.MediaType_All,AlbumMediaType.MediaType_Image, AlbumMediaType.MediaType_Video, AlbumMediaType.MediaType_Audio})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AlbumMediaType {
        int MediaType_All = 0;
        int MediaType_Image = 1;
        int MediaType_Video = 2;
        int MediaType_Audio = 3;
    }
}
