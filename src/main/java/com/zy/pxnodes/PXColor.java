/*
 * Holds one int color in a public, mutable field.
 */
package com.zy.pxnodes;

public class PXColor {
    public int color;

    public PXColor(int color) {
        this.color = color;
    }
}
