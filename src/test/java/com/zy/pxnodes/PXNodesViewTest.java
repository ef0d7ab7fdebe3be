/*
 * Drives PXNodesView's renderer by hand under Robolectric. The device is set to report GL ES 3.0
 * before the view is built, and the private renderer is read by reflection. onSurfaceCreated is
 * then called twice, as when a context is created again. After each call the view's projection
 * must equal the renderer's, so the view follows the newest canvas.
 */
package com.zy.pxnodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PXNodesViewTest {

    /** A GL context lost on pause makes the renderer create its canvas again; events must reach the new one. */
    @Test
    public void aRecreatedSurfaceMovesTheViewToTheNewCanvas() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConfigurationInfo gles3 = new ConfigurationInfo();
        // In reqGlEsVersion the major version sits in the upper 16 bits, so 0x30000 means 3.0.
        gles3.reqGlEsVersion = 0x30000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles3);
        PXNodesView view = new PXNodesView(context);
        PXNodesView.PXGPURenderer renderer = ReflectionHelpers.getField(view, "mGLRenderer");
        renderer.onSurfaceCreated(null, null);
        long first = renderer.getProjection();
        // The first handover to the view is polled for, in 20 ms steps for up to 5 s, before the
        // assert.
        long deadline = SystemClock.uptimeMillis() + 5000;
        while (view.getProjection() != first && SystemClock.uptimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(first, view.getProjection());

        // After the second creation there is no polling: the view must already hold the new
        // projection when onSurfaceCreated returns.
        renderer.onSurfaceCreated(null, null);
        assertNotEquals(first, renderer.getProjection());
        assertEquals(renderer.getProjection(), view.getProjection());
    }
}
