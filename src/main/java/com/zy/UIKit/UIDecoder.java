/*
 * Turns a JSON description into a UI object: the JSON is parsed into a native dictionary, its
 * "_type" picks which class to build, and that object's decode reads the rest of the dictionary.
 * Unknown or missing types release the dictionary and yield null.
 */
package com.zy.UIKit;

import android.graphics.RectF;

import com.zy.gpunodeslib.ZYNativeLib;

public class UIDecoder {
    /**
     * 根据 json 中的 _type 解析出 UIObject。
     * @return UIObject 只可能是 UILayer 或 UIView 或 UILabel 或 UIImageView，无法识别的类型返回 null。
     * @see UILayer
     * @see UIView
     * @see UILabel
     * @see UIImageView
     */
    public static UIObject decode(String json) {
        // create dict
        long node = ZYNativeLib.createDictionaryWithJson(json);
        // A missing "_bounds" entry gives an all-zero rect; otherwise the four values are passed
        // as RectF left, top, right and bottom.
        float[] bounds = ZYNativeLib.dictionaryGetRect(node, "_bounds");
        RectF rect = null;
        if (bounds != null) {
            rect = new RectF(bounds[0], bounds[1], bounds[2], bounds[3]);
        } else {
            rect = new RectF(0, 0, 0, 0);
        }

        UIObject uiObject = null;
        // check the type
        int type = ZYNativeLib.dictionaryGetDefaultInt(node, "_type", -1);
        // -1 is the default returned when "_type" is absent.
        if (type == -1) {
            ZYNativeLib.ZYRelease(node);// 释放
            return null;
        } else if (type == UIObject.UILABELLAYER || type == UIObject.UIVIDEOLAYER || type == UIObject.UIIMAGELAYER || type == UIObject.UILAYER || type == UIObject.UITRANSITIONLAYER) {
            // UILayer。
            UILayer createUILayer = new UILayer(type);
            // Layers are built from the type alone, without the rect; on every recognised branch
            // the dictionary goes to decode and is not released in this method.
            createUILayer.decode(node);
            uiObject = createUILayer;
        } else if (type == UIObject.UILABEL) {
            // UILabel。
            UILabel uiLabel = new UILabel(rect);
            uiLabel.decode(node);
            uiObject = uiLabel;
        } else if (type == UIObject.UIIMAGEVIEW) {
            // UIImageView。
            UIImageView uiImageView = new UIImageView(rect);
            uiImageView.decode(node);
            uiObject = uiImageView;
        } else if (type == UIObject.UIVIEW || type == UIObject.UIVIDEOVIEW) {
            // UIView.
            UIView uiView = new UIView(rect);
            uiView.decode(node);
            uiObject = uiView;
        } else {
            ZYNativeLib.ZYRelease(node);// 释放
            return null;
        }
        return uiObject;
    }
}
