/*
 * Runs a permission request inside a headless fragment and reports one outcome to a Callback.
 * Builder.show adds or reuses the fragment under a fixed tag. getPermissions then hands the chosen
 * Permission to the dispatcher, which calls back into the show* methods for the granted,
 * rationale, denied and never-ask cases. The rationale and denied cases show a non-cancelable
 * dialog offering cancel or settings, and never-ask opens the app's settings screen. mPermission,
 * mCallback, mMessage and mBackFromSettings carry state across these steps, and the settings round
 * trip returns through onActivityResult.
 */
package com.obtatec.permission;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.Objects;

import permissions.dispatcher.PermissionRequest;

public class PermissionTool extends Fragment {
    private static final String TAG = "permission_tool";
    /**
     * This field and mCallback are set directly by the Builder, not through fragment arguments. A
     * fragment the framework recreates therefore has them null, and getPermissions does nothing
     * until show() sets them again.
     */
    private Permission mPermission;
    private Callback mCallback;
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String R_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String W_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String R_PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final String RECORD = Manifest.permission.RECORD_AUDIO;
    private static final String MIC = Manifest.permission.RECORD_AUDIO;
    /**
     * The one rationale dialog that may be showing; showRationalDialog replaces it each time it
     * runs, and cancel() dismisses it.
     */
    private AlertDialog mRationalDialog;
    /**
     * Caller text for the dialog; when it is null or empty, getMessage supplies a per-permission
     * string.
     */
    private String mMessage;
    /**
     * True only between returning from the settings screen and the next outcome, so that a
     * still-refused permission reports denial instead of opening settings again.
     */
    private boolean mBackFromSettings;

    /**
     * Collects a request and hands it to a PermissionTool fragment; the permission is required,
     * while the message and callback may be null.
     */
    public static class Builder {
        private final Permission mPermission;
        private Callback mCallback;
        private final String mMessage;

        public Builder(Permission permission) {
            this(permission, null);
        }

        public Builder(Permission permission, String message) {
            // Fails fast with NullPointerException, so a tool set up by the Builder never holds a
            // null permission.
            mPermission = Objects.requireNonNull(permission);
            mMessage = message;
        }

        public Builder setCallback(Callback mCallback) {
            this.mCallback = mCallback;
            return this;
        }

        /**
         * If the manager is destroyed the call does nothing, and the callback never fires.
         */
        public void show(FragmentManager fragmentManager) {
            if (fragmentManager.isDestroyed()) return;
            Fragment fragment = fragmentManager.findFragmentByTag(TAG);
            // A tool already added under TAG is reused: its fields are overwritten and the check
            // starts at once, because its onActivityCreated has already run. A request still
            // pending on it loses its old callback.
            if (fragment != null) {
                PermissionTool tool = (PermissionTool) fragment;
                tool.mCallback = this.mCallback;
                tool.mPermission = mPermission;
                tool.mMessage = mMessage;
                tool.getPermissions();
            } else {
                PermissionTool tool = new PermissionTool();
                tool.mCallback = this.mCallback;
                tool.mPermission = mPermission;
                tool.mMessage = mMessage;
                // The new tool starts its check from onActivityCreated once it is attached;
                // committing with state loss lets show() run even after the host has saved its
                // state.
                fragmentManager.beginTransaction().add(tool, TAG).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Starts the first check for a newly added tool, once the host activity exists for the
     * dispatcher's getActivity() calls.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getPermissions();
    }

    /**
     * Dismisses the dialog so it does not stay on screen after the fragment is gone; the callback
     * is not told.
     */
    @Override
    public void onDestroy() {
        cancel();
        super.onDestroy();
    }

    /**
     * Clears the settings flag so a later request on this reused tool starts fresh, dismisses any
     * dialog, then reports success.
     */
    private void callbackPermissionGranted() {
        mBackFromSettings = false;
        cancel();
        if(mCallback != null) {
            mCallback.onPermissionGranted();
        }
    }

    /**
     * Dismisses any dialog and reports denial; both callers have already cleared mBackFromSettings
     * by this point.
     */
    private void callbackPermissionDenied() {
        cancel();
        if(mCallback != null) {
            mCallback.onPermissionDenied();
        }
    }

    /**
     * Hands the system's answer to the dispatcher, which matches the request code to a permission
     * set and picks the granted, never-ask or denied path.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionToolPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private void getPermissions() {
        if (mPermission == null) {
            return;
        }
        // Each case starts the dispatcher check for its set. Calling this again, as happens after
        // settings, re-runs the whole check from the current grant state.
        switch (mPermission) {
            case CAMERA_GROUP:
                getCameraGroupPermission();
                break;
            case STORAGE:
                getStoreagePermission();
                break;
            case PHONE:
                getPhonePermission();
                break;
            case LOCATION:
                getLocationPermission();
                break;
            case CAMERA:
                getCameraPermission();
                break;
            case RECORD:
                getRecordPermission();
                break;
            default:
                break;
        }

    }

    /**
     * Fallback dialog text; CAMERA and CAMERA_GROUP share the camera rationale string.
     */
    private String getMessage() {
        if (mPermission == null) return "";
        switch (mPermission) {
            case CAMERA_GROUP:
                return getString(R.string.permission_camera_rationale);
            case STORAGE:
                return getString(R.string.permission_storage_rationale);
            case PHONE:
                return getString(R.string.permission_phone_rationale);
            case LOCATION:
                return getString(R.string.permission_location_rationale);
            case CAMERA:
                return getString(R.string.permission_camera_rationale);
            case RECORD:
                return getString(R.string.permission_record_rationale);
            default:
                return "";
        }
    }

    /**
     * Serves both the rationale and the denied cases, so from here the user can only choose cancel
     * or settings; the system prompt is not shown again from this dialog.
     */
    private void showRationalDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Dismisses any earlier dialog so only one is on screen, and clears the flag so the
        // settings button opens settings rather than reporting denial.
        cancel();
        mBackFromSettings = false;
        mRationalDialog = new AlertDialog.Builder(
                activity,
                R.style.Theme_AppCompat_Light_Dialog_Alert)
                .create();
        // Not cancelable, so back presses and outside taps cannot close it without a callback;
        // only the two buttons end it.
        mRationalDialog.setCancelable(false);
        mRationalDialog.show();
        // Set after show() so that the custom layout replaces the content the dialog installs when
        // first shown. The message, cancel and settings views all come from this layout.
        mRationalDialog.setContentView(R.layout.fragment_permission_tool);
        if (TextUtils.isEmpty(mMessage)) {
            ((TextView) mRationalDialog.findViewById(R.id.message)).setText(getMessage());
        } else {
            ((TextView) mRationalDialog.findViewById(R.id.message)).setText(mMessage);
        }
        mRationalDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
                // Besides a refusal right after returning from settings, this is the only path
                // that reports denial to the callback. Any other denial re-shows this dialog or
                // opens settings.
                callbackPermissionDenied();
            }
        });
        // Opens the app's settings page. The flag was cleared when the dialog was built, so this
        // launches settings whenever an activity is attached.
        mRationalDialog.findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
                toAppDetailsSettings();
            }
        });
    }

    /**
     * Does nothing when no dialog exists or it is already closed, so it can be called repeatedly.
     */
    private void cancel() {
        if (mRationalDialog != null && mRationalDialog.isShowing()) {
            mRationalDialog.cancel();
        }
    }

    /**
     * Reached from the never-ask path and the settings button. Example: the user opens settings
     * and returns without granting, and the check lands on never-ask again. The flag is now true,
     * so denial is reported instead of looping back to settings.
     */
    private void toAppDetailsSettings() {
        if (mBackFromSettings) {
            mBackFromSettings = false;
            callbackPermissionDenied();
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        // Builds a package URI naming this app, so the settings screen opens on its details page.
        Uri packageUri = Uri.fromParts("package", activity.getPackageName(), null);
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
        // onActivityResult matches 789, which differs from the dispatcher's permission request
        // codes 0 to 5.
        startActivityForResult(intent, 789);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the app settings screen: check the permission again
        if (requestCode == 789) {
            // Set before the re-check so that a never-ask result reports denial rather than
            // reopening settings.
            mBackFromSettings = true;
            getPermissions();
        }
    }

    /**
     * The granted targets, one per permission set, all lead to callbackPermissionGranted.
     */
    void showCamera() {
        callbackPermissionGranted();
    }

    /**
     * The PermissionRequest is not kept; the tool's dialog stands in for the system prompt.
     */
    void showRationalForCamera(PermissionRequest request) {
        showRationalDialog();
    }

    void showDeniedForCamera() {
        showRationalDialog();
    }

    /**
     * A refusal with no rationale due, such as never-ask, leads to the settings screen.
     */
    void showNeverAskForCamera() {
        toAppDetailsSettings();
    }


    void showCameraGroup() {
        callbackPermissionGranted();
    }

    void showRationalForCameraGroup(PermissionRequest request) {
        showRationalDialog();
    }

    void showDeniedForCameraGroup() {
        showRationalDialog();
    }

    void showNeverAskForCameraGroup() {
        toAppDetailsSettings();
    }


    void showStoreage() {
        callbackPermissionGranted();
    }

    void showRationalForStoreage(PermissionRequest request) {
        showRationalDialog();
    }

    void showDeniedForStoreage() {
        showRationalDialog();
    }

    void showNeverAskForStoreage() {
        toAppDetailsSettings();
    }


    void showPhone() {
        callbackPermissionGranted();
    }

    void showRationalForPhone(PermissionRequest request) {
        showRationalDialog();
    }

    void showDeniedForPhone() {
        showRationalDialog();
    }

    void showNeverAskForPhone() {
        toAppDetailsSettings();
    }

    void showLocation() {
        callbackPermissionGranted();
    }

    void showRationalForLocation(PermissionRequest request) {
        showRationalDialog();
    }

    void showDeniedForLocation() {
        showRationalDialog();
    }

    void showNeverAskForLocation() {
        toAppDetailsSettings();
    }

    void showRecord() {
        callbackPermissionGranted();
    }

    void showRationalForRecord(PermissionRequest request) {
        showRationalDialog();
    }

    /**
     * Spelled with a capital C; the dispatcher calls it by this exact name for the record set.
     */
    void showDeniedForReCord() {
        showRationalDialog();
    }

    void showNeverAskForRecord() {
        toAppDetailsSettings();
    }


    /**
     * Entry points used by getPermissions; each starts the matching dispatcher check with this
     * fragment as the target.
     */
    void getCameraPermission() {
        PermissionToolPermissionsDispatcher.showCameraWithPermissionCheck(this);
    }

    void getCameraGroupPermission() {
        PermissionToolPermissionsDispatcher.showCameraGroupWithPermissionCheck(this);
    }

    void getStoreagePermission() {
        PermissionToolPermissionsDispatcher.showStoreageWithPermissionCheck(this);
    }

    void getPhonePermission() {
        PermissionToolPermissionsDispatcher.showPhoneWithPermissionCheck(this);
    }

    void getLocationPermission() {
        PermissionToolPermissionsDispatcher.showLocationWithPermissionCheck(this);
    }

    void getRecordPermission() {
        PermissionToolPermissionsDispatcher.showRecordWithPermissionCheck(this);
    }

}
