/*
 * Implements a sticker that shows a bitmap in a native image view node. Constructors and setters
 * store the bitmap and its size on the calling thread, then queue a GL event that passes the
 * bitmap to the node returned by getNode(). The native calls therefore run later on the GL thread,
 * after the node exists. Content mode and gif frame requests follow the same queued pattern.
 */
package com.zy.gpunodeslib;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ZYImageSticker extends ZYSticker{
    private float _defaultFetchFrameTime = 0;

    public String _imageName = null;
    public Bitmap _bitmap = null;

    /**
     * Cached size of _bitmap; the setters reset it to 0 when no bitmap is available.
     */
    public int _bitmapWidth = 0;
    public int _bitmapHeight = 0;

    /**
     * Source retention only checks values at compile time; at runtime the content mode is a plain
     * int.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ImageContentMode {
        int ImageContentModeScaleToFill = 0;
        int ImageContentModeScaleAspectFit = 1;
        int ImageContentModeScaleAspectFill = 2;
    }

    public int imageContentMode = ImageContentMode.ImageContentModeScaleAspectFit;

    public ZYImageSticker(RectF rect) {
        super(rect);
        // Gives no image to the node; a setter must supply one later.
        _type = StickerType.StickerTypeImage;
    }

    public ZYImageSticker(RectF rect, String imageName) {
        super(rect);

        this._imageName = imageName;

        this._bitmap = ResourcesUtils.getBitmap(imageName);

        if (_bitmap != null) {
            _bitmapWidth = _bitmap.getWidth();
            _bitmapHeight = _bitmap.getHeight();
        }

        // The runnable reads the _bitmap field when it runs, so a setter called before then makes
        // it send the newer bitmap.
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.imageViewSetImageWithBitmap(getNode(), _bitmap);
            }
        });
    }

    public ZYImageSticker(RectF rect, int resId) {
        super(rect);

        // Unlike the name-based path, there is no null check here, so the resource must decode.
        this._bitmap = ResourcesUtils.getResBitmapById(resId);
        _bitmapWidth = _bitmap.getWidth();
        _bitmapHeight = _bitmap.getHeight();

        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.imageViewSetImageWithBitmap(getNode(), _bitmap);
            }
        });
    }

    public ZYImageSticker(RectF rect, Bitmap bitmap) {
        super(rect);

        _bitmap = bitmap;

        if (bitmap != null) {
            _bitmapWidth = bitmap.getWidth();
            _bitmapHeight = bitmap.getHeight();
        }

        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.imageViewSetImageWithBitmap(getNode(), _bitmap);
            }
        });
    }

    public ZYImageSticker(RectF rect, Drawable drawable) {
        super(rect);

        // The drawable must be a BitmapDrawable, or the cast throws.
        _bitmap = ((BitmapDrawable)drawable).getBitmap();
        _bitmapWidth = _bitmap.getWidth();
        _bitmapHeight = _bitmap.getHeight();

        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.imageViewSetImageWithBitmap(getNode(), _bitmap);
            }
        });
    }

    @Override
    public void uiInit() {
        super.uiInit();
        // Sets the type again after the base initialisation.
        _type = StickerType.StickerTypeImage;
    }

    //子类实现
    @Override
    public long createViewNodeWithRect(RectF rect) {
        // Converts edges into origin and size; e.g. left 10, right 110 gives width 100.
        return ZYNativeLib.createZYImageView(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
    }

    public void setContentMode(@ImageContentMode final int contentMode) {
        // The field is updated at once, while the native node changes only when the queued event
        // runs.
        imageContentMode = contentMode;

        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.imageViewSetContentMode(getNode(), contentMode);
            }
        });
    }

    public void setImageWithName(String imageName) {
        _imageName = imageName;

        this._bitmap = ResourcesUtils.getBitmap(_imageName);

        if (_bitmap != null) {
            _bitmapWidth = _bitmap.getWidth();
            _bitmapHeight = _bitmap.getHeight();
        }
        else {
            _bitmapWidth = _bitmapHeight = 0;
        }

        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.imageViewSetImageWithBitmap(getNode(), _bitmap);
            }
        });

    }

    public void setImageWithResId(int resId) {
        this._bitmap = ResourcesUtils.getResBitmapById(resId);

        if (_bitmap != null) {
            _bitmapWidth = _bitmap.getWidth();
            _bitmapHeight = _bitmap.getHeight();
        }
        else {
            _bitmapWidth = _bitmapHeight = 0;
        }

        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.imageViewSetImageWithBitmap(getNode(), _bitmap);
            }
        });

    }

    public void setImageWithBitmap(final Bitmap bitmap) {
        _bitmap = bitmap;

        if (_bitmap != null) {
            _bitmapWidth = _bitmap.getWidth();
            _bitmapHeight = _bitmap.getHeight();
        }
        else {
            _bitmapWidth = _bitmapHeight = 0;
        }

        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                // Sends the captured parameter rather than the field, so each queued call applies
                // its own bitmap.
                ZYNativeLib.imageViewSetImageWithBitmap(getNode(), bitmap);
            }
        });

    }

    /**
     * It is valid for gif image, it will fetch first frame
     */
    public void fetchFirstAnimationFrame() {
        if (_animation != null) {
            ZYUIUtils.queueGLEvent(new Runnable() {
                @Override
                public void run() {
                    // _animation is read again on the GL thread when this runs.
                    ZYNativeLib.imageViewFetchFirstAnimationFrame(getNode(), _animation.getAnimation());
                }
            });
        }
    }

    public float getGifAnimationDuration() {
        if (_animation == null) {
            return 0;
        }

        float gifAnimationDuration = 0;

        // Returns the duration of the first gif animation; the result is 0 when there is none.
        for (ZYUIBaseAnimation baseAnimation : _animation.baseAnimations) {
            // base type 1 is the gif animation
            if (baseAnimation._baseType == ZYUIBaseAnimation.ZYBaseAnimationType.ZYBaseAnimationTypeGif) {
                gifAnimationDuration = ((ZYUIGifAnimation)baseAnimation).getGifDuration();
                break;
            }
        }

        return gifAnimationDuration;
    }

    @Override
    public void endAnimation() {
        if (ZYUIUtils.animationTimer != null) {
            ZYUIUtils.animationTimer.isContainSticker(this);
        }
        super.endAnimation();

        // Only visible stickers wait for pending GL events after the animation ends.
        if (isVisible()) {
            Bitmap bitmap = _bitmap;

            ZYUIUtils.waitGLPendingEvents();
        }
    }
}
