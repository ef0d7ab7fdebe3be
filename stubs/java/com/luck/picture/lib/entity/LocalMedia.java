// Stand-in for PictureSelector 2.x (entity.LocalMedia): one picked item, kept as a file in the app's
// cache, so each of its paths is that file's path.
package com.luck.picture.lib.entity;

public class LocalMedia {

    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getRealPath() {
        return path;
    }

    /** The copy in the app's own storage, which is what Android Q and later read. */
    public String getAndroidQToPath() {
        return path;
    }
}
