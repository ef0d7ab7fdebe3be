package com.obtatec.sketchtree;

import static com.obtatec.sketchtree.CanvasTest.alertMessage;
import static com.obtatec.sketchtree.CanvasTest.answer;
import static com.obtatec.sketchtree.CanvasTest.click;
import static com.obtatec.sketchtree.CanvasTest.menu;
import static com.obtatec.sketchtree.CanvasTest.open;
import static com.obtatec.sketchtree.CanvasTest.painting;
import static com.obtatec.sketchtree.CanvasTest.settle;
import static com.obtatec.sketchtree.CanvasTest.tapItem;
import static com.obtatec.sketchtree.CanvasTest.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obtatec.stubs.ShadowDeviceSurfaceView;
import com.obtatec.stubs.ShadowPXNodesNativeLib;
import com.obtatec.sketchtree.transformOverlay.LayerTransformOverlay;
import com.obtatec.sketchtree.transformOverlay.TransformOverlay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The layer manager of the painting screen: its grid, the settings panel and the two placement overlays. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceSurfaceView.class)
public class CanvasLayersTest {
    private static final float[] IDENTITY = {1, 0, 0, 0, 1, 0, 0, 0, 1};

    @After
    public void closeScreens() {
        CanvasTest.closeAll();
    }

    private static AdapterView<?> layers(Activity a) {
        return a.findViewById(R.id.layers_gridview);
    }

    private static View cell(Activity a, int position) {
        return layers(a).getChildAt(position - layers(a).getFirstVisiblePosition());
    }

    /** Long press on a cell, then lift the finger at (x, y) of the grid. */
    private static void drag(Activity a, int position, float x, float y) {
        View grid = layers(a);
        View from = cell(a, position);
        touch(grid, MotionEvent.ACTION_DOWN, from.getLeft() + from.getWidth() / 2f, (from.getTop() + from.getBottom()) / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(grid, MotionEvent.ACTION_UP, x, y);
        settle();
    }

    private static float[] transform(Activity a, int index, boolean committed) {
        return ShadowPXNodesNativeLib.layerTransform(painting(a).getProjection(), index, committed);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void gridAddsActivatesOpensSettingsShowsAndDeletesLayers() {
        PXCanvasActivity a = open(null);
        click(a, R.id.btn_layer);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layerBackMaskView).getVisibility());
        tapItem(layers(a), 0);
        assertEquals(2, a.layerCount());
        assertEquals(1, a.layerIndexOfSelected());
        assertEquals(a.getString(R.string.Add_layer_at) + 2, toast());
        tapItem(layers(a), 2); // the bottom layer: count - position = 0
        assertEquals(0, a.layerIndexOfSelected());
        assertEquals(a.getString(R.string.Active_layer) + 1, toast());
        tapItem(layers(a), 2); // tapped again: its settings
        assertEquals(View.VISIBLE, a.findViewById(R.id.layerSettingsView).getVisibility());
        assertEquals(a.getString(R.string.layer_settings) + " 1", ((TextView) a.findViewById(R.id.layerSettingsTV)).getText());

        click(cell(a, 1).findViewById(R.id.btn_layer_show));
        assertFalse(a.layerIsVisibleAtIndex(1));
        click(cell(a, 1).findViewById(R.id.btn_layer_delete));
        assertEquals(a.getString(R.string.Confirm_delete_layer), alertMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, a.layerCount());
        click(cell(a, 1).findViewById(R.id.btn_layer_delete));
        assertEquals(a.getString(R.string.layer_delete_atleast_toast), toast());
        assertEquals(1, a.layerCount());

        while (a.layerCount() < 10) {
            tapItem(layers(a), 0);
        }
        tapItem(layers(a), 0);
        assertEquals(a.getString(R.string.Layer_count_limit), alertMessage());
        assertEquals(10, a.layerCount());
    }

    @Test
    public void dragMovesALayerAndADropOntoAnotherMergesIntoIt() {
        PXCanvasActivity a = open(null);
        click(a, R.id.btn_layer);
        tapItem(layers(a), 0);
        tapItem(layers(a), 0);
        a.layerChangeVisibleAtIndex(0); // marks the bottom layer
        settle();

        View top = cell(a, 1);
        drag(a, 3, top.getLeft() + 4, top.getTop() + 4); // bottom layer onto the top cell's edge: moved
        assertEquals(3, a.layerCount());
        assertFalse(a.layerIsVisibleAtIndex(2));
        assertTrue(a.layerIsVisibleAtIndex(0));

        View middle = cell(a, 2);
        drag(a, 1, middle.getLeft() + middle.getWidth() / 2f, (middle.getTop() + middle.getBottom()) / 2f);
        assertEquals(a.getString(R.string.Sure_to_merge_layer) + 3 + a.getString(R.string.merge_to_layer) + 2 + " ?",
                alertMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, a.layerCount());
        assertEquals(1, a.layerIndexOfSelected()); // the layer merged into
        assertTrue(a.layerIsVisibleAtIndex(1));
    }

    @Test
    public void settingsRowsActOnTheirLayer() {
        PXCanvasActivity a = open(null);
        click(a, R.id.btn_layer);
        tapItem(layers(a), 0);
        tapItem(layers(a), 1); // the active top layer: its settings
        click(a, R.id.settingItemBlendMultiply);
        assertEquals(1, painting(a).getLayerBlendMode(1));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnBlendMultiply).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btnBlendNormal).getVisibility());
        click(a, R.id.settingItemBlendScreen);
        assertEquals(2, painting(a).getLayerBlendMode(1));
        click(a, R.id.settingItemBlendNormal);
        assertEquals(0, painting(a).getLayerBlendMode(1));
        click(a, R.id.settingItemLayerShow);
        assertFalse(painting(a).getLayerIsShowAtIndex(1));
        ((SeekBar) a.findViewById(R.id.opacitySeekBar)).setProgress(40);
        settle();
        assertEquals(0.4f, painting(a).getLayerOpacity(1), 0.001);

        click(a, R.id.settingItemLayerCopy);
        assertEquals(3, a.layerCount());
        click(a, R.id.settingItemLayerMergeDown);
        assertEquals(a.getString(R.string.merge_down_text), alertMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, a.layerCount());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.layerSettingsView).getVisibility());

        click(cell(a, 2).findViewById(R.id.btn_layer_more)); // the bottom layer's settings
        click(a, R.id.settingItemLayerMergeDown);
        assertEquals(a.getString(R.string.cannot_merge_down), toast());
        assertEquals(2, a.layerCount());
        while (a.layerCount() < 10) {
            tapItem(layers(a), 0);
        }
        click(a, R.id.settingItemLayerCopy);
        assertEquals(a.getString(R.string.toast_layer_limit_duplicate), toast());
        assertEquals(10, a.layerCount());
        click(a, R.id.settingItemLayerDelete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(9, a.layerCount());

        tapItem(layers(a), 1);
        click(a, R.id.btnSettingDone);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.layerSettingsView).getVisibility());
    }

    private static LayerTransformOverlay openTransform(Activity a) {
        click(a, R.id.settingItemLayerTransform);
        ViewGroup root = a.findViewById(R.id.canvasRootLayout);
        return (LayerTransformOverlay) root.getChildAt(root.getChildCount() - 1);
    }

    private static void touchTwoFingers(View v, int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = x0;
        at[0].y = y0;
        at[1].x = x1;
        at[1].y = y1;
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void transformOverlayPansPinchesRotatesFlipsResetsCancelsAndCommits() {
        PXCanvasActivity a = open(null);
        click(a, R.id.btn_layer);
        tapItem(layers(a), 1);
        LayerTransformOverlay o = openTransform(a);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.topBtnsLayout).getVisibility());
        touch(o, MotionEvent.ACTION_DOWN, 100, 100);
        touch(o, MotionEvent.ACTION_MOVE, 150, 100);
        touch(o, MotionEvent.ACTION_UP, 150, 100);
        settle();
        assertEquals(50, transform(a, 0, false)[Matrix.MTRANS_X], 0.01);
        click(o.mBtnReset);
        assertArrayEquals(IDENTITY, transform(a, 0, false), 0.001f);
        click(o.mBtnHorizFlip);
        assertTrue(transform(a, 0, false)[Matrix.MSCALE_X] < 0);
        click(o.mBtnVertFlip);
        assertTrue(transform(a, 0, false)[Matrix.MSCALE_Y] < 0);

        touch(o, MotionEvent.ACTION_DOWN, 100, 100);
        touchTwoFingers(o, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        touchTwoFingers(o, MotionEvent.ACTION_MOVE, 100, 100, 100, 300); // fingers twice as far apart, turned
        settle();
        assertEquals(2, o.placement._scale, 0.001);
        assertEquals(-270, o.placement._angle, 0.001);
        float[] shown = new float[9];
        o.placement.matrix.getValues(shown);
        assertArrayEquals(shown, transform(a, 0, false), 0.001f);

        click(o.mBtnCancel);
        assertNull(o.getParent());
        assertEquals(View.VISIBLE, a.findViewById(R.id.topBtnsLayout).getVisibility());
        assertArrayEquals(IDENTITY, transform(a, 0, false), 0.001f);

        click(a, R.id.btn_layer);
        tapItem(layers(a), 1); // the panel was only hidden: this tap closes it
        tapItem(layers(a), 1);
        o = openTransform(a);
        touch(o, MotionEvent.ACTION_DOWN, 100, 100);
        touch(o, MotionEvent.ACTION_MOVE, 100, 160);
        touch(o, MotionEvent.ACTION_UP, 100, 160);
        click(o.mBtnAccept);
        assertNull(o.getParent());
        assertEquals(60, transform(a, 0, true)[Matrix.MTRANS_Y], 0.01);
    }

    private static void pickPhoto(Activity a) throws Exception {
        File png = new File(a.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        settle();
        ViewGroup root = a.findViewById(R.id.canvasRootLayout);
        TransformOverlay overlay = (TransformOverlay) root.getChildAt(root.getChildCount() - 1);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.bottomBtnsLayout).getVisibility());
        click(overlay.mBtnAccept);
        assertNull(overlay.getParent());
    }

    @Test
    public void photoIsPlacedInTheLayerItWasChosenFor() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PXCanvasActivity a = open(null);
        click(a, R.id.btn_layer);
        tapItem(layers(a), 0); // layer 1 is the active one
        click(cell(a, 2).findViewById(R.id.btn_layer_more)); // settings of layer 0
        click(a, R.id.settingItemLayerSetBackground);
        pickPhoto(a);
        long p = painting(a).getProjection();
        assertNotNull(ShadowPXNodesNativeLib.placedImage(p, 0));
        assertNull(ShadowPXNodesNativeLib.placedImage(p, 1));

        menu(a, 3); // add background: into the active layer
        pickPhoto(a);
        assertNotNull(ShadowPXNodesNativeLib.placedImage(p, 1));
    }
}
