/*
 * Wraps a native animation handle that groups child base animations. addBaseAnimation keeps each
 * Java child in baseAnimations and hands the group the child's handle through its autoFetch, and
 * the setDiscreteTime methods configure the group's timing through whichever handle getAnimation
 * picks. autoFetch moves the owned handle into the once slot. After that, release and finalize no
 * longer touch it. Until then, finalize queues release onto the GL event queue.
 */
package com.zy.gpunodeslib;

import java.util.ArrayList;
import java.util.List;

public class ZYUIAnimation {

    /**
     * After construction at most one of the two handles is non-zero: _node_animation until
     * autoFetch runs, _once_animation afterwards.
     */
    private long _once_animation; //一次使用
    private long _node_animation; //使用多次

    private boolean _autoRelease = true;

    public List<ZYUIBaseAnimation> baseAnimations = new ArrayList<>();

    public ZYUIAnimation()
    {
        _once_animation = 0;
        _node_animation = ZYNativeLib.createZYAnimation();
        _autoRelease = true;
    }

    public void addBaseAnimation(ZYUIBaseAnimation baseAnimation)
    {
        if(baseAnimation == null)
            return;
        // The child's autoFetch moves its own handle into its once slot before the group receives
        // it, while the list keeps the Java child findable by getBaseAnimationWithType.
        baseAnimations.add(baseAnimation);
        ZYNativeLib.animationAddBaseAnimation(_node_animation,baseAnimation.autoFetch());
    }

    public ZYUIBaseAnimation getBaseAnimationWithType(int baseType)
    {
        // A linear scan that returns the first child with a matching _baseType, or null when none
        // matches, so of two Gif children only the one added first is found.
        for(ZYUIBaseAnimation baseAnimation : baseAnimations)
        {
            if(baseAnimation._baseType == baseType)
            {
                return baseAnimation;
            }
        }
        return null;
    }

    public void setDiscreteTimeWithDefault()
    {
        ZYNativeLib.animationSetDiscreteTimeWithDefault(getAnimation());
    }

    public void setDiscreteTimeWithLinear()
    {
        ZYNativeLib.animationSetDiscreteTimeWithLinear(getAnimation());
    }

    public void setDiscreteTimeWithSmoothFunc(float duration,float coeff)
    {
        ZYNativeLib.animationSetDiscreteTimeWithSmoothFunc(getAnimation(),duration,coeff);
    }

    public void setDiscreteTimeWithSmoothConstDuration(float discreteDuration,float duration,float coeff)
    {
        ZYNativeLib.animationSetDiscreteTimeWithSmoothConstDuration(getAnimation(),discreteDuration,duration,coeff);
    }

    public void setDiscreteTimeWithSmoothCoeffDuration(float discreteCoeff,float duration,float coeff)
    {
        ZYNativeLib.animationSetDiscreteTimeWithSmoothCoeffDuration(getAnimation(),discreteCoeff,duration,coeff);
    }

    public void setDiscreteTimeWithSinFunc(int fps,float duration,float coeff)
    {
        ZYNativeLib.animationSetDiscreteTimeWithSinFunc(getAnimation(),fps,duration,coeff);
    }

    ///////////////////////
    /// 底层数据
    public long getAnimation() {
        if (_once_animation != 0)
            return _once_animation;
        return _node_animation;
    }

    //  值 自动回收模式
    public long autoFetch() {
        //自动回收  创建一次后 转移到 once里 再把自己的对象删除
        if (_autoRelease) {
            // _autoRelease is only ever set to true here, so the move happens on the first call
            // while a node handle remains; later calls just return _once_animation.
            if (_node_animation != 0) {
                ZYNativeLib.ZYOnce(_node_animation);
                _once_animation = _node_animation;
                _node_animation = 0;
            }
        }
        return (_once_animation != 0) ? _once_animation : _node_animation;
    }


    /////////////////////////
    /// 释放与close
    protected void release() {
        ZYNativeLib.ZYRelease(_node_animation);
        _node_animation = 0;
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
        // Skipped once autoFetch has moved the handle, because _node_animation is then 0.
        if (_node_animation != 0) {
            ZYUIUtils.queueGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYUIAnimation.this.release();
                }
            });
        }
    }
}
