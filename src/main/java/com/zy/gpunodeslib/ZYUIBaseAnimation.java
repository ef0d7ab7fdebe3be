/*
 * Base wrapper for one native animation handle, whose kind is decided by createBaseAnimation.
 * Subclasses override it to create the native object and set _baseType; here it returns 0. Each
 * setter stores its value in the public field, then forwards it to native through getAnimation, so
 * writing a field directly does not reach native. Handles follow a once/node scheme: autoFetch
 * moves the node handle into the once slot, setAnimation replaces it, and finalize queues release
 * on the GL event queue while a node handle remains.
 */
package com.zy.gpunodeslib;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ZYUIBaseAnimation {

    private long _once_animation; //一次使用
    private long _node_base_animation; //使用多次

    private boolean _autoRelease = true;

    //用于识别是Path Animation、Keyframe Animation 还是 Property Animation
    @ZYBaseAnimationType
    public int _baseType = ZYBaseAnimationType.ZYBaseAnimationTypeUnknown;

    public float startTime = 0.0f;
    public float duration = 0.0f;
    @ZYUIPropertyAnimation.AnimationProperty //UIPropertyAnimation 属性类型
    @ZYUIPathAnimation.TimeFuncType //UIPathAnimation 属性类型
    public int timeFuncType = 0;
    public int repeatCount = 0;
    public float repeatDuration = 0.0f;
    public boolean removedOnCompletion = false;
    public boolean autoreverses = false;

    public ZYUIBaseAnimation() {
        _once_animation = 0;
        // createBaseAnimation is virtual, so a subclass override runs here before that subclass's
        // own field initializers and constructor body.
        _node_base_animation = createBaseAnimation();
        _autoRelease = true;
    }

    /**
     * The annotation has source retention, so it only guides lint; at runtime the values are plain
     * ints, with -1 left on instances whose createBaseAnimation sets no kind.
     */
    @ZYBaseAnimationType
    @IntDef(value = {
            ZYBaseAnimationType.ZYBaseAnimationTypeUnknown,
            ZYBaseAnimationType.ZYBaseAnimationTypeGif,
            ZYBaseAnimationType.ZYBaseAnimationTypePath,
            ZYBaseAnimationType.ZYBaseAnimationTypeKeyframe,
            ZYBaseAnimationType.ZYBaseAnimationTypeProperty,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ZYBaseAnimationType{
        //未知
        int ZYBaseAnimationTypeUnknown = -1;
        //基础属性改变的动画
        int ZYBaseAnimationTypeProperty = 0;
        //Gif动画
        int ZYBaseAnimationTypeGif = 1;
        //路径动画
        int ZYBaseAnimationTypePath = 2;
        //帧动画
        int ZYBaseAnimationTypeKeyframe = 3;
    }
    public void setStartTime(float startTime) {
        this.startTime = startTime;
        ZYNativeLib.baseAnimationSetStartTime(getAnimation(), startTime);
    }

    public void setDuration(float duration) {
        this.duration = duration;
        ZYNativeLib.baseAnimationSetDuration(getAnimation(), duration);
    }

    public void setTimeFuncType(@ZYUIPropertyAnimation.AnimationProperty @ZYUIPathAnimation.TimeFuncType int timeFuncType) {
        this.timeFuncType = timeFuncType;
        ZYNativeLib.baseAnimationSetTimeFuncType(getAnimation(), timeFuncType);
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
        ZYNativeLib.baseAnimationSetRepeatCount(getAnimation(), repeatCount);
    }

    public void setRepeatDuration(float repeatDuration) {
        this.repeatDuration = repeatDuration;
        ZYNativeLib.baseAnimationSetRepeatDuration(getAnimation(), repeatDuration);
    }

    public void setAutoreverses(boolean autoreverses) {
        this.autoreverses = autoreverses;
        ZYNativeLib.baseAnimationSetAutoreverses(getAnimation(), autoreverses);
    }

    ///////////////////////
    /// 底层数据
    public long getAnimation() {
        if (_once_animation != 0)
            return _once_animation;
        return _node_base_animation;
    }

    //  值 自动回收模式
    public long autoFetch() {
        //自动回收  创建一次后 转移到 once里 再把自己的对象删除
        if (_autoRelease) {
            if (_node_base_animation != 0) {
                ZYNativeLib.ZYOnce(_node_base_animation);
                _once_animation = _node_base_animation;
                _node_base_animation = 0;
            }
        }
        return (_once_animation != 0) ? _once_animation : _node_base_animation;
    }

    public void setAnimation(long animation) {
        // An existing, different node handle is released before it is replaced, while passing the
        // same handle keeps it unreleased. Clearing the once slot makes getAnimation return the
        // new handle even after an earlier autoFetch, and the next autoFetch moves the new one.
        if ( _node_base_animation != 0 && _node_base_animation != animation) {
            ZYNativeLib.ZYRelease(_node_base_animation);
            _node_base_animation = 0;
        }
        _once_animation = 0;
        _node_base_animation = animation;
    }

    /////////////////////////
    /// 释放与close
    protected void release() {
        // Releases only the node handle, so after autoFetch has moved it this passes 0.
        ZYNativeLib.ZYRelease(_node_base_animation);
        _node_base_animation = 0;
    }

    public void autoRelease() {
        _autoRelease = true;
    }

    public boolean isAutoRelease() {
        return _autoRelease;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (_node_base_animation != 0) {
            ZYUIUtils.queueGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYUIBaseAnimation.this.release();
                }
            });
        }
    }

    /**
     * A plain ZYUIBaseAnimation therefore has no native object, and its setters forward a 0
     * handle.
     */
    public long createBaseAnimation() {
        return 0;
    }
}
