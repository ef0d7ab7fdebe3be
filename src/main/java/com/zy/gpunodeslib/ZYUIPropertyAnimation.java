/*
 * Property animation for one property chosen at construction from AnimationProperty, and
 * createBaseAnimation passes that kind in propertyType to the native constructor. The four value
 * setters hand each ZYValue to native through autoFetch, which moves that value's handle into its
 * once slot.
 */
package com.zy.gpunodeslib;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ZYUIPropertyAnimation extends ZYUIBaseAnimation {

    public ZYUIPropertyAnimation(@AnimationProperty int type)
    {
        super();
        // During super(), createBaseAnimation ran with propertyType still 0, because its Alpha (2)
        // initializer only runs after super returns. The caller's type then overwrites it; Rect,
        // for example, gives 6.
        propertyType = type;
        // the base constructor ran before propertyType was set, so recreate with the right type
        setAnimation(createBaseAnimation());
    }

    @AnimationProperty
    public int propertyType = AnimationProperty.AnimationPropertyTypeAlpha;


    @Override
    public long createBaseAnimation() {
        _baseType = ZYBaseAnimationType.ZYBaseAnimationTypeProperty;
        return ZYNativeLib.createZYPropertyAnimation(propertyType);
    }

    public void setInitValue(ZYValue initValue)
    {
        // After the move, the same ZYValue still returns that handle from getNode and autoFetch,
        // so it can be passed to another setter.
        ZYNativeLib.propertyAnimationSetInitValue(getAnimation(),initValue.autoFetch());
    }

    public void setFromValue(ZYValue fromValue)
    {
        ZYNativeLib.propertyAnimationSetFromValue(getAnimation(),fromValue.autoFetch());
    }

    public void setToValue(ZYValue toValue)
    {
        ZYNativeLib.propertyAnimationSetToValue(getAnimation(),toValue.autoFetch());
    }

    public void setEndValue(ZYValue endValue)
    {
        ZYNativeLib.propertyAnimationSetEndValue(getAnimation(),endValue.autoFetch());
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
            AnimationProperty.AnimationPropertyTypeAlpha,
            AnimationProperty.AnimationPropertyTypeAngle,
            AnimationProperty.AnimationPropertyTypeScale,
            AnimationProperty.AnimationPropertyTypeCenter,
            AnimationProperty.AnimationPropertyTypeRect
})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AnimationProperty{
        // Numbering starts at 2, so 0 and 1 are not valid AnimationProperty values.
        int AnimationPropertyTypeAlpha = 2;
        int AnimationPropertyTypeAngle = 3;
        int AnimationPropertyTypeScale = 4;
        int AnimationPropertyTypeCenter = 5;
        int AnimationPropertyTypeRect = 6;
    }
}
