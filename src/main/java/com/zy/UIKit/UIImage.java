package com.zy.UIKit;

import android.graphics.Bitmap;

/**
 * 图片数据
 */
public class UIImage {
    /**
     * 图片的路径
     */
    public String path = null;
    /**
     * 图片的 bitmap
     */
    public Bitmap bitmap = null;
}
