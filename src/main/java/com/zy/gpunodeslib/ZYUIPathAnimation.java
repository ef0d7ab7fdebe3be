/*
 * Position animation that moves along a Bezier path. setPath builds a temporary native path from
 * coordinate arrays and hands it to the animation. The other setters configure path-length
 * normalization, the path's own timing curve and alignment with offsets. TimeFuncType and
 * PathAlignment are source-only int sets that constrain the values passed to those setters. The
 * autoFetch, release and auto-release overrides only delegate to the base class.
 */
package com.zy.gpunodeslib;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ZYUIPathAnimation extends ZYUIBaseAnimation {

    public ZYUIPathAnimation() {
        super();
    }

    @Override
    public long createBaseAnimation() {
        _baseType = ZYBaseAnimationType.ZYBaseAnimationTypePath;
        return ZYNativeLib.createZYPositionAnimation();
    }

    public void setPath(float[] xs, float[] ys, int count, boolean isLoop)
    {

        // The x and y arrays are paired by index into count points, and isLoop is passed unchanged
        // to the native path builder.
        long path = ZYNativeLib.createZYBezierPath(xs, ys, count, isLoop);
        ZYNativeLib.positionAnimationSetPath(getAnimation(), path);
        // Comes after positionAnimationSetPath, so the path handle is still live when passed; Java
        // keeps no reference to it afterwards.
        ZYNativeLib.ZYRelease(path);//release java 创造的对象
    }

    public void setPathNormalizeLength(float length)
    {
        ZYNativeLib.positionAnimationSetPathNormalizeLength(getAnimation(),length);
    }

    /**
     * A separate native call from the base setTimeFuncType, so the two curves are set
     * independently.
     */
    public void setPathTimeFuncType(@TimeFuncType int type)
    {
        ZYNativeLib.positionAnimationSetPathTimeFuncType(getAnimation(),type);
    }

    /**
     * alignTo is one of PathAlignment's three values, 0 to 2.
     */
    public void setPathAlignTo(@PathAlignment int alignTo)
    {
        ZYNativeLib.positionAnimationSetAlignTo(getAnimation(),alignTo);
    }

    public void setPathAlignToStart(float dx,float dy)
    {
        ZYNativeLib.positionAnimationSetAlignToStartPoint(getAnimation(),dx,dy);
    }

    public void setPathAlignToEnd(float dx,float dy)
    {
        ZYNativeLib.positionAnimationSetAlignToEndPoint(getAnimation(),dx,dy);
    }
    @Override
    public long autoFetch() {
        return super.autoFetch();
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
    @IntDef(value = {
            TimeFuncType.Linear,
            TimeFuncType.Sine_EaseIn,
            TimeFuncType.Sine_EaseOut,
            TimeFuncType.Sine_EaseInOut,
            TimeFuncType.Quad_EaseIn,
            TimeFuncType.Quad_EaseOut,
            TimeFuncType.Quad_EaseInOut,
            TimeFuncType.Cubic_EaseIn,
            TimeFuncType.Cubic_EaseOut,
            TimeFuncType.Cubic_EaseInOut,
            TimeFuncType.Quart_EaseIn,
            TimeFuncType.Quart_EaseOut,
            TimeFuncType.Quart_EaseInOut,
            TimeFuncType.Quint_EaseIn,
            TimeFuncType.Quint_EaseOut,
            TimeFuncType.Quint_EaseInOut,
            TimeFuncType.Expo_EaseIn,
            TimeFuncType.Expo_EaseOut,
            TimeFuncType.Expo_EaseInOut,
            TimeFuncType.Circ_EaseIn,
            TimeFuncType.Circ_EaseOut,
            TimeFuncType.Circ_EaseInOut,
            TimeFuncType.Elastic_EaseIn,
            TimeFuncType.Elastic_EaseOut,
            TimeFuncType.Elastic_EaseInOut,
            TimeFuncType.Back_EaseIn,
            TimeFuncType.Back_EaseOut,
            TimeFuncType.Back_EaseInOut,
            TimeFuncType.Bounce_EaseIn,
            TimeFuncType.Bounce_EaseOut,
            TimeFuncType.Bounce_EaseInOut,
            TimeFuncType.SpringEase,
            TimeFuncType.BounceDrop,
            TimeFuncType.SinCurveLoop,
            TimeFuncType.SinBounce,
            TimeFuncType.SpringLeft,
            TimeFuncType.SpringOut
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface TimeFuncType{
        // One comma-separated int declaration, so each constant is an implicit public static final
        // int. The easing families take three consecutive values in In, Out, InOut order; Cubic,
        // for example, is 7, 8, 9.
        int None = -1,

        /** Linear */
        Linear = 0,
        /** Sine*/
        Sine_EaseIn = 1,
        Sine_EaseOut = 2,
        Sine_EaseInOut = 3,
        /** Quad*/
        Quad_EaseIn = 4,
        Quad_EaseOut = 5,
        Quad_EaseInOut = 6,
        /** Cubic*/
        Cubic_EaseIn = 7,
        Cubic_EaseOut = 8,
        Cubic_EaseInOut = 9,
        /** Quart*/
        Quart_EaseIn = 10,
        Quart_EaseOut = 11,
        Quart_EaseInOut = 12,
        /** Quint*/
        Quint_EaseIn = 13,
        Quint_EaseOut = 14,
        Quint_EaseInOut = 15,
        /** Exp*/
        Expo_EaseIn = 16,
        Expo_EaseOut = 17,
        Expo_EaseInOut = 18,
        /** Circ*/
        Circ_EaseIn = 19,
        Circ_EaseOut = 20,
        Circ_EaseInOut = 21,
        /** Elastic*/
        Elastic_EaseIn = 22,
        Elastic_EaseOut = 23,
        Elastic_EaseInOut = 24,
        /** Back*/
        Back_EaseIn = 25,
        Back_EaseOut = 26,
        Back_EaseInOut = 27,
        /** Bounce*/
        Bounce_EaseIn = 28,
        Bounce_EaseOut = 29,
        Bounce_EaseInOut = 30,
        /** Spring*/
        SpringEase = 31,
        BounceDrop = 32,
        SinCurveLoop = 33,
        SinBounce =34 ,
        SpringLeft	 = 35,
        SpringOut	 = 36;

    }

    /**
     * Source retention: the annotation is dropped from class files and only steers lint checks of
     * int arguments.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {PathAlignment.PathAlignNone,PathAlignment.PathAlignToStart,PathAlignment.PathAlignToEnd})
    public @interface PathAlignment {
        int PathAlignNone = 0;  //PathAlignment 对齐类型
        int PathAlignToStart = 1;
        int PathAlignToEnd = 2;
    }

}
