/*
 * Pairs each view with a UILayer: the view keeps the hierarchy, touch flags and geometry, and the
 * layer holds the native node used for drawing. Each dataSet* override first updates the view's
 * own UIObject fields through super and then writes the same value into _layer, so both copies
 * stay equal. Hierarchy edits change _subViews and the weak parent links at once, then post a
 * native call through UIKitUtils.postUIEvent that uses the node pointers read when it runs.
 * Coordinate conversion composes per-view matrices along the _weakSuperView chain, and hitTest
 * uses that conversion to walk subviews from front to back.
 */
package com.zy.UIKit;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Size;
import android.view.MotionEvent;

import com.zy.gpunodeslib.ResourcesUtils;
import com.zy.gpunodeslib.ZYNativeLib;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/* UIView是一个UIObject的实例，它在场景中同时拥有一个UILayer实例，UIView负责事件相关的操作，而UILayer负责渲染相关的操作 */

public class UIView extends UIObject implements UITouchDelegate {

    /**
     * Rendering half of this view. Most methods forward to it only when it is non-null and
     * otherwise fall back to UIObject or do nothing. releaseNode sets it to null.
     */
    public UILayer _layer = null;

    /* UIView关联的UILayer实例 */
    public UILayer getLayer() { return _layer; }

    /**
     * Parent link. The data*SubUi methods set it when the view is attached and clear it when it is
     * detached. Being weak, it does not keep the parent alive.
     */
    public WeakReference<UIView> _weakSuperView = null;

    /**
     * Ordered back to front: the last element is frontmost. hitTest scans from the end, and
     * bringing a child to front moves it to the end.
     */
    public List<UIView> _subViews = new ArrayList<>();

    /* 子视图数组 */
    public List<UIView> getSubViews() {
        // Returns the live list rather than a copy, so a caller that changes it bypasses the
        // parent links and the native calls.
        return _subViews;
    }

    /* 关联layer的子图层数组，没有layer时返回null */
    public List<UILayer> getSubLayers() {
        return _layer != null ? _layer.getSubLayers() : null;
    }

    /* 视图是否接收触摸事件，如果不接收触摸事件，那么它的子视图也不会接收触摸事件 */
    public boolean _touchEnabled = true;

    /* 是否忽略触摸事件 */
    public boolean _touchLocked = false;

    /* 使用UILayer的参数构造视图 */
    public UIView(UILayer layer) {
        // Sets _type before anything else, so the layer setup below runs on a view already tagged
        // as UIVIEW.
        initType();

        _layer = layer;
        // Copies the given layer's state into the view's UIObject fields so both start equal. A
        // null layer leaves the view's defaults untouched.
        copyDataFromLayer(layer);
    }

    public UIView() {
        initType();

        // No state is copied here, so the view keeps its own UIObject field values.
        _layer = new UILayer();
    }

    public UIView(long node) {
        initType();

        // Wraps an existing native node in a new UILayer and then pulls that layer's state into
        // the view.
        _layer = new UILayer(node);
        copyDataFromLayer(_layer);
    }

    public UIView(RectF frame) {
        initType();

        _layer = new UILayer();
        // The layer is created first, because the view's dataSetFrame writes through to _layer
        // only when it is non-null.
        setFrame(frame);
    }

    /**
     * Copies layer fields into the view field by field. Rects, points, the matrix and colors are
     * copied by value through set or setColor. Bitmaps, paths and the animation object are shared
     * by reference, so both sides point at the same instances.
     */
    private void copyDataFromLayer(UILayer layer) {

        if (layer == null) return;

        _bounds.set(layer._bounds);
        _center.set(layer._center);
        _matrix.set(layer._matrix);

        _hidden = layer._hidden;
        _alpha = layer._alpha;
        _angle = layer._angle;
        _scale = layer._scale;
        _translation.set(layer._translation);
        _clipToBounds = layer._clipToBounds;
        _maskToBounds = layer._maskToBounds;
        _startTime = layer._startTime;
        _endTime = layer._endTime;
        _backgroundColor = layer._backgroundColor;
        _contentMode = layer._contentMode;
        _contentRotationMode = layer._contentRotationMode;
        // Builds a new Size from the layer's width and height. The layer's _contentRedrawRange
        // must therefore be non-null.
        _contentRedrawRange = new Size(layer._contentRedrawRange.getWidth(), layer._contentRedrawRange.getHeight());
        _backgroundContent = layer._backgroundContent;
        _backgroundContentPath = layer._backgroundContentPath;
        _backgroundContentMode = layer._backgroundContentMode;
        _backgroundRotationMode = layer._backgroundRotationMode;
        _foregroundContent = layer._foregroundContent;
        _foregroundContentPath = layer._foregroundContentPath;
        _foregroundContentMode = layer._foregroundContentMode;
        _foregroundRotationMode = layer._foregroundRotationMode;
        _maskMode = layer._maskMode;
        _cornerRadius = layer._cornerRadius;
        _borderWidth = layer._borderWidth;
        _borderColor.setColor(layer._borderColor);
        _shadowOpacity = layer._shadowOpacity;
        _shadowRadius = layer._shadowRadius;
        _shadowColor.setColor(layer._shadowColor);
        _shadowOffset.set(layer._shadowOffset);
        _padding = layer._padding;
        // The view and the layer end up holding the same UIAnimation instance.
        _animation = layer._animation;
        _animationStartTime = layer._animationStartTime;
        _animationTime = layer._animationTime;
        _animationLoop = layer._animationLoop;
    }

    public void initType() {
        _type = UIVIEW;
    }

    public int getType() {
        return _type;
    }

    public void encodeType() {
        setType(2);
    }

    /**
     * Writes superclass data first, then the layer as a nested object, then the subviews as an
     * array, then both touch flags. The subview key is written only when there is at least one
     * child. The keys must match those read in updateDecoder.
     */
    public void updateEncoder() {
        super.updateEncoder();
        if (_layer != null) encodeObject(_layer, "_layer");
        if (_subViews != null && _subViews.size() > 0) {
            // A List<UIView> is not assignable to List<NSCoder> in Java, so the elements are
            // copied into a list of the wider type.
            List<NSCoder> subViews = new ArrayList<>();
            subViews.addAll(_subViews);
            encodeArray(subViews,  "_subViews");
        }
        encodeBoolean(_touchEnabled, "_touchEnabled");
        encodeBoolean(_touchLocked, "_touchLocked");
    }

    /**
     * Reads every key before rebuilding. A missing _touchEnabled becomes true, which matches the
     * field's initial value.
     */
    public void updateDecoder() {
        super.updateDecoder();
        String layerCode = decodeObject("_layer");
        String[] subViewCodes = decodeObjectArray("_subViews");
        this._touchEnabled = decodeBooleanDefault("_touchEnabled", true);
        this._touchLocked = decodeBoolean("_touchLocked");

        if (layerCode != null) {
            // Replaces _layer with the decoded one without calling copyDataFromLayer, so the
            // view's fields come only from super.updateDecoder.
            _layer = (UILayer)UIDecoder.decode(layerCode);
        }
        if (subViewCodes != null && subViewCodes.length > 0) {
            for (int i = 0; i < subViewCodes.length; i++) {
                // Each decoded child is attached through dataAddSubUi. Array order is kept, and
                // one native add is posted per child.
                UIView subUi = (UIView)UIDecoder.decode(subViewCodes[i]);
                dataAddSubUi(subUi);
            }
        }
    }

    @Override
    public void release() {
        super.release();
        releaseNode();
    }

    /* 释放当前视图及其子树所有视图的资源，释放后视图不可再使用 */
    public void releaseNode() {
        // Detaches from the parent first, so the parent's list and its native node drop this view
        // before the layer is released.
        dataRemoveFromSuperUi();
        if (_layer != null) {
            _layer.release();
            _layer = null;
        }
        if (_subViews != null) {
            // Iterates over a copy because each child's release reaches releaseNode, whose
            // dataRemoveFromSuperUi removes that child from this _subViews. Looping over the live
            // list while it shrinks would throw ConcurrentModificationException.
            for (UIView subUi : new ArrayList<>(_subViews)) subUi.release();
            _subViews.clear();
        }
        _weakSuperView = null;
    }

    /* UIView不直接创建native节点，节点由关联的UILayer持有 */
    public long createNodeWithParams(Object... params) {
        // Always 0. The native node belongs to _layer, and getNode reads it from there.
        return 0;
    }

    /* 返回关联layer的native节点指针 */
    public long getNode() {
        // Returns 0 when there is no layer. The posted native calls pass this value as the parent
        // or child node.
        if (_layer != null) return _layer.getNode();
        return 0;
    }

    @Override
    public void setNode(long node) {
        // Reuses the existing layer if there is one. Otherwise it creates a layer around the node
        // without copying its state into the view.
        if (_layer != null) _layer.setNode(node);
        else _layer = new UILayer(node);
    }

    private void setLayer(UILayer layer) {
        // Replaces the layer and copies its state. A null layer just clears _layer and leaves the
        // view's fields as they are.
        _layer = layer;
        if (layer != null) {
            copyDataFromLayer(layer);
        }
    }

    /* 判断点是否在当前视图内，有layer时检查点是否包含在自身的layer内 */
    public boolean pointInside(PointF point) {
        // With a layer, the layer's own hitTest decides. Without one, the point, given in this
        // view's coordinates, is checked against _bounds.
        return _layer != null ? _layer.hitTest(point) != null : _bounds.contains(point.x, point.y);
    }

    public boolean containPoint(PointF point) {
        // True only when this view itself is the hit target. A child on top of the point makes it
        // false unless _hitTestCoverChilds is set, and it is also false when touch is disabled,
        // locked or the view is not visible.
        return hitTest(point) == this;
    }

    public boolean containSuperPoint(PointF point) {
        // Converts a point from parent coordinates into this view's space before testing it.
        return containPoint(convertPointFromSuper(point));
    }

    @Override
    public void setFrame(RectF frame) {
        super.setFrame(frame);
    }

    @Override
    public void setBounds(RectF bounds) {
        super.setBounds(bounds);
    }

    @Override
    public void setCenter(float x, float y) {
        super.setCenter(x, y);
    }

    @Override
    public void setAngle(float angle) {
        super.setAngle(angle);
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
    }

    @Override
    public void setTranslation(float x, float y) {
        super.setTranslation(x, y);
    }

    @Override
    public void setBackgroundColor(float r, float g, float b, float a) {
        super.setBackgroundColor(r, g, b, a);
    }

    @Override
    public void setHidden(boolean hidden) {
        super.setHidden(hidden);
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
    }

    @Override
    public void setClipToBounds(boolean clipToBounds) {
        super.setClipToBounds(clipToBounds);
    }

    public void setMaskLayer(UILayer layer) {

        if (_layer != null) {
            // Without a layer the mask is dropped; the view keeps no copy of it.
            _layer.setMaskLayer(layer);
        }
    }

    public boolean isClipToBounds() {
        // Reads the layer's value when a layer exists, so it reports what the layer holds rather
        // than the view's _clipToBounds.
        return _layer != null ? _layer.isClipToBounds() : super.isClipToBounds();
    }

    public void setTimeline(float start, float end) {
        super.setTimeline(start, end);
    }

    public void setAnimation(UIAnimation animation) {
        // Goes straight to dataSetAnimation, which stores the animation on both the view and the
        // layer.
        dataSetAnimation(animation);
    }

    /* 向父节点遍历，获取所属的UIWindow对象 */
    public UIWindow window() {
        if (_weakSuperView != null && _weakSuperView.get() != null) {
            // Returns the nearest UIWindow found going up the parent chain. For example, with
            // button under panel under window, it returns window. A view with no parent returns
            // itself if it is a UIWindow, else null.
            return (_weakSuperView.get() instanceof UIWindow) ? (UIWindow) _weakSuperView.get() : _weakSuperView.get().window();
        } else {
            return (this instanceof UIWindow) ? (UIWindow) this : null;
        }
    }

    /* 添加子视图 */
    public void addSubView(UIView subUi) {
        super.addChild(subUi);
    }

    /* 在指定位置添加子视图 */
    public void insertSubViewAtIndex(UIView subUi, int index) {
        super.insertChildAtIndex(subUi, index);
    }

    /* 在指定子视图之上添加子视图 */
    public void insertSubViewAboveView(UIView subUi, UIView sblUi) {
        super.insertChildAboveChild(subUi, sblUi);
    }

    /* 在指定子视图之下添加子视图 */
    public void insertSubViewBelowView(UIView subUi, UIView sblUi) {
        super.insertChildBelowChild(subUi, sblUi);
    }

    /* 将子视图置为最前 */
    public void bringSubViewToFront(UIView subUi) {
        super.bringChildToFront(subUi);
    }

    /* 删除子视图 */
    public void removeSubView(UIView subUi) {
        super.removeChild(subUi);
    }

    /* 删除所有子视图 */
    public void removeAllSubViews() {
        super.removeAllChilds();
    }

    /* 从父视图中删除自己 */
    public void removeFromSuperView() {

        super.removeFromParent();
    }

    /* 如果父节点存在，将自身置于父节点的子视图最上面 */
    public void bringToFront() {
        super.bringToFront();
    }

    /* 判断自身是否包含某个子节点 */
    public boolean containSubView(UIView subUi) {

        // Direct children only; see treeContainSubView for the whole subtree.
        return _subViews.contains(subUi);
    }

    /* 判断自身是否包含某个子节点，包含子孙节点的判断，使用递归查找 */
    public boolean treeContainSubView(UIView subUi) {

        // Depth-first search over all descendants. It checks the direct children first, then
        // recurses into each one in list order.
        if (_subViews.contains(subUi)) {
            return true;
        }
        for (UIView rootUi : _subViews) {
            if (rootUi.treeContainSubView(subUi)) return true;
        }
        return false;
    }

    public void addView(UIView subUi) {
        addSubView(subUi);
    }

    public void removeView(UIView subUi) {
        // A direct child is removed from this view. A deeper descendant is removed from its own
        // parent instead. A view outside the subtree is ignored.
        if (containSubView(subUi)) {
            removeSubView(subUi);
            ResourcesUtils.println("remove sticker1");
        } else if (treeContainSubView(subUi)) {
            // A descendant found by the search sits in its parent's _subViews, and that parent is
            // reachable from this view, so its weak link is still set.
            subUi._weakSuperView.get().removeSubView(subUi);
            ResourcesUtils.println("remove sticker2");
        }
    }

    public void removeAllViews() {
        removeAllSubViews();
    }

    public boolean containView(UIView subUi) {
        return treeContainSubView(subUi);
    }

    public void bringViewToFront(UIView subUi) {
        bringSubViewToFront(subUi);
    }

    /* 将子图层数据添加到关联的layer */
    public void dataAddSublayer(UILayer layer) {

        if (_layer != null) {
            // Adds layer data to the associated layer only; no UIView is created for it.
            _layer.dataAddSubUi(layer);
        }
    }

    /* 在关联的layer中添加子图层 */
    public void addSublayer(UILayer layer) {

        if (_layer != null) {
            _layer.addSublayer(layer);
        }
    }

    /* 结束当前正在执行的动画 */
    public void endAnimation() {
        super.endAnimation();
        // Ends the animation on both the view and the layer, while startAnimation below starts it
        // only on the layer.
        if (_layer != null) _layer.endAnimation();
    }

    /* 开始图层动画 */
    public void startAnimation() {
        if (_layer != null) _layer.startAnimation();
    }

    /* 判断动画是否在指定时间点结束执行，有layer时由layer判断，否则由UIObject自身判断 */
    public boolean isAnimationEndedAtTime(float pts) {
        return _layer != null ? _layer.isAnimationEndedAtTime(pts) : super.isAnimationEndedAtTime(pts);
    }

    /* 更新动画时间，并同步到关联的layer */
    public void animationUpdateTime(float pts) {
        super.animationUpdateTime(pts);

        if (_layer != null) _layer.animationUpdateTime(pts);
    }

    /* 由关联的layer恢复状态 */
    public void restoreState() {
        // Unlike dataRestoreState, this touches only the layer and leaves the view's own fields as
        // they are.
        if (_layer != null) _layer.restoreState();
    }

    public Size getSize() {
        // Waits through UIKitUtils.waitUiPendingEvents before reading _bounds. Each side is
        // truncated to int: bounds 0..10.7 give a width of 10.
        UIKitUtils.waitUiPendingEvents();
        return new Size((int) (_bounds.right - _bounds.left), (int) (_bounds.bottom - _bounds.top));
    }

    @Override
    public UIObject getParent() {

        return _weakSuperView != null ? _weakSuperView.get() : null;
    }

    @Override
    public List<UIObject> getChilds() {

        // Builds a new list on each call. Callers may change it without affecting _subViews, but
        // the elements are the same view objects.
        List<UIObject> result = new ArrayList<>();
        for (UIView ui : _subViews) result.add(ui);
        return result;
    }

    @Override
    public void setNeedDisplay() {
        // Display requests go to the layer only; a view without a layer ignores them.
        if (_layer != null) {
            _layer.setNeedDisplay();
        }
    }

    @Override
    public void displayIfNeed() {
        if (_layer != null) {
            _layer.displayIfNeed();
        }
    }

    @Override
    public void display() {
        if (_layer != null) {
            _layer.display();
        }
    }

    public void dataSetFrame(RectF frame) {
        // Same pattern as every dataSet* method down to dataSetShadowOffset: super updates the
        // view's field, then the layer gets the same value. Without a layer only the view changes.
        super.dataSetFrame(frame);
        if (_layer != null) _layer.dataSetFrame(frame);
    }

    public void dataSetBounds(RectF bounds) {
        super.dataSetBounds(bounds);
        if (_layer != null) _layer.dataSetBounds(bounds);
    }

    public void dataSetCenter(float x, float y) {
        super.dataSetCenter(x, y);
        if (_layer != null) _layer.dataSetCenter(x, y);
    }

    public void dataSetAngle(float angle) {
        super.dataSetAngle(angle);
        if (_layer != null) _layer.dataSetAngle(angle);
    }

    public void dataSetScale(float scale) {
        super.dataSetScale(scale);
        if (_layer != null) _layer.dataSetScale(scale);
    }

    public void dataSetHidden(boolean hidden) {
        super.dataSetHidden(hidden);
        if (_layer != null) _layer.dataSetHidden(hidden);
    }

    public void dataSetBackgroundColor(float r, float g, float b, float a) {
        super.dataSetBackgroundColor(r, g, b, a);
        if (_layer != null) _layer.dataSetBackgroundColor(r, g, b, a);
    }

    public void dataSetAlpha(float alpha) {
        super.dataSetAlpha(alpha);
        if (_layer != null) _layer.dataSetAlpha(alpha);
    }

    public void dataSetClipToBounds(boolean clip) {
        super.dataSetClipToBounds(clip);
        if (_layer != null) _layer.dataSetClipToBounds(clip);
    }

    public void dataSetMaskToBounds(boolean clip) {
        super.dataSetMaskToBounds(clip);
        if (_layer != null) _layer.dataSetMaskToBounds(clip);
    }

    public void dataSetContentMode(int mode) {
        super.dataSetContentMode(mode);
        if (_layer != null) _layer.dataSetContentMode(mode);
    }

    public void dataSetContentRedrawRange(int width, int height) {
        super.dataSetContentRedrawRange(width, height);
        if (_layer != null) _layer.dataSetContentRedrawRange(width, height);
    }

    public void dataSetBackgroundContentMode(int mode) {
        super.dataSetBackgroundContentMode(mode);
        if (_layer != null) _layer.dataSetBackgroundContentMode(mode);
    }

    public void dataSetContent(Bitmap content) {
        // The bitmap is passed by reference to both the view and the layer, so each holds the same
        // instance.
        super.dataSetContent(content);
        if (_layer != null) _layer.dataSetContent(content);
    }

    public void dataSetBackgroundContent(Bitmap bkgContent) {
        super.dataSetBackgroundContent(bkgContent);
        if (_layer != null) _layer.dataSetBackgroundContent(bkgContent);
    }

    public void dataSetBackgroundRotationMode(int mode) {
        super.dataSetBackgroundRotationMode(mode);
        if (_layer != null) _layer.dataSetBackgroundRotationMode(mode);
    }

    public void dataSetForegroundContent(Bitmap fgdContent) {
        super.dataSetForegroundContent(fgdContent);
        if (_layer != null) _layer.dataSetForegroundContent(fgdContent);
    }

    public void dataSetForegroundContentMode(int mode) {
        super.dataSetForegroundContentMode(mode);
        if (_layer != null) _layer.dataSetForegroundContentMode(mode);
    }

    public void dataSetForegroundRotationMode(int mode) {
        super.dataSetForegroundRotationMode(mode);
        if (_layer != null) _layer.dataSetForegroundRotationMode(mode);
    }

    public void dataSetMaskMode(int mode) {
        super.dataSetMaskMode(mode);
        if (_layer != null) _layer.dataSetMaskMode(mode);
    }

    public void dataSetContentRotationMode(int mode) {
        super.dataSetContentRotationMode(mode);
        if (_layer != null) _layer.dataSetContentRotationMode(mode);
    }

    public void dataSetCornerRadius(float radius) {
        super.dataSetCornerRadius(radius);
        if (_layer != null) _layer.dataSetCornerRadius(radius);
    }

    public void dataSetBorderWidth(float width) {
        super.dataSetBorderWidth(width);
        if (_layer != null) _layer.dataSetBorderWidth(width);
    }

    public void dataSetBorderColor(float r, float g, float b, float a) {
        super.dataSetBorderColor(r, g, b, a);
        if (_layer != null) _layer.dataSetBorderColor(r, g, b, a);
    }

    public void dataSetShadowRadius(float radius) {
        super.dataSetShadowRadius(radius);
        if (_layer != null) _layer.dataSetShadowRadius(radius);
    }

    public void dataSetShadowOpacity(float opacity) {
        super.dataSetShadowOpacity(opacity);
        if (_layer != null) _layer.dataSetShadowOpacity(opacity);
    }

    public void dataSetShadowColor(float r, float g, float b, float a) {
        super.dataSetShadowColor(r, g, b, a);
        if (_layer != null) _layer.dataSetShadowColor(r, g, b, a);
    }

    public void dataSetShadowOffset(float x, float y) {
        super.dataSetShadowOffset(x, y);
        if (_layer != null) _layer.dataSetShadowOffset(x, y);
    }

    /**
     * Detaches the child from any former parent first, so a view sits in one list at a time. A
     * child already in this list is removed and re-added at the end, which also moves it to the
     * front. The argument must be a UIView with a non-null _layer.
     */
    public void dataAddSubUi(final UIObject subUi) {

        ((UIView)subUi).dataRemoveFromSuperUi();

        UIView ui = (UIView)subUi;
        _subViews.add(ui);
        ui._weakSuperView = new WeakReference<>(this);
        // The layer-level parent link is set too, so the view tree and the layer tree stay the
        // same shape.
        ui._layer._weakSuperLayer = new WeakReference<>(this._layer);

        // The Runnable reads getNode() when it runs, not when it is posted, so it sends whatever
        // nodes the view and child hold at that moment.
        UIKitUtils.postUIEvent(new Runnable() {
            public void run() {
                ZYNativeLib.layerViewAddSubview(getNode(), subUi.getNode());
            }
        });
    }

    public void dataInsertSubUiAtIndex(final UIObject subUi, final int index) {

        // Unlike dataAddSubUi, a view that is already a child is ignored here, so its position
        // does not change. An index above the list size makes ArrayList.add throw.
        if (!_subViews.contains((UIView)subUi)) {
            ((UIView)subUi).dataRemoveFromSuperUi();
            UIView ui = (UIView)subUi;

            _subViews.add(index, ui);
            ui._weakSuperView = new WeakReference<>(this);
            ui._layer._weakSuperLayer = new WeakReference<>(this._layer);

            UIKitUtils.postUIEvent(new Runnable() {
                public void run() {
                    ZYNativeLib.layerViewInsertSubview(getNode(), subUi.getNode(), index);
                }
            });
        }
    }

    public void dataInsertSubUiAboveUi(final UIObject subUi, final UIObject sblUi) {

        // The sibling must already be a child and subUi must not be. Because subUi is not in this
        // list, detaching it from its old parent does not shift the index found next.
        if (_subViews.contains((UIView)sblUi) && !_subViews.contains((UIView)subUi)) {
            ((UIView)subUi).dataRemoveFromSuperUi();
            UIView ui = (UIView)subUi;

            int index = _subViews.indexOf(sblUi);
            // Index + 1 puts the new view just above the sibling in draw order: [A,B,C] with X
            // above B gives [A,B,X,C].
            _subViews.add(index + 1, ui);
            ui._weakSuperView = new WeakReference<>(this);
            ui._layer._weakSuperLayer = new WeakReference<>(this._layer);

            UIKitUtils.postUIEvent(new Runnable() {
                public void run() {
                    ZYNativeLib.layerViewInsertSubviewAboveView(getNode(), subUi.getNode(), sblUi.getNode());
                }
            });
        }
    }

    public void dataInsertSubUiBelowUi(final UIObject subUi, final UIObject sblUi) {

        if (_subViews.contains((UIView)sblUi) && !_subViews.contains((UIView)subUi)) {

            ((UIView)subUi).dataRemoveFromSuperUi();
            UIView ui = (UIView)subUi;

            int index = _subViews.indexOf(sblUi);
            // Inserting at the sibling's own index puts the new view just below it: [A,B,C] with X
            // below B gives [A,X,B,C].
            _subViews.add(index, ui);
            ui._weakSuperView = new WeakReference<>(this);
            ui._layer._weakSuperLayer = new WeakReference<>(this._layer);

            UIKitUtils.postUIEvent(new Runnable() {
                public void run() {
                    ZYNativeLib.layerViewInsertSubviewBelowView(getNode(), subUi.getNode(), sblUi.getNode());
                }
            });
        }
    }

    public void dataBringSubUiToFront(final UIObject subUi) {

        // Returns early when the view is already last. An empty list also returns here, because
        // indexOf gives -1, which equals size - 1. A non-child makes the remove below fail, so
        // nothing happens.
        if (_subViews.indexOf((UIView)subUi) == _subViews.size() - 1) return;

        boolean success = _subViews.remove(subUi);
        if (success) {
            _subViews.add((UIView)subUi);
            UIKitUtils.postUIEvent(new Runnable() {
                public void run() {
                    ZYNativeLib.layerViewBringSubviewToFront(getNode(), subUi.getNode());
                }
            });
        }
    }

    public void dataBringToFront() {
        if (_weakSuperView != null) {
            // Asks the parent to move this view to the end of its list.
            _weakSuperView.get().dataBringSubUiToFront(this);
        }
    }

    public void dataRemoveSubUi(final UIObject subUi) {

        UIView ui = (UIView)subUi;

        if (_subViews != null && ui != null) {
            // The links are cleared and the native removal is posted only when the child was
            // really in the list.
            boolean success = _subViews.remove(ui);
            if (success) {
                ui._weakSuperView = null;
                ui._layer._weakSuperLayer = null;

                // A missing node on either side is only logged, and the native removal is still
                // posted.
                if (getNode() == 0 || subUi.getNode() == 0) {
                    ResourcesUtils.println("ERROR: miss native node");
                }
                UIKitUtils.postUIEvent(new Runnable() {
                    public void run() {
                        ResourcesUtils.println("remove sub ui");
                        ZYNativeLib.layerViewRemoveSubview(getNode(), subUi.getNode());
                    }
                });
            }
        }
    }

    public void dataRemoveFromSuperUi() {

        // Clears _weakSuperView afterwards even if the parent's removal found nothing, so the view
        // is always left without a parent.
        if (_weakSuperView != null) {
            _weakSuperView.get().dataRemoveSubUi(this);
        }
        _weakSuperView = null;
    }

    public void dataRemoveAllSubUis() {

        if (_subViews != null) {
            // Unlinks every child on both the view and the layer level, then empties the list.
            for (UIView ui : _subViews) {
                ui._weakSuperView = null;
                ui._layer._weakSuperLayer = null;
            }
            _subViews.clear();
        }
        // Posted even when there were no children, so the native side always gets a remove-all
        // call.
        UIKitUtils.postUIEvent(new Runnable() {
            public void run() {
                ZYNativeLib.layerViewRemoveAllSubviews(getNode());
            }
        });
    }

    public boolean dataContainSubUi(UIObject subUi) {
        // A null list counts as containing nothing.
        return _subViews == null ? false : _subViews.contains(subUi);
    }

    public void dataSetNeedDisplay() {
        super.dataSetNeedDisplay();

        if (_layer != null) _layer.dataSetNeedDisplay();
    }

    public void dataDisplayIfNeed() {
        super.dataDisplayIfNeed();

        if (_layer != null) _layer.dataDisplayIfNeed();
    }

    public void dataDisplay() {
        super.dataDisplay();

        if (_layer != null) _layer.dataDisplay();
    }

    public void dataSetTimeline(float start, float end) {
        super.dataSetTimeline(start, end);

        // Uses the layer's public setTimeline rather than its dataSetTimeline.
        if (_layer != null) { _layer.setTimeline(start, end); }
    }

    public void dataRestoreState() {
        super.dataRestoreState();
        if (_layer != null) _layer.dataRestoreState();
    }

    public void dataSetAnimation(UIAnimation animation) {
        super.dataSetAnimation(animation);
        if (_layer != null) _layer.dataSetAnimation(animation);
    }

    public void dataStartAnimation() {
        super.dataStartAnimation();
        if (_layer != null) _layer.dataStartAnimation();
    }

    public void dataEndAnimation() {
        super.dataEndAnimation();
        if (_layer != null) _layer.dataEndAnimation();
    }

    public void dataUpdateAnimationTime(float elapse) {
        super.dataUpdateAnimationTime(elapse);
        if (_layer != null) _layer.dataUpdateAnimationTime(elapse);
    }

    public void dataApplyAnimation() {
        super.dataApplyAnimation();
        if (_layer != null) _layer.dataApplyAnimation();
    }

    public void dataUpdateTime(float elapse) {
        super.dataUpdateTime(elapse);
        if (_layer != null) _layer.dataUpdateTime(elapse);
    }

    public boolean dataIsAnimationEndAtTime(float time) {
        // With no layer, the animation is treated as ended at any time.
        return _layer != null ? _layer.dataIsAnimationEndAtTime(time) : true;
    }

    /**
     * Returns whichever view is an ancestor of the other, or view1 when both are the same, and
     * null when neither is. For example, with button inside panel, treeTest(button, panel) returns
     * panel. Each walk stops at a view with no parent or a view whose parent is itself.
     */
    public UIObject treeTest(UIObject view1, UIObject view2) {
        if (!(view1 instanceof UIView) || !(view2 instanceof UIView)) return null;
        if (view1 == view2) return view1;

        UIView tmpView1 = (UIView)view1;
        UIView tmpView2 = (UIView)view2;
        UIView ancestorView = (UIView)view1;

        while(ancestorView != null) {
            ancestorView = ancestorView._weakSuperView != null && ancestorView._weakSuperView.get() != ancestorView ? ancestorView._weakSuperView.get() : null;
            if (ancestorView == tmpView2) {
                return view2;
            }
        }
        ancestorView = (UIView)view2;
        while(ancestorView != null) {
            ancestorView = ancestorView._weakSuperView != null && ancestorView._weakSuperView.get() != ancestorView ? ancestorView._weakSuperView.get() : null;
            if (ancestorView == tmpView1) {
                return view1;
            }
        }
        return null;
    }

    /* 获取view到targetView的矩阵，参数targetView为null时计算到所属UIWindow的矩阵 */
    public Matrix matrixTo(UIObject targetView) {

        // A null target means this view's window. The result is null when there is no window.
        if (targetView == null) {
            return window() != null ? matrixTo(window()) : null;
        }
        if (!(targetView instanceof UIView)) {
            throw new IllegalArgumentException("ERROR: MatrixTo param must be an instance of UIView");
        }
        // Same view: the identity matrix.
        if (this == targetView) {
            return new Matrix();
        }

        Matrix matrix = new Matrix();
        UIObject ancestorView = treeTest(this, targetView);
        UIView targetUi = (UIView)targetView;

        if (ancestorView != null) {
            if (ancestorView == this) {
                do {
                    // The target is a descendant. Inverse matrices from the target up to this
                    // view, excluding this view, are pre-concatenated, so a point in this view's
                    // space passes through each inverse down to the target.
                    matrix.preConcat(targetUi.inverseMatrix());
                    targetUi = targetUi._weakSuperView != null && targetUi._weakSuperView.get() != targetUi ? targetUi._weakSuperView.get() : null;
                } while (targetUi != null && targetUi != this);
            } else {
                targetUi = this;
                do {
                    // The target is an ancestor. Local matrices are post-concatenated from this
                    // view up to the target, excluding the target. If this view is translated by
                    // (10,0) inside the target, (1,1) maps to (11,1).
                    matrix.postConcat(targetUi.getMatrix());
                    targetUi = targetUi._weakSuperView != null && targetUi._weakSuperView.get() != targetUi ? targetUi._weakSuperView.get() : null;
                } while (targetUi != null && targetUi != targetView);
            }
        } else {
            UIWindow topWindow = window();

            // Unrelated views are joined through a shared window. Different windows, or none, give
            // null.
            if (topWindow == null || topWindow != targetUi.window()) return null;
            matrix = matrixTo(topWindow);
            // First maps this view to the window, then the window down to the target.
            matrix.postConcat(topWindow.matrixTo(targetView));
        }
        return matrix;
    }

    public Matrix matrixFrom(UIObject targetView) {
        if (targetView == null) {
            return window() != null ? matrixFrom(window()) : null;
        } else if (!(targetView instanceof UIView)) {
            throw new IllegalArgumentException("ERROR: function MatrixTo argument must be an instance of UIView");
        }
        // Reverses the direction by asking the target for its matrix to this view.
        return targetView.matrixTo(this);
    }

    public PointF convertPointTo(PointF point, UIObject targetView) {
        PointF newPoint = point;
        final Matrix matrix = matrixTo(targetView);

        // When no matrix exists, the caller's own PointF is returned, not a copy.
        if (matrix != null) {
            float[] points = new float[] {point.x, point.y};
            matrix.mapPoints(points);
            newPoint = new PointF(points[0], points[1]);
        }
        return newPoint;
    }

    public PointF convertPointFrom(PointF point, UIObject targetView) {
        PointF newPoint = point;
        final Matrix matrix = matrixFrom(targetView);

        if (matrix != null) {
            float[] points = new float[] {point.x, point.y};
            matrix.mapPoints(points);
            newPoint = new PointF(points[0], points[1]);
        }
        return newPoint;
    }

    public RectF convertRectTo(RectF rect, UIObject targetView) {
        RectF newRect = rect;
        final Matrix matrix = matrixTo(targetView);

        if (matrix != null) {
            // All four corners are mapped, because rotation can turn the rect into a general
            // quadrilateral. trapToRect then builds newRect from the eight coordinates.
            float[] tmpRect = new float[] {rect.left, rect.top, rect.right, rect.top, rect.left, rect.bottom, rect.right, rect.bottom};
            matrix.mapPoints(tmpRect);
            newRect = new RectF();
            trapToRect(newRect, tmpRect);
        }
        return newRect;
    }

    public RectF convertRectFrom(RectF rect, UIObject targetView) {
        RectF newRect = rect;
        final Matrix matrix = matrixFrom(targetView);

        if (matrix != null) {
            float[] tmpRect = new float[] {rect.left, rect.top, rect.right, rect.top, rect.left, rect.bottom, rect.right, rect.bottom};
            matrix.mapPoints(tmpRect);
            newRect = new RectF();
            trapToRect(newRect, tmpRect);
        }
        return newRect;
    }

    public void enableHitTestCoverChilds() {
        // Sets the flag on the layer too, so pointInside's layer hit test and this view's hitTest
        // follow the same rule.
        _hitTestCoverChilds = true;
        if (_layer != null)
            _layer.enableHitTestCoverChilds();
    }

    public void disableHitTestCoverChilds() {
        _hitTestCoverChilds = false;
        if (_layer != null)
            _layer.disableHitTestCoverChilds();
    }

    /* 将父层的坐标点转换到当前坐标系 */
    public PointF convertPointFromSuper(PointF point) {

        if (_layer != null)
            return _layer.convertPointFromSuper(point);

        float[] points = new float[] { point.x, point.y };;
        Matrix invert = new Matrix();

        // A matrix that cannot be inverted, such as one with scale 0, leaves the point unchanged.
        if (_matrix.invert(invert)) {
            invert.mapPoints(points);
        }
        return new PointF(points[0], points[1]);
    }

    /* 将当前层的坐标点转换到父坐标系 */
    public PointF convertPointToSuper(PointF point) {

        if (_layer != null)
            return _layer.convertPointToSuper(point);

        float[] points = new float[] { point.x, point.y };
        // Maps through _matrix directly, the opposite direction of convertPointFromSuper.
        _matrix.mapPoints(points);
        return new PointF(points[0], points[1]);
    }

    /* 根据触摸点在可视层范围内查找触摸节点，需要由父层将触摸点转化到当前层的坐标系内 */
    public UIObject hitTest(PointF point) {
        // A disabled, locked or invisible view excludes its whole subtree from hit testing.
        if (!_touchEnabled || _touchLocked || !visible()) return null;

        for (int n = _subViews.size() - 1; n >= 0; --n) {
            final UIView subUi = _subViews.get(n);
            // Children are scanned from frontmost to backmost. subUi.convertPointFrom(point, this)
            // turns this view's point into the child's space through the inverse of the child's
            // matrix, and the first child that returns a hit wins.
            final UIObject currentView = subUi.hitTest(subUi.convertPointFrom(point, this));
            if (currentView != null) {
                // With _hitTestCoverChilds set, a hit on any child is reported as this view.
                if (_hitTestCoverChilds) return this;
                return currentView;
            }
        }
        // Only when no child was hit is the view's own area checked.
        return pointInside(point) ? this : null;
    }

    /* 触摸事件传递 */
    public void touchesBegan(List<UITouch> pointers, MotionEvent event) {
    }

    /**
     * These handlers, like touchesBegan above, have empty bodies, so a UIView ignores touches
     * unless a subclass overrides them.
     */
    public void touchesMoved(List<UITouch> pointers, MotionEvent event) {
    }

    public void touchesEnded(List<UITouch> pointers, MotionEvent event) {
    }

    public void touchesCancelled(List<UITouch> pointers, MotionEvent event) {
    }

    /* 事件响应相关 */
    public UIObject hitTest(PointF point, MotionEvent event) {
        // The MotionEvent is ignored; the result depends on the point alone.
        return hitTest(point);
    }

    public void invalidate() {
        // Passes the request up the parent chain. The walk stops at a view with no parent or one
        // that is its own parent, and that view's call does nothing here.
        if (_weakSuperView != null && _weakSuperView.get() != this) {
            _weakSuperView.get().invalidate();
        }
    }

    public boolean pointInside(PointF point, MotionEvent event) {
        // The MotionEvent is ignored, as in hitTest above.
        return pointInside(point);
    }

    public String coderClassName() {
        // Class name reported to the coder for this object.
        return "UIView";
    }
}
