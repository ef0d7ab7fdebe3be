/*
 * Java-side front end to the native painting manager in PXNodesNativeLib. It lists saved paintings
 * and resolves image files for them by trying each candidate name the native side returns. It also
 * keeps three lazily built static caches: brushes, eraser brushes and the colour palette. Calls
 * that add, delete or swap colours change both the native palette and the cached list, so the two
 * stay in the same order. release() drops the caches so the next access rebuilds them from native
 * data, and destroyWDBrushes() tears down the native brushes before doing the same.
 */
package com.zy.pxnodes;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.zy.gpunodeslib.ResourcesUtils;
import com.zy.gpunodeslib.ZYUIUtils;

import java.util.ArrayList;
import java.util.List;

public class PXPaintingManager {

    /**
     * Lazily filled caches; null means not loaded yet, and release() sets them back to null so the
     * next accessor call reloads from native.
     */
    private static List<PXBrush> _brushes;
    private static List<PXBrush> _eraserBrushes;
    private static List<PXColor> _colors;
    /**
     * Zero doubles as "not fetched", so a native count of 0 is queried again on every
     * defaultColorCount() call.
     */
    private static int _defaultColorCount;

    public static void release() {
        _brushes = null;
        _eraserBrushes = null;
        _colors = null;
        _defaultColorCount = 0;
    }

    /**
     * Copies the native names into a fresh list; a null array from native gives an empty list
     * rather than null.
     */
    public static List<String> paintingNames() {
        List<String> paintings = new ArrayList<String>();
        String[] names = PXNodesNativeLib.paintingManagerGetPaintingNames();
        if (names != null) {
            for (int i = 0; i < names.length; ++i) {
                paintings.add(names[i]);
            }
        }

        return paintings;
    }

    public static int getPaintingCount() {
        return PXNodesNativeLib.paintingManagerGetPaintingCount();
    }

    public static String getPaintingNameAtIndex(int index) {
        return PXNodesNativeLib.paintingManagerGetPaintingNameAtIndex(index);
    }

    public static String lastOpenPaintingName() {
        return PXNodesNativeLib.paintingManagerLastOpenPaintingName();
    }

    public static boolean paintingIsValid(String name) {
        return PXNodesNativeLib.paintingManagerPaintingIsValid(name);
    }

    public static boolean paintingIsExistFullImage(String name) {
        return PXNodesNativeLib.paintingManagerPaintingIsExistFullImage(name);
    }

    /**
     * Tries each candidate thumbnail name in native order and returns the first one that
     * ResourcesUtils can load as a bitmap; returns null if none load or native gives no names.
     */
    public static Bitmap thumbnailOfPainting(String name) {
        Bitmap bitmap = null;
        String[] nameList = thumbnailNamesOfPainting(name);
        if (nameList != null) {
            for (int i = 0; i < nameList.length; ++i) {
                bitmap = ResourcesUtils.getBitmap(nameList[i]);
                if (bitmap != null) {
                    return bitmap;
                }
            }
        }

        return bitmap;
    }

    public static Bitmap fullImageOfPainting(String name) {
        Bitmap bitmap = null;
        String[] nameList = fullImageNamesOfPainting(name);
        if (nameList != null) {
            for (int i = 0; i < nameList.length; ++i) {
                bitmap = ResourcesUtils.getBitmap(nameList[i]);
                if (bitmap != null) {
                    return bitmap;
                }
            }
        }

        return bitmap;
    }

    /**
     * Uses the same candidate order as thumbnailOfPainting but only checks that the file exists,
     * without decoding it; returns the first existing name or null.
     */
    public static String thumbnailImagePathOfPainting(String name) {
        String imagePath = null;
        String[] nameList = thumbnailNamesOfPainting(name);
        for (int i = 0; nameList != null && i < nameList.length; ++i) {
            if (ResourcesUtils.isFileExist(nameList[i])) {
                imagePath = nameList[i];
                break;
            }
        }

        return imagePath;
    }

    public static String fullImagePathOfPainting(String name) {
        String imagePath = null;
        String[] nameList = fullImageNamesOfPainting(name);
        for (int i = 0; nameList != null && i < nameList.length; ++i) {
            if (ResourcesUtils.isFileExist(nameList[i])) {
                imagePath = nameList[i];
                break;
            }
        }

        return imagePath;
    }

    public static void deletePainting(String name) {
        PXNodesNativeLib.paintingManagerDeletePainting(name);
    }

    public static boolean isPaintingExist(String name) {
        return PXNodesNativeLib.paintingManagerIsPaintingExist(name);
    }

    public static String[] thumbnailNamesOfPainting(String name) {
        return PXNodesNativeLib.paintingManagerGetPaintingThumbnailNames(name);
    }

    public static String[] fullImageNamesOfPainting(String name) {
        return PXNodesNativeLib.paintingManagerGetPaintingFullImageNames(name);
    }

    /**
     * The native teardown is handed to ZYUIUtils.waitGLEvent as a runnable, and the caches are
     * cleared afterwards so later brushes() or colors() calls rebuild against the new native
     * state.
     */
    public static void destroyWDBrushes() {
        ZYUIUtils.waitGLEvent(new Runnable() {
            @Override
            public void run() {
                PXNodesNativeLib.WDBrushesDestroy();
            }
        });

        PXPaintingManager.release();
    }

    /**
     * On first call, asks native for the brush count, then passes a long array of that size to be
     * filled with native brush handles while the icon names come back in a parallel array. Each
     * brush whose icon name resolves to a drawable becomes a PXBrush holding its handle. Brushes
     * without an icon are logged and skipped, so the list can be shorter than the native count and
     * list positions need not match native indices.
     */
    public static List<PXBrush> brushes() {
        if (_brushes == null) {
            _brushes = new ArrayList<>();

            int count = PXNodesNativeLib.paintingManagerGetBrushesCount();
            long[] nativeBrushes = new long[count];
            String[] names = PXNodesNativeLib.paintingManagerGetBrushes(nativeBrushes);
            for (int i = 0; i < count; ++i) {
                boolean isGroup = PXNodesNativeLib.brushIsGroup(nativeBrushes[i]);
                String[] groupIcons = PXNodesNativeLib.brushGetGroupIcons(nativeBrushes[i]);
                long[] groupBrushes = PXNodesNativeLib.brushGetGroupBrushes(nativeBrushes[i]);
                String brushIcon = names[i];
                int brushResId = ResourcesUtils.getDrawableResId(brushIcon);
                // A resource id of 0 is treated as "icon not found".
                if (brushResId != 0) {
                    Drawable brushIconImg = ResourcesUtils.getDrawableWithResId(brushResId);
                    PXBrush brush = new PXBrush(isGroup, brushIconImg, groupIcons, groupBrushes);
                    brush._icon = brushIcon;
                    brush._resId = brushResId;
                    brush.setNativeBrush(nativeBrushes[i]);
                    _brushes.add(brush);
                } else {
                    ResourcesUtils.pprintln("PXPaintingManager", "connot find brush icon: " + brushIcon);
                }
            }
        }

        return _brushes;
    }

    /**
     * Same loading scheme as brushes(), but uses the simpler PXBrush constructor with no group
     * data and flags every entry as an eraser.
     */
    public static List<PXBrush> eraserBrushes() {
        if (_eraserBrushes == null) {
            _eraserBrushes = new ArrayList<>();

            int count = PXNodesNativeLib.paintingManagerGetEraserBrushCount();
            long[] nativeBrushes = new long[count];
            String[] names = PXNodesNativeLib.paintingManagerGetEraserBrushes(nativeBrushes);
            for (int i = 0; i < count; ++i) {
                String brushIcon = names[i];
                int brushResId = ResourcesUtils.getDrawableResId(brushIcon);
                if (brushResId != 0) {
                    Drawable brushIconImg = ResourcesUtils.getDrawableWithResId(brushResId);
                    PXBrush brush = new PXBrush(brushResId, brushIcon, brushIconImg);
                    brush._eraser = true;
                    brush.setNativeBrush(nativeBrushes[i]);
                    _eraserBrushes.add(brush);
                } else {
                    ResourcesUtils.pprintln("PXPaintingManager", "connot find brush icon: " + brushIcon);
                }
            }
        }

        return _eraserBrushes;
    }

    /**
     * Forwards the brush's native handle, so only brushes built with setNativeBrush select
     * something meaningful.
     */
    public static void selectPXBrush(PXBrush brush) {
        long nativeBrush = brush.getNativeBrush();
        PXNodesNativeLib.paintingManagerSelectBrush(nativeBrush);
    }

    public static void selectBrush(long nativeBrush) {
        PXNodesNativeLib.paintingManagerSelectBrush(nativeBrush);
    }

    public static void selectEraserBrush(long eraserBrush) {
        PXNodesNativeLib.paintingManagerSelectEraserBrush(eraserBrush);
    }

    public static int defaultColorCount() {
        if (_defaultColorCount == 0) {
            _defaultColorCount = PXNodesNativeLib.paintingManagerGetDefaultColorCount();
        }

        return _defaultColorCount;
    }

    /**
     * When the native count is zero or negative, the list stays empty but is still cached as
     * non-null, so native is not asked again until release().
     */
    public static List<PXColor> colors() {
        if (_colors == null) {
            _colors = new ArrayList<>();
            int colorCount = PXNodesNativeLib.paintingManagerGetColorCount();
            if (colorCount > 0) {
                int[] colors = new int[colorCount];
                PXNodesNativeLib.paintingManagerGetColors(colors);
                for (int i = 0; i < colorCount; ++i) {
                    PXColor color = new PXColor(colors[i]);
                    _colors.add(color);
                }
            }
        }

        return _colors;
    }

    /**
     * Splits the ARGB int into 0..1 floats for native; for example 0xFF808080 gives r = g = b =
     * 128/255 ≈ 0.502 and a = 1.0.
     */
    public static void addColor(int color) {
        float r = Color.red(color) / 255.f;
        float g = Color.green(color) / 255.f;
        float b = Color.blue(color) / 255.f;
        float a = Color.alpha(color) / 255.f;

        // The cache is loaded before the native add. Loading it afterwards would already include
        // the new colour, and the add below would then append it a second time.
        List<PXColor> colors = colors();
        PXNodesNativeLib.paintingManagerAddColor(r, g, b, a);

        PXColor added = new PXColor(color);
        colors.add(added);
    }

    /**
     * Reads from the cached list; an out-of-range index throws IndexOutOfBoundsException from
     * List.get.
     */
    public static int colorAtIndex(int index) {
        List<PXColor> colors = colors();
        PXColor color = colors.get(index);
        return color.color;
    }

    public static void selectColorAtIndex(int index) {
        PXNodesNativeLib.paintingManagerSelectColorAtIndex(index);
    }

    /**
     * Removes from the cache first, so an out-of-range index throws before the native palette is
     * touched.
     */
    public static void delectColorAtIndex(int index) {
        List<PXColor> colors = colors();
        colors.remove(index);

        PXNodesNativeLib.paintingManagerDeleteColorAtIndex(index);
    }

    public static void swapColorFromIndexToIndex(int fromIndex, int toIndex) {
        if (fromIndex == toIndex) {
            return;
        }

        // Loaded before the native swap for the same reason as in addColor: loading afterwards
        // would pick up the swapped order and then swap it back. For example, [A, B, C] with 0 and
        // 2 becomes [C, B, A] on both sides.
        List<PXColor> colors = colors();
        PXNodesNativeLib.paintingManagerSwapColorFromIndexToIndex(fromIndex, toIndex);

        PXColor fromColor = colors.get(fromIndex);
        PXColor toColor = colors.get(toIndex);
        colors.set(fromIndex, toColor);
        colors.set(toIndex, fromColor);
    }

    /**
     * Uses the same 0..1 channel conversion as addColor, but only sets the current paint colour;
     * the palette and cache are unchanged.
     */
    public static void setPaintColor(int color) {
        float r = Color.red(color) / 255.f;
        float g = Color.green(color) / 255.f;
        float b = Color.blue(color) / 255.f;
        float a = Color.alpha(color) / 255.f;

        PXNodesNativeLib.paintingManagerSelectColor(r, g, b, a);
    }

    public static int paintColor() {
        return PXNodesNativeLib.paintingManagerGetPaintColor();
    }

    /**
     * The open count and agreement flag are stored and read through the native WDBrushes calls,
     * not in Java state.
     */
    public static int getAppOpenNumber() {
        return PXNodesNativeLib.WDBrushesGetOpenNumber();
    }

    public static void setAppOpenNumber(int openNumber) {
        PXNodesNativeLib.WDBrushesSetOpenNumber(openNumber);
    }

    public static boolean getAppPlivacyAgree() {
        return PXNodesNativeLib.WDBrushesGetAgreement();
    }

    public static void setAppPlivacyAgree(boolean agree) {
        PXNodesNativeLib.WDBrushesSetAgreement(agree);
    }
}
