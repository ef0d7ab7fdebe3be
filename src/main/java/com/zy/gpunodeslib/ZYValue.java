/*
 * Wraps one native value handle built from a float, an int, a 2D or 3D point, a rect, a color or a
 * string, and records the kind in _type. The static valueWith factories just call the matching
 * constructor. getNode reads whichever handle slot is set, and autoFetch moves _value into _once
 * after ZYOnce, so callers such as property animations receive the once handle. Unlike the
 * animation classes, finalize releases directly on the finalizer thread instead of queuing on the
 * GL event queue.
 */
package com.zy.gpunodeslib;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ZYValue {
    /**
     * Before autoFetch _once is 0; after it, _once holds the handle and _value is 0.
     */
    private long _once;         //一次使用
    private long _value;             //使用多次

    private boolean _autoRelease = true; //默认 自己管理
    /**
     * Every constructor overwrites this TypeFloat default with the kind it creates.
     */
    public int _type = ZYValueType.TypeFloat;

    public ZYValue(float s) {
        _type = ZYValueType.TypeFloat;
        _value = ZYNativeLib.createZYValueWithFloat(s);
    }

    public ZYValue(int s) {
        _type = ZYValueType.TypeInteger;
        _value = ZYNativeLib.createZYValueWithInteger(s);
    }

    public ZYValue(PointF point) {
        _type = ZYValueType.TypePoint;
        // The coordinates are copied into the native value at construction, so later changes to
        // the PointF are not seen.
        _value = ZYNativeLib.createZYValueWithPoint(point.x, point.y);
    }

    public ZYValue(float x, float y) {
        _type = ZYValueType.TypePoint;
        _value = ZYNativeLib.createZYValueWithPoint(x, y);
    }

    public ZYValue(float x, float y, float z) {
        _type = ZYValueType.TypePoint3F;
        _value = ZYNativeLib.createZYValueWith3FPoint(x, y, z);
    }

    public ZYValue(RectF rect) {
        _type = ZYValueType.TypeRect;
        // RectF edges become an origin and a size: RectF(10, 20, 110, 70) becomes x 10, y 20,
        // width 100, height 50.
        _value = ZYNativeLib.createZYValueWithRect(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
    }

    public ZYValue(float red, float green, float blue, float alpha) {
        _type = ZYValueType.TypeColor;
        _value = ZYNativeLib.createZYValueWithColor(red, green, blue, alpha);
    }

    /**
     * A plain holder for three floats, used by the Point3F constructor and by valueWithPoint3F.
     */
    public static class Point3F{
        public float x = 0.0f;
        public float y = 0.0f;
        public float z = 0.0f;
        public Point3F(float x,float y,float z)
        {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public static Point3F pointWith3F(float x,float y,float z)
        {
            return new Point3F(x,y,z);
        }
    }

    public ZYValue(Point3F point3F)
    {
        _type = ZYValueType.TypePoint3F;
        _value = ZYNativeLib.createZYValueWith3FPoint(point3F.x, point3F.y,point3F.z);
    }

    public ZYValue(String str)
    {
        _type = ZYValueType.TypeString;
        _value = ZYNativeLib.createZYValueWithString(str);
    }

    public static ZYValue valueWithFloat(float s) {
        return new ZYValue(s);
    }

    public static ZYValue valueWithInt(int s) {
        // The int argument selects the TypeInteger constructor, whereas valueWithFloat selects the
        // float one.
        return new ZYValue(s);
    }

    public static ZYValue valueWithPoint(PointF point) {
        return new ZYValue(point);
    }

    public static ZYValue valueWithTwoFloat(float x, float y) {
        return new ZYValue(x, y);
    }

    public static ZYValue valueWithRect(RectF rect) {
        return new ZYValue(rect);
    }

    public static ZYValue valueWithColor(float red, float green, float blue, float alpha) {
        return new ZYValue(red, green, blue, alpha);
    }

    public static ZYValue valueWithPoint3F(Point3F point)
    {
        return new ZYValue(point);
    }

    public static ZYValue valueWith3F(float x,float y,float z)
    {
        return new ZYValue(x,y,z);
    }

    public static ZYValue valueWithString(String str)
    {
        return new ZYValue(str);
    }

    /**
     * TypeSize, TypeData and TypeObject have no constructor in this class, so _type is never set
     * to them here.
     */
    @ZYValueType
    @IntDef(value = {
            ZYValueType.TypeFloat,
            ZYValueType.TypeInteger,
            ZYValueType.TypePoint,
            ZYValueType.TypeSize,
            ZYValueType.TypeRect,
            ZYValueType.TypeColor,
            ZYValueType.TypeData,
            ZYValueType.TypeString,
            ZYValueType.TypeObject,
            ZYValueType.TypePoint3F
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ZYValueType {
        int TypeFloat = 0;
        int TypeInteger = 1;
        int TypePoint = 2;
        int TypeSize = 3;
        int TypeRect = 4;
        int TypeColor = 5;
        int TypeData = 6;
        int TypeString = 7;
        int TypeObject = 8;
        int TypePoint3F = 9;
    }

    private void release()
    {
        // After autoFetch _value is 0, so a handle moved to _once is not released here.
        ZYNativeLib.ZYRelease(_value);
        _value = 0;
    }

    public void autoRelease() {
        _autoRelease = true;
    }

    public boolean isAutoRelease() {
        return _autoRelease;
    }

    public long getNode() {
        if (_once != 0)
            return _once;
        return _value;
    }

    //  值 自动回收模式
    public long autoFetch() {
        //自动回收  创建一次后 转移到 once里 再把自己的对象删除
        if (_autoRelease) {
            if (_value != 0) {
                ZYNativeLib.ZYOnce(_value);
                _once = _value;
                _value = 0;
            }
        }
        // Every later call returns the same handle, since _once stays set and _value stays 0.
        return (_once != 0) ? _once : _value;
    }


    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }
}
