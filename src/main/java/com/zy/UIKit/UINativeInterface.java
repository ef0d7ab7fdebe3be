/*
 * Declares the operations a UIObject's data layer must provide: changing the sub-object hierarchy,
 * display requests, the animation timeline and timing, geometry, three content layers, and
 * appearance properties such as shadow, border, alpha and corner radius.
 */
package com.zy.UIKit;

import android.graphics.Bitmap;
import android.graphics.RectF;

public interface UINativeInterface {
    /**
     * Hierarchy edits; the insert variants place subUi relative to another given UI object, or at
     * an index in the sub-object order.
     */
    void dataAddSubUi(UIObject subUi);
    void dataInsertSubUiAboveUi(UIObject subUi, UIObject aboveUi);
    void dataInsertSubUiBelowUi(UIObject subUi, UIObject belowUi);
    void dataInsertSubUiAtIndex(UIObject subUi, int index);
    boolean dataContainSubUi(UIObject subUi);
    void dataBringSubUiToFront(UIObject subUi);
    void dataRemoveSubUi(UIObject subUi);
    void dataRemoveFromSuperUi();
    void dataBringToFront();
    void dataRemoveAllSubUis();
    void dataDisplay();
    void dataSetNeedDisplay();
    void dataDisplayIfNeed();
    void dataStartAnimation();
    void dataEndAnimation();
    void dataApplyAnimation();
    /**
     * The timeline is a start time plus a duration, both floats; dataIsAnimationEndAtTime answers
     * whether the animation is over at a given time.
     */
    void dataSetTimeline(float startTime, float duration);
    void dataUpdateTime(float time);
    void dataUpdateAnimationTime(float time);
    boolean dataIsAnimationEndAtTime(float time);
    void dataSetAnimation(UIAnimation animation);
    void dataSetFrame(RectF frame);
    void dataSetBounds(RectF bounds);
    void dataSetCenter(float x, float y);
    void dataSetBackgroundColor(float r, float g, float b, float a);
    /**
     * The background, content and foreground layers each take an image as either a Bitmap or a
     * String, plus integer content and rotation modes.
     */
    void dataSetBackgroundContent(Bitmap image);
    void dataSetBackgroundContent(String image);
    void dataSetBackgroundContentMode(int contentMode);
    void dataSetBackgroundRotationMode(int rotateMode);
    void dataSetContent(Bitmap image);
    void dataSetContent(String image);
    void dataSetContentMode(int contentMode);
    void dataSetContentRotationMode(int rotateMode);
    void dataSetForegroundContent(Bitmap image);
    void dataSetForegroundContent(String image);
    void dataSetForegroundContentMode(int contentMode);
    void dataSetForegroundRotationMode(int rotateMode);
    void dataSetAngle(float angle);
    void dataSetScale(float scale);
    void dataSetHidden(boolean hidden);
    void dataSetMaskToBounds(boolean mask);
    void dataSetClipToBounds(boolean clip);
    void dataSetAlpha(float alpha);
    void dataSetShadowColor(float r, float g, float b, float a);
    void dataSetShadowOffset(float x, float y);
    void dataSetShadowRadius(float r);
    void dataSetShadowOpacity(float opacity);
    void dataSetBorderColor(float r, float g, float b, float a);
    void dataSetBorderWidth(float width);
    void dataSetTranslation(float x, float y);
    void dataSetMaskMode(int maskMask);
    void dataSetCornerRadius(float r);

    void dataRestoreState();
}
