/*
 * Holds the state of one tracked pointer: its id, phase and tap count, its current and previous
 * position, time and phase, and the window and view it is delivered to. UIWindow creates and
 * updates these objects.
 */
package com.zy.UIKit;

import android.graphics.PointF;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UITouch {
    public static final float majorRadiusTolerance = 2.0f;

    @Retention(RetentionPolicy.SOURCE)
    public @interface UITouchPhase {
        int UITouchPhaseBegan = 0;
        int UITouchPhaseMoved = 1;
        int UITouchPhaseStationary = 2;
        int UITouchPhaseEnded = 3;
        int UITouchPhaseCancelled = 4;
    }

    public UIWindow window;
    public UIView view;
    public int touchID;
    public int phase;
    public int tapCount;
    public double timestamp;
    public double preTimestamp;
    public int prePhase;
    public float x;
    public float y;
    public float preTouchX;
    public float preTouchY;

    public PointF locationInView(UIView view) {
        return null;
    }

    public PointF previousLocationInView(UIView view) {
        return null;
    }
}
