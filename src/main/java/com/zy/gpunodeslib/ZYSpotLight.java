/*
 * Mirrors a native spot light node in Java. createLightNode creates the node and copies its
 * starting position, direction, angles and reduce value into the public fields. Each setter then
 * updates its field, pushes the value to the node through getNode() and calls
 * ZYUIUtils.updateSticker. Writing the public fields directly changes neither the node nor the
 * sticker.
 */
package com.zy.gpunodeslib;

import android.graphics.RectF;

public class ZYSpotLight extends ZYLight {

    public ZYValue.Point3F position = null;
    public ZYValue.Point3F direction = null;
    public float innerAngle;
    public float outerAngle;
    public float reduce;

    public ZYSpotLight(RectF lightBounds) {
        super(lightBounds);
    }

    @Override
    public long createLightNode(RectF lightBounds) {
        long node = ZYNativeLib.createSpotLight();
        // One array is reused for both reads, and each Point3F takes the values at once.
        float[] value = new float[3];
        ZYNativeLib.spotLightGetPosition(node, value);
        position = new ZYValue.Point3F(value[0], value[1], value[2]);
        ZYNativeLib.spotLightGetDirection(node, value);
        direction = new ZYValue.Point3F(value[0], value[1], value[2]);
        innerAngle = ZYNativeLib.spotLightGetInnerAngle(node);
        outerAngle = ZYNativeLib.spotLightGetOuterAngle(node);
        reduce = ZYNativeLib.spotLightGetReduce(node);
        return node;
    }

    /**
     * position is null until createLightNode has run, so calling a setter before then throws
     * NullPointerException.
     */
    public void setPosition(float x, float y, float z) {
        position.x = x;
        position.y = y;
        position.z = z;

        ZYNativeLib.spotLightSetPosition(getNode(), x, y, z);
        ZYUIUtils.updateSticker(this);
    }

    /**
     * Copies the components rather than keeping p, so later changes to p do not affect this light.
     */
    public void setPosition(ZYValue.Point3F p) {
        position.x = p.x;
        position.y = p.y;
        position.z = p.z;

        ZYNativeLib.spotLightSetPosition(getNode(), p.x, p.y, p.z);
        ZYUIUtils.updateSticker(this);
    }

    public void setDirection(float x, float y, float z) {
        direction.x = x;
        direction.y = y;
        direction.z = z;

        ZYNativeLib.spotLightSetDirection(getNode(), x, y, z);
        ZYUIUtils.updateSticker(this);
    }

    public void setDirection(ZYValue.Point3F p) {
        direction.x = p.x;
        direction.y = p.y;
        direction.z = p.z;

        ZYNativeLib.spotLightSetDirection(getNode(), p.x, p.y, p.z);
        ZYUIUtils.updateSticker(this);
    }

    /**
     * The Java field is updated before the native call, which keeps the two in step.
     */
    public void setInnerAngle(float angle) {
        innerAngle = angle;
        ZYNativeLib.spotLightSetInnerAngle(getNode(), angle);
        ZYUIUtils.updateSticker(this);
    }

    public void setOuterAngle(float angle) {
        outerAngle = angle;
        ZYNativeLib.spotLightSetOuterAngle(getNode(), angle);
        ZYUIUtils.updateSticker(this);
    }

    public void setReduce(float reduce) {
        this.reduce = reduce;
        ZYNativeLib.spotLightSetReduce(getNode(), reduce);
        ZYUIUtils.updateSticker(this);
    }
}
