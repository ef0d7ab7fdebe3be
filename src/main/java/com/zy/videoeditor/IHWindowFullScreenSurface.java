/*
 * Hosts an editor's drawing surface and a touch overlay in one full-screen Android view, and keeps
 * the content centered at a chosen aspect ratio. The outer view owns a container with two
 * children. One is a SurfaceView that hands its holder and size to UIKitUtils.render() and to the
 * attached IHVideoEditor. The other is a transparent overlay that draws selection frames and
 * corner handler icons for the subviews of the editor's window. The overlay turns touches into
 * drags, handler or two-finger scaling and rotation, clicks, double clicks and long presses, and
 * reports each step to an IHVideoEditor.UIEventListener, which can veto moves. Click and
 * long-press timing comes from short-lived threads that post back to a Handler, while surface
 * callbacks feed windowWidth and windowHeight, which setWindowController syncs with the editor.
 */
package com.zy.videoeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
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
import com.zy.UIKit.UIWindow;
import com.zy.UIKit.UIWindowControllerImp;
import com.zy.UIKit.UIWindowSurfaceImp;
import com.zy.gpunodeslib.R;
import com.zy.gpunodeslib.ResourcesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements UIWindowSurfaceImp so an IHVideoEditor can use this view as its window surface. Every
 * constructor builds the same tree, with the container filling this view and centered in it, so
 * layout behaves the same whether the view is inflated or created in code.
 */
public class IHWindowFullScreenSurface extends RelativeLayout implements UIWindowSurfaceImp {
    static final String TAG = "IHWindowFullScreenSurface";

    static {
        // Runs once, when the class is first initialized and before any constructor, so the
        // gpunodes_native library is loaded before any surface or renderer call is made through
        // this view.
        System.loadLibrary("gpunodes_native");
    }

    //MARK:-private members
    public UIContainer mContainer;

    //view dimension
    public int windowWidth   = 0; //window width
    /**
     * Window size in pixels, updated by the overlay's glSurfaceOnChanged from the surface
     * callbacks, or taken from the editor in setWindowController. Zero in either field means the
     * size is not known yet.
     */
    public int windowHeight  = 0; //window height
    /**
     * Content dimensions, used only for their ratio. onMeasure letterboxes the container only
     * while both are above zero.
     */
    public int dimensionWidth = 0;
    public int dimensionHeight= 0;


    //MARK:-constructor
    public IHWindowFullScreenSurface(Context context) {
        super(context);

        // The container must exist before configLayouts runs, because configLayouts sets the
        // container's layout params.
        mContainer  =new UIContainer(context);
        addView(mContainer);

        // Sets MATCH_PARENT, centered params on the container. These are the params that onMeasure
        // and setViewDimension later shrink with margins.
        configLayouts();
    }

    public IHWindowFullScreenSurface(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContainer = new UIContainer(context, attrs);
        addView(mContainer);

        configLayouts();
    }

    public IHWindowFullScreenSurface(Context context, AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContainer = new UIContainer(context, attrs, defStyleAttr);
        addView(mContainer);

        configLayouts();
    }

    public IHWindowFullScreenSurface(Context context, AttributeSet attrs,
                         int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mContainer = new UIContainer(context, attrs, defStyleAttr, defStyleRes);
        addView(mContainer);

        configLayouts();
    }


    //MARK:-Public interface
    public void setTool(Drawable drawable, int toolType) {
        // Passes through to the overlay, which swaps the drawable of the first handler with the
        // same tool type or appends a new handler.
        if(mContainer != null)
            mContainer.mTouchView.setTool(drawable, toolType);
    }


    //MARK:-Layouts
    //设置控件布局
    private void configLayouts() {
        // The default is to fill and center. A ratio-driven size is applied later by changing this
        // same params object's size and margins.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mContainer.setLayoutParams(params);
    }

    //MARK:-Override

    private IHVideoEditor mProjection = null;

    @Override
    public void setWindowController(UIWindowControllerImp windowContoller) {
        // A controller that is not an IHVideoEditor makes this cast throw ClassCastException. Null
        // passes and clears the controller, and the container below then gets null too.
        mProjection = (IHVideoEditor)windowContoller;
        if(mProjection != null) {
            // Takes the editor's content dimension so the next onMeasure can letterbox the
            // container to it.
            Size dim = mProjection.getDimension();
            if(dim != null) {
                dimensionWidth = dim.getWidth();
                dimensionHeight = dim.getHeight();
            }

            // Syncs the window size in whichever direction is known. If the surface has already
            // reported a size, it is pushed to the editor. Otherwise this view adopts the editor's
            // last window size.
            if( windowWidth != 0 && windowHeight != 0)
                mProjection.setWindowSize(windowWidth, windowHeight);
            else {
                Size winSize = mProjection.getWinSize();
                if(winSize != null) {
                    windowWidth = winSize.getWidth();
                    windowHeight = winSize.getHeight();
                }
            }
            // Registers this view with the editor only after the sizes are synced, so the editor
            // sees a consistent size when it starts using the surface.
            mProjection.setWindowSurface(this);
        }

        // Runs even when the editor is null. The overlay then drops its selected sticker and
        // current handler and redraws.
        if(mContainer != null)
            mContainer.setVideoEditor(mProjection);
    }

    @Override
    public UIWindowControllerImp getWindowController() {
        return mProjection;
    }

    /**
     * Sets the content dimension of this view. The container is laid out with the aspect ratio
     * calculated from the parameters.
     *
     * @param dimensionWidth Relative horizontal size
     * @param dimensionHeight  Relative vertical size
     */
    public void setWindowDimension(int dimensionWidth, int dimensionHeight) {
        // Stores the dimension and makes the container recompute its centered rect right away. If
        // the container has no size yet, that is deferred to onMeasure.
        this.dimensionWidth = dimensionWidth;
        this.dimensionHeight = dimensionHeight;

        if(mContainer != null)
            mContainer.setViewDimension(dimensionWidth, dimensionHeight);
    }

    /**
     * Stores the dimension only, with no relayout. onMeasure uses it on the next measure pass, and
     * only while the container's mRatio is still zero.
     */
    public void dataSetWindowDimension(int dimensionWidth, int dimensionHeight) {
        this.dimensionWidth = dimensionWidth;
        this.dimensionHeight = dimensionHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures the children first. The block below then only edits the container's layout
        // params, which take effect in the following layout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Applies only until setViewDimension has stored a nonzero mRatio on the container. After
        // that, the container's own params from setRect decide its size.
        if(mContainer != null && mContainer.mRatio == 0 && dimensionWidth > 0 && dimensionHeight > 0
                && viewWidth > 0 && viewHeight > 0) {
            float ratio;
            {
                // Width over height, for example 16 by 9 gives about 1.778.
                ratio = ((float)dimensionWidth) / ((float)dimensionHeight);
            }

            if ( 0 < ratio ) {
                // The content is wider than the view, so the width is kept and the height is
                // reduced. For example, a 1080x1920 view with ratio 1.778 gives a height of
                // round(1080 / 1.778) = 608 and a width of 1080. Otherwise the height is kept and
                // the width is reduced.
                if (ratio > viewWidth / (float)viewHeight) {
                    viewHeight = Math.round(viewWidth / ratio);
                } else {
                    viewWidth = Math.round(viewHeight * ratio);
                }
            }

            // Clamps the result to the measured spec sizes, so rounding can never grow the
            // container past this view.
            if(viewWidth > MeasureSpec.getSize(widthMeasureSpec)) viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            if(viewHeight > MeasureSpec.getSize(heightMeasureSpec)) viewHeight = MeasureSpec.getSize(heightMeasureSpec);

            //设置surface的布局参数
            int l = (MeasureSpec.getSize(widthMeasureSpec) - viewWidth) / 2;
            // Splits the leftover space evenly on both sides. In the 1080x1920 example, l = 0 and
            // t = (1920 - 608) / 2 = 656.
            int t = (MeasureSpec.getSize(heightMeasureSpec) - viewHeight) / 2;

            // Relies on configLayouts having given the container RelativeLayout params. The object
            // is changed in place instead of being replaced.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mContainer.getLayoutParams();
            params.leftMargin = l;
            params.rightMargin = l;
            params.topMargin = t;
            params.bottomMargin = t;
            params.width = viewWidth;
            params.height = viewHeight;
        }
    }

    public Object getSurface() {
        // Returns the container's SurfaceHolder, typed as Object for the UIWindowSurfaceImp
        // callers.
        return mContainer.getSurface();
    }

    /**
     * This is the size of the SurfaceView itself, so it is 0x0 until the first layout.
     */
    public Size getSurfaceSize() { return mContainer.getSurfaceSize(); }

    public Size getHolderSize() {
        // NOTE: this holder size include paddings, so need minus paddings
        int width = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        // Before the first layout getWidth and getHeight return 0, so any nonzero padding makes
        // these values negative.
        int height = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
        return new Size(width, height);
    }

    /**
     * No work is done here. Pausing and resuming the editor happen in the overlay when window
     * focus changes.
     */
    public void onPause() {}

    public void onResume() {}

    @Override
    public void onDestroy() {
        // Clears the controller first. The container then tears down the overlay and detaches the
        // renderer from this surface.
        mProjection = null;
        if(mContainer != null)
            mContainer.onDestroy();
    }

    /**
     * The container also deselects the current sticker before locking, so no frame or handler
     * stays drawn while touch is locked.
     */
    public void lockTouch() {
        if(mContainer != null)
            mContainer.lockTouch();
    }
    public void unlockTouch() {
        if(mContainer != null)
            mContainer.unlockTouch();
    }

    /**
     * Selecting null or an invisible view clears the selection and hides the handlers.
     */
    public void selectView(UIView view) {
        if(mContainer != null)
            mContainer.selectView(view);
    }
    public void updateView(UIView view) {
        if(mContainer != null)
            mContainer.updateView(view);
    }

    /////////////UIContainer///////////////////////
    public class UIContainer extends RelativeLayout {
        /**
         * Added first, so it sits below the overlay in drawing order.
         */
        public IHGLSurfaceView mSurfaceView;
        /**
         * Added last, so it draws over the surface and gets touch events first.
         */
        public UITouchView mTouchView;

        public UIContainer(Context context) {
            super(context);

            // The order of these addView calls decides the z-order: the overlay must come after
            // the surface view to be visible and to receive touches.
            mSurfaceView = new IHGLSurfaceView(context);
            addView(mSurfaceView);

            mTouchView = new UITouchView(context);
            addView(mTouchView);

            configLayouts();
        }

        public UIContainer(Context context, AttributeSet attrs) {
            super(context, attrs);

            mSurfaceView = new IHGLSurfaceView(context, attrs);
            addView(mSurfaceView);

            mTouchView = new UITouchView(context, attrs);
            addView(mTouchView);

            configLayouts();
        }

        public UIContainer(Context context, AttributeSet attrs,
                                             int defStyleAttr) {
            super(context, attrs, defStyleAttr);

            // IHGLSurfaceView only has context and attrs constructors, so the style arguments go
            // only to the overlay.
            mSurfaceView = new IHGLSurfaceView(context, attrs);
            addView(mSurfaceView);

            mTouchView = new UITouchView(context, attrs, defStyleAttr);
            addView(mTouchView);

            configLayouts();
        }

        public UIContainer(Context context, AttributeSet attrs,
                                             int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);

            mSurfaceView = new IHGLSurfaceView(context, attrs);
            addView(mSurfaceView);

            mTouchView = new UITouchView(context, attrs, defStyleAttr, defStyleRes);
            addView(mTouchView);

            configLayouts();
        }

        //设置控件布局
        private void configLayouts() {
            // Both children fill the container and are centered in it, so the overlay's
            // coordinates match the surface's pixels one to one.
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mTouchView.setLayoutParams(params);

            LayoutParams params1 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            params1.addRule(RelativeLayout.CENTER_IN_PARENT);
            mSurfaceView.setLayoutParams(params1);

            // Routes the surface callbacks to the overlay, whose glSurfaceOnChanged updates the
            // outer windowWidth and windowHeight.
            mSurfaceView.surfaceListener = mTouchView;
        }

        //view dimension
        private int        mRatioWidth  = 0;
        /**
         * Aspect ratio for onMeasure. Zero in either field means there is no constraint and the
         * container takes the full spec size.
         */
        private int        mRatioHeight = 0;


        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Fits the largest rect of ratio mRatioWidth:mRatioHeight inside the spec, using
            // integer math. For example, 1080x1920 with 16:9 gives 1080 < 1920*16/9 = 3413, so the
            // result is 1080 x 1080*9/16 = 607, with the division truncated.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            if (0 == mRatioWidth || 0 == mRatioHeight) {
                setMeasuredDimension(width, height);
                return;
            }

            // The comparison goes by width. If the full height at this ratio would need more width
            // than is available, the width is kept; otherwise the height is kept.
            if (width < height * mRatioWidth / mRatioHeight) {
                setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
            } else {
                setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
            }
        }

        /**
         * Stores the ratio only. setDimension does the same and then requests a layout so the
         * change is applied.
         */
        public void dataSetDimension(int dimensionWidth, int dimensionHeight) {
            mRatioWidth = dimensionWidth;
            mRatioHeight = dimensionHeight;
        }

        public void setDimension(int dimensionWidth, int dimensionHeight) {
            dataSetDimension(dimensionWidth, dimensionHeight);

            requestLayout();
        }

        /**
         * Returns null only when the surface view is missing. Otherwise it returns the live
         * SurfaceHolder, not a copy of its state.
         */
        public Object getSurface() {
            if(mSurfaceView != null) {
                return mSurfaceView.getHolder();
            }
            return null;
        }

        public Size getSurfaceSize() {
            return new Size(mSurfaceView.getWidth(), mSurfaceView.getHeight());
        }

        /**
         * The ratio last applied by setViewDimension. Once it is nonzero, the outer onMeasure
         * stops managing the container's size.
         */
        float mRatio = 0f;
        public void setViewDimension(int dimensionWidth, int dimensionHeight) {
            mRatioWidth = dimensionWidth;
            mRatioHeight = dimensionHeight;

            // Writes the dimension back to the outer view so both levels hold the same values.
            IHWindowFullScreenSurface.this.dimensionWidth = dimensionWidth;
            IHWindowFullScreenSurface.this.dimensionHeight = dimensionHeight;
            // Uses float division. A zero height gives Infinity for a nonzero width, which leads
            // to a zero-height rect that setRect ignores. Zero over zero gives NaN, which fails
            // the positive test below and fills the parent.
            float ratio = ((float)dimensionWidth) / ((float)dimensionHeight);
            ResourcesUtils.pprintln(TAG, "-----setViewRatio ratio="+ratio+" old="+mRatio);

            // The space available is the parent's area inside its padding, not this container's
            // current size.
            final ViewGroup p = (ViewGroup)getParent();
            int width = p.getWidth() - p.getPaddingLeft() - p.getPaddingRight();
            int height = p.getHeight() - p.getPaddingTop() - p.getPaddingBottom();

            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;

            int w = getWidth();
            int h = getHeight();
            // Returns before the first layout, when the parent or this container still has a zero
            // size. mRatio stays unchanged in that case, so the outer onMeasure keeps handling the
            // ratio.
            if(width == 0 || height == 0 || w == 0 || h == 0)
                return;

            mRatio = ratio;
            // A ratio exactly equal to the parent's ratio goes to the else branch. For example,
            // 9:16 content in a 1080x1920 parent gives w = round(1920 * 0.5625) = 1080 and h =
            // 1920, which fills the parent exactly.
            if ( 0 < ratio ) {
                if (ratio > width / (float)height) {
                    h = Math.round(width / ratio);
                    w = width;
                } else {
                    w = Math.round(height * ratio);
                    h = height;
                }
            } else {
                // A ratio that is not positive fills the whole parent area.
                w = width;
                h = height;
            }

            // Clamps against rounding so the rect never goes past the parent's area.
            if(w > width) w = width;
            if(h > height) h = height;
            // Centers the rect, so the margins on opposite sides are equal.
            left = (width - w ) / 2;
            top = (height - h) / 2;
            right = left + w;
            bottom = top + h;

            Rect rect = new Rect();
            rect.left = left;
            rect.top = top;
            rect.right = right;
            rect.bottom = bottom;
            setRect(rect);
        }

        /**
         * Turns the rect into margins plus an explicit width and height on the container's
         * existing RelativeLayout params.
         */
        private void setRect(Rect viewRect) {
            int l = viewRect.left;
            int t = viewRect.top;
            int w = viewRect.right - viewRect.left;
            int h = viewRect.bottom - viewRect.top;
            // Skips zero-size rects and keeps the previous params, so the container never
            // collapses to nothing.
            if(w == 0 || h == 0)
                return;

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            params.leftMargin = l ;
            params.rightMargin = l;
            params.topMargin = t;
            params.bottomMargin = t;
            params.width = w;
            params.height = h;

            // setLayoutParams requests a new layout, so the new size applies without any other
            // call.
            setLayoutParams(params);
        }

        /**
         * Hands the same editor to both children. The surface view uses it on size changes, and
         * the overlay uses it to reach the window's subviews.
         */
        public void setVideoEditor(IHVideoEditor projection) {
            if(mSurfaceView != null)
                mSurfaceView.mVideoEditor = projection;

            if(mTouchView != null)
                mTouchView.setVideoEditor(projection);
        }

        public void lockTouch() {
            if(mTouchView != null) {
                // Deselecting before locking hides the handlers, because selectSticker(null) also
                // clears showHandler.
                mTouchView.selectSticker(null);

                mTouchView.lockTouch();
            }
        }

        public void unlockTouch() {
            if(mTouchView != null) {
                mTouchView.unlockTouch();
            }
        }

        public void selectView(UIView view) {
            if(mTouchView != null)
                mTouchView.selectSticker(view);
        }

        public void updateView(UIView view) {
            if(mTouchView != null)
                mTouchView.updateSticker(view);
        }

        /**
         * Also clears the outer view's controller and detaches the renderer's window surface if it
         * still points at this view.
         */
        public void onDestroy() {
            mProjection = null;
            if(mTouchView != null) {
                // The overlay's onDestroy already clears its editor. The setVideoEditor(null) call
                // that follows also resets the selection and invalidates, so no frame is left on
                // screen.
                mTouchView.onDestroy();

                mTouchView.setVideoEditor(null);
            }

            // Compares by identity with the outer view, so a renderer that has since moved to
            // another surface is left alone.
            if(UIKitUtils.render().getWindowSurface() == IHWindowFullScreenSurface.this)
                UIKitUtils.render().setWindowSurface(null);
        }
    }

    /////////////////////////////////////////////////////UITouchView//////////////////////////////////////////////////////////
    public class UITouchView extends RelativeLayout implements IHWindowSurface.GLSurfaceListener {
        /**
         * 触碰控制点类型
         */
        public static final int TOUCH_NONE = 0;
        /**
         * Action modes stored in currentActionMode and passed to the listener's windowOnTouchDown,
         * windowOnTouchMove and windowOnTouchUp calls.
         */
        public static final int TOUCH_DRAG = 1;
        public static final int TOUCH_ZOOM_WITH_TWO_FINGER = 2;
        public static final int TOUCH_HANDLER = 3;
        public static final int TOUCH_CLICK = 4;

        //GL
        public List<IHVideoEditor.UIHandler>         handlers    = null;
        /**
         * x, y, width and height, read only by getRect. onDestroy sets the array to null.
         */
        public int[]                    frame                    = new int[]{0, 0, 0, 0};
        public int                      displayWidth             = 0;
        public int                      displayHeight            = 0;
        /**
         * Set only through setRenderSize.
         */
        public int                      renderWidth              = 0;
        public int                      renderHeight             = 0;

        /**
         * Reset to TOUCH_NONE on up, cancel, pointer up and whenever touch is locked. Down sets
         * TOUCH_DRAG or TOUCH_HANDLER, and a second finger inside the selection sets
         * TOUCH_ZOOM_WITH_TWO_FINGER.
         */
        private int                     currentActionMode        = TOUCH_NONE;
        /**
         * The selected subview. Its frame and handler icons are drawn, and drags, scaling and
         * click callbacks apply to it.
         */
        private UIView             handlingSticker      = null;
        private IHVideoEditor.UIHandler currentHandler           = null;
        /**
         * The last sticker hit on a down. A down on blank space clears it only once the sticker is
         * no longer in the window.
         */
        public UIView             currentFrontSticker      = null;

        private long touchDownTime;
        private long touchUpTime;
        public boolean showHandler              = true;
        public boolean touchLocked = false;
        private boolean highestLevelTouchLocked = false;
        public boolean handlerLocked = false;
        private boolean showAllBorders                		= false;

        /**
         * The point of the last down. It is the origin for the slop check, for the drag offset and
         * for handler hit tests.
         */
        private float downX;
        private float downY;
        /**
         * Baseline distance and angle at the start of a scale gesture. The new scale is
         * currentStickerScale * newDistance / oldDistance.
         */
        private float oldDistance                   = 0;
        private float oldRotation                   = 0;
        /**
         * Snapshot of the sticker's scale, angle, center, translation and size, taken at the start
         * of a gesture so each move is computed from the start, not added to the previous move.
         */
        private float currentStickerScale     = 1.0f;
        private float currentStickerAngle    = 0.0f;
        /**
         * Only right and bottom are used, as width and height, which matches the zero-origin rects
         * passed to setBounds while scaling.
         */
        private RectF currentStickerBounds   = new RectF(0, 0, 0, 0);
        private PointF currentStickerSize    = new PointF(0.0f, 0.0f);
        private PointF currentStickerCenter  = new PointF(0.0f, 0.0f);
        private PointF currentStickerTranslation  = new PointF(0.0f, 0.0f);


        private final android.graphics.Paint    handlerPaint        = new android.graphics.Paint();
        private final android.graphics.Paint    dashPaint           = new android.graphics.Paint();
        private final android.graphics.Paint    solidPaint			= new android.graphics.Paint();
        /**
         * Scratch buffer for the four mapped corners as x,y pairs in the order top-left,
         * top-right, bottom-left, bottom-right. It is reused by each draw to avoid allocating.
         */
        private final float[] stickerPoints 			= new float[8];

        private Handler         invalidateHandler           = null;
        /**
         * A fallback value. init replaces it with the device's scaled touch slop.
         */
        private int touchSlop = 2;
        private boolean touchMoving = false;
        private boolean touchScaling = false;

        /**
         * Number of ups inside the current click window. When the timer fires, 1 means a click, 2
         * means a double click, and any higher count is dropped.
         */
        private int             clickCount                  = 0;
        private Handler 		touchEventHandler			= null;
        private TouchEventThread clickThread			    = null;
        private TouchEventThread longPressThread			= null;
        /**
         * True while a click timer is pending. It keeps a new down from resetting clickCount,
         * which is how a second tap adds up to a double click.
         */
        private boolean		    onClickThread			    = false;
        /**
         * Set once the long-press message has been delivered. Up then reports the end of the long
         * press instead of a click, and moves are reported as long-press moves.
         */
        private boolean		    onLongPressThread			= false;

        /**
         * Copy of the last down event, passed to the listener's blank click, double-click and
         * long-press callbacks.
         */
        private MotionEvent currentEvent		= null;
        /**
         * In milliseconds. The click window opens at the first up, and the long-press delay runs
         * from each down.
         */
        private long clickDuration    = 200;
        private long longPressDuration= 500;

        private int allVideosPaddingMode    = -1;
        private int allVideosRotationMode   = -1;

        public int	mSurfaceWidth = 0;
        public int	mSurfaceHeight= 0;
        public float   mRatio = 0;
        private boolean starting = false;
        public IHVideoEditor mVideoEditor = null;
        private IHVideoEditor.UIEventListener mTouchEventListener = null;

        /**
         * Tracks focus: it is false after the window gains focus and true after it loses it.
         */
        public boolean pausing = true;
        private Handler timerHandler = new Handler();

        //constructor
        public UITouchView(Context context) {
            super(context);
            init(context, null);
        }

        public UITouchView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context, attrs);
        }

        public UITouchView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context, attrs);
        }

        public UITouchView(Context context, AttributeSet attrs,
                         int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            init(context, attrs);
        }

        /**
         * Sets up the frame paints, the touch slop, the default handlers and the Handler that
         * delivers the timed click and long-press events.
         */
        private void init(Context context, AttributeSet attrs) {
            ResourcesUtils.pprintln("ZYGPUDisplayView", "-----create display view.");

            frame[0]=0;
            frame[1]=0;
            frame[2]=0;
            frame[3]=0;

            // Used for the frames of hidden stickers and for the handler icons.
            handlerPaint.setStyle(Paint.Style.STROKE);
            handlerPaint.setAntiAlias(true);
            handlerPaint.setStrokeWidth(2);
            handlerPaint.setColor(0xFFe6e6e6);

            // Dashed stroke, 6 px on and 4 px off, used for the selected sticker and the frames of
            // visible stickers.
            dashPaint.setStyle(Paint.Style.STROKE);
            dashPaint.setAntiAlias(true);
            dashPaint.setStrokeWidth(2);

            solidPaint.setColor(Color.parseColor("#e6e6e6"));
            dashPaint.setColor(Color.parseColor("#e6e6e6"));
            dashPaint.setPathEffect(new DashPathEffect(new float[]{6, 4}, 0));

            solidPaint.setStyle(Paint.Style.STROKE);
            solidPaint.setAntiAlias(true);
            solidPaint.setStrokeWidth(2);

            ViewConfiguration vc = ViewConfiguration.get(context);
            // The system slop, scaled for the display density, replaces the fallback of 2.
            touchSlop = vc.getScaledTouchSlop();

            // Builds the default close and scale handlers before any draw or hit test needs them.
            configureHandlers();

            // A no-argument Handler binds to the Looper of the thread running init. The timer
            // threads' events are therefore delivered on the thread that built the overlay.
            touchEventHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Message 0 means the click window has ended. The listener is told about the
                    // sticker selected at this moment, or gets the saved down event when nothing
                    // is selected.
                    if(msg.what == 0) {
                        if(clickCount == 1) {
                            if(mTouchEventListener != null) {
                                if(handlingSticker != null)
                                    mTouchEventListener.uiOnClicked(handlingSticker);
                                else
                                    mTouchEventListener.windowOnBlankClicked(currentEvent);
                            }
                        }
                        else if(clickCount == 2){
                            if(mTouchEventListener != null) {
                                if(handlingSticker != null)
                                    mTouchEventListener.uiOnDoubleClicked(handlingSticker);
                                else
                                    mTouchEventListener.windowOnBlankDoubleClicked(currentEvent);
                            }
                        }

                        // Resets the click state so the next up starts a new window with a new
                        // timer.
                        clickThread = null;
                        onClickThread = false;
                        clickCount = 0;
                    }
                    else if(msg.what == 1) {
                        // Message 1 means the finger stayed down for longPressDuration without
                        // moving past the slop. The flag is set before the listener is called.
                        onLongPressThread = true;
                        if(mTouchEventListener != null) {
                            if(handlingSticker != null) {
                                if (handlingSticker != null)
                                    handlingSticker.endAnimation();

                                mTouchEventListener.uiOnLongPress(handlingSticker);
                            }
                            else
                                mTouchEventListener.windowOnBlankLongPress(currentEvent);
                        }
                    }
                }
            };
        }

        private void configureHandlers() {
            // Built only once. The close icon is created at HANDLER_LEFT_TOP and the scale icon at
            // HANDLER_RIGHT_BOTOM, matching the positions handled on action up and move.
            if(handlers == null) {
                handlers = new ArrayList<>(4);
                IHVideoEditor.UIHandler closeHdl = new IHVideoEditor.UIHandler(ContextCompat.getDrawable(getContext(),
                        R.drawable.test_sticker_handler_close), IHVideoEditor.UIHandler.HANDLER_LEFT_TOP);

                IHVideoEditor.UIHandler scaleHdl = new IHVideoEditor.UIHandler(ContextCompat.getDrawable(getContext(),
                        R.drawable.test_sticker_handler_scale), IHVideoEditor.UIHandler.HANDLER_RIGHT_BOTOM);

                handlers.clear();
                handlers.add(closeHdl);
                handlers.add(scaleHdl);
            }
        }

        /**
         * Empties the list without rebuilding it. configureHandlers only builds when the list is
         * null, so no handlers are drawn or hit again until setTool adds one.
         */
        public void deleteHandlers() {
            currentHandler = null;
            handlers.clear();
        }

        //MARK:-public interface
        public void setTool(Drawable drawable, int toolType) {
            // Finds the first handler with this tool type. Its drawable is replaced; if none is
            // found, a new handler is appended.
            IHVideoEditor.UIHandler hdl = null;
            for (IHVideoEditor.UIHandler handler : handlers) {
                if(handler.toolType == toolType) {
                    hdl = handler;
                    break;
                }
            }

            if(hdl != null)
                hdl.setDrawable(drawable);
            else {
                hdl = new IHVideoEditor.UIHandler(drawable, toolType);
                handlers.add(hdl);
            }
        }

        //MARK:-Event handle
        public void setTouchEventListener(IHVideoEditor.UIEventListener touchEventListener) {
            // The only target for gesture callbacks. When it is null, gestures still move and
            // scale stickers but nothing is reported.
            mTouchEventListener = touchEventListener;
        }

        public void showHandlers() {
            // Only affects drawing. The selection and handler hit tests do not change.
            showHandler = true;

            invalidate();
        }

        public void hiddenHandlers() {
            showHandler = false;

            invalidate();
        }

        public void lockTouch() {
            // While locked, onTouchEvent clears the mode, the selection and the handler on every
            // event. The selfHandle methods then skip the gesture logic but still report raw down,
            // pointer-down, move and up events to the listener.
            touchLocked = true;
            invalidate();
        }

        public void unlockTouch() {
            touchLocked = false;
            invalidate();
        }

        public void lockHandlerAndMoving() {
            // Drops the selection. While the flag is set, handlers are neither drawn nor hit, and
            // drags and scaling stop changing the sticker, but the listener still gets the move
            // callbacks.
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
            renderHeight= height;
        }

        public void setVideoEditor(IHVideoEditor videoEditor) {
            mVideoEditor = videoEditor;

            // Null clears the selection state. Otherwise the editor gets this overlay's current
            // size, which is 0x0 before the first layout.
            if(mVideoEditor == null) {
                handlingSticker = null;
                currentHandler = null;
                invalidate();
            }
            else
                mVideoEditor.setWindowSize(getWidth(), getHeight());
        }

        /**
         * select specific sticker
         *
         * @param sticker the view which is flagged as selected
         *
         *
         * @return true if the sticker was selected, false if it is null or invisible.
         */
        public boolean selectSticker(UIView sticker) {
            // Null or invisible input clears the selection, hides the handlers and returns false.
            if(sticker == null || !sticker.visible()) {
                handlingSticker = null;

                invalidate();

                showHandler = false;
                return false;
            }

            // Showing handlers again here undoes any earlier hiddenHandlers call.
            showHandler = true;

            this.handlingSticker = sticker;
            if(handlingSticker != null) {
                // Brings the sticker to the front and takes the same snapshot as a touch down, so
                // a gesture right after programmatic selection starts from the sticker's current
                // transform.
                handlingSticker.bringToFront();

                //记录当前贴纸的初始缩放、旋转角度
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

        public void updateSticker(UIView sticker) {
            // Only swaps the selection and redraws. Unlike selectSticker, it takes no snapshot,
            // does not bring the sticker to the front and leaves showHandler unchanged.
            if(sticker == null || !sticker.visible()) {
                return;
            }

            this.handlingSticker = sticker;

            invalidate();
        }

        private void removeSticker(UIView sticker) {
            // Without an editor there is no window to remove from, so only a log line is written.
            if(mVideoEditor == null) {
                ResourcesUtils.pprintln("ZYGPUDisplayView", "remove sticker failed! projection had been removed.");
                return;
            }

            // Removing the sticker from the editor's window is what takes it out of stickers() and
            // out of the hit tests.
            UIWindow theWindow = mVideoEditor.getWindow();
            theWindow.removeView(sticker);
        }

        /**
         * Returns the window's subviews in z-order. A fresh empty list stands in when there is no
         * editor or window, so callers can loop without null checks.
         */
        private List<UIView> stickers() {
            UIWindow theWindow = null;
            if(mVideoEditor != null)
                theWindow = mVideoEditor.getWindow();

            return theWindow != null ? theWindow.getSubViews() : new ArrayList<UIView>();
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
         * Converts x, y, width, height to edges. For example, {10, 20, 100, 50} gives left 10, top
         * 20, right 110, bottom 70.
         */
        public Rect getRect() {
            Rect viewRect = new Rect();
            viewRect.left = frame[0];
            viewRect.top = frame[1];
            viewRect.right = frame[0] + frame[2];
            viewRect.bottom = frame[1] + frame[3];
            return viewRect;
        }


        /**
         * Resume the video editor when current view has focus, pause it otherwise
         *
         * @param hasFocus the window of current view has been focused
         */
        //M:onWindowFocusChanged
        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);

            ResourcesUtils.pprintln("ZYTouchView", "onWindowFocusChanged() hasFocus=" + hasFocus);
            resumeIfHasFocus(hasFocus);
        }

        private void resumeIfHasFocus(boolean hasFocus) {
            // Focus gain resumes the editor and focus loss pauses it. The flag is updated either
            // way, even when there is no editor.
            if (hasFocus) {
            	if (mVideoEditor != null)
                    mVideoEditor.onResume();
                pausing = false;
            } else {
            	pausing = true;

            	if (mVideoEditor != null)
                    mVideoEditor.onPause();
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);

            ResourcesUtils.pprintln("UITouchView", "onLayout: l="+left+" t="+top+" r="+right+" b="+bottom);
        }

        @Override
        protected void onSizeChanged (int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

            ResourcesUtils.pprintln("UITouchView", "onSizeChanged: w="+w+" h="+h+" oldw="+oldw+" oldh="+oldh);

        }

        /**
         * Nulls the gesture state, the timers and the handlers. After this, the overlay must not
         * receive touches or getRect calls, since those read the fields cleared here.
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
            longPressThread= null;

            currentEvent = null;

            handlers.clear();

            if(mVideoEditor != null) {
                // Detaches the editor's display only if it still points at this outer view, so a
                // display the editor has since moved elsewhere is not cut off.
                if(mVideoEditor.mDisplay == IHWindowFullScreenSurface.this)
                    mVideoEditor.setWindowSurface(null);
                mVideoEditor = null;
            }

            if(mTouchEventListener != null)
                mTouchEventListener = null;

            ResourcesUtils.pprintln("ZYGPUDisplayView", "====== onDestroy done" );
        }
        //IHWindowSurface.GLSurfaceListener
        @Override
        public void glSurfaceOnCreated() {
        }

        @Override
        public void glSurfaceOnChanged(int width, int height) {
            // Keeps the outer window size current. A later setWindowController pushes these values
            // to the editor because they are then nonzero.
            windowWidth = width;
            windowHeight= height;

            ResourcesUtils.pprintln(TAG, "surface changed: "+width+"x"+height);
        }

        @Override
        public void glSurfaceOnDestroyed() {
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // Draws after the children, so the frames and icons appear over everything else in the
            // overlay.
            super.dispatchDraw(canvas);
            drawHandlers(canvas);
        }

        //MARK:-Handle methods
        protected void drawHandlers(Canvas canvas) {
            // Shows every sticker except the selected one: dashed when visible, solid when hidden.
            if(showAllBorders) {
                for (UIView stk : stickers()) {
                    if(stk == handlingSticker)
                        continue;

                    getStickerPoints(stk, stickerPoints);

                    float x0 = stickerPoints[0];
                    float y0 = stickerPoints[1];
                    float x1 = stickerPoints[2];
                    float y1 = stickerPoints[3];
                    float x2 = stickerPoints[4];
                    float y2 = stickerPoints[5];
                    float x3 = stickerPoints[6];
                    float y3 = stickerPoints[7];

                    Path path = new Path();

                    // Visits the corners top-left, top-right, bottom-right, bottom-left and back,
                    // which traces the outline instead of crossing it.
                    path.moveTo(x0, y0);
                    path.lineTo(x1, y1);
                    path.lineTo(x3, y3);
                    path.lineTo(x2, y2);
                    path.lineTo(x0, y0);

                    if(stk.visible())
                        canvas.drawPath(path, dashPaint);
                    else
                        canvas.drawPath(path, handlerPaint);
                }
            }

            // The selected frame and its handlers need a selection, showHandler set, and handlers
            // not locked.
            if (null != handlingSticker && showHandler && !handlerLocked) {
                getStickerPoints(handlingSticker, stickerPoints);

                float x0 = stickerPoints[0];
                float y0 = stickerPoints[1];
                float x1 = stickerPoints[2];
                float y1 = stickerPoints[3];
                float x2 = stickerPoints[4];
                float y2 = stickerPoints[5];
                float x3 = stickerPoints[6];
                float y3 = stickerPoints[7];

                Path path = new Path();

                path.moveTo(x0, y0);
                path.lineTo(x1, y1);
                path.lineTo(x3, y3);
                path.lineTo(x2, y2);
                path.lineTo(x0, y0);

                canvas.drawPath(path, dashPaint);

                //draw handlers at the corners:
                //00  01
                //  SS
                //  SS
                //20  30
                float rotation = calculateRotation(x3, y3, x2, y2);
                // The rotation is the angle from the bottom-left corner to the bottom-right
                // corner, 0 for an unrotated sticker. Positions 0 to 3 are the corners in the
                // diagram above, and a handler with any other position is drawn where its matrix
                // last put it.
                for (int i = 0; i < handlers.size(); i++) {
                    IHVideoEditor.UIHandler hdl = handlers.get(i);

                    switch (hdl.getPosition()) {
                        case 0:
                            configIconMatrix(hdl, x0, y0, rotation);
                            break;
                        case 1:
                            configIconMatrix(hdl, x1, y1, rotation);
                            break;
                        case 2:
                            configIconMatrix(hdl, x2, y2, rotation);
                            break;
                        case 3:
                            configIconMatrix(hdl, x3, y3, rotation);
                            break;
                    }

                    // The icon's matrix was just set to the rotation and corner position, so it is
                    // drawn aligned with the sticker's edge.
                    hdl.draw(canvas, handlerPaint);
                }
            }
        }

        /**
         * Allocates a new array on each call. The two-argument form fills a buffer that the caller
         * owns.
         */
        public float[] getStickerPoints(UIView sticker) {
            float[] points = new float[8];

            getStickerPoints(sticker, points);

            return points;
        }

        public void getStickerMappedPoints(UIView sticker, float[] mappedPoints) {
        }

        public void getStickerBoundPoints(UIView sticker, float[] boundPoints) {
        }

        /**
         * Takes the bounds grown by the padding and maps the four corners through the sticker's
         * matrix into overlay coordinates. dst needs at least 8 entries. A null sticker gives all
         * zeros.
         */
        public void getStickerPoints(UIView sticker, float[] dst) {
            if (sticker == null) {
                Arrays.fill(dst, 0);
                return;
            }

            // Example: bounds (0,0,100,50) with padding 10 on each side give the unmapped corners
            // (-10,-10), (110,-10), (-10,60) and (110,60).
            float[] p=new float[8];

            p[0] = sticker._bounds.left - sticker._padding.left;
            p[1] = sticker._bounds.top - sticker._padding.top;
            p[2] = sticker._bounds.right + sticker._padding.right;
            p[3] = sticker._bounds.top - sticker._padding.top;
            p[4] = sticker._bounds.left - sticker._padding.left;
            p[5] = sticker._bounds.bottom + sticker._padding.bottom;
            p[6] = sticker._bounds.right + sticker._padding.right;
            p[7] = sticker._bounds.bottom + sticker._padding.bottom;

            sticker._matrix.mapPoints(dst, p);
        }

        protected void configIconMatrix(IHVideoEditor.UIHandler hdl, final float x, final float y,
                                        final float rotation) {
            // Stores the corner as the icon's center, so findCurrentHandlerTouched measures
            // against the spot where the icon is drawn.
            hdl.setCenterX(x);
            hdl.setCenterY(y);

            hdl.getMatrix().reset();

            // Rotates around the icon's own center and then moves that center onto the corner.
            // Applying these in the other order would swing the icon around the canvas origin.
            hdl.getMatrix().postRotate(rotation, hdl.getWidth() / 2, hdl.getHeight() / 2);
            hdl.getMatrix().postTranslate(x - hdl.getWidth() / 2, y - hdl.getHeight() / 2);
        }

        /**
         * Only tests handlers while a sticker is selected and handlers are not locked. The first
         * handler in list order within range wins.
         */
        protected IHVideoEditor.UIHandler findCurrentHandlerTouched() {
            if(handlerLocked)
                return null;

            IHVideoEditor.UIHandler result = null;
            if (null != handlingSticker) {
                for (IHVideoEditor.UIHandler hdl : handlers) {
                    float distanceX = (hdl.getCenterX() - downX);
                    float distanceY = (hdl.getCenterY() - downY);

                    // The hit radius is twice the icon radius. With a radius of 20, a touch up to
                    // 40 px from the icon's center counts.
                    if (distanceX * distanceX + distanceY * distanceY <= Math.pow(hdl.getIconRadius() + hdl.getIconRadius(), 2)) {
                        result = hdl;
                        break;
                    }
                }
            }
            return result;
        }

        protected void onHandlerActionDown(IHVideoEditor.UIHandler handler, MotionEvent event) {

            switch (handler.getPosition()) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    break;
                default:
                    break;
            }
        }

        /**
         * Only position 3 reacts to moves, scaling and rotating the sticker around its center
         * through the finger's position.
         */
        protected void onHandlerActionMove(IHVideoEditor.UIHandler handler, MotionEvent event) {
            switch (handler.getPosition()) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    zoomAndRotateCurrentSticker(event);
                    break;
                default:
                    break;
            }
        }

        /**
         * Position 0 removes the selected sticker when the finger lifts, not when it goes down,
         * and then clears the selection.
         */
        protected void onHandlerActionUp(IHVideoEditor.UIHandler handler, MotionEvent event) {

            switch (handler.getPosition()) {
                case 0:
                    if (null != handlingSticker) {
                        ResourcesUtils.println("click delete sticker");

                        removeSticker(handlingSticker);
                        handlingSticker = null;
                        invalidate();
                    }
                    break;
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    break;
                default:
                    break;
            }
        }

        /**
         * Decides on a down whether a handler, a sticker or blank space was hit, snapshots the
         * sticker's transform and reports to the listener. Its return value is the listener's
         * answer to windowOnTouchDown, or true without a listener.
         */
        protected boolean onTouchDown(MotionEvent event) {
            if(starting) {
                if(handlingSticker != null || currentHandler != null) {
                    handlingSticker = null;
                    currentHandler = null;

                    invalidate();
                }

                return false;
            }

            //1.judge if hit handler touched
            currentActionMode = TOUCH_DRAG;
            // A down starts as a drag. It becomes TOUCH_HANDLER below if a handler of the selected
            // sticker is hit.
            touchScaling = false;

            downX = event.getX();
            downY = event.getY();

            // Handlers are tested before stickers, so an icon over a corner wins over another
            // sticker underneath it.
            currentHandler = findCurrentHandlerTouched();
            // The distance and angle from the sticker's center to the down point are the baselines
            // that zoomAndRotateSticker compares each later move against.
            if(currentHandler != null) {
                currentActionMode = TOUCH_HANDLER;

                //Handler Down
                onHandlerActionDown(currentHandler, event);

                //get center
                oldDistance = calculateDistance(handlingSticker._center.x, handlingSticker._center.y, downX, downY);
                oldRotation = calculateRotation(handlingSticker._center.x, handlingSticker._center.y, downX, downY);
            }
            else {
                //2.judge if sticker touched
                UIView sticker = findHandlingSticker(downX, downY);
                UIView oldSticker = handlingSticker;
                // A down on blank space sets the selection to null, which deselects.
                handlingSticker = sticker;
            }

            // Ends any running animation so it does not fight the gesture, brings the sticker to
            // the front and snapshots the values that drag and scale read.
            if(handlingSticker != null) {
                hitInSticker = true;
                currentFrontSticker = handlingSticker;

                handlingSticker.endAnimation();

                handlingSticker.bringToFront();
                currentStickerAngle = handlingSticker._angle;
                currentStickerScale = handlingSticker._scale;

                currentStickerCenter.x = handlingSticker._center.x;
                currentStickerCenter.y = handlingSticker._center.y;

                currentStickerTranslation.x = handlingSticker._translation.x;
                currentStickerTranslation.y = handlingSticker._translation.y;

                // Right and bottom are kept as width and height, because scaling rebuilds the
                // bounds from the origin.
                currentStickerBounds.right = handlingSticker._bounds.right;
                currentStickerBounds.bottom= handlingSticker._bounds.bottom;

                if(mTouchEventListener != null)
                    mTouchEventListener.uiOnTouchDown(handlingSticker);
            }
            else {
                hitInSticker = false;

                if(mTouchEventListener != null)
                    mTouchEventListener.windowOnBlankTouchDown(event);

                // A down on blank space keeps the last front sticker unless it has been removed
                // from the window.
                if(!stickers().contains(currentFrontSticker))
                    currentFrontSticker = null;
            }

            invalidate();

            // The listener's answer becomes the return value of onTouchDown.
            if(mTouchEventListener != null)
                return mTouchEventListener.windowOnTouchDown(event, currentActionMode, handlingSticker, currentHandler);

            return true;
        }

        /**
         * The gesture logic runs only when unlocked. onTouchDown reports the down itself in that
         * case, so the call below covers only the locked case and the early return.
         */
        private void selfHandleTouchDown(MotionEvent event) {
            if(!touchLocked)
                onTouchDown(event);

            // onTouchDown reports the down itself unless touch is locked or it returned early.
            if(mTouchEventListener != null && (touchLocked || starting))
                mTouchEventListener.windowOnTouchDown(event, currentActionMode, handlingSticker, currentHandler);
        }

        /**
         * A second finger inside the selected sticker starts two-finger scaling. Anywhere else,
         * the mode drops to none, which also stops the current drag.
         */
        private void selfHandleTouchPointerDown(MotionEvent event) {
            if(!touchLocked) {
                oldDistance = calculateDistance(event);
                oldRotation = calculateRotation(event);

                // The distance and rotation baselines are taken between the first two pointers, so
                // scaling starts at the current scale with no jump.
                if(handlingSticker != null && handlingSticker.containSuperPoint(new PointF(event.getX(1), event.getY(1)))) {
                    currentStickerScale = handlingSticker._scale;
                    currentStickerAngle = handlingSticker._angle;

                    currentStickerSize.x = handlingSticker.getWidth();
                    currentStickerSize.y = handlingSticker.getHeight();

                    // Snapshots the current width and height, because mosaic stickers scale their
                    // frame instead of their bounds.
                    currentActionMode = TOUCH_ZOOM_WITH_TWO_FINGER;

                    if(mTouchEventListener != null)
                        mTouchEventListener.uiOnTouchDown(this.handlingSticker);
                }
                else
                    currentActionMode = TOUCH_NONE;
            }

            // Always reported, with no handler, even while touch is locked.
            if(mTouchEventListener != null)
                mTouchEventListener.windowOnTouchDown(event, currentActionMode, this.handlingSticker, null);
        }

        /**
         * In the drag, handler and two-finger modes, handlecurrentActionMode already sends
         * windowOnTouchMove. The flag keeps the listener from getting it twice.
         */
        private void selfHandleTouchMove(MotionEvent event) {
            boolean moveReported = false;
            if(!touchLocked) {
                if(handlingSticker == null) {
                    if(mTouchEventListener != null) {
                        mTouchEventListener.windowOnBlankTouchMove(event);

                        if(onLongPressThread)
                            mTouchEventListener.windowOnBlankLongPressMove(event);
                    }
                }

                if(handlingSticker != null) {
                    // Taken before handlecurrentActionMode runs, so an early veto return still
                    // counts as reported.
                    moveReported = currentActionMode == TOUCH_DRAG || currentActionMode == TOUCH_HANDLER || currentActionMode == TOUCH_ZOOM_WITH_TWO_FINGER;
                    handlecurrentActionMode(event);

                    invalidate();
                }
            }

            if(mTouchEventListener != null && !moveReported)
                mTouchEventListener.windowOnTouchMove(event, currentActionMode, handlingSticker, currentHandler);
        }

        /**
         * The mode is saved before onTouchUp resets it, so the locked path below can still report
         * which gesture ended.
         */
        private void selfHandleTouchUp(MotionEvent event) {
            int oldAction = currentActionMode;
            if(!touchLocked) {
                // The end of a long press is reported before the up callbacks, and only when the
                // long-press message was actually delivered.
                if(onLongPressThread) {
                    if (mTouchEventListener != null) {
                        if(handlingSticker != null)
                            mTouchEventListener.uiOnLongPressEnded(handlingSticker);
                        else
                            mTouchEventListener.windowOnBlankLongPressEnded(event);
                    }
                }

                if(handlingSticker == null) {
                    if(mTouchEventListener != null)
                        mTouchEventListener.windowOnBlankTouchUp(event);
                }
                else {
                    if(mTouchEventListener != null)
                        mTouchEventListener.uiOnTouchUp(handlingSticker);
                }

                onTouchUp(event);
            }

            if(mTouchEventListener != null) {
                // Sent whenever a long press fired, even while touch is locked.
                if(onLongPressThread)
                    mTouchEventListener.windowOnLongPressEnd(event);

                // While touch is locked onTouchUp is skipped, so the release is sent here and the
                // listener still sees every release.
                if(touchLocked)
                    mTouchEventListener.windowOnTouchUp(event, oldAction, handlingSticker, currentHandler);
            }
        }

        /**
         * Dropping to none keeps the remaining finger from dragging the sticker after a two-finger
         * gesture.
         */
        private void selfHandleTouchPointerUp(MotionEvent event) {
            if(!touchLocked)
                currentActionMode = TOUCH_NONE;
        }

        /**
         * Records whether the last down landed on a sticker.
         */
        private boolean hitInSticker = false;
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // When this flag is set, the overlay's own handling is bypassed and the event goes to
            // the default RelativeLayout handling.
            if(highestLevelTouchLocked)
                return super.onTouchEvent(event);

            // Clearing the state on each locked event means no gesture can start or continue while
            // locked.
            if(touchLocked) {
                currentActionMode = TOUCH_NONE;
                handlingSticker = null;
                currentHandler = null;
            }

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                    ResourcesUtils.pprintln("IHWindowSurface", "event up");

                    // Only counts an up as a tap when the finger stayed within the slop and no
                    // long press fired. The first tap starts the timer, and a second tap inside
                    // the window only raises the count.
                    if(!touchMoving && !onLongPressThread) {
                        clickCount++;
                        if(clickThread == null) {
                            onClickThread = true;

                            clickThread = new TouchEventThread(touchEventHandler, 0, clickDuration);
                            clickThread.start();
                        }
                    }

                    selfHandleTouchUp(event);

                    // Every up ends the long-press timer, whether or not it has fired.
                    if(longPressThread != null) {
                        longPressThread.end();
                        longPressThread = null;
                    }
                    onLongPressThread = false;
                    break;
                case MotionEvent.ACTION_DOWN:
                    ResourcesUtils.pprintln("IHWindowSurface", "event down");

                    touchMoving = false;

                    // MotionEvent.obtain makes a copy, because the framework recycles the original
                    // event after dispatch.
                    currentEvent = MotionEvent.obtain(event);
                    downX = event.getX();
                    downY = event.getY();

                    // Resets the count only when no click window is open. During a double tap, the
                    // second down keeps the count at 1 so its up makes it 2.
                    if(!onClickThread)
                        clickCount = 0;

                    if(longPressThread != null) {
                        longPressThread.end();
                        longPressThread = null;
                    }
                    onLongPressThread = false;

                    // Each down restarts the long-press timer. Ending the old timer first means it
                    // cannot deliver once its flag is set.
                    longPressThread = new TouchEventThread(touchEventHandler, 1, longPressDuration);
                    longPressThread.start();

                    selfHandleTouchDown(event);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    touchMoving = false;

                    // A second finger cancels any pending click and long press, so a pinch never
                    // ends as a tap.
                    if(clickThread != null) {
                        clickThread.end();
                        clickThread = null;
                    }
                    onClickThread = false;
                    clickCount = 0;

                    if(longPressThread != null) {
                        longPressThread.end();
                        longPressThread = null;
                    }
                    onLongPressThread = false;

                    selfHandleTouchPointerDown(event);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Marking movement here keeps the last finger's up from counting as a tap.
                    touchMoving = true;

                    selfHandleTouchPointerUp(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    ResourcesUtils.pprintln("IHWindowSurface", "event move");
                    // The slop is measured from the down point on each axis. Once it is crossed,
                    // pending clicks are cancelled, and long press is cancelled too unless it
                    // already fired, in which case moves are reported as long-press moves.
                    if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                        touchMoving = true;
                        if (clickThread != null) {
                            clickThread.end();
                            clickThread = null;
                        }

                        onClickThread = false;
                        clickCount = 0;

                        // Before the long press fires, moving past the slop stops its timer.
                        if(!onLongPressThread) {
                            if (longPressThread != null) {
                                longPressThread.end();
                                longPressThread = null;
                            }

                            onLongPressThread = false;
                        }
                        else {
                            if(longPressThread != null) {
                                if(mTouchEventListener != null)
                                    mTouchEventListener.windowOnLongPressMove(event);
                            }
                        }
                    }

                    selfHandleTouchMove(event);
                    break;
                // Cancel stops the long-press timer and resets the mode, but sends no up callbacks
                // to the listener.
                case MotionEvent.ACTION_CANCEL:
                    if(longPressThread != null) {
                        longPressThread.end();
                        longPressThread = null;
                    }
                    onLongPressThread = false;

                    currentActionMode = TOUCH_NONE;
                    break;
            }

            // Consumes every event so the overlay gets the whole gesture, including moves and ups.
            return true;
        }

        /**
         * Runs the handler's up action, turns a short drag on a sticker into TOUCH_CLICK, resets
         * the mode and reports the gesture that ended to the listener.
         */
        protected boolean onTouchUp(MotionEvent event) {
            if (currentActionMode == TOUCH_HANDLER && currentHandler != null && handlingSticker != null) {
                onHandlerActionUp(currentHandler, event);
            }

            //a drag that did not move on a sticker counts as a click
            if( ( (currentActionMode == TOUCH_DRAG ) && (Math.abs(event.getX() - downX) < touchSlop) && (Math.abs(event.getY() - downY) < touchSlop) ) &&
                    (handlingSticker != null) ) {
                // The listener's windowOnTouchUp sees TOUCH_CLICK. This is separate from the timed
                // click callbacks, which arrive later through the Handler.
                currentActionMode = TOUCH_CLICK;
            }

            int oldAction = currentActionMode;

            // The reset comes before the listener call, so the listener sees the old mode only
            // through its argument.
            currentActionMode = TOUCH_NONE;
            invalidate();

            if(mTouchEventListener != null)
                return mTouchEventListener.windowOnTouchUp(event, oldAction, handlingSticker, currentHandler);

            return true;
        }

        //MARK:-for drag mode
        protected boolean handlecurrentActionMode(MotionEvent event) {
            // Applies the current mode to the selected sticker for one move event. It returns
            // false when the listener vetoes the move.
            float				x = 0, y = 0;

            switch(currentActionMode) {
                case TOUCH_DRAG:
                    if(handlingSticker != null) {
                        // The new center is the center at the start plus the finger's offset from
                        // the down point. For example, start center (100,100), down (50,50) and
                        // finger at (30,300) give (80,350); a view 300 high then clamps y to 300.
                        x = event.getX() - downX + currentStickerCenter.x ;
                        y = event.getY() - downY + currentStickerCenter.y;

                        // Clamps the center inside the overlay, so a sticker can hang half off an
                        // edge but its center cannot leave the view.
                        if(x < 0)
                            x = 0;
                        else if(x > getWidth())
                            x = getWidth();

                        if(y < 0)
                            y = 0;
                        else if(y > getHeight())
                            y = getHeight();

                        if(mTouchEventListener != null) {
                            // If the listener returns false, the move is vetoed: no uiOnMoving
                            // call and no setCenter.
                            if(mTouchEventListener.windowOnTouchMove(event, currentActionMode, handlingSticker, currentHandler)) {
                                mTouchEventListener.uiOnMoving(handlingSticker, new PointF(x, y));
                            }
                            else
                                return false;
                        }

                        // When handlers are locked, the listener still hears about the drag but
                        // the sticker stays where it is.
                        if(!handlerLocked) {
                            ResourcesUtils.pprintln("ZYGPUDisplay", "set center ...");
                            handlingSticker.setCenter(x, y);
                        }
                    }
                    break;
                case TOUCH_HANDLER:
                    // In handler mode, the veto check comes before the handler's move action.
                    if(mTouchEventListener != null
                            && !mTouchEventListener.windowOnTouchMove(event, currentActionMode, handlingSticker, currentHandler))
                        return false;

                    if(handlingSticker != null && currentHandler != null) {
                        handlingSticker.endAnimation();

                        onHandlerActionMove(currentHandler, event);
                    }
                    break;
                case TOUCH_NONE:
                    break;
                case TOUCH_ZOOM_WITH_TWO_FINGER:
                    if(handlingSticker != null) {
                        float newDistance = calculateDistance(event);
                        float newRotation = calculateRotation(event);

                        // The scale is the ratio of the current finger distance to the distance
                        // when the second finger went down, times the scale at that moment.
                        float scale = currentStickerScale * newDistance / oldDistance;

                        //get angle
                        float angle = currentStickerAngle + newRotation - oldRotation;

                        //snap to multiples of 90 degrees
                        float m = angle % 90;
                        // Snaps the angle to multiples of 90 degrees within 5 degrees, using
                        // Java's %, which keeps the sign of the angle. For example, 87 gives 90,
                        // -3 gives 0, and 93 gives 90.
                        if(Math.abs(m) < 5)
                            angle -= m;
                        else if(Math.abs(m) > 85)
                            angle = angle - m + Math.signum(m) * 90;

                        //set matrix
                        if(mTouchEventListener != null) {
                            if(mTouchEventListener.windowOnTouchMove(event, currentActionMode, this.handlingSticker, currentHandler))
                                mTouchEventListener.uiOnScaling(handlingSticker, handlingSticker._center, scale, angle);
                            else
                                return false;
                        }

                        // When handlers are locked, the listener has already been told the new
                        // scale and angle, but the sticker does not change.
                        if(!handlerLocked) {
                                touchScaling = true;
                                //check the type of sticker
                                if(handlingSticker._type != UIObject.UIMOSAIC) {
                                    // Stores the snapped angle and rebuilds the bounds from the
                                    // size snapshot at the start of the gesture.
                                    handlingSticker.dataSetAngle(angle);

                                    // The width is capped at twice the overlay width, with the
                                    // height following the same aspect. For example, 400x200
                                    // bounds at scale 6 in a 1080 wide view give 2400, which is
                                    // capped to 2160 by 1080.
                                    float w = currentStickerBounds.right * scale;
                                    float h = currentStickerBounds.bottom * scale;
                                    if(w > getWidth() * 2) {
                                        w = getWidth() * 2;
                                        h = w / currentStickerBounds.right * currentStickerBounds.bottom;
                                    }

                                    handlingSticker.setBounds(new RectF(0, 0, w, h));
                                }
                                else {
                                    // Mosaic stickers keep their angle and resize their frame
                                    // around the current center instead.
                                    float w = currentStickerSize.x * scale;
                                    float h = currentStickerSize.y * scale;
                                    float left = handlingSticker._center.x - w / 2;
                                    float top = handlingSticker._center.y - h / 2;
                                    RectF newSize = new RectF(left, top, left + w, top + h);
                                    handlingSticker.setFrame(newSize);
                                }
                        }
                    }
                    break;
                case TOUCH_CLICK:
                    break;
            }

            return true;
        }

        //M:zoomAndRotateCurrentSticker
        public void zoomAndRotateCurrentSticker(MotionEvent event) {
            // When handlers are locked, handler drags do not change the sticker.
            if(handlerLocked)
                return;

            zoomAndRotateSticker(handlingSticker, event);
        }

        //M:zoomAndRotateSticker
        public void zoomAndRotateSticker(UIView sticker, MotionEvent event) {
            // Single-finger scaling through a handler. The distance and angle from the sticker's
            // center to the finger are compared with the baselines taken on the down.
            if (null != sticker) {
                float newDistance = calculateDistance(sticker._center.x, sticker._center.y, event.getX(), event.getY());
                float newRotation = calculateRotation(sticker._center.x, sticker._center.y, event.getX(), event.getY());
                touchScaling = true;

                //get scale
                float scale = currentStickerScale * newDistance / oldDistance;

                //get angle
                float angle = currentStickerAngle + (newRotation - oldRotation);

                //snap to multiples of 90 degrees
                float m = angle % 90;
                // Uses the same 90-degree snapping as the two-finger path.
                if(Math.abs(m) < 5)
                    angle -= m;
                else if(Math.abs(m) > 85)
                    angle = angle - m + Math.signum(m) * 90;

                //set matrix
                {
                    //check whether mosaic sticker
                    if(sticker._type != UIObject.UIMOSAIC) {
                        sticker.dataSetAngle(angle);

                        // Uses the same cap at twice the view width as two-finger scaling, and
                        // uiOnScaling is called only on this branch.
                        float w = currentStickerBounds.right * scale;
                        float h = currentStickerBounds.bottom * scale;
                        if(w > getWidth() * 2) {
                            w = getWidth() * 2;
                            h = w / currentStickerBounds.right * currentStickerBounds.bottom;
                        }

                        sticker.setBounds(new RectF(0, 0, w, h));
                        if(mTouchEventListener != null)
                            mTouchEventListener.uiOnScaling(sticker, sticker._center, scale, angle);
                    }
                    else {
                        // The mosaic frame becomes the box centered on the sticker with the finger
                        // at one corner. For example, center (200,200) and finger (150,260) give
                        // offsets (-50,60) and the frame (150,140,250,260).
                        float sx = event.getX() - sticker._center.x;
                        float sy = event.getY() - sticker._center.y;

                        float w = Math.abs(sx) * 2;
                        float h = Math.abs(sy) * 2;
                        float left = sticker._center.x - w / 2;
                        float top = sticker._center.y - h / 2;
                        RectF newSize = new RectF(left, top, left + w, top + h);
                        sticker.setFrame(newSize);

                        // Each axis where the finger is on the negative side of the center is
                        // mirrored, with a scale of -1 around the center of the new frame.
                        float scaleX = sx < 0 ? -1.0f : 1.0f;
                        float scaleY = sy < 0 ? -1.0f : 1.0f;
                        sticker.getMatrix().postScale(scaleX, scaleY, newSize.centerX(), newSize.centerY());
                    }
                }
            }
        }

        //M:findCurrentImageTouched
        protected UIView findHandlingSticker(float x, float y) {
            //reverse order, so the topmost sticker in z-order wins

                for(int i = stickers().size() - 1; i >= 0; i--) {
                    // Each call to stickers() returns the window's current subview list. The loop
                    // walks it from the end, testing the topmost sticker first.
                    UIView stk = stickers().get(i);

                    // Uses the sticker's containSuperPoint test with overlay coordinates. A point
                    // inside overlapping stickers goes to the topmost one.
                    if(stk.containSuperPoint(new PointF(x, y))) {
                        return stk;
                    }
                }

            return null;
        }

        //M:calculateRotation
        protected float calculateRotation(MotionEvent event) {
            // Returns the angle in degrees, from -180 to 180, of the vector from pointer 1 to
            // pointer 0. With fewer than two pointers it returns 0.
            if (null == event || event.getPointerCount() < 2) {
                return 0;
            }

            double x = (event.getX(0) - event.getX(1));
            double y = (event.getY(0) - event.getY(1));
            return (float) Math.toDegrees(Math.atan2(y, x));
        }

        //M:calculateRotation
        protected float calculateRotation(float x1, float y1, float x2, float y2) {
            // The angle of the vector from the second point to the first. For example, (10,10)
            // against (0,0) gives atan2(10,10) = 45 degrees, which is clockwise on screen because
            // y grows downward.
            double x = (x1 - x2);
            double y = (y1 - y2);
            return (float) Math.toDegrees(Math.atan2(y, x));
        }

        //M:calculateDistance
        protected float calculateDistance(MotionEvent event) {
            // Returns the distance between the first two pointers, or 0 when there are fewer than
            // two.
            if (null == event || event.getPointerCount() < 2) {
                return 0;
            }

            double x = event.getX(0) - event.getX(1);
            double y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }

        //M:calculateDistance
        protected float calculateDistance(float x1, float y1, float x2, float y2) {
            // Plain Euclidean distance. For example, (3,4) against (0,0) gives 5.
            double x = x1 - x2;
            double y = y1 - y2;
            return (float) Math.sqrt(x * x + y * y);
        }

        /**
         * A one-shot timer. It sleeps for the delay and then has the Handler deliver a click (0)
         * or long-press (1) message, unless end() was called first.
         */
        private class TouchEventThread extends Thread {
            private Handler handler = null;
            /**
             * 240 is only a default. Every instance shown here gets clickDuration or
             * longPressDuration through the constructor.
             */
            private long sleepTime = 240;
            // 0 --- click 1 -- long press
            private int eventType = 0;
            /**
             * volatile because end() runs on the UI thread while run() reads the flag on this
             * worker thread.
             */
            private volatile boolean touchEnded = false;

            /**
             * Each gesture uses a new thread, because a Java Thread can only be started once.
             */
            public TouchEventThread(Handler h, int evt, long slp) {
                handler = h;
                eventType = evt;
                sleepTime = slp;
            }

            public void end() {
                touchEnded = true;
            }

            public void run() {
                try {
                    // An interrupt only cuts the sleep short and prints a trace. The message is
                    // still delivered unless end() was called.
                    sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The first check skips posting at all. The second check runs on the Handler's
                // thread, after any end() queued before it.
                if(!touchEnded) {
                    // The Message is never sent through the queue. It is handed to dispatchMessage
                    // inside a posted Runnable, so handleMessage runs on the Handler's thread.
                    final Message msg = new Message();
                    msg.what = eventType;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the handler's thread, where end() is called, so a
                            // touch that ended meanwhile delivers nothing.
                            if(!touchEnded)
                                handler.dispatchMessage(msg);
                        }
                    });
                }
            }
        }

    }

    /**
     * The SurfaceView that holds the renderer's target. It passes the holder and size to
     * UIKitUtils.render(), gives its size changes to the editor, and forwards the surface
     * lifecycle to surfaceListener.
     */
    public class IHGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback2 {
        private static final String TAG ="IHGLSurfaceView";

        private boolean firstTimeCreated = false;
        public  IHVideoEditor mVideoEditor = null;


        /**
         * Set by the container to the overlay, which turns surface size changes into the outer
         * window size.
         */
        public IHWindowSurface.GLSurfaceListener surfaceListener = null;

        public IHGLSurfaceView(Context context) {
            super(context);
            init();
        }

        public IHGLSurfaceView(Context context, AttributeSet attr) {
            super(context, attr);
            init();
        }

        @Override
        protected void finalize() throws Throwable {
        }

        private void init() {
            ResourcesUtils.pprintln("IHGLSurfaceView", "---init created");
            SurfaceHolder holder = getHolder();

            // Registering as a Callback2 means this view gets the surface created, changed and
            // destroyed calls plus the redraw requests.
            holder.addCallback(this);
        }

        @Override
        protected void  onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);

            ResourcesUtils.pprintln(TAG, "onLayout: left="+left+" top="+top+" right="+right+" bottom="+bottom);
        }

        @Override
        protected void onSizeChanged (int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

            ResourcesUtils.pprintln(TAG, "onSizeChanged: w="+w+" h="+h+" oldw="+oldw+" oldh="+oldh);

            // Every size change of the view is pushed to the editor as its window size, as long as
            // an editor is attached.
            if(mVideoEditor != null) {
                if(oldw == 0 || oldh == 0) {
                    Size winSize = mVideoEditor.getWinSize();
                    if (winSize != null) {
                        winSize.getWidth();
                        winSize.getHeight();
                    }
                }

                // The editor receives the new view size, not the size reported by surfaceChanged;
                // the two can differ.
                mVideoEditor.setWindowSize(w, h);
            }
        }

        @Override
        public void surfaceRedrawNeeded(SurfaceHolder holder) {
            ResourcesUtils.pprintln(TAG, "surface redraw needed.");
        }

        //Surface Holder Callback
        @Override
        public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable drawingFinished) {
            ResourcesUtils.pprintln(TAG, "surfaceRedrawNeededAsync");
            // Calls drawingFinished right away, telling the system the redraw is done without
            // waiting for a frame to be rendered.
            if(drawingFinished != null) {
                drawingFinished.run();
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            ResourcesUtils.pprintln(TAG, "surface created.");

            // Hands the holder and the view's current size to the renderer as soon as the surface
            // exists.
            UIKitUtils.render().setSurface(holder, this.getWidth(), this.getHeight());

            // The listener gets both the created and the changed calls, so the outer window size
            // is set even before surfaceChanged arrives.
            if(surfaceListener != null) {
                surfaceListener.glSurfaceOnCreated();

                surfaceListener.glSurfaceOnChanged(this.getWidth(), this.getHeight());
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            ResourcesUtils.pprintln(TAG, "surface changed, width=" + width + " height=" + height);

            // Every format or size change passes the holder to the renderer again with the new
            // size.
            UIKitUtils.render().setSurface(holder, width, height);

            if(surfaceListener != null)
                surfaceListener.glSurfaceOnChanged(width, height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            ResourcesUtils.pprintln(TAG, "surface destroyed.");

            // The renderer's window surface is cleared only if it still points at this outer view.
            // The surface is then set to null before the listener is told, so no drawing targets a
            // destroyed surface.
            if(UIKitUtils.render().getWindowSurface() == IHWindowFullScreenSurface.this)
                UIKitUtils.render().setWindowSurface(null);
            UIKitUtils.render().setSurface(null, this.getWidth(), this.getHeight());

            if(surfaceListener != null)
                surfaceListener.glSurfaceOnDestroyed();
        }
    }
}
