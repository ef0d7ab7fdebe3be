/*
 * Wraps one native value handle created through ZYNativeLib: a number, point, size, rect, color,
 * string or three-float point. The kind is recorded in _type, and the value round-trips through
 * the NSObject coder: updateEncoder reads the native value back, and updateDecoder creates a fresh
 * native value. The handle stays in _value until autoFetch hands it over. While auto-release is
 * on, autoFetch marks it with ZYOnce and moves it to _once, and from then on getNode and autoFetch
 * return _once. releaseNode, reached from release and finalize, releases _value and sets it to
 * zero.
 */
package com.zy.UIKit;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SizeF;

import com.zy.gpunodeslib.ColorF;
import com.zy.gpunodeslib.ZYNativeLib;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NSValue extends NSObject {

    /**
     * Source-retained int codes for _type. The encoder writes the code and the decoder switches on
     * it, so renumbering a code would misread data written earlier.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NSValueType {
        int TypeFloat = 0;
        int TypeInteger = 1;
        int TypeLong = 2;

        int TypeDouble = 3;
        int TypePoint = 4;
        int TypeSize = 5;

        int TypeRect = 6;
        int TypeColor = 7;
        int TypeData = 8;

        int TypeString = 9;
        int TypeObject = 10;

        int TypePoint3F = 11;
    }

    /**
     * After autoFetch has marked the handle with ZYOnce, _once holds it. While _once is nonzero it
     * takes priority over _value in both getNode and autoFetch.
     */
    private long _once = 0L;
    private long _value = 0L;

    /**
     * This field is private, starts true, and autoRelease() only sets it true again, so autoFetch
     * performs the hand-over on its first call with a nonzero _value.
     */
    private boolean _autoRelease = true;        //内存释放方式

    public @NSValueType
    int _type = 0;

    /**
     * A value built this way has type TypeFloat and no native handle until updateDecoder creates
     * one.
     */
    public NSValue(){

    }

    public NSValue(float value){
        _type = NSValueType.TypeFloat;
        _value = ZYNativeLib.createZYValueWithFloat(value);
    }

    public NSValue(int value){
        _type = NSValueType.TypeInteger;
        _value = ZYNativeLib.createZYValueWithInteger(value);
    }

    public NSValue(long value){
        _type = NSValueType.TypeLong;
        _value = ZYNativeLib.createZYValueWithLong(value);
    }

    public NSValue(double value){
        _type = NSValueType.TypeDouble;
        _value = ZYNativeLib.createZYValueWithDouble(value);
    }

    public NSValue(PointF point){
        _type = NSValueType.TypePoint;
        _value = ZYNativeLib.createZYValueWithPoint(point.x,point.y);
    }

    public NSValue(float x, float y){
        _type = NSValueType.TypePoint;
        _value = ZYNativeLib.createZYValueWithPoint(x,y);
    }

    public NSValue(RectF rect){
        _type = NSValueType.TypeRect;
        // Width and height are passed rather than right and bottom, so the native rect is origin
        // plus size. For example, RectF(10,20,110,70) becomes 10, 20, 100, 50.
        _value = ZYNativeLib.createZYValueWithRect(rect.left,rect.top,rect.width(),rect.height());
    }

    public NSValue(float r,float g,float b,float a){
        _type = NSValueType.TypeColor;
        _value = ZYNativeLib.createZYValueWithColor(r,g,b,a);
    }

    public NSValue(float x, float y, float z){
        _type = NSValueType.TypePoint3F;
        _value = ZYNativeLib.createZYValueWith3FPoint(x,y,z);
    }

    /**
     * These factories only forward to the matching constructor. Choosing by name avoids picking
     * the wrong overload among int, long, float and double, since a plain literal such as 5
     * selects the int constructor.
     */
    static public NSValue valueWithFloat(float value) {
        return new NSValue(value);
    }

    static public NSValue valueWithInt(int value) {
        return new NSValue(value);
    }

    static public NSValue valueWithLong(long value) {
        return new NSValue(value);
    }

    static public NSValue valueWithDouble(double value) {
        return new NSValue(value);
    }

    static public NSValue valueWithPoint(PointF point) {
        return new NSValue(point);
    }

    static public NSValue valueWithTwoFloat(float x, float y) {
        return new NSValue(x,y);
    }

    static public NSValue valueWithRect(RectF rect) {
        return new NSValue(rect);
    }

    static public NSValue valueWithColor(float r,float g,float b,float a) {
        return new NSValue(r,g,b,a);
    }

    static public NSValue valueWith3F(float x, float y, float z) {
        return new NSValue(x,y,z);
    }

    /**
     * Tag calls go through getNode, so after autoFetch they reach the handle held in _once.
     */
    @Override
    public void setTag(int tag) {
        ZYNativeLib.ZYSetTag(getNode(), tag);
    }

    @Override
    public int getTag() {
        return ZYNativeLib.ZYGetTag(getNode());
    }

    /**
     * Only _value is released. Once autoFetch has moved the handle into _once, _value is 0 and
     * _once is left as it is.
     */
    @Override
    public void releaseNode() {
        ZYNativeLib.ZYRelease(_value);
        _value = 0;
    }

    @Override
    public void release() {
        releaseNode();
    }

    public void autoRelease() {
        _autoRelease = true;
    }

    public boolean isAutoRelease() {
        return _autoRelease;
    }

    /**
     * _once is preferred so that callers keep getting the same handle after autoFetch has zeroed
     * _value.
     */
    @Override
    public long getNode() {
        if(_once != 0){
            return  _once;
        }

        return _value;
    }

    /**
     * The first call with a nonzero _value marks it with ZYOnce and moves it to _once. Later calls
     * find _value at 0 and return _once.
     */
    public long autoFetch() {
        if(_autoRelease){
            if(_value != 0){
                //孤立并添加到孤立列表中，保证不被释放
                ZYNativeLib.ZYOnce(_value);

                _once = _value;
                _value = 0;
            }
        }

        if(_once == 0) return _value;
        else return _once;
    }

    @Override
    public String coderClassName() {
        return "NSValue";
    }

    @Override
    public long createNodeWithParams(Object... argv) {
        return 0;
    }

    @Override
    public void setNode(long node) {
    }

    /**
     * When the object is collected this runs release, so any handle still in _value is freed then.
     */
    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    @Override
    public void updateEncoder() {
        // _type is written first under its own key, so updateDecoder can choose the branch before
        // it reads _value.
        encodeInteger(_type,"_type");
        // Each branch reads the native value back through getNode. For point, size, rect and
        // color, the native getter fills a float array, which is then wrapped in the object type
        // the coder expects.
        switch (_type){
            case NSValueType.TypeFloat: {
                encodeFloat(ZYNativeLib.valueGetFloat(getNode()),"_value");
            }
            break;

            case NSValueType.TypeInteger: {
                encodeInteger(ZYNativeLib.valueGetInt(getNode()),"_value");
            }
            break;

            case NSValueType.TypeLong: {
                encodeLong(ZYNativeLib.valueGetLong(getNode()),"_value");
            }
            break;

            case NSValueType.TypeDouble:
                encodeDouble(ZYNativeLib.valueGetDouble(getNode()),"_value");
                break;

            case NSValueType.TypePoint:{
                float[] pointf = new float[2];
                ZYNativeLib.valueGetPoint(getNode(),pointf);
                encodePoint(new PointF(pointf[0],pointf[1]),"_value");
            }
            break;

            case NSValueType.TypeSize:{
                float[] sizef = new float[2];
                ZYNativeLib.valueGetSize(getNode(),sizef);
                encodeSize(new SizeF(sizef[0],sizef[1]),"_value");
            }
            break;

            // The four floats are origin and size, as the rect constructor passed them, and they
            // go into RectF's slots unchanged. So right holds the width and bottom holds the
            // height.
            case NSValueType.TypeRect:{
                float[] rectf = new float[4];
                ZYNativeLib.valueGetRect(getNode(),rectf);
                encodeRect(new RectF(rectf[0],rectf[1],rectf[2],rectf[3]),"_value");
            }
            break;

            case NSValueType.TypeColor:{
                float[] rgba = new float[4];
                ZYNativeLib.valueGetColor(getNode(),rgba);
                encodeColor(new ColorF(rgba[0],rgba[1],rgba[2],rgba[3]),"_value");
            }
            break;

            case NSValueType.TypeString:
                encodeString(ZYNativeLib.valueGetString(getNode()),"_value");
                break;

            // This is written as a three-element float array, which the TypePoint3F decode branch
            // reads by index 0 to 2.
            case NSValueType.TypePoint3F: {
                float[] point3f = new float[3];
                ZYNativeLib.valueGet3FPoint(getNode(), point3f);
                encodeFloatArray(point3f, "_value");
            }
            break;
        }
    }

    @Override
    public void updateDecoder() {
        _type = decodeInteger("_type");
        // When _value is absent, only _type is restored and the current handle is kept. Otherwise
        // the matching case creates a new native value and assigns it to _value.
        if(decoderContainKey("_value")){
            switch (_type){
                case NSValueType.TypeFloat: {
                    _value = ZYNativeLib.createZYValueWithFloat(decodeFloat("_value"));
                }
                break;

                case NSValueType.TypeInteger: {
                    _value = ZYNativeLib.createZYValueWithInteger(decodeInteger("_value"));
                }
                break;

                case NSValueType.TypeLong: {
                    _value = ZYNativeLib.createZYValueWithLong(decodeLong("_value"));
                }
                break;

                case NSValueType.TypeDouble:
                    _value = ZYNativeLib.createZYValueWithDouble(decodeDouble("_value"));
                    break;

                case NSValueType.TypePoint:{
                    // If the decode call returns null, no native value is created and _value keeps
                    // its current handle.
                    PointF pointf = decodePoint("_value");
                    if(pointf != null)
                        _value = ZYNativeLib.createZYValueWithPoint(pointf.x,pointf.y);
                }
                break;

                case NSValueType.TypeSize:{
                    SizeF sizef = decodeSize("_value");
                    if(sizef != null)
                        _value = ZYNativeLib.createZYValueWithSize(sizef.getWidth(),sizef.getHeight());
                }
                break;

                case NSValueType.TypeRect:{
                    //编码时 right/bottom 存放的是宽高
                    RectF rectf = decodeRect("_value");
                    // right and bottom go straight through as width and height, matching what the
                    // rect constructor gave the native layer.
                    if(rectf != null)
                        _value = ZYNativeLib.createZYValueWithRect(rectf.left,rectf.top,rectf.right,rectf.bottom);
                }
                break;

                case NSValueType.TypeColor:{
                    ColorF rgba = decodeColor("_value");
                    if(rgba != null)
                        _value = ZYNativeLib.createZYValueWithColor(rgba.r,rgba.g,rgba.b,rgba.a);
                }
                break;

                case NSValueType.TypeString:{
                    String str = decodeString("_value");
                    if(str != null)
                        _value = ZYNativeLib.createZYValueWithString(str);
                }
                break;

                case NSValueType.TypePoint3F: {
                    float[] point3f = decodeFloatArray("_value");
                    if(point3f != null)
                        _value = ZYNativeLib.createZYValueWith3FPoint(point3f[0], point3f[1], point3f[2]);
                }
                break;
            }
        }
    }

    @Override
    public void decodeType() {

    }

    @Override
    public void encodeType() {

    }

}
