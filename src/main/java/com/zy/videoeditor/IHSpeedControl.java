/*
 * Paces frame presentation against the monotonic system clock, System.nanoTime. preRender anchors
 * a timeline at the first frame, then sleeps until each later frame's due time and moves the
 * anchor on by one frame. desiredPts and isLagOfTimestamp compare a timestamp with that anchor to
 * tell whether a frame is early or late. start clears the anchor so that the next preRender begins
 * a fresh timeline.
 */
package com.zy.videoeditor;

import android.util.Log;

public class IHSpeedControl {
    private static final String TAG = "SpeedControl";
    private static final long ONE_MILLION = 1000000L;
    private static final boolean CHECK_SLEEP_TIME = false;

    private long mPrevPresentUsec;
    private long mPrevMonoUsec;
    /**
     * When nonzero, each preRender advances by this many microseconds whatever the frame
     * timestamps are.
     */
    private long mFixedFrameDurationUsec;

    public IHSpeedControl() {
        mPrevPresentUsec = 0;
        mPrevMonoUsec = 0;
        mFixedFrameDurationUsec = 0;
    }

    /**
     * For example, 30 fps gives 33333 µs. An fps of 0 throws ArithmeticException from the integer
     * division.
     */
    public void setFixedPlaybackRate(int fps) {
        mFixedFrameDurationUsec = ONE_MILLION / fps;
    }

    public void start() {
        mPrevMonoUsec = 0;
        mPrevPresentUsec = 0;
    }

    /**
     * Maps pts onto wall time relative to the anchor. If that moment is more than half a frame
     * ahead of now, it returns the previous pts plus one frame instead. At 25 fps (40000 µs
     * frames), with the previous pts 0 anchored at T, pts 80000 and now T+40000, the frame is
     * 40000 µs early, which exceeds 20000, so 40000 is returned.
     */
    public long desiredPts(long pts, int fps) {
        // 若pts超前系统时间半帧以上，则返回上一帧之后一帧的pts
        if (mPrevMonoUsec == 0) {
            return pts;
        } else {
            long frameUsec = ONE_MILLION / fps;
            long desiredUsec = mPrevMonoUsec + (pts - mPrevPresentUsec);
            long nowUsec = System.nanoTime() / 1000;
            if (desiredUsec - nowUsec > frameUsec / 2) {
                return mPrevPresentUsec + frameUsec;
            }
        }

        return pts;
    }

    /**
     * True when now is at least one full frame past the moment pts should have appeared. Before
     * the first preRender, this returns false and desiredPts returns pts unchanged.
     */
    public boolean isLagOfTimestamp(long pts, int fps) {
        if (mPrevMonoUsec == 0) {
            return false;
        } else {
            long frameUsec = ONE_MILLION / fps;
            long desiredUsec = mPrevMonoUsec + (pts - mPrevPresentUsec);
            long nowUsec = System.nanoTime() / 1000;
            if (nowUsec >= desiredUsec + frameUsec) {
                return true;
            }
        }

        return false;
    }

    public void preRender(long presentationTimeUsec) {
        if (mPrevMonoUsec == 0) {
            mPrevMonoUsec = System.nanoTime() / 1000;
            mPrevPresentUsec = presentationTimeUsec;
        } else {

            // 固定帧率时使用固定帧间隔，否则使用时间戳差值
            long frameDelta = mFixedFrameDurationUsec;
            if (frameDelta == 0) {
                frameDelta = presentationTimeUsec - mPrevPresentUsec;
            }
            // A negative delta becomes 0 so there is no wait, and any gap over 10 s is cut to 5 s.
            if (frameDelta < 0) {
                Log.w(TAG, "Weird, video times went backward");
                frameDelta = 0;
            } else if (frameDelta == 0) {
                Log.i(TAG, "Warning: current frame and previous frame had same timestamp");
            } else if (frameDelta > 10 * ONE_MILLION) {
                Log.i(TAG, "Inter-frame pause was " + (frameDelta / ONE_MILLION) +
                        "sec, capping at 5 sec");
                frameDelta = 5 * ONE_MILLION;
            }

            long desiredUsec = mPrevMonoUsec + frameDelta;
            long nowUsec = System.nanoTime() / 1000;
            // Sleeps in slices of at most 0.5 s and rereads the clock after each one, because a
            // sleep can end early or be interrupted. It stops once within 100 µs of the target.
            while (nowUsec < (desiredUsec - 100)) {
                // 这里设置循环，如果太多等待停留在睡眠上，则将时间保持在整个帧范围内
                // 确认时间误差最大 0.1ms 时间
                long sleepTimeUsec = desiredUsec - nowUsec;
                if (sleepTimeUsec > 500000) {
                    sleepTimeUsec = 500000;
                }

                try {
                    // Splits microseconds into milliseconds plus nanoseconds; for example, 1234 µs
                    // becomes 1 ms and 234000 ns.
                    Thread.sleep(sleepTimeUsec / 1000, (int) (sleepTimeUsec % 1000) * 1000);
                } catch (InterruptedException ie) {
                    // ignore
                }
                nowUsec = System.nanoTime() / 1000;
            }
            // Both values move by the planned delta, not to the actual wake time or the incoming
            // timestamp, so oversleeping on one frame does not push back the schedule for later
            // frames.
            mPrevMonoUsec += frameDelta;
            mPrevPresentUsec += frameDelta;
        }
    }
}
