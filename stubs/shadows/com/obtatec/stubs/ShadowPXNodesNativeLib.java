// Stand-in for the native library gpunodes_native (the maker's engine and renderer) as far as the app's
// jobs reach it through PXNodesNativeLib: nothing is drawn and no document format is written. It keeps
// in memory what the app stores and reads back, and a save writes a blank PNG of the canvas size. Every
// native not implemented here keeps Robolectric's default (0, false, null).
package com.obtatec.stubs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.zy.gpunodeslib.ZYProjection;
import com.zy.pxnodes.PXNodesNativeLib;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Implements(PXNodesNativeLib.class)
public class ShadowPXNodesNativeLib {

    private static final long BRUSH = 1;
    private static final long ERASER = 2;
    private static final float MIN_SIZE = 1;
    private static final float MAX_SIZE = 64;
    private static final int[] DEFAULT_COLORS = {Color.BLACK, Color.WHITE, Color.GRAY, Color.RED, Color.YELLOW,
            Color.GREEN, Color.BLUE, Color.MAGENTA};

    private static class Layer {
        boolean visible = true;
        float opacity = 1;
        int blendMode = 0;

        Layer copy() {
            Layer l = new Layer();
            l.visible = visible;
            l.opacity = opacity;
            l.blendMode = blendMode;
            return l;
        }
    }

    private static class Painting {
        final String name;
        final int width;
        final int height;
        final List<Layer> layers = new ArrayList<>();
        Layer selected = new Layer();

        Painting(String name, int width, int height) {
            this.name = name;
            this.width = width;
            this.height = height;
            layers.add(selected);
        }
    }

    private static int openNumber;
    private static boolean agreement;
    private static int paintColor;
    private static final List<Integer> colors = new ArrayList<>();
    /** brush handle: {size, alpha} */
    private static final Map<Long, float[]> brushes = new HashMap<>();
    private static final Map<Long, Painting> openPaintings = new HashMap<>();
    /** The painting list, in the order the paintings were first saved. */
    private static final Map<String, Painting> savedPaintings = new LinkedHashMap<>();
    private static String lastOpenName;
    private static long lastHandle;

    static {
        reset();
    }

    @Resetter
    public static synchronized void reset() {
        openNumber = 0;
        agreement = false;
        paintColor = DEFAULT_COLORS[0];
        colors.clear();
        for (int c : DEFAULT_COLORS) {
            colors.add(c);
        }
        brushes.clear();
        brushes.put(BRUSH, new float[]{8, 1});
        brushes.put(ERASER, new float[]{24, 1});
        openPaintings.clear();
        savedPaintings.clear();
        lastOpenName = null;
        lastHandle = 100;
    }

    // App preferences

    @Implementation
    protected static synchronized void WDBrushesSetOpenNumber(int number) {
        openNumber = number;
    }

    @Implementation
    protected static synchronized int WDBrushesGetOpenNumber() {
        return openNumber;
    }

    @Implementation
    protected static synchronized void WDBrushesSetAgreement(boolean agree) {
        agreement = agree;
    }

    @Implementation
    protected static synchronized boolean WDBrushesGetAgreement() {
        return agreement;
    }

    // Brushes: one brush and one eraser

    @Implementation
    protected static int paintingManagerGetBrushesCount() {
        return 1;
    }

    @Implementation
    protected static String[] paintingManagerGetBrushes(long[] handles) {
        handles[0] = BRUSH;
        return new String[]{"b_pencil"};
    }

    @Implementation
    protected static int paintingManagerGetEraserBrushCount() {
        return 1;
    }

    @Implementation
    protected static String[] paintingManagerGetEraserBrushes(long[] handles) {
        handles[0] = ERASER;
        return new String[]{"b_eraser"};
    }

    @Implementation
    protected static float brushGetMinSize(long brush) {
        return MIN_SIZE;
    }

    @Implementation
    protected static float brushGetMaxSize(long brush) {
        return MAX_SIZE;
    }

    @Implementation
    protected static synchronized float brushGetSize(long brush) {
        return brushes.containsKey(brush) ? brushes.get(brush)[0] : 0;
    }

    @Implementation
    protected static synchronized float brushGetAlpha(long brush) {
        return brushes.containsKey(brush) ? brushes.get(brush)[1] : 0;
    }

    @Implementation
    protected static synchronized void brushSetSize(long brush, float size) {
        if (brushes.containsKey(brush)) {
            brushes.get(brush)[0] = size;
        }
    }

    @Implementation
    protected static synchronized void brushSetAlpha(long brush, float alpha) {
        if (brushes.containsKey(brush)) {
            brushes.get(brush)[1] = alpha;
        }
    }

    // Palette and paint colour

    private static int argb(float r, float g, float b, float a) {
        return Color.argb(Math.round(a * 255), Math.round(r * 255), Math.round(g * 255), Math.round(b * 255));
    }

    @Implementation
    protected static int paintingManagerGetDefaultColorCount() {
        return DEFAULT_COLORS.length;
    }

    @Implementation
    protected static synchronized int paintingManagerGetColorCount() {
        return colors.size();
    }

    @Implementation
    protected static synchronized void paintingManagerGetColors(int[] out) {
        for (int i = 0; i < out.length && i < colors.size(); i++) {
            out[i] = colors.get(i);
        }
    }

    @Implementation
    protected static synchronized void paintingManagerAddColor(float r, float g, float b, float a) {
        colors.add(argb(r, g, b, a));
    }

    @Implementation
    protected static synchronized void paintingManagerDeleteColorAtIndex(int index) {
        colors.remove(index);
    }

    @Implementation
    protected static synchronized void paintingManagerSelectColorAtIndex(int index) {
        paintColor = colors.get(index);
    }

    @Implementation
    protected static synchronized void paintingManagerSelectColor(float r, float g, float b, float a) {
        paintColor = argb(r, g, b, a);
    }

    @Implementation
    protected static synchronized int paintingManagerGetPaintColor() {
        return paintColor;
    }

    // The open painting

    @Implementation
    protected static synchronized long createPaintingWithSize(ZYProjection projection, int width, int height) {
        int n = savedPaintings.size() + 1;
        while (isNameTaken("Painting " + n)) {
            n++;
        }
        return open(new Painting("Painting " + n, width, height));
    }

    @Implementation
    protected static synchronized long createPaintingWithName(ZYProjection projection, String name) {
        Painting p = savedPaintings.get(name);
        return p == null ? 0 : open(p);
    }

    private static boolean isNameTaken(String name) {
        if (savedPaintings.containsKey(name)) {
            return true;
        }
        for (Painting p : openPaintings.values()) {
            if (p.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static long open(Painting p) {
        openPaintings.put(++lastHandle, p);
        lastOpenName = p.name;
        return lastHandle;
    }

    @Implementation
    protected static synchronized String paintingGetName(long painting) {
        Painting p = openPaintings.get(painting);
        return p == null ? null : p.name;
    }

    @Implementation
    protected static synchronized void releaseNativePainting(long painting) {
        openPaintings.remove(painting);
    }

    @Implementation
    protected static synchronized void paintingSaveDocument(long painting) {
        Painting p = openPaintings.get(painting);
        if (p == null) {
            return;
        }
        Bitmap image = Bitmap.createBitmap(Math.max(1, p.width), Math.max(1, p.height), Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        File file = imageFile(p.name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("gpunodes_native", "cannot save " + file, e);
        }
        savedPaintings.put(p.name, p);
    }

    @Implementation
    protected static void paintingSaveAndClose(long painting) {
        paintingSaveDocument(painting);
    }

    // Its layers; index 0 is the bottom layer

    private static Layer layer(long painting, int index) {
        Painting p = openPaintings.get(painting);
        return p == null ? null : p.layers.get(index);
    }

    @Implementation
    protected static synchronized int paintingGetLayerCount(long painting) {
        Painting p = openPaintings.get(painting);
        return p == null ? 0 : p.layers.size();
    }

    @Implementation
    protected static synchronized int paintingLayerSelectedIndex(long painting) {
        Painting p = openPaintings.get(painting);
        return p == null ? 0 : p.layers.indexOf(p.selected);
    }

    @Implementation
    protected static synchronized void paintingActiveLayerAtIndex(long painting, int index) {
        Painting p = openPaintings.get(painting);
        if (p != null) {
            p.selected = p.layers.get(index);
        }
    }

    @Implementation
    protected static synchronized void paintingAddLayerAtIndex(long painting, int index) {
        Painting p = openPaintings.get(painting);
        if (p != null) {
            p.selected = new Layer();
            p.layers.add(index, p.selected);
        }
    }

    @Implementation
    protected static synchronized void paintingCopyLayerAtIndex(long painting, int index) {
        Painting p = openPaintings.get(painting);
        if (p != null) {
            p.selected = p.layers.get(index).copy();
            p.layers.add(index + 1, p.selected);
        }
    }

    @Implementation
    protected static synchronized void paintingLayerDeleteAtIndex(long painting, int index) {
        Painting p = openPaintings.get(painting);
        if (p != null && p.layers.size() > 1) {
            if (p.layers.remove(index) == p.selected) {
                p.selected = p.layers.get(Math.max(index - 1, 0));
            }
        }
    }

    @Implementation
    protected static synchronized void paintingMergeLayerFromIndexToIndex(long painting, int fromIndex, int toIndex) {
        Painting p = openPaintings.get(painting);
        if (p != null && fromIndex != toIndex) {
            p.selected = p.layers.get(toIndex);
            p.layers.remove(fromIndex);
        }
    }

    @Implementation
    protected static synchronized void paintingLayerIndexMoveToIndex(long painting, int fromIndex, int toIndex) {
        Painting p = openPaintings.get(painting);
        if (p != null) {
            p.layers.add(toIndex, p.layers.remove(fromIndex));
        }
    }

    @Implementation
    protected static synchronized boolean paintingLayerIsShowAtIndex(long painting, int index) {
        Layer l = layer(painting, index);
        return l != null && l.visible;
    }

    @Implementation
    protected static synchronized void paintingShowLayerAtIndex(long painting, int index) {
        Layer l = layer(painting, index);
        if (l != null) {
            l.visible = true;
        }
    }

    @Implementation
    protected static synchronized void paintingHiddenLayerAtIndex(long painting, int index) {
        Layer l = layer(painting, index);
        if (l != null) {
            l.visible = false;
        }
    }

    @Implementation
    protected static synchronized float paintingGetLayerOpacityAtIndex(long painting, int index) {
        Layer l = layer(painting, index);
        return l == null ? 0 : l.opacity;
    }

    @Implementation
    protected static synchronized void paintingChangeLayerOpacityAtIndex(long painting, int index, float opacity) {
        Layer l = layer(painting, index);
        if (l != null) {
            l.opacity = opacity;
        }
    }

    @Implementation
    protected static synchronized int paintingGetLayerBlendModeAtIndex(long painting, int index) {
        Layer l = layer(painting, index);
        return l == null ? 0 : l.blendMode;
    }

    @Implementation
    protected static synchronized void paintingSetLayerBlendModeAtIndex(long painting, int index, int blendMode) {
        Layer l = layer(painting, index);
        if (l != null) {
            l.blendMode = blendMode;
        }
    }

    // The painting list

    private static File imageFile(String name) {
        return new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), "paintings"), name + ".png");
    }

    @Implementation
    protected static synchronized int paintingManagerGetPaintingCount() {
        return savedPaintings.size();
    }

    @Implementation
    protected static synchronized String paintingManagerGetPaintingNameAtIndex(int index) {
        List<String> names = new ArrayList<>(savedPaintings.keySet());
        return index >= 0 && index < names.size() ? names.get(index) : null;
    }

    @Implementation
    protected static synchronized String[] paintingManagerGetPaintingNames() {
        return savedPaintings.keySet().toArray(new String[0]);
    }

    @Implementation
    protected static synchronized boolean paintingManagerIsPaintingExist(String name) {
        return savedPaintings.containsKey(name);
    }

    @Implementation
    protected static synchronized boolean paintingManagerPaintingIsValid(String name) {
        return savedPaintings.containsKey(name);
    }

    @Implementation
    protected static synchronized boolean paintingManagerPaintingIsExistFullImage(String name) {
        return name != null && imageFile(name).exists();
    }

    @Implementation
    protected static String[] paintingManagerGetPaintingFullImageNames(String name) {
        return name == null ? null : new String[]{imageFile(name).getPath()};
    }

    @Implementation
    protected static String[] paintingManagerGetPaintingThumbnailNames(String name) {
        return paintingManagerGetPaintingFullImageNames(name);
    }

    @Implementation
    protected static synchronized String paintingManagerLastOpenPaintingName() {
        return lastOpenName;
    }

    @Implementation
    protected static synchronized void paintingManagerDeletePainting(String name) {
        if (name != null && savedPaintings.remove(name) != null) {
            imageFile(name).delete();
            if (name.equals(lastOpenName)) {
                lastOpenName = null;
            }
        }
    }
}
