/*
 * Wraps a native animation handle and mirrors its timing settings in public fields, pushing each
 * change to native code through getAnimation(). Subclasses supply the native object by overriding
 * createBaseAnimation, which the constructor calls, and tag their kind through _baseType. Two
 * handles are kept: _node_base_animation holds the created or assigned node, and _once_animation
 * holds it after autoFetch has passed it to ZYOnce, which every getAnimation call does while auto
 * release is on. releaseNode posts a release to the UI event queue only for a node still held in
 * _node_base_animation.
 */
package com.zy.UIKit;

import com.zy.gpunodeslib.ZYNativeLib;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 动画基类。<br>
 * <p>
 * 打开自动释放时，第一次获取动画节点后会把它转为 once 缓存的节点。<br>
 */
public class UIBaseAnimation extends NSObject {

    /**
     * Type index.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UIBaseAnimationType {
        int ZYBaseAnimationTypeProperty = 0; // 属性动画
        int ZYBaseAnimationTypeGif = 1; // gif 动画
        int ZYBaseAnimationTypePath = 2;
        int ZYBaseAnimationTypeKeyframe = 3; // 关键帧动画
        int ZYBaseAnimationTypeUnknown = -1; // 未知
    }

    /**
     * Nonzero only after autoFetch has moved the node here; getNode and autoFetch both prefer it
     * over _node_base_animation.
     */
    private long _once_animation = 0; // once 缓存的动画
    private long _node_base_animation = 0;

    private boolean _autoRelease = true; // 是否自动释放

    /**
     * 动画类型, 默认为 -1。
     *
     * @see UIBaseAnimationType
     */
    public int _baseType = UIBaseAnimationType.ZYBaseAnimationTypeUnknown;

    /**
     * startTime 在整个时间轴的开始时间
     */
    public float startTime = 0;
    /**
     * duration 每次动画的时长
     */
    public float duration = 0;

    /**
     * 动画的计时方式
     */
    public int timeFuncType = 0;

    /**
     * 重复次数
     */
    public int repeatCount = 0;

    /**
     * 总的重复时长
     */
    public float repeatDuration = 0;

    /**
     * 一次性的动画是否在完成后被移除
     */
    public boolean removedOnCompletion = false;

    /**
     * 是否自动反转
     */
    public boolean autoreverses = false;

    public UIBaseAnimation() {
        // This runs the subclass override of createBaseAnimation before the subclass constructor
        // body, so an override must not depend on fields that the body sets.
        _node_base_animation = createBaseAnimation();
        _autoRelease = true;
    }

    /**
     * 创建对等的 native 动画对象，基类不创建。
     */
    public long createBaseAnimation() {
        return 0;
    }

    /**
     * 设置动画在整个时间轴上的开始时间
     */
    public void setStartTime(float time) {
        this.startTime = time;
        // Each setter goes through getAnimation, so with auto release on, the first setter call
        // moves the node into the once cache before the native update.
        ZYNativeLib.baseAnimationSetStartTime(getAnimation(), time);
    }

    /**
     * 设置动画的时长
     */
    public void setDuration(float time) {
        this.duration = time;
        ZYNativeLib.baseAnimationSetDuration(getAnimation(), time);
    }

    /**
     * 设置动画的计时方式
     */
    public void setTimeFuncType(int type) {
        this.timeFuncType = type;
        ZYNativeLib.baseAnimationSetTimeFuncType(getAnimation(), type);
    }

    /**
     * 设置动画的重复次数
     */
    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
        ZYNativeLib.baseAnimationSetRepeatCount(getAnimation(), repeatCount);
    }

    /**
     * 设置动画的重复时长
     */
    public void setRepeatDuration(float repeatDuration) {
        this.repeatDuration = repeatDuration;
        ZYNativeLib.baseAnimationSetRepeatDuration(getAnimation(), repeatDuration);
    }

    public void setAutoreverses(boolean autoreverses) {
        this.autoreverses = autoreverses;
        ZYNativeLib.baseAnimationSetAutoreverses(getAnimation(), autoreverses);
    }

    // region init native

    /**
     * object native node.
     */
    @Override
    public long getNode() {
        // Unlike getAnimation this never moves the node, so before the first getAnimation call it
        // returns _node_base_animation.
        if (_once_animation != 0) {
            return _once_animation;
        }
        return _node_base_animation;
    }

    @Override
    public void setNode(long node) {
        _node_base_animation = node;
    }

    /**
     * animation native node.
     */
    public long getAnimation() {
        return autoFetch();
    }

    // 自动释放时把节点转为 once 缓存，之后返回缓存的节点
    public long autoFetch() {
        // Trace: with node 42 and auto release on, the first call passes 42 to ZYOnce, sets
        // _once_animation to 42 and clears _node_base_animation, so later calls skip this block
        // and return 42.
        if (_autoRelease && _node_base_animation != 0) {
            ZYNativeLib.ZYOnce(_node_base_animation);
            _once_animation = _node_base_animation;
            _node_base_animation = 0;
        }
        return _once_animation != 0 ? _once_animation : _node_base_animation;
    }

    public void setAnimation(long animation) {
        if (_node_base_animation != 0 && _node_base_animation != animation) {
            ZYNativeLib.ZYRelease(_node_base_animation);
            _node_base_animation = 0;
        }
        _once_animation = 0;
        _node_base_animation = animation;
    }

    /**
     * 释放服务对等层的动画对像。
     */
    @Override
    public void release() {
        releaseNode();
    }

    @Override
    public void releaseNode() {
        // After autoFetch has moved the node into the once cache this field is 0, so nothing is
        // posted.
        if (_node_base_animation == 0) {
            return;
        }
        // The handle is captured now and compared when the event runs; if the field has changed by
        // then, for example through setAnimation, the event releases nothing.
        final long node = _node_base_animation;
        UIKitUtils.postUIEvent(new Runnable() {
            @Override
            public void run() {
                if (_node_base_animation == node) {
                    ZYNativeLib.ZYRelease(node);
                    _node_base_animation = 0;
                }
            }
        });
    }

    /**
     * 打开动画的自动释放。
     */
    public void autoRelease() {
        // Every assignment in this class sets the flag to true.
        this._autoRelease = true;
    }

    public boolean isAutoRelease() {
        return _autoRelease;
    }
    // end region

    // region encode

    @Override
    public void encodeType() {

    }

    @Override
    public void updateEncoder() {

    }

    @Override
    public String coderClassName() {
        return "UIBaseAnimation";
    }

    @Override
    public void updateDecoder() {

    }

    @Override
    public void decodeType() {

    }
    // end region

}
