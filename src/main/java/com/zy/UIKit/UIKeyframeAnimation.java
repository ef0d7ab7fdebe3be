/*
 * Keyframe animation: the implicit super() call in the empty constructor runs createBaseAnimation,
 * which tags the type and creates the native object. Keyframes from image names go to native code
 * on the calling thread, while bitmap frames and clearing are posted as UI events.
 */
package com.zy.UIKit;

import android.graphics.Bitmap;

import com.zy.gpunodeslib.ZYNativeLib;

import java.util.List;

/**
 * 关键帧动画
 */
public class UIKeyframeAnimation extends UIBaseAnimation {

    public UIKeyframeAnimation() {

    }

    @Override
    public long createBaseAnimation() {
        _baseType = UIBaseAnimationType.ZYBaseAnimationTypeKeyframe;
        return ZYNativeLib.createZYKeyframeAnimation();
    }

    public void addKeyframeWithName(String imageName) {
        if (imageName == null) return;

        ZYNativeLib.keyframeAnimationAddKeyFrameWithImageName(this.getAnimation(), imageName);
    }

    public void addKeyframeWithImageNameArray(List<String> imageNames) {
        if (imageNames == null) return;

        // Null entries reach native code unchanged, unlike addKeyframeWithName, which returns on
        // null.
        for (String imageName : imageNames) {
            ZYNativeLib.keyframeAnimationAddKeyFrameWithImageName(this.getAnimation(), imageName);
        }
    }

    public void addKeyframeWithBitmap(final Bitmap bitmap) {
        UIKitUtils.postUIEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.keyframeAnimationAddKeyFrameWithBitmap(getAnimation(), bitmap);
            }
        });
    }

    public void clear() {
        // The handle is read now, so the posted clear targets this node even if setAnimation
        // replaces it before the event runs.
        final long handle = this.getAnimation();

        UIKitUtils.postUIEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.keyframeAnimationClear(handle);
            }
        });
    }

    @Override
    public void release() {
        // Clears on the calling thread, unlike clear(); with auto release on, the getAnimation
        // call here moves the node into the once cache, so the base release then finds no node to
        // post.
        ZYNativeLib.keyframeAnimationClear(this.getAnimation());
        super.release();
    }

    @Override
    public void autoRelease() {
        super.autoRelease();
    }

    @Override
    public boolean isAutoRelease() {
        return super.isAutoRelease();
    }

}
