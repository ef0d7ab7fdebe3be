/*
 * Animates one property (alpha, angle, scale, center or rect) through a native property animation
 * created in the constructor. The setters pass NSValue handles from autoFetch() for the initial,
 * from, to and end values.
 */
package com.zy.UIKit;

import com.zy.gpunodeslib.ZYNativeLib;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UIPropertyAnimation extends UIBaseAnimation {

    @Retention(RetentionPolicy.SOURCE)
    public @interface UIAnimationProperty {
        int AnimationPropertyTypeAlpha = 2;
        int AnimationPropertyTypeAngle = 3;
        int AnimationPropertyTypeScale = 4;
        int AnimationPropertyTypeCenter = 5;
        int AnimationPropertyTypeRect = 6;
    }

    public int propertyType = UIAnimationProperty.AnimationPropertyTypeAlpha;

    public UIPropertyAnimation(@UIAnimationProperty int propertyType) {
        // This must be assigned before createBaseAnimation(), which reads propertyType to create
        // the native animation; the field's Alpha default is always overwritten here.
        this.propertyType = propertyType;
        setAnimation(createBaseAnimation());
    }

    @Override
    public long createBaseAnimation() {
        _baseType = UIBaseAnimationType.ZYBaseAnimationTypeProperty;
        return ZYNativeLib.createZYPropertyAnimation(propertyType);
    }

    public void setInitValue(NSValue value) {
        // Each value setter passes the NSValue's autoFetch() handle, so a null value throws
        // NullPointerException.
        ZYNativeLib.propertyAnimationSetInitValue(getAnimation(), value.autoFetch());
    }

    public void setFromValue(NSValue value) {
        ZYNativeLib.propertyAnimationSetFromValue(getAnimation(), value.autoFetch());
    }

    public void setToValue(NSValue value) {
        ZYNativeLib.propertyAnimationSetToValue(getAnimation(), value.autoFetch());
    }

    public void setEndValue(NSValue value) {
        ZYNativeLib.propertyAnimationSetEndValue(getAnimation(), value.autoFetch());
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
