/*
 * Owns a GPU texture whose size comes from the requested width and height, optionally scaled down,
 * and copies other textures into it. Creating, copying and releasing the texture each run as a
 * Runnable passed to IHUtils.waitGPUEvent. pretimestamp, timestamp and keyframe are plain fields
 * that callers fill in.
 */
package com.zy.videoeditor;

import com.zy.gpunodeslib.ZYNativeLib;

public class IHTexFrame{
    public int texture;
    public int width;
    public int height;
    public long pretimestamp = 0;
    public long timestamp = 0;
    public boolean keyframe = false;

    public IHTexFrame(int width, int height, boolean fixedSize){
        if(fixedSize == true){
            // 限制分辨率：竖屏宽不超过544，横屏宽不超过720，高度取偶数
            int maxSize = 720;
            // Portrait case: 1080x1920 halves to 540x960, which is within 544 and even, so 540x960
            // is used. An odd or zero width falls back to the original size, and an odd height is
            // rounded up by one.
            if(width < height){
                int tempwidth = width > maxSize ? (width / 2) : width;
                int tempheight = width > maxSize ? (height / 2) : height;

                if(tempwidth > 544){
                    tempheight = height * 544 / width;
                    tempwidth = 544;
                }

                if(tempwidth % 2 == 1 || tempwidth == 0 || tempheight == 0){
                    tempwidth = width;
                    tempheight = height;
                }
                else if(tempheight %2 == 1){
                    tempheight += 1;
                }

                this.width = tempwidth;
                this.height = tempheight;
            }
            else{
                // Landscape or square case: 1920x1080 has height over 720, so it halves to
                // 960x540. The width 960 exceeds 720, so the height becomes 1080*720/1920 = 405
                // and the width 720, and the odd 405 rounds up, giving 720x406.
                int tempwidth = width;
                int tempheight = height;
                tempwidth = tempheight > maxSize ? (tempwidth/2) : tempwidth;
                tempheight = tempheight > maxSize ? (tempheight/2) : tempheight;

                if(tempwidth > maxSize){
                    tempheight = height * maxSize / width;
                    tempwidth = maxSize;
                }

                if(tempwidth % 2 == 1 || tempwidth == 0 || tempheight == 0){
                    tempwidth = width;
                    tempheight = height;
                }
                else if(tempheight % 2 == 1){
                    tempheight += 1;
                }

                this.width = tempwidth;
                this.height = tempheight;
            }
        }
        else{
            this.width = width;
            this.height = height;
        }

        IHUtils.waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                // The texture id is assigned inside the GPU event and stays 0 until that event has
                // run.
                texture = ZYNativeLib.ZYGenTextureWithSize(IHTexFrame.this.width, IHTexFrame.this.height);
            }
        });
    }

    public void copyFromTexture(final int src, final boolean srcExternal){
        // Nothing is copied while either texture id is 0, which is the case when creation has not
        // happened or release has already run.
        if(texture == 0 || src == 0)
            return;

        IHUtils.waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.ZYCopyTexture(texture, src, srcExternal, width, height);
            }
        });
    }

    public void release(){
        IHUtils.waitGPUEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.ZYReleaseTexture(texture);
                texture = 0;
            }
        });
    }
}
