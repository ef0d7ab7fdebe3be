/*
 * Mirrors a native view node in Java and keeps the two in step. Each public setter updates a local
 * model (bounds, center, rotation and scale pivot, angle, scale, and an android Matrix used for
 * point mapping and hit tests), then forwards the change to a viewNode* method. Those methods
 * either post the native call to the GL event queue through ZYUIUtils or block until it has run.
 * Children are held in a list with weak links back to their parent. Animation runs on one shared
 * ZYStickerTimer thread that pushes times to every registered sticker and posts a Handler message
 * to end each finished animation. Release clears children recursively and zeroes the handle before
 * freeing the native node.
 */
package com.zy.gpunodeslib;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Some viewNode* methods wrap their native call in a GL-queue runnable themselves; others call
 * native directly and are only reached from inside such a runnable or from the timer thread.
 */
public class ZYSticker implements ZYUIDelegate, ZYUIStickerDelegate {


    /**
     * Source-retention constants, so they exist only at compile time; uiInit stores one in _type,
     * which is later passed to ZYUIUtils.nativeRemoveSticker when the node is released.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StickerType
    {
        int StickerTypeView = 0;
        int StickerTypeLabel = 1;
        int StickerTypeImage = 2;
        int StickerTypeMosaic = 3;
        int StickerTypeLight = 4;
        int StickerTypeEmitter = 5;
        int StickerType3DView = 6;
        int StickerTypeLayer = 7;
    }

    /**
     * Native node handle, where 0 means no node yet or already released. Queued runnables read it
     * through getNode() when they run rather than when they are queued, so they see a node whose
     * creation was queued before them.
     */
    private long _node_handle = 0;
    private boolean _visible = true;
    public int _type;
    public int tag;

    private ZYStickerTimer animationTimer = null;

    public RectF _bounds;
    public PointF _center;
    /**
     * Serves as the pivot for every rotate and scale applied to matrix. Each setter here changes
     * it by the same offset as _center, so the two stay equal.
     */
    public PointF _translation;  // 相对于某个参照系做的平移 //
    public float _angle = 0.0f;
    public float _scale = 1.0f;
    public boolean _hidden;
    public float _alpha;

    /**
     * Timeline window used by isVisible, the timer's end checks and subview propagation; both
     * constructors overwrite the 5E20f default with Float.MAX_VALUE.
     */
    public float _startTime = 0.0f;
    public float _endTime = 5E20f;

    public boolean _clipToBounds;
    /**
     * Derived in setAnimation; the timer restarts a looping sticker at its timeline start instead
     * of ending it.
     */
    public boolean _amimationLoop = false;

    /**
     * Local transform from the sticker's own coordinates to its parent's. setFrame and
     * invalidateWithFrame rebuild it as a pure translation; the other setters post-multiply
     * incremental changes onto it.
     */
    public final Matrix matrix = new Matrix();

    /**
     * Weak, so a child never keeps its parent alive; set by every add or insert and cleared by
     * removal.
     */
    private WeakReference<ZYSticker> _weakSuperView = null;
    public ZYUIAnimation _animation = null;

    /**
     * Receives what 0 (update to the float stored under the key "time"), what 1 (apply animation)
     * and what 2 (end animation); runs on the Looper of the thread that constructed the sticker.
     */
    public android.os.Handler animationHandler = null;
    private AnimationThread animationThead = null;

    private java.lang.Thread mSemophoreThread = null;

    /**
     * Set by lock, which also registers the sticker with ZYUIUtils; unlock only clears the flag.
     */
    private boolean _locked = false;

    public final List<ZYSticker> subviews = new ArrayList<>();

    /**
     * Timer clock value at the sticker's first tick; 0.0 means not yet stamped, and addSticker
     * resets it. animationTime is the elapsed time since then.
     */
    public double animationStartTime = 0.0;
    public double animationTime = 0.0;

    /**
     * Creates no native node; _node_handle stays 0 until setFrame, invalidateWithFrame or setNode
     * supplies one.
     */
    public ZYSticker()
    {
        _locked = false;
        _angle = 0.0f;
        _scale = 1.0f;
        _bounds = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        _center = new PointF(0.0f, 0.0f);
        _translation = new PointF(_center.x, _center.y);
        _hidden = false;
        _alpha = 1.0f;
        tag = 0;
        matrix.postTranslate(0.0f, 0.0f);
        _startTime = 0.0f;
        _endTime = Float.MAX_VALUE;
        _node_handle = 0;
        // Overridable hook that sets _type; here it is StickerTypeView.
        uiInit();

        animationHandler = new android.os.Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                if(msg.what == 0)
                {
                    float t = msg.getData().getFloat("time");
                    if(!_finalize)update(t);
                }
                else if(msg.what == 1)
                {
                    if(!_finalize)animationUpdate();
                }
                else if(msg.what == 2)
                {
                    // The end message is handled even after finalization, unlike the update
                    // messages.
                    endAnimation();
                }
            }
        };
    }

    /**
     * Splits rect into a zero-origin local size and a center in parent coordinates. For example,
     * rect (10,20,110,70) gives bounds (0,0,100,50), center (60,45) and a matrix translated by
     * (10,20).
     */
    public ZYSticker(final RectF rect)
    {
        _locked = false;
        _angle = 0.0f;
        _scale = 1.0f;
        _bounds = new RectF(0.0f, 0.0f, rect.right - rect.left, rect.bottom - rect.top);
        _center = new PointF(rect.left + (rect.right - rect.left)/2.0f, rect.top + (rect.bottom - rect.top)/2.0f);
        _translation = new PointF(_center.x, _center.y);
        _hidden = false;
        _alpha = 1.0f;
        tag = 0;
        matrix.postTranslate(rect.left, rect.top);
        _startTime = 0.0f;
        _endTime = Float.MAX_VALUE;
        uiInit();

        // Node creation is only queued, so getNode() returns 0 until the GL queue runs this
        // runnable.
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                _node_handle = createViewNodeWithRect(rect);
            }
        });


        animationHandler = new android.os.Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                if(msg.what == 0)
                {
                    float t = msg.getData().getFloat("time");
                    update(t);
                }
                else if(msg.what == 1)
                {
                    if(!_finalize)animationUpdate();
                }
                else if(msg.what == 2)
                {
                    endAnimation();
                }
            }
        };
    }

    /**
     * Builds the native view at the rect's origin and size, with an opaque white background (each
     * component 1.0).
     */
    @Override
    public long createViewNodeWithRect(RectF rect)
    {
        long node = ZYNativeLib.createZYView(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
        ZYNativeLib.viewSetBackgroundColor(node, 1.0f, 1.0f, 1.0f, 1.0f);
        return node;
    }

    /**
     * Copies only the matrix values; _center, _angle, _scale and the native node are left
     * unchanged, so later relative setters build on the copied matrix.
     */
    public ZYSticker setMatrix(Matrix m)
    {
        this.matrix.set(m);
        return this;
    }

    public Matrix getMatrix()
    {
        return matrix;
    }

    public int getType()
    {
        return _type;
    }

    public float getWidth(){ return _bounds.right - _bounds.left;};
    public float getHeight(){return _bounds.bottom - _bounds.top;};
    /**
     * Uses the stored _scale; getCurrentWidth and getCurrentHeight measure the scale from the
     * matrix instead.
     */
    public float getScaleWidth(){ return (_bounds.right - _bounds.left) * _scale; };
    public float getScaleHeight(){ return (_bounds.bottom - _bounds.top) * _scale; };

    public void setNeedDisplay()
    {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                viewNodeSetNeedDisplay();
            }
        });
    }
    @Override
    public void viewNodeSetNeedDisplay()
    {
        ZYNativeLib.viewSetNeedDisplay(getNode());
    }

    public void needDisplay()
    {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                viewNodeNeedDisplay();
            }
        });
    }

    @Override
    public void viewNodeNeedDisplay()
    {
        ZYNativeLib.viewNeedDisplay(getNode());
    }

    public void setTag(final int tag)
    {
        this.tag = tag;
        // The native tag is set through the GL queue, so it reaches a node whose creation is still queued.
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.ZYSetTag(getNode(), tag);
            }
        });
    }

    /**
     * Absolute placement: rotation and scale are reset to 0 and 1. For example, frame
     * (10,20,110,70) gives bounds right and bottom of 100 and 50, a center and pivot of (60,45),
     * and a matrix translated by (10,20). bounds.left and top are left as they are.
     */
    public void setFrame(final RectF frame)
    {
        final float x = frame.left;
        final float y = frame.top;
        final float width = frame.right - frame.left;
        final float height = frame.bottom - frame.top;
        _bounds.right = width;
        _bounds.bottom = height;
        _center.x = x + width/2.0f;
        _center.y = y + height/2.0f;
        _translation.x = _center.x;
        _translation.y = _center.y;
        _angle = 0.0f;
        _scale = 1.0f;
        // Rotations, scales and translations pile up through post* calls, so without this reset
        // the new translation would be added onto the old transform.
        matrix.reset();
        matrix.postTranslate(frame.left, frame.top);
        viewNodeSetFrame(frame);
        ZYUIUtils.gpuViewInvalidate();
    }

    /**
     * With no node yet, a node is created at the frame. The runnable first releases whatever
     * handle exists when it runs, so if two calls arrive before the queue drains, the second
     * releases the node the first one created.
     */
    @Override
    public void viewNodeSetFrame(final RectF frame)
    {
        final float x = frame.left;
        final float y = frame.top;
        final float width = frame.right - frame.left;
        final float height = frame.bottom - frame.top;

        if(_node_handle == 0)
        {
            ZYUIUtils.queueGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.ZYRelease(_node_handle);
                    _node_handle = createViewNodeWithRect(frame);
                }
            });
        }
        else
        {
            ZYUIUtils.queueGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.viewSetFrame(getNode(), x, y, width, height);
                    ZYNativeLib.viewNeedDisplay(getNode());
                }
            });

        }
    }

    /**
     * Same model update as setFrame, but an existing native node only gets its frame set, without
     * a viewNeedDisplay request.
     */
    public void invalidateWithFrame(final RectF frame)
    {
        final float x = frame.left;
        final float y = frame.top;
        final float width = frame.right - frame.left;
        final float height = frame.bottom - frame.top;
        _bounds.right = width;
        _bounds.bottom = height;
        _center.x = x + width/2.0f;
        _center.y = y + height/2.0f;
        _translation.x = _center.x;
        _translation.y = _center.y;
        _angle = 0.0f;
        _scale = 1.0f;
        matrix.reset();
        matrix.postTranslate(frame.left, frame.top);
        viewNodeInvalidateFrame(frame);
        ZYUIUtils.gpuViewInvalidate();
    }

    @Override
    public void viewNodeInvalidateFrame(final RectF frame)
    {
        final float x = frame.left;
        final float y = frame.top;
        final float width = frame.right - frame.left;
        final float height = frame.bottom - frame.top;

        if(_node_handle == 0)
        {
            ZYUIUtils.queueGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.ZYRelease(_node_handle);
                    _node_handle = createViewNodeWithRect(frame);
                }
            });
        }
        else
        {
            ZYUIUtils.queueGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.viewSetFrame(getNode(), x, y, width, height);
                }
            });

        }
    }

    /**
     * Moves by the difference from the old center so the pivot and matrix shift with it. For
     * example, a center of (60,45) set to (100,45) gives an offset of (40,0), which is added to
     * _translation and post-translated onto matrix.
     */
    public void setCenter(float x, float y)
    {
        float offX = x - _center.x;
        float offY = y - _center.y;
        _center.x = x;
        _center.y = y;
        _translation.x += offX;
        _translation.y += offY;
        matrix.postTranslate(offX, offY);
        viewNodeSetCenter(_center.x, _center.y);
        ZYUIUtils.gpuViewInvalidate();
    }

    @Override
    public void viewNodeSetCenter(final float x, final float y)
    {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.viewSetCenter(getNode(), x, y);
            }
        });
    }

    /**
     * Same as setCenter, but it does not call ZYUIUtils.gpuViewInvalidate.
     */
    public void assignCenter(float x, float y)
    {
        float offX = x - _center.x;
        float offY = y - _center.y;
        _center.x = x;
        _center.y = y;
        _translation.x += offX;
        _translation.y += offY;
        matrix.postTranslate(offX, offY);
        viewNodeSetCenter(_center.x, _center.y);
    }

    /**
     * Post-rotating by the negative of the stored angle about the same pivot cancels the old
     * rotation, so the angle is absolute rather than added. The native side gets radians as 2π
     * minus the angle; for example, 90 degrees sends 2π − π/2 ≈ 4.712.
     */
    public void setAngle(float angle)
    {
        matrix.postRotate(-_angle, _translation.x, _translation.y);
        _angle = angle;
        matrix.postRotate(_angle, _translation.x, _translation.y);
        viewNodeSetAngle((float)Math.PI * 2.f - _angle*(float)Math.PI/180.0f);
        ZYUIUtils.gpuViewInvalidate();
    }

    @Override
    public void viewNodeSetAngle(final float angle)
    {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.viewSetAngle(getNode(), angle);
            }
        });
    }

    /**
     * Relative version of setAngle: the angle accumulates, and the matrix gets only the extra
     * rotation.
     */
    public void rotateAngle(float angle)
    {
        _angle += angle;
        matrix.postRotate(angle, _translation.x, _translation.y);
        viewNodeSetAngle((float)Math.PI * 2.f - _angle*(float)Math.PI/180.0f);
        ZYUIUtils.gpuViewInvalidate();
    }

    /**
     * Zero is replaced by 1 because the next call divides by _scale. For example, going from
     * _scale 2 to 3 post-scales by 0.5 and then by 3, so the matrix ends at an absolute scale of
     * 3.
     */
    public void setScale(float scale)
    {
        if(scale == 0.0f)scale = 1.0f;
        matrix.postScale(1.0f/_scale, 1.0f/_scale, _translation.x, _translation.y);
        _scale = scale;
        matrix.postScale(_scale, _scale, _translation.x, _translation.y);
        viewNodeSetScale(_scale);
        ZYUIUtils.gpuViewInvalidate();
    }

    @Override
    public void viewNodeSetScale(final float scale)
    {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.viewSetScale(getNode(), scale);
            }
        });
    }

    /**
     * Multiplies the current scale, so _scale 2 followed by scale(1.5) gives 3; a zero factor is
     * ignored so that the matrix cannot collapse.
     */
    public void scale(float scale)
    {
        if(scale == 0.0f)return;
        _scale *= scale;
        matrix.postScale(scale, scale, _translation.x, _translation.y);
        viewNodeSetScale(_scale);
        ZYUIUtils.gpuViewInvalidate();
    }

    /**
     * Relative move that shifts the center, pivot and matrix together; same effect as translation.
     */
    public void move(float a, float b)
    {
        _center.x += a;
        _center.y += b;
        _translation.x += a;
        _translation.y += b;
        matrix.postTranslate(a, b);
        viewNodeSetCenter(_center.x, _center.y);
        ZYUIUtils.gpuViewInvalidate();
    }

    /**
     * Offset measured from the bounds center, not added to the current position. The matrix is
     * translated back by the old pivot and forward by the new one. For example, bounds
     * (0,0,100,50) with setTranslation(10,5) gives a center of (60,30).
     */
    public void setTranslation(float a, float b)
    {
        matrix.postTranslate(-_translation.x, -_translation.y);
        _center.x = _bounds.left + (_bounds.right - _bounds.left)/2.0f + a;
        _center.y = _bounds.top + (_bounds.bottom - _bounds.top)/2.0f + b;
        _translation.x = _center.x;
        _translation.y = _center.y;
        matrix.postTranslate(_translation.x, _translation.y);
        viewNodeSetCenter(_center.x, _center.y);
        ZYUIUtils.gpuViewInvalidate();
    }

    public void translation(float a, float b)
    {
        _center.x += a;
        _center.y += b;
        _translation.x += a;
        _translation.y += b;
        matrix.postTranslate(a, b);
        viewNodeSetCenter(_center.x, _center.y);
        ZYUIUtils.gpuViewInvalidate();
    }

    /**
     * The child is detached from any current parent first, so that it is never listed under two
     * parents. It then takes this sticker's timeline, which blocks until the GL side has applied
     * it.
     */
    public void addSubview(final ZYSticker subview)
    {
        if(subview == null)return;
        subview.removeFromSuperView();
        subview._weakSuperView = new WeakReference<>(this);
        subviews.add(subview);
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                viewNodeAddSubview(subview.getNode());
            }
        });
        subview.setTimeline(_startTime, _endTime);
    }

    @Override
    public void viewNodeAddSubview(long drawable)
    {
        ZYNativeLib.viewAddSubview(getNode(), drawable);
    }

    /**
     * Only indices of existing children, 0 to size−1, are accepted, so appending at size must go
     * through addSubview; a rejected call changes nothing.
     */
    public void insertSubviewAtIndex(final ZYSticker subview, final int index)
    {
        if(subview == null || index < 0 || index >= subviews.size() )return;
        subview.removeFromSuperView();
        subview._weakSuperView = new WeakReference<>(this);
        subviews.add(index, subview);
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                viewNodeInsertSubviewAtIndex(subview.getNode(), index);
            }
        });
        subview.setTimeline(_startTime, _endTime);
    }

    @Override
    public void viewNodeInsertSubviewAtIndex(long subview, int index)
    {
        ZYNativeLib.viewInsertSubview(getNode(), subview, index);
    }

    /**
     * Inserts just after relativeView in the list. Both branches give the same position; for
     * example, a relative view at index 1 of 3 puts the subview at index 2.
     */
    public void insertSubviewAboveView(final ZYSticker subview, final ZYSticker relativeView)
    {
        if(subview == null || relativeView == null)return;
        subview.removeFromSuperView();
        subview._weakSuperView = new WeakReference<>(this);
        int index = subviews.indexOf(relativeView);
        if(index >= 0)
        {
            if(index == subviews.size() - 1)
            {

                subviews.add(subview);
            }
            else
            {
                subviews.add(index + 1, subview);
            }

        }
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                viewNodeInsertSubviewAboveView(subview.getNode(), relativeView.getNode());
            }
        });
        subview.setTimeline(_startTime, _endTime);
    }

    @Override
    public void viewNodeInsertSubviewAboveView(long subviewNode, long relativeViewNode)
    {
        ZYNativeLib.viewInsertSubviewAboveView(getNode(), subviewNode, relativeViewNode);
    }

    /**
     * Inserting at relativeView's own index pushes relativeView one slot later, which places the
     * subview below it.
     */
    public void insertSubviewBelowView(final ZYSticker subview, final ZYSticker relativeView)
    {
        if(subview == null || relativeView == null)return;
        subview.removeFromSuperView();
        subview._weakSuperView = new WeakReference<>(this);
        int index = subviews.indexOf(relativeView);
        if(index >= 0)
        {
            if(index > 0)
            {
                subviews.add(index, subview);
            }
            else
            {
                subviews.add(0, subview);
            }
        }


        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                viewNodeInsertSubviewBelowView(subview.getNode(), relativeView.getNode());
            }
        });
        subview.setTimeline(_startTime, _endTime);
    }

    @Override
    public void viewNodeInsertSubviewBelowView(long subviewNode, long relativeViewNode)
    {
        ZYNativeLib.viewInsertSubviewBelowView(getNode(), subviewNode, relativeViewNode);
    }

    /**
     * Removing and re-appending moves the child to the end of the list, matching the native front.
     */
    public void bringSubviewToFront(final ZYSticker subview)
    {
        if(subview == null)return;
        subviews.remove(subview);
        subviews.add(subview);
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                viewNodeBringSubviewToFront(subview.getNode());
            }
        });
    }

    @Override
    public void viewNodeBringSubviewToFront(long subview)
    {
        ZYNativeLib.viewBringSubviewToFront(getNode(), subview);
    }

    /**
     * Clears the back link before the list entry so that the child no longer routes
     * removeFromSuperView here; the child's native node is detached but not released.
     */
    public void removeSubview(final ZYSticker subview)
    {
        if(subview == null)return;
        subview._weakSuperView = null;
        subviews.remove(subview);
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                viewNodeRemoveSubview(subview.getNode());
            }
        });
    }

    @Override
    public void viewNodeRemoveSubview(long subview)
    {
        ZYNativeLib.viewRemoveSubview(getNode(), subview);
    }

    /**
     * Top-level stickers are ordered through ZYUIUtils; otherwise the parent reorders this
     * sticker, and with neither nothing happens.
     */
    public void bringToFront()
    {
        if(ZYUIUtils.containSticker(this))
        {
            ZYUIUtils.bringViewToFront(this);
        }
        else
        {
            if(_weakSuperView != null)
            {
                ZYSticker superView = _weakSuperView.get();
                if(superView != null)
                {
                    superView.bringSubviewToFront(this);
                }
            }
        }
    }

    /**
     * Top-level stickers are detached natively and dropped from ZYUIUtils; children go through
     * their parent's removeSubview.
     */
    public void removeFromSuperView()
    {
        if(ZYUIUtils.containSticker(this))
        {
            viewNodeRemoveFromSuperView();
            ZYUIUtils.dropSticker(this);
        }
        else
        {
            if(_weakSuperView != null)
            {
                ZYSticker superView = _weakSuperView.get();
                if(superView != null)
                {
                    superView.removeSubview(this);
                }
            }
        }
    }

    @Override
    public void viewNodeRemoveFromSuperView()
    {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.viewRemoveFromSuperview(getNode());
            }
        });
    }

    /**
     * Each child's parent link is cleared before the list is emptied; the children's native nodes
     * are detached but not released.
     */
    public void removeAllSubviews()
    {
        Iterator<ZYSticker> iter = subviews.iterator();
        while(iter.hasNext())
        {
            ZYSticker subview = iter.next();
            subview._weakSuperView = null;
        }
        subviews.clear();

        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                viewNodeRemoveAllSubviews();
            }
        });
    }

    @Override
    public void viewNodeRemoveAllSubviews()
    {
        ZYNativeLib.viewRemoveAllSubviews(getNode());
    }

    /**
     * The components are on the same 0 to 1 scale that createViewNodeWithRect uses for its white
     * default.
     */
    public void setBackgroundColor(final float r, final float g, final float b, final float a)
    {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                viewNodeSetBackgroundColor(r, g, b, a);
            }
        });
    }

    @Override
    public void viewNodeSetBackgroundColor(float r, float g, float b, float a)
    {
        ZYNativeLib.viewSetBackgroundColor(getNode(), r, g, b, a);
    }

    public void setHidden(boolean hidden)
    {
        _hidden = hidden;
        viewNodeSetHidden(hidden);
    }

    @Override
    public void viewNodeSetHidden(final boolean hidden)
    {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.viewSetHidden(getNode(), hidden);
            }
        });
    }

    public void setAlpha(final float alpha)
    {
        _alpha = alpha;
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                viewNodeSetAlpha(alpha);
            }
        });

    }

    @Override
    public void viewNodeSetAlpha(float alpha)
    {
        ZYNativeLib.viewSetAlpha(getNode(), alpha);
    }

    public void setClipToBounds(final boolean clip)
    {
        _clipToBounds = clip;
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                viewNodeSetClipToBounds(clip);
            }
        });
    }

    @Override
    public void viewNodeSetClipToBounds(boolean clip)
    {
        ZYNativeLib.viewSetClipToBounds(getNode(), clip);
    }

    /**
     * Does nothing once zyFinalized has run.
     */
    public void updateUI()
    {
        if(_finalize)return;
        viewNodeUIUpdate();
        ZYUIUtils.gpuViewInvalidate();
    }

    @Override
    public void viewNodeUIUpdate()
    {

        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.viewNeedDisplay(getNode());
            }
        });
    }

    /**
     * A non-null animation is passed to the native node as the handle from autoFetch, and null
     * passes 0 to detach it.
     */
    public void setAnimation(ZYUIAnimation animation)
    {
        _animation = animation;
        if(animation != null)
        {
            this.viewNodeSetAnimation(animation.autoFetch());
        }
        else
        {
            this.viewNodeSetAnimation(0);
        }

        if(animation != null)
        {
            // a base animation of type 1 makes the animation loop
            if(animation.getBaseAnimationWithType(1) != null)
            {
                _amimationLoop = true;
            }
            else
            {
                _amimationLoop = false;
            }
        }
        else
        {
            _amimationLoop = false;
        }
    }

    @Override
    public void viewNodeSetAnimation(final long animation)
    {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.viewSetAnimation(getNode(), animation);
            }
        });
    }

    /**
     * Returns this sticker and every descendant to their pre-animation native state, then requests
     * a redraw.
     */
    public void cancelAnimationEndingState()
    {
        restoreState();
        viewNodeUIUpdate();
    }

    /**
     * Children are restored first; nodes whose handle is 0 at call time are skipped.
     */
    private void restoreState()
    {
        for(ZYSticker subview : subviews)
        {
            subview.restoreState();
        }
        if(getNode() != 0)
        {
            viewNodeRestoreState();
        }

    }

    @Override
    public void viewNodeRestoreState()
    {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.viewEndAnimation(getNode());
                ZYNativeLib.viewRestoreState(getNode());
                ZYNativeLib.viewSetNeedDisplay(getNode());
            }
        });
    }

    public boolean isVisible()
    {
        // A hidden sticker is never visible. The time window and alpha are judged only while the
        // timeline is enabled; otherwise a fully transparent sticker still reports true.
        if(_hidden == true)return false;
        if(ZYUIUtils.isTimelineEnable())
        {
            float currentTime = ZYUIUtils.timelineCurrentTime();
            if(currentTime < _startTime || currentTime > _endTime)
            {
                return false;
            }
            // The alpha threshold is 0.01, so an alpha of 0.005 counts as invisible while the
            // timeline is enabled.
            if(_alpha < 0.01)return false;
        }

        return true;
    }

    /**
     * Blocks until the GL side has run. Only the Java window of each direct child is overwritten
     * there; grandchildren and the children's native nodes keep their own windows.
     */
    public void setTimeline(float startTime, float endTime)
    {
        _startTime = startTime;
        _endTime = endTime;
        viewNodeSetTimeline(startTime, endTime);
    }

    @Override
    public void viewNodeSetTimeline(final float startTime, final float endTime)
    {
        ZYUIUtils.waitGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.viewSetTimeline(getNode(), startTime, endTime);
                for(ZYSticker sub : subviews)
                {
                    sub._startTime = startTime;
                    sub._endTime = endTime;
                }
            }
        });

    }

    /**
     * The timer stops ticking this sticker before the animation is detached.
     */
    public void removeAnimation()
    {
        endAnimation();
        setAnimation(null);
    }

    public void lock()
    {
        _locked = true;
        ZYUIUtils.lockSticker(this);
    }

    public void unlock()
    {
        _locked = false;
    }

    public boolean isLock()
    {
        return _locked;
    }

    @Override
    public void uiInit()
    {
        _type = StickerType.StickerTypeView;
    }

    /**
     * The flip flags only change the corner order in getBoundPoints.
     */
    private boolean isFlippedHorizontally = false;
    private boolean isFlippedVertically = false;
    public boolean isFlippedHorizontally(){return isFlippedHorizontally;};
    public ZYSticker setFlippedHorizontally(boolean flipFlag){isFlippedHorizontally=flipFlag;return this;};
    public boolean isFlippedVertically(){return isFlippedVertically;};
    public ZYSticker setFlippedVertically(boolean flipFlag){isFlippedVertically=flipFlag;return this;};

    public float[] getBoundPoints() {
        float[] points = new float[8];
        getBoundPoints(points);
        return points;
    }

    /**
     * Writes four (x,y) corners into dst[0..7] in the order top-left, top-right, bottom-left,
     * bottom-right, with flips swapping sides. For a 100×50 sticker this is
     * [0,0,100,0,0,50,100,50] unflipped and [100,0,0,0,100,50,0,50] flipped horizontally.
     */
    public void getBoundPoints(float[] dst) {
        if (!isFlippedHorizontally) {
            if (!isFlippedVertically) {
                dst[0] = _bounds.left;
                dst[1] = _bounds.top;
                dst[2] = _bounds.left + this.getWidth();
                dst[3] = _bounds.top;
                dst[4] = _bounds.left;
                dst[5] = _bounds.top + getHeight();
                dst[6] = _bounds.left + getWidth();
                dst[7] = _bounds.top + getHeight();
            } else {
                dst[0] = _bounds.left;
                dst[1] = _bounds.top + getHeight();
                dst[2] = _bounds.left + getWidth();
                dst[3] = _bounds.top + getHeight();
                dst[4] = _bounds.left;
                dst[5] = _bounds.top;
                dst[6] = _bounds.left + getWidth();
                dst[7] = _bounds.top;
            }
        } else {
            if (!isFlippedVertically) {
                dst[0] = _bounds.left + getWidth();
                dst[1] = _bounds.top;
                dst[2] = _bounds.left;
                dst[3] = _bounds.top;
                dst[4] = _bounds.left + getWidth();
                dst[5] = _bounds.top + getHeight();
                dst[6] = _bounds.left;
                dst[7] = _bounds.top + getHeight();
            } else {
                dst[0] = _bounds.left + getWidth();
                dst[1] = _bounds.top + getHeight();
                dst[2] = _bounds.left;
                dst[3] = _bounds.top + getHeight();
                dst[4] = _bounds.left + getWidth();
                dst[5] = _bounds.top;
                dst[6] = _bounds.left;
                dst[7] = _bounds.top;
            }
        }
    }

    /**
     * The bound corners mapped through matrix into parent coordinates.
     */
    public float[] getMappedBoundPoints() {
        float[] dst = new float[8];
        getMappedPoints(dst, getBoundPoints());
        return dst;
    }

    public float[] getMappedPoints(float[] src) {
        float[] dst = new float[src.length];
        matrix.mapPoints(dst, src);
        return dst;
    }

    public void getMappedPoints(float[] dst, float[] src) {
        matrix.mapPoints(dst, src);
    }

    public RectF getBound() {
        RectF rect = new RectF();
        getBound(rect);
        return rect;
    }

    /**
     * Always has its origin at 0 and uses only the width and height, whatever bounds.left and top
     * hold.
     */
    public void getBound(RectF bound) {
        bound.set(0, 0, getWidth(), getHeight());
    }

    public RectF getMappedBound() {
        RectF bound = new RectF();
        getMappedBound(bound, getBound());
        return bound;
    }

    public void getMappedBound(RectF dst, RectF bound) {
        matrix.mapRect(dst, bound);
    }

    public PointF getCenterPoint() {
        PointF point = new PointF();
        getCenterPoint(point);
        return point;
    }

    public void getCenterPoint(PointF dst) {
        dst.set(1.0f * getWidth() / 2, 1.0f * getHeight() / 2);
    }

    public PointF getMappedCenterPoint() {
        PointF dst = getCenterPoint();
        getMappedCenterPoint(dst, new float[2], new float[2]);
        return dst;
    }

    /**
     * dst receives the mapped center; mappedPoints and src are two-element scratch arrays supplied
     * by the caller. For example, a 100×50 sticker with a matrix translated by (10,20) maps
     * (50,25) to (60,45).
     */
    public void getMappedCenterPoint(PointF dst, float[] mappedPoints, float[] src) {
        getCenterPoint(dst);
        src[0] = dst.x;
        src[1] = dst.y;
        getMappedPoints(mappedPoints, src);
        dst.set(mappedPoints[0], mappedPoints[1]);
    }

    public float getCurrentScale() {
        return getMatrixScale(matrix);
    }

    public float getCurrentHeight() {
        return getHeight() * getMatrixScale(matrix);
    }

    public float getCurrentWidth() {
        return getWidth() * getMatrixScale(matrix);
    }

    /**
     * Length of the transformed x axis, so uniform scale is measured independently of rotation.
     * For example, scale 2 rotated 90 degrees gives MSCALE_X 0 and MSKEW_Y 2, and so 2.
     */
    public float getMatrixScale(Matrix matrix) {
        return (float) Math.sqrt(Math.pow(getMatrixValue(matrix, Matrix.MSCALE_X), 2) + Math.pow(getMatrixValue(matrix, Matrix.MSKEW_Y), 2));
    }

    public float getCurrentAngle() {
        return getMatrixAngle(matrix);
    }

    /**
     * For rotation θ, MSKEW_X is −s·sinθ and MSCALE_X is s·cosθ, so the negated atan2 returns θ in
     * degrees within (−180,180]. A setAngle(270) therefore reads back as −90.
     */
    public float getMatrixAngle(Matrix matrix) {
        return (float) Math.toDegrees(-(Math.atan2(getMatrixValue(matrix, Matrix.MSKEW_X), getMatrixValue(matrix, Matrix.MSCALE_X))));
    }

    /**
     * Copies all nine values into the shared matrixValues array on every call.
     */
    public float getMatrixValue(Matrix matrix, int valueIndex) {
        matrix.getValues(matrixValues);
        return matrixValues[valueIndex];
    }
    // Conversion
    private final float[] matrixValues = new float[9];
    /**
     * Scratch buffers reused by contains, so a hit test allocates only its unrotate Matrix.
     */
    private final float[] unrotatedWrapperCorner = new float[8];
    private final float[] unrotatedPoint = new float[2];
    private final float[] boundPoints = new float[8];
    private final float[] mappedBounds = new float[8];
    private final RectF trappedRect = new RectF();

    public boolean contains(float x, float y) {
        return contains(new float[]{x, y});
    }

    /**
     * The point is in parent coordinates. The corners are mapped to the parent, then the corners
     * and the point are both rotated by minus the current angle so that the box becomes
     * axis-aligned and can be tested as a rectangle. For example, an unrotated 100×50 sticker at
     * (10,20) contains (60,45).
     */
    public boolean contains(float[] point) {
        Matrix unrotateMatrix = new Matrix();
        unrotateMatrix.setRotate(-getCurrentAngle());
        getBoundPoints(boundPoints);
        getMappedPoints(mappedBounds, boundPoints);
        unrotateMatrix.mapPoints(unrotatedWrapperCorner, mappedBounds);
        unrotateMatrix.mapPoints(unrotatedPoint, point);
        trapToRect(trappedRect, unrotatedWrapperCorner);
        return trappedRect.contains(unrotatedPoint[0], unrotatedPoint[1]);
    }
    /**
     * Takes the bounding box of the (x,y) pairs, rounding each coordinate to one decimal, so 12.34
     * becomes 12.3 and 12.36 becomes 12.4. An odd trailing value is ignored. With no points, sort
     * swaps the infinite start values, leaving a rectangle from −∞ to +∞.
     */
    public static void trapToRect(RectF r, float[] points) {
        r.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY,
                Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        for (int i = 1; i < points.length; i += 2) {
            float x = Math.round(points[i - 1] * 10) / 10f;
            float y = Math.round(points[i] * 10) / 10f;
            r.left = (x < r.left) ? x : r.left;
            r.top = (y < r.top) ? y : r.top;
            r.right = (x > r.right) ? x : r.right;
            r.bottom = (y > r.bottom) ? y : r.bottom;
        }
        r.sort();
    }

    public void release()
    {
        recycleNode();
    }

    @Override
    public long getNode()
    {
        return _node_handle;
    }

    /**
     * A first or identical handle is stored at once. A different handle replaces the current one
     * only when the GL queue runs, after that handle is released, so getNode returns the old
     * handle until then.
     */
    @Override
    public void setNode(final long node)
    {
        if(_node_handle == 0 || _node_handle == node)
        {
            _node_handle = node;
        }
        else
        {
            ZYUIUtils.queueGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.ZYRelease(_node_handle);
                    _node_handle = node;
                }
            });
        }
    }

    /**
     * endAnimation runs on the caller's thread and may block on the GL side; the release itself is
     * queued, and only when a node exists at call time.
     */
    @Override
    public void recycleNode()
    {
        endAnimation();
        if(getNode() != 0)
        {
            ZYUIUtils.queueGLEvent(new Runnable() {
                @Override
                public void run() {
                    releaseNode();
                }
            });

        }
    }

    /**
     * Releases the animation and every descendant depth first, then clears the list. The handle is
     * zeroed before the native free so that later getNode checks see 0. zyFinalized calls this
     * directly rather than through the queue.
     */
    public void releaseNode()
    {
        if(_animation != null)
        {
            _animation.release();
            _animation = null;
        }

        for(ZYSticker subview : subviews)
        {
            subview.releaseNode();
        }
        subviews.clear();
        long handle = getNode();
        _node_handle = 0;
        viewNodeRelease(handle);
    }


    @Override
    public void viewNodeRelease(long handle)
    {
        // ZYUIUtils is told about the removal, with the sticker type, before the native node is
        // freed.
        ZYUIUtils.nativeRemoveSticker(handle, _type);
        ZYNativeLib.ZYRelease(handle);

    }

    /**
     * Once set, update, animationUpdate, animationUpdateTime and updateUI return early; no method
     * shown here clears it again.
     */
    private boolean _finalize = false;
    public void zyFinalized()
    {
        _finalize = true;
        if(animationThead != null)
        {
            animationThead.finalize();
            animationThead = null;
        }
        releaseNode();
    }

    /**
     * Runs on garbage collection and queues the node release through recycleNode.
     */
    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        recycleNode();
    }

    public boolean isContainAnimation()
    {
        if(_animation != null)
            return true;
        else
            return false;
    }

    /**
     * Without a node the animation counts as ended; otherwise it ends when the native side says so
     * or when time has passed the timeline end.
     */
    public boolean isAnimationEndedAtTime(float time)
    {
        if(getNode() == 0)return true;
        if(viewNodeIsAnimationEndAtTime(time) || time >= _endTime)
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean viewNodeIsAnimationEndAtTime(float time)
    {
        return ZYNativeLib.viewIsAnimationEndAtTime(getNode(), time);
    }

    /**
     * Pure Java check that the timer runs before asking the native side.
     */
    public boolean isTimelineEndAtTime(float time)
    {
        if(time >= _endTime)
        {
            return true;
        }
        return false;
    }

    private void update(float time)
    {
        if(_finalize)return;
        viewNodeUpdateTime(time);
    }

    @Override
    public void viewNodeUpdateTime(final float time)
    {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.viewUpdate(getNode(), time);
                ZYNativeLib.viewNeedDisplay(getNode());
            }
        });
    }

    /**
     * The shared timer is created and started lazily and kept in ZYUIUtils. Native start blocks
     * until the GL side has run, then registration resets this sticker's start time and wakes the
     * timer.
     */
    public void startAnimation()
    {
        isContainAnimation();

        if(ZYUIUtils.animationTimer == null)
        {
            ZYUIUtils.animationTimer = new ZYStickerTimer();
            ZYUIUtils.animationTimer.start();
        }
        animationTimer = ZYUIUtils.animationTimer;

        ResourcesUtils.pprintln("ZYSticker", "start animation...");
        viewNodeStartAnimation();
        animationTimer.addSticker(this);
    }

    @Override
    public void viewNodeStartAnimation()
    {
        ZYUIUtils.waitGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.viewStartAnimation(getNode());
            }
        });
    }

    /**
     * A null timer means the sticker was never started or has already ended. When the timer ends
     * an animation itself, it removes the sticker before posting message 2, so this path then only
     * drops the timer reference and skips the native end.
     */
    public void endAnimation()
    {
        if(animationTimer == null)return;
        ResourcesUtils.pprintln("ZYSticker", "end animation...");
        if(animationTimer.isContainSticker(this))
        {
            animationTimer.removeSticker(this);
            viewNodeEndAnimation();
        }
        animationTimer = null;
    }

    @Override
    public void viewNodeEndAnimation()
    {
        ZYUIUtils.waitGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.viewEndAnimation(getNode());
                ZYNativeLib.viewNeedDisplay(getNode());
            }
        });
    }

    public void animationUpdateTime(float time)
    {
        if(_finalize)return;
        viewNodeUpdateAnimationTime(time);
    }

    /**
     * Runs on the timer thread. With a live node it calls native directly; with none it queues the
     * call, so the handle is read when the runnable runs.
     */
    @Override
    public void viewNodeUpdateAnimationTime(final float time)
    {
        if(getNode() != 0)
        {
            ZYNativeLib.viewAnimationUpdateTime(getNode(), time);
        }
        else
        {
            ZYUIUtils.queueGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.viewAnimationUpdateTime(getNode(), time);
                }
            });
        }
    }

    /**
     * Blocks the calling thread (the timer thread during ticks) until the GL side has applied the
     * animation.
     */
    public void animationUpdate()
    {
        if(_finalize)return;
        viewNodeApplyAnimation();
    }

    @Override
    public void viewNodeApplyAnimation()
    {
        ZYUIUtils.waitGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.viewAnimationUpdate(getNode());
            }
        });
    }

    /**
     * Single worker thread shared by all animating stickers. Each loop it runs one tick, sleeps 30
     * ms and advances its clock by a fixed 0.03, however long the tick took. A one-permit fair
     * semaphore parks it while there is nothing to animate.
     */
    public static class ZYStickerTimer extends java.lang.Thread
    {
        private final float timerDelay = 0.03f;
        private List<ZYSticker> stickers = new ArrayList<ZYSticker>();
        private boolean _resume = false;
        private boolean _pause = false;
        private boolean _running = false;
        private boolean _exit = false;
        private Semaphore runSemaphore = new Semaphore(1, true);
        private int _kickCount = 1;
        private double time = 0.0;

        /**
         * Timing is reset so that the next tick stamps a fresh start; a sticker already registered
         * is not added twice.
         */
        public void addSticker(ZYSticker sticker)
        {
            sticker.animationStartTime = 0.0;
            sticker.animationTime = 0.0;
            synchronized (this)
            {
                if(!stickers.contains(sticker))
                {
                    stickers.add(sticker);
                }


            }
            resumeTimer();
        }

        public void removeSticker(ZYSticker sticker)
        {
            synchronized (this)
            {
                if(stickers.contains(sticker))
                {
                    stickers.remove(sticker);
                }
            }
        }

        public void removeAllStickers()
        {
            synchronized (this)
            {
                stickers.clear();
            }
        }

        public boolean isContainSticker(ZYSticker sticker)
        {
            boolean flag = false;
            synchronized (this)
            {
                if(stickers.contains(sticker))flag = true;
            }
            return flag;
        }

        /**
         * Wakes the thread so that the loop can see the flag; it is only checked at the top of
         * each loop.
         */
        public void exit()
        {
            _exit = true;
            resumeTimer();
        }

        public void resumeTimer()
        {
            dispatch_resume();
        }


        /**
         * Two passes, both under the timer lock. The first stamps new stickers and pushes timeline
         * time = elapsed + _startTime. For example, a sticker added at clock 1.5 with _startTime 2
         * gets 2.0 on its first tick and 2.3 ten ticks later. The second pass ends or loops
         * finished stickers.
         */
        public void timerTask()
        {
            synchronized (this) {
                if (!stickers.isEmpty())
                {
                    for(int i=0;i<stickers.size();i++){
                        ZYSticker sticker = stickers.get(i);
                        if(sticker.animationStartTime == 0.0){
                           sticker.animationStartTime = time;
                        }
                        sticker.animationTime = time - sticker.animationStartTime;
                        ResourcesUtils.pprintln("ZYStickerTime","anim t = " + sticker.animationTime);
                        sticker.animationUpdateTime((float)sticker.animationTime + sticker._startTime);
                        // Native apply runs once per tick, after the last sticker's time has been
                        // pushed.
                        if(i == stickers.size()-1) {
                            sticker.animationUpdate();
                        }
                    }
                    for(int i=0;i < stickers.size();i++){
                        ZYSticker sticker = stickers.get(i);
                        // The timeline end is checked before the native animation end, and looping
                        // stickers never reach the native check.
                        if(sticker.isTimelineEndAtTime((float)sticker.animationTime + sticker._startTime))
                        {
                            if(sticker._amimationLoop == false)
                            {
                                Message msg = new Message();
                                msg.what = 2;
                                sticker.animationHandler.sendMessage(msg);
                                // The sticker is removed before the end message is handled, and
                                // i-- keeps the next sticker from being skipped.
                                stickers.remove(sticker);
                                i--;
                            }
                            else
                            {
                                // Clearing the stamp makes the next tick restart this sticker from
                                // its _startTime.
                                sticker.animationStartTime = 0.0;
                                continue;
                            }
                        }
                        else if(!sticker._amimationLoop && sticker.isAnimationEndedAtTime((float)sticker.animationTime + sticker._startTime))
                        {
                            Message msg = new Message();
                            msg.what = 2;
                            sticker.animationHandler.sendMessage(msg);
                            stickers.remove(sticker);
                            i--;
                        }
                    }

                } else {
                    // An empty list sets the pause flag, so run blocks on its second acquire until
                    // resumeTimer.
                    _pause = true;
                }
            }
        }

        public void dispatch_susppend()
        {
            synchronized (this)
            {
                _pause = true;
            }
        }

        public void dispatch_resume()
        {
            synchronized (this) {
                if(_pause == true)_pause = false;
                // A permit is released only when none is free, which is the case while the thread
                // holds the permit or is parked on it.
                if(runSemaphore.availablePermits() <= 0) {
                    _kickCount++;
                    ResourcesUtils.pprintln("ZYStickerTimer", "resume timer...");
                    _resume = true;
                    runSemaphore.release();
                }

            }
        }

        @Override
        public void run()
        {
            while(!_exit)
            {
                try {

                    _kickCount--;
                    // The first acquire takes the only permit, which run hands back after each
                    // tick.
                    runSemaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(_resume)
                {
                    _resume = false;
                    ResourcesUtils.pprintln("ZYStickerTimer", "on resume done.");
                }

                timerTask();

                if(_pause)
                {
                    // 暂停线程 //
                    try {
                        _kickCount--;
                        // The thread already holds the only permit, so this blocks until
                        // dispatch_resume releases one.
                        runSemaphore.acquire();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                runSemaphore.release();
                _kickCount++;
                try {
                    sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The clock only advances after the sleep, so a tick's timestamps are spaced 0.03
                // apart.
                time += 0.03f;
            }

        }
    }

    /**
     * Posts what 0 messages carrying a clock that grows by 0.034 after each 34 ms sleep, until the
     * sticker reports its animation ended. It then ends the enclosing sticker's animation and
     * restores its state.
     */
    private class AnimationThread extends Thread
    {
        private Handler handler = null;
        private ZYSticker sticker = null;
        private boolean kEnd = false;
        private float time = 0.0f;
        private boolean kFinalize = false;

        AnimationThread(Handler handler, ZYSticker sticker)
        {
            this.handler = handler;
            this.sticker = sticker;
        }

        /**
         * Runs at most once and posts a final update at time 0.
         */
        void end()
        {
            if(kEnd)return;
            kEnd = true;
            time = 0.0f;
            Message msg = new Message();
            msg.what = 0;
            Bundle data = new Bundle();
            data.putFloat("time", time);
            msg.setData(data);
            handler.sendMessage(msg);
        }

        /**
         * Overrides Object.finalize, so it runs when zyFinalized calls it and also on garbage
         * collection; it only sets the flag that makes run exit without restoring state.
         */
        @Override
        public void finalize()
        {
            kFinalize = true;
        }

        @Override
        public synchronized void start()
        {
            time = 0.0f;
            super.start();
        }

        @Override
        public void run()
        {
            while(!kEnd && !kFinalize)
            {
                Message msg = new Message();
                msg.what = 0;
                Bundle data = new Bundle();
                data.putFloat("time", time);
                msg.setData(data);
                handler.sendMessage(msg);
                // The end check uses the time just posted, so the final frame is sent before the
                // loop breaks.
                if(sticker.isAnimationEndedAtTime(time))
                {
                    break;
                }
                try {
                    sleep(34);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                time += 0.034f;
            }
            kEnd = true;
            time = 0.0f;
            // After finalization the enclosing sticker is left alone, because its node is being
            // released.
            if(!kFinalize)
            {
                endAnimation();
                cancelAnimationEndingState();
            }

        }
    }

    /**
     * Empty; calling it has no effect.
     */
    public void didEndScale() { }

}
