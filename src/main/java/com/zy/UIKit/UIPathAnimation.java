/*
 * Moves an object along a Bezier path by configuring a native position animation.
 * createBaseAnimation() creates the native object and tags it as the path kind. Every setter
 * forwards the handle from getAnimation() plus its own arguments to ZYNativeLib, so that handle
 * must exist before any setter runs. The nested annotations list the integer codes that the
 * alignment and timing-function setters accept.
 */
package com.zy.UIKit;

import com.zy.gpunodeslib.ZYNativeLib;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UIPathAnimation extends UIBaseAnimation {

    /**
     * Codes for setPathAlignTo; the start and end points themselves are set separately through
     * setPathAlignToStart and setPathAlignToEnd.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UIPathAlignment {
        int PathAlignNone = 0;
        int PathAlignToStart = 1;
        int PathAlignToEnd = 2;
    }

    /**
     * Easing codes handed unchanged to the native side by setPathTimeFuncType; None is -1 and the
     * rest count up from 0 to 36.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UITimeFuncType {
        int None = -1;
        //basic
        int Linear = 0;
        //Sine
        int Sine_EaseIn = 1;
        int Sine_EaseOut = 2;
        int Sine_EaseInOut = 3;
        //Quad
        int Quad_EaseIn = 4;
        int Quad_EaseOut = 5;
        int Quad_EaseInOut = 6;
        //Cubic
        int Cubic_EaseIn = 7;
        int Cubic_EaseOut = 8;
        int Cubic_EaseInOut = 9;
        //Quart
        int Quart_EaseIn = 10;
        int Quart_EaseOut = 11;
        int Quart_EaseInOut = 12;
        //Quint
        int Quint_EaseIn = 13;
        int Quint_EaseOut = 14;
        int Quint_EaseInOut = 15;
        //Expo
        int Expo_EaseIn = 16;
        int Expo_EaseOut = 17;
        int Expo_EaseInOut = 18;
        //Circ
        int Circ_EaseIn = 19;
        int Circ_EaseOut = 20;
        int Circ_EaseInOut = 21;
        //Elastic
        int Elastic_EaseIn = 22;
        int Elastic_EaseOut = 23;
        int Elastic_EaseInOut = 24;
        //Back
        int Back_EaseIn = 25;
        int Back_EaseOut = 26;
        int Back_EaseInOut = 27;
        //Bounce
        int Bounce_EaseIn = 28;
        int Bounce_EaseOut = 29;
        int Bounce_EaseInOut = 30;
        //Spring
        int SpringEase = 31;
        int BounceDrop = 32;
        int SinCurveLoop = 33;
        int SinBounce = 34;
        int SpringLeft = 35;
        int SpringOut = 36;
    }

    @Override
    public long createBaseAnimation() {
        // Tags this as the position kind. UIPropertyAnimation uses ZYBaseAnimationTypeProperty.
        _baseType = UIBaseAnimationType.ZYBaseAnimationTypePath;
        return ZYNativeLib.createZYPositionAnimation();
    }

    /**
     * xPoints and yPoints are parallel arrays holding cnt points, and close asks for a closed
     * path. The native path is released right after it is handed to the animation, so this method
     * keeps no reference to it.
     */
    public void setPath(float xPoints[], float yPoints[], int cnt, boolean close) {
        long path = ZYNativeLib.createZYBezierPath(xPoints, yPoints, cnt, close);
        ZYNativeLib.positionAnimationSetPath(getAnimation(), path);
        ZYNativeLib.ZYRelease(path);
    }

    /**
     * Passes v straight to the native animation; no range is checked here.
     */
    public void setPathNormalizeLength(float v) {
        ZYNativeLib.positionAnimationSetPathNormalizeLength(getAnimation(), v);
    }

    public void setPathTimeFuncType(@UITimeFuncType int type) {
        ZYNativeLib.positionAnimationSetPathTimeFuncType(getAnimation(), type);
    }

    /*
        Valid alignments: PathAlignNone, PathAlignToStart, PathAlignToEnd.
     */
    public void setPathAlignTo(@UIPathAlignment int align) {
        ZYNativeLib.positionAnimationSetAlignTo(getAnimation(), align);
    }

    public void setPathAlignToStart(float x, float y) {
        ZYNativeLib.positionAnimationSetAlignToStartPoint(getAnimation(), x, y);
    }

    public void setPathAlignToEnd(float x, float y) {
        ZYNativeLib.positionAnimationSetAlignToEndPoint(getAnimation(), x, y);
    }

    @Override
    public long autoFetch() {
        return super.autoFetch();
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
