/*
 * Minimal coder whose constructor opens the encoder, so encodeStrings can write one string array
 * and return it as a JSON object. Example: key "k" and ["a","b"] give {"k":["a","b"]}.
 */
package com.zy.UIKit;

import java.util.List;

public class NSStringCoder extends NSCoder{
    public NSStringCoder() {
        openEncoder();
    }

    public static String encodeStrings(List<String> array,String key) {
        NSStringCoder coder = new NSStringCoder();
        coder.encodeStringArray(array,key);
        return coder.getEncodeString();
    }

    @Override
    public void updateEncoder() {}
    @Override
    public void updateDecoder() {}
    @Override
    public void encodeType() {}
    @Override
    public void decodeType() {}
    @Override
    public String coderClassName() {
        return "NSStringCoder";
    }
}
