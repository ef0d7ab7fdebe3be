/*
 * Mutable pair of a string key and an untyped value.
 */
package com.zy.UIKit;

public class NSKeyValue {
    public String key = null;
    public Object value = null;

    public NSKeyValue(String k, Object v) {
        key = k;
        value = v;
    }
}
