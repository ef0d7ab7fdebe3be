// Stand-in for PictureSelector 2.x (com.luck.picture.lib.PictureSelector): the entry of the picker,
// which here is the platform's own (see PictureSelectionModel).
package com.luck.picture.lib;

import android.app.Activity;

public class PictureSelector {

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** chooseMode: 0 all, 1 image, 2 video, 3 audio. */
    public PictureSelectionModel openGallery(int chooseMode) {
        return new PictureSelectionModel(activity, chooseMode);
    }
}
