/*
 * Drives PXCanvasActivity under Robolectric through static helpers that open the screen, drain
 * both the main looper and the GPU event queue, and simulate clicks, touches, grid taps,
 * popup-menu picks and alert answers. Each controller made by start is kept in the opened list,
 * and closeAll pauses, stops and destroys them after every test so no screen carries into the next
 * one. Most helpers end with settle, so assertions see the state after the UI thread and the GPU
 * queue have both run what the action queued. Results are then read from PXUIPainting, PXBrush and
 * PXPaintingManager state.
 */
package com.obtatec.sketchtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.obtatec.dialog.WaitingDialog;
import com.obtatec.stubs.ShadowDeviceSurfaceView;
import com.obtatec.sketchtree.colorpicker.ColorPickerQuare;
import com.obtatec.sketchtree.sliders.PXSlider;
import com.zy.gpunodeslib.ZYUIUtils;
import com.zy.pxnodes.PXBrush;
import com.zy.pxnodes.PXPaintingManager;
import com.zy.pxnodes.PXUICanvas;
import com.zy.pxnodes.PXUIPainting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The painting screen as the gallery opens it: painting, brushes, colours, menu and back key. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceSurfaceView.class)
public class CanvasTest {
    /**
     * Static so the static helpers, which GalleryTest-style callers can also use, can register
     * controllers; closeAll empties it, so it only ever holds the current test's screens.
     */
    static final List<ActivityController<PXCanvasActivity>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        closeAll();
    }

    static void closeAll() {
        for (ActivityController<PXCanvasActivity> c : opened) {
            // Every stored controller went through setup, so it is resumed and can be taken down
            // in the order pause, stop, destroy.
            c.pause().stop().destroy();
        }
        opened.clear();
    }

    /**
     * Returns straight after setup without settling, so a caller can look at the screen while GPU
     * work is still pending, as the first test does with the loading dialog. A null name leaves
     * the extra out, which the tests treat as a new painting.
     */
    static PXCanvasActivity start(String paintingName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PXCanvasActivity.class);
        if (paintingName != null) {
            intent.putExtra("paintingName", paintingName);
        }
        ActivityController<PXCanvasActivity> c = Robolectric.buildActivity(PXCanvasActivity.class, intent).setup();
        opened.add(c);
        return c.get();
    }

    static PXCanvasActivity open(String paintingName) {
        PXCanvasActivity a = start(paintingName);
        settle();
        return a;
    }

    /** The main looper and the GPU queue run until both are quiet. */
    static void settle() {
        // Three rounds because work on one side can queue more on the other: each round advances
        // the looper by 100 ms of virtual time, then posts an empty task through waitGLEvent as a
        // barrier behind the GPU events queued before it.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ZYUIUtils.waitGLEvent(() -> { });
        }
        // A last looper pass delivers main-thread callbacks posted by the final GPU round.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static PXUIPainting painting(Activity a) {
        // Reads the canvas view's mPainting field directly, so after a new painting is started
        // this returns the replacement object.
        return ((PXUICanvas) a.findViewById(R.id.pxcanvas)).mPainting;
    }

    static void click(View v) {
        v.performClick();
        settle();
    }

    static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    static void touch(View v, int action, float x, float y) {
        // Down time 0 and meta state 0 for every event; the tests only vary action and position.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        // obtain takes the event from a shared pool, so it is handed back once dispatched.
        e.recycle();
    }

    static void tapItem(AdapterView<?> grid, int position) {
        // getChildAt counts visible children only, so the adapter position is shifted: position 5
        // with first visible position 3 picks child 2. The item id passed is the position itself.
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
        settle();
    }

    static AlertDialog alert() {
        // The most recent alert shown anywhere in the process, so callers must have just triggered
        // the one they mean.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String alertMessage() {
        return shadowOf(alert()).getMessage().toString();
    }

    static void answer(int which) {
        alert().getButton(which).performClick();
        settle();
    }

    /**
     * The popup's first content child is the item list; the tests use position 0 to share, 1 for a
     * new painting and 2 to save and go back.
     */
    static void menu(Activity a, int position) {
        a.findViewById(R.id.btn_more).performClick();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tapItem((AdapterView<?>) ((ViewGroup) content).getChildAt(0), position);
    }

    static void stroke(Activity a) {
        // Touches go to the canvas's inner mTouchView, not to the canvas view itself.
        View touchView = ((PXUICanvas) a.findViewById(R.id.pxcanvas)).mTouchView;
        // One short segment from (50, 50) to (80, 90) is enough to leave an undo entry.
        touch(touchView, MotionEvent.ACTION_DOWN, 50, 50);
        touch(touchView, MotionEvent.ACTION_MOVE, 80, 90);
        touch(touchView, MotionEvent.ACTION_UP, 80, 90);
        settle();
    }

    static float sizeSlider(Activity a) {
        return ((PXSlider) a.findViewById(R.id.sizeSlider)).value;
    }

    @Test
    public void opensANewPaintingThenTheSavedOne() throws Exception {
        // The GPU environment is made first so an event can be queued ahead of the activity's
        // loading work.
        ZYUIUtils.CreateGPUEnviroment();
        CountDownLatch gpuHeld = new CountDownLatch(1);
        // This event blocks the GPU thread on the latch, keeping loading unfinished while the
        // waiting dialog is checked.
        ZYUIUtils.gpuCore.addGPUEvent(() -> {
            try {
                gpuHeld.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        PXCanvasActivity a = start(null);
        // Only the main looper is idled here; settle would wait on a GPU queue that the latch is
        // holding.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof WaitingDialog && loading.isShowing());
        // Releasing the latch lets the queued loading run, after which the dialog is expected to
        // close.
        gpuHeld.countDown();
        settle();
        assertFalse(loading.isShowing());
        assertEquals(1, a.layerCount());
        assertEquals(PXPaintingManager.brushes().get(0).getBrushSize(), sizeSlider(a), 0);

        // Grid item 0 adds a layer, which is why the reopened painting reports 2 layers.
        tapItem((AdapterView<?>) a.findViewById(R.id.layers_gridview), 0);
        String name = painting(a).paintingName;
        menu(a, 2); // save and back
        assertTrue(a.isFinishing());

        // Opening by name loads the saved painting instead of creating one.
        PXCanvasActivity saved = open(name);
        assertEquals(name, painting(saved).paintingName);
        assertEquals(2, saved.layerCount());
    }

    @Test
    public void touchesOnTheCanvasDrawIntoThePainting() {
        PXCanvasActivity a = open(null);
        assertFalse(painting(a).canUndo());
        stroke(a);
        assertTrue(painting(a).canUndo());
    }

    @Test
    public void slidersSetTheBrushSizeAndAlphaWithTheTipShownWhileSliding() {
        PXCanvasActivity a = open(null);
        PXBrush brush = PXPaintingManager.brushes().get(0);
        View size = a.findViewById(R.id.sizeSlider);
        View tip = a.findViewById(R.id.sliderTipView);
        // The slider maps its top to the maximum size and its bottom to the minimum, so a press at
        // half height gives (min + max) / 2 and the tip view shows while the finger is down.
        touch(size, MotionEvent.ACTION_DOWN, 5, size.getHeight() / 2f);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals((brush.getBrushMinSize() + brush.getBrushMaxSize()) / 2, brush.getBrushSize(), 0.01);
        // Lifting at y 0, the very top, leaves the brush at its maximum size and hides the tip
        // again.
        touch(size, MotionEvent.ACTION_UP, 5, 0);
        assertEquals(View.INVISIBLE, tip.getVisibility());
        assertEquals(brush.getBrushMaxSize(), brush.getBrushSize(), 0);

        View alpha = a.findViewById(R.id.alphaSlider);
        // By the same mapping, a quarter of the way down from the top gives alpha 1 - 0.25 = 0.75.
        touch(alpha, MotionEvent.ACTION_DOWN, 5, alpha.getHeight() / 4f);
        touch(alpha, MotionEvent.ACTION_UP, 5, alpha.getHeight() / 4f);
        assertEquals(0.75f, brush.getBrushAlpha(), 0.01);
    }

    @Test
    public void undoRedoAndClear() {
        PXCanvasActivity a = open(null);
        stroke(a);
        // Undo removes the stroke, leaving nothing to undo and one step to redo.
        click(a, R.id.btn_undo);
        assertFalse(painting(a).canUndo());
        assertTrue(painting(a).canRedo());
        click(a, R.id.btn_redo);
        assertTrue(painting(a).canClear());
        assertFalse(painting(a).canRedo());
        // Clearing is itself recorded, so it can be undone afterwards.
        click(a, R.id.btn_clear);
        assertFalse(painting(a).canClear());
        assertTrue(painting(a).canUndo());
    }

    @Test
    public void brushesEraserAndGroupMembers() {
        PXCanvasActivity a = open(null);
        PXBrush pencil = PXPaintingManager.brushes().get(0);
        // Choosing the eraser switches the size slider to the eraser brush's size.
        click(a, R.id.btn_eraser);
        assertEquals(PXPaintingManager.eraserBrushes().get(0).getBrushSize(), sizeSlider(a), 0);
        // The first press only switches back; only a press while a paint brush is already active
        // opens the brush grid.
        click(a, R.id.btn_brush); // back to the last paint brush
        assertEquals(pencil.getBrushSize(), sizeSlider(a), 0);
        click(a, R.id.btn_brush); // a paint brush is on: the grid opens
        assertEquals(View.VISIBLE, a.findViewById(R.id.brushBackView).getVisibility());

        PXBrush group = PXPaintingManager.brushes().get(1);
        // Item 1 is a brush group: picking it closes the grid and shows the sub-button for its
        // members.
        tapItem((AdapterView<?>) a.findViewById(R.id.brushes_gridview), 1);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.brushBackView).getVisibility());
        View sub = a.findViewById(R.id.btn_brushtool_sub);
        assertEquals(View.VISIBLE, sub.getVisibility());
        View brush = a.findViewById(R.id.btn_brush), eraser = a.findViewById(R.id.btn_eraser);
        // The active tool button is drawn raised, so its bottom edge sits above the other's.
        assertTrue(eraser.getBottom() > brush.getBottom()); // the brush stays raised
        float first = sizeSlider(a);
        // The sub-button steps the group to its member at index 1, whose size differs from the
        // first member's.
        click(sub);
        assertEquals(1, group._groupSelectIndex);
        assertTrue(sub.isSelected());
        assertNotEquals(first, sizeSlider(a), 0);
        assertEquals(group.getBrushSize(), sizeSlider(a), 0);
        // Switching to the eraser hides the group sub-button and raises the eraser instead.
        click(eraser);
        assertEquals(View.GONE, sub.getVisibility());
        assertTrue(brush.getBottom() > eraser.getBottom());
    }

    @Test
    public void colourFromWheelSquareAndSwatches() {
        PXCanvasActivity a = open(null);
        View picker = a.findViewById(R.id.ColorPickerLayout);
        ColorPickerQuare square = a.findViewById(R.id.ColorPickerSquare);
        View wheel = a.findViewById(R.id.ColorPickerWheel);
        click(a, R.id.btn_color);
        assertEquals(View.VISIBLE, picker.getVisibility());
        // A touch near the bottom middle of the wheel is expected to give a non-zero hue.
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, wheel.getHeight() - 2);
        touch(wheel, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, wheel.getHeight() - 2);
        float hue = square._hue;
        assertTrue(hue > 0);
        // The square's top-right corner is full saturation and full value; the square stores hue
        // as a fraction of a turn, hence the scaling by 360 below.
        touch(square, MotionEvent.ACTION_DOWN, square.getWidth(), 0);
        touch(square, MotionEvent.ACTION_UP, square.getWidth(), 0);
        int picked = Color.HSVToColor(new float[]{hue * 360, 1, 1});
        assertEquals(picked, square.getColor());
        // Confirming closes the picker, sets the paint colour and tints the round colour button's
        // background.
        click(a, R.id.btnColorPickerConfirm);
        assertEquals(View.INVISIBLE, picker.getVisibility());
        assertEquals(picked, PXPaintingManager.paintColor());
        GradientDrawable oval = (GradientDrawable) a.findViewById(R.id.btn_color).getBackground();
        assertEquals(picked, oval.getColor().getDefaultColor());

        click(a, R.id.btn_color);
        AdapterView<?> swatches = a.findViewById(R.id.colorSwatchGridView);
        // Before anything is added, the swatch grid has count colours followed by "+" at count and
        // "-" at count + 1.
        int count = PXPaintingManager.colors().size();
        tapItem(swatches, count); // "+" adds the square's colour
        assertEquals(count + 1, PXPaintingManager.colors().size());
        assertEquals(picked, PXPaintingManager.colorAtIndex(count));
        // After the addition the extras shift by one: "+" is now at count + 1 and "-" at count +
        // 2.
        tapItem(swatches, count + 2); // "-" turns on delete mode
        tapItem(swatches, count); // removes the added one
        assertEquals(count, PXPaintingManager.colors().size());
        tapItem(swatches, count + 1); // "-" again: back to picking
        tapItem(swatches, count); // added again
        tapItem(swatches, count + 2); // "-"
        // Picking a swatch closes the picker, so it is reopened before the delete badge is
        // checked.
        tapItem(swatches, 0); // a default swatch is picked and delete mode ends
        click(a, R.id.btn_color);
        View badge = swatches.getChildAt(count).findViewById(R.id.colorSwatchForground);
        assertEquals(View.INVISIBLE, badge.getVisibility());
        tapItem(swatches, count); // picks the added colour rather than removing it
        assertEquals(count + 1, PXPaintingManager.colors().size());
        assertEquals(picked, PXPaintingManager.paintColor());
        click(a, R.id.btn_color);
        tapItem(swatches, 3);
        assertEquals(View.INVISIBLE, picker.getVisibility());
        assertEquals(PXPaintingManager.colorAtIndex(3), PXPaintingManager.paintColor());

        click(a, R.id.btn_color);
        // Dismissing closes the picker and keeps the colour chosen before.
        click(a, R.id.btnColorPickerDismiss);
        assertEquals(View.INVISIBLE, picker.getVisibility());
        assertEquals(PXPaintingManager.colorAtIndex(3), PXPaintingManager.paintColor());
    }

    @Test
    public void menuSharesAfterSaving() {
        PXCanvasActivity a = open(null);
        String name = painting(a).paintingName;
        // Sharing saves the painting's full image first, then starts PXShareActivity with the
        // painting's name.
        menu(a, 0);
        assertTrue(PXPaintingManager.paintingIsExistFullImage(name));
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(PXShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(name, share.getStringExtra("paintingName"));
    }

    @Test
    public void menuStartsANewPaintingAfterAsking() {
        PXCanvasActivity a = open(null);
        PXUIPainting old = painting(a);
        // A layer is added first so the new painting can be shown to start again at one layer.
        tapItem((AdapterView<?>) a.findViewById(R.id.layers_gridview), 0);
        menu(a, 1);
        assertEquals(a.getString(R.string.new_painting_tip), alertMessage());
        // Agreeing replaces the painting object with one under a different name.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNotEquals(old, painting(a));
        assertNotEquals(old.paintingName, painting(a).paintingName);
        assertEquals(1, a.layerCount());
    }

    @Test
    public void backAsksThenSavesAndCloses() {
        PXCanvasActivity a = open(null);
        String name = painting(a).paintingName;
        // Back is sent as a down and up pair; the screen is expected to stay open and ask first.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.Save_and_back), alertMessage());
        // Agreeing saves the full image and finishes the screen.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        assertTrue(PXPaintingManager.paintingIsExistFullImage(name));
    }
}
