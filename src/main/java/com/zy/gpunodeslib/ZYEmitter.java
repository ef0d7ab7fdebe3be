/*
 * Keeps a Java-side copy of every particle-emitter parameter and pushes each change to a native
 * emitter node through ZYNativeLib, addressed by the long handle that getNode() returns. Each
 * parameter setter first writes its public field, or changes its shared ZYRange in place, and then
 * calls native. It does so at once when the handle is nonzero; otherwise it wraps the same call in
 * a Runnable for ZYUIUtils.waitGLEvent, which reads getNode() again when it runs. The two texture
 * setters always take the deferred path, while setElementAction calls native directly. Assigning a
 * public field without its setter changes only the Java copy.
 */
package com.zy.gpunodeslib;

import android.graphics.RectF;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Sticker subclass whose native node is created by createZYEmitter instead of the base sticker
 * node, with particle parameters layered on top.
 */
public class ZYEmitter extends ZYSticker
{
    //////////////属性声明begin//////////////////
    public float birthRate = 5.0f;   //出生率:每秒生成个数
    public float lifetime = 3.0f;    //粒子寿命
    /**
     * The same ZYRange instance lives for the whole object: setLifetimeRange overwrites its
     * minValue and maxValue rather than replacing it, so any code holding this reference sees the
     * new bounds.
     */
    public ZYRange lifetimeRange = new ZYRange(0,0);//寿命范围

    /**
     * setBirthFromRect stores the caller's RectF reference here rather than a copy, so later edits
     * to that rect show up in this field but are not sent to native.
     */
    public RectF birthFromRect = new RectF(0,0,0,0);    //出生位置范围

    public float birthZ = 0.0f;      //单个粒子创建z轴位置定点

    public float birthSize = 40;     //生成粒子后初始大小
    public ZYRange birthSizeRange = new ZYRange(0,0); //生成粒子后初始大小范围

    public float speed = 0;          //初速度
    public ZYRange speedRange = new ZYRange(0,0); //初速度范围

    public float xSpeed = 0;         //X初速度
    public ZYRange xSpeedRange = new ZYRange(0,0); //x初速度范围

    public float ySpeed = 0;         //y初速度
    public ZYRange ySpeedRange = new ZYRange(0,0); //y初速度范围

    public float zSpeed = 0;         //z初速度
    public ZYRange zSpeedRange = new ZYRange(0,0); //z初速度范围

    public float eAngle = 0;         //粒子发射角度
    public ZYRange angleRange = new ZYRange(0,0); //粒子发射角度范围
    public float eAngleX = 0;         //粒子发射角度
    public ZYRange eAngleXRange = new ZYRange(0,0); //粒子发射角度范围

    public float eAngleY = 0;         //粒子发射角度
    public ZYRange eAngleYRange = new ZYRange(0,0); //粒子发射角度范围

    public float sendAngle = 0;         //粒子发射方向与angle的偏移角
    /**
     * Unlike the other ranges, which start at (0,0), this one defaults to 0 through 2π (about
     * 6.283), a full turn if the value is read as radians; the default is only the Java copy until
     * setSendAngleRange is called.
     */
    public ZYRange sendAngleRange = new ZYRange(0,(float)(Math.PI*2)); //粒子发射方向与angle的偏移角范围

    public float scaleSpeed = 0;     //缩放速度
    public ZYRange scaleSpeedRange = new ZYRange(0,0); //缩放速度范围

    public float rotateSpeed = 0;    //旋转速度
    public ZYRange rotateSpeedRange = new ZYRange(0,0); //旋转速度范围

    public float rotateXSpeed = 0;
    public ZYRange rotateXSpeedRange = new ZYRange(0,0); //旋转速度范围

    public float rotateYSpeed = 0;
    public ZYRange rotateYSpeedRange = new ZYRange(0,0); //旋转速度范围

    /**
     * red, green, blue and eAlpha start at 1.0, and each colour channel has a value, a range and a
     * per-channel speed, all forwarded separately by their own setters.
     */
    public float red = 1.0f;
    public ZYRange redRange = new ZYRange(0,0);
    public float redSpeed = 0;

    public float green = 1.0f;
    public ZYRange greenRange = new ZYRange(0,0);
    public float greenSpeed = 0;

    public float blue = 1.0f;
    public ZYRange blueRange = new ZYRange(0,0);
    public float blueSpeed = 0;

    public float eAlpha = 1.0f;
    public ZYRange alphaRange = new ZYRange(0,0);
    public float alphaSpeed = 0;

    /**
     * The three cell rotate speeds have no range field, unlike rotateSpeed, rotateXSpeed and
     * rotateYSpeed, so their setters forward a single value only.
     */
    public float cellRotateSpeed = 0.0f; //自旋
    public float cellRotateXSpeed = 0.0f; //自旋
    public float cellRotateYSpeed = 0.0f; //自旋

    /**
     * Toggled through setNeedColor, which forwards the boolean to emitterSetNeedColor; nothing in
     * this class reads it back.
     */
    public boolean needColor = false;

    /**
     * The annotation only marks the intended constants; the field is a plain int, and
     * setDisplayMode accepts and forwards any int value.
     */
    public @EmitterDisplayMode int displayMode = EmitterDisplayMode.EmitterDisplayModeNormal; //渲染模式

    /**
     * SOURCE retention means the annotation is dropped at compile time, so it serves lint-style
     * checks only and has no effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EmitterDisplayMode{
        /**
         * The two modes are the ints 0 and 1, passed unchanged to emitterSetDisplayMode.
         */
        int EmitterDisplayModeNormal = 0;
        int EmitterDisplayModeColorPlus = 1;
    }

    //////////////属性声明end//////////////////
    //////////////个体发射方法声明begin////////////
    private ZYAction emitterElementAction = null;
    //////////////个体发射方法声明end//////////////

    public ZYEmitter(RectF rect)
    {
        // The base constructor runs first; it is expected to call createViewNodeWithRect and
        // uiInit below, which set up the native handle and the sticker type.
        super(rect);
        // Passes zero for all four colour components, so the emitter starts with no background
        // fill of its own.
        setBackgroundColor(0,0,0,0);
    }

    //加载view
    @Override
    public long createViewNodeWithRect(RectF rect) {
        // Converts the RectF edges into origin plus size before crossing into native; for example,
        // left 10, top 20, right 110, bottom 70 becomes (10, 20, 100, 50). The returned long is
        // the handle that getNode() later yields.
        return ZYNativeLib.createZYEmitter(rect.left,rect.top,rect.right-rect.left,rect.bottom-rect.top);
    }


    /**
     * Overridden so the base class tags this sticker as an emitter instead of its default type.
     */
    @Override
    public void uiInit() {
        // _type is inherited state; setting it here lets shared sticker code tell emitters apart
        // by StickerTypeEmitter.
        _type = StickerType.StickerTypeEmitter;
    }

    //设置texture
    public void setImageWithName(final String name){
        // There is no zero-handle check here: the texture call always goes through waitGLEvent,
        // and getNode() is read inside run, not captured now.
        ZYUIUtils.waitGLEvent(new Runnable() {
            @Override
            public void run() {
                // name is captured as a final local; a null name is passed through to native
                // unchanged.
                ZYNativeLib.emitterSetImageWithName(getNode(),name);
            }
        });
    }

    //设置texture
    public void setImageNames(final String[] imageNames){
        // Same deferred path as setImageWithName, but it hands over the whole array for a
        // multi-texture emitter; the array reference is captured, so edits made to it before run
        // executes are what native receives.
        ZYUIUtils.waitGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.emitterSetImages(getNode(),imageNames);
            }
        });
    }



    /**
     * Template for every numeric setter below: update the Java field, then forward the same value
     * to native, either now or through waitGLEvent.
     */
    public void setBirthRate(final float birthRate){
        // The field is written before the native call, so a read right after this method returns
        // the new value even when the native update is still deferred.
        this.birthRate = birthRate;
        // A handle of 0 is treated as no native node yet; only a nonzero handle allows the direct
        // call on the current thread.
        if(getNode() != 0){
            ZYNativeLib.emitterSetBirthRate(getNode(),birthRate);
        }else{
            // The deferred Runnable repeats the same native call, so its value reaches the node
            // once waitGLEvent runs it.
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    // getNode() is evaluated again here, so the call uses whatever handle exists
                    // when the Runnable executes, not the 0 seen at the time of the call.
                    ZYNativeLib.emitterSetBirthRate(getNode(),birthRate);
                }
            });
        }
    }

    /**
     * Same pattern as setBirthRate, for the base lifetime that lifetimeRange varies around.
     */
    public void setLifetime(final float lifetime){
        this.lifetime = lifetime;
        if(getNode() != 0){
            ZYNativeLib.emitterSetLifetime(getNode(),lifetime);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetLifetime(getNode(),lifetime);
                }
            });
        }
    }

    /**
     * Range setters write minValue and maxValue one after the other with no check that min ≤ max,
     * so values given in swapped order reach native exactly as given.
     */
    public void setLifetimeRange(final float min, final float max){
        lifetimeRange.minValue = min; lifetimeRange.maxValue = max;
        if(getNode() != 0){
            ZYNativeLib.emitterSetLifetimeRange(getNode(),min,max);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetLifetimeRange(getNode(),min,max);
                }
            });
        }
    }


    /**
     * Stores the caller's rect by reference, then sends it as origin plus size, the same
     * conversion createViewNodeWithRect uses.
     */
    public void setBirthFromRect(final RectF rect){
        birthFromRect = rect;
        if(getNode() != 0){
            // A null rect throws NullPointerException here when the handle is nonzero, after
            // birthFromRect has already been set to null.
            ZYNativeLib.emitterSetBirthFromRect(getNode(),rect.left,rect.top,rect.right-rect.left,rect.bottom-rect.top);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    // The deferred call reads rect's fields only when it runs, so changes to the
                    // caller's rect made before then change what native receives.
                    ZYNativeLib.emitterSetBirthFromRect(getNode(),rect.left,rect.top,rect.right-rect.left,rect.bottom-rect.top);
                }
            });
        }
    }

    /**
     * Forwards the single z value at which particles are created; it has no range counterpart.
     */
    public void setBirthZ(final float z){
        birthZ = z;
        if(getNode() != 0){
            ZYNativeLib.emitterSetBirthZ(getNode(),z);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetBirthZ(getNode(),z);
                }
            });
        }
    }

    /**
     * Base initial size; birthSizeRange below carries the separate min and max values.
     */
    public void setBirthSize(final float size){
        birthSize = size;
        if(getNode() != 0){
            ZYNativeLib.emitterSetBirthSize(getNode(),size);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetBirthSize(getNode(),size);
                }
            });
        }
    }

    /**
     * Writes both bounds into the shared birthSizeRange instance before forwarding them.
     */
    public void setBirthSizeRange(final float min, final float max){
        birthSizeRange.minValue = min; birthSizeRange.maxValue = max;
        if(getNode() != 0){
            ZYNativeLib.emitterSetBirthSizeRange(getNode(),min,max);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetBirthSizeRange(getNode(),min,max);
                }
            });
        }
    }

    /**
     * Overall initial speed, separate from the per-axis xSpeed, ySpeed and zSpeed setters; this
     * class never combines them.
     */
    public void setSpeed(final float speed){
        this.speed = speed;
        if(getNode() != 0){
            ZYNativeLib.emitterSetSpeed(getNode(),speed);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetSpeed(getNode(),speed);
                }
            });
        }
    }

    /**
     * Updates speedRange in place, then forwards min and max unchanged.
     */
    public void setSpeedRange(final float min, final float max){
        speedRange.minValue = min; speedRange.maxValue = max;
        if(getNode() != 0){
            ZYNativeLib.emitterSetSpeedRange(getNode(),min,max);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetSpeedRange(getNode(),min,max);
                }
            });
        }
    }

    /**
     * X-axis initial speed, forwarded through emitterSetXSpeed.
     */
    public void setXSpeed(final float speed){
        xSpeed = speed;
        if(getNode() != 0){
            ZYNativeLib.emitterSetXSpeed(getNode(),speed);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetXSpeed(getNode(),speed);
                }
            });
        }
    }

    /**
     * X-axis speed bounds, stored into xSpeedRange before the native call.
     */
    public void setXSpeedRange(final float min, final float max){
        xSpeedRange.minValue = min; xSpeedRange.maxValue = max;
        if(getNode() != 0){
            ZYNativeLib.emitterSetXSpeedRange(getNode(),min,max);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetXSpeedRange(getNode(),min,max);
                }
            });
        }
    }

    /**
     * Y-axis initial speed, forwarded through emitterSetYSpeed.
     */
    public void setYSpeed(final float speed){
        ySpeed = speed;
        if(getNode() != 0){
            ZYNativeLib.emitterSetYSpeed(getNode(),speed);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetYSpeed(getNode(),speed);
                }
            });
        }
    }

    /**
     * Y-axis speed bounds, stored into ySpeedRange before the native call.
     */
    public void setYSpeedRange(final float min, final float max){
        ySpeedRange.minValue = min; ySpeedRange.maxValue = max;
        if(getNode() != 0){
            ZYNativeLib.emitterSetYSpeedRange(getNode(),min,max);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetYSpeedRange(getNode(),min,max);
                }
            });
        }
    }

    /**
     * Z-axis initial speed; the native entry point here is emitterSetzSpeed.
     */
    public void setZSpeed(final float speed){
        zSpeed = speed;
        if(getNode() != 0){
            ZYNativeLib.emitterSetzSpeed(getNode(),speed);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetzSpeed(getNode(),speed);
                }
            });
        }
    }

    /**
     * Z-axis speed bounds, forwarded through emitterSetzSpeedRange.
     */
    public void setZSpeedRange(final float min, final float max){
        zSpeedRange.minValue = min; zSpeedRange.maxValue = max;
        if(getNode() != 0){
            ZYNativeLib.emitterSetzSpeedRange(getNode(),min,max);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetzSpeedRange(getNode(),min,max);
                }
            });
        }
    }

    /**
     * Stores into eAngle but calls emitterSetAngle, so the Java and native names differ.
     */
    public void setEAngle(final float angle){
        eAngle = angle;
        if(getNode() != 0){
            ZYNativeLib.emitterSetAngle(getNode(),angle);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetAngle(getNode(),angle);
                }
            });
        }
    }

    /**
     * Writes angleRange, the range paired with eAngle, which does not follow the eAngle prefix
     * used by the X and Y variants.
     */
    public void setEAngleRange(final float min, final float max){
        angleRange.minValue = min; angleRange.maxValue = max;
        if(getNode() != 0){
            ZYNativeLib.emitterSetAngleRange(getNode(),min,max);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetAngleRange(getNode(),min,max);
                }
            });
        }
    }

    /**
     * X-axis emission angle, forwarded through emitterSetAngleX.
     */
    public void setEAngleX(final float angle){
        eAngleX = angle;
        if(getNode() != 0){
            ZYNativeLib.emitterSetAngleX(getNode(),angle);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetAngleX(getNode(),angle);
                }
            });
        }
    }

    /**
     * Bounds for eAngleX, kept in eAngleXRange.
     */
    public void setEAngleXRange(final float min, final float max){
        eAngleXRange.minValue = min; eAngleXRange.maxValue = max;
        if(getNode() != 0){
            ZYNativeLib.emitterSetAngleXRange(getNode(),min,max);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetAngleXRange(getNode(),min,max);
                }
            });
        }
    }

    /**
     * Y-axis emission angle, forwarded through emitterSetAngleY.
     */
    public void setEAngleY(final float angle){
        eAngleY = angle;
        if(getNode() != 0){
            ZYNativeLib.emitterSetAngleY(getNode(),angle);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetAngleY(getNode(),angle);
                }
            });
        }
    }

    /**
     * Bounds for eAngleY, kept in eAngleYRange.
     */
    public void setEAngleYRange(final float min, final float max){
        eAngleYRange.minValue = min; eAngleYRange.maxValue = max;
        if(getNode() != 0){
            ZYNativeLib.emitterSetAngleYRange(getNode(),min,max);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetAngleYRange(getNode(),min,max);
                }
            });
        }
    }

    /**
     * Offset from the emission angle; its range defaults to a full 0..2π sweep in the Java copy.
     */
    public void setSendAngle(final float angle){
        sendAngle = angle;
        if(getNode() != 0){
            ZYNativeLib.emitterSetSendAngle(getNode(),angle);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetSendAngle(getNode(),angle);
                }
            });
        }
    }

    /**
     * Overwrites the 0..2π default bounds of sendAngleRange, in Java and in native alike.
     */
    public void setSendAngleRange(final float min, final float max){
        sendAngleRange.minValue = min; sendAngleRange.maxValue = max;
        if(getNode() != 0){
            ZYNativeLib.emitterSetSendAngleRange(getNode(),min,max);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetSendAngleRange(getNode(),min,max);
                }
            });
        }
    }

    /**
     * Scale speed for each particle, with scaleSpeedRange as its bounds.
     */
    public void setScaleSpeed(final float speed){
        scaleSpeed = speed;
        if(getNode() != 0){
            ZYNativeLib.emitterSetScaleSpeed(getNode(),speed);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetScaleSpeed(getNode(),speed);
                }
            });
        }
    }

    /**
     * Bounds for scaleSpeed, stored in place in scaleSpeedRange.
     */
    public void setScaleSpeedRange(final float min, final float max){
        scaleSpeedRange.minValue = min; scaleSpeedRange.maxValue = max;
        if(getNode() != 0){
            ZYNativeLib.emitterSetScaleSpeedRange(getNode(),min,max);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetScaleSpeedRange(getNode(),min,max);
                }
            });
        }
    }

    /**
     * Rotation speed, separate from cellRotateSpeed, which has its own native setter.
     */
    public void setRotateSpeed(final float speed){
        rotateSpeed = speed;
        if(getNode() != 0){
            ZYNativeLib.emitterSetRotateSpeed(getNode(),speed);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetRotateSpeed(getNode(),speed);
                }
            });
        }
    }

    /**
     * Bounds for rotateSpeed, kept in rotateSpeedRange.
     */
    public void setRotateSpeedRange(final float min, final float max){
        rotateSpeedRange.minValue = min; rotateSpeedRange.maxValue = max;
        if(getNode() != 0){
            ZYNativeLib.emitterSetRotateSpeedRange(getNode(),min,max);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetRotateSpeedRange(getNode(),min,max);
                }
            });
        }
    }

    /**
     * X-axis rotation speed, forwarded through emitterSetRotateXSpeed.
     */
    public void setRotateXSpeed(final float speed){
        rotateXSpeed = speed;
        if(getNode() != 0){
            ZYNativeLib.emitterSetRotateXSpeed(getNode(),speed);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetRotateXSpeed(getNode(),speed);
                }
            });
        }
    }

    /**
     * Bounds for rotateXSpeed, kept in rotateXSpeedRange.
     */
    public void setRotateXSpeedRange(final float min, final float max){
        rotateXSpeedRange.minValue = min; rotateXSpeedRange.maxValue = max;
        if(getNode() != 0){
            ZYNativeLib.emitterSetRotateXSpeedRange(getNode(),min,max);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetRotateXSpeedRange(getNode(),min,max);
                }
            });
        }
    }

    /**
     * Y-axis rotation speed, forwarded through emitterSetRotateYSpeed.
     */
    public void setRotateYSpeed(final float speed){
        rotateYSpeed = speed;
        if(getNode() != 0){
            ZYNativeLib.emitterSetRotateYSpeed(getNode(),speed);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetRotateYSpeed(getNode(),speed);
                }
            });
        }
    }

    /**
     * Bounds for rotateYSpeed, kept in rotateYSpeedRange.
     */
    public void setRotateYSpeedRange(final float min, final float max){
        rotateYSpeedRange.minValue = min; rotateYSpeedRange.maxValue = max;
        if(getNode() != 0){
            ZYNativeLib.emitterSetRotateYSpeedRange(getNode(),min,max);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetRotateYSpeedRange(getNode(),min,max);
                }
            });
        }
    }

    /**
     * Base red channel, whose field default is 1.0; no clamping is done here, so any float reaches
     * native.
     */
    public void setRed(final float r){
        red = r;
        if(getNode() != 0){
            ZYNativeLib.emitterSetRed(getNode(),r);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetRed(getNode(),r);
                }
            });
        }
    }

    /**
     * Red bounds stored in redRange; like every range setter, min and max are not checked against
     * each other.
     */
    public void setRedRange(final float min, final float max){
        redRange.minValue = min; redRange.maxValue = max;
        if(getNode() != 0){
            ZYNativeLib.emitterSetRedRange(getNode(),min,max);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetRedRange(getNode(),min,max);
                }
            });
        }
    }

    /**
     * Per-channel rate for red, with no range of its own.
     */
    public void setRedSpeed(final float speed){
        redSpeed = speed;
        if(getNode() != 0){
            ZYNativeLib.emitterSetRedSpeed(getNode(),speed);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetRedSpeed(getNode(),speed);
                }
            });
        }
    }

    /**
     * Base green channel, same handling as setRed.
     */
    public void setGreen(final float g){
        green = g;
        if(getNode() != 0){
            ZYNativeLib.emitterSetGreen(getNode(),g);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetGreen(getNode(),g);
                }
            });
        }
    }

    /**
     * Green bounds stored in greenRange.
     */
    public void setGreenRange(final float min, final float max){
        greenRange.minValue = min; greenRange.maxValue = max;
        if(getNode() != 0){
            ZYNativeLib.emitterSetGreenRange(getNode(),min,max);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetGreenRange(getNode(),min,max);
                }
            });
        }
    }

    /**
     * Per-channel rate for green.
     */
    public void setGreenSpeed(final float speed){
        greenSpeed = speed;
        if(getNode() != 0){
            ZYNativeLib.emitterSetGreenSpeed(getNode(),speed);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetGreenSpeed(getNode(),speed);
                }
            });
        }
    }

    /**
     * Base blue channel, same handling as setRed.
     */
    public void setBlue(final float b){
        blue = b;
        if(getNode() != 0){
            ZYNativeLib.emitterSetBlue(getNode(),b);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetBlue(getNode(),b);
                }
            });
        }
    }

    /**
     * Blue bounds stored in blueRange.
     */
    public void setBlueRange(final float min, final float max){
        blueRange.minValue = min; blueRange.maxValue = max;
        if(getNode() != 0){
            ZYNativeLib.emitterSetBlueRange(getNode(),min,max);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetBlueRange(getNode(),min,max);
                }
            });
        }
    }

    /**
     * Per-channel rate for blue.
     */
    public void setBlueSpeed(final float speed){
        blueSpeed = speed;
        if(getNode() != 0){
            ZYNativeLib.emitterSetBlueSpeed(getNode(),speed);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetBlueSpeed(getNode(),speed);
                }
            });
        }
    }

    /**
     * The Java method is named seteAlpha while the native call is emitterSetAlpha; the value is
     * stored in eAlpha.
     */
    public void seteAlpha(final float a){
        eAlpha= a;
        if(getNode() != 0){
            ZYNativeLib.emitterSetAlpha(getNode(),a);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetAlpha(getNode(),a);
                }
            });
        }
    }

    /**
     * Alpha bounds stored in alphaRange.
     */
    public void setAlphaRange(final float min, final float max){
        alphaRange.minValue = min; alphaRange.maxValue = max;
        if(getNode() != 0){
            ZYNativeLib.emitterSetAlphaRange(getNode(),min,max);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetAlphaRange(getNode(),min,max);
                }
            });
        }
    }

    /**
     * Per-particle alpha rate, forwarded unchanged.
     */
    public void setAlphaSpeed(final float speed){
        alphaSpeed = speed;
        if(getNode() != 0){
            ZYNativeLib.emitterSetAlphaSpeed(getNode(),speed);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetAlphaSpeed(getNode(),speed);
                }
            });
        }
    }

    /**
     * Writes the field that the existing comment labels as spin, separate from rotateSpeed.
     */
    public void setCellRotateSpeed(final float speed){
        cellRotateSpeed = speed;
        if(getNode() != 0){
            ZYNativeLib.emitterSetCellRotateSpeed(getNode(),speed);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetCellRotateSpeed(getNode(),speed);
                }
            });
        }
    }

    /**
     * X-axis variant of the cell rotate speed.
     */
    public void setCellRotateXSpeed(final float speed){
        cellRotateXSpeed = speed;
        if(getNode() != 0){
            ZYNativeLib.emitterSetCellRotateXSpeed(getNode(),speed);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetCellRotateXSpeed(getNode(),speed);
                }
            });
        }
    }

    /**
     * Y-axis variant of the cell rotate speed.
     */
    public void setCellRotateYSpeed(final float speed){
        cellRotateYSpeed = speed;
        if(getNode() != 0){
            ZYNativeLib.emitterSetCellRotateYSpeed(getNode(),speed);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetCellRotateYSpeed(getNode(),speed);
                }
            });
        }
    }

    /**
     * The boolean is captured as final so the deferred Runnable can pass the same value.
     */
    public void setNeedColor(final boolean need){
        needColor = need;
        if(getNode() != 0){
            ZYNativeLib.emitterSetNeedColor(getNode(),need);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetNeedColor(getNode(),need);
                }
            });
        }
    }

    //设置显示模式
    public void setDisplayMode(final @EmitterDisplayMode int mode){
        // No validation against the two EmitterDisplayMode constants happens at run time; whatever
        // int arrives is stored and forwarded.
        displayMode = mode;
        if(getNode() != 0){
            ZYNativeLib.emitterSetDisplayMode(getNode(),mode);
        }else{
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.emitterSetDisplayMode(getNode(),mode);
                }
            });
        }
    }

    //////////代理begin///////////////////////
    //单个粒子生成
    public void setElementAction(ZYAction emitterElementAction){
        // The Java reference is kept in a private field, so the action object is held here as long
        // as it is set.
        this.emitterElementAction = emitterElementAction;
        // The native side receives a handle rather than the Java object: the action's
        // getNativeAction() when it is set, or 0 when it is null.
        if(emitterElementAction != null){
            // This setter has no zero-handle check and no waitGLEvent path, so the native call
            // runs at once with whatever getNode() currently returns.
            ZYNativeLib.emitterSetElementAction(getNode(),this.emitterElementAction.getNativeAction());
        }else{
            // Passing 0 as the action handle is how a null action reaches native.
            ZYNativeLib.emitterSetElementAction(getNode(),0);
        }
    }
    //////////代理end///////////////////////

}
