package com.obtatec.sketchtree.handygridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * GridView whose cells can be dragged. In LONG_PRESS mode it is a plain grid until setMode(TOUCH)
 * (e.g. from a long-click listener) lifts the cell under the finger; in TOUCH mode a touch lifts
 * it at once; NONE never lifts. Cells the adapter's OnItemMovedListener calls fixed are never
 * lifted nor targeted. The lifted cell follows the finger and the grid scrolls while it is held
 * at the top or bottom edge. Where it is dropped decides:
 * - on the middle of another cell (the inner half of its width and height): onItemReleasedOnTop
 *   with that cell's position; the cell stays there until finishOnReleaseOnTop();
 * - elsewhere on another cell: the adapter's onItemMoved(from, to), then onItemReleased with that
 *   cell's position;
 * - anywhere else: onItemReleased with its own position.
 * The adapter's data is not reordered here; the listeners do that.
 */
public class HandyGridView extends GridView implements ICarrier {

    public enum MODE {
        TOUCH, LONG_PRESS, NONE
    }

    private static final int FRAME_MS = 16;

    public ListAdapter mAdapter;

    private OnItemMovedListener mItemMovedListener;
    private OnItemCapturedListener mItemCapturedListener;
    private MODE mMode = MODE.LONG_PRESS;
    private int mScrollSpeed = 750;
    private int mScrollDirection;

    private boolean mPointerDown;
    private float mLastX;
    private float mLastY;

    private View mCaptured;
    private int mCapturedPosition = INVALID_POSITION;
    private float mGrabX;
    private float mGrabY;
    private boolean mReleasedOnTop;

    private final OnceRunnable mEdgeScroller = new OnceRunnable() {
        @Override
        public void onRun() {
            if (mCaptured == null || mReleasedOnTop || mScrollDirection == 0) {
                return;
            }
            int dy = mScrollDirection * Math.max(1, mScrollSpeed * FRAME_MS / 1000);
            if (scrollListByCompat(dy)) {
                onMove(0, dy, 0, 0);
                post(mNextScroll);
            } else {
                onDone();
            }
        }
    };

    // Posting from inside onRun is ignored, so the next step is scheduled from here.
    private final Runnable mNextScroll = new Runnable() {
        @Override
        public void run() {
            mEdgeScroller.postDelaySelf(HandyGridView.this, FRAME_MS);
        }
    };

    public HandyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = adapter;
        mItemMovedListener = adapter instanceof OnItemMovedListener ? (OnItemMovedListener) adapter : null;
    }

    public void setOnItemCapturedListener(OnItemCapturedListener listener) {
        mItemCapturedListener = listener;
    }

    /**
     * Switching to TOUCH while a finger is down lifts the cell under it.
     */
    public void setMode(MODE mode) {
        mMode = mode;
        if (mode == MODE.TOUCH && mPointerDown && mCaptured == null) {
            capture(mLastX, mLastY);
        }
    }

    public boolean isTouchMode() {
        return mMode == MODE.TOUCH;
    }

    public boolean isNoneMode() {
        return mMode == MODE.NONE;
    }

    /**
     * Pixels per second of the scroll while a lifted cell is held at an edge.
     */
    public void setScrollSpeed(int speed) {
        mScrollSpeed = speed;
    }

    /**
     * Ends a drop reported by onItemReleasedOnTop: the cell goes back to its place.
     */
    public void finishOnReleaseOnTop() {
        if (mReleasedOnTop) {
            endDrag();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        mPointerDown = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        mLastX = ev.getX();
        mLastY = ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mMode == MODE.TOUCH && mCaptured == null) {
            capture(ev.getX(), ev.getY());
        }
        return mCaptured != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mCaptured == null) {
            return super.onTouchEvent(ev);
        }
        if (!mReleasedOnTop) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    follow();
                    int edge = getHeight() / 8;
                    mScrollDirection = mLastY < edge ? -1 : (mLastY > getHeight() - edge ? 1 : 0);
                    if (mScrollDirection != 0) {
                        mEdgeScroller.postDelaySelf(this, FRAME_MS);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    release(ev.getX(), ev.getY());
                    break;
                case MotionEvent.ACTION_CANCEL:
                    release(-1, -1);
                    break;
            }
        }
        return true;
    }

    /**
     * The lifted cell is drawn last, above the others.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        int captured = mCaptured == null ? -1 : indexOfChild(mCaptured);
        if (captured < 0 || drawingPosition < captured) {
            return drawingPosition;
        }
        return drawingPosition == childCount - 1 ? captured : drawingPosition + 1;
    }

    /**
     * The grid scrolled by deltaY under the lifted cell, which stays under the finger.
     */
    @Override
    public void onMove(int deltaX, int deltaY, int offsetX, int offsetY) {
        follow();
    }

    @Override
    public void onDone() {
        mScrollDirection = 0;
    }

    private boolean isFixed(int position) {
        return mItemMovedListener != null && mItemMovedListener.isFixed(position);
    }

    /**
     * Index of the child whose laid-out frame holds the point, or -1.
     */
    private int childIndexAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    private void capture(float x, float y) {
        int index = childIndexAt(x, y);
        if (index < 0 || isFixed(getFirstVisiblePosition() + index)) {
            return;
        }
        mCaptured = getChildAt(index);
        mCapturedPosition = getFirstVisiblePosition() + index;
        mGrabX = x - mCaptured.getLeft();
        mGrabY = y - mCaptured.getTop();
        // Keeps the cell from being reused for another position while the grid scrolls.
        mCaptured.setHasTransientState(true);
        invalidate();
        if (mItemCapturedListener != null) {
            mItemCapturedListener.onItemCaptured(mCaptured, mCapturedPosition);
        }
    }

    private void follow() {
        mCaptured.setTranslationX(mLastX - mGrabX - mCaptured.getLeft());
        mCaptured.setTranslationY(mLastY - mGrabY - mCaptured.getTop());
    }

    private void release(float x, float y) {
        mScrollDirection = 0;
        mEdgeScroller.removeSelf(this);
        removeCallbacks(mNextScroll);

        View view = mCaptured;
        int from = mCapturedPosition;
        int to = from;
        int index = childIndexAt(x, y);
        if (index >= 0 && !isFixed(getFirstVisiblePosition() + index)) {
            to = getFirstVisiblePosition() + index;
            View target = getChildAt(index);
            if (to != from
                    && Math.abs(x - (target.getLeft() + target.getRight()) / 2f) < target.getWidth() / 4f
                    && Math.abs(y - (target.getTop() + target.getBottom()) / 2f) < target.getHeight() / 4f) {
                mReleasedOnTop = true;
                if (mItemCapturedListener != null) {
                    mItemCapturedListener.onItemReleasedOnTop(view, to);
                }
                return;
            }
        }

        endDrag();
        if (to != from && mItemMovedListener != null) {
            mItemMovedListener.onItemMoved(from, to);
        }
        if (mItemCapturedListener != null) {
            mItemCapturedListener.onItemReleased(view, to);
        }
    }

    private void endDrag() {
        mCaptured.setTranslationX(0);
        mCaptured.setTranslationY(0);
        mCaptured.setHasTransientState(false);
        mCaptured = null;
        mCapturedPosition = INVALID_POSITION;
        mReleasedOnTop = false;
        invalidate();
    }

    private boolean scrollListByCompat(int dy) {
        if (SdkVerUtils.isAbove19()) {
            if (!canScrollList(dy)) {
                return false;
            }
            scrollListBy(dy);
            return true;
        }
        // Before API 19 AbsListView scrolls through its hidden trackMotionScroll, which answers
        // true when the list is already at its end.
        return !Boolean.TRUE.equals(ReflectUtil.invokeMethod(this, "trackMotionScroll",
                new Object[]{-dy, -dy}, new Class[]{int.class, int.class}));
    }
}
