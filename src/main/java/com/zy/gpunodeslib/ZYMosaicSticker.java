/*
 * A sticker that blurs a rectangular or circular region through a native mosaic node created in
 * the constructor. Java keeps _bounds, _center, _translation and matrix in step, and each mutator
 * pushes the new value to the node and then calls ZYUIUtils.reflushMosaic to redraw. Angle and
 * scale stay at 0 and 1, and this class applies only translations to matrix. recycleNode ends the
 * sticker's life by releasing its animation and handing the node to ZYUIUtils.removeMosaic.
 */
package com.zy.gpunodeslib;

import android.graphics.PointF;
import android.graphics.RectF;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ZYMosaicSticker extends ZYSticker {
    @Retention(RetentionPolicy.SOURCE)
    public @interface MosaicRectType {
        int MosaicRect = 0;
        int MosaicCircle = 1;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface MosaicBlurType {
        int MosaicBlurPixellate = 0;
        int MosaicBlurGlassblur = 1;
        int MosaicBlurGreatblur = 2;
    }

    /**
     * These mirror the native settings; the setters compare against them to skip redundant native
     * calls and redraws.
     */
    public int rectType;

    public int blurType;

    public float strength;

    @Override
    public void uiInit() {
        super.uiInit();
        _type = StickerType.StickerTypeMosaic;
    }

    /**
     * Every inherited field is set here directly. Bounds start at the origin with the rect's size,
     * the center is the rect's midpoint, and the translation is its top-left. Example: rect (10,
     * 20, 110, 70) gives bounds 100x50, center (60, 45) and translation (10, 20). The end time
     * Float.MAX_VALUE keeps the sticker on for any timeline time. The default rect type, blur type
     * and strength are only recorded in Java.
     */
    public ZYMosaicSticker(RectF rect) {
        _type = StickerType.StickerTypeMosaic;
        _angle = 0.0f;
        _scale = 1.0f;
        _bounds = new RectF(0.0f, 0.0f, rect.right - rect.left, rect.bottom - rect.top);
        _center = new PointF(rect.left + (rect.right - rect.left) / 2.0f, rect.top + (rect.bottom - rect.top) / 2.0f);
        _translation = new PointF(rect.left, rect.top);
        tag = 0;
        matrix.postTranslate(rect.left, rect.top);
        _startTime = 0.0f;
        _endTime = Float.MAX_VALUE;
        setNode(ZYNativeLib.createZYMosaic(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top));
        rectType = MosaicRectType.MosaicRect;
        blurType = MosaicBlurType.MosaicBlurPixellate;
        strength = 1.0f;
    }

    /**
     * An equal value returns early without touching the node or redrawing; setStrength does the
     * same with exact float equality.
     */
    public void setRectType(int rectType) {
        if (this.rectType == rectType) {
            return;
        }

        this.rectType = rectType;
        ZYNativeLib.mosaicSetRectType(getNode(), rectType);
        ZYUIUtils.reflushMosaic();
    }

    public void setBlurType(int blurType) {
        if (this.blurType == blurType) {
            return;
        }

        this.blurType = blurType;
        ZYNativeLib.mosaicSetBlurType(getNode(), blurType);
        ZYUIUtils.reflushMosaic();
    }

    public void setStrength(float strength) {
        if (this.strength == strength) {
            return;
        }

        this.strength = strength;
        ZYNativeLib.mosaicSetStrength(getNode(), strength);
        ZYUIUtils.reflushMosaic();
    }

    /**
     * Size comes straight from _bounds, since scale is fixed at 1 in this class.
     */
    @Override
    public float getWidth() {
        return _bounds.right - _bounds.left;
    }

    @Override
    public float getHeight() {
        return _bounds.bottom - _bounds.top;
    }

    public void setNeedDisplay() {
        ZYUIUtils.reflushMosaic();
    }
    public void needDisplay() {
        ZYUIUtils.reflushMosaic();
    }
    /**
     * The tag is kept in Java and also copied to the native node.
     */
    public void setTag(int tag) {
        this.tag = tag;
        ZYNativeLib.ZYSetTag(getNode(), tag);
    }
    // 设置矩形frame
    public void setFrame(RectF rect) {
        // Rotation and scale are reset, and matrix is rebuilt as a pure translation to the new
        // top-left. _bounds keeps its left and top; only its right and bottom take the new size.
        // The Java center and the native rect come from the same x, y, width and height.
        float x = rect.left;
        float y = rect.top;
        float width = rect.right - rect.left;
        float height = rect.bottom - rect.top;
        _bounds.right = width;
        _bounds.bottom = height;
        _center.x = width / 2.0f + x;
        _center.y = height / 2.0f + y;
        _translation.x = x;
        _translation.y = y;
        _angle = 0.0f;
        _scale = 1.0f;
        matrix.reset();
        matrix.postTranslate(rect.left, rect.top);
        ZYNativeLib.mosaicSetRect(getNode(), x, y, width, height);
        ZYUIUtils.reflushMosaic();
    }

    // 设置中心点
    public void setCenter(float x, float y) {
        // Working from the delta to the old center moves translation and matrix by the same
        // amount. For example, center (60, 45) to (70, 45) gives moveX 10, and translation x goes
        // from 10 to 20.
        float moveX = x - _center.x;
        float moveY = y - _center.y;
        _center.x = x;
        _center.y = y;
        _translation.x += moveX;
        _translation.y += moveY;
        matrix.postTranslate(moveX, moveY);
        ZYNativeLib.mosaicSetCenter(getNode(), x, y);
        ZYUIUtils.reflushMosaic();
    }

    /**
     * This is a relative move with the same bookkeeping as setCenter, the delta given directly.
     */
    public void move(float dx, float dy) {
        _center.x += dx;
        _center.y += dy;
        _translation.x += dx;
        _translation.y += dy;
        matrix.postTranslate(dx, dy);
        ZYNativeLib.mosaicSetCenter(getNode(), _center.x, _center.y);
        ZYUIUtils.reflushMosaic();
    }
    // 角度
    public void setAngle(float angle) {
    }
    public void rotateAngle(float angle) {
    }
    // 设置缩放/平移
    public void setScale(float scale) {
    }
    public void scale(float scale) {
    }
    /**
     * Absolute translation: matrix first undoes the old translation and then applies the new one,
     * and the center is rebuilt from the bounds' midpoint. Example: bounds 100x50 at the origin
     * with (10, 20) give center (60, 45).
     */
    public void setTranslation(float tx, float ty) {
        matrix.postTranslate(-_translation.x, -_translation.y);
        _translation.x = tx;
        _translation.y = ty;
        _center.x = _bounds.left + (_bounds.right - _bounds.left) / 2.0f + tx;
        _center.y = _bounds.top + (_bounds.bottom - _bounds.top) / 2.0f + ty;
        matrix.postTranslate(tx, ty);
        ZYNativeLib.mosaicSetCenter(getNode(), _center.x, _center.y);
        ZYUIUtils.reflushMosaic();
    }
    /**
     * Identical to move: center, translation and matrix shift by the same offset before the native
     * center is updated.
     */
    public void translation(float tx, float ty) {
        _center.x += tx;
        _center.y += ty;
        _translation.x += tx;
        _translation.y += ty;
        matrix.postTranslate(tx, ty);
        ZYNativeLib.mosaicSetCenter(getNode(), _center.x, _center.y);
        ZYUIUtils.reflushMosaic();
    }

    private void update(float time) {
    }

    public void cancelRunningState() {}
    // 从父视图移除
    public void removeFromSuperView() {
        // This method itself leaves the node handle in place, unlike recycleNode, which resets it
        // to 0.
        ZYUIUtils.removeMosaicSticker(this);
    }

    // 设置隐藏
    public void setHidden(boolean hidden) {
        // The hidden flag is stored for isVisible and sent to the node.
        _hidden = hidden;
        ZYNativeLib.mosaicSetHidden(getNode(), hidden);
        ZYUIUtils.reflushMosaic();
    }

    public void setAlpha(float alpha) {
        _alpha = alpha;
        ZYNativeLib.mosaicSetAlpha(getNode(), alpha);
        ZYUIUtils.reflushMosaic();
    }
    public void setBackgroundColor(float r, float g, float b, float a) {
    }
    public void setClipToBounds(boolean clipToBounds) {
    }
    public void addSubview(ZYSticker view) {
        // do nothing
    }
    public void removeSubview(ZYSticker view) {
        // do nothing
    }
    public void insertSubviewAboveView(ZYSticker aView, ZYSticker belowView) {
        // do nothing
    }
    public void insertSubviewBelowView(ZYSticker aView, ZYSticker belowView) {
        // do nothing
    }
    public void insertSubviewAtIndex(ZYSticker aView, int index) {
        // do nothing
    }
    public void bringSubviewToFront(ZYSticker view) {
        // do nothing
    }
    public void bringToFront() {
    }
    // 安装动画
    public void setAnimation(ZYUIAnimation animation) {
        if (_animation != null && _animation != animation) {    // 释放原来的动画
            _animation.release();
            _animation = null;
        }

        _animation = animation;

        // A null animation is sent to the node as 0L to detach it. Installing the same instance
        // again skips the release above, so it stays alive.
        if (_animation != null) {
            ZYNativeLib.mosaicSetAnimation(getNode(), animation.getAnimation());
        }
        else {
            ZYNativeLib.mosaicSetAnimation(getNode(), 0L);
        }
    }
    /**
     * True while an animation is installed; it is cleared by setAnimation(null) or recycleNode.
     */
    public boolean isContainAnimation() {
        return _animation != null;
    }
    // 动画开始
    public void startAnimation() {
    }
    // 动画结束
    public void endAnimation() {
    }
    public void resetAnimation() {
    }

    // 是否可见
    public boolean isVisible() {
        // A hidden sticker is never visible. While the timeline is enabled, a time outside the
        // window or an alpha below 0.01 also counts as invisible.
        if (_hidden) {
            return false;
        }
        if (ZYUIUtils.isTimelineEnable()) {
            float currentTime = ZYUIUtils.timelineCurrentTime();
            if (currentTime < _startTime || currentTime > _endTime || _alpha < 0.01f) {
                return false;
            }
        }
        return true;
    }

    /** 设置动画时间线
     * @param start -- 开始时间
     * @param end  -- 结束时间
     */
    public void setTimeline(float start, float end) {
        // The stored window drives isVisible, and the node gets the same start and end.
        _startTime = start;
        _endTime = end;
        ZYNativeLib.mosaicSetTimeline(getNode(), start, end);
        ZYUIUtils.reflushMosaic();
    }

    /**
     * Teardown order: end the animation, release it, then pass the node to ZYUIUtils.removeMosaic
     * before the handle is reset to 0. Later native calls from this sticker then pass 0.
     */
    public void recycleNode() {
        endAnimation();
        if (_animation != null) {
            _animation.release();
            _animation = null;
        }
        ZYUIUtils.removeMosaic(getNode());
        setNode(0);
    }
}
