/*
 * Holds one string key paired with one string value, both public and set by the constructor.
 */
package com.zy.gpunodeslib;

/**
 * 键值对
 */
public class ZYKeyString {
    //Key
    public String key = null;
    //value
    public String str = null;

    public ZYKeyString(String _key, String _value) {
        key = _key;
        str = _value;
    }

}
