/*
 * Keeps one static reference to the active PXNodesView between open() and close(), and forwards
 * painting creation to the native library with the Java painting object plus a size or name.
 */
package com.zy.pxnodes;

public class PXUtils {

    public static PXNodesView _canvas;

    public static void open(PXNodesView canvas) {
        _canvas = canvas;
    }

    public static void close() {
        _canvas = null;
    }

    public static PXNodesView getCanvasView() {
        return _canvas;
    }

    public static long createNativePaintingWithSize(PXUIPainting painting, int width, int height) {
        return PXNodesNativeLib.createPaintingWithSize(painting, width, height);
    }

    public static long createNativePaintingWithName(PXUIPainting painting, String name) {
        return PXNodesNativeLib.createPaintingWithName(painting, name);
    }
}
