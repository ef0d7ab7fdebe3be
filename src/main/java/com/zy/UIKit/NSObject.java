/*
 * Base for encodable objects tied to a native node. The node is held through an NSNodeWarpper, so
 * setNode retains the new handle and releases the old one, and releaseNode does the same with 0.
 * Tags are read and written on whatever node is current. Subclasses supply release(), which
 * finalize runs before the superclass finalizer.
 */
package com.zy.UIKit;

import com.zy.gpunodeslib.ZYNativeLib;

@SuppressWarnings("ALL")
public abstract class NSObject extends NSCoder implements NSNativeInterface {
    private NSNodeWarpper _warpper = new NSNodeWarpper();

    NSNodeWarpper getWarpper() {
        return _warpper;
    }

    @Override
    public long createNodeWithParams(Object... params) {
        return 0;
    }

    @Override
    public void releaseNode() {
        NSNodeWarpper warpper = getWarpper();
        if (warpper != null) {
            warpper.setNode(0);
        }
    }

    @Override
    public long getNode() {
        NSNodeWarpper warpper = getWarpper();
        if (warpper != null) {
            return warpper.getNode();
        }
        return 0;
    }

    @Override
    public void setTag(int tag) {
        ZYNativeLib.ZYSetTag(getNode(), tag);
    }

    @Override
    public int getTag() {
        return ZYNativeLib.ZYGetTag(getNode());
    }

    @Override
    public void setNode(long node) {
        NSNodeWarpper warpper = getWarpper();
        if (warpper != null) {
            warpper.setNode(node);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    public abstract void release();
}
