package com.obtatec.sketchtree;

import com.luck.picture.lib.engine.ImageEngine;

/**
 * The album picker's image engine (AlbumUtils), one instance. The picker here is the platform's,
 * which loads its own images, so the engine is asked for nothing.
 */
public class GlideEngine implements ImageEngine {

    private static GlideEngine instance;

    public static GlideEngine createGlideEngine() {
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }

    private GlideEngine() {
    }
}
