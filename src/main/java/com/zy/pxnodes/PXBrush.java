/*
 * Wraps a native brush handle (a long) as either a single brush or a group of handles with a
 * selected index. Size and alpha reads and writes all go through getNativeBrush, so changing
 * _groupSelectIndex sends them to another handle. Icons for group members become drawables on
 * demand through ResourcesUtils.
 */
package com.zy.pxnodes;

import android.graphics.drawable.Drawable;

import com.zy.gpunodeslib.ResourcesUtils;

public class PXBrush {
    private long _nativeBrush = 0;
    public int _resId = 0;
    public String _icon = null;
    public Drawable _drawable = null;
    public boolean _eraser = false;
    //Group
    public boolean _group = false;
    public String[] _groupIcons = null;
    public long[] _groupBrushes = null;
    public int _groupSelectIndex = 0;

    public PXBrush(int resId, String icon, Drawable drawable) {
        _resId = resId;
        _icon = icon;
        _drawable = drawable;
    }

    /**
     * Leaves _nativeBrush and _groupSelectIndex at 0, so a group starts on its first entry; with
     * group false, getNativeBrush returns that 0.
     */
    public PXBrush(boolean group, Drawable drawable, String[] groupIcons, long[] groupBrushes) {
        _drawable = drawable;
        _group = group;
        _groupIcons = groupIcons;
        _groupBrushes = groupBrushes;
    }

    public boolean isGroupBrush() {
        return _group;
    }

    public Drawable getDrawable() {
        return _drawable;
    }

    public Drawable getGroupDrawable(int index) {
        if (_group) {
            return ResourcesUtils.getDrawable(_groupIcons[index]);
        }
        return null;
    }

    public Drawable getGroupDrawable() {
        if (_group) {
            return ResourcesUtils.getDrawable(_groupIcons[_groupSelectIndex]);
        }
        return null;
    }

    public float getBrushSize() {
        return PXNodesNativeLib.brushGetSize(getNativeBrush());
    }

    public float getBrushAlpha() {
        return PXNodesNativeLib.brushGetAlpha(getNativeBrush());
    }

    public float getBrushMinSize() {
        return PXNodesNativeLib.brushGetMinSize(getNativeBrush());
    }

    public float getBrushMaxSize() {
        return PXNodesNativeLib.brushGetMaxSize(getNativeBrush());
    }

    public void setBrushSize(float size) {
        PXNodesNativeLib.brushSetSize(getNativeBrush(), size);
    }

    public void setBrushAlpha(float alpha) {
        PXNodesNativeLib.brushSetAlpha(getNativeBrush(), alpha);
    }

    public void setNativeBrush(long nativeBrush) {
        this._nativeBrush = nativeBrush;
    }

    /**
     * A group brush reads _groupBrushes at _groupSelectIndex, e.g. index 1 of {a, b} gives b. An
     * out-of-range index throws ArrayIndexOutOfBoundsException, and setNativeBrush has no effect
     * while _group is true.
     */
    public long getNativeBrush() {
        if (_group) {
            return _groupBrushes[_groupSelectIndex];
        } else {
            return _nativeBrush;
        }
    }

}
