/*
 * Holds frame-pacing state with a 30 fps default frame rate and zeroed timestamps. Its preRender
 * method accepts an interval and a transition flag but has an empty body.
 */
package com.zy.videoeditor;

// 转场渲染控制
public class IHTransitionSpeedControl {
    private static final long ONE_MILLION = 1000000L;

    private long mPrevPresentUsec;
    private long mPrevMonoUsec;
    private long mFixedFrameDurationUsec;
    private float mFrameRate = 30.0f;
    private float mGlobalTime = 0.0f;
    private boolean mTransition = false;

    public IHTransitionSpeedControl() {
        mPrevPresentUsec = 0;
        mPrevMonoUsec = 0;
        mFixedFrameDurationUsec = 0;
    }

    public void preRender(float interval, boolean transition){
    }
}
