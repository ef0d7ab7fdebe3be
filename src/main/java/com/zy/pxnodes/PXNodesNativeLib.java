/*
 * Declares the Java-to-native bridge for the painting engine as static native methods with no Java
 * bodies, so each call runs native code and throws UnsatisfiedLinkError if no native
 * implementation is linked. Brushes, paintings and canvases cross the boundary as long handles:
 * create calls return them and most other calls take one back as their first argument.
 * Painting-manager calls take no painting handle and address stored paintings by name and colors
 * and brushes by index. Results come back as primitives, String arrays or Bitmaps, or are written
 * into arrays the caller supplies.
 */
package com.zy.pxnodes;

import android.graphics.Bitmap;

import com.zy.gpunodeslib.ZYProjection;

public class PXNodesNativeLib {

    /**
     * The WDBrushes setters and getters come in pairs over one int and one boolean; Java keeps no
     * copy, so each read goes to native code.
     */
    public native static void WDBrushesSetOpenNumber(int number);

    public native static int WDBrushesGetOpenNumber();

    public native static void WDBrushesSetAgreement(boolean agreement);

    public native static boolean WDBrushesGetAgreement();

    public native static void WDBrushesDestroy();

    public native static void initWDResources();

    /**
     * Brush
     */
    public native static boolean brushIsGroup(long brush);

    public native static String[] brushGetGroupIcons(long brush);

    public native static long[] brushGetGroupBrushes(long brush);

    public native static float brushGetSize(long brush);

    public native static float brushGetAlpha(long brush);

    public native static float brushGetMinSize(long brush);

    public native static float brushGetMaxSize(long brush);

    public native static void brushSetSize(long brush, float size);

    public native static void brushSetAlpha(long brush, float alpha);

    /**
     * Painting
     */
    public native static long createPaintingWithSize(ZYProjection projection, int width, int height);

    public native static long createPaintingWithName(ZYProjection projection, String name);

    public native static String paintingGetName(long painting);

    /**
     * Java holds only the long, so nothing on the Java side frees the native painting; it has to
     * be released through a native call.
     */
    public native static void releaseNativePainting(long painting);

    public native static void paintingSaveDocument(long painting);

    public native static void paintingAddLayerAtIndex(long painting, int index);

    public native static void paintingCopyLayerAtIndex(long painting, int index);

    public native static void paintingLayerDeleteAtIndex(long painting, int index);

    public native static void paintingMergeLayerFromIndexToIndex(long painting, int fromIndex, int toIndex);

    public native static void paintingLayerIndexMoveToIndex(long painting, int fromIndex, int toIndex);

    public native static int paintingGetLayerCount(long painting);

    public native static int paintingLayerSelectedIndex(long painting);

    public native static void paintingActiveLayerAtIndex(long painting, int index);

    public native static boolean paintingLayerIsShowAtIndex(long painting, int index);

    public native static void paintingHiddenLayerAtIndex(long painting, int index);

    public native static void paintingShowLayerAtIndex(long painting, int index);

    public native static Bitmap paintingGetLayerThumbnailAtIndex(long painting, int index);

    /**
     * Transforms pass as float arrays whose length and layout the signature does not fix; set,
     * change, commit and cancel are separate entry points for the same layer index.
     */
    public native static void paintingLayerSetTransformAtIndex(long painting, int index, float[] transform);

    public native static void paintingLayerChangeTransformAtIndex(long painting, int index, float[] transform);

    public native static void paintingLayerCommitTransformAtIndex(long painting, int index, float[] transform);

    public native static void paintingLayerCancelTransformAtIndex(long painting, int index);

    /**
     * Opacity has a prepare, change, finish sequence beside a single setter, just as background
     * color has begin, change, commit beside a plain setter.
     */
    public native static void paintingPrepareChangeLayerOpacityAtIndex(long painting, int index);

    public native static void paintingChangeLayerOpacityAtIndex(long painting, int index, float opacity);

    public native static void paintingFinishChangeLayerOpacityAtIndex(long painting, int index);

    public native static float paintingGetLayerOpacityAtIndex(long painting, int index);

    public native static void paintingSetLayerOpacityAtIndex(long painting, int index, float opacity);

    public native static int paintingGetLayerBlendModeAtIndex(long painting, int index);

    public native static void paintingSetLayerBlendModeAtIndex(long painting, int index, int blendmode);

    public native static void paintingPlaceImageInLayerAtIndex(long painting, int index, Bitmap bitmap, float[] transform);

    public native static boolean paintingCanClear(long painting);

    public native static boolean paintingCanUndo(long painting);

    public native static boolean paintingCanRedo(long painting);

    public native static void paintingClear(long painting);

    public native static void paintingUndo(long painting);

    public native static void paintingRedo(long painting);

    public native static void paintingBeginChangeBackgroundColor(long painting);

    /**
     * Colors go in as four float channels, but paintingGetBackgroundColor returns one int, so a
     * color set here does not come back in the same form.
     */
    public native static void paintingChangeBackgroundColor(long painting, float r, float g, float b, float a);

    public native static int paintingGetBackgroundColor(long painting);

    public native static void paintingSetBackgroundColor(long painting, float r, float g, float b, float a);

    public native static void paintingCommitChangeBackgroundColor(long painting);

    public native static void paintingSaveAndClose(long painting);

    /**
     * Canvas
     */
    public native static long createNativeCanvas();

    /**
     * The view parameter is a plain Object, so the compiler checks no type there.
     */
    public native static long createNativeCanvasWithView(Object bitmap);

    public native static void releaseNativeCanvas(long canvas);

    public native static void canvasSetView(long canvas, Object bitmap);

    public native static void canvasSetFrame(long canvas, int width, int height);

    public native static void canvasSetPainting(long canvas, long painting);

    public native static void canvasRedraw(long canvas);

    /**
     * All four touch calls take parallel arrays of pointer ids and x and y coordinates plus a
     * count, so one call can report several pointers, e.g. two fingers as pids {0, 1} with count
     * 2.
     */
    public native static void canvasTouchesBegan(long canvas, int[] pids, float[] xs, float[] ys, int count);

    public native static void canvasTouchesMoved(long canvas, int[] pids, float[] xs, float[] ys, int count);

    public native static void canvasTouchesEnded(long canvas, int[] pids, float[] xs, float[] ys, int count);

    public native static void canvasTouchesCancelled(long canvas, int[] pids, float[] xs, float[] ys, int count);

    public native static void canvasScaleToFit(long nativeCanvas, boolean animation);

    public native static void canvasSetBackgroundColor(long canvas, float r, float g, float b, float a);

    public native static void addNativeView(long canvas, int width, int height);

    public native static void canvasSelectBrush(long canvas, long brush);

    /**
     * PaintingManager
     */
    public native static String paintingManagerLastOpenPaintingName();

    public native static int paintingManagerGetPaintingCount();

    public native static String paintingManagerGetPaintingNameAtIndex(int index);

    public native static String[] paintingManagerGetPaintingNames();

    public native static String[] paintingManagerGetPaintingFullImageNames(String name);

    public native static String[] paintingManagerGetPaintingThumbnailNames(String name);

    public native static boolean paintingManagerIsPaintingExist(String name);

    public native static boolean paintingManagerPaintingIsValid(String name);

    public native static boolean paintingManagerPaintingIsExistFullImage(String name);

    public native static Bitmap paintingManagerGetThumbailWithPaintingName(String name);

    public native static Bitmap paintingManagerGetFullImageWithPaintingName(String name);

    public native static void paintingManagerDeletePainting(String name);

    public native static int paintingManagerGetColorCount();

    public native static int paintingManagerGetDefaultColorCount();

    /**
     * The method returns void, and Java passes the array reference by value, so colors reach the
     * caller only as writes into the array it supplies; paintingManagerGetColorCount is the
     * matching count getter.
     */
    public native static void paintingManagerGetColors(int[] colors);

    public native static void paintingManagerAddColor(float r, float g, float b, float a);

    public native static void paintingManagerSelectColor(float r, float g, float b, float a);

    public native static void paintingManagerSelectColorAtIndex(int index);

    public native static void paintingManagerDeleteColorAtIndex(int index);

    public native static void paintingManagerSwapColorFromIndexToIndex(int fromIndex, int toIndex);

    public native static int paintingManagerGetPaintColor();

    //Brushes
    public native static String[] paintingManagerGetBrushes(long[] brushes);

    public native static int paintingManagerGetBrushesCount();

    public native static void paintingManagerSelectBrush(long brush);

    public native static void paintingManagerSelectBrushAtIndex(int index);

    //Eraser Brush
    public native static String[] paintingManagerGetEraserBrushes(long[] brushes);

    public native static int paintingManagerGetEraserBrushCount();

    public native static void paintingManagerSelectEraserBrush(long eraserbrush);

}
