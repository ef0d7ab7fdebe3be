/*
 * Represents a directional light whose direction is mirrored in a Java Point3F; the point is read
 * from the native light when its node is created, and each setter writes through to both the point
 * and the native node, then asks ZYUIUtils to refresh the sticker.
 */
package com.zy.gpunodeslib;

import android.graphics.RectF;

/**
 * The class implement about direct light.
 */

public class ZYDirectLight extends ZYLight {

    public ZYValue.Point3F direction = null;

    public ZYDirectLight(RectF rect) {
        super(rect);
    }

    @Override
    public long createLightNode(RectF rect) {
        // direction stays null until this runs, so the setters rely on node creation having
        // happened first.
        long val = ZYNativeLib.createDirectLight();
        // init values
        float dir[] = new float[3];
        ZYNativeLib.directLightGetDirection(val, dir);
        direction = new ZYValue.Point3F(dir[0],dir[1],dir[2]);

        return val;
    }

    public void setDirection(float x, float y, float z){
        direction.x = x;
        direction.y = y;
        direction.z = z;
        // Calls native code directly on the caller's thread rather than queueing a GL event.
        ZYNativeLib.directLightSetDirection(getNode(), x, y, z);
        ZYUIUtils.updateSticker(this);
    }

    public void setDirection(ZYValue.Point3F point3F){
        // Copies the components instead of keeping the passed point, so later changes to it do not
        // move the light.
        direction.x = point3F.x;
        direction.y = point3F.y;
        direction.z = point3F.z;
        ZYNativeLib.directLightSetDirection(getNode(), point3F.x, point3F.y, point3F.z);
        ZYUIUtils.updateSticker(this);
    }

}
