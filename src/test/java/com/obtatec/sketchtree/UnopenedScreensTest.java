/*
 * Starts the screens that no other screen opens, in the way the manifest declares them.
 * NativeCalls replaces the GPU library's native methods with stubs and logs each call as text in
 * one static list, which the tests compare. The home tests cover GPU setup and teardown, and the
 * storage permission that gates the canvas button. The other tests cover the setting screen's
 * finish animation and the colour picker, whose wheel drives the square through native calls.
 */
package com.obtatec.sketchtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtatec.sketchtree.colorpicker.ColorPickerActivity;
import com.obtatec.sketchtree.colorpicker.ColorSquare;
import com.obtatec.sketchtree.colorpicker.ColorWheel;
import com.zy.gpunodeslib.ZYNativeLib;
import com.zy.gpunodeslib.ZYUIUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Screens that no other screen opens, started by the host as the manifest registers them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UnopenedScreensTest.NativeCalls.class)
public class UnopenedScreensTest {
    /** Records the GPU library's native calls these screens make (the host has no engine). */
    @Implements(ZYNativeLib.class)
    public static class NativeCalls {
        /**
         * Shared by every test in this class; tearDown empties it so each test's expected list
         * starts from nothing.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void ZYNativeAddAssetsSubFolder(String folder) { calls.add("folder " + folder); }
        @Implementation
        protected static long createEffectView() { return 7; }
        @Implementation
        protected static void effectViewSetSourceSize(long view, int width, int height) { calls.add("size " + view); }
        @Implementation
        protected static long createZYValueWithFloat(float value) { calls.add("value " + value); return 0; }
        @Implementation
        protected static void effectViewSetSourceParamValue(long view, String key, long value) { calls.add(key + " " + view); }
        @Implementation
        protected static void ZYRelease(long instance) {
            if (instance != 0) calls.add("release " + instance); // others' handles are 0 here (no engine)
        }
    }

    @After
    public void tearDown() {
        // Home sets up the GPU core; tearing it down after each test keeps one test's setup from
        // carrying into the next.
        ZYUIUtils.DestroyGPUEnviroment();
        NativeCalls.calls.clear();
    }

    @Test
    public void homeSetsUpTheGPUAndOpensCanvasAndGalleryOnceWriteIsHeld() {
        ActivityController<PXHomeActivity> controller = Robolectric.buildActivity(PXHomeActivity.class).setup();
        PXHomeActivity activity = controller.get();
        assertNotNull(ZYUIUtils.gpuCore);
        // Setting up the GPU registers five asset subfolders in this order, and these are the only
        // native calls made before any button is pressed.
        assertEquals(Arrays.asList("folder images", "folder textures", "folder luts8", "folder gifs", "folder fonts"), NativeCalls.calls);

        ShadowActivity shadow = Shadows.shadowOf(activity);
        activity.findViewById(R.id.btnHomeEditPainting).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        // Without the write permission, the canvas button only starts the system permission
        // request.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        // There is no second started activity, so the canvas was not opened before the grant.
        assertNull(shadow.getNextStartedActivity());

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btnHomeEditPainting).performClick();
        // Once write is granted, the same button opens the canvas.
        assertEquals(PXCanvasActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btnHomeGallery).performClick();
        assertEquals(PXGalleryActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        controller.destroy();
        // Destroying home tears the GPU core down again.
        assertNull(ZYUIUtils.gpuCore);
    }

    @Test
    public void homeWarnsAndClosesWhenWriteIsDenied() {
        PXHomeActivity activity = Robolectric.buildActivity(PXHomeActivity.class).setup().get();
        // The system's answer is delivered by hand as a denial for home's request code.
        activity.onRequestPermissionsResult(PXHomeActivity.EXTERNAL_STORAGE_PERMISSION,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the warning closes home; the looper is idled first so the queued finish runs.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingShowsItsLayoutAndSlidesOutOnFinish() {
        PXSettingActivity activity = Robolectric.buildActivity(PXSettingActivity.class).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.settings), ((TextView) root.getChildAt(0)).getText().toString());
        activity.finish();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertTrue(activity.isFinishing());
        // finish() sets its own transition: a silent enter and the settings sliding out at the
        // bottom.
        assertEquals(R.anim.anim_silent, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_bottom_out, shadow.getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void colorPickerWheelDrivesTheSquareThroughItsLifecycle() {
        ActivityController<ColorPickerActivity> controller = Robolectric.buildActivity(ColorPickerActivity.class).setup();
        ColorSquare square = controller.get().findViewById(R.id.colorsquare);
        ColorWheel wheel = controller.get().findViewById(R.id.colorwheel);
        // The layout wires the wheel to this square, so the wheel's changes reach it.
        assertSame(square, wheel.mColorSquare);

        // a touch straight below the wheel's centre is a quarter turn: hue 0.25
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, wheel.getHeight(), 0));
        controller.pause().stop().destroy();
        // Each entry traces to one stub: "size 7" is the square's effect view (handle 7) getting
        // its size, "value 0.25" is the hue wrapped as a float, "hue 7" sets it under key "hue",
        // and "release 7" frees the view on destroy.
        assertEquals(Arrays.asList("size 7", "value 0.25", "hue 7", "release 7"), NativeCalls.calls);
    }
}
