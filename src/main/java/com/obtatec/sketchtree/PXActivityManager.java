/*
 * Lazily created process-wide singleton that remembers the current Activity through a
 * WeakReference, so holding it does not keep that Activity alive. getCurrentActivity returns null
 * when none was set, it was cleared with null, or the Activity was collected. onTerminate drops
 * the instance; the next manager() call builds a fresh, empty one.
 */
package com.obtatec.sketchtree;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class PXActivityManager {

    private static PXActivityManager _activityManager = null;

    private WeakReference<Activity> mCurrentActivityWeakRef = null;

    public static PXActivityManager manager() {
        if (null == _activityManager) {
            _activityManager = new PXActivityManager();
        }
        return _activityManager;
    }

    public static void onTerminate() {
        if (_activityManager != null) {
            _activityManager.mCurrentActivityWeakRef = null;
        }
        _activityManager = null;
    }

    public Activity getCurrentActivity() {
        Activity currentActivity = null;
        if (mCurrentActivityWeakRef != null) {
            currentActivity = mCurrentActivityWeakRef.get();
        }
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        if (activity != null) {
            mCurrentActivityWeakRef = new WeakReference<>(activity);
        } else {
            mCurrentActivityWeakRef = null;
        }
    }
}
