/*
 * Hosts a child SurfaceView for GPU output and paints sticker outlines and corner handler icons
 * over it. It turns raw touches into sticker selection, one-finger dragging, two-finger pinch
 * scale and rotate, handler-icon scale, rotate or delete, and click, double-click and long-press
 * callbacks to a ZYGPUViewListener. The surface callbacks and the resume, pause and destroy
 * methods bind and unbind a ZYProjection through setGPUDisplay, and the sticker list is read from
 * that projection's getViews. A touch-down or second-finger-down records the down point, an action
 * mode and a snapshot of the sticker's transform, and every later move is computed against that
 * baseline. Click and long-press detection uses short-lived threads that sleep and then post a
 * message to a Handler created in init, unless they are cancelled first.
 */
package com.zy.gpunodeslib;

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
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ZYGPUTouchView extends RelativeLayout implements ZYGPUDisplay {
    
    /**
     * Built by configureHandlers with a close icon at LEFT_TOP and a scale icon at RIGHT_BOTOM,
     * and setTool may append more. Icons are drawn and hit-tested in list order, so the first
     * entry whose circle contains the touch wins.
     */
    public List<ZYStickerHandler> handlers = null;

    /**
     * Refreshed in onLayout and onSizeChanged from getLocalVisibleRect, and getSurfaceSize and
     * getRect are read from it.
     */
    public int[] frame = new int[4];       // left, top, width, height

    /**
     * Set by setRect as soon as a size is chosen. onSizeChanged rescales sticker positions only
     * when both values are above zero, that is, after setRect has run at least once.
     */
    public int displayWidth = 0;
    public int displayHeight = 0;

    /**
     * Mode 3 is chosen when the down lands on a handler icon, and mode 2 when a second finger
     * lands on the selected sticker. onTouchUp turns a still tap on a sticker into mode 4, and up
     * or pointer-up resets the mode to 0.
     */
    private int currentActionMode = 0;       // NONE=0 DRAG=1 ZOOM=2 HANDLER=3 CLICK=4

    /**
     * The selected sticker, or null. Its outline and handler icons are drawn, and drag, pinch and
     * handler gestures act on it.
     */
    public ZYSticker handlingSticker = null;        // current touched sticker
    private ZYStickerHandler currentHandler = null;     // current touched handler

    /**
     * showHandler is toggled by showHandlers and hiddenHandlers. touchLocked makes onTouchEvent
     * defer to the superclass. handlerLocked stops handler hit-testing and icon drawing, and skips
     * the geometry change in drag and pinch while listener callbacks still fire.
     */
    public boolean showHandler = true;
    public boolean touchLocked = false;
    public boolean handlerLocked = false;
    private boolean showAllBorders = false;

    /**
     * Gesture baseline. For a handler drag it is the distance and angle between the sticker center
     * and the down point. For a pinch it is measured between pointers 0 and 1.
     */
    private float oldDistance = 0f;
    private float oldRotation = 0f;
    /**
     * Sticker scale, angle, center and translation copied when a gesture starts. New values are
     * derived from these, not from the live sticker, so rounding does not build up over many
     * moves.
     */
    private float currentStickerScale = 1f;
    private float currentStickerAngle = 0f;
    private float downX;
    private float downY;
    private PointF currentStickerSize = new PointF(0, 0);
    private PointF currentStickerCenter = new PointF(0, 0);
    private PointF currentStickerTranslation = new PointF(0, 0);

    private final Paint handlerPaint = new Paint();
    private final Paint dashPaint = new Paint();

    /**
     * Reused buffer for the four mapped corners as x,y pairs, so that drawing allocates no array
     * per frame.
     */
    private final float[] stickerPoints = new float[8];

    private Handler invalidateHandler = null;

    // check touch moving
    private int touchSlop = 1;
    private boolean touchMoving = false;
    private boolean touchScaling = false;
    private long touchDownTime;
    private long touchUpTime;
    /**
     * Counts still taps inside one click window. When message 0 fires, a count of 1 reports a
     * click and a count of 2 a double click. Any other count reports nothing and is reset.
     */
    private int clickCount = 0;

    // touch handler
    private Handler touchEventHandler = null;
    /**
     * Pending timers. onClickThread stays true while a click window is open, so a new down keeps
     * accumulating clickCount. onLongPressThread becomes true once the long press has fired.
     */
    private TouchEventThread clickThread = null;
    private TouchEventThread longPressThread = null;
    private boolean onClickThread = false;
    private boolean onLongPressThread = false;
    /**
     * Copy of the latest down event, kept for the blank click and long-press callbacks that fire
     * after the original event has been handed back.
     */
    private MotionEvent currentEvent = null;

    // touch duration time
    private long clickDuration = 200;
    private long longPressDuration = 500;

    private int allVideosPaddingMode = -1;
    private int allVideosRotationMode = -1;

    static {
        // Loads the native library once, when the class is initialized and before any constructor
        // runs.
        System.loadLibrary("gpunodes_native");
    }

    // =================================

    public ZYGPUTouchView(Context context) {
        super(context);
        // Every constructor ends in init, so each instance gets the same surface child, paints and
        // handlers.
        init(context, null);
    }

    public ZYGPUTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ZYGPUTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public ZYGPUTouchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Child surface created and added in init. getSurface returns its holder, and the projection
     * binding checks its surface's validity.
     */
    public ZYTouchSurfaceView mSurfaceView = null;

    /** 绘制SurfaceView */
    public class ZYTouchSurfaceView extends SurfaceView implements SurfaceHolder.Callback2 {
        public ZYTouchSurfaceView(Context context) {
            super(context);
            init();
        }

        public ZYTouchSurfaceView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public ZYTouchSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        public ZYTouchSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            init();
        }

        private void init() {
            // Registers the view as its own holder callback, so the outer view learns about
            // surface creation, resize and destruction.
            getHolder().addCallback(this);
        }

        // called when surface redraw needed (ie. after surface size changed)
        @Override
        public void surfaceRedrawNeeded(SurfaceHolder holder) {
            ResourcesUtils.pprintln("ZYGPUSurfaceView", "surface redraw needed.");
        }

        @Override
        public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable drawingFinished) {
            // Runs the completion callback at once, reporting the redraw as finished without
            // drawing anything here.
            if (drawingFinished != null) {
                drawingFinished.run();
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            ResourcesUtils.pprintln("ZYSurfaceView", "surface created.");
            // When a surface appears, the current projection is bound to this display and asked to
            // render. With no projection, nothing happens here, and setInnerProjection or onResume
            // binds later.
            if (innerProjection != null) {
                innerProjection.setGPUDisplay(ZYGPUTouchView.this);
                innerProjection.requestRender();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            ResourcesUtils.pprintln("ZYSurfaceView", "surface changed, width=" + width + " height=" + height);
            // On a format or size change, the projection is rebound and reflush is called on it.
            if (innerProjection != null) {
                innerProjection.setGPUDisplay(ZYGPUTouchView.this);
                innerProjection.reflush();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            ResourcesUtils.pprintln("ZYSurfaceView", "surface destroyed.");
            // Detaches the projection from this display while no surface exists. surfaceCreated
            // binds it again.
            if (innerProjection != null) {
                innerProjection.setGPUDisplay(null);
            }
        }

        @Override
        protected void finalize() throws Throwable {
        }
    }

    public int mSurfaceWidth = 0;
    public int mSurfaceHeight = 0;

    /**
     * Set by setRenderSize and returned by getRenderSize.
     */
    public int _renderWidth = 0;
    public int _renderHeight = 0;

    /**
     * Width-to-height ratio last applied by setViewRatio. 0 means none has been set yet.
     */
    public float mRatio = 0;
    private boolean starting = false;
    /**
     * mProjection is the projection the caller set. innerProjection is the one currently bound,
     * which onPause clears while mProjection survives so that onResume can rebind it.
     */
    public ZYProjection mProjection = null;
    private ZYProjection innerProjection = null;

    @Override
    public Object getSurface() {
        if (mSurfaceView != null) {
            return mSurfaceView.getHolder();
        }
        return null;
    }

    @Override
    public Size getSurfaceSize() {
        // Reports the visible frame size, not a size queried from the surface holder.
        return new Size(frame[2], frame[3]);
    }

    @Override
    public Size getHolderSize() {
        // Requires the view to be attached under a ViewGroup parent. The result is the parent's
        // size minus its padding.
        ViewGroup parentView = (ViewGroup) getParent();
        int holderWidth = parentView.getWidth() - parentView.getPaddingLeft() - parentView.getPaddingRight();
        int holderHeight = parentView.getHeight() - parentView.getPaddingTop() - parentView.getPaddingBottom();
        return new Size(holderWidth, holderHeight);
    }

    @Override
    public void setRenderSize(int width, int height) {
        // Positive sizes also resize the view to their aspect ratio. For example, 1920x1080 gives
        // a ratio of about 1.778. A zero or negative size is stored without any resizing.
        _renderWidth = width;
        _renderHeight = height;
        if (_renderWidth > 0 && _renderHeight > 0) {
            setViewRatio((float) width / (float) height);
        }
    }

    @Override
    public Size getRenderSize() {
        return new Size(_renderWidth, _renderHeight);
    }

    @Override
    public void setNeedDisplay() {
        if (innerProjection != null) {
            innerProjection.requestRender();
        }
    }

    @Override
    public void addZYView(ZYSticker sticker) {
        // Only selects the sticker and repaints. The sticker list itself belongs to the
        // projection.
        handlingSticker = sticker;
        invalidate();
    }

    @Override
    public void removeZYView(ZYSticker sticker) {
        // Clears the selection only when the removed sticker is the selected one. Otherwise there
        // is no effect.
        if (sticker == handlingSticker) {
            handlingSticker = null;
            invalidate();
        }
    }

    @Override
    public void removeAllZYViews() {
        handlingSticker = null;
        invalidate();
    }

    @Override
    public ZYSticker currentSelectedZYView() {
        return handlingSticker;
    }

    @Override
    public boolean selectSticker(ZYSticker sticker) {
        // A null sticker clears the selection and returns true. A hidden sticker is refused with
        // false, and the selection stays unchanged.
        if (sticker == null || sticker.isVisible()) {
            handlingSticker = sticker;
            if (handlingSticker != null) {
                // bring to top
                handlingSticker.bringToFront();

                // Copies the sticker's transform into the gesture baseline, the same way
                // onTouchDown does for a touched sticker.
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
        return false;
    }

    @Override
    public void lockZYView(ZYSticker sticker) {
        // Locking the selected sticker only deselects it here. findHandlingSticker skips locked
        // stickers, so it cannot be reselected by touch.
        if (sticker == handlingSticker) {
            handlingSticker = null;
            invalidate();
        }
    }

    @Override
    public void start() {
        handlingSticker = null;
        invalidate();
    }

    @Override
    public void stop() {
        invalidate();
    }

    @Override
    public void invalidateView() {
        invalidate();
    }

    @Override
    public Context getViewContext() {
        return getContext();
    }

    @Override
    public long getNativeDisplay() {
        // There is no native display handle on this path, so the result is always 0.
        return 0;
    }




    // ----------------------------------------------------------------------------------------------------------------

    private ZYGPUViewListener mGPUViewListener = null;


    private void init(Context context, AttributeSet attrs) {
        ResourcesUtils.pprintln("ZYGPUDisplayView", "-----create display view.");

        // Resource helpers and the native context and asset manager are set up before the surface
        // child is created.
        ResourcesUtils.InitResourcesUtils(context);
        ZYNativeLib.ZYSetNativeContext(context, context.getAssets());

        // The child receives the same attributes as this view.
        mSurfaceView = new ZYTouchSurfaceView(context, attrs);
        SurfaceHolder holder = mSurfaceView.getHolder();
        holder.setFormat(PixelFormat.RGBA_8888);
        // Keeps the surface beneath the window, so the outlines and icons drawn in dispatchDraw
        // appear over the rendered content.
        mSurfaceView.setZOrderOnTop(false);
        addView(mSurfaceView);

        handlerPaint.setStyle(Paint.Style.STROKE);
        handlerPaint.setAntiAlias(true);
        handlerPaint.setStrokeWidth(2f);
        handlerPaint.setColor(Color.parseColor("#e6e6e6"));

        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setAntiAlias(true);
        dashPaint.setStrokeWidth(2f);
        dashPaint.setColor(Color.parseColor("#e6e6e6"));
        // A 4-pixel on, 4-pixel off pattern, used to outline hidden stickers when all borders are
        // shown.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{4, 4}, 0));

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // Builds the default icons before any touch can reach findCurrentHandlerTouched.
        configureHandlers();

        // Receives what=0 when the click window closes and what=1 when the long-press delay
        // passes, both posted from a TouchEventThread. It runs on the looper of the thread that
        // constructed this view.
        touchEventHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    //click
                    if (clickCount == 1) {
                        if (mGPUViewListener != null) {
                            if (handlingSticker != null) {
                                mGPUViewListener.stickerOnClicked(handlingSticker);
                            } else {
                                mGPUViewListener.viewOnBlankClicked(currentEvent);
                            }
                        }
                    } else if (clickCount == 2) {
                        if (mGPUViewListener != null) {
                            if (handlingSticker != null) {
                                mGPUViewListener.stickerOnDoubleClicked(handlingSticker);
                            } else {
                                mGPUViewListener.viewOnBlankDoubleClicked(currentEvent);
                            }
                        }
                    }
                    // Closes the window, so the next still tap starts a new timer and count.
                    clickThread = null;
                    onClickThread = false;
                    clickCount = 0;
                } else if (msg.what == 1) {
                    //long press
                    onLongPressThread = true;
                    if (mGPUViewListener != null) {
                        if (handlingSticker != null) {
                            if (handlingSticker != null) {
                                handlingSticker.endAnimation();
                            }
                            mGPUViewListener.stickerOnLongPress(handlingSticker);
                        } else {
                            mGPUViewListener.viewOnBlankLongPress(currentEvent);
                        }
                    }
                }
            }
        };
    }

    private void configureHandlers() {
        // Builds the defaults only while the list is null. After deleteHandlers the list is empty
        // but not null, so the icons are not rebuilt.
        if (handlers == null) {
            handlers = new ArrayList<ZYStickerHandler>(4);
            // 0: delete current sticker
            ZYStickerHandler closeHandler = new ZYStickerHandler(ContextCompat.getDrawable(getContext(), R.drawable.test_sticker_handler_close), ZYStickerHandler.HandlerType.LEFT_TOP);
            // 3: scale/rotate current sticker
            ZYStickerHandler scaleHandler = new ZYStickerHandler(ContextCompat.getDrawable(getContext(), R.drawable.test_sticker_handler_scale), ZYStickerHandler.HandlerType.RIGHT_BOTOM);
            handlers.clear();
            handlers.add(closeHandler);
            handlers.add(scaleHandler);
        }
    }

    public void deleteHandlers() {
        // Drops the active handler as well, so a gesture in progress cannot keep using a removed
        // icon.
        currentHandler = null;
        handlers.clear();
    }

    /**
     * Replaces the drawable of the first handler whose toolType equals tool. If none matches, it
     * appends a new handler built from drawImg and tool.
     */
    public void setTool(Drawable drawImg, int tool) {
        ZYStickerHandler toolHandler = null;
        for (ZYStickerHandler handler : handlers) {
            if (handler.toolType == tool) {
                toolHandler = handler;
                break;
            }
        }
        if (toolHandler != null) {
            // update drawImg
            toolHandler.setDrawable(drawImg);
        } else {
            // add drawImg
            toolHandler = new ZYStickerHandler(drawImg, tool);
            handlers.add(toolHandler);
        }
    }

    @Override
    public void setGPUViewListener(ZYGPUViewListener listener) {
        mGPUViewListener = listener;
    }

    public void showHandlers() {
        showHandler = true;
        invalidate();
    }

    public void hiddenHandlers() {
        showHandler = false;
        invalidate();
    }

    @Override
    public void lockTouch() {
        touchLocked = true;
        invalidate();
    }

    @Override
    public void unlockTouch() {
        touchLocked = false;
        invalidate();
    }

    /**
     * lock handler and moviing
     */
    public void lockHandlerAndMoving() {
        // Also drops the selection and the active handler, so no outline or icons remain while
        // locked.
        handlerLocked = true;
        handlingSticker = null;
        currentHandler = null;
        invalidate();
    }

    public void unlockHandlerAndMoving() {
        handlerLocked = false;
        invalidate();
    }

    @Override
    public void setProjection(ZYProjection projection) {
        // A destroyed projection is rejected and the current binding kept. Null is accepted and
        // unbinds the current one.
        if (projection != null && projection.isDestroyed()) {
            ResourcesUtils.pprintln("ZYGPUTouchView", "---set projection failed. projection has destory.");
            return;
        }
        mProjection = projection;
        setInnerProjection(projection);
    }

    @Override
    public ZYProjection getZYProjection() {
        return mProjection;
    }

    private void setInnerProjection(ZYProjection projection) {
        // When switching to null, the old projection is detached and the method returns before the
        // listener is touched.
        if (innerProjection != null && projection == null) {
            innerProjection.setGPUDisplay(null);
            innerProjection = null;
            return;
        }
        // The old projection is detached only if it still points at this view, so a binding made
        // by another display is left alone.
        if (innerProjection != null && innerProjection != projection && innerProjection.getGPUDisplay() == this) {
            innerProjection.setGPUDisplay(null);
        }
        innerProjection = projection;
        // Binding waits for a valid surface. If there is none yet, surfaceCreated binds and
        // requests the render later.
        if (innerProjection != null && mSurfaceView.getHolder().getSurface().isValid()) {
            if (innerProjection.getGPUDisplay() != this)
                innerProjection.setGPUDisplay(this);
            innerProjection.requestRender();
        }
        if (innerProjection != null) {
            // The listener is replaced by the projection's own, overriding one set earlier through
            // setGPUViewListener.
            setGPUViewListener(innerProjection.getListener());
        }
    }

    private void removeSticker(ZYSticker sticker) {
        if (innerProjection == null) {
            ResourcesUtils.pprintln("ZYGPUDisplayView", "remove sticker failed! projection had been removed.");
            return;
        }
        // Removal goes through the projection, which owns the sticker list.
        innerProjection.removeView(sticker);
    }

    /**
     * Returns the projection's live list, or a fresh empty list when none is bound. Drawing,
     * hit-testing and repositioning call this each time instead of caching it.
     */
    private List<ZYSticker> stickers() {
        if (innerProjection != null) {
            return innerProjection.getViews();
        }
        return new ArrayList<>();
    }

    public void showCurrentStateBorders() {
        showAllBorders = true;
        invalidate();
    }

    public void cancelCurrentStateBorders() {
        showAllBorders = false;
        invalidate();
    }

    /**
     * 获取显示窗口区域
     */
    public Rect getRect() {
        // For example, a frame of {0, 0, 1080, 608} gives a Rect from (0,0) to (1080,608).
        Rect rect = new Rect();
        rect.left = frame[0];
        rect.top = frame[1];
        rect.right = frame[0] + frame[2];
        rect.bottom = frame[1] + frame[3];
        return rect;
    }

    public void setViewRatio(float ratio) {
        ResourcesUtils.pprintln("ZYTouchView", "-----setViewRatio ratio=" + ratio + " old=" + mRatio);
        // An identical ratio returns early, so repeated setRenderSize calls with the same size
        // cause no layout pass.
        if (mRatio == ratio) {
            return;
        }
        mRatio = ratio;
        ViewGroup parentView = (ViewGroup) getParent();
        int holderWidth = parentView.getWidth() - parentView.getPaddingLeft() - parentView.getPaddingRight();
        int holderHeight = parentView.getHeight() - parentView.getPaddingTop() - parentView.getPaddingBottom();
        int nowWidth = getWidth();
        int nowHeight = getHeight();
        int outWidth;
        int outHeight;
        // Fits the ratio inside the parent's content area. For a 1080x1920 holder and ratio 16/9,
        // 1.778 > 0.5625, so the width is 1080 and the height is round(607.5) = 608. For ratio
        // 0.5, the height is 1920 and the width is 960.
        if (mRatio > 0 && mRatio > ((float) holderWidth / (float) holderHeight)) {
            // width < height*ratio
            outWidth = holderWidth;
            outHeight = Math.round((float) outWidth / mRatio);
        } else if (mRatio > 0) {
            // over height
            outHeight = holderHeight;
            outWidth = Math.round((float) outHeight * mRatio);
        } else {
            outWidth = holderWidth;
            outHeight = holderHeight;
        }

        Rect src = new Rect();
        // Centers the box. For 1080x1920 with 1080x608, the top is (1920-608)/2 = 656 by integer
        // division.
        src.left = (holderWidth - outWidth) / 2;
        src.top = (holderHeight - outHeight) / 2;
        src.right = src.left + outWidth;
        src.bottom = src.top + outHeight;
        setRect(src);
    }

    public void setRect(Rect rect) {
        // Position is applied as left and top margins on new RelativeLayout.LayoutParams, which
        // replaces any params previously set on this view.
        int offsetX = rect.left;
        int offsetY = rect.top;
        int width = rect.right - rect.left;
        int height = rect.bottom - rect.top;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.leftMargin = offsetX;
        layoutParams.topMargin = offsetY;
        setLayoutParams(layoutParams);

        requestLayout();

        // Stored right away, before layout runs, so the next onSizeChanged already sees a nonzero
        // display size.
        displayWidth = width;
        displayHeight = height;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        ResourcesUtils.pprintln("ZYTouchView", "onWindowFocusChanged() hasFocus=" +  hasWindowFocus);

        resumeIfHasFocus(hasWindowFocus);
    }

    private void resumeIfHasFocus(boolean hasFocus) {
        // Gaining focus resumes the projection and then clears the background flag. Losing focus
        // sets the flag first and then pauses the projection.
        if (hasFocus) {
            if (innerProjection != null) {
                innerProjection.onResume();
            }
            ZYUIUtils.inBackground = false;
        } else {
            ZYUIUtils.inBackground = true;
            if (innerProjection != null) {
                innerProjection.onPause();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        Rect rect = new Rect();
        // frame holds the visible part of the view in its own coordinates, so it shrinks when the
        // view is clipped.
        getLocalVisibleRect(rect);
        frame[0] = rect.left;
        frame[1] = rect.top;
        frame[2] = rect.right - rect.left;
        frame[3] = rect.bottom - rect.top;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The previous size comes from the projection's display size when one is bound, otherwise
        // from the frame before this change.
        int oldWidth = frame[2];
        int oldHeight = frame[3];
        if (innerProjection != null) {
            Size size = innerProjection.getDisplaySize();
            oldWidth = size.getWidth();
            oldHeight = size.getHeight();
        }

        Rect rect = new Rect();
        getLocalVisibleRect(rect);
        frame[0] = rect.left;
        frame[1] = rect.top;
        frame[2] = rect.right - rect.left;
        frame[3] = rect.bottom - rect.top;

        ResourcesUtils.pprintln("ZYGPUDisplayView", "=== onSizeChanged. oldWidth=" + oldWidth + " oldHeight=" + oldHeight + " newWidth=" + frame[2] + " newHeight=" + frame[3] + " displayWidth=" + displayWidth + " displayHeight=" + displayHeight);
        // re-fix stickers position
        if (innerProjection != null && displayWidth > 0 && displayHeight > 0 && oldWidth > 0 && oldHeight > 0) {
            if (stickers().size() > 0) {
                ResourcesUtils.pprintln("ZYGPUDisplayView", "re-fix stickers position");
                for (ZYSticker sticker : stickers()) {
                    float xRatio = sticker._center.x / oldWidth;
                    float yRatio = sticker._center.y / oldHeight;
                    sticker.setCenter(xRatio * frame[2], yRatio * frame[3]);
                }
            }
        }
    }

    /**
     * A destroyed projection is dropped, and both references are cleared. Otherwise it becomes the
     * bound projection again, is attached if the surface is valid, and supplies the listener.
     */
    @Override
    public void onResume() {
        if (mProjection != null) {
            if (mProjection.isDestroyed()) {
                mProjection = null;
                innerProjection = null;
                return;
            }
            innerProjection = mProjection;
            // 初始化GPU插件渲染引擎
            if (mSurfaceView != null && mSurfaceView.getHolder().getSurface().isValid()) {
                ResourcesUtils.pprintln("ZYGPUDisplayView", "----surface available");
                if (mProjection.getGPUDisplay() != this)
                    mProjection.setGPUDisplay(this);
                mProjection.requestRender();
            }
            if (mProjection != null) {
                setGPUViewListener(mProjection.getListener());
            }
        }
    }

    @Override
    public void onPause() {
        // Unbinds but keeps mProjection, so onResume can restore the same projection.
        if (innerProjection != null) {
            innerProjection.setGPUDisplay(null);        // 解除绑定原生代码GPU插件
            innerProjection = null;
        }
    }

    @Override
    public void onDestroy() {
        mProjection = null;
        if (innerProjection != null) {
            // Detaches only if the projection still points at this view.
            if (innerProjection.getGPUDisplay() == this) {
                innerProjection.setGPUDisplay(null);        // 解除绑定原生代码GPU插件
            }
        }
        innerProjection = null;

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

        if (mGPUViewListener != null) {
            mGPUViewListener = null;
        }

        ResourcesUtils.pprintln("ZYGPUDisplayView", "====== onDestroy done");
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the outlines and icons land on top of the surface area.
        super.dispatchDraw(canvas);
        drawHandlers(canvas);
    }

    protected void drawHandlers(Canvas canvas) {
        // Outlines every sticker except the selected one, which gets the solid outline and icons
        // below.
        if (showAllBorders) {
            // draw all stickers
            for (ZYSticker sticker : stickers()) {
                if (sticker == handlingSticker)
                    continue;
                // Corners come as left-top, right-top, left-bottom, right-bottom, matching the
                // handler switch below. The path therefore visits 1, 2, 4, 3 to trace the outline
                // without crossing.
                getStickerPoints(sticker, stickerPoints);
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

                // hidden stickers get a dashed border
                if (sticker.isVisible()) {
                    canvas.drawPath(path, handlerPaint);
                } else {
                    canvas.drawPath(path, dashPaint);
                }
            }
        }

        // Icons are placed only while drawing the selected sticker. findCurrentHandlerTouched
        // relies on the centers set here, so it only matches after a draw with a selection.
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

            canvas.drawPath(path, handlerPaint);

            // Angle of the bottom edge, from atan2(y4-y3, x4-x3). An unrotated sticker gives 0
            // degrees, so the icons turn with the sticker.
            float rotation = calculateRotation(x4, y4, x3, y3);
            for (int i = 0; i < handlers.size(); i++) {
                ZYStickerHandler handler = handlers.get(i);
                // A handler whose position matches none of the four cases is still drawn, using
                // the matrix it already had.
                switch (handler.getPosition()) {
                    case ZYStickerHandler.HandlerType.LEFT_TOP:
                        configIconMatrix(handler, x1, y1, rotation);
                        break;
                    case ZYStickerHandler.HandlerType.RIGHT_TOP:
                        configIconMatrix(handler, x2, y2, rotation);
                        break;
                    case ZYStickerHandler.HandlerType.LEFT_BOTTOM:
                        configIconMatrix(handler, x3, y3, rotation);
                        break;
                    case ZYStickerHandler.HandlerType.RIGHT_BOTOM:
                        configIconMatrix(handler, x4, y4, rotation);
                        break;
                }
                handler.draw(canvas, handlerPaint);
            }
        }
    }

    public float[] getStickerPoints(ZYSticker sticker) {
        float[] points = new float[8];
        getStickerPoints(sticker, points);
        return points;
    }

    /**
     * A null sticker gives all zeros. Otherwise the bound points go into tmp, and getMappedPoints
     * writes the result into dst.
     */
    public void getStickerPoints(ZYSticker sticker, float[] dst) {
        if (sticker == null) {
            Arrays.fill(dst, 0f);
            return;
        }
        float[] tmp = new float[8];
        sticker.getBoundPoints(tmp);
        sticker.getMappedPoints(dst, tmp);
    }

    /**
     * Rotates the icon about its own center and then shifts it so its center sits on (x,y). A
     * 40x40 icon at the corner (100,200) is translated to (80,180).
     */
    protected void configIconMatrix(ZYStickerHandler handler, float x, float y, float rotation) {
        handler.setCenterX(x);
        handler.setCenterY(y);
        handler.getMatrix().reset();
        handler.getMatrix().postRotate(rotation, (handler.getWidth()) / 2, handler.getHeight() / 2);
        handler.getMatrix().postTranslate(x - (handler.getWidth() / 2), y - (handler.getHeight() / 2));
    }

    /**
     * Matches when the squared distance from the touch to an icon center is at most the square of
     * twice the icon radius. For a radius of 20 the limit is 1600, so a touch 30 px away (900)
     * hits.
     */
    protected ZYStickerHandler findCurrentHandlerTouched() {
        if (handlerLocked) return null;
        if (handlingSticker != null) {
            for (ZYStickerHandler handler : handlers) {
                float x = handler.getCenterX() - downX;
                float y = handler.getCenterY() - downY;
                float len = x * x + y * y;

                double max = Math.pow(handler.getIconRadius() + handler.getIconRadius(), 2);

                if (len <= max) {
                    return handler;
                }
            }
        }
        return null;
    }

    protected void onHandlerActionDown(ZYStickerHandler handler, MotionEvent event) {
        // Hook for subclasses. Here it only reads the position, and nothing happens on down.
        handler.getPosition();
    }

    protected void onHandlerActionMove(ZYStickerHandler handler, MotionEvent event) {
        // Only the RIGHT_BOTOM icon acts while moving, by scaling and rotating around the sticker
        // center.
        switch (handler.getPosition()) {
            case ZYStickerHandler.HandlerType.RIGHT_BOTOM:
                zoomAndRotateCurrentSticker(event);
                break;
        }
    }

    protected void onHandlerActionUp(ZYStickerHandler handler, MotionEvent event) {
        // The LEFT_TOP icon deletes the selected sticker on release, through the projection, and
        // clears the selection.
        switch (handler.getPosition()) {
            case ZYStickerHandler.HandlerType.LEFT_TOP:
                if (handlingSticker != null) {
                    removeSticker(handlingSticker);
                    handlingSticker = null;
                    invalidate();
                }
                break;
        }
    }

    protected boolean onTouchDown(@NonNull MotionEvent event) {
        // While starting is set, a down clears any selection and returns false without starting a
        // gesture.
        if (starting) {
            if (handlingSticker != null || currentHandler != null) {
                handlingSticker = null;
                currentHandler = null;
                invalidate();
            }
            return false;
        }
        // Defaults to drag mode, even before it is known whether a sticker was hit.
        currentActionMode = 1;
        touchScaling = false;
        this.downX = event.getX();
        this.downY = event.getY();

        if (handlingSticker != null) {
            handlingSticker.endAnimation();
        }

        // Icons are tested first, against the previous selection, so an icon outside the sticker's
        // body still takes the touch.
        currentHandler = findCurrentHandlerTouched();
        if (currentHandler != null) {
            currentActionMode = 3;
            onHandlerActionDown(currentHandler, event);

            // Baseline for zoomAndRotateSticker. With the center at (500,500) and the down at
            // (600,600), the distance is about 141.4 and the angle is atan2(-100,-100) = -135
            // degrees.
            oldDistance = calculateDistance(handlingSticker._center.x, handlingSticker._center.y, this.downX, this.downY);
            oldRotation = calculateRotation(handlingSticker._center.x, handlingSticker._center.y, this.downX, this.downY);
        } else {
            // Otherwise the sticker under the finger becomes selected. A blank touch gives null,
            // which deselects.
            handlingSticker = findHandlingSticker(this.downX, this.downY);
        }

        // view touched
        if (handlingSticker != null) {
            handlingSticker.endAnimation();

            // bring to top
            handlingSticker.bringToFront();

            // The baseline that drag mode adds the finger offset to.
            currentStickerAngle = handlingSticker._angle;
            currentStickerScale = handlingSticker._scale;
            currentStickerCenter.x = handlingSticker._center.x;
            currentStickerCenter.y = handlingSticker._center.y;
            currentStickerTranslation.x = handlingSticker._translation.x;
            currentStickerTranslation.y = handlingSticker._translation.y;

            if (mGPUViewListener != null) {
                mGPUViewListener.stickerOnTouchDown(handlingSticker);
            }
        } else {
            // view blank touch
            if (mGPUViewListener != null) {
                mGPUViewListener.viewOnBlankTouchDown(event);
            }
        }

        // view blank touch need hidden handler borders
        if (handlingSticker == null) {
            hiddenHandlers();
        } else {
            if (!showHandler) {
                showHandlers();
            }
        }

        invalidate();

        if (mGPUViewListener != null) {
            // The listener's answer becomes the return value, which onTouchEvent does not use.
            return mGPUViewListener.viewOnTouchDown(event, currentActionMode, handlingSticker, currentHandler);
        }

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked, touches are left to the superclass and no sticker gesture runs.
        if (touchLocked) {
            return super.onTouchEvent(event);
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                touchMoving = false;
                onLongPressThread = false;
                if (longPressThread != null) {
                    longPressThread.end();
                    longPressThread = null;
                }
                // The count is kept while a click window is open, so a second tap adds to it.
                if (!onClickThread) {
                    clickCount = 0;
                }
                // A copy is needed because the dispatched event is reused after this call returns,
                // while the timers report later.
                currentEvent = MotionEvent.obtain(event);
                // Every down restarts the long-press timer. Moving beyond the slop or lifting the
                // finger cancels it.
                longPressThread = new TouchEventThread(touchEventHandler, 1, longPressDuration);
                longPressThread.start();

                if (!onTouchDown(event)) {
                }
            }
            break;

            case MotionEvent.ACTION_UP: {
                touchUpTime = SystemClock.uptimeMillis();
                // A gesture that moved or already fired a long press is not counted as a click.
                if (touchMoving || onLongPressThread) {
                    if (onLongPressThread) {
                        if (mGPUViewListener != null) {
                            if (handlingSticker != null) {
                                mGPUViewListener.stickerOnLongPressEnded(handlingSticker);
                            } else {
                                mGPUViewListener.viewOnBlankLongPressEnded(event);
                            }
                        }
                    }
                } else {
                    // The first still tap opens the window, and later taps inside it only raise
                    // the count.
                    clickCount++;
                    if (clickThread == null) {
                        onClickThread = true;
                        clickThread = new TouchEventThread(touchEventHandler, 0, clickDuration);
                        clickThread.start();
                    }
                }
                if (longPressThread != null) {
                    longPressThread.end();
                    longPressThread = null;
                }
                onLongPressThread = false;

                if (handlingSticker == null) {
                    if (mGPUViewListener != null) {
                        mGPUViewListener.viewOnBlankTouchUp(event);
                    }
                } else {
                    if (mGPUViewListener != null) {
                        mGPUViewListener.stickerOnTouchUp(handlingSticker);
                    }
                }

                // Called after the up callbacks, so onTouchUp still sees the current mode and
                // selection.
                onTouchUp(event);
                touchMoving = false;
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                // Moving beyond the slop on either axis cancels the click window and, unless the
                // long press already fired, the long-press timer.
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    touchMoving = true;
                    if (!onLongPressThread) {
                        if (longPressThread != null) {
                            longPressThread.end();
                            longPressThread = null;
                        }
                        onLongPressThread = false;
                    }
                    if (clickThread != null) {
                        clickThread.end();
                        clickThread = null;
                    }
                    onClickThread = false;
                    clickCount = 0;
                }

                if (handlingSticker == null) {
                    if (mGPUViewListener != null) {
                        mGPUViewListener.viewOnBlankTouchMove(event);
                    }
                }

                // A veto from the listener returns early and skips the repaint.
                if (!handlecurrentActionMode(event)) {
                    return true;
                }

                invalidate();
            }
            break;

            case MotionEvent.ACTION_POINTER_UP: {
                if (handlingSticker == null) {
                    if (mGPUViewListener != null) {
                        mGPUViewListener.viewOnBlankTouchUp(event);
                    }
                } else {
                    if (mGPUViewListener != null) {
                        mGPUViewListener.stickerOnTouchUp(handlingSticker);
                    }
                }

                touchMoving = false;
                // Returning to mode 0 means the finger left behind neither drags nor scales until
                // the next down.
                currentActionMode = 0;
            }
            break;

            case MotionEvent.ACTION_POINTER_DOWN: {       // 2+ fingers down
                touchMoving = false;
                if (!onClickThread) {
                    clickCount = 0;
                }
                // The previous timer is cancelled and replaced, so a two-finger hold can also fire
                // a long press.
                if (longPressThread != null) {
                    longPressThread.end();
                }
                longPressThread = new TouchEventThread(touchEventHandler, 1, longPressDuration);
                longPressThread.start();

                if (handlingSticker == null) {
                    if (mGPUViewListener != null) {
                        mGPUViewListener.viewOnBlankTouchDown(event);
                    }
                }

                // Baseline between pointers 0 and 1. Points at (100,100) and (300,100) give a
                // distance of 200 and an angle of atan2(0,-200) = 180 degrees.
                oldDistance = calculateDistance(event);
                oldRotation = calculateRotation(event);

                // Pinch mode starts only if the second pointer lands inside the selected sticker.
                // Otherwise the gesture is ignored in mode 0.
                if (handlingSticker != null && handlingSticker.contains(event.getX(1), event.getY(1))) {
                    currentStickerScale = handlingSticker._scale;
                    currentStickerAngle = handlingSticker._angle;
                    // Size captured for mosaic stickers, which are resized through their frame
                    // instead of their scale.
                    currentStickerSize.x = handlingSticker.getWidth();
                    currentStickerSize.y = handlingSticker.getHeight();

                    currentActionMode = 2;
                    if (mGPUViewListener != null) {
                        mGPUViewListener.stickerOnTouchDown(handlingSticker);
                        return mGPUViewListener.viewOnTouchDown(event, currentActionMode, handlingSticker, null);
                    }
                } else {            // NONE
                    currentActionMode = 0;
                    if (mGPUViewListener != null) {
                        return mGPUViewListener.viewOnTouchDown(event, 0, this.handlingSticker, null);
                    }
                }
            }
            break;
        }

        return true;
    }

    protected boolean onTouchUp(@NonNull MotionEvent event) {
        // Handler release actions run only for a gesture that began on an icon.
        if (currentActionMode == 3 && currentHandler != null && handlingSticker != null) {
            onHandlerActionUp(currentHandler, event);
        }

        // A drag that stayed within the slop on a sticker is reported to the listener as mode 4, a
        // click.
        if (currentActionMode == 1 && Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop && handlingSticker != null) {
            currentActionMode = 4;
        }

        if (handlingSticker == null && Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
            // blank clicks are reported by the click timer
        } else if (handlingSticker != null && touchScaling) {
            handlingSticker.didEndScale();
        }

        // The mode is saved before the reset so the listener learns which kind of gesture ended.
        int actionEvent = currentActionMode;

        currentActionMode = 0;
        invalidate();

        if (mGPUViewListener != null) {
            return mGPUViewListener.viewOnTouchUp(event, actionEvent, handlingSticker, currentHandler);
        }

        return true;
    }

    protected boolean handlecurrentActionMode(@NonNull MotionEvent event) {
        switch (currentActionMode) {
            case 1: {
                if (handlingSticker != null) {
                    // New center = start center + finger offset, clamped to the view bounds. For a
                    // start center of (100,100), a down at (120,120) and the finger at (20,50),
                    // this gives (0,30).
                    float x = event.getX() - downX + currentStickerCenter.x;
                    float y = event.getY() - downY + currentStickerCenter.y;

                    if (x < 0) {
                        x = 0;
                    } else if (x > getWidth()) {
                        x = getWidth();
                    }

                    if (y < 0) {
                        y = 0;
                    } else if (y > getHeight()) {
                        y = getHeight();
                    }

                    // The listener sees the clamped target before handlerLocked is checked, so it
                    // is told of moves even while geometry is frozen.
                    if (mGPUViewListener != null) {
                        if (!mGPUViewListener.viewOnTouchMove(event, currentActionMode, handlingSticker, currentHandler)) {
                            return false;
                        }
                        mGPUViewListener.stickerOnMoving(handlingSticker, new PointF(x, y));
                    }
                    if (handlerLocked) {
                        return true;
                    }

                    handlingSticker.setCenter(x, y);
                    handlingSticker.needDisplay();
                }
            }
            break;

            case 2: {
                if (handlingSticker != null) {
                    float newDistance = calculateDistance(event);
                    float newRotation = calculateRotation(event);

                    // Derived from the baseline. Scale 1 with the span going from 200 to 300 gives
                    // 1.5, and a turn from 180 to 210 degrees adds 30 to the angle.
                    float newScale = currentStickerScale * newDistance / oldDistance;
                    float newAngle = currentStickerAngle + newRotation - oldRotation;

                    if (mGPUViewListener != null) {
                        if (!mGPUViewListener.viewOnTouchMove(event, currentActionMode, handlingSticker, currentHandler)) {
                            return false;
                        }
                        mGPUViewListener.stickerOnScaling(handlingSticker, handlingSticker._center, newScale, newAngle);
                    }
                    if (handlerLocked) {
                        return true;
                    }

                    touchScaling = true;
                    // Mosaic stickers are resized around their current center using the captured
                    // size, instead of being scaled and rotated.
                    if (handlingSticker._type != ZYSticker.StickerType.StickerTypeMosaic) {
                        handlingSticker.endAnimation();

                        handlingSticker.setScale(newScale);
                        handlingSticker.setAngle(newAngle);
                        handlingSticker.needDisplay();
                    } else {
                        float width = currentStickerSize.x * newScale;
                        float height = currentStickerSize.y * newScale;
                        float left = handlingSticker._center.x - width / 2;
                        float top = handlingSticker._center.y - height / 2;
                        RectF frame = new RectF(left, top, width + left, height + top);
                        handlingSticker.setFrame(frame);
                    }
                }
            }
            break;

            case 3: {
                // The listener can veto a handler move before the handler's own action runs.
                if (mGPUViewListener != null) {
                    if (!mGPUViewListener.viewOnTouchMove(event, currentActionMode, handlingSticker, currentHandler)) {
                        return false;
                    }
                }
                if (handlingSticker != null && currentHandler != null) {
                    handlingSticker.endAnimation();
                    onHandlerActionMove(currentHandler, event);
                }
            }
            break;
        }
        return true;
    }

    /**
     * zoom and rotate current sticker for event
     */
    public void zoomAndRotateCurrentSticker(MotionEvent event) {
        // Does nothing while handlers are locked.
        if (handlerLocked) return;
        zoomAndRotateSticker(handlingSticker, event);
    }

    /**
     * zoom and rotate sticker for event
     */
    public void zoomAndRotateSticker(ZYSticker sticker, MotionEvent event) {
        if (sticker != null) {
            float newDistance = calculateDistance(sticker._center.x, sticker._center.y, event.getX(), event.getY());
            float newRotation = calculateRotation(sticker._center.x, sticker._center.y, event.getX(), event.getY());

            touchScaling = true;

            float newScale = currentStickerScale * newDistance / oldDistance;
            float newAngle = currentStickerAngle + (newRotation - oldRotation);

            if (sticker._type != ZYSticker.StickerType.StickerTypeMosaic) {
                sticker.setScale(newScale);
                sticker.setAngle(newAngle);
                sticker.needDisplay();

                if (mGPUViewListener != null) {
                    mGPUViewListener.stickerOnScaling(sticker, sticker._center, newScale, newAngle);
                }
            } else {
                // For mosaic stickers the finger marks a corner. With the center at (500,500) and
                // the finger at (600,550), the frame is 200x100 with its top-left at (400,450).
                float changedX = event.getX() - sticker._center.x;
                float changedY = event.getY() - sticker._center.y;
                float width = Math.abs(changedX) * 2;
                float height = Math.abs(changedY) * 2;
                float left = sticker._center.x - width / 2;
                float top = sticker._center.y - height / 2;
                RectF frame = new RectF(left, top, width + left, height + top);
                sticker.setFrame(frame);

                // mirror when dragged past the center
                float scaleX = changedX < 0 ? -1f : 1f;
                float scaleY = changedY < 0 ? -1f : 1f;
                sticker.getMatrix().postScale(scaleX, scaleY, frame.centerX(), frame.centerY());
            }
        }
    }

    protected ZYSticker findHandlingSticker(float x, float y) {
        // Scans from the last entry to the first, so later entries win. Locked or hidden stickers
        // are never picked.
        for (int i = stickers().size() - 1; i >= 0; i--) {
            ZYSticker sticker = stickers().get(i);
            if (sticker.isLock()) continue;
            if (sticker.isVisible() && sticker.contains(x, y)) {
                return sticker;
            }
        }
        return null;
    }

    protected float calculateRotation(@Nullable MotionEvent event) {
        // With fewer than two pointers the result is 0.
        if (event == null || event.getPointerCount() < 2) {
            return 0f;
        }
        return calculateRotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    /**
     * Angle in degrees, between -180 and 180, of the vector from (x2,y2) to (x1,y1). Callers use
     * it only through differences against a baseline taken with the same argument order.
     */
    protected float calculateRotation(float x1, float y1, float x2, float y2) {
        double x = x1 - x2;
        double y = y1 - y2;
        double angle = Math.atan2(y, x);
        return (float) Math.toDegrees(angle);
    }

    protected float calculateDistance(@Nullable MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            return 0f;
        }
        return calculateDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    /**
     * Plain Euclidean distance. For example, (0,0) and (3,4) give 5.
     */
    protected float calculateDistance(float x1, float y1, float x2, float y2) {
        double x = x1 - x2;
        double y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Sleeps for the given time and then posts one message with what equal to the event type,
     * unless end() was called first. end() does not interrupt the sleep, so a cancelled thread
     * still finishes it and then posts nothing.
     */
    private class TouchEventThread extends Thread {

        private Handler handler = null;
        private long sleepTime = 240L;
        private int eventType = 0;         //event type(0=click,1=long press)
        /**
         * Volatile because end() is called on the touch thread while run() reads the flag on this
         * worker.
         */
        private volatile boolean touchEnded = false;        // checked touch event ended

        public TouchEventThread(Handler handler, int type, long duration) {
            this.handler = handler;
            this.eventType = type;
            this.sleepTime = duration;
        }

        public void end() {
            touchEnded = true;
        }

        @Override
        public void run() {
            try {
                sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (!touchEnded) {
                // click or long press message
                Message message = new Message();
                message.what = eventType;
                // The message is handled on the Handler's thread, so the listener callbacks do not
                // run on this worker.
                handler.sendMessage(message);
            }
        }
    }
}
