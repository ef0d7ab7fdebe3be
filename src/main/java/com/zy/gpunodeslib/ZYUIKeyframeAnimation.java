/*
 * Keyframe animation whose frames are appended either by image name, straight on the calling
 * thread, or by Bitmap, through the GL event queue. clear is also queued, while release clears the
 * frames synchronously before the base release frees the node handle.
 */
package com.zy.gpunodeslib;

import android.graphics.Bitmap;

import java.util.List;

public class ZYUIKeyframeAnimation extends ZYUIBaseAnimation {

    public ZYUIKeyframeAnimation() {
        super();
    }

    @Override
    public long createBaseAnimation() {
        _baseType = ZYBaseAnimationType.ZYBaseAnimationTypeKeyframe;
        return ZYNativeLib.createZYKeyframeAnimation();
    }

    public void addKeyframeWithName(String imageName)
    {
        if(imageName == null)
            return;
        ZYNativeLib.keyframeAnimationAddKeyFrameWithImageName(getAnimation(),imageName);
    }

    public void addKeyframeWithImageNameArray(List<String> imageNameArray)
    {
        if(imageNameArray == null)
            return;
        for (String imageName : imageNameArray) {
            ZYNativeLib.keyframeAnimationAddKeyFrameWithImageName(getAnimation(),imageName);
        }
    }

    public void addKeyframeWithBitmap(final Bitmap bitmap)
    {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                // getAnimation is evaluated when the task runs, so a setAnimation made in between
                // changes which handle receives the frame.
                ZYNativeLib.keyframeAnimationAddKeyFrameWithBitmap(getAnimation(),bitmap);
            }
        });
    }

    public void clear()
    {
        // Unlike addKeyframeWithBitmap, the handle is captured at call time, so the queued clear
        // targets the object that is current now.
        final long handle = getAnimation();
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.keyframeAnimationClear(handle);
            }
        });
    }

    @Override
    protected void release() {
        // Runs before super.release, so the frames are cleared while the node handle is still set.
        // finalize reaches this through the GL event queue.
        ZYNativeLib.keyframeAnimationClear(getAnimation());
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
