/*
 * Tests that releasing a UIView also releases each of its subviews, and that NSTextAttr's encoder
 * writes a nested object as a JSON string.
 */
package com.zy.UIKit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.RectF;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The view tree and the JSON that the video editor's drafts are written in. */
@RunWith(RobolectricTestRunner.class)
public class UIKitTest {

    @Test
    public void releasingAViewReleasesEachSubview() {
        UIView parent = new UIView(new RectF(0, 0, 100, 100));
        UIView first = new UIView(new RectF(0, 0, 10, 10));
        UIView second = new UIView(new RectF(0, 0, 10, 10));
        parent.addSubView(first);
        parent.addSubView(second);
        parent.release();
        // Once the parent is released, neither child keeps a layer.
        assertNull(first.getLayer());
        assertNull(second.getLayer());
    }

    @Test
    public void aNestedObjectIsWrittenAsOneJsonString() throws Exception {
        final NSTextAttr inner = new NSTextAttr();
        NSTextAttr outer = new NSTextAttr() {
            @Override
            public void updateEncoder() {
                super.updateEncoder();
                // The subclass adds the inner object after the fields the base class encodes.
                encodeObject(inner, "inner");
            }
        };
        // The "inner" field holds a string equal to inner.encode(), not a nested JSON object.
        assertEquals(inner.encode(), new JSONObject(outer.encode()).getString("inner"));
    }
}
