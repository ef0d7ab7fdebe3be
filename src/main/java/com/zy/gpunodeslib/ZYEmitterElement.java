/*
 * Wraps one particle of a native emitter behind a numeric handle: every getter and setter passes
 * `_node` to a matching `ZYNativeLib` call, so all particle state (position, speed, colour,
 * rotation, life time, texture) lives natively and the Java object holds only the handle. The
 * handle is installed with `setNode` and exposed through `getNativeTarget`, which is how
 * `ZYAction` code reaches the same native element. Calls made before `setNode` pass 0.
 */
package com.zy.gpunodeslib;

import android.util.SizeF;

public class ZYEmitterElement implements ZYAction.ZYActionTarget {
    /**
     * Native handle of the particle; it stays 0 until `setNode` runs, and no method in this class
     * checks it before use.
     */
    private long _node = 0;

    /**
     * The id is not cached in Java; each get or set goes through the handle, so it always reflects
     * the native value.
     */
    public int getUserId() { return ZYNativeLib.emitterElementGetUserId(_node); }
    public void setUserId(int id) { ZYNativeLib.emitterElementSetUserId(_node, id); }

    /**
     * Results come back through the caller's array rather than a return value; the caller must
     * supply an array large enough for whatever the native side writes.
     */
    public void getIndexAndCount(int[] values) { ZYNativeLib.emitterElementGetIndexAndCount(_node, values); }

    /**
     * The native call fills a two-element array, read here as width at index 0 and height at index
     * 1, and a new `SizeF` is built on each call.
     */
    public SizeF getSize() {
        float[] size = new float[2];
        ZYNativeLib.emitterElementGetSize(_node, size);
        return new SizeF(size[0], size[1]);
    }
    public float getAngle() { return ZYNativeLib.emitterElementGetAngle(_node); }
    public float getAngleX() { return ZYNativeLib.emitterElementGetAngleX(_node); }
    public float getAngleY() { return ZYNativeLib.emitterElementGetAngleY(_node); }
    public float getX() { return ZYNativeLib.emitterElementGetX(_node); }
    public float getY() { return ZYNativeLib.emitterElementGetY(_node); }
    public float getZ() { return ZYNativeLib.emitterElementGetZ(_node); }
    public float getXSpeed() { return ZYNativeLib.emitterElementGetXSpeed(_node); }
    public float getYSpeed() { return ZYNativeLib.emitterElementGetYSpeed(_node); }
    public float getZSpeed() { return ZYNativeLib.emitterElementGetZSpeed(_node); }
    public float getRed() { return ZYNativeLib.emitterElementGetRed(_node); }
    public float getGreen() { return ZYNativeLib.emitterElementGetGreen(_node); }
    public float getBlue() { return ZYNativeLib.emitterElementGetBlue(_node); }
    public float getRedSpeed() { return ZYNativeLib.emitterElementGetRedSpeed(_node); }
    public float getGreenSpeed() { return ZYNativeLib.emitterElementGetGreenSpeed(_node); }
    public float getBlueSpeed() { return ZYNativeLib.emitterElementGetBlueSpeed(_node); }
    public float getAlpha() { return ZYNativeLib.emitterElementGetAlpha(_node); }
    public float getAlphaSpeed() { return ZYNativeLib.emitterElementGetAlphaSpeed(_node); }
    public float getScaleSpeed() { return ZYNativeLib.emitterElementGetScaleSpeed(_node); }
    public float getRotateSpeed() { return ZYNativeLib.emitterElementGetRotateSpeed(_node); }
    public float getRotateXSpeed() { return ZYNativeLib.emitterElementGetRotateXSpeed(_node); }
    public float getRotateYSpeed() { return ZYNativeLib.emitterElementGetRotateYSpeed(_node); }
    public float getLifeTime() { return ZYNativeLib.emitterElementGetLifeTime(_node); }
    public float getCurrentTime() { return ZYNativeLib.emitterElementGetCurrentTime(_node); }
    public int getTextureIndex() { return ZYNativeLib.emitterElementGetTextureIndex(_node); }

    /**
     * Each setter writes straight through to native state with no range checks or clamping in
     * Java.
     */
    public void setSize(float width, float height) { ZYNativeLib.emitterElementSetSize(_node, width, height); }
    public void setAngle(float value) { ZYNativeLib.emitterElementSetAngle(_node, value); }
    public void setAngleX(float value) { ZYNativeLib.emitterElementSetAngleX(_node, value); }
    public void setAngleY(float value) { ZYNativeLib.emitterElementSetAngleY(_node, value); }
    public void setX(float value) { ZYNativeLib.emitterElementSetX(_node, value); }
    public void setY(float value) { ZYNativeLib.emitterElementSetY(_node, value); }
    public void setZ(float value) { ZYNativeLib.emitterElementSetZ(_node, value); }
    /**
     * Sets all three coordinates in one native call instead of three separate crossings.
     */
    public void setXYZ(float x, float y, float z) { ZYNativeLib.emitterElementSetXYZ(_node, x, y, z); }
    public void setXSpeed(float value) { ZYNativeLib.emitterElementSetXSpeed(_node, value); }
    public void setYSpeed(float value) { ZYNativeLib.emitterElementSetYSpeed(_node, value); }
    public void setZSpeed(float value) { ZYNativeLib.emitterElementSetZSpeed(_node, value); }
    public void setRed(float value) { ZYNativeLib.emitterElementSetRed(_node, value); }
    public void setGreen(float value) { ZYNativeLib.emitterElementSetGreen(_node, value); }
    public void setBlue(float value) { ZYNativeLib.emitterElementSetBlue(_node, value); }
    /**
     * Sets the three colour channels in one native call; alpha is set separately.
     */
    public void setRGB(float red, float green, float blue) { ZYNativeLib.emitterElementSetRGB(_node, red, green, blue); }
    public void setAlpha(float value) { ZYNativeLib.emitterElementSetAlpha(_node, value); }
    public void setRedSpeed(float value) { ZYNativeLib.emitterElementSetRedSpeed(_node, value); }
    public void setGreenSpeed(float value) { ZYNativeLib.emitterElementSetGreenSpeed(_node, value); }
    public void setBlueSpeed(float value) { ZYNativeLib.emitterElementSetBlueSpeed(_node, value); }
    public void setAlphaSpeed(float value) { ZYNativeLib.emitterElementSetAlphaSpeed(_node, value); }
    public void setScaleSpeed(float value) { ZYNativeLib.emitterElementSetScaleSpeed(_node, value); }
    public void setRotateSpeed(float value) { ZYNativeLib.emitterElementSetRotateSpeed(_node, value); }
    public void setRotateXSpeed(float value) { ZYNativeLib.emitterElementSetRotateXSpeed(_node, value); }
    public void setRotateYSpeed(float value) { ZYNativeLib.emitterElementSetRotateYSpeed(_node, value); }
    public void setLifeTime(float value) { ZYNativeLib.emitterElementSetLifeTime(_node, value); }
    public void setCurrentTime(float value) { ZYNativeLib.emitterElementSetCurrentTime(_node, value); }
    public void setTextureIndex(int value) { ZYNativeLib.emitterElementSetTextureIndex(_node, value); }

    /**
     * The handle is stored as given, including 0; this object neither creates nor releases it.
     */
    public void setNode(long node) {
        _node = node;
    }

    @Override
    public long getNativeTarget() {
        return _node;
    }
}
