package com.obtatec.sketchtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** Screens that no other screen opens, started by the host as the manifest registers them. */
@RunWith(RobolectricTestRunner.class)
public class UnopenedScreensTest {
    @Test
    public void settingShowsItsLayoutAndSlidesOutOnFinish() {
        PXSettingActivity activity = Robolectric.buildActivity(PXSettingActivity.class).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.settings), ((TextView) root.getChildAt(0)).getText().toString());
        activity.finish();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.anim_silent, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_bottom_out, shadow.getPendingTransitionExitAnimationResourceId());
    }
}
