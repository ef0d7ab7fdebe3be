/*
 * Declares the touch callbacks a view receives, each with its batch of touches and the raw event,
 * plus point containment and hit-testing.
 */
package com.zy.UIKit;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.List;

public interface UITouchDelegate {
    void touchesBegan(List<UITouch> touches, MotionEvent event);
    void touchesMoved(List<UITouch> touches, MotionEvent event);
    void touchesEnded(List<UITouch> touches, MotionEvent event);
    void touchesCancelled(List<UITouch> touches, MotionEvent event);

     boolean pointInside(PointF point, MotionEvent event);
     UIObject hitTest(PointF point, MotionEvent event);
}
