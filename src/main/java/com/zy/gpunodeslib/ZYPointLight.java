/*
 * Point light sticker whose native node holds a 3D position and a reduce value; each setter
 * updates the Java copy, then the node, then requests a redraw.
 */
package com.zy.gpunodeslib;

import android.graphics.RectF;

public class ZYPointLight extends ZYLight {
    public ZYValue.Point3F position = null;
    public float reduce = 0.0f;

    public ZYPointLight(RectF rect) {
        super(rect);
    }

    @Override
    public long createLightNode(RectF rect) {
        // The node's initial position is read back so that position starts out matching the native
        // default.
        long node = ZYNativeLib.createPointLight();
        float[] vec = new float[3];
        ZYNativeLib.pointLightGetPosition(node, vec);
        position = new ZYValue.Point3F(vec[0], vec[1], vec[2]);
        return node;
    }

    public void setPosition(float x, float y, float z) {
        position.x = x;
        position.y = y;
        position.z = z;
        ZYNativeLib.pointLightSetPosition(getNode(), x, y, z);
        ZYUIUtils.updateSticker(this);
    }

    /**
     * The coordinates are copied into the existing position object; pt itself is not kept.
     */
    public void setPosition(ZYValue.Point3F pt) {
        position.x = pt.x;
        position.y = pt.y;
        position.z = pt.z;
        ZYNativeLib.pointLightSetPosition(getNode(), pt.x, pt.y, pt.z);
        ZYUIUtils.updateSticker(this);
    }

    public void setReduce(float reduce) {
        this.reduce = reduce;
        ZYNativeLib.pointLightSetReduce(getNode(), reduce);
        ZYUIUtils.updateSticker(this);
    }
}
