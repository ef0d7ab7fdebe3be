/*
 * Hooks for an object to write itself to, and read itself from, an NSCoder.
 */
package com.zy.UIKit;

public interface NSCoding {
    public void encodeWithCoder(NSCoder coder);
    public void decodeWithCoder(NSCoder coder);
}
