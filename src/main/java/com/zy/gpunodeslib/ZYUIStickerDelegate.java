/*
 * Interface of view-node callbacks that take plain values or long handles. It covers frame,
 * center, scale and angle setters, visibility, alpha and clipping, edits to the subview hierarchy
 * addressed by handle or index, and an animation lifecycle of set, start, apply and end driven by
 * float times.
 */
package com.zy.gpunodeslib;

import android.graphics.RectF;

public interface ZYUIStickerDelegate {

    void viewNodeSetBackgroundColor(float r,float g,float b,float a);

    void viewNodeSetFrame(RectF frame);
    void viewNodeSetCenter(float x,float y);
    void viewNodeSetScale(float scale);
    void viewNodeSetAngle(float angle);

    void viewNodeInvalidateFrame(RectF rect);

    void viewNodeSetNeedDisplay();

    ////////////////
    //配置UIView的子类
    void viewNodeSetClipToBounds(boolean flag_clips);
    void viewNodeSetHidden(boolean flag_hidden);
    void viewNodeSetAlpha(float alpha);

    void viewNodeAddSubview(long node);
    void viewNodeRemoveAllSubviews();
    void viewNodeBringSubviewToFront(long node);
    void viewNodeInsertSubviewAboveView(long subview,long siblingSubview);
    void viewNodeInsertSubviewBelowView(long subview,long siblingSubview);
    void viewNodeInsertSubviewAtIndex(long subview,int atIndex);
    void viewNodeRemoveFromSuperView();
    void viewNodeRemoveSubview(long subview);

    ///////////////////////////
    //动画
    void viewNodeSetAnimation(long animation);
    void viewNodeStartAnimation();
    void viewNodeApplyAnimation();
    void viewNodeEndAnimation();
    /**
     * Answers for a given time, so the caller polls for completion rather than being called back.
     */
    boolean viewNodeIsAnimationEndAtTime(float time);
    /**
     * Sets a span as a start and a length, while the update methods that follow take a single time
     * point.
     */
    void viewNodeSetTimeline(float startTime, float length);
    void viewNodeUpdateTime(float time);
    void viewNodeUpdateAnimationTime(float time);
    void viewNodeRelease(long node);

    void viewNodeUIUpdate();
    /////////////////
    void viewNodeRestoreState();
    void viewNodeNeedDisplay();
}
