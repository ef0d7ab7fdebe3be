/*
 * Root view that turns Android MotionEvents into UITouch objects and delivers them to views.
 * Touches live in _touches from pointer down until up or cancel and are matched across events by
 * pointer id, so a pointer keeps reporting to the view it was first hit-tested to. Each event
 * builds a batch in cTouches, then splits it by target view so that every view gets one call
 * carrying only its own touches. A window that is disabled, locked or invisible returns false and
 * leaves the event unconsumed.
 */
package com.zy.UIKit;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class UIWindow extends UIView {
    /**
     * Live touches: added on a down, or on a move from an unknown pointer, and removed on up or
     * cancel; ACTION_DOWN clears the list.
     */
    public List<UITouch> _touches = new ArrayList<>();

    @Override
    public void initType() {
        // The type here must match getType().
        _type = UIWINDOW;
    }

    public UIWindow(RectF frame) {
        super(frame);
    }

    public UIWindow(long rendId){
        super(rendId);
    }

    @Override
    public String coderClassName() {
        return "UIWindow";
    }

    @Override
    public int getType() {
        return UIWINDOW;
    }

    // touches of one event are grouped by their target view before dispatching
    public boolean onTouchEvent(MotionEvent event) {
        if (!_touchEnabled || _touchLocked || visible() == false) {
            return false;
        }
        List<UITouch> cTouches = new ArrayList<>();
        int pointCnt = event.getPointerCount();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                //new coming touch(s)
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // The first finger of a gesture starts from an empty list, so any touches
                    // still listed from an earlier gesture are dropped.
                    _touches.clear();
                }
                for (int i = 0; i < pointCnt; i++){
                    int id = event.getPointerId(i);
                    MotionEvent.PointerCoords eventControl = new MotionEvent.PointerCoords();
                    event.getPointerCoords(i, eventControl);
                    // Only the pointer at the action index is new, since the others are already
                    // tracked, so this loop creates at most one touch.
                    if (i != event.getActionIndex()) {
                        continue;
                    }
                    UIView target = (UIView)hitTest(new PointF(eventControl.x, eventControl.y), event);
                    // A miss falls back to the window itself, so target is never null below.
                    if (target == null) {
                        target = this;
                    }

                    if (target != null) {
                        PointF P = new PointF(eventControl.x, eventControl.y);
                        // Coordinates arrive in window space and are converted into the target
                        // view's space.
                        P = convertPointTo(P, target);
                        UITouch touch = new UITouch();
                        touch.window = window();
                        touch.view = target;
                        touch.touchID = id;
                        touch.phase = UITouch.UITouchPhase.UITouchPhaseBegan;
                        touch.tapCount = 1;
                        // Seconds from System.nanoTime(): 2,500,000,000 ns gives 2.5.
                        touch.timestamp = System.nanoTime() / 1000000000.0;
                        touch.x = P.x;
                        touch.y = P.y;
                        // The previous values start equal to the current ones, so the first move
                        // measures its change from the down point.
                        touch.preTouchX = P.x;
                        touch.preTouchY = P.y;
                        touch.preTimestamp = touch.timestamp;
                        touch.prePhase = touch.phase;
                        _touches.add(touch);
                        cTouches.add(touch);
                    }
                }

                if (cTouches.size() == 1) {
                    UITouch touch = cTouches.get(0);
                    touch.view.touchesBegan(cTouches, event);
                } else if (cTouches.size() > 1) {
                    // Groups by view: take the first remaining touch, pull every later touch with
                    // the same view into touchQueue in order, dispatch, and repeat. For example
                    // A(v1), B(v2), C(v1) sends [A, C] to v1 and leaves [B], which the single case
                    // below sends. touchQueue is cleared and reused, so a view must not keep the
                    // list after its call.
                    List<UITouch> touchQueue = new ArrayList<>();
                    while (cTouches.size() > 1) {
                        touchQueue.clear();
                        UITouch tu = cTouches.remove(0);
                        touchQueue.add(tu);
                        for (int k = 0; k < cTouches.size(); ) {
                            UITouch ck = cTouches.get(k);
                            if (ck.view == tu.view) {
                                touchQueue.add(ck);
                                cTouches.remove(k);
                            } else {
                                k++;
                            }
                        }

                        tu.view.touchesBegan(touchQueue, event);
                    }

                    // The loop stops with one touch left when the last group holds a single touch;
                    // that touch is sent alone here.
                    if (cTouches.size() == 1) {
                        UITouch touch = cTouches.get(0);
                        touch.view.touchesBegan(cTouches, event);
                    }
                }

                return true;
            case MotionEvent.ACTION_MOVE:
                // A move event reports every active pointer, so each one is updated, not just the
                // one at the action index.
                for (int i = 0; i < pointCnt; i++){
                    int id = event.getPointerId(i);
                    MotionEvent.PointerCoords eventControl = new MotionEvent.PointerCoords();
                    event.getPointerCoords(i, eventControl);
                    UITouch touch = null;

                    for (int m = 0; m < _touches.size(); m++) {
                        UITouch t = _touches.get(m);
                        if (t.touchID == id) {
                            touch = t;
                            break;
                        }
                    }

                    // A pointer with no tracked touch is hit-tested now. Its fields are still at
                    // their defaults, so its first update records a previous position of (0, 0), a
                    // previous time of 0 and a previous phase of Began (0).
                    if (touch == null) {
                        UIView target = (UIView)hitTest(new PointF(eventControl.x, eventControl.y), event);
                        if (target == null) {
                            target = this;
                        }

                        if (target != null) {
                            touch = new UITouch();
                            touch.touchID = id;
                            touch.tapCount = 1;
                            touch.window = window();
                            touch.view = target;
                            _touches.add(touch);
                        }
                    }

                    if (touch != null) {
                        cTouches.add(touch);
                        // Current values are copied to the previous ones before being overwritten,
                        // and the view stays the one chosen when the touch was created, even when
                        // the pointer leaves it.
                        touch.prePhase = touch.phase;
                        touch.preTimestamp = touch.timestamp;
                        touch.preTouchX = touch.x;
                        touch.preTouchY = touch.y;

                        PointF P = new PointF(eventControl.x, eventControl.y);
                        P = convertPointTo(P, touch.view);
                        touch.phase = UITouch.UITouchPhase.UITouchPhaseMoved;
                        touch.timestamp = System.nanoTime() / 1000000000.0;
                        touch.x = P.x;
                        touch.y = P.y;
                    }
                }

                // Uses the same per-view grouping as for new touches.
                if (cTouches.size() == 1) {
                    UITouch touch = cTouches.get(0);
                    touch.view.touchesMoved(cTouches, event);
                } else if (cTouches.size() > 1) {
                    List<UITouch> touchQueue = new ArrayList<>();

                    while (cTouches.size() > 1) {
                        touchQueue.clear();
                        UITouch tu = cTouches.remove(0);
                        touchQueue.add(tu);
                        for (int k = 0; k < cTouches.size(); ) {
                            UITouch ck = cTouches.get(k);
                            if (ck.view == tu.view) {
                                touchQueue.add(ck);
                                cTouches.remove(k);
                            } else {
                                k++;
                            }
                        }

                        tu.view.touchesMoved(touchQueue, event);
                    }

                    if (cTouches.size() == 1) {
                        UITouch touch = cTouches.get(0);
                        touch.view.touchesMoved(cTouches, event);
                    }
                }

                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                for (int i = 0; i < pointCnt; i++){
                    int id = event.getPointerId(i);
                    MotionEvent.PointerCoords eventControl = new MotionEvent.PointerCoords();
                    event.getPointerCoords(i, eventControl);
                    UITouch touch = null;
                    // Only the lifted pointer ends; the others stay in _touches.
                    if (i != event.getActionIndex()) {
                        continue;
                    }
                    for (int m = 0; m < _touches.size(); m++) {
                        UITouch t = _touches.get(m);
                        if (t.touchID == id) {
                            // The match is removed and the search stops at once, so no index is
                            // skipped.
                            _touches.remove(m);
                            touch = t;
                            break;
                        }
                    }

                    // The ended touch is sent with the position, time and phase from its last
                    // update; this branch does not change them.
                    if (touch != null) {
                        cTouches.add(touch);
                    }
                }

                if (cTouches.size() == 1) {
                    UITouch touch = cTouches.get(0);
                    touch.view.touchesEnded(cTouches, event);
                } else if (cTouches.size() > 1) {
                    List<UITouch> touchQueue = new ArrayList<>();
                    while (cTouches.size() > 1) {
                        touchQueue.clear();
                        UITouch tu = cTouches.remove(0);
                        touchQueue.add(tu);
                        for (int k = 0; k < cTouches.size(); ) {
                            UITouch ck = cTouches.get(k);
                            if (ck.view == tu.view) {
                                touchQueue.add(ck);
                                cTouches.remove(k);
                            } else {
                                k++;
                            }
                        }

                        tu.view.touchesEnded(touchQueue, event);
                    }

                    if (cTouches.size() == 1) {
                        UITouch touch = cTouches.get(0);
                        touch.view.touchesEnded(cTouches, event);
                    }
                }

                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends every tracked pointer in the event, not just the one at the action
                // index.
                for (int i = 0; i < pointCnt; i++){
                    int id = event.getPointerId(i);
                    MotionEvent.PointerCoords eventControl = new MotionEvent.PointerCoords();
                    event.getPointerCoords(i, eventControl);
                    UITouch touch = null;
                    for (int m = 0; m < _touches.size(); m++) {
                        UITouch t = _touches.get(m);
                        if (t.touchID == id) {
                            _touches.remove(m);
                            touch = t;
                            break;
                        }
                    }
                    if (touch != null) {
                        cTouches.add(touch);
                    }
                }

                if (cTouches.size() == 1) {
                    UITouch touch = cTouches.get(0);
                    touch.view.touchesCancelled(cTouches, event);
                } else if (cTouches.size() > 1) {
                    List<UITouch> touchQueue = new ArrayList<>();

                    while (cTouches.size() > 1) {
                        touchQueue.clear();
                        UITouch tu = cTouches.remove(0);
                        touchQueue.add(tu);
                        for (int k = 0; k < cTouches.size(); ) {
                            UITouch ck = cTouches.get(k);
                            if (ck.view == tu.view) {
                                touchQueue.add(ck);
                                cTouches.remove(k);
                            } else {
                                k++;
                            }
                        }

                        tu.view.touchesCancelled(touchQueue, event);
                    }

                    if (cTouches.size() == 1) {
                        UITouch touch = cTouches.get(0);
                        touch.view.touchesCancelled(cTouches, event);
                    }
                }
                return true;
        }

        // Other actions are reported as consumed, with no delivery.
        return true;
    }
}
