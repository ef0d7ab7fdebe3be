/*
 * Holds the integer media-type constants. The IntDef annotation lets tools check that ints marked
 * NSMediaType take one of these six values, and SOURCE retention keeps the annotation out of
 * compiled classes.
 */
package com.zy.UIKit;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NSMedia {
    @IntDef({NSMediaType.MediaTypeImage, NSMediaType.MediaTypeGif, NSMediaType.MediaTypeAudio, NSMediaType.MediaTypeVideo, NSMediaType.MediaTypeText, NSMediaType.MediaTypeUnknown})
    @Retention(RetentionPolicy.SOURCE)
    public @interface NSMediaType {
        int MediaTypeUnknown = -1;
        int MediaTypeImage = 0;
        int MediaTypeVideo = 1;
        int MediaTypeAudio = 2;
        int MediaTypeGif = 3;
        int MediaTypeText = 4;
    }
}
