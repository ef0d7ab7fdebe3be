package com.obtatec.sketchtree;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.zy.gpunodeslib.ResourcesUtils;

import java.io.File;

public class ShareUtils {

    /**
     * The file path behind a picked content or file URI, or null.
     */
    public static String getUriPath(Context context, Uri uri) {
        return ResourcesUtils.getFilePathByUri(context, uri);
    }

    /**
     * A content URI other apps may read for the file, from the app's FileProvider (authority:
     * package name + ".provider"); null when the provider does not serve the file.
     */
    public static Uri getFileUri(Context context, String type, File file) {
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
