/*
 * Gif-backed base animation. The constructor replaces the handle made by createBaseAnimation with
 * one created from the gif name, and the getters read the gif's duration and size from whichever
 * handle getAnimation returns.
 */
package com.zy.gpunodeslib;

public class ZYUIGifAnimation extends ZYUIBaseAnimation {

    public void setGifName(String gifName) {
        this.gifName = gifName;
        ZYNativeLib.gifAnimationSetGifName(getAnimation(), gifName);
    }

    public String gifName;

    @Override
    public long createBaseAnimation() {
        _baseType = ZYBaseAnimationType.ZYBaseAnimationTypeGif;
        return ZYNativeLib.createZYGifAnimation();
    }

    public ZYUIGifAnimation(String gifName) {
        super();
        this.gifName = gifName;
        // super() already created an unnamed gif handle through createBaseAnimation. setAnimation
        // releases that one when it differs from the new handle and keeps the named one.
        setAnimation(ZYNativeLib.createZYGifAnimationWithName(gifName));
    }

    public float getGifDuration() {
        return ZYNativeLib.gifAnimationGetGifDuration(getAnimation());
    }

    public int getGifWidth() {
        return ZYNativeLib.gifAnimationGetGifWidth(getAnimation());
    }

    public int getGifHeight() {
        return ZYNativeLib.gifAnimationGetGifHeight(getAnimation());
    }

    @Override
    protected void release() {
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
