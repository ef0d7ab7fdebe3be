/*
 * Hosts a SurfaceView for rendering and, over it, an overlay that lets the user select, move,
 * scale, rotate and delete stickers (UIView objects) by touch. The outer layout forwards
 * selection, locking and sizing calls to its UITouchView. That view owns an IHGLSurfaceView whose
 * holder callbacks register the outer layout with UIKitUtils.render() and request a relayout.
 * Touches flow from onTouchEvent through the selfHandle* methods into onTouchDown,
 * handlecurrentActionMode and onTouchUp, which change the selected UIView and report each step to
 * the UIEventListener. Two one-shot timer threads post click and long-press messages back to a
 * Handler on the touch view's thread. setWindowController binds the editor and this surface to
 * each other, and onDestroy undoes that binding.
 */
package com.zy.videoeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.zy.UIKit.UIKitUtils;
import com.zy.UIKit.UIObject;
import com.zy.UIKit.UIView;
import com.zy.UIKit.UIWindowControllerImp;
import com.zy.UIKit.UIWindowSurfaceImp;
import com.zy.gpunodeslib.R;
import com.zy.gpunodeslib.ResourcesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Outer container; each of its public operations forwards to mTouchView and does nothing, or logs
 * and returns an empty value, when mTouchView is null.
 */
public class IHWindowSurface extends RelativeLayout implements UIWindowSurfaceImp {

    /**
     * Created in every constructor and added as a child before configLayouts gives it centered
     * MATCH_PARENT layout params.
     */
    public UITouchView mTouchView;

    /**
     * Aspect-ratio pair passed to the touch view's onMeasure; while either is 0, as at
     * construction, the touch view takes the full size it is offered.
     */
    public int windowWidth = 0;
    public int windowHeight = 0;

    /**
     * The editor bound by setWindowController; it is also handed to the touch view, which keeps
     * its own reference in mVideoEditor.
     */
    private IHVideoEditor mProjection = null;

    /**
     * Each constructor mirrors a RelativeLayout constructor and builds the touch view with the
     * same arguments, so attributes from XML reach it too.
     */
    public IHWindowSurface(Context context) {
        super(context);
        mTouchView = new UITouchView(context);
        addView(mTouchView);
        configLayouts();
    }

    public IHWindowSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchView = new UITouchView(context, attrs);
        addView(mTouchView);
        configLayouts();
    }

    public IHWindowSurface(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchView = new UITouchView(context, attrs, defStyle);
        addView(mTouchView);
        configLayouts();
    }

    public IHWindowSurface(Context context, AttributeSet attrs, int defStyle, int defStyle2) {
        super(context, attrs, defStyle, defStyle2);
        mTouchView = new UITouchView(context, attrs, defStyle, defStyle2);
        addView(mTouchView);
        configLayouts();
    }

    /**
     * Uses dataSetDimension rather than setDimension, so the (still zero) ratio is stored without
     * requesting a layout pass during construction.
     */
    private void configLayouts() {
        mTouchView.dataSetDimension(windowWidth, windowHeight);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTouchView.setLayoutParams(layoutParams);
    }

    // -- UIWindowSurfaceImp ----------------------------------
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
    // --------------------------------------------------------

    public void setWindowController(UIWindowControllerImp projection) {
        // The cast accepts null, but any non-null controller that is not an IHVideoEditor throws
        // ClassCastException here; on success the editor gets a back-reference to this surface
        // through mDisplay.
        mProjection = (IHVideoEditor) projection;
        if (mProjection != null) {
            mProjection.mDisplay = this;
        }
        if (mTouchView != null) {
            // With null the touch view drops its selection and handle; with an editor it pushes
            // getWidth()/getHeight(), which are 0 if this runs before the first layout.
            mTouchView.setVideoEditor(mProjection);
        }
    }

    public UIWindowControllerImp getWindowController() {
        return mProjection;
    }

    /**
     * setDimension also calls requestLayout, so the touch view is re-measured with the new ratio;
     * for example 16 by 9 offered 1080x1920 measures to 1080x607.
     */
    public void setWindowDimension(int width, int height) {
        windowWidth = width;
        windowHeight = height;
        if (mTouchView != null) {
            mTouchView.setDimension(width, height);
        }
    }

    /**
     * Returns the SurfaceHolder of the inner surface view typed as Object, for the renderer to
     * attach to.
     */
    public Object getSurface() {
        if (mTouchView != null) {
            return mTouchView.mSurfaceView.getHolder();
        }
        ResourcesUtils.pprintln("ZYGPUDisplayView", "ERROR: getSurface failed!");
        return null;
    }

    /**
     * frame[2] and frame[3] are the visible width and height recorded at the touch view's last
     * layout or size change, not the surface buffer size.
     */
    public Size getSurfaceSize() {
        if (mTouchView != null) {
            return new Size(mTouchView.frame[2], mTouchView.frame[3]);
        }
        ResourcesUtils.pprintln("ZYGPUDisplayView", "ERROR: getSufaceSize failed! touchView be destroyed.");
        return new Size(0, 0);
    }

    /**
     * Measures this outer layout, not the touch view: its own size minus padding, for example 1080
     * wide with 20 left and right padding gives 1040.
     */
    public Size getHolderSize() {
        int curWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int curHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        return new Size(curWidth, curHeight);
    }

    /**
     * The touch view is torn down before the editor is unbound from it, and the render's surface
     * registration, if it still points at this surface, is cleared last.
     */
    public void onDestroy() {
        mProjection = null; // 解绑 projection
        if (mTouchView != null) {
            mTouchView.onDestroy();
            mTouchView.setVideoEditor(null);
        }
        // The renderer's registration is cleared only while it still points at this surface, so a
        // surface registered later by another window is left in place.
        if (UIKitUtils.render().getWindowSurface() == this) {
            UIKitUtils.render().setWindowSurface(null);
        }
    }

    /**
     * The selection is dropped before locking so no outline or handle stays drawn while touches
     * are ignored.
     */
    public void lockTouch() {
        if (mTouchView != null) {
            mTouchView.selectSticker(null);
            mTouchView.lockTouch();
        }
    }

    public void unlockTouch() {
        if (mTouchView != null) {
            mTouchView.unlockTouch();
        }
    }

    /**
     * A null or invisible view clears the current selection, as selectSticker decides.
     */
    @Override
    public void selectView(UIView view) {
        if (mTouchView != null) {
            mTouchView.selectSticker(view);
        }
    }

    /**
     * Unlike selectView, a null or invisible view is ignored here and the current selection stays.
     */
    @Override
    public void updateView(UIView view) {
        if (mTouchView != null) {
            mTouchView.updateSticker(view);
        }
    }

    /**
     * Callbacks IHGLSurfaceView makes from its SurfaceHolder callbacks; UITouchView implements
     * them to request relayout.
     */
    public interface GLSurfaceListener {
        void glSurfaceOnCreated();
        void glSurfaceOnChanged(int width, int height);
        void glSurfaceOnDestroyed();
    }
    static {
        // Runs once when the class is initialized; if the native library cannot be found,
        // UnsatisfiedLinkError is thrown at that point.
        System.loadLibrary("gpunodes_native");
    }

    /**
     * Inner, non-static class so it and its nested classes can reach IHWindowSurface.this. Its
     * child surface view shows the rendered scene, and dispatchDraw paints sticker outlines and
     * handles on top. currentActionMode records which gesture is in progress between down, move
     * and up.
     */
    public class UITouchView extends RelativeLayout implements IHWindowSurface.GLSurfaceListener {
        /**
         * Values of currentActionMode, also passed to the listener's windowOnTouchDown/Move/Up;
         * TOUCH_CLICK is set only by onTouchUp, when a drag on a sticker ended within touchSlop.
         */
        public static final int TOUCH_DRAG = 1;
        public static final int TOUCH_ZOOM_WITH_TWO_FINGER = 2;    // 双指同时点击
        public static final int TOUCH_HANDLER = 3;
        public static final int TOUCH_CLICK = 4;
        public static final int TOUCH_NONE = 0;

        /**
         * Corner handles drawn around the selected sticker; configureHandlers fills it, and
         * setTool replaces an icon or appends a handle.
         */
        public List<IHVideoEditor.UIHandler> handlers = null;
        /**
         * Holds left, top, width and height of the local visible rect, refreshed in onLayout and
         * onSizeChanged; onDestroy sets it to null.
         */
        public int[] frame = new int[4];    // location + size
        /**
         * The size set by setRect, updated at once even though frame changes only after the next
         * layout.
         */
        public int displayWidth = 0;
        public int displayHeight = 0;
        public int renderWidth = 0;
        public int renderHeight = 0;

        /**
         * Set on touch down or second-pointer down and reset to TOUCH_NONE on up, on pointer up
         * and on every event while touch is locked.
         */
        private int currentActionMode = TOUCH_NONE;
        /**
         * The selected sticker: the target of drags, handles and two-finger zoom, and the one
         * drawn with handles.
         */
        public UIView handlingSticker = null;
        /**
         * Handle hit on the last touch down, or null; it selects the TOUCH_HANDLER path.
         */
        private IHVideoEditor.UIHandler currentHandler = null;
        /*
         below variations are following the current handling sticker's data, they
         are using for zooming and rotating and moving.
         */
        public UIView currentFrontSticker = null; // 显示在最前面

        public boolean showHandler = true;
        /**
         * While true, onTouchEvent clears selection and mode on every event and only the
         * listener's window callbacks are notified.
         */
        public boolean touchLocked = false;
        /**
         * While true, onTouchEvent hands every event straight to RelativeLayout without any
         * processing of its own.
         */
        private boolean highestLevelTouchLocked = false;
        /**
         * While true, no handles are drawn or hit, and drags and zooms are reported to the
         * listener but leave the sticker in place.
         */
        public boolean handlerLocked = false;

        private boolean showAllBorders = false;
        /**
         * First-pointer position at the last down, the origin for drag offsets and for the
         * touchSlop tests.
         */
        private float downX, downY;
        private float oldDistance = 0f;         // 开始操作时两只手指之间的距离
        private float oldRotation = 0;          // 开始操作时两只手指之间的夹角
        /**
         * Snapshot of the sticker's scale at the gesture start; the new scale is this times the
         * ratio of the current to the starting finger distance.
         */
        private float currentStickerScale = 1f; // 坐标缩放值
        private float currentStickerAngle = 0;  // sticker的旋转角度
        /**
         * Only right and bottom are copied, at touch down, and serve as the unscaled width and
         * height that zooming multiplies.
         */
        private RectF currentStickerBounds = new RectF(0, 0, 0, 0);
        /**
         * Width and height taken when a second finger lands, the base size for resizing UIMOSAIC
         * stickers.
         */
        private PointF currentStickerSize = new PointF(0, 0);
        private PointF currentStickerCenter = new PointF(0, 0);
        private PointF currentStickerTranslation = new PointF(0, 0);
        private final Paint handlerPaint = new Paint();
        private final Paint dashPaint = new Paint();
        private final Paint solidPaint = new Paint();
        /**
         * Reused corner buffer so drawing does not allocate an array per sticker each frame.
         */
        private final float[] stickerPoints = new float[8];
        private Handler invalidateHandler = null;
        /**
         * Overwritten in init with the platform's scaled touch slop.
         */
        private int touchSlop = 2;    // 判断触摸屏幕时手指是否移动
        /**
         * Becomes true once the first pointer moves past touchSlop or any pointer lifts, and stops
         * the following up from counting as a click.
         */
        private boolean touchMoving = false;
        private boolean touchScaling = false;
        // 连续点击次数
        private int clickCount = 0;
        // 连续点击或长按事件的响应处理
        private Handler touchEventHandler = null;
        /**
         * One-shot timers: clickThread posts message 0 after clickDuration, and longPressThread
         * posts message 1 after longPressDuration.
         */
        private TouchEventThread clickThread = null;
        private TouchEventThread longPressThread = null;

        /**
         * True from the first counted tap until message 0 arrives; while true, a new down keeps
         * clickCount so a second tap can make a double click.
         */
        private boolean onClickThread = false;
        /**
         * Set by message 1 once the long press fires, and cleared on the next down, pointer down,
         * up or cancel.
         */
        private boolean onLongPressThread = false;
        /**
         * A copy made with MotionEvent.obtain, since the system may reuse the original after
         * dispatch; the blank-click and blank-long-press callbacks receive it later.
         */
        private MotionEvent currentEvent = null;
        private long touchDownTime, touchUpTime;
        /**
         * The click window is measured from the first tap's up, so a second tap must land within
         * 200 ms of it.
         */
        private long clickDuration = 200;		// 判断点击时间的边界值 ms
        private long longPressDuration = 500;   // 判断长按的时间边界值
        private int allVideosPaddingMode = -1;	// 对应所有视频素材的填充方式
		private int allVideosRotationMode = -1;	// 对应所有视频素材的旋转模式

        public IHGLSurfaceView mSurfaceView = null;  // 显示渲染场景的 surface view
        public int mSurfaceWidth = 0;
        public int mSurfaceHeight = 0;
        /**
         * The last ratio applied by setViewRatio; repeating the same value returns early.
         */
        public float mRatio = 0;                // 画面长宽比
        /**
         * While true, onTouchDown drops any selection and reports nothing.
         */
        private boolean starting = false;

        public IHVideoEditor mVideoEditor = null;
        private IHVideoEditor.UIEventListener mTouchEventListener = null;

        /**
         * Tracks window focus: false while focused, true otherwise.
         */
        public boolean pausing = true;
        private Handler timerHandler = new Handler();

        public UITouchView(Context context) {
            super(context);
            init(context, null);
        }

        public UITouchView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context, attrs);
        }

        public UITouchView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init(context, attrs);
        }

        public UITouchView(Context context, AttributeSet attrs, int defStyle, int defStyle2) {
            super(context, attrs, defStyle, defStyle2);
            init(context, attrs);
        }

        /**
         * Builds the child surface view and registers itself as its listener, then sets up the
         * overlay paints, slop and handles, and finally the Handler that receives timer messages.
         */
        private void init(Context context, AttributeSet attrs) {
            ResourcesUtils.pprintln("ZYGPUDisplayView", "-----create display view.");
            mSurfaceView = new IHWindowSurface.UITouchView.IHGLSurfaceView(context, attrs);  // even attrs is null
            mSurfaceView.surfaceListener = this;
            addView(mSurfaceView);
            // 设置交换链背景为透明
            mSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);

            // SurfaceView 不置于所有视图的顶部
            mSurfaceView.setZOrderOnTop(false);

            // handlerPaint draws handle icons and outlines of hidden stickers, while dashPaint
            // draws dashed outlines of the selected and of visible stickers.
            handlerPaint.setStyle(Paint.Style.STROKE);
            handlerPaint.setAntiAlias(true);
            handlerPaint.setStrokeWidth(2);
            handlerPaint.setColor(Color.parseColor("#e6e6e6"));
            dashPaint.setStyle(Paint.Style.STROKE);
            dashPaint.setAntiAlias(true);
            dashPaint.setStrokeWidth(2);
            dashPaint.setColor(Color.parseColor("#e6e6e6"));
            // Dash pattern of 6 pixels drawn followed by 4 skipped.
            float[] intervals = new float[]{6, 4};	// measured by pixel
            dashPaint.setPathEffect(new DashPathEffect(intervals, 0));
            solidPaint.setStyle(Paint.Style.STROKE);
            solidPaint.setAntiAlias(true);
            solidPaint.setStrokeWidth(2);
            solidPaint.setColor(Color.parseColor("#e6e6e6"));

            // The scaled slop depends on screen density, so the same finger movement counts as a
            // move on any screen.
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

            // Must run before the first draw or touch, since both iterate the handles list.
            configureHandlers();

            // 消息 0: 点击判定结束; 消息 1: 长按触发
            touchEventHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 0) {
                        if (clickCount == 1) {
                            if (mTouchEventListener != null) {
                                if (handlingSticker != null) {
                                    mTouchEventListener.uiOnClicked(handlingSticker);
                                } else {
                                    mTouchEventListener.windowOnBlankClicked(currentEvent);
                                }
                            }
                        } else if (clickCount == 2) {
                            if (mTouchEventListener != null) {
                                if (handlingSticker != null) {
                                    mTouchEventListener.uiOnDoubleClicked(handlingSticker);
                                } else {
                                    mTouchEventListener.windowOnBlankDoubleClicked(currentEvent);
                                }
                            }
                        }
                        // Clearing clickThread lets the next counted up start a fresh click timer.
                        clickThread = null;
                        onClickThread = false;
                        clickCount = 0;
                    } else if (msg.what == 1) {
                        // Set before the callbacks so that moves and the up that follow are
                        // treated as long-press moves and long-press end.
                        onLongPressThread = true;
                        if (mTouchEventListener != null) {
                            if (handlingSticker != null) {
                                if (handlingSticker != null) {
									handlingSticker.endAnimation();
                                }
                                mTouchEventListener.uiOnLongPress(handlingSticker);
                            } else {
                                mTouchEventListener.windowOnBlankLongPress(currentEvent);
                            }
                        }
                    }
                }
            };
        }

        /**
         * Builds the handles only while the list is null, so calling it again after
         * deleteHandlers, which only empties the list, adds nothing back. The delete handle sits
         * at the top-left corner and the scale handle at the bottom-right.
         */
        private void configureHandlers() {
            if (handlers == null) {
                handlers = new ArrayList<>(1 + 3);

                IHVideoEditor.UIHandler deleteHandler = new IHVideoEditor.UIHandler(ContextCompat.getDrawable(getContext(), R.drawable.test_sticker_handler_close), IHVideoEditor.UIHandler.HANDLER_LEFT_TOP);
                IHVideoEditor.UIHandler scaleHandler = new IHVideoEditor.UIHandler(ContextCompat.getDrawable(getContext(), R.drawable.test_sticker_handler_scale), IHVideoEditor.UIHandler.HANDLER_RIGHT_BOTOM);
                handlers.clear();
                handlers.add(deleteHandler);
                handlers.add(scaleHandler);
            }
        }

        /**
         * Empties the list rather than nulling it, so drawing and hit tests keep working and
         * simply find no handles.
         */
        public void deleteHandlers() {
            currentHandler = null;
            handlers.clear();
        }

        /**
         * Looks for the first handle whose toolType matches; if one is found only its icon
         * changes, otherwise a new handle with that icon is appended, so repeated calls with one
         * type do not add duplicates.
         */
        public void setTool(Drawable icon, int toolType) {
            IHVideoEditor.UIHandler found = null;
            for (IHVideoEditor.UIHandler h : handlers) {
                if (h.toolType == toolType) {
                    found = h;
                    break;
                }
            }
            if (found != null) {
                found.setDrawable(icon);
            } else {
                IHVideoEditor.UIHandler handler = new IHVideoEditor.UIHandler(icon, toolType);
                handlers.add(handler);
            }
        }

        public void setTouchEventListener(IHVideoEditor.UIEventListener listener) {
            mTouchEventListener = listener;
        }

        /**
         * Both toggle showHandler and invalidate so the overlay is redrawn with or without
         * handles.
         */
        public void showHandlers() {
            showHandler = true;
            invalidate();
        }

        public void hiddenHandlers() {
            showHandler = false;
            invalidate();
        }

        /**
         * Only sets the flag; onTouchEvent clears the selection and mode on the next event it
         * receives.
         */
        public void lockTouch() {
            touchLocked = true;
            invalidate();
        }

        public void unlockTouch() {
            touchLocked = false;
            invalidate();
        }

        /**
         * Unlike lockTouch, this drops the selection and current handle at once, so nothing stays
         * highlighted.
         */
        public void lockHandlerAndMoving() {
            handlerLocked = true;
            handlingSticker = null;
            currentHandler = null;
            invalidate();
        }

        public void unlockHandlerAndMoving() {
            handlerLocked = false;
            invalidate();
        }

        public void setRenderSize(int width, int height) {
            renderWidth = width;
            renderHeight = height;
        }

        /**
         * Binding pushes the current size to the editor; unbinding clears the selection so no
         * outline refers to the old editor's stickers.
         */
        public void setVideoEditor(IHVideoEditor context) {
            mVideoEditor = context;
            if (mVideoEditor == null) {
                handlingSticker = null;
                currentHandler = null;
                invalidate();
            } else {
                mVideoEditor.setWindowSize(getWidth(), getHeight());
            }
        }

        /**
         * Returns false and clears the selection for a null or invisible sticker. Otherwise it
         * raises the sticker and copies its angle, scale, center and translation, so later
         * gestures measure their changes from its present state.
         */
        public boolean selectSticker(UIView sticker) {
            if (sticker == null || !sticker.visible()) {
                handlingSticker = null;
                invalidate();
                return false;
            }
            handlingSticker = sticker;
            if (handlingSticker != null) {
                handlingSticker.bringToFront();
                currentStickerAngle = handlingSticker._angle;
                currentStickerScale = handlingSticker._scale;
                currentStickerCenter.x = handlingSticker._center.x;
                currentStickerCenter.y = handlingSticker._center.y;
                currentStickerTranslation.x = handlingSticker._translation.x;
                currentStickerTranslation.y = handlingSticker._translation.y;
            }
            invalidate();
            return true;
        }

        /**
         * Makes the sticker current and redraws without raising it or taking a new transform
         * snapshot; a null or invisible sticker leaves everything as it was.
         */
        public void updateSticker(UIView sticker) {
            if (sticker == null || !sticker.visible()) return;
            handlingSticker = sticker;
            invalidate();
        }

        /**
         * Removes the sticker from the editor's window list; when no editor is bound it only logs.
         */
        private void removeSticker(UIView sticker) {
            if (mVideoEditor == null) {
                ResourcesUtils.pprintln("ZYGPUDisplayView", "remove sticker failed! projection had been removed.");
                return;
            }
            mVideoEditor.getWindow().removeView(sticker);
        }

        /**
         * Returns the window's live sub-view list, not a copy, when an editor is bound, else a new
         * empty list. findHandlingSticker scans it from the end, so later entries win hit tests.
         */
        private List<UIView> stickers() {
            if (mVideoEditor != null) {
                return mVideoEditor.getWindow()._subViews;
            }
            return new ArrayList<>();
        }

        /**
         * Makes drawHandlers outline every sticker other than the selected one, dashed if visible
         * and solid if hidden.
         */
        public void showCurrentStateBorders() {
            showAllBorders = true;
            invalidate();
        }

        public void cancelCurrentStateBorders() {
            showAllBorders = false;
            invalidate();
        }

        /**
         * Converts frame's location and size into a Rect; for frame {10, 20, 300, 200} the result
         * is (10, 20, 310, 220).
         */
        public Rect getRect() {
            Rect r = new Rect();
            r.left = frame[0];
            r.top = frame[1];
            r.right = frame[0] + frame[2];
            r.bottom = frame[1] + frame[3];
            return r;
        }

        /**
         * Fits the largest box of the given width-to-height ratio into the parent's content area
         * and centers it. For example, an area of 1080x1920 with ratio 1.0: since 1.0 > 0.5625 the
         * box is 1080x1080, at left 0 and top 420. A ratio of 0 or less fills the whole area. The
         * parent must be a laid-out ViewGroup.
         */
        public void setViewRatio(float ratio) {
            ResourcesUtils.pprintln("ZYTouchView", "-----setViewRatio ratio=" + ratio + " old=" + mRatio);

            // Exact float comparison: only the identical value skips the resize.
            if (mRatio == ratio) {
                return;
            }

            mRatio = ratio;

            // 调整view size大小以满足RATIO要求
            ViewGroup vg = (ViewGroup) getParent();
            int canvasSpaceWidth = vg.getWidth() - vg.getPaddingLeft() - vg.getPaddingRight();
            int canvasSpaceHeight = vg.getHeight() - vg.getPaddingTop() - vg.getPaddingBottom();
            int width = getWidth();
            int height = getHeight();

            if (ratio > 0) {
                if (ratio > (float) canvasSpaceWidth / canvasSpaceHeight) {
                    int viewHeight = Math.round(canvasSpaceWidth / ratio);
                    width = canvasSpaceWidth;
                    height = viewHeight;
                } else {
                    int viewWidth = Math.round(canvasSpaceHeight * ratio);
                    width = viewWidth;
                    height = canvasSpaceHeight;
                }
            } else {
                width = canvasSpaceWidth;
                height = canvasSpaceHeight;
            }

            if (width > canvasSpaceWidth) {
                width = canvasSpaceWidth;
            }
            if (height > canvasSpaceHeight) {
                height = canvasSpaceHeight;
            }

            Rect viewPort = new Rect();
            viewPort.left = (canvasSpaceWidth - width) / 2;
            viewPort.top = (canvasSpaceHeight - height) / 2;
            viewPort.right = viewPort.left + width;
            viewPort.bottom = viewPort.top + height;

            setRect(viewPort);
        }

        /**
         * Sets each right margin equal to its left margin and each bottom margin equal to its top
         * margin, so the view stays centered, with the explicit width and height taken from the
         * rect. The layout params must already be RelativeLayout params, which configLayouts
         * provides.
         */
        public void setRect(Rect rect) {
            int left = rect.left;
            int top = rect.top;
            int width = rect.right - rect.left;
            int height = rect.bottom - rect.top;
            LayoutParams params = (LayoutParams) this.getLayoutParams();
            params.leftMargin = left;
            params.rightMargin = left;
            params.topMargin = top;
            params.bottomMargin = top;
            params.width = width;
            params.height = height;
            this.setLayoutParams(params);
            displayWidth = width;
            displayHeight = height;
            ResourcesUtils.pprintln("ZYTouchView", "-----setLayoutParams [" + left + ", " + top + ", " + width + ", " + height + "]");
        }

        /**
         * Window focus pauses or resumes the bound editor through resumeIfHasFocus.
         */
        @Override
        public void onWindowFocusChanged(boolean hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
            ResourcesUtils.pprintln("ZYTouchView", "onWindowFocusChanged() hasFocus=" + hasWindowFocus);

            resumeIfHasFocus(hasWindowFocus);
        }

        // 根据是否有焦点来恢复或暂停渲染线程
        private void resumeIfHasFocus(boolean hasWindowFocus) {
            if (hasWindowFocus) {
                if (mVideoEditor != null) {
                    mVideoEditor.onResume();
                }
                pausing = false;
            } else {
                pausing = true;
                if (mVideoEditor != null) {
                    mVideoEditor.onPause();
                }
            }
        }

        /**
         * The visible rect is clipped by ancestors, so frame can be smaller than the view. The
         * editor receives the size on every layout pass, whether or not anything changed.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);

            Rect rect = new Rect();
            this.getLocalVisibleRect(rect);
            frame[0] = rect.left;
            frame[1] = rect.top;
            frame[2] = rect.right - rect.left;
            frame[3] = rect.bottom - rect.top;

            if (mVideoEditor != null) {
                mVideoEditor.setWindowSize(frame[2], frame[3]);
            }

            ResourcesUtils.pprintln("ZYTouchView", "onLayout changed=" + changed + " left=" + l + " top=" + t + " right=" + r + " bottom=" + b);
        }

        /**
         * During layout this runs before onLayout, so a bound editor still reports the previous
         * size, which is used as the old size; otherwise the previous frame is used. When both
         * sizes are nonzero and differ, each sticker center keeps its proportional position. For
         * example, going from 1000x500 to 800x400 moves a center at (500, 250) to (400, 200).
         * Sticker sizes are not changed.
         */
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

            int oldWidth = frame[2];
            int oldHeight = frame[3];

            if (mVideoEditor != null) {
                int[] windowSize = new int[2];
                mVideoEditor.getWindowSize(windowSize);
                oldWidth = windowSize[0];
                oldHeight = windowSize[1];
            }

            Rect rect = new Rect();
            this.getLocalVisibleRect(rect);
            frame[0] = rect.left;
            frame[1] = rect.top;
            frame[2] = rect.right - rect.left;
            frame[3] = rect.bottom - rect.top;

            ResourcesUtils.pprintln("IHWindowSurface", "=== onSizeChanged. oldWidth=" + oldWidth + " oldHeight=" + oldHeight + " newWidth=" + frame[2] + " newHeight=" + frame[3] + " displayWidth=" + displayWidth + " displayHeight=" + displayHeight);

            // 尺寸变化时按比例重新固定贴纸的位置
            if (mVideoEditor != null && stickers().size() > 0) {
                if ((oldWidth != frame[2] || oldHeight != frame[3]) && oldWidth > 0 && oldHeight > 0 && frame[2] > 0 && frame[3] > 0) {
                    ResourcesUtils.pprintln("ZYGPUDisplayView", "re-fix stickers position");
                    for (UIView sticker : stickers()) {
                        float ratioX = sticker._center.x / oldWidth;
                        float ratioY = sticker._center.y / oldHeight;
                        sticker.dataSetCenter(ratioX * frame[2], ratioY * frame[3]);
                    }
                }
            }
        }

        //計算View的大小
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int _width = MeasureSpec.getSize(widthMeasureSpec);
            int _height = MeasureSpec.getSize(heightMeasureSpec);
            if (0 == mRatioWidth || 0 == mRatioHeight) {
                setMeasuredDimension(_width, _height);
            } else {
                if (_width < _height * mRatioWidth / mRatioHeight) {
                    setMeasuredDimension(_width, _width * mRatioHeight / mRatioWidth);
                } else {
                    setMeasuredDimension(_height * mRatioWidth / mRatioHeight, _height);
                }
            }
        }

        /**
         * Aspect pair for onMeasure; 0 in either one means no constraint.
         */
        private int mRatioWidth = 0;
        private int mRatioHeight = 0;

        /**
         * dataSetDimension only stores the pair and waits for the next layout, while setDimension
         * also requests one.
         */
        public void dataSetDimension(final int width, final int height) {
            mRatioWidth = width;
            mRatioHeight = height;
        }

        public void setDimension(final int width, final int height) {
            mRatioWidth = width;
            mRatioHeight = height;
            requestLayout();
        }



        private boolean hitInSticker = false;

        /**
         * Drops the references this view holds. The bound editor's window surface is cleared only
         * while its mDisplay is still this outer surface, so an editor already rebound elsewhere
         * keeps its surface.
         */
        public void onDestroy() {
            handlingSticker = null;
            currentHandler = null;
            frame = null;
            currentStickerSize = null;
            currentStickerCenter = null;
            currentStickerTranslation = null;
            invalidateHandler = null;
            touchEventHandler = null;
            clickThread = null;
            longPressThread = null;
            currentEvent = null;
            handlers.clear();
            mSurfaceView = null;
            if (mVideoEditor != null) {
                if (mVideoEditor.mDisplay == IHWindowSurface.this) {
                    mVideoEditor.setWindowSurface(null);
                }
                mVideoEditor = null;
            }
            if (mTouchEventListener != null) {
                mTouchEventListener = null;
            }
            ResourcesUtils.pprintln("ZYGPUDisplayView", "====== onDestroy done");
        }

        // ---- GLSurfaceListener ----
        @Override
        public void glSurfaceOnCreated() {
            requestLayout();
        }

        @Override
        public void glSurfaceOnChanged(int width, int height) {
            requestLayout();
        }

        @Override
        public void glSurfaceOnDestroyed() {

        }
        // ---------------------------


        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            drawHandlers(canvas);
        }

        /**
         * Corners come back as top-left, top-right, bottom-left, bottom-right, so each path runs
         * TL, TR, BR, BL and back to TL to trace the outline without crossing. The selected
         * sticker is skipped in the all-borders pass and drawn below with its handles.
         */
        protected void drawHandlers(Canvas canvas) {
            if (showAllBorders) {
                for (UIView s : stickers()) {
                    if (s == handlingSticker) continue;
                    getStickerPoints(s, stickerPoints);
                    float x1 = stickerPoints[0];
                    float y1 = stickerPoints[1];
                    float x2 = stickerPoints[2];
                    float y2 = stickerPoints[3];
                    float x3 = stickerPoints[4];
                    float y3 = stickerPoints[5];
                    float x4 = stickerPoints[6];
                    float y4 = stickerPoints[7];

                    Path path = new Path();
                    path.moveTo(x1, y1);
                    path.lineTo(x2, y2);
                    path.lineTo(x4, y4);
                    path.lineTo(x3, y3);
                    path.lineTo(x1, y1);
                    if (s.visible()) {
                        canvas.drawPath(path, dashPaint);
                    } else {
                        canvas.drawPath(path, handlerPaint);
                    }
                }
            }
            // The selected outline and handles appear only when handles are shown and not locked.
            if (handlingSticker != null && showHandler && !handlerLocked) {
                getStickerPoints(handlingSticker, stickerPoints);
                float x1 = stickerPoints[0];
                float y1 = stickerPoints[1];
                float x2 = stickerPoints[2];
                float y2 = stickerPoints[3];
                float x3 = stickerPoints[4];
                float y3 = stickerPoints[5];
                float x4 = stickerPoints[6];
                float y4 = stickerPoints[7];

                Path path = new Path();
                path.moveTo(x1, y1);
                path.lineTo(x2, y2);
                path.lineTo(x4, y4);
                path.lineTo(x3, y3);
                path.lineTo(x1, y1);
                canvas.drawPath(path, dashPaint);

                // The angle of the bottom edge from bottom-left to bottom-right, in degrees; an
                // unrotated sticker gives atan2(0, positive) = 0, so the icons turn with the
                // sticker.
                float degree = calculateRotation(x4, y4, x3, y3);

                for (int i = 0; i < handlers.size(); i++) {
                    IHVideoEditor.UIHandler handler = handlers.get(i);
                    // 0: 左上, 1: 右上, 2: 左下, 3: 右下
                    switch (handler.getPosition()) {
                        case 0: {
                            configIconMatrix(handler, x1, y1, degree);
                            break;
                        }
                        case 1: {
                            configIconMatrix(handler, x2, y2, degree);
                            break;
                        }
                        case 2: {
                            configIconMatrix(handler, x3, y3, degree);
                            break;
                        }
                        case 3: {
                            configIconMatrix(handler, x4, y4, degree);
                            break;
                        }
                    }
                    handler.draw(canvas, handlerPaint);
                }
            }
        }

        /**
         * Allocating variant of the method below, for callers that want a fresh array.
         */
        public float[] getStickerPoints(UIView sticker) {
            float[] points = new float[8];
            getStickerPoints(sticker, points);
            return points;
        }

        /**
         * Fills dst with the four padded corners in TL, TR, BL, BR order, mapped through the
         * sticker's matrix into view coordinates; a null sticker gives eight zeros. For example,
         * bounds (0, 0, 100, 50) with padding 10 and an identity matrix give (-10,-10), (110,-10),
         * (-10,60), (110,60).
         */
        public void getStickerPoints(UIView sticker, float[] dst) {
            if (sticker == null) {
                Arrays.fill(dst, 0);
                return;
            }
            float[] src = new float[8];
            src[0] = sticker._bounds.left - sticker._padding.left;
            src[1] = sticker._bounds.top - sticker._padding.top;
            src[2] = sticker._bounds.right + sticker._padding.right;
            src[3] = sticker._bounds.top - sticker._padding.top;
            src[4] = sticker._bounds.left - sticker._padding.left;
            src[5] = sticker._bounds.bottom + sticker._padding.bottom;
            src[6] = sticker._bounds.right + sticker._padding.right;
            src[7] = sticker._bounds.bottom + sticker._padding.bottom;
            sticker._matrix.mapPoints(dst, src);
        }

        public void getStickerBoundPoints(UIView sticker, float[] dst) {
        }

        public void getStickerMappedPoints(UIView sticker, float[] dst) {
        }

        /**
         * Centers the handle on the corner: its matrix first rotates the icon about its own
         * center, then shifts it so that center lands on the corner. For example, a 40x40 icon at
         * (200, 100) rotates about (20, 20), then moves by (180, 80).
         */
        protected void configIconMatrix(IHVideoEditor.UIHandler handler, float x, float y, float degrees) {
            handler.setCenterX(x);
            handler.setCenterY(y);
            handler.getMatrix().reset();
            handler.getMatrix().postRotate(degrees, handler.getWidth() / 2, handler.getHeight() / 2);
            handler.getMatrix().postTranslate(x - handler.getWidth() / 2, y - handler.getHeight() / 2);
        }


        // TOUCH EVENTS HANDLING
        // ---------------------

        protected IHVideoEditor.UIHandler findCurrentHandlerTouched() {
            if (handlerLocked) return null;
            if (handlingSticker != null) {
                for (IHVideoEditor.UIHandler handler : handlers) {
                    float x = handler.getCenterX() - downX;
                    float y = handler.getCenterY() - downY;
                    double distance2 = x * x + y * y;
                    if (distance2 <= Math.pow(handler.getIconRadius() + handler.getIconRadius(), 2)) {
                        return handler;
                    }
                }
            }
            return null;
        }

        protected void onHandlerActionDown(IHVideoEditor.UIHandler handler, MotionEvent event) {
            handler.getPosition();
        }

        /**
         * Only the bottom-right handle acts while moving: it scales and rotates the sticker about
         * its center to follow the finger.
         */
        protected void onHandlerActionMove(IHVideoEditor.UIHandler handler, MotionEvent event) {
            if (handler.getPosition() == IHVideoEditor.UIHandler.HANDLER_RIGHT_BOTOM) {
                zoomAndRotateCurrentSticker(event);
            }
        }

        /**
         * The top-left handle deletes on release rather than on press: the sticker is removed from
         * the window, cleared and deselected.
         */
        protected void onHandlerActionUp(IHVideoEditor.UIHandler handler, MotionEvent event) {
            if (handler.getPosition() == IHVideoEditor.UIHandler.HANDLER_LEFT_TOP) {
                if (handlingSticker != null) {
                    removeSticker(handlingSticker);
                    handlingSticker.clear();
                    handlingSticker = null;
                    invalidate();
                }
            }
        }

        /**
         * The handle test runs against the sticker already selected, so handles act only on a
         * current selection; otherwise the topmost sticker under the finger, or null, becomes the
         * selection. In the handle case, the center-to-finger distance and angle become the
         * baselines for zoomAndRotateSticker. For example, center (100, 100) and down (160, 180)
         * give 100 px and about -126.9 degrees. The return value is the listener's answer, or true
         * with no listener.
         */
        protected boolean onTouchDown(MotionEvent event) {
            if (starting) {
                if (handlingSticker != null || currentHandler != null) {
                    handlingSticker = null;
                    currentHandler = null;
                    invalidate();
                }
                return false;
            }

            // Drag is the default mode even on blank space; with no sticker selected, a drag only
            // produces move reports.
            currentActionMode = TOUCH_DRAG;
            touchScaling = false;
            downX = event.getX();
            downY = event.getY();
            currentHandler = findCurrentHandlerTouched();
            if (currentHandler != null) {
                currentActionMode = TOUCH_HANDLER;
                onHandlerActionDown(currentHandler, event);
                oldDistance = calculateDistance(handlingSticker._center.x, handlingSticker._center.y, downX, downY);
                oldRotation = calculateRotation(handlingSticker._center.x, handlingSticker._center.y, downX, downY);
            } else {
                UIView newSticker = findHandlingSticker(downX, downY);
                UIView oldSticker = handlingSticker;
                handlingSticker = newSticker;
            }

            // Taking a fresh snapshot of the sticker's transform and bounds here makes each drag
            // or zoom measure only from this down.
            if (handlingSticker != null) {
                hitInSticker = true;
                currentFrontSticker = handlingSticker;
                currentFrontSticker.endAnimation();   // 如果有动画播放则停止播放

                handlingSticker.bringToFront();
                currentStickerAngle = handlingSticker._angle;
                currentStickerScale = handlingSticker._scale;
                currentStickerCenter.x = handlingSticker._center.x;
                currentStickerCenter.y = handlingSticker._center.y;
                currentStickerTranslation.x = handlingSticker._translation.x;
                currentStickerTranslation.y = handlingSticker._translation.y;
                currentStickerBounds.right = handlingSticker._bounds.right;
                currentStickerBounds.bottom = handlingSticker._bounds.bottom;
                if (mTouchEventListener != null) {
                    mTouchEventListener.uiOnTouchDown(handlingSticker);
                }
            } else {
                hitInSticker = false;
                if (mTouchEventListener != null) {
                    mTouchEventListener.windowOnBlankTouchDown(event);
                }
                // Forgets the front sticker once it is no longer in the window's list, for example
                // after deletion.
                if (!stickers().contains(currentFrontSticker)) {
                    currentFrontSticker = null;
                }
            }
            UIView oldSticker = handlingSticker;
            invalidate();
            if (mTouchEventListener != null) {
                return mTouchEventListener.windowOnTouchDown(event, currentActionMode, handlingSticker, currentHandler);
            }
            return true;
        }

        /**
         * While locked, the listener still gets the down, with the mode and selection that
         * onTouchEvent has just cleared.
         */
        private void selfHandleTouchDown(MotionEvent event) {
            if (!touchLocked) {
                onTouchDown(event);
            } else if (mTouchEventListener != null) {
                mTouchEventListener.windowOnTouchDown(event, currentActionMode, handlingSticker, currentHandler);
            }
        }

        /**
         * A second finger sets the baseline distance and angle between pointers 0 and 1.
         * Two-finger zoom starts only if that finger lands inside the selected sticker; otherwise
         * the mode becomes TOUCH_NONE and later moves leave the sticker alone.
         */
        private void selfHandleTouchPointerDown(MotionEvent event) {
            if (!touchLocked) {
                oldDistance = calculateDistance(event);
                oldRotation = calculateRotation(event);
                boolean oppose = false;
                if (handlingSticker != null) {
                    PointF p = new PointF(event.getX(1), event.getY(1));
                    oppose = handlingSticker.containSuperPoint(p);
                }
                if (oppose) {
                    currentStickerScale = handlingSticker._scale;
                    currentStickerAngle = handlingSticker._angle;
                    currentStickerSize.x = handlingSticker.getWidth();
                    currentStickerSize.y = handlingSticker.getHeight();
                    currentActionMode = TOUCH_ZOOM_WITH_TWO_FINGER;
                    if (mTouchEventListener != null) {
                        mTouchEventListener.uiOnTouchDown(handlingSticker);
                    }
                } else {
                    currentActionMode = TOUCH_NONE;
                }
            }
            if (mTouchEventListener != null) {
                mTouchEventListener.windowOnTouchDown(event, currentActionMode, handlingSticker, null);
            }
        }

        /**
         * In drag, handle and zoom modes, handlecurrentActionMode sends windowOnTouchMove itself,
         * so moveReported stops a second report here; in any other case, including while locked,
         * the move is reported once at the end.
         */
        private void selfHandleTouchMove(MotionEvent event) {
            boolean moveReported = false;
            if (!touchLocked) {
                // 点击的是空白处，画布移动
                if (handlingSticker == null) {
                    if (mTouchEventListener != null) {
                        mTouchEventListener.windowOnBlankTouchMove(event);
                        if (onLongPressThread) {
                            mTouchEventListener.windowOnBlankLongPressMove(event);
                        }
                    }
                }
                if (handlingSticker != null) {
                    moveReported = currentActionMode == TOUCH_DRAG || currentActionMode == TOUCH_HANDLER || currentActionMode == TOUCH_ZOOM_WITH_TWO_FINGER;
                    handlecurrentActionMode(event);
                    invalidate();
                }
            }
            if (mTouchEventListener != null && !moveReported) {
                mTouchEventListener.windowOnTouchMove(event, currentActionMode, handlingSticker, currentHandler);
            }
        }

        /**
         * The mode is read before onTouchUp resets it. When unlocked, onTouchUp sends
         * windowOnTouchUp; when locked it is sent here instead, so the listener gets it once
         * either way. Long-press-end callbacks come before the sticker or blank up callbacks.
         */
        private void selfHandleTouchUp(MotionEvent event) {
            int mode = currentActionMode;
            if (!touchLocked) {
                if (onLongPressThread) {
                    if (mTouchEventListener != null) {
                        if (handlingSticker != null) {
                            mTouchEventListener.uiOnLongPressEnded(handlingSticker);
                        } else {
                            mTouchEventListener.windowOnBlankLongPressEnded(event);
                        }
                    }
                }
                if (handlingSticker == null) {
                    if (mTouchEventListener != null) {
                        mTouchEventListener.windowOnBlankTouchUp(event);
                    }
                } else {
                    if (mTouchEventListener != null) {
                        mTouchEventListener.uiOnTouchUp(handlingSticker);
                    }
                }
                onTouchUp(event);
            }
            if (mTouchEventListener != null) {
                if (onLongPressThread) {
                    mTouchEventListener.windowOnLongPressEnd(event);
                }
                if (touchLocked) {
                    mTouchEventListener.windowOnTouchUp(event, mode, handlingSticker, currentHandler);
                }
            }
        }

        /**
         * Lifting any pointer ends the gesture mode, so the finger left down moves nothing until a
         * new down.
         */
        private void selfHandleTouchPointerUp(MotionEvent event) {
            if (!touchLocked) {
                currentActionMode = TOUCH_NONE;
            }
        }

        /**
         * Returns true for every event once not bypassed, so this view keeps receiving the rest of
         * each gesture. A down starts the long-press timer and a counted up starts the click
         * timer; moves past the slop, extra pointers, ups and cancels stop them.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (highestLevelTouchLocked) {
                return super.onTouchEvent(event);
            }
            // Clearing here, before dispatch, means that while locked every path below sees no
            // selection or handle.
            if (touchLocked) {
                currentActionMode = TOUCH_NONE;
                handlingSticker = null;
                currentHandler = null;
            }

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {//单击
                    ResourcesUtils.pprintln("IHWindowSurface", "event down");
                    touchMoving = false;
                    currentEvent = MotionEvent.obtain(event);
                    downX = event.getX();
                    downY = event.getY();
                    // 如果是连续点击操作，则重置以下，反之则重新记录点击次数
                    // 考虑到这种情况发生：如果已执行长按操作，而点击后的离开也有可能判定为点击
                    if (!onClickThread) {
                        clickCount = 0;
                    }

                    // Any earlier long-press timer is ended first, so only the latest down can
                    // fire message 1.
                    if (longPressThread != null) {
                        longPressThread.end();
                        longPressThread = null;
                    }
                    onLongPressThread = false;
                    // Message 1 arrives after longPressDuration (500 ms) unless a move past the
                    // slop, a second pointer, an up or a cancel ends the timer first.
                    longPressThread = new TouchEventThread(touchEventHandler, 1, longPressDuration);
                    longPressThread.start();

                    selfHandleTouchDown(event);
                    break;
                }
                // A second finger turns the gesture into a multi-touch one, so pending click and
                // long-press detection is cancelled and the count reset.
                case MotionEvent.ACTION_POINTER_DOWN: {
                    touchMoving = false;
                    if (clickThread != null) {
                        clickThread.end();
                        clickThread = null;
                    }
                    onClickThread = false;
                    clickCount = 0;
                    if (longPressThread != null) {
                        longPressThread.end();
                        longPressThread = null;
                    }
                    onLongPressThread = false;

                    selfHandleTouchPointerDown(event);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    ResourcesUtils.pprintln("IHWindowSurface", "event move");
                    // The slop is tested on pointer 0 against the down position. Once exceeded,
                    // click detection stops; a long press that has not fired is cancelled, while
                    // one that has fired reports this move as a long-press move.
                    if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                        touchMoving = true;
                        if (clickThread != null) {
                            clickThread.end();
                            clickThread = null;
                        }
                        onClickThread = false;
                        clickCount = 0;
                        if (!onLongPressThread) {
                            if (longPressThread != null) {
                                longPressThread.end();
                                longPressThread = null;
                            }
                            onLongPressThread = false;
                        } else {
                            if (longPressThread != null) {
                                if (mTouchEventListener != null) {
                                    mTouchEventListener.windowOnLongPressMove(event);
                                }
                            }
                        }
                    }

                    selfHandleTouchMove(event);
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    // Marking the gesture as moved stops the final up of a multi-finger touch from
                    // counting as a click.
                    touchMoving = true;
                    selfHandleTouchPointerUp(event);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    ResourcesUtils.pprintln("IHWindowSurface", "event up");

                    // 如果是单击事件且未触发过长按事件，则累计点击次数并开始点击判定
                    if (!touchMoving && !onLongPressThread) {
                        clickCount++;
                        if (clickThread == null) {
                            onClickThread = true;
                            clickThread = new TouchEventThread(touchEventHandler, 0, clickDuration);
                            clickThread.start();
                        }

                    }

                    // Runs before the long-press state is cleared, so selfHandleTouchUp still sees
                    // onLongPressThread and sends the long-press-end callbacks.
                    selfHandleTouchUp(event);
                    if (longPressThread != null) {
                        longPressThread.end();
                        longPressThread = null;
                    }
                    onLongPressThread = false;
                    break;
                }
                // A cancel stops only the long-press timer; a pending click window still runs out
                // and reports.
                case MotionEvent.ACTION_CANCEL: {
                    if (longPressThread != null) {
                        longPressThread.end();
                        longPressThread = null;
                    }
                    onLongPressThread = false;
                    break;
                }
            }
            return true;
        }

        /**
         * A handle gesture finishes its handle action, which is deletion for the top-left one. A
         * drag on a sticker that stayed inside the slop becomes TOUCH_CLICK. The mode is then
         * reset, and the listener gets the mode from before the reset and decides the return
         * value.
         */
        protected boolean onTouchUp(MotionEvent event) {
            // 处理handler事件
            if (currentActionMode == TOUCH_HANDLER) {
                if (currentHandler != null && handlingSticker != null) {
                    onHandlerActionUp(currentHandler, event);
                }
            }

            if (currentActionMode == TOUCH_DRAG) {
                if (Math.abs(event.getX() - downX) < touchSlop &&
                        Math.abs(event.getY() - downY) < touchSlop && handlingSticker != null) {
                    currentActionMode = TOUCH_CLICK;
                }
            }

            if (handlingSticker != null) {
                if (Math.abs(event.getX() - downX) < touchSlop &&
                        Math.abs(event.getY() - downY) < touchSlop) {
                    if (mTouchEventListener != null) {
                        boolean moved = touchMoving;
                    }
                } else {
                    UIView sticker = handlingSticker;
                }
            } else {
                if (Math.abs(event.getX() - downX) < touchSlop &&
                        Math.abs(event.getY() - downY) < touchSlop) {
                    if (mTouchEventListener != null) {
                        boolean moved = touchMoving;
                    }
                }
            }

            int mode = currentActionMode;
            currentActionMode = TOUCH_NONE;
            invalidate();
            if (mTouchEventListener != null) {
                return mTouchEventListener.windowOnTouchUp(event, mode, handlingSticker, currentHandler);
            }
            return true;
        }


        /**
         * Applies the current mode to a move. It returns false, changing nothing, when the
         * listener rejects the move through windowOnTouchMove; otherwise it returns true.
         */
        protected boolean handlecurrentActionMode(MotionEvent event) {
            switch (currentActionMode) {
                case TOUCH_DRAG: {
                    if (handlingSticker != null) {
                        // The new center is the snapshot center plus the finger's offset, clamped
                        // to the view. For example, center (100, 100), down (50, 50) and finger at
                        // (30, 400) in a 300x300 view give (80, 450), clamped to (80, 300).
                        float newX = event.getX() - downX + currentStickerCenter.x;
                        float newY = event.getY() - downY + currentStickerCenter.y;
                        if (newX < 0) {
                            newX = 0;
                        } else if (newX > getWidth()) {
                            newX = getWidth();
                        }
                        if (newY < 0) {
                            newY = 0;
                        } else if (newY > getHeight()) {
                            newY = getHeight();
                        }
                        if (mTouchEventListener != null) {
                            if (!mTouchEventListener.windowOnTouchMove(event, currentActionMode, handlingSticker, currentHandler)) {
                                return false;
                            }
                            // The listener is told the clamped target even when handlerLocked
                            // keeps the sticker where it is.
                            mTouchEventListener.uiOnMoving(handlingSticker, new PointF(newX, newY));
                        }
                        if (!handlerLocked) {
                            ResourcesUtils.pprintln("ZYGPUDisplay", "set center ...");
                            handlingSticker.setCenter(newX, newY);
                        }
                    }

                    break;
                }
                // The listener can reject the move before the handle acts; any running animation
                // on the sticker is stopped before the handle changes it.
                case TOUCH_HANDLER: {
                    if (mTouchEventListener != null) {
                        if (!mTouchEventListener.windowOnTouchMove(event, currentActionMode, handlingSticker, currentHandler)) {
                            return false;
                        }
                    }
                    if (handlingSticker != null && currentHandler != null) {
						handlingSticker.endAnimation();
                        onHandlerActionMove(currentHandler, event);
                    }
                    break;
                }
                case TOUCH_ZOOM_WITH_TWO_FINGER: {
                    if (handlingSticker != null) {
                        float newDistance = calculateDistance(event);
                        float newRotation = calculateRotation(event);

                        // The angle snaps to a multiple of 90 when within 5 degrees of one; Java's
                        // % keeps the sign of the dividend. For example, 93 becomes 90, 178
                        // (remainder 88) becomes 180, and -87 becomes -90.
                        float newScale = currentStickerScale * newDistance / oldDistance;
                        float newAngle = currentStickerAngle + newRotation - oldRotation;
                        // angle 接近 90° 的整数倍时归整
                        float anglePreci = newAngle % 90.0f;
                        if (Math.abs(anglePreci) < 5.0f) {
                            newAngle -= anglePreci;
                        } else if (Math.abs(anglePreci) > 85.0f) {
                            newAngle = newAngle - anglePreci + Math.signum(anglePreci) * 90.0f;
                        }

                        if (mTouchEventListener != null) {
                            if (!mTouchEventListener.windowOnTouchMove(event, currentActionMode, handlingSticker, currentHandler)) {
                                return false;
                            }

                            mTouchEventListener.uiOnScaling(handlingSticker, handlingSticker._center, newScale, newAngle);
                        }

                        if (!handlerLocked) {
                            touchScaling = true;
                            // UIMOSAIC views are resized through their frame around the current
                            // center, and two-finger rotation does not apply to them.
                            if (handlingSticker._type != UIObject.UIMOSAIC) {
								handlingSticker.endAnimation();
                                handlingSticker.dataSetAngle(newAngle);
                                // Width and height are the snapshot bounds times the new scale,
                                // capped at twice the view width with aspect kept. For example,
                                // bounds 200x100 at scale 8 in a 300 px view would be 1600 wide,
                                // so it becomes 600x300.
                                float newWidth = currentStickerBounds.right * newScale;
                                float newHeight = currentStickerBounds.bottom * newScale;
                                if (newWidth > getWidth() * 2) {
                                    newWidth = getWidth() * 2;
                                    newHeight = newWidth / currentStickerBounds.right * currentStickerBounds.bottom;
                                }
                                handlingSticker.setBounds(new RectF(0, 0, newWidth, newHeight));
                            } else {
                                // UIMOSAIC stickers resize their frame about the current center
                                // from the size taken at second-finger down, and ignore the angle.
                                float newWidth = currentStickerSize.x * newScale;
                                float newHeight = currentStickerSize.y * newScale;
                                float left = handlingSticker._center.x - newWidth / 2;
                                float top = handlingSticker._center.y - newHeight / 2;
                                float right = left + newWidth;
                                float bottom = top + newHeight;
                                RectF newFrame = new RectF(left, top, right, bottom);
                                handlingSticker.setFrame(newFrame);
                            }
                        }
                    }
                    break;
                }
            }
            return true;
        }

        /**
         * Entry for the bottom-right handle; while handles are locked the sticker is left
         * unchanged.
         */
        public void zoomAndRotateCurrentSticker(MotionEvent event) {
            if (handlerLocked) return;
            zoomAndRotateSticker(handlingSticker, event);
        }

        /**
         * Compares the center-to-finger distance and angle with the baselines from onTouchDown.
         * For example, a 100 px baseline with the finger now 150 px away gives scale times 1.5,
         * then the same 90-degree snapping as two-finger zoom. A UIMOSAIC sticker instead gets a
         * frame centered on its center whose half-size equals the finger's offset, mirrored on
         * each axis where the finger lies left of or above the center. For example, center (100,
         * 100) with finger (60, 130) gives frame (60, 70, 140, 130) flipped horizontally. Only the
         * non-mosaic branch notifies the listener.
         */
        public void zoomAndRotateSticker(UIView sticker, MotionEvent event) {
            if (sticker != null) {
                float newDistance = calculateDistance(sticker._center.x, sticker._center.y, event.getX(), event.getY());
                float newRotation = calculateRotation(sticker._center.x, sticker._center.y, event.getX(), event.getY());

                touchScaling = true;
                float newScale = currentStickerScale * newDistance / oldDistance;
                float newAngle = currentStickerAngle + (newRotation - oldRotation);
                // angle 接近 90° 的整数倍时归整
                float anglePreci = newAngle % 90.0f;
                if (Math.abs(anglePreci) < 5.0f) {
                    newAngle -= anglePreci;
                } else if (Math.abs(anglePreci) > 85.0f) {
                    newAngle = newAngle - anglePreci + Math.signum(anglePreci) * 90.0f;
                }

                if (sticker._type != UIObject.UIMOSAIC) {
                    sticker.dataSetAngle(newAngle);
                    float newWidth = currentStickerBounds.right * newScale;
                    float newHeight = currentStickerBounds.bottom * newScale;
                    if (newWidth > getWidth() * 2) {
                        newWidth = getWidth() * 2;
                        newHeight = newWidth / currentStickerBounds.right * currentStickerBounds.bottom;
                    }
                    sticker.setBounds(new RectF(0, 0, newWidth, newHeight));
                    if (mTouchEventListener != null) {
                        mTouchEventListener.uiOnScaling(sticker, sticker._center, newScale, newAngle);
                    }
                } else {
                    float midX = event.getX() - sticker._center.x;
                    float midY = event.getY() - sticker._center.y;
                    float newWidth = Math.abs(midX) * 2;
                    float newHeight = Math.abs(midY) * 2;
                    float left = sticker._center.x - newWidth / 2;
                    float top = sticker._center.y - newHeight / 2;
                    float right = left + newWidth;
                    float bottom = top + newHeight;
                    RectF newFrame = new RectF(left, top, right, bottom);
                    sticker.setFrame(newFrame);
                    sticker.getMatrix().postScale((midX < 0) ? -1 : 1, (midY < 0) ? -1 : 1, newFrame.centerX(), newFrame.centerY());
                }
            }
        }

        /**
         * Scans from the last sticker to the first and returns the first that contains the point,
         * or null when none does or the list is empty.
         */
        protected UIView findHandlingSticker(float x, float y) {
            for (int i = stickers().size() - 1; i >= 0; i--) {
                UIView sticker = stickers().get(i);
                if (sticker.containSuperPoint(new PointF(x, y))) {
                    return sticker;
                }
            }
            return null;
        }

        /**
         * Both helpers measure between pointers 0 and 1 and return 0 when fewer than two pointers
         * are down.
         */
        protected float calculateRotation(MotionEvent event) {
            if (event == null || event.getPointerCount() < 2) {
                return 0;
            }
            return calculateRotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
        }

        /**
         * The direction from the second point to the first, in degrees between -180 and 180.
         * Screen y grows downward, so positive angles turn clockwise; for example, (0, 1) from (0,
         * 0) is 90.
         */
        protected float calculateRotation(float x1, float y1, float x2, float y2) {
            return (float) Math.toDegrees(Math.atan2(y1 - y2, x1 - x2));
        }

        protected float calculateDistance(MotionEvent event) {
            if (event == null || event.getPointerCount() < 2) {
                return 0f;
            }
            return calculateDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
        }

        /**
         * Euclidean distance, computed in double and narrowed to float.
         */
        protected float calculateDistance(float x1, float y1, float x2, float y2) {
            double x = x1 - x2;
            double y = y1 - y2;
            return (float) Math.sqrt(x * x + y * y);
        }


        /**
         * The render surface. Its holder callbacks register the outer IHWindowSurface with the
         * renderer on create and on each change, drop that registration on destroy only while it
         * still points here, and forward each event to surfaceListener.
         */
        public class IHGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback2 {
            private static final String TAG = "IHGLSurfaceView";

            public GLSurfaceListener surfaceListener = null;
            private boolean firstTimeCreated = false;

            public IHGLSurfaceView(Context context) {
                super(context);
                init();
            }

            public IHGLSurfaceView(Context context, AttributeSet attrs) {
                super(context, attrs);
                init();
            }

            private void init() {
                ResourcesUtils.pprintln("IHGLSurfaceView", "---init created");
                // Without this callback registration none of the surface lifecycle methods below
                // would be called.
                getHolder().addCallback(this);
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                ResourcesUtils.pprintln("IHGLSurfaceView", "onLayout.");
            }

            @Override
            public void surfaceRedrawNeeded(SurfaceHolder holder) {
                ResourcesUtils.pprintln("IHGLSurfaceView", "surface redraw needed.");
            }

            @Override
            public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable drawingFinished) {
                ResourcesUtils.pprintln("IHGLSurfaceView", "surfaceRedrawNeededAsync");
                if (drawingFinished != null) {
                    drawingFinished.run();
                }
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                ResourcesUtils.pprintln("IHGLSurfaceView", "surface created.");
                // Registers again on every create, so a surface recreated after the app returns to
                // the foreground is handed to the renderer.
                UIKitUtils.render().setWindowSurface(IHWindowSurface.this);
                if (surfaceListener != null) {
                    surfaceListener.glSurfaceOnCreated();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                ResourcesUtils.pprintln("IHGLSurfaceView", "surface changed, width=" + width + " height=" + height);
                UIKitUtils.render().setWindowSurface(IHWindowSurface.this);
                if (surfaceListener != null) {
                    surfaceListener.glSurfaceOnChanged(width, height);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                ResourcesUtils.pprintln("IHGLSurfaceView", "surface destroyed.");
                // Cleared only if still registered, so a surface that has already taken over
                // rendering stays registered.
                if (UIKitUtils.render().getWindowSurface() == IHWindowSurface.this) {
                    UIKitUtils.render().setWindowSurface(null);
                }
                if (surfaceListener != null) {
                    surfaceListener.glSurfaceOnDestroyed();
                }
            }

            @Override
            protected void finalize() throws Throwable {

            }
        }

        /**
         * One-shot timer: sleeps for the given duration, then posts message eventType (0 for
         * click, 1 for long press) to the handler unless end() was called. touchEnded is volatile
         * because end() runs on the handler's thread while run() reads it on this one.
         */
        private class TouchEventThread extends Thread {
            private Handler handler = null;
            private long sleepTime = 240l;
            private int eventType = TOUCH_NONE;
            private volatile boolean touchEnded = false;

            public TouchEventThread(Handler touchEventHandler, int eventType, long touchDuration) {
                this.handler = touchEventHandler;
                this.eventType = eventType;
                this.sleepTime = touchDuration;
            }

            public void end() {
                touchEnded = true;
            }

            @Override
            public void run() {
                try {
                    // If interrupted, the stack trace is printed and the message is still posted
                    // early unless the timer was ended.
                    sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The flag is read after the sleep, and again before the message is dispatched.
                if (!touchEnded) {
                    final Message msg = new Message();
                    msg.what = eventType;
                    // The Runnable runs on the handler's thread and calls dispatchMessage
                    // directly, which hands the message to handleMessage there instead of sending
                    // it through the message queue.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the handler's thread, where end() is called, so a
                            // touch that ended meanwhile delivers nothing.
                            if (!touchEnded) {
                                handler.dispatchMessage(msg);
                            }
                        }
                    });
                }
            }
        }

    }

}
