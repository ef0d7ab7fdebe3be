/*
 * Contract for objects backed by a native node handle that carries an integer tag.
 */
package com.zy.UIKit;

public interface NSNativeInterface {
    void setTag(int tag);
    int getTag();

    long getNode();
    void setNode(long node);
    void releaseNode();

    long createNodeWithParams(Object... params);
}
