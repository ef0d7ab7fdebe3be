// Stand-in for the native library gpunodes_native (the maker's engine and renderer) as far as the app's
// jobs reach it through PXNodesNativeLib: nothing is drawn and no document format is written. It keeps
// in memory what the app stores and reads back, and a save writes a blank PNG of the canvas size. Every
// native not implemented here keeps Robolectric's default (0, false, null).
package com.obtatec.stubs;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.zy.gpunodeslib.ZYProjection;
import com.zy.pxnodes.PXNodesNativeLib;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Implements(PXNodesNativeLib.class)
public class ShadowPXNodesNativeLib {

    private static final long BRUSH = 1;
    private static final long ERASER = 2;
    /** A group brush of two members. */
    private static final long GROUP = 3;
    private static final long[] GROUP_MEMBERS = {4, 5};
    private static final float MIN_SIZE = 1;
    private static final float MAX_SIZE = 64;
    private static final int[] DEFAULT_COLORS = {Color.BLACK, Color.WHITE, Color.GRAY, Color.RED, Color.YELLOW,
            Color.GREEN, Color.BLUE, Color.MAGENTA};

    private static class Layer {
        boolean visible = true;
        float opacity = 1;
        int blendMode = 0;
        float[] transform = {1, 0, 0, 0, 1, 0, 0, 0, 1};
        float[] shownTransform = transform;
        Bitmap image;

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
        /** Strokes on the canvas, and the counts that undo and redo go back to. */
        int strokes;
        final ArrayDeque<Integer> undo = new ArrayDeque<>();
        final ArrayDeque<Integer> redo = new ArrayDeque<>();

        /** The count now is kept on back, then next is the count; a new step drops the redo history. */
        void step(ArrayDeque<Integer> back, ArrayDeque<Integer> dropped, int next) {
            back.push(strokes);
            strokes = next;
            if (dropped != null) {
                dropped.clear();
            }
        }

        Painting(String name, int width, int height) {
            this.name = name;
            this.width = width;
            this.height = height;
            layers.add(selected);
        }
    }

    /** What the library keeps in memory; a new application (a new process, a new test) starts afresh. */
    private static class State {
        int openNumber;
        boolean agreement;
        int paintColor = DEFAULT_COLORS[0];
        final List<Integer> colors = new ArrayList<>();
        /** brush handle: {size, alpha} */
        final Map<Long, float[]> brushes = new HashMap<>();
        final Map<Long, Painting> openPaintings = new HashMap<>();
        /** canvas handle: the painting it shows */
        final Map<Long, Long> canvases = new HashMap<>();
        /** The painting list, in the order the paintings were first saved. */
        final Map<String, Painting> savedPaintings = new LinkedHashMap<>();
        String lastOpenName;

        State() {
            for (int c : DEFAULT_COLORS) {
                colors.add(c);
            }
            brushes.put(BRUSH, new float[]{8, 1});
            brushes.put(ERASER, new float[]{24, 1});
            brushes.put(GROUP_MEMBERS[0], new float[]{4, 1});
            brushes.put(GROUP_MEMBERS[1], new float[]{16, 1});
        }
    }

    private static Application application;
    private static State state;
    /** Painting handles stay unique across applications: a GPU event left over from an earlier test that
     *  names its own painting never reaches a painting of the next. */
    private static long lastHandle = 100;

    private static synchronized State s() {
        if (state == null || application != RuntimeEnvironment.getApplication()) {
            application = RuntimeEnvironment.getApplication();
            state = new State();
        }
        return state;
    }

    // App preferences

    @Implementation
    protected static synchronized void WDBrushesSetOpenNumber(int number) {
        s().openNumber = number;
    }

    @Implementation
    protected static synchronized int WDBrushesGetOpenNumber() {
        return s().openNumber;
    }

    @Implementation
    protected static synchronized void WDBrushesSetAgreement(boolean agree) {
        s().agreement = agree;
    }

    @Implementation
    protected static synchronized boolean WDBrushesGetAgreement() {
        return s().agreement;
    }

    // Brushes: one brush, one group of two and one eraser

    @Implementation
    protected static int paintingManagerGetBrushesCount() {
        return 2;
    }

    @Implementation
    protected static String[] paintingManagerGetBrushes(long[] handles) {
        handles[0] = BRUSH;
        handles[1] = GROUP;
        return new String[]{"b_pencil", "b_pencil"};
    }

    @Implementation
    protected static boolean brushIsGroup(long brush) {
        return brush == GROUP;
    }

    @Implementation
    protected static String[] brushGetGroupIcons(long brush) {
        return brush == GROUP ? new String[]{"b_pencil", "b_eraser"} : null;
    }

    @Implementation
    protected static long[] brushGetGroupBrushes(long brush) {
        return brush == GROUP ? GROUP_MEMBERS.clone() : null;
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
        float[] b = s().brushes.get(brush);
        return b == null ? 0 : b[0];
    }

    @Implementation
    protected static synchronized float brushGetAlpha(long brush) {
        float[] b = s().brushes.get(brush);
        return b == null ? 0 : b[1];
    }

    @Implementation
    protected static synchronized void brushSetSize(long brush, float size) {
        float[] b = s().brushes.get(brush);
        if (b != null) {
            b[0] = size;
        }
    }

    @Implementation
    protected static synchronized void brushSetAlpha(long brush, float alpha) {
        float[] b = s().brushes.get(brush);
        if (b != null) {
            b[1] = alpha;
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
        return s().colors.size();
    }

    @Implementation
    protected static synchronized void paintingManagerGetColors(int[] out) {
        List<Integer> colors = s().colors;
        for (int i = 0; i < out.length && i < colors.size(); i++) {
            out[i] = colors.get(i);
        }
    }

    @Implementation
    protected static synchronized void paintingManagerAddColor(float r, float g, float b, float a) {
        s().colors.add(argb(r, g, b, a));
    }

    @Implementation
    protected static synchronized void paintingManagerDeleteColorAtIndex(int index) {
        s().colors.remove(index);
    }

    @Implementation
    protected static synchronized void paintingManagerSelectColorAtIndex(int index) {
        State st = s();
        st.paintColor = st.colors.get(index);
    }

    @Implementation
    protected static synchronized void paintingManagerSelectColor(float r, float g, float b, float a) {
        s().paintColor = argb(r, g, b, a);
    }

    @Implementation
    protected static synchronized int paintingManagerGetPaintColor() {
        return s().paintColor;
    }

    // The open painting

    @Implementation
    protected static synchronized long createPaintingWithSize(ZYProjection projection, int width, int height) {
        int n = s().savedPaintings.size() + 1;
        while (isNameTaken("Painting " + n)) {
            n++;
        }
        return open(new Painting("Painting " + n, width, height));
    }

    @Implementation
    protected static synchronized long createPaintingWithName(ZYProjection projection, String name) {
        Painting p = s().savedPaintings.get(name);
        return p == null ? 0 : open(p);
    }

    private static boolean isNameTaken(String name) {
        if (s().savedPaintings.containsKey(name)) {
            return true;
        }
        for (Painting p : s().openPaintings.values()) {
            if (p.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static long open(Painting p) {
        State st = s();
        st.openPaintings.put(++lastHandle, p);
        st.lastOpenName = p.name;
        return lastHandle;
    }

    @Implementation
    protected static synchronized String paintingGetName(long painting) {
        Painting p = s().openPaintings.get(painting);
        return p == null ? null : p.name;
    }

    @Implementation
    protected static synchronized void releaseNativePainting(long painting) {
        s().openPaintings.remove(painting);
    }

    @Implementation
    protected static synchronized void paintingSaveDocument(long painting) {
        Painting p = s().openPaintings.get(painting);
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
        s().savedPaintings.put(p.name, p);
    }

    @Implementation
    protected static void paintingSaveAndClose(long painting) {
        paintingSaveDocument(painting);
    }

    // Its layers; index 0 is the bottom layer

    private static Layer layer(long painting, int index) {
        Painting p = s().openPaintings.get(painting);
        return p == null ? null : p.layers.get(index);
    }

    @Implementation
    protected static synchronized int paintingGetLayerCount(long painting) {
        Painting p = s().openPaintings.get(painting);
        return p == null ? 0 : p.layers.size();
    }

    @Implementation
    protected static synchronized int paintingLayerSelectedIndex(long painting) {
        Painting p = s().openPaintings.get(painting);
        return p == null ? 0 : p.layers.indexOf(p.selected);
    }

    @Implementation
    protected static synchronized void paintingActiveLayerAtIndex(long painting, int index) {
        Painting p = s().openPaintings.get(painting);
        if (p != null) {
            p.selected = p.layers.get(index);
        }
    }

    @Implementation
    protected static synchronized void paintingAddLayerAtIndex(long painting, int index) {
        Painting p = s().openPaintings.get(painting);
        if (p != null) {
            p.selected = new Layer();
            p.layers.add(index, p.selected);
        }
    }

    @Implementation
    protected static synchronized void paintingCopyLayerAtIndex(long painting, int index) {
        Painting p = s().openPaintings.get(painting);
        if (p != null) {
            p.selected = p.layers.get(index).copy();
            p.layers.add(index + 1, p.selected);
        }
    }

    @Implementation
    protected static synchronized void paintingLayerDeleteAtIndex(long painting, int index) {
        Painting p = s().openPaintings.get(painting);
        if (p != null && p.layers.size() > 1) {
            if (p.layers.remove(index) == p.selected) {
                p.selected = p.layers.get(Math.max(index - 1, 0));
            }
        }
    }

    @Implementation
    protected static synchronized void paintingMergeLayerFromIndexToIndex(long painting, int fromIndex, int toIndex) {
        Painting p = s().openPaintings.get(painting);
        if (p != null && fromIndex != toIndex) {
            p.selected = p.layers.get(toIndex);
            p.layers.remove(fromIndex);
        }
    }

    @Implementation
    protected static synchronized void paintingLayerIndexMoveToIndex(long painting, int fromIndex, int toIndex) {
        Painting p = s().openPaintings.get(painting);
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

    @Implementation
    protected static synchronized void paintingLayerChangeTransformAtIndex(long painting, int index, float[] transform) {
        Layer l = layer(painting, index);
        if (l != null) {
            l.shownTransform = transform.clone();
        }
    }

    @Implementation
    protected static synchronized void paintingLayerCancelTransformAtIndex(long painting, int index) {
        Layer l = layer(painting, index);
        if (l != null) {
            l.shownTransform = l.transform;
        }
    }

    @Implementation
    protected static synchronized void paintingLayerCommitTransformAtIndex(long painting, int index, float[] transform) {
        Layer l = layer(painting, index);
        if (l != null) {
            l.transform = l.shownTransform = transform.clone();
        }
    }

    @Implementation
    protected static synchronized void paintingPlaceImageInLayerAtIndex(long painting, int index, Bitmap image, float[] transform) {
        Layer l = layer(painting, index);
        if (l != null) {
            l.image = image;
        }
    }

    /** The layer's transform as shown, or as last committed. */
    public static synchronized float[] layerTransform(long painting, int index, boolean committed) {
        Layer l = layer(painting, index);
        return committed ? l.transform : l.shownTransform;
    }

    /** The photo last placed in the layer. */
    public static synchronized Bitmap placedImage(long painting, int index) {
        return layer(painting, index).image;
    }

    // Strokes: a touch that ends on a canvas adds one to its painting; undo, redo and clear step through the counts

    @Implementation
    protected static synchronized long createNativeCanvasWithView(Object view) {
        return ++lastHandle;
    }

    @Implementation
    protected static synchronized void canvasSetPainting(long canvas, long painting) {
        s().canvases.put(canvas, painting);
    }

    @Implementation
    protected static synchronized void canvasTouchesEnded(long canvas, int[] pids, float[] xs, float[] ys, int count) {
        Long painting = s().canvases.get(canvas);
        Painting p = painting == null ? null : s().openPaintings.get(painting);
        if (p != null) {
            p.step(p.undo, p.redo, p.strokes + 1);
        }
    }

    @Implementation
    protected static synchronized boolean paintingCanUndo(long painting) {
        Painting p = s().openPaintings.get(painting);
        return p != null && !p.undo.isEmpty();
    }

    @Implementation
    protected static synchronized boolean paintingCanRedo(long painting) {
        Painting p = s().openPaintings.get(painting);
        return p != null && !p.redo.isEmpty();
    }

    @Implementation
    protected static synchronized boolean paintingCanClear(long painting) {
        Painting p = s().openPaintings.get(painting);
        return p != null && p.strokes > 0;
    }

    @Implementation
    protected static synchronized void paintingUndo(long painting) {
        Painting p = s().openPaintings.get(painting);
        if (p != null && !p.undo.isEmpty()) {
            p.step(p.redo, null, p.undo.pop());
        }
    }

    @Implementation
    protected static synchronized void paintingRedo(long painting) {
        Painting p = s().openPaintings.get(painting);
        if (p != null && !p.redo.isEmpty()) {
            p.step(p.undo, null, p.redo.pop());
        }
    }

    @Implementation
    protected static synchronized void paintingClear(long painting) {
        Painting p = s().openPaintings.get(painting);
        if (p != null) {
            p.step(p.undo, p.redo, 0);
        }
    }

    // The painting list

    private static File imageFile(String name) {
        return new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), "paintings"), name + ".png");
    }

    @Implementation
    protected static synchronized int paintingManagerGetPaintingCount() {
        return s().savedPaintings.size();
    }

    @Implementation
    protected static synchronized String paintingManagerGetPaintingNameAtIndex(int index) {
        List<String> names = new ArrayList<>(s().savedPaintings.keySet());
        return index >= 0 && index < names.size() ? names.get(index) : null;
    }

    @Implementation
    protected static synchronized String[] paintingManagerGetPaintingNames() {
        return s().savedPaintings.keySet().toArray(new String[0]);
    }

    @Implementation
    protected static synchronized boolean paintingManagerIsPaintingExist(String name) {
        return s().savedPaintings.containsKey(name);
    }

    @Implementation
    protected static synchronized boolean paintingManagerPaintingIsValid(String name) {
        Painting p = s().savedPaintings.get(name);
        return p != null && p.width > 0 && p.height > 0; // a painting of no size is damaged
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
        return s().lastOpenName;
    }

    @Implementation
    protected static synchronized void paintingManagerDeletePainting(String name) {
        State st = s();
        if (name != null && st.savedPaintings.remove(name) != null) {
            imageFile(name).delete();
            if (name.equals(st.lastOpenName)) {
                st.lastOpenName = null;
            }
        }
    }
}
