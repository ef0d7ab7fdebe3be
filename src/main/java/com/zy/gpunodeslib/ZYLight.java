/*
 * Base for stickers that stand for lights in the native scene. Each subclass builds its own native
 * light node through createLightNode, and the sticker view callbacks here become native light
 * calls instead of drawing. Positions arrive in preview pixels and are mapped into a shared light
 * coordinate system. That system is stored by setLightCoordinateSystem and read back on every
 * move, so it should be set before lights are placed. Changes that need a redraw go through
 * ZYUIUtils.updateSticker.
 */
package com.zy.gpunodeslib;

import android.graphics.RectF;
import android.util.SizeF;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class ZYLight extends ZYSticker {
    @Retention(RetentionPolicy.SOURCE)
    public @interface LightType {
        int LightTypeUndefined = -1;
        int LightTypeAmbientLight = 0;
        int LightTypeDirectLight = 1;
        int LightTypePointLight = 2;
        int LightTypeSpotLight = 3;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface LightMode {
        int LightModeNight = 0;
        int LightModeDay = 1;
    }

    /**
     * After ZYSticker has set things up from the rect, the stored center is passed through
     * setCenter once more.
     */
    public ZYLight(RectF rect) {
        super(rect);
        setCenter(_center.x, _center.y);
    }

    /**
     * Static and shared by all lights: the rect is stored natively as origin plus size (left, top,
     * width, height). For example, RectF(-1, -1, 1, 1) is stored as -1, -1, 2, 2.
     */
    public static void setLightCoordinateSystem(RectF rect) {
        ZYNativeLib.lightSetCoordinateSystem(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
    }

    /**
     * These fields are plain Java state; assigning them calls nothing native in this class.
     */
    public int lightType = LightType.LightTypeUndefined;

    @LightMode
    public int lightMode = LightMode.LightModeDay;

    public int lightID = 0;

    public ColorF lightColor = new ColorF(1.0f);

    public float lightStrength = 1.0f;

    @Override
    public void uiInit() {
        super.uiInit();
        _type = StickerType.StickerTypeLight;
    }

    @Override
    public long createViewNodeWithRect(RectF rect) {
        // Node creation is left to subclasses, so each light kind builds its own native node.
        return createLightNode(rect);
    }

    public abstract long createLightNode(RectF rect);

    /**
     * Both display requests only ask ZYUIUtils to update this sticker.
     */
    @Override
    public void setNeedDisplay() {
        ZYUIUtils.updateSticker(this);
    }

    @Override
    public void needDisplay() {
        ZYUIUtils.updateSticker(this);
    }

    /**
     * Only the frame's center is sent. It is taken as a fraction of the preview bound size, scaled
     * by the light-space size (coords[2], coords[3]) and offset by its origin (coords[0],
     * coords[1]). Example: preview 1000x500, light space (-1, -1, 2, 2), frame at 250,100 sized
     * 100x100. The center (300, 150) maps to x = 0.3*2-1 = -0.4 and y = 0.3*2-1 = -0.4. A zero
     * preview size gives infinite or NaN coordinates.
     */
    @Override
    public void viewNodeSetFrame(RectF rectf) {
        float x = rectf.left;
        float y = rectf.top;
        float width = rectf.right - rectf.left;
        float height = rectf.bottom - rectf.top;
        SizeF preview = ZYUIUtils.getBoundSize();
        float[] coords = new float[4];
        ZYNativeLib.lightGetCoordinateSystem(coords);
        float centerx = (x + width / 2.0f) / preview.getWidth() * coords[2] + coords[0];
        float centery = (y + height / 2.0f) / preview.getHeight() * coords[3] + coords[1];
        ZYNativeLib.lightSetCenter(getNode(), centerx, centery);
        ZYUIUtils.updateSticker(this);
    }

    /**
     * This is the same mapping as viewNodeSetFrame, but it skips updateSticker, so the native
     * center moves without a redraw request.
     */
    @Override
    public void viewNodeInvalidateFrame(RectF rectf) {
        float x = rectf.left;
        float y = rectf.top;
        float width = rectf.right - rectf.left;
        float height = rectf.bottom - rectf.top;
        SizeF preview = ZYUIUtils.getBoundSize();
        float[] coords = new float[4];
        ZYNativeLib.lightGetCoordinateSystem(coords);
        float centerx = (x + width / 2.0f) / preview.getWidth() * coords[2] + coords[0];
        float centery = (y + height / 2.0f) / preview.getHeight() * coords[3] + coords[1];
        ZYNativeLib.lightSetCenter(getNode(), centerx, centery);
    }

    /**
     * This is the same mapping, with the center given directly instead of derived from a frame,
     * and no redraw request.
     */
    @Override
    public void viewNodeSetCenter(float x, float y) {
        SizeF preview = ZYUIUtils.getBoundSize();
        float[] coords = new float[4];
        ZYNativeLib.lightGetCoordinateSystem(coords);
        float centerx = x / preview.getWidth() * coords[2] + coords[0];
        float centery = y / preview.getHeight() * coords[3] + coords[1];
        ZYNativeLib.lightSetCenter(getNode(), centerx, centery);
    }

    @Override
    public void viewNodeSetHidden(boolean hidden) {
        ZYNativeLib.lightSetHidden(getNode(), hidden);
    }

    @Override
    public void viewNodeRemoveFromSuperView() {
        ZYNativeLib.lightRemove(getNode());
        ZYUIUtils.updateSticker(this);
    }

    @Override
    public void viewNodeUIUpdate() {
        ZYUIUtils.updateSticker(this);
    }

    /**
     * A light has only a center here, so angle and scale are ignored.
     */
    @Override
    public void viewNodeSetAngle(float angle) {
    }

    @Override
    public void viewNodeSetScale(float scale) {
    }

    @Override
    public void viewNodeSetAnimation(long animation) {
        ZYNativeLib.lightSetAnimation(getNode(), animation);
    }

    /**
     * Restoring state is done by ending the native animation, the same call as
     * viewNodeEndAnimation.
     */
    @Override
    public void viewNodeRestoreState() {
        ZYNativeLib.lightEndAnimation(getNode());
    }

    @Override
    public void viewNodeSetTimeline(float startTime, float endTime) {
        ZYNativeLib.lightSetTimeline(getNode(), startTime, endTime);
    }

    @Override
    public void viewNodeStartAnimation() {
        ZYNativeLib.lightStartAnimation(getNode());
    }

    @Override
    public void viewNodeEndAnimation() {
        ZYNativeLib.lightEndAnimation(getNode());
    }

    /**
     * Plain time updates are ignored; animation time arrives through viewNodeUpdateAnimationTime.
     */
    @Override
    public void viewNodeUpdateTime(float time) {
    }

    @Override
    public void viewNodeUpdateAnimationTime(float time) {
        ZYNativeLib.lightAnimationUpdateTime(getNode(), time);
    }

    @Override
    public void viewNodeApplyAnimation() {
        ZYUIUtils.applyUpdateAnimation(this);
    }

    @Override
    public boolean viewNodeIsAnimationEndAtTime(float time) {
        return ZYNativeLib.lightIsAnimationEndedAtTime(getNode(), time);
    }

    /**
     * A light takes no subviews, so every hierarchy call is empty.
     */
    @Override
    public void addSubview(ZYSticker view) {

    }

    @Override
    public void removeSubview(ZYSticker view) {

    }

    @Override
    public void removeAllSubviews() {

    }

    @Override
    public void insertSubviewAboveView(ZYSticker aView, ZYSticker belowView) {

    }

    @Override
    public void insertSubviewBelowView(ZYSticker aView, ZYSticker belowView) {

    }

    @Override
    public void insertSubviewAtIndex(ZYSticker aView, int index) {

    }

    @Override
    public void bringSubviewToFront(ZYSticker view) {

    }

    @Override
    public void bringToFront() {

    }

    /**
     * Alpha, background and clipping are ignored for a light; isVisible below does not look at
     * alpha either.
     */
    @Override
    public void setAlpha(float alpha) {

    }

    @Override
    public void setBackgroundColor(float r, float g, float b, float a) {

    }

    @Override
    public void setClipToBounds(boolean clipToBounds) {

    }

    @Override
    public boolean isVisible() {
        // A hidden light is never visible; the time window counts only while the timeline is
        // enabled. Unlike the mosaic, alpha is not checked.
        if (_hidden) {
            return false;
        }
        if (ZYUIUtils.isTimelineEnable()) {
            float currentTime = ZYUIUtils.timelineCurrentTime();
            if (currentTime < _startTime || currentTime > _endTime) {
                return false;
            }
        }
        return true;
    }
}
