/*
 * Represents a 3D model view sticker whose lighting material (ambient, specular and diffuse
 * colours and shininess) and model name are kept in Java fields and forwarded to a native view
 * node. Each setter updates its field at once on the caller's thread and hands the native call to
 * the GL thread through ZYUIUtils. Rotation gestures go through startTransform3DAtPoint, which is
 * queued, and transform3DAtPoint, which goes through waitGLEvent instead.
 */
package com.zy.gpunodeslib;

import android.graphics.RectF;

public class ZY3DSticker extends ZYSticker {

    public long    preOrientation = 0;
    public String  modelName = null;

    /**
     * Packed ARGB int with alpha in the top byte, kept in step with the last setAmbientColor call;
     * the specular and diffuse fields below follow the same layout.
     */
    public int ambientColor = 0xFF0A0A0A;
    public int specularColor = 0xFF7F7F7F;
    public int diffuseColor = 0xFF7F7F7F;
    public float shininess = 10;
    
    public ZY3DSticker(RectF rect) {
        super(rect);
    }
    
    @Override
    public long createViewNodeWithRect(RectF rect) {
        // Converts the RectF edges into origin plus size, e.g. left 10, top 20, right 110, bottom
        // 70 gives x 10, y 20, width 100, height 50.
        return ZYNativeLib.createZYView3D(rect.left, rect.top, rect.right-rect.left, rect.bottom-rect.top);
    }
    
    @Override
    public void uiInit()
    {
        _type = StickerType.StickerType3DView;
    }
    
    public void setModelName(String modelName)
    {
        // The field changes right away, but the native model only changes when the queued GL event
        // runs.
        this.modelName = modelName;
        // do opengl thread.
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.view3DSetModel3DName(getNode(), modelName);
            }
        });
    }

    // type ~ [0~1]
    public void setAmbientColor(final float texR, final float texG, final float texB, final float texA) {
        // Each channel is scaled by 255 and truncated, e.g. (R 1, G 0.5, B 0, A 1) gives alpha
        // 255, red 255, green 127, blue 0, i.e. 0xFFFF7F00; the native side still receives the
        // original floats.
        ambientColor = ((int)(255*texA))<<24 | ((int)(255*texR))<<16 |((int)(255*texG))<<8 | (int)(255*texB);
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.view3DSetAmbientColor(getNode(), texR, texG, texB, texA);
            }
        });
    }
    // type ~ [0~1]
    public void setSpecularColor(final float texR, final float texG, final float texB, final float texA) {
        specularColor = ((int)(255*texA))<<24 | ((int)(255*texR))<<16 |((int)(255*texG))<<8 | (int)(255*texB);
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.view3DSetSpecularColor(getNode(), texR, texG, texB, texA);
            }
        });
    }
    // type ~ [0~1]
    public void setDiffuseColor(final float texR, final float texG, final float texB, final float texA) {
        diffuseColor = ((int)(255*texA))<<24 | ((int)(255*texR))<<16 |((int)(255*texG))<<8 | (int)(255*texB);
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.view3DSetDiffuseColor(getNode(), texR, texG, texB, texA);
            }
        });
    }
    // type ~ [0~1]
    public void setShininess(final float shininess) {
        this.shininess = shininess;
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.view3DSetShininess(getNode(), shininess);
            }
        });
    }

    public void startTransform3DAtPoint(final float x, final float y){
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.view3DStartTransform3DAtPoint(getNode(), x, y);
            }
        });
    }
    public void transform3DAtPoint(final float x, final float y, final float angle){
        // Goes through waitGLEvent rather than queueGLEvent like every other call in this class.
        ZYUIUtils.waitGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.view3DTransform3DAtPoint(getNode(), x, y, angle);
            }
        });
    }
}
