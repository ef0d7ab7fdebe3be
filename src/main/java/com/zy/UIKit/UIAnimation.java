/*
 * Owns a native animation created in the constructor, attaches base animations to it, and sets its
 * discrete-time curve through ZYNativeLib. Each added base animation is kept in baseAnimations for
 * lookup by type, and its own autoFetch handle is passed to the native add call. The
 * setDiscreteTime methods go through getAnimation, which is autoFetch. So the first such call
 * marks the handle with ZYOnce and moves it from _node_animation to _once_animation. Release is
 * deferred: releaseNode posts a Runnable through UIKitUtils.postUIEvent.
 */
package com.zy.UIKit;

import com.zy.gpunodeslib.ZYNativeLib;

import java.util.ArrayList;
import java.util.List;

public class UIAnimation extends NSObject {

    private long _once_animation = 0;
    private long _node_animation = 0;

    private boolean _autoRelease = true;        //内存释放方式

    public List<UIBaseAnimation> baseAnimations = new ArrayList<>();

    public UIAnimation(){
        _node_animation = ZYNativeLib.createZYAnimation();
        _autoRelease = true;
    }

    /**
     * Null is ignored and duplicates are not checked, so adding the same instance twice stores it
     * and attaches it twice.
     */
    public void addBaseAnimation(UIBaseAnimation baseAnimation){
        if(baseAnimation == null) return;
        baseAnimations.add(baseAnimation);
        ZYNativeLib.animationAddBaseAnimation(_node_animation,baseAnimation.autoFetch());
    }

    /**
     * This scans in insertion order and returns the first animation whose _baseType matches, or
     * null when none does.
     */
    public UIBaseAnimation getBaseAnimationWithType(int type){
        for (UIBaseAnimation animation : baseAnimations) {
            if(animation._baseType == type){
                return animation;
            }
        }
        return null;
    }

    public void setDiscreteTimeWithDefault(){
        ZYNativeLib.animationSetDiscreteTimeWithDefault(getAnimation());
    }

    public void setDiscreteTimeWithLinear(){
        ZYNativeLib.animationSetDiscreteTimeWithLinear(getAnimation());
    }

    public void setDiscreteTimeWithSmoothFunc(float p1,float p2){
        ZYNativeLib.animationSetDiscreteTimeWithSmoothFunc(getAnimation(), p1, p2);
    }

    public void setDiscreteTimeWithSmoothConstDuration(float p1,float p2,float duration){
        ZYNativeLib.animationSetDiscreteTimeWithSmoothConstDuration(getAnimation(), p1, p2, duration);
    }

    public void setDiscreteTimeWithSmoothCoeffDuration(float p1,float p2,float coeff){
        ZYNativeLib.animationSetDiscreteTimeWithSmoothCoeffDuration(getAnimation(), p1, p2, coeff);
    }

    public void setDiscreteTimeWithSinFunc(int type,float amplitude,float frequency){
        ZYNativeLib.animationSetDiscreteTimeWithSinFunc(getAnimation(), type, amplitude, frequency);
    }

    /**
     * The handle is captured now and freed later in the posted Runnable, but only if
     * _node_animation still holds it. If setNode or autoFetch changed the field in between, the
     * release is skipped.
     */
    @Override
    public void releaseNode() {
        if(_node_animation == 0) return;
        final long node = _node_animation;
        UIKitUtils.postUIEvent(new Runnable() {
            @Override
            public void run() {
                if(_node_animation == node) {
                    ZYNativeLib.ZYRelease(node);
                    _node_animation = 0;
                }
            }
        });
    }

    @Override
    public long getNode() {
        if(_once_animation != 0){
            return _once_animation;
        }

        return _node_animation;
    }

    @Override
    public void setNode(long node) {
        _node_animation = node;
    }

    public long getAnimation()
    {
        return autoFetch();
    }

    /**
     * On the first call with a nonzero _node_animation, the handle is marked with ZYOnce and moved
     * to _once_animation. After that, both this method and getNode return _once_animation.
     */
    public long autoFetch() {
        if(_autoRelease){
            if(_node_animation != 0){
                //孤立并添加到孤立列表中，保证不被释放
                ZYNativeLib.ZYOnce(_node_animation);

                _once_animation = _node_animation;
                _node_animation = 0;
            }
        }

        if(_once_animation == 0) return _node_animation;
        else return _once_animation;
    }
    @Override
    public void release() {
        releaseNode();
    }

    public void autoRelease() {
        _autoRelease = true;
    }

    public boolean isAutoRelease() {
        return _autoRelease;
    }

    /**
     * When the object is collected, this schedules the same deferred release as releaseNode.
     */
    @Override
    protected void finalize() throws Throwable {
        releaseNode();
        super.finalize();
    }

    @Override
    public String coderClassName() {
        return "UIAnimation";
    }

    @Override
    public void decodeType() {

    }

    @Override
    public void encodeType() {

    }

    @Override
    public void updateDecoder() {

    }

    @Override
    public void updateEncoder() {

    }
}
