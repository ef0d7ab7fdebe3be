/*
 * Static wrapper over a key-value store held in ZYNativeLib. Setters write scalars, strings and
 * arrays under a string key, getters read them back, and synchronize is a separate call. Every
 * call passes 0 as the first native argument. A getter that takes a second argument first calls
 * containKey and returns that argument when the key is absent, which costs two native calls. The
 * one-argument getters and all array getters go straight to the native read, so what they return
 * for a missing key is decided there.
 */
package com.zy.UIKit;

import com.zy.gpunodeslib.ZYNativeLib;

public class NSUserDefault {

    /**
     * The native boolean is passed through unchanged. None of these methods add checks or caching
     * of their own.
     */
    static public boolean synchronize() {
        return ZYNativeLib.userDefaultSynchronize(0);
    }

    static public boolean containKey(String key) {
        return ZYNativeLib.userDefaultContainKey(0,key);
    }

    static public void setInt(int value,String key) {
        ZYNativeLib.userDefaultSetInteger(0,value,key);
    }

    static public void setFloat(float value,String key) {
        ZYNativeLib.userDefaultSetFloat(0,value,key);
    }

    static public void setDouble(double value,String key) {
        ZYNativeLib.userDefaultSetDouble(0,value,key);
    }

    static public void setBoolean(boolean value,String key) {
        ZYNativeLib.userDefaultSetBoolean(0,value,key);
    }

    static public void setLong(long value,String key){
        ZYNativeLib.userDefaultSetLong(0,value,key);
    }

    static public void setString(String value,String key) {
        ZYNativeLib.userDefaultSetString(0,value,key);
    }

    /**
     * This stores through the same native string setter as setString, while getObject reads
     * through userDefaultGetObject.
     */
    static public void setObject(String object,String key) {
        ZYNativeLib.userDefaultSetString(0,object,key);
    }

    static public void setIntArray(int[] values,String key) {
        ZYNativeLib.userDefaultSetIntegerArray(0,values,key);
    }

    static public void setFloatArray(float[] values,String key) {
        ZYNativeLib.userDefaultSetFloatArray(0,values,key);
    }

    static public void setLongArray(long[] values,String key){
        ZYNativeLib.userDefaultSetLongArray(0,values,key);
    }

    static public void setDoubleArray(double[] values,String key) {
        ZYNativeLib.userDefaultSetDoubleArray(0,values,key);
    }

    static public void setBooleanArray(boolean[] values,String key) {
        ZYNativeLib.userDefaultSetBooleanArray(0,values,key);
    }

    static public void setStringArray(String[] values,String key) {
        ZYNativeLib.userDefaultSetStringArray(0,values,key);
    }

    /**
     * Unlike setObject, this uses the dedicated object-array native setter.
     */
    static public void setObjectArray(String[] object,String key) {
        ZYNativeLib.userDefaultSetObjectArray(0,object,key);
    }

    static public int getInt(String key) {
        return ZYNativeLib.userDefaultGetInteger(0,key);
    }

    /**
     * For example, getInt("count", 5) returns 5 when the key was never set, and returns the stored
     * value otherwise, even when that value is 0.
     */
    static public int getInt(String key,int value) {
        int result;
        //键不存在时返回默认值
        if (ZYNativeLib.userDefaultContainKey(0,key))
            result = ZYNativeLib.userDefaultGetInteger(0,key);
        else
            result = value;

        return result;
    }

    static public float getFloat(String key) {
        return ZYNativeLib.userDefaultGetFloat(0,key);
    }

    static public float getFloat(String key,float value) {
        float result;
        //键不存在时返回默认值
        if (ZYNativeLib.userDefaultContainKey(0,key))
            result = ZYNativeLib.userDefaultGetFloat(0,key);
        else
            result = value;

        return result;
    }

    static public double getDouble(String key) {
        return ZYNativeLib.userDefaultGetDouble(0,key);
    }

    static public double getDouble(String key,double value) {
        double result;
        //键不存在时返回默认值
        if (ZYNativeLib.userDefaultContainKey(0,key))
            result = ZYNativeLib.userDefaultGetDouble(0,key);
        else
            result = value;

        return result;
    }

    static public long getLong(String key) {
        return ZYNativeLib.userDefaultGetLong(0,key);
    }

    static public long getLong(String key,long value) {
        long result;
        //键不存在时返回默认值
        if (ZYNativeLib.userDefaultContainKey(0,key))
            result = ZYNativeLib.userDefaultGetLong(0,key);
        else
            result = value;

        return result;
    }

    static public boolean getBoolean(String key) {
        return ZYNativeLib.userDefaultGetBoolean(0,key);
    }

    static public boolean getBoolean(String key,boolean value) {
        boolean result;
        //键不存在时返回默认值
        if (ZYNativeLib.userDefaultContainKey(0,key))
            result = ZYNativeLib.userDefaultGetBoolean(0,key);
        else
            result = value;

        return result;
    }

    /**
     * There is no containKey check here. The result comes straight from the native string read.
     */
    static public String getString(String key){
        String result;
        result = ZYNativeLib.userDefaultGetString(0,key);

        return result;
    }

    static public String getString(String key,String value){
        String result;
        //键不存在时返回默认值
        if (ZYNativeLib.userDefaultContainKey(0,key))
            result = ZYNativeLib.userDefaultGetString(0,key);
        else
            result = value;

        return result;
    }

    /**
     * This reads through the native object getter, not the string getter that setObject writes
     * through.
     */
    static public String getObject(String key){
        String result;
        result = ZYNativeLib.userDefaultGetObject(0,key);

        return result;
    }

    static public String getObject(String key,String value){
        String result;
        //键不存在时返回默认值
        if (ZYNativeLib.userDefaultContainKey(0,key))
            result = ZYNativeLib.userDefaultGetObject(0,key);
        else
            result = value;

        return result;
    }

    /**
     * Array getters have no default overload. Whatever the native layer returns, including for a
     * missing key, is passed back as is.
     */
    static public int[] getIntegerArray(String key){
        return ZYNativeLib.userDefaultGetIntegerArray(0,key);
    }

    static public float[] getFloatArray(String key){
        return ZYNativeLib.userDefaultGetFloatArray(0,key);
    }

    static public double[] getDoubleArray(String key){
        return ZYNativeLib.userDefaultGetDoubleArray(0,key);
    }

    static public long[] getLongArray(String key){
        return ZYNativeLib.userDefaultGetLongArray(0,key);
    }

    static public String[] getStringArray(String key){
        return ZYNativeLib.userDefaultGetStringArray(0,key);
    }

    static public String[] getObjectArray(String key){
        return ZYNativeLib.userDefaultGetObjectArray(0,key);
    }
}
