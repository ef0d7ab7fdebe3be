/*
 * Hosts a GPU rendering surface inside a letterboxed touch layer and turns raw touches into
 * sticker editing and gesture callbacks. The outer layout creates one inner touch view, which owns
 * a SurfaceView. Many public methods of the outer layout forward to that inner view after a null
 * check, because onDestroy clears it. A projection object is linked in both directions. The outer
 * view keeps it across pause and resume, and the inner view holds the copy that touches and
 * surface callbacks use. The projection is attached to this display when the surface is valid or
 * is created. It is detached on pause, destroy, surface loss and each new letterbox rect. Two
 * delayed background threads post click and long-press messages back to a Handler, which raises
 * the listener callbacks.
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

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ZYGPUDisplayView extends RelativeLayout implements ZYGPUDisplay {
    static {
        // Loads the native library once, when the class is first initialized, so it is in place
        // before any constructor calls ZYNativeLib; if the library cannot be found, an
        // UnsatisfiedLinkError is thrown here.
        System.loadLibrary("gpunodes_native");
    }

    /**
     * Projection remembered across pause and resume. onPause clears only the touch view's copy,
     * and onResume reinstalls this one; touches, rendering requests and surface callbacks read the
     * touch view's mProjection, not this field.
     */
    private ZYProjection mProjection = null;

    /**
     * Requested content size in pixels; its width to height ratio decides the letterbox that
     * setViewRatio fits into this layout. Both stay 0 until setRenderSize is called.
     */
    private int _renderWidth = 0;
    private int _renderHeight = 0;

    /**
     * Sole child view, created by every constructor and set to null by onDestroy, which is why the
     * methods below check it before forwarding.
     */
    public ZYTouchView mTouchView;

    public long getNativeDisplay() {
        return 0;
    }

    public void setGPUViewListener(ZYGPUViewListener listener) {
        if (mTouchView != null) {
            mTouchView.setGPUViewListener(listener);
        }
    }

    /**
     * Hands out the inner SurfaceView's holder typed as Object; once onDestroy has cleared the
     * touch view it logs and returns null.
     */
    public Object getSurface() {
        if (mTouchView != null) {
            return mTouchView.mSurfaceView.getHolder();
        } else {
            ResourcesUtils.pprintln("ZYGPUDisplayView", "ERROR: getSurface failed!");
            return null;
        }
    }

    /**
     * Width and height come from frame, which the touch view refreshes from its visible rect in
     * onLayout and onSizeChanged. This is therefore the letterboxed drawing area, not this
     * layout's own size.
     */
    public Size getSurfaceSize() {
        if (mTouchView != null) {
            return new Size(mTouchView.frame[2], mTouchView.frame[3]);
        } else {
            ResourcesUtils.pprintln("ZYGPUDisplayView", "ERROR: getSufaceSize failed! touchView be destroyed.");
            return new Size(0, 0);
        }
    }

    /**
     * Inner size of this layout after padding, the same space setViewRatio fits the letterbox
     * into; e.g. a 1080x1920 view with 20 px padding on every side gives 1040x1880.
     */
    public Size getHolderSize() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();

        return new Size(width, height);
    }

    /**
     * Stores the size even when it is invalid, then reflows the touch view only when both sides
     * are positive; e.g. 1920x1080 passes a ratio of about 1.78 to setViewRatio, while 0x1080 only
     * logs.
     */
    public void setRenderSize(int width, int height) {
        _renderWidth = width;
        _renderHeight = height;

        if (_renderWidth > 0 && _renderHeight > 0 && mTouchView != null) {
            mTouchView.setViewRatio((float) _renderWidth / (float) _renderHeight);
        } else {
            ResourcesUtils.pprintln("ZYGPUDisplayView", "ERROR: setRenderSize failed! renderWidth=" + _renderWidth + " renderHeight=" + _renderHeight);
        }
    }

    public Size getRenderSize() {
        return new Size(_renderWidth, _renderHeight);
    }

    /**
     * Swaps the active projection and refuses a destroyed one outright. Passing null detaches the
     * touch view's projection and returns early, so the listener stays as it was. An old
     * projection that is being replaced is detached only if it still points at this display, so
     * one that another display has taken over is left alone.
     */
    public void setProjection(ZYProjection projection) {
        if (projection != null && projection.isDestroyed()) {
            ResourcesUtils.pprintln("ZYGPUDisplayView", "set projection failed! projection has destroyed.");
            return;
        }

        if (projection != null) {
            ResourcesUtils.pprintln("ZYGPUDisplayView", "set projection.");
        } else {
            ResourcesUtils.pprintln("ZYGPUDisplayView", "set null projection.");
        }

        // Kept even when the touch view is gone, because onResume reads this copy to restore the
        // projection.
        mProjection = projection;

        if (mTouchView != null) {
            if (mTouchView.mProjection != null && projection == null) {
                mTouchView.mProjection.setGPUDisplay(null);
                mTouchView.mProjection = null;
                return;
            }

            if (mTouchView.mProjection != null && mTouchView.mProjection != projection && mTouchView.mProjection.getGPUDisplay() == this) {
                mTouchView.mProjection.setGPUDisplay(null);
            }
            // Set before the surface check so that, if the surface is not valid yet,
            // surfaceCreated or surfaceChanged find it in the touch view and attach it once the
            // surface appears.
            mTouchView.mProjection = projection;
            if (projection != null && mTouchView.mSurfaceView.getHolder().getSurface().isValid()) {
                ResourcesUtils.pprintln("ZYGPUDisplayView", "----surface available");
                if (projection.getGPUDisplay() != this) {
                    projection.setGPUDisplay(this);
                }
            } else if (projection != null) {
                ResourcesUtils.pprintln("ZYGPUDisplayView", "----surface not available");
            }

            // The projection supplies the listener for touch and sticker callbacks, replacing any
            // listener given earlier through setGPUViewListener.
            if (projection != null) {
                mTouchView.setGPUViewListener(projection.getListener());
            }
        } else {
            ResourcesUtils.pprintln("ZYGPUDisplayView", "ERROR: setProjection failed! touchView was destroyed.");
        }
    }

    public ZYProjection getZYProjection() {
        return mProjection;
    }

    /**
     * Asks the active projection to render. It does nothing after onPause or onDestroy, because
     * both clear the touch view's projection.
     */
    @Override
    public void setNeedDisplay() {
        if (mTouchView != null && mTouchView.mProjection != null)
            mTouchView.mProjection.requestRender();
    }

    /**
     * Only updates the overlay's selection state: the sticker becomes both selected and
     * front-most, and its border and handles are redrawn around it.
     */
    public void addZYView(final ZYSticker sticker) {
        if (mTouchView != null) {
            mTouchView.handlingSticker = sticker;
            mTouchView.currentFrontSticker = sticker;
            mTouchView.invalidate();
        }
    }

    /**
     * Clears whichever reference matches, checking the selection first. A sticker that is both
     * selected and front-most loses only its selection, and only that branch triggers a redraw.
     */
    public void removeZYView(ZYSticker sticker) {
        if (mTouchView != null && sticker == mTouchView.handlingSticker) {
            mTouchView.handlingSticker = null;
            mTouchView.invalidate();
        } else if (mTouchView != null && sticker == mTouchView.currentFrontSticker) {
            mTouchView.currentFrontSticker = null;
        }
    }

    /**
     * Drops the selection when it is this sticker, so its handles disappear; the sticker's own
     * lock flag, read by findHandlingSticker through isLock, is not touched here.
     */
    public void lockZYView(ZYSticker sticker) {
        if (mTouchView != null && sticker == mTouchView.handlingSticker) {
            mTouchView.handlingSticker = null;
            mTouchView.invalidate();
        }
    }

    /**
     * While touch is locked, onTouchEvent passes every event to the plain RelativeLayout handling,
     * so no gestures or listener callbacks happen.
     */
    public void lockTouch() {
        if (mTouchView != null)
            mTouchView.lockTouch();
    }

    public void unlockTouch() {
        if (mTouchView != null)
            mTouchView.unlockTouch();
    }

    public boolean isLockTouch() {
        if (mTouchView != null)
            return mTouchView.touchLocked;

        return false;
    }

    /**
     * With the handler lock on, touches still reach the listener, but stickers are not moved or
     * scaled and no handles are drawn or hit; the current selection is also cleared.
     */
    public void lockHandlerAndMoving() {
        if (mTouchView != null)
            mTouchView.lockHandlerAndMoving();
    }

    public void unlockHandlerAndMoving() {
        if (mTouchView != null)
            mTouchView.unlockHandlerAndMoving();
    }

    public boolean isHandlerLock() {
        if (mTouchView != null)
            return mTouchView.handlerLocked;

        return false;
    }

    /**
     * Clears only the selection and redraws; the stickers held by the projection are not removed.
     */
    public void removeAllZYViews() {
        if (mTouchView != null) {
            mTouchView.handlingSticker = null;
            mTouchView.invalidate();
        }
    }

    public ZYSticker currentSelectedZYView() {
        if (mTouchView != null) {
            return mTouchView.handlingSticker;
        }
        return null;
    }

    public boolean selectSticker(ZYSticker sticker) {
        if (mTouchView != null) {
            return mTouchView.selectSticker(sticker);
        } else {
            return false;
        }
    }

    /**
     * While starting is true, onTouchDown clears any selection and reports the touch as not
     * handled, which suspends editing until stop resets the flag.
     */
    public void start() {
        if (mTouchView != null) {
            mTouchView.starting = true;
            mTouchView.handlingSticker = null;
            mTouchView.invalidate();
        }
    }

    public void stop() {
        if (mTouchView != null) {
            mTouchView.starting = false;
            mTouchView.invalidate();
        }
    }

    public void invalidateView() {
        if (mTouchView != null)
            mTouchView.invalidate();
    }

    public Context getViewContext() {
        return getContext();
    }

    public void setTool(Drawable drawable, int type) {
        if (mTouchView != null)
            mTouchView.setTool(drawable, type);
    }

    public void deleteHandlers() {
        if (mTouchView != null)
            mTouchView.deleteHandlers();
    }

    public void showHandlers() {
        if (mTouchView != null)
            mTouchView.showHandlers();
    }

    public void hiddenHandlers() {
        if (mTouchView != null)
            mTouchView.hiddenHandlers();
    }

    public void showCurrentStateBorders() {
        if (mTouchView != null)
            mTouchView.showCurrentStateBorders();
    }

    public void cancelCurrentStateBorders() {
        if (mTouchView != null)
            mTouchView.cancelCurrentStateBorders();
    }

    /**
     * Falls back to this layout's full bounds once onDestroy has dropped the touch view.
     */
    public Rect getRect() {
        if (mTouchView != null) {
            return mTouchView.getRect();
        } else {
            return new Rect(0, 0, getWidth(), getHeight());
        }
    }

    /**
     * Detaches the projection from the touch view and marks it pausing, which stops the surface
     * callbacks from adopting the outer projection. The outer mProjection is kept for onResume.
     */
    public void onPause() {
        ResourcesUtils.pprintln("ZYGPUDisplayView", "onPause.");

        if (mTouchView != null) {
            if (mTouchView.mProjection != null && mTouchView.mProjection.getGPUDisplay() == this) {
                mTouchView.mProjection.setGPUDisplay(null);
            }

            mTouchView.mProjection = null;

            mTouchView.pausing = true;
        }
    }

    /**
     * Reverses onPause. It checks that the remembered projection is still alive, reinstalls it in
     * the touch view and clears pausing. If the surface is already valid, the projection is
     * attached at once; otherwise surfaceCreated attaches it later. A destroyed projection is
     * forgotten in both places.
     */
    public void onResume() {
        ResourcesUtils.pprintln("ZYGPUDisplayView", "onResume.");

        if (mTouchView == null || mProjection == null)
            return;

        if (mProjection.isDestroyed()) {
            ResourcesUtils.pprintln("ZYGPUDisplayView", "error onResume: projection has been destroy.");
            mProjection = null;
            mTouchView.mProjection = null;
            return;
        }

        mTouchView.mProjection = mProjection;
        mTouchView.pausing = false;
        if (mTouchView.mSurfaceView.getHolder().getSurface().isValid()) {
            ResourcesUtils.pprintln("ZYGPUDisplayView", "----surface available");

            if (mProjection.getGPUDisplay() != this) {
                mProjection.setGPUDisplay(this);
            }
        }

        if (mProjection != null)
            mTouchView.setGPUViewListener(mProjection.getListener());
    }

    /**
     * Forgets the projection, detaches it if it points here, lets the touch view release its
     * state, and then drops the touch view. After that, every method that checks mTouchView
     * becomes a no-op or returns a default.
     */
    public void onDestroy() {
        mProjection = null;

        if (mTouchView != null) {
            if (mTouchView.mProjection != null && mTouchView.mProjection.getGPUDisplay() == this) {
                mTouchView.mProjection.setGPUDisplay(null);
            }
            mTouchView.mProjection = null;

            // custom ondestroy
            mTouchView.onDestroy();

            mTouchView = null;
        }
    }

    /**
     * Each constructor first initializes the resource helper and gives the native side the context
     * and asset manager, before the touch view and its surface are created.
     */
    public ZYGPUDisplayView(Context context, AttributeSet attributeSet, int defStyle, int defStyleRes) {
        super(context, attributeSet, defStyle, defStyleRes);

        ResourcesUtils.InitResourcesUtils(context);
        ZYNativeLib.ZYSetNativeContext(context, context.getAssets());

        mTouchView = new ZYTouchView(context, attributeSet, defStyle, defStyleRes);
        addView(mTouchView);
    }

    public ZYGPUDisplayView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        ResourcesUtils.InitResourcesUtils(context);
        ZYNativeLib.ZYSetNativeContext(context, context.getAssets());

        mTouchView = new ZYTouchView(context, attributeSet, defStyle);
        addView(mTouchView);
    }

    public ZYGPUDisplayView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        ResourcesUtils.InitResourcesUtils(context);
        ZYNativeLib.ZYSetNativeContext(context, context.getAssets());

        mTouchView = new ZYTouchView(context, attributeSet);
        addView(mTouchView);
    }

    public ZYGPUDisplayView(Context context) {
        super(context);

        ResourcesUtils.InitResourcesUtils(context);
        ZYNativeLib.ZYSetNativeContext(context, context.getAssets());

        mTouchView = new ZYTouchView(context);
        addView(mTouchView);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        ResourcesUtils.pprintln("ZYGPUDisplayView", "onLayout.");
    }

    /**
     * Letterboxed child that owns the GPU SurfaceView, draws sticker borders and handles above it,
     * and interprets touches. setRect sizes and centres it through its layout margins, and frame
     * mirrors its visible rect for the projection.
     */
    public class ZYTouchView extends RelativeLayout {
        /**
         * Handles drawn at the selected sticker's corners; configureHandlers fills the list,
         * setTool can replace drawables or add handles, and deleteHandlers empties it.
         */
        public List<ZYStickerHandler> handlers = null;
        /**
         * Visible rect stored as {left, top, width, height}, refreshed in onLayout and
         * onSizeChanged, and set to null by onDestroy.
         */
        public int[] frame = new int[4];
        /**
         * Size last applied by setRect; here it is only read by the log in onSizeChanged.
         */
        public int displayWidth = 0;
        public int displayHeight = 0;
        // 0: 无, 1: 移动, 2: 双指缩放, 3: 操作按钮, 4: 点击
        private int currentActionMode = 0;
        /**
         * The selected sticker. It gets the dashed border and handles, receives drags and pinches,
         * and decides whether listener callbacks use the sticker or the blank-area variants.
         */
        public ZYSticker handlingSticker = null;
        private ZYStickerHandler currentHandler = null;
        /**
         * Last sticker touched or added. It survives a cleared selection, so a drag on a blank
         * area can still transform it when it is a visible 3D sticker.
         */
        public ZYSticker currentFrontSticker = null;
        public boolean showHandler = true;
        public boolean touchLocked = false;
        public boolean handlerLocked = false;
        private boolean showAllBorders = false;
        /**
         * Primary pointer position at touch down; drag offsets, the slop test and handle hit tests
         * are all measured from here.
         */
        private float downX;
        private float downY;
        private long touchDownTime;
        private long touchUpTime;
        /**
         * Baseline distance and angle at gesture start, either between two pointers or from the
         * sticker centre to the finger; new scale and angle values are computed relative to these.
         */
        private float oldDistance = 0;
        private float oldRotation = 0;
        /**
         * Sticker transform captured at gesture start, so each move applies the total change since
         * touch down instead of adding up per-event deltas.
         */
        private float currentStickerScale = 1.0f;
        private float currentStickerAngle = 0.0f;
        private PointF currentStickerSize = new PointF(0, 0);
        private PointF currentStickerCenter = new PointF(0, 0);
        private PointF currentStickerTranslation = new PointF(0, 0);
        private final Paint handlerPaint = new Paint();
        private final Paint dashPaint = new Paint();
        /**
         * Reused buffer of four corner points as x,y pairs, filled by getStickerPoints on each
         * draw.
         */
        private final float[] stickerPoints = new float[8];
        private Handler invalidateHandler = null;
        /**
         * Replaced in init with the system's scaled touch slop for this display density.
         */
        private int touchSlop = 1;
        private boolean touchMoving = false;
        private boolean touchScaling = false;
        /**
         * Taps counted inside one click window. When the click message arrives, 1 means a click
         * and 2 a double click; any other count reports nothing.
         */
        private int clickCount = 0;
        private Handler touchEventHandler = null;
        private TouchEventThread clickThread = null;
        private TouchEventThread longPressThread = null;
        /**
         * True while a click window is open, so the next ACTION_DOWN keeps the tap count instead
         * of resetting it.
         */
        private boolean onClickThread = false;
        /**
         * Set when the long-press message has fired. ACTION_UP then reports the end of a long
         * press instead of counting a tap, and ACTION_MOVE stops cancelling the long press.
         */
        private boolean onLongPressThread = false;
        /**
         * Copy of the latest ACTION_DOWN taken with obtain, so it stays usable after the framework
         * reuses the original; the blank click and long-press callbacks receive it later.
         */
        private MotionEvent currentEvent = null;
        /**
         * The click thread waits this many milliseconds after the first lift before reporting, and
         * a second tap inside that window becomes a double click. A long press fires after
         * longPressDuration unless the finger moves past the slop or lifts.
         */
        private long clickDuration = 200L;
        private long longPressDuration = 500L;
        private int allVideosPaddingMode = -1;
        private int allVideosRotationMode = -1;

        public ZYGPUSurfaceView mSurfaceView = null;
        public int mSurfaceWidth = 0;
        public int mSurfaceHeight = 0;
        /**
         * Width to height ratio last applied by setViewRatio; 0 until the first call, and an equal
         * value skips the relayout.
         */
        public float mRatio = 0;
        private boolean starting = false;
        public ZYProjection mProjection = null;
        private ZYGPUViewListener mGPUViewListener = null;
        /**
         * Starts true and is cleared by onResume or by gaining window focus. While it is true, the
         * surface callbacks do not copy the outer view's projection into this view.
         */
        public boolean pausing = true;
        private Handler timerHandler = new Handler();

        public ZYTouchView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
            super(context, attrs, defStyle, defStyleRes);
            init(context, attrs);
        }

        public ZYTouchView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init(context, attrs);
        }

        public ZYTouchView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context, attrs);
        }

        public ZYTouchView(Context context) {
            super(context);
            init(context, null);
        }

        /**
         * Adds the surface as the first child, then sets up the paints, reads the touch slop,
         * creates the handles, and builds the Handler that receives the delayed click and
         * long-press messages.
         */
        private void init(Context context, AttributeSet attrs) {
            ResourcesUtils.pprintln("ZYGPUDisplayView", "-----create display view.");

            mSurfaceView = new ZYGPUSurfaceView(context, attrs);
            addView(mSurfaceView);

            setBackgroundColor(0xFF000000);

            // The surface gets an alpha channel and stays below the window, so the borders and
            // handles drawn in dispatchDraw appear over the rendered frame.
            mSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
            mSurfaceView.setZOrderOnTop(false);

            handlerPaint.setStyle(Paint.Style.STROKE);
            handlerPaint.setAntiAlias(true);
            handlerPaint.setStrokeWidth(2);
            handlerPaint.setColor(Color.parseColor("#e6e6e6"));

            dashPaint.setStyle(Paint.Style.STROKE);
            dashPaint.setAntiAlias(true);
            dashPaint.setStrokeWidth(2);
            dashPaint.setColor(Color.parseColor("#e6e6e6"));
            // Dashes 6 px long with 4 px gaps, used for the selected sticker's outline and for
            // visible stickers when all borders are shown.
            dashPaint.setPathEffect(new DashPathEffect(new float[]{6, 4}, 0));

            ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();

            configureHandlers();

            // Bound to the looper of the thread that builds the view, normally the UI thread, so
            // the listener callbacks below run there even though the timers sleep on background
            // threads. Message 0 closes the click window and message 1 marks a long press.
            touchEventHandler = new Handler() {
                public void handleMessage(Message msg) {
                    if (msg.what == 0) {
                        // 单击与双击事件检查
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

                        // Resetting these ends the click window, so the next tap starts a fresh
                        // count and a new click thread.
                        clickThread = null;
                        onClickThread = false;
                        clickCount = 0;
                    } else if (msg.what == 1) {
                        // 长按事件检查
                        onLongPressThread = true;

                        // onLongPressThread has just been set, so the following ACTION_UP reports
                        // a long-press end instead of a tap.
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

        /**
         * Fills the list only when it does not exist yet, so later calls keep handles changed by
         * setTool or removed by deleteHandlers.
         */
        private void configureHandlers() {
            ZYStickerHandler closeHandler;
            ZYStickerHandler scaleHandler;

            if (handlers == null) {
                handlers = new ArrayList<ZYStickerHandler>(4);

                // 0: 左上角关闭按钮, 3: 右下角缩放按钮
                closeHandler = new ZYStickerHandler(ContextCompat.getDrawable(getContext(), R.drawable.test_sticker_handler_close), ZYStickerHandler.HandlerType.LEFT_TOP);
                scaleHandler = new ZYStickerHandler(ContextCompat.getDrawable(getContext(), R.drawable.test_sticker_handler_scale), ZYStickerHandler.HandlerType.RIGHT_BOTOM);

                handlers.clear();
                handlers.add(closeHandler);
                handlers.add(scaleHandler);
            }
        }

        /**
         * Empties the handle list, so no corner icons are drawn or hit. The list object remains,
         * so setTool can add handles again.
         */
        public void deleteHandlers() {
            currentHandler = null;
            handlers.clear();
        }

        /**
         * type is compared with each handle's toolType. The first match only gets the new
         * drawable; if none matches, a handle built from the drawable and type is appended.
         */
        public void setTool(Drawable drawable, int type) {
            ZYStickerHandler handler = null;

            for (ZYStickerHandler h : handlers) {
                if (h.toolType == type) {
                    handler = h;
                    break;
                }
            }

            if (handler != null) {
                handler.setDrawable(drawable);
            } else {
                handler = new ZYStickerHandler(drawable, type);
                handlers.add(handler);
            }
        }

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

        public void lockTouch() {
            touchLocked = true;

            invalidate();
        }

        public void unlockTouch() {
            touchLocked = false;

            invalidate();
        }

        /**
         * Also drops the selection and the active handle, so a drag already in progress stops
         * affecting the sticker.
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

        /**
         * Unlike the outer view's setProjection, which writes the field directly, this method also
         * clears the selection and the active handle when given null, so no sticker of the
         * departing projection stays selected.
         */
        public void setProjection(ZYProjection projection) {
            mProjection = projection;

            if (projection == null) {
                handlingSticker = null;
                currentHandler = null;
                invalidate();
            }
        }

        /**
         * Must be the last call on this view. frame and the point holders become null, the handle
         * list is emptied, and the projection is detached unconditionally.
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
            if (mProjection != null) {
                mProjection.setGPUDisplay(null);
                mProjection = null;
            }
            if (mGPUViewListener != null) {
                mGPUViewListener = null;
            }

            ResourcesUtils.pprintln("ZYGPUDisplayView", "====== onDestroy done");
        }

        /**
         * Refuses invisible stickers with false. Null is accepted and clears the selection. A
         * chosen sticker is raised and its transform is snapshotted, so the next gesture continues
         * from its current state.
         */
        public boolean selectSticker(ZYSticker sticker) {
            if (sticker != null && !sticker.isVisible()) {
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
         * Deletion goes through the projection's view list; without a projection, this only logs.
         */
        private void removeSticker(ZYSticker sticker) {
            if (mProjection == null) {
                ResourcesUtils.pprintln("ZYGPUDisplayView", "remove sticker failed! projection had been removed.");
                return;
            }

            mProjection.removeView(sticker);
        }

        /**
         * Returns an empty list when no projection is attached, so drawing and hit testing then
         * see no stickers. findHandlingSticker scans it from the end, so later entries win hit
         * tests.
         */
        private List<ZYSticker> stickers() {
            if (mProjection != null) {
                return mProjection.getViews();
            } else {
                return new ArrayList<ZYSticker>();
            }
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
         * Turns frame's width and height back into right and bottom; e.g. frame {0, 420, 1080,
         * 608} gives Rect(0, 420, 1080, 1028).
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
         * Fits a box of the given width to height ratio inside the parent's padded area and
         * centres it. With a 1080x1920 parent and ratio 2.0, which is above 1080/1920 = 0.5625,
         * the width stays 1080, the height is 540 and the top is (1920-540)/2 = 690. With ratio
         * 0.5, the width becomes 960 and the left edge is 60.
         */
        public void setViewRatio(float ratio) {
            ResourcesUtils.pprintln("ZYTouchView", "-----setViewRatio ratio=" + ratio + " old=" + mRatio);

            if (mRatio == ratio)
                return;

            mRatio = ratio;

            // The parent is the outer display view, so these are the same padded dimensions that
            // getHolderSize reports.
            ViewGroup parent = (ViewGroup) getParent();
            int parentWidth = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            int parentHeight = parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom();
            int oldWidth = getWidth();
            int oldHeight = getHeight();

            int displayWidth = parentWidth;
            int displayHeight = parentHeight;

            if ((ratio > 0) && (ratio > ((float) parentWidth / (float) parentHeight))) {
                displayWidth = parentWidth;
                displayHeight = Math.round((float) parentWidth / ratio);
            } else if (ratio > 0) {
                displayWidth = Math.round((float) parentHeight * ratio);
                displayHeight = parentHeight;
            }

            if (displayWidth > parentWidth) {
                displayWidth = parentWidth;
            }
            if (displayHeight > parentHeight) {
                displayHeight = parentHeight;
            }

            Rect rect = new Rect();
            rect.left = (parentWidth - displayWidth) / 2;
            rect.top = (parentHeight - displayHeight) / 2;
            rect.right = rect.left + displayWidth;
            rect.bottom = rect.top + displayHeight;

            setRect(rect);
        }

        /**
         * Detaches the projection before resizing; surfaceChanged reattaches it when the surface
         * reports its new size. Equal opposite margins plus an explicit width and height place the
         * box centred in the RelativeLayout parent, whose LayoutParams type this cast relies on.
         */
        public void setRect(Rect rect) {
            int left = rect.left;
            int top = rect.top;
            int width = rect.right - rect.left;
            int height = rect.bottom - rect.top;

            if (mProjection != null) {
                mProjection.setGPUDisplay(null);
            }

            RelativeLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();
            layoutParams.leftMargin = left;
            layoutParams.rightMargin = left;
            layoutParams.topMargin = top;
            layoutParams.bottomMargin = top;
            layoutParams.width = width;
            layoutParams.height = height;
            setLayoutParams(layoutParams);

            displayWidth = width;
            displayHeight = height;

            ResourcesUtils.pprintln("ZYTouchView", "-----setLayoutParams [" + left + ", " + top + ", " + width + ", " + height + "]");
        }

        /**
         * Window focus acts as the pause signal. Losing it pauses the projection and sets the
         * background flag that makes onTouchEvent ignore touches; regaining it resumes both.
         */
        public void onWindowFocusChanged(boolean hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
            ResourcesUtils.pprintln("ZYTouchView", "onWindowFocusChanged() hasFocus=" + hasWindowFocus);
            resumeIfHasFocus(hasWindowFocus);
        }

        /**
         * On gaining focus, the projection resumes before the flags are cleared; on losing focus,
         * the flags are set before the projection pauses.
         */
        private void resumeIfHasFocus(boolean hasWindowFocus) {
            if (hasWindowFocus) {
                if (mProjection != null)
                    mProjection.onResume();
                ZYUIUtils.inBackground = false;
                pausing = false;
            } else {
                pausing = true;
                ZYUIUtils.inBackground = true;
                if (mProjection != null)
                    mProjection.onPause();
            }
        }

        /**
         * Records the visible rect after each layout and tells the projection the new drawing
         * size; frame[2] and frame[3] are also what getSurfaceSize reports.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);

            Rect rect = new Rect();
            getLocalVisibleRect(rect);

            frame[0] = rect.left;
            frame[1] = rect.top;
            frame[2] = rect.right - rect.left;
            frame[3] = rect.bottom - rect.top;

            if (mProjection != null) {
                mProjection.displayViewOnResize(frame[2], frame[3]);
            }

            ResourcesUtils.pprintln("ZYTouchView", "onLayout changed=" + changed + " left=" + left + " top=" + top + " right=" + right + " bottom=" + bottom);
        }

        /**
         * Keeps stickers at the same relative spot when the view is resized. The old size comes
         * from the projection's native frame size when there is a projection, otherwise from frame
         * before it is overwritten. Example: a sticker centred at (540, 304) in 1080x608 moves to
         * (360, 202.5) in 720x405.
         */
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

            int oldWidth = frame[2];
            int oldHeight = frame[3];
            if (mProjection != null) {
                Size nativeFrameSize = mProjection.getNativeFrameSize();
                oldWidth = nativeFrameSize.getWidth();
                oldHeight = nativeFrameSize.getHeight();
            }

            Rect rect = new Rect();
            getLocalVisibleRect(rect);

            frame[0] = rect.left;
            frame[1] = rect.top;
            frame[2] = rect.right - rect.left;
            frame[3] = rect.bottom - rect.top;

            ResourcesUtils.pprintln("ZYGPUDisplayView", "=== onSizeChanged. oldWidth=" + oldWidth + " oldHeight=" + oldHeight + " newWidth=" + frame[2] + " newHeight=" + frame[3] + " displayWidth=" + displayWidth + " displayHeight=" + displayHeight);

            // Skipped when there are no stickers, the size is unchanged, or either size has a zero
            // side, which also keeps the divisions below from dividing by zero.
            if (mProjection != null && stickers().size() > 0 &&
                    ((oldWidth != frame[2]) || (oldHeight != frame[3])) &&
                    (oldWidth > 0) && (oldHeight > 0) &&
                    (frame[2] > 0) && (frame[3] > 0)) {
                ResourcesUtils.pprintln("ZYGPUDisplayView", "re-fix stickers position");
                for (ZYSticker sticker : stickers()) {
                    float xPercent = sticker._center.x / (float) (oldWidth);
                    float yPercent = sticker._center.y / (float) (oldHeight);
                    sticker.assignCenter(xPercent * frame[2], yPercent * frame[3]);
                }
            }
        }

        /**
         * Children draw first, including the SurfaceView area, so the borders and handles land on
         * top.
         */
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            drawHandlers(canvas);
        }

        protected void drawHandlers(Canvas canvas) {
            // 画出除当前贴纸外其它所有贴纸的边框
            if (showAllBorders) {
                for (ZYSticker sticker : stickers()) {
                    if (sticker == handlingSticker)
                        continue;

                    getStickerPoints(sticker, stickerPoints);

                    float[] bounds = stickerPoints;
                    float x1 = bounds[0];
                    float y1 = bounds[1];
                    float x2 = bounds[2];
                    float y2 = bounds[3];
                    float x3 = bounds[4];
                    float y3 = bounds[5];
                    float x4 = bounds[6];
                    float y4 = bounds[7];

                    // The corners come in the order top-left, top-right, bottom-left,
                    // bottom-right, which the handle placement below also uses; visiting them 1,
                    // 2, 4, 3 traces the outline without crossing.
                    final Path path = new Path();
                    path.moveTo(x1, y1);
                    path.lineTo(x2, y2);
                    path.lineTo(x4, y4);
                    path.lineTo(x3, y3);
                    path.lineTo(x1, y1);

                    // Visible stickers get a dashed outline and hidden ones a solid outline, so
                    // hidden stickers can still be found while all borders are shown.
                    if (sticker.isVisible()) {
                        canvas.drawPath(path, dashPaint);
                    } else {
                        canvas.drawPath(path, handlerPaint);
                    }
                }
            }

            // 画出当前贴纸的几个点按钮
            if (handlingSticker != null && showHandler && !handlerLocked) {
                // Handles are drawn only for a selection while they are shown and not locked; the
                // outline and every handle follow the sticker's mapped corners.
                getStickerPoints(handlingSticker, stickerPoints);

                float[] bounds = stickerPoints;
                float x1 = bounds[0];
                float y1 = bounds[1];
                float x2 = bounds[2];
                float y2 = bounds[3];
                float x3 = bounds[4];
                float y3 = bounds[5];
                float x4 = bounds[6];
                float y4 = bounds[7];

                final Path path = new Path();
                path.moveTo(x1, y1);
                path.lineTo(x2, y2);
                path.lineTo(x4, y4);
                path.lineTo(x3, y3);
                path.lineTo(x1, y1);

                canvas.drawPath(path, dashPaint);

                // calculateRotation(x4, y4, x3, y3) is the direction from the bottom-left to the
                // bottom-right corner. It is 0 for an unrotated sticker, so the icons turn with
                // the sticker.
                float rotation = calculateRotation(x4, y4, x3, y3);

                for (int i = 0; i < handlers.size(); i++) {
                    ZYStickerHandler handler = handlers.get(i);
                    // Each handle is placed on the corner named by its position; a position
                    // outside these four cases keeps its previous matrix and is still drawn.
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

        /**
         * Allocating form for callers; drawing uses the overload that fills the reused buffer.
         */
        public float[] getStickerPoints(ZYSticker sticker) {
            float[] mapped = new float[8];

            getStickerPoints(sticker, mapped);

            return mapped;
        }

        /**
         * A null sticker yields all zeros. Otherwise the sticker's own bound corners are mapped by
         * the sticker into dst as screen points.
         */
        public void getStickerPoints(ZYSticker sticker, float[] dst) {
            if (sticker == null) {
                Arrays.fill(dst, 0);
                return;
            }

            float[] vertices = new float[8];
            sticker.getBoundPoints(vertices);
            sticker.getMappedPoints(dst, vertices);
        }

        /**
         * Rotates the icon about its own centre, then moves it so that centre lands on the corner.
         * The stored centre is what findCurrentHandlerTouched measures against on the next touch.
         */
        protected void configIconMatrix(ZYStickerHandler handler, float dst_x, float dst_y, float rotation) {
            handler.setCenterX(dst_x);
            handler.setCenterY(dst_y);

            handler.getMatrix().reset();
            handler.getMatrix().postRotate(rotation, handler.getWidth() / 2, handler.getHeight() / 2);
            handler.getMatrix().postTranslate(dst_x - handler.getWidth() / 2, dst_y - handler.getHeight() / 2);
        }

        /**
         * Hit test against the centres stored by the last draw. A handle is hit when the touch
         * lies within twice its icon radius, so a radius of 30 accepts touches up to 60 px away.
         * The first match in list order wins.
         */
        protected ZYStickerHandler findCurrentHandlerTouched() {
            if (handlerLocked)
                return null;

            if (handlingSticker != null) {
                for (ZYStickerHandler handler : handlers) {
                    float x = handler.getCenterX() - downX;
                    float y = handler.getCenterY() - downY;
                    float distance_pow_2 = x * x + y * y;
                    if (distance_pow_2 <= Math.pow(handler.getIconRadius() + handler.getIconRadius(), 2)) {
                        return handler;
                    }
                }
            }

            return null;
        }

        protected void onHandlerActionDown(ZYStickerHandler handler, MotionEvent current_event) {
            handler.getPosition();
        }

        /**
         * Only the bottom-right handle reacts to moves; the close handle acts on lift in
         * onHandlerActionUp.
         */
        protected void onHandlerActionMove(ZYStickerHandler handler, MotionEvent current_event) {
            int handler_position = handler.getPosition();

            // 右下角缩放按钮
            if (handler_position == ZYStickerHandler.HandlerType.RIGHT_BOTOM) {
                zoomAndRotateCurrentSticker(current_event);
            }
        }

        /**
         * Closing happens on lift while the mode is still 3, even if the finger moved after
         * pressing the close handle.
         */
        protected void onHandlerActionUp(ZYStickerHandler handler, MotionEvent current_event) {
            int handler_position = handler.getPosition();

            // 左上角关闭按钮
            if (handler_position == ZYStickerHandler.HandlerType.LEFT_TOP) {
                if (handlingSticker != null) {
                    removeSticker(handlingSticker);
                    handlingSticker = null;
                    invalidate();
                }
            }
        }

        /**
         * Decides what a new touch grabs: first a handle of the selected sticker, then the
         * top-most unlocked visible sticker under the finger, otherwise the blank area. The mode
         * becomes 1 for a drag or 3 for a handle. The return value tells onTouchEvent whether to
         * continue; while starting is true, it clears the selection and returns false.
         */
        protected boolean onTouchDown(MotionEvent event) {
            if (starting) {
                if (handlingSticker != null || currentHandler != null) {
                    handlingSticker = null;
                    currentHandler = null;
                    invalidate();
                }
                return false;
            } else {
                currentActionMode = 1;
                touchScaling = false;

                downX = event.getX();
                downY = event.getY();

                currentHandler = findCurrentHandlerTouched();
                if (currentHandler != null) {
                    currentActionMode = 3;
                    onHandlerActionDown(currentHandler, event);
                    // Baseline distance and angle from the sticker centre to the finger, against
                    // which zoomAndRotateSticker compares later positions of the scale handle.
                    oldDistance = calculateDistance(handlingSticker._center.x, handlingSticker._center.y, downX, downY);
                    oldRotation = calculateRotation(handlingSticker._center.x, handlingSticker._center.y, downX, downY);
                } else {
                    // A miss sets the selection to null, so tapping a blank area deselects.
                    ZYSticker sticker = findHandlingSticker(downX, downY);
                    handlingSticker = sticker;
                }

                if (handlingSticker != null) {
                    hitInSticker = true;
                    currentFrontSticker = handlingSticker;
                    handlingSticker.endAnimation();
                    handlingSticker.bringToFront();
                    // Snapshot of the transform at touch start; drags add the finger offset to
                    // this centre, and pinches multiply this scale and add to this angle.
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
                    hitInSticker = false;

                    if (mGPUViewListener != null) {
                        mGPUViewListener.viewOnBlankTouchDown(event);
                    }

                    // Forgets a front sticker that is no longer in the projection's list before
                    // treating it as a 3D target.
                    if (!stickers().contains(currentFrontSticker)) {
                        currentFrontSticker = null;
                    }
                    // 类型 6 为 3D 贴纸
                    if (currentFrontSticker != null && currentFrontSticker._type == ZYSticker.StickerType.StickerType3DView && currentFrontSticker.isVisible()) {
                        ZY3DSticker view3d = (ZY3DSticker) currentFrontSticker;
                        view3d.startTransform3DAtPoint(downX, downY);
                    }
                }

                // Handle visibility follows the selection: hidden with no selection, shown again
                // once a sticker is picked.
                if (handlingSticker == null) {
                    hiddenHandlers();
                } else if (!showHandler) {
                    showHandlers();
                }

                invalidate();

                if (mGPUViewListener != null) {
                    // The listener can veto the rest of the gesture by returning false, which
                    // onTouchEvent turns into an early return.
                    return mGPUViewListener.viewOnTouchDown(event, currentActionMode, handlingSticker, currentHandler);
                } else {
                    return true;
                }
            }
        }

        private boolean hitInSticker = false;
        private double touchTime = 0;

        /**
         * Main gesture state machine. Past the lock and background checks, it returns true except
         * when a listener's viewOnTouchDown returns false during ACTION_POINTER_DOWN, so this view
         * normally keeps receiving the rest of the gesture.
         */
        public boolean onTouchEvent(MotionEvent event) {
            if (touchLocked) {
                return super.onTouchEvent(event);
            }

            // Measures the CPU time between consecutive events; it is used only for the log.
            double time = ZYNativeLib.ZYGetCPUTime();
            ResourcesUtils.pprintln("ZYGPUDisplayView", "touch time =" + (time - touchTime));
            touchTime = time;

            // While the background flag set by a lost window focus is on, touches get the default
            // handling.
            if (ZYUIUtils.inBackground) {
                return super.onTouchEvent(event);
            }

            int action = event.getActionMasked();

            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    // Going past the slop on either axis turns the gesture into a drag. The
                    // pending click is cancelled, and long-press detection stops unless the long
                    // press has already fired.
                    if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                        this.touchMoving = true;

                        // 取消长按事件的监测
                        if (!onLongPressThread) {
                            if (longPressThread != null) {
                                longPressThread.end();
                                longPressThread = null;
                            }
                            onLongPressThread = false;
                        }

                        // 取消点击事件的监测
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

                    // A listener veto skips the redraw, but the event still counts as handled.
                    if (!handlecurrentActionMode(event)) {
                        return true;
                    }

                    invalidate();

                    break;
                // A fresh long-press timer starts on every down. The tap count carries over only
                // while a click window is open, which is how a second quick tap becomes a double
                // click.
                case MotionEvent.ACTION_DOWN:
                    touchMoving = false;

                    onLongPressThread = false;
                    if (longPressThread != null)
                        longPressThread.end();

                    if (!onClickThread)
                        clickCount = 0;

                    // The previous copy is recycled before it is replaced, so only one obtained
                    // event is held at a time.
                    if (currentEvent != null)
                        currentEvent.recycle();
                    currentEvent = MotionEvent.obtain(event);

                    longPressThread = new TouchEventThread(touchEventHandler, 1, longPressDuration);
                    longPressThread.start();

                    if (!onTouchDown(event)) {
                        return true;
                    }

                    break;
                // A lift without a drag or long press counts as a tap. Only the first tap of a
                // window starts the click thread; later taps just raise the count. With
                // clickDuration 200, a second lift within 200 ms of the first leaves clickCount at
                // 2 when the message arrives, so a double click is reported.
                case MotionEvent.ACTION_UP:
                    touchUpTime = SystemClock.uptimeMillis();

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
                        clickCount += 1;
                        if (clickThread == null) {
                            onClickThread = true;
                            clickThread = new TouchEventThread(touchEventHandler, 0, clickDuration);
                            clickThread.start();
                        }
                    }

                    // The long-press timer always stops on lift, whether or not it has fired.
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

                    // Runs after the listener's touch-up callbacks, so those still see the mode
                    // and selection as they were during the gesture.
                    onTouchUp(event);

                    touchMoving = false;
                    break;
                // A second finger restarts long-press timing and takes the two-finger distance and
                // angle as the baseline. Pinch mode 2 starts only when the second finger lands on
                // the selected sticker; otherwise mode 0 makes moves do nothing until the lift.
                case MotionEvent.ACTION_POINTER_DOWN:
                    touchMoving = false;

                    if (!onClickThread) {
                        clickCount = 0;
                    }

                    if (longPressThread != null)
                        longPressThread.end();
                    longPressThread = new TouchEventThread(touchEventHandler, 1, longPressDuration);
                    longPressThread.start();

                    if (handlingSticker == null) {
                        if (mGPUViewListener != null) {
                            mGPUViewListener.viewOnBlankTouchDown(event);
                        }
                    }

                    oldDistance = calculateDistance(event);
                    oldRotation = calculateRotation(event);

                    if (handlingSticker != null && handlingSticker.contains(event.getX(1), event.getY(1))) {
                        currentStickerScale = handlingSticker._scale;
                        currentStickerAngle = handlingSticker._angle;
                        // Width and height are kept for mosaic stickers, whose frame is resized
                        // during the pinch instead of being scaled.
                        currentStickerSize.x = handlingSticker.getWidth();
                        currentStickerSize.y = handlingSticker.getHeight();
                        currentActionMode = 2;

                        if (mGPUViewListener != null) {
                            mGPUViewListener.stickerOnTouchDown(handlingSticker);
                            return mGPUViewListener.viewOnTouchDown(event, currentActionMode, handlingSticker, null);
                        }
                    } else {
                        currentActionMode = 0;
                        if (mGPUViewListener != null) {
                            return mGPUViewListener.viewOnTouchDown(event, currentActionMode, handlingSticker, null);
                        }
                    }

                    break;
                // Lifting any extra finger ends the pinch; mode 0 means the remaining finger does
                // not resume dragging.
                case MotionEvent.ACTION_POINTER_UP:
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
                    currentActionMode = 0;
                    break;
            }

            return true;
        }

        /**
         * Finishes the gesture. It applies a close-handle lift, turns an unmoved drag on a sticker
         * into mode 4 (a tap), tells the sticker that a scale ended, and resets the mode. The
         * listener receives the mode as it was before the reset.
         */
        protected boolean onTouchUp(MotionEvent event) {
            if (currentActionMode == 3 && currentHandler != null && handlingSticker != null) {
                onHandlerActionUp(currentHandler, event);
            }

            // Uses strict less-than, while ACTION_MOVE uses greater-than, so a displacement of
            // exactly touchSlop counts as neither a move nor a tap.
            if (currentActionMode == 1) {
                if (Math.abs(event.getX() - downX) < touchSlop &&
                        Math.abs(event.getY() - downY) < touchSlop && handlingSticker != null) {
                    currentActionMode = 4;
                }
            }

            if (handlingSticker != null && touchScaling) {
                handlingSticker.didEndScale();
            }

            int saveCurrentActionMode = currentActionMode;
            currentActionMode = 0;

            invalidate();

            if (mGPUViewListener != null) {
                return mGPUViewListener.viewOnTouchUp(event, saveCurrentActionMode, handlingSticker, currentHandler);
            }

            return true;
        }

        /**
         * Applies one move event according to the mode. It returns false when the listener's
         * viewOnTouchMove vetoes, in which case the sticker is left unchanged.
         */
        protected boolean handlecurrentActionMode(MotionEvent event) {
            switch (currentActionMode) {
                case 1:
                    if (handlingSticker != null) {
                        // New centre = centre at touch start + finger offset, clamped to the view.
                        // With centre (500, 300), touch down at (510, 310) and the finger now at
                        // (610, 290), the result is (600, 280); a result of (-20, 280) would clamp
                        // to (0, 280).
                        float moveX = event.getX() - downX + currentStickerCenter.x;
                        float moveY = event.getY() - downY + currentStickerCenter.y;

                        if (moveX < 0) {
                            moveX = 0;
                        } else if (moveX > ((float) (getWidth()))) {
                            moveX = getWidth();
                        }
                        if (moveY < 0) {
                            moveY = 0;
                        } else if (moveY > ((float) (getHeight()))) {
                            moveY = getHeight();
                        }

                        if (mGPUViewListener != null) {
                            if (!mGPUViewListener.viewOnTouchMove(event, currentActionMode, handlingSticker, currentHandler)) {
                                return false;
                            } else {
                                mGPUViewListener.stickerOnMoving(handlingSticker, new PointF(moveX, moveY));
                            }
                        }

                        // 移动当前贴纸
                        if (!handlerLocked) {
                            ResourcesUtils.pprintln("ZYGPUDisplay", "set center ...");
                            handlingSticker.setCenter(moveX, moveY);
                            handlingSticker.needDisplay();
                        }
                    } else if (currentFrontSticker != null && currentFrontSticker._type == ZYSticker.StickerType.StickerType3DView && currentFrontSticker.isVisible() && !handlerLocked) {
                        // 对前置的 3D 贴纸做变换
                        ZY3DSticker view3d = (ZY3DSticker) currentFrontSticker;
                        // With no selection, a drag transforms the front 3D sticker instead,
                        // passing the pointer and half of frame's width.
                        view3d.transform3DAtPoint(event.getX(), event.getY(), frame[2] / 2.0f);
                    }

                    break;
                case 2:
                    if (handlingSticker != null) {
                        float newDistance = calculateDistance(event);
                        float newRotation = calculateRotation(event);

                        // Scale and angle are relative to the two-finger baseline from
                        // ACTION_POINTER_DOWN. Fingers 200 px apart at the start and 300 px now,
                        // with a start scale of 1.5, give 2.25; a line angle going from 10 to 40
                        // degrees adds 30 to the start angle.
                        float scale = currentStickerScale * newDistance / oldDistance;
                        float angle = currentStickerAngle + newRotation - oldRotation;

                        if (mGPUViewListener != null) {
                            if (!mGPUViewListener.viewOnTouchMove(event, currentActionMode, handlingSticker, currentHandler)) {
                                return false;
                            } else {
                                mGPUViewListener.stickerOnScaling(handlingSticker, handlingSticker._center, scale, angle);
                            }
                        }

                        if (!handlerLocked) {
                            touchScaling = true;

                            // 类型 3 的贴纸按尺寸改变框大小
                            if (handlingSticker._type == ZYSticker.StickerType.StickerTypeMosaic) {
                                // Mosaic stickers resize their frame around the current centre
                                // instead of scaling; e.g. a 100x80 frame at scale 1.5 becomes
                                // 150x120.
                                float toWidth = currentStickerSize.x * scale;
                                float toHeight = currentStickerSize.y * scale;

                                float toX = handlingSticker._center.x - toWidth / 2.0f;
                                float toY = handlingSticker._center.y - toHeight / 2.0f;

                                RectF rectf = new RectF(toX, toY, toX + toWidth, toY + toHeight);

                                handlingSticker.setFrame(rectf);
                            } else {
                                handlingSticker.endAnimation();
                                handlingSticker.setScale(scale);
                                handlingSticker.setAngle(angle);
                                handlingSticker.needDisplay();
                            }
                        }
                    }
                    break;
                case 3:
                    if (mGPUViewListener != null) {
                        if (!mGPUViewListener.viewOnTouchMove(event, currentActionMode, handlingSticker, currentHandler)) {
                            return false;
                        }
                    }

                    // Handle drags need both a selection and an active handle; otherwise only the
                    // listener hears the move.
                    if (handlingSticker != null && currentHandler != null) {
                        handlingSticker.endAnimation();
                        onHandlerActionMove(currentHandler, event);
                    }
                    break;
            }

            return true;
        }

        public void zoomAndRotateCurrentSticker(MotionEvent event) {
            if (handlerLocked) {
                return;
            }

            zoomAndRotateSticker(handlingSticker, event);
        }

        /**
         * Drag of the scale handle. The finger's current distance from the centre divided by its
         * distance at press gives the scale, and the change in its angle gives the rotation.
         * Pressing 100 px from the centre and dragging to 150 px with a start scale of 1 gives
         * 1.5.
         */
        public void zoomAndRotateSticker(ZYSticker sticker, MotionEvent event) {
            if (sticker != null) {
                float newDistance = calculateDistance(sticker._center.x, sticker._center.y, event.getX(), event.getY());
                float newRotation = calculateRotation(sticker._center.x, sticker._center.y, event.getX(), event.getY());

                touchScaling = true;

                float scale = currentStickerScale * newDistance / oldDistance;
                float angle = currentStickerAngle + (newRotation - oldRotation);

                if (sticker._type != ZYSticker.StickerType.StickerTypeMosaic) {
                    sticker.setScale(scale);
                    sticker.setAngle(angle);
                    sticker.needDisplay();

                    if (mGPUViewListener != null) {
                        mGPUViewListener.stickerOnScaling(sticker, sticker._center, scale, angle);
                    }
                } else {
                    // Mosaic stickers instead take a frame reaching from the centre to the finger
                    // on each side, so the finger marks a corner. A finger 60 px left of and 40 px
                    // below the centre gives a 120x80 frame, mirrored horizontally because the x
                    // offset is negative.
                    float x_offset = event.getX() - sticker._center.x;
                    float y_offset = event.getY() - sticker._center.y;

                    float width = Math.abs(x_offset) * 2.0f;
                    float height = Math.abs(y_offset) * 2.0f;

                    float toX = sticker._center.x - width / 2.0f;
                    float toY = sticker._center.y - height / 2.0f;

                    RectF rectf = new RectF(toX, toY, toX + width, toY + height);

                    sticker.setFrame(rectf);
                    sticker.getMatrix().postScale(x_offset < 0 ? -1.0f : 1.0f, y_offset < 0 ? -1.0f : 1.0f, rectf.centerX(), rectf.centerY());
                }
            }
        }

        /**
         * Scans from the end of the list, so the last matching entry wins; locked and invisible
         * stickers are skipped.
         */
        protected ZYSticker findHandlingSticker(float x, float y) {
            for (int i = stickers().size() - 1; i >= 0; i--) {
                ZYSticker sticker = stickers().get(i);
                if (!sticker.isLock() && sticker.isVisible() && sticker.contains(x, y)) {
                    return sticker;
                }
            }

            return null;
        }

        /**
         * Angle of the line between the first two pointers, in degrees; 0 when fewer than two
         * pointers are down.
         */
        protected float calculateRotation(MotionEvent event) {
            if (event != null && event.getPointerCount() >= 2) {
                return calculateRotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
            }
            return 0.0f;
        }

        /**
         * Result is in degrees between -180 and 180; e.g. from (0, 0) to (10, 0) it is atan2(0,
         * -10) = 180.
         */
        protected float calculateRotation(float x1, float y1, float x2, float y2) {
            return (float) Math.toDegrees(Math.atan2(y1 - y2, x1 - x2));
        }

        protected float calculateDistance(MotionEvent event) {
            if (event != null && event.getPointerCount() >= 2) {
                return calculateDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
            }
            return 0.0f;
        }

        /**
         * Euclidean distance computed in double; e.g. points 3 and 4 apart on the two axes give 5.
         */
        protected float calculateDistance(float x1, float y1, float x2, float y2) {
            double x = x1 - x2;
            double y = y1 - y2;

            return (float) Math.sqrt(x * x + y * y);
        }

        /**
         * One-shot timer thread. It sleeps for the given time, then posts a message carrying the
         * event type to the Handler unless end was called first. The volatile flag lets the UI
         * thread cancel without locking; a cancelled thread still finishes its sleep.
         */
        private class TouchEventThread extends Thread {
            private Handler handler = null;
            private long sleepTime = 240L;
            private int eventType = 0;
            private volatile boolean touchEnded = false;

            public TouchEventThread(Handler h, int type, long time) {
                handler = h;
                eventType = type;
                sleepTime = time;
            }

            public void end() {
                touchEnded = true;
            }

            public void run() {
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (!touchEnded) {
                    Message msg = new Message();
                    msg.what = eventType;
                    handler.sendMessage(msg);
                }
            }
        }

        /**
         * Registers for its own holder callbacks. It attaches the touch view's projection to this
         * display when the surface is created or changes, and detaches it when the surface is
         * destroyed.
         */
        public class ZYGPUSurfaceView extends SurfaceView implements SurfaceHolder.Callback2 {
            private boolean firstTimeCreated = false;

            public ZYGPUSurfaceView(Context context, AttributeSet attrs) {
                super(context, attrs);
                init();
            }

            public ZYGPUSurfaceView(Context context) {
                super(context);
                init();
            }

            protected void finalize() throws Throwable {
            }

            private void init() {
                ResourcesUtils.pprintln("ZYGPUSurface", "---init created");
                getHolder().addCallback(this);
            }

            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);

                ResourcesUtils.pprintln("ZYGPUSurfaceView", "onLayout.");
            }

            public void surfaceRedrawNeeded(SurfaceHolder holder) {
                ResourcesUtils.pprintln("ZYGPUSurfaceView", "surface redraw needed.");
            }

            /**
             * Reports the redraw as finished at once by running drawFinished immediately.
             */
            public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable drawFinished) {
                ResourcesUtils.pprintln("ZYGPUSurfaceView", "surfaceRedrawNeededAsync");
                if (drawFinished != null)
                    drawFinished.run();
            }

            /**
             * The outer projection is adopted only when not pausing, so a surface created during a
             * pause does not resume rendering. A projection already set on the touch view is
             * attached regardless.
             */
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                ResourcesUtils.pprintln("ZYSurfaceView", "surface created.");

                if (ZYGPUDisplayView.this.mProjection != null && !pausing) {
                    mProjection = ZYGPUDisplayView.this.mProjection;
                }

                if (mProjection != null) {
                    mProjection.setGPUDisplay(ZYGPUDisplayView.this);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
                ResourcesUtils.pprintln("ZYSurfaceView", "surface changed, width=" + w + " height=" + h);

                if (ZYGPUDisplayView.this.mProjection != null && !pausing) {
                    mProjection = ZYGPUDisplayView.this.mProjection;
                }

                if (mProjection != null) {
                    mProjection.setGPUDisplay(ZYGPUDisplayView.this);
                }
            }

            /**
             * Only detaches; the touch view keeps its projection, so the next surfaceCreated can
             * attach it again.
             */
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                ResourcesUtils.pprintln("ZYSurfaceView", "surface destroyed.");

                if (mProjection != null) {
                    mProjection.setGPUDisplay(null);
                }
            }
        }
    }
}
