/*
 * Gif animation whose native object is first made in createBaseAnimation and then replaced by one
 * built from a gif name; setGifName and the duration and size getters forward to native code
 * through getAnimation.
 */
package com.zy.UIKit;

import com.zy.gpunodeslib.ZYNativeLib;

public class UIGifAnimation extends UIBaseAnimation {

    /**
     * gif 名称
     */
    public String gifName;

    public UIGifAnimation(String gifName) {
        super();
        this.gifName = gifName;
        // The super() call already created a nameless gif animation; setAnimation releases it
        // because the new handle differs, then clears the once cache.
        this.setAnimation(ZYNativeLib.createZYGifAnimationWithName(gifName));
    }

    public void setGifName(String gifName) {
        this.gifName = gifName;
        ZYNativeLib.gifAnimationSetGifName(this.getAnimation(), gifName);
    }

    public float getGifDuration() {
        return ZYNativeLib.gifAnimationGetGifDuration(this.getAnimation());
    }

    public int getGifWidth() {
        return ZYNativeLib.gifAnimationGetGifWidth(this.getAnimation());
    }

    public int getGifHeight() {
        return ZYNativeLib.gifAnimationGetGifHeight(this.getAnimation());
    }

    @Override
    public long createBaseAnimation() {
        _baseType = UIBaseAnimationType.ZYBaseAnimationTypeGif;
        return ZYNativeLib.createZYGifAnimation();
    }

    @Override
    public void release() {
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
