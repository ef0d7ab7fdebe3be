package com.obtatec.sketchtree;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.luck.picture.lib.engine.ImageEngine;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image loading for the album picker: the picture at a file path or content URI is decoded and
 * shown as it is (a GIF shows its first frame).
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

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        imageView.setImageBitmap(decode(context, url));
    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        imageView.setImageBitmap(decode(context, url));
    }

    @Override
    public void loadAsGifImage(Context context, String url, ImageView imageView) {
        imageView.setImageBitmap(decode(context, url));
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        imageView.setImageBitmap(decode(context, url));
    }

    private static Bitmap decode(Context context, String url) {
        if (url == null) {
            return null;
        }
        if (!url.startsWith(ContentResolver.SCHEME_CONTENT + ":")) {
            return BitmapFactory.decodeFile(url);
        }
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(url))) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
