/*
 * Shows a bitmap or gif through a native image layer. Every constructor runs a
 * UIKitUtils.waitUIEvent block that creates an image layer sized from the rect, wraps it in a
 * UILayer typed UIIMAGELAYER and copies the layer's visibility, timing, transform, color and
 * geometry into the view's fields, then calls dataSetFrame. Image setters record the source in
 * _imageName, _bitmap and _sourceType and post the native update with postUIEvent. Encoding writes
 * those fields, first saving a nameless bitmap as a png under UIKitSaveRootPath; decoding reads
 * them back and reloads through setImageWithName or setGifSource, and clear deletes such saved
 * files.
 */
package com.zy.UIKit;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Size;

import com.zy.gpunodeslib.ResourcesUtils;
import com.zy.gpunodeslib.ZYNativeLib;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 图片视图，内部使用图片 layer 显示 bitmap 或 gif。
 */
public class UIImageView extends UIView {

    /**
     * Type index.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UIImageContentMode {
        int ImageContentModeScaleToFill = 0;       // 拉伸填满整个视图
        int ImageContentModeScaleAspectFit = 1;    // 保持比例完整显示 [default]
        int ImageContentModeScaleAspectFill = 2;   // 考虑到裁剪,保持比例填满
    }


    private float _defaultFetchFrameTime = 0;

    /**
     * 图片的名字或路径
     */
    public String _imageName = null;
    public Bitmap _bitmap = null;
    public int _bitmapWidth = 0;// 图片的原始大小
    public int _bitmapHeight = 0;// 图片的原始大小
    /**
     * Chooses the reload path in updateDecoder: 0 goes through setImageWithName, any other value
     * through setGifSource.
     */
    public int _sourceType = 0;// 0: 图片, 1: gif
    public int imageContentMode = UIImageContentMode.ImageContentModeScaleAspectFit;

    public UIImageView(final RectF rect) {
        // A null layer is passed up; the block below creates the real layer and assigns _layer.
        super((UILayer) null);
        UIKitUtils.waitUIEvent(new Runnable() {
            @Override
            public void run() {
                // Width and height come from the rect corners: RectF(10, 20, 110, 70) gives a
                // layer at (10, 20) sized 100 by 50.
                long layer = ZYNativeLib.createImageLayer(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
                _layer = new UILayer(layer);
                _layer.setType(UIIMAGELAYER);
                // The creation handle is released after it has been given to the UILayer
                // constructor.
                ZYNativeLib.ZYRelease(layer);

                // The view fields start from the new layer's values so view and layer agree before
                // dataSetFrame applies the rect.
                _hidden = _layer._hidden;
                _alpha = _layer._alpha;

                _clipToBounds = _layer._clipToBounds;

                _startTime = _layer._startTime;
                _endTime = _layer._endTime;

                _translation.set(_layer._translation);
                _backgroundColor = _layer._backgroundColor;

                _bounds.set(_layer._bounds);
                _center.set(_layer._center);
                _matrix.set(_layer._matrix);
            }
        });
        dataSetFrame(rect);
    }

    public UIImageView(final RectF rect, final int resId) {
        UIKitUtils.waitUIEvent(new Runnable() {
            @Override
            public void run() {
                long layer = ZYNativeLib.createImageLayer(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
                _layer = new UILayer(layer);
                _layer.setType(UIIMAGELAYER);
                ZYNativeLib.ZYRelease(layer);

                _hidden = _layer._hidden;
                _alpha = _layer._alpha;

                _clipToBounds = _layer._clipToBounds;

                _startTime = _layer._startTime;
                _endTime = _layer._endTime;

                _translation.set(_layer._translation);
                _backgroundColor = _layer._backgroundColor;

                _bounds.set(_layer._bounds);
                _center.set(_layer._center);
                _matrix.set(_layer._matrix);
            }
        });
        dataSetFrame(rect);

        // The resource must resolve to a bitmap, as its width is read here with no null check.
        this._bitmap = ResourcesUtils.getResBitmapById(resId);
        this._bitmapWidth = _bitmap.getWidth();
        this._bitmapHeight = _bitmap.getHeight();

        UIKitUtils.postUIEvent(new Runnable() {
            @Override
            public void run() {
                // The runnable reads the _bitmap field when it runs, not when it is posted, so a
                // setter that changes _bitmap before then decides which bitmap reaches the layer.
                ZYNativeLib.imageLayerSetImageWithBitmap(getNode(), _bitmap);
            }
        });
    }

    public UIImageView(final RectF rect, final Bitmap bitmap) {
        UIKitUtils.waitUIEvent(new Runnable() {
            @Override
            public void run() {
                long layer = ZYNativeLib.createImageLayer(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
                _layer = new UILayer(layer);
                _layer.setType(UIIMAGELAYER);
                ZYNativeLib.ZYRelease(layer);

                _hidden = _layer._hidden;
                _alpha = _layer._alpha;

                _clipToBounds = _layer._clipToBounds;

                _startTime = _layer._startTime;
                _endTime = _layer._endTime;

                _translation.set(_layer._translation);
                _backgroundColor = _layer._backgroundColor;

                _bounds.set(_layer._bounds);
                _center.set(_layer._center);
                _matrix.set(_layer._matrix);
            }
        });
        dataSetFrame(rect);

        this._bitmap = bitmap;
        // A null bitmap keeps both sizes at 0 and is still posted to the layer.
        if (bitmap != null) {
            this._bitmapWidth = bitmap.getWidth();
            this._bitmapHeight = bitmap.getHeight();
        }

        UIKitUtils.postUIEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.imageLayerSetImageWithBitmap(getNode(), _bitmap);
            }
        });
    }

    public UIImageView(final RectF rect, final Drawable dr) {
        super((UILayer) null);
        UIKitUtils.waitUIEvent(new Runnable() {
            @Override
            public void run() {
                long layer = ZYNativeLib.createImageLayer(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
                _layer = new UILayer(layer);
                _layer.setType(UIIMAGELAYER);
                ZYNativeLib.ZYRelease(layer);

                _hidden = _layer._hidden;
                _alpha = _layer._alpha;

                _clipToBounds = _layer._clipToBounds;

                _startTime = _layer._startTime;
                _endTime = _layer._endTime;

                _translation.set(_layer._translation);
                _backgroundColor = _layer._backgroundColor;

                _bounds.set(_layer._bounds);
                _center.set(_layer._center);
                _matrix.set(_layer._matrix);
            }
        });
        dataSetFrame(rect);

        // The drawable must be a BitmapDrawable; any other kind fails this cast.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) dr;
        this._bitmap = bitmapDrawable.getBitmap();
        this._bitmapWidth = _bitmap.getWidth();
        this._bitmapHeight = _bitmap.getHeight();

        UIKitUtils.postUIEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.imageLayerSetImageWithBitmap(getNode(), _bitmap);
            }
        });
    }

    /**
     * 按路径读取 bitmap 作为图片。
     *
     * @param path 图片的路径
     */
    public UIImageView(final RectF rect, final String path) {
        UIKitUtils.waitUIEvent(new Runnable() {
            @Override
            public void run() {
                long layer = ZYNativeLib.createImageLayer(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
                _layer = new UILayer(layer);

                _layer.setType(UIIMAGELAYER);
                ZYNativeLib.ZYRelease(layer);

                _hidden = _layer._hidden;
                _alpha = _layer._alpha;

                _clipToBounds = _layer._clipToBounds;

                _startTime = _layer._startTime;
                _endTime = _layer._endTime;

                _translation.set(_layer._translation);
                _backgroundColor = _layer._backgroundColor;

                _bounds.set(_layer._bounds);
                _center.set(_layer._center);
                _matrix.set(_layer._matrix);
            }
        });
        dataSetFrame(rect);

        // The path is kept in _imageName, so encoding stores the path and writes no png copy; a
        // failed load leaves both sizes at 0.
        this._imageName = path;
        this._bitmap = ResourcesUtils.getBitmap(path);
        if (_bitmap != null) {
            this._bitmapWidth = _bitmap.getWidth();
            this._bitmapHeight = _bitmap.getHeight();
        }

        UIKitUtils.postUIEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.imageLayerSetImageWithBitmap(getNode(), _bitmap);
            }
        });
    }


    /**
     * encode/decode
     */

    @Override
    public void encodeType() {
        // Tags both the view and its layer so the coder records image-view and image-layer types.
        setType(UIIMAGEVIEW);
        if (_layer != null) {
            _layer.setType(UIIMAGELAYER);
        }
    }

    @Override
    public void updateEncoder() {
        setType(UIIMAGEVIEW);
        if (_layer != null) {
            _layer.setType(UIIMAGELAYER);
        }
        super.updateEncoder();
        // 没有图片名时把 bitmap 存为 png 文件。
        if (_bitmap != null && _imageName == null) {
            // Trace: with save root R and millis T the name becomes
            // R/uiobject/imageview_content_T.png; because _imageName stays set afterwards, later
            // encodes reuse this name and write no further file.
            long timestamp = System.currentTimeMillis();
            _imageName = UIKitSaveRootPath() + "/uiobject/imageview_content_" + timestamp + ".png";
            // 图片是否存在
            File imageFile = new File(_imageName);
            if (!imageFile.exists()) {
                ResourcesUtils.savePngBitmapToPath(_bitmap, _imageName);
            }
        }
        // A gif source sets _imageName without touching _bitmap, so it is encoded by path even
        // while an older bitmap is still held.
        encodeString(_imageName, "_imageName");
        encodeInteger(_sourceType, "_sourceType");
        encodeInteger(imageContentMode, "imageContentMode");
    }

    @Override
    public String coderClassName() {
        return "UIImageView";
    }

    @Override
    public void updateDecoder() {
        super.updateDecoder();

        // Content mode defaults to ScaleAspectFit when absent, and goes through setContentMode so
        // both imageContentMode and the superclass state change.
        this.setContentMode(decodeIntegerDefault("imageContentMode", UIImageContentMode.ImageContentModeScaleAspectFit));
        // 图片可能是gif
        this._sourceType = decodeIntegerDefault("_sourceType", 0);
        String imageName = decodeString("_imageName");

        // 名字非空时加载图片或 gif
        if (!TextUtils.isEmpty(imageName)) {
            // With an empty or missing name the decoded _sourceType is kept but no image is loaded
            // and nothing is posted.
            if (_sourceType == 0) {
                setImageWithName(imageName);
            } else {
                // The one-argument setGifSource forces _sourceType to 1, so a decoded type of 2
                // becomes 1 after reload.
                setGifSource(imageName);
            }
        }
    }

    // region type
    @Override
    public void initType() {
        this._type = UIIMAGEVIEW;
    }

    @Override
    public int getType() {
        // Returns UIIMAGEVIEW whatever _type holds.
        return UIIMAGEVIEW;
    }

    @Override
    public void clear() {
        super.clear();

        // 删除编码时保存的图片文件
        if (this._imageName != null && this._imageName.contains(UIKitSaveRootPath())) {
            // Only names containing the save root path are deleted, which covers the png files
            // written by updateEncoder; _imageName itself stays set.
            File file = new File(this._imageName);
            if (file.exists()) {
                file.delete();
            }
        }

        _bitmap = null;
    }
    // end region

    // region setter/getter
    @Override
    public void setContentMode(int params) {
        // Stored here because updateEncoder writes imageContentMode, not the superclass value.
        imageContentMode = params;
        super.setContentMode(params);
    }
    // end region

    // region set/get animation

    /**
     * 按名字设置图片
     */
    public void setImageWithName(final String imageName) {
        this._imageName = imageName;
        this._sourceType = 0;
        // The name is kept in _imageName, so encoding stores it and writes no png; a failed load
        // resets both sizes to 0 and posts a null bitmap.
        this._bitmap = ResourcesUtils.getBitmap(imageName);
        if (_bitmap != null) {
            this._bitmapWidth = _bitmap.getWidth();
            this._bitmapHeight = _bitmap.getHeight();
        } else {
            this._bitmapWidth = 0;
            this._bitmapHeight = 0;
        }

        UIKitUtils.postUIEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.imageLayerSetImageWithBitmap(getNode(), _bitmap);
            }
        });
    }

    /**
     * 针对 app 内图片
     */
    public void setImageWithResId(final int resId) {
        // _imageName is cleared, so encoding saves this bitmap as a png.
        this._imageName = null;
        this._sourceType = 0;
        this._bitmap = ResourcesUtils.getResBitmapById(resId);
        if (_bitmap != null) {
            this._bitmapWidth = _bitmap.getWidth();
            this._bitmapHeight = _bitmap.getHeight();
        } else {
            this._bitmapWidth = 0;
            this._bitmapHeight = 0;
        }

        UIKitUtils.postUIEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.imageLayerSetImageWithBitmap(getNode(), _bitmap);
            }
        });
    }

    public void setImageWithBitmap(final Bitmap bitmap) {
        // Clearing the name makes updateEncoder save this bitmap as a png the next time the view
        // is encoded.
        this._imageName = null;
        this._sourceType = 0;
        this._bitmap = bitmap;
        if (bitmap != null) {
            this._bitmapWidth = _bitmap.getWidth();
            this._bitmapHeight = _bitmap.getHeight();
        } else {
            this._bitmapWidth = 0;
            this._bitmapHeight = 0;
        }
        /**
         * image
         */
        UIKitUtils.postUIEvent(new Runnable() {
            @Override
            public void run() {
                // This runnable passes the captured argument rather than the _bitmap field, so it
                // shows this bitmap even if the field changes first.
                ZYNativeLib.imageLayerSetImageWithBitmap(getNode(), bitmap);
            }
        });
    }

    /**
     * 设置 gif 源
     *
     * @param path path 类型为地址或相对地址
     * @param type 源类型
     */
    public void setGifSource(final String path, final int type) {
        // The type is stored as given and later picks the decode path: 0 reloads as a still image,
        // anything else as a gif.
        this._sourceType = type;
        this._imageName = path;

        UIKitUtils.postUIEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.imageLayerSetGifSource(getNode(), path, type);
            }
        });
    }

    public void setGifSource(final String path) {
        this._sourceType = 1;
        this._imageName = path;

        UIKitUtils.postUIEvent(new Runnable() {
            @Override
            public void run() {
                // Uses imageLayerSetSource, a different native call from the two-argument
                // overload.
                ZYNativeLib.imageLayerSetSource(getNode(), path);
            }
        });
    }

    /**
     * 获取当前gif尺寸
     * 先等待 UI 事件执行完
     */
    public Size getGifSourceSize() {
        // Lets posted source changes reach the layer before its size is read; size[0] becomes the
        // width and size[1] the height.
        UIKitUtils.waitUiPendingEvents();
        int[] size = new int[2];
        ZYNativeLib.imageLayerGetGifSourceSize(getNode(), size);
        return new Size(size[0], size[1]);
    }

    /**
     * 取动画的第一帧显示
     */
    public void fetchFirstAnimationFrame() {
        // Without an animation nothing is posted; _animation is read again when the event runs.
        if (_animation != null) {
            UIKitUtils.postUIEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.imageLayerFetchFirstAnimationFrame(getNode(), _animation.getAnimation());
                }
            });
        }
    }

    public float getGifAnimationDuration() {
        if (_animation == null) {
            return 0;
        }

        float result = 0;
        // Returns the duration of the first base animation tagged Gif, or 0 when none is; an entry
        // with that tag must be a UIGifAnimation or the cast throws.
        for (UIBaseAnimation baseAnimation : _animation.baseAnimations) {
            if (baseAnimation._baseType == UIBaseAnimation.UIBaseAnimationType.ZYBaseAnimationTypeGif) {
                result = ((UIGifAnimation) baseAnimation).getGifDuration();
                break;
            }
        }
        return result;
    }
    // end region

    // region 动画
    @Override
    public void endAnimation() {
        if (UIKitUtils.uiTimer() != null) {
            UIKitUtils.uiTimer().isContainUi(this);
        }

        super.endAnimation();

        if (visible()) {
            Bitmap bitmap = _bitmap;
        }
    }
    // end region

    @Override
    public void release() {
        // Unlike clear, this drops the name and bitmap without deleting a saved png file.
        super.release();

        _imageName = null;
        _bitmap = null;
    }
}
