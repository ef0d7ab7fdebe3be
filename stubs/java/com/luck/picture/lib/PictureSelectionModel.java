// Stand-in for PictureSelector 2.x (com.luck.picture.lib.PictureSelectionModel): forResult opens the
// platform's picker and hands the picked items, copied into the app's cache, to the listener.
// Only the media type and single/multiple selection are kept; the other settings shape the library's
// own screens, which the platform picker replaces.
package com.luck.picture.lib;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelectionModel {

    private static final String[] MIME_TYPES = {"*/*", "image/*", "video/*", "audio/*"};

    private final Activity activity;
    private final int chooseMode;
    private boolean multiple;

    PictureSelectionModel(Activity activity, int chooseMode) {
        this.activity = activity;
        this.chooseMode = chooseMode;
    }

    public PictureSelectionModel imageEngine(ImageEngine engine) { return this; }

    public PictureSelectionModel theme(int themeStyleId) { return this; }

    public PictureSelectionModel isUseCustomCamera(boolean value) { return this; }

    public PictureSelectionModel setLanguage(int language) { return this; }

    public PictureSelectionModel isWithVideoImage(boolean value) { return this; }

    public PictureSelectionModel isMaxSelectEnabledMask(boolean value) { return this; }

    /**
     * The count limits are ignored here. In the library they cap how many items may be picked, but
     * with multiple set the platform picker allows any number.
     */
    public PictureSelectionModel maxSelectNum(int num) { return this; }

    public PictureSelectionModel minSelectNum(int num) { return this; }

    public PictureSelectionModel maxVideoSelectNum(int num) { return this; }

    public PictureSelectionModel minVideoSelectNum(int num) { return this; }

    public PictureSelectionModel imageSpanCount(int count) { return this; }

    public PictureSelectionModel isReturnEmpty(boolean value) { return this; }

    public PictureSelectionModel closeAndroidQChangeWH(boolean value) { return this; }

    public PictureSelectionModel closeAndroidQChangeVideoWH(boolean value) { return this; }

    /** 1 single, 2 multiple. */
    public PictureSelectionModel selectionMode(int selectionMode) {
        multiple = selectionMode == 2;
        return this;
    }

    public PictureSelectionModel isSingleDirectReturn(boolean value) { return this; }

    public PictureSelectionModel isPreviewImage(boolean value) { return this; }

    public PictureSelectionModel isPreviewVideo(boolean value) { return this; }

    public PictureSelectionModel isEnablePreviewAudio(boolean value) { return this; }

    public PictureSelectionModel isCamera(boolean value) { return this; }

    public PictureSelectionModel isZoomAnim(boolean value) { return this; }

    /**
     * Cropping and compression are ignored here. In the library they open its cropper or compress
     * images and fill the item's cropped or compressed path, but this stub hands the listener
     * plain copies only.
     */
    public PictureSelectionModel isEnableCrop(boolean value) { return this; }

    public PictureSelectionModel isCompress(boolean value) { return this; }

    public PictureSelectionModel synOrAsy(boolean value) { return this; }

    public PictureSelectionModel isGif(boolean value) { return this; }

    public PictureSelectionModel cutOutQuality(int quality) { return this; }

    public PictureSelectionModel minimumCompressSize(int kb) { return this; }

    public void forResult(OnResultCallbackListener<LocalMedia> listener) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(MIME_TYPES[chooseMode >= 0 && chooseMode < MIME_TYPES.length ? chooseMode : 0])
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        PickerFragment fragment = new PickerFragment();
        fragment.intent = intent;
        fragment.listener = listener;
        activity.getFragmentManager().beginTransaction().add(fragment, "PictureSelector").commitAllowingStateLoss();
    }

    /** Headless: the host is a plain Activity, so the picker's result comes back through this fragment. */
    public static class PickerFragment extends Fragment {

        private Intent intent;
        private OnResultCallbackListener<LocalMedia> listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (intent != null) {
                startActivityForResult(intent, 1);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (listener == null) {
                return;
            }
            List<LocalMedia> result = new ArrayList<>();
            if (resultCode == Activity.RESULT_OK && data != null) {
                ClipData clip = data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        addCopy(clip.getItemAt(i).getUri(), result);
                    }
                } else if (data.getData() != null) {
                    addCopy(data.getData(), result);
                }
            }
            if (result.isEmpty()) {
                listener.onCancel();
            } else {
                listener.onResult(result);
            }
        }

        /** Copies the item into the app's cache, so that it has a file path the app can read. */
        private void addCopy(Uri uri, List<LocalMedia> result) {
            File dir = new File(getActivity().getCacheDir(), "PictureSelector");
            File file = new File(dir, System.currentTimeMillis() + "_" + result.size());
            dir.mkdirs();
            try (InputStream in = getActivity().getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                result.add(new LocalMedia(file.getAbsolutePath()));
            } catch (IOException e) {
                Log.w("PictureSelector", "Cannot read " + uri, e);
            }
        }
    }
}
