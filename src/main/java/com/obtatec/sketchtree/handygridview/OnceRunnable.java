package com.obtatec.sketchtree.handygridview;

import android.view.View;

/**
 * Just run once, even though post multiple times. If you want to post again, remove callback first.
 */
public abstract class OnceRunnable implements Runnable {

    private boolean mScheduled;

    /**
     * Called after been scheduled at the expected time.
     */
    public abstract void onRun();

    @Override
    public final void run() {
        onRun();
        // Flag clears only after onRun returns, so posting from inside onRun is ignored.
        mScheduled = false;
    }

    public void postSelf(View v) {
        postDelaySelf(v, 0);
    }

    public void postDelaySelf(View v, int delayMillis) {
        // Repeat posts while scheduled are dropped, even with another delay or View.
        if (!mScheduled) {
            v.postDelayed(this, delayMillis);
            mScheduled = true;
        }
    }

    public void removeSelf(View v) {
        // Clears the flag so the next post can schedule again.
        mScheduled = false;
        v.removeCallbacks(this);
    }
}
