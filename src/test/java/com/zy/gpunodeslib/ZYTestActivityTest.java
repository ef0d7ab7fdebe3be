/*
 * Starts ZYTestActivity under Robolectric with a shadowed device surface view and reaches the
 * ZYGPUView held by its layout. The first test clicks the buttons in turn and checks the state
 * each one leaves: the video and sticker lists, the global filter and its lookup image, the
 * padding mode and the started flag. The second test hides a label, a mosaic sticker and a point
 * light and expects isVisible to be false for each. tearDown destroys the GPU environment after
 * every test.
 */
package com.zy.gpunodeslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The library's test screen, as the host starts it: each button reaches its ZYGPUView call. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = com.obtatec.stubs.ShadowDeviceSurfaceView.class)
public class ZYTestActivityTest {
    @After
    public void tearDown() {
        ZYUIUtils.DestroyGPUEnviroment();
    }

    @Test
    public void buttonsReachTheirGPUViewCalls() {
        ZYTestActivity activity = Robolectric.buildActivity(ZYTestActivity.class).setup().get();
        ZYGPUView gpuview = ((ZYGPUViewLayout) activity.findViewById(R.id.test_gpuview_layout)).gpuview;

        activity.findViewById(R.id.btn_addVideo).performClick();
        activity.findViewById(R.id.btn_addVideo).performClick();
        // Each click adds one video, so two clicks give two.
        assertEquals(2, gpuview.videos.size());

        // Sticker, image sticker and label are added in that order, and the last one added is
        // checked as the top sticker each time, giving three stickers in all.
        activity.findViewById(R.id.btn_addSticker).performClick();
        activity.findViewById(R.id.btn_addImageSticker).performClick();
        assertTrue(gpuview.topSticker() instanceof ZYImageSticker);
        activity.findViewById(R.id.btn_addLabel).performClick();
        assertTrue(gpuview.topSticker() instanceof ZYLabel);
        assertEquals(3, gpuview.stickers.size());

        activity.findViewById(R.id.btn_addFilter).performClick();
        assertTrue(gpuview.isOpenGlobalFilter);
        assertEquals("lookup1.png", gpuview.lutImageName);
        activity.findViewById(R.id.btn_removeFilter).performClick();
        assertEquals(-2, gpuview.currentFilterTag);

        activity.findViewById(R.id.btn_changedPaddingMode).performClick();
        // The padding-mode button is checked on videos.get(1), the second of the two videos added
        // above.
        assertEquals(1, gpuview.videos.get(1).paddingMode);

        activity.findViewById(R.id.btn_start).performClick();
        assertTrue(gpuview.starting);
        // Stop is clicked so playback ends before tearDown; nothing is asserted after it.
        activity.findViewById(R.id.btn_stop).performClick();
    }

    /** Touches and selection skip stickers that are not visible; a hidden one is not, timeline or not. */
    @Test
    public void aHiddenStickerIsNotVisibleWithTheTimelineOff() {
        ZYTestActivity activity = Robolectric.buildActivity(ZYTestActivity.class).setup().get();
        ZYGPUView gpuview = ((ZYGPUViewLayout) activity.findViewById(R.id.test_gpuview_layout)).gpuview;
        activity.findViewById(R.id.btn_addLabel).performClick();
        ZYSticker label = gpuview.topSticker();
        // The mosaic and the light are built directly rather than through a button, so that all
        // three kinds are covered.
        ZYMosaicSticker mosaic = new ZYMosaicSticker(new RectF(0, 0, 10, 10));
        ZYLight light = new ZYPointLight(new RectF(0, 0, 10, 10));
        label.setHidden(true);
        mosaic.setHidden(true);
        light.setHidden(true);
        assertFalse(label.isVisible());
        assertFalse(mosaic.isVisible());
        assertFalse(light.isVisible());
    }
}
