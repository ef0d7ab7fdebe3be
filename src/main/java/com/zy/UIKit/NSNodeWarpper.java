/*
 * Owns one reference to a native node handle. It retains on adoption and releases on replacement,
 * release() or finalization, while ownership() passes the reference out without releasing it.
 */
package com.zy.UIKit;

import com.zy.gpunodeslib.ZYNativeLib;

public class NSNodeWarpper {
    private long _node = 0;

    public NSNodeWarpper() { }

    public NSNodeWarpper(long node) {
        ZYNativeLib.ZYRetain(node);
        _node = node;
    }

    public long getNode() {
        return _node;
    }

    public long ownership() {
        long _tnode = _node;
        _node = 0;
        return _tnode;
    }

    public void release() {
        ZYNativeLib.ZYRelease(_node);
        _node = 0;
    }

    public void setNode(long node) {
        // Equal handles return early; otherwise the new handle is retained before the old one is
        // released.
        if (_node == node) return;
        ZYNativeLib.ZYRetain(node);
        ZYNativeLib.ZYRelease(_node);
        _node = node;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        release();
    }
}
