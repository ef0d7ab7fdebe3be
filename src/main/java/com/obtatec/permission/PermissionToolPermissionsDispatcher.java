/*
 * Decides, for each permission set, whether the PermissionTool target already holds it, should
 * explain it, or must ask the system. It then maps the system's answer onto the target's granted,
 * never-ask and denied methods. Each set has a fixed permission array and a request code. The
 * *WithPermissionCheck methods start a check, and onRequestPermissionsResult finishes it by
 * switching on that code. Nested PermissionRequest classes let a rationale UI resume or abandon a
 * request without holding the fragment strongly.
 */
package com.obtatec.permission;

import android.Manifest;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PermissionToolPermissionsDispatcher {
    /**
     * Each set pairs an array with a code. The array is both what is checked and what is
     * requested. The code links a request to its branch in onRequestPermissionsResult, so codes
     * must be unique within this class.
     */
    private static final String[] PERMISSION_SHOWCAMERA = new String[]{Manifest.permission.CAMERA};
    private static final int REQUEST_SHOWCAMERA = 0;
    /**
     * Four permissions. The set counts as held only when hasSelfPermissions finds all four, and
     * counts as granted after a request only when every result is granted. Example: storage and
     * camera granted but audio refused leads to the denied or never-ask path.
     */
    private static final String[] PERMISSION_SHOWCAMERAGROUP = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private static final int REQUEST_SHOWCAMERAGROUP = 1;
    private static final String[] PERMISSION_SHOWSTOREAGE = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The codes do not follow enum order (storage is 5, location is 2); only their distinctness
     * matters.
     */
    private static final int REQUEST_SHOWSTOREAGE = 5;
    private static final String[] PERMISSION_SHOWPHONE = new String[]{Manifest.permission.READ_PHONE_STATE};
    private static final int REQUEST_SHOWPHONE = 3;
    private static final String[] PERMISSION_SHOWLOCATION = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final int REQUEST_SHOWLOCATION = 2;
    private static final String[] PERMISSION_SHOWRECORD = new String[]{Manifest.permission.RECORD_AUDIO};
    private static final int REQUEST_SHOWRECORD = 4;

    /**
     * Holds static helpers only and is never instantiated.
     */
    private PermissionToolPermissionsDispatcher() {
    }

    /**
     * Three outcomes, checked in order. If the permission is already held, showCamera runs at
     * once. Otherwise, if the system says an explanation is due, the rationale method receives a
     * request object. Otherwise requestPermissions is called directly, which shows the system
     * prompt on a first request and returns a refusal at once after never-ask.
     */
    static void showCameraWithPermissionCheck(@NonNull PermissionTool target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SHOWCAMERA)) {
            target.showCamera();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCAMERA)) {
            target.showRationalForCamera(new PermissionToolShowCameraPermissionRequest(target));
        } else {
            // Requested through the fragment, so the answer reaches
            // PermissionTool.onRequestPermissionsResult with this code.
            target.requestPermissions(PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA);
        }
    }

    /**
     * Lets a rationale UI resume (proceed) or abandon (cancel) the camera request later.
     */
    private static final class PermissionToolShowCameraPermissionRequest implements PermissionRequest {
        /**
         * Weak, so a pending request does not keep a finished fragment in memory; once the
         * fragment is collected, both methods do nothing.
         */
        private final WeakReference<PermissionTool> weakTarget;

        private PermissionToolShowCameraPermissionRequest(PermissionTool target) {
            this.weakTarget = new WeakReference<PermissionTool>(target);
        }

        @Override
        public void proceed() {
            PermissionTool target = weakTarget.get();
            if (target == null) return;
            // Re-issues the same array and code, so the result still lands in the camera branch.
            target.requestPermissions(PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA);
        }

        @Override
        public void cancel() {
            PermissionTool target = weakTarget.get();
            if (target == null) return;
            // Abandoning counts as a denial and goes to the denied handler, which shows the tool's
            // dialog.
            target.showDeniedForCamera();
        }
    }

    /**
     * The same three-way check as the camera flow, over the four-permission array and code 1.
     */
    static void showCameraGroupWithPermissionCheck(@NonNull PermissionTool target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SHOWCAMERAGROUP)) {
            target.showCameraGroup();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCAMERAGROUP)) {
            target.showRationalForCameraGroup(new PermissionToolShowCameraGroupPermissionRequest(target));
        } else {
            target.requestPermissions(PERMISSION_SHOWCAMERAGROUP, REQUEST_SHOWCAMERAGROUP);
        }
    }

    /**
     * The same resume and abandon hooks as the camera request, bound to the group array and code
     * 1.
     */
    private static final class PermissionToolShowCameraGroupPermissionRequest implements PermissionRequest {
        private final WeakReference<PermissionTool> weakTarget;

        private PermissionToolShowCameraGroupPermissionRequest(PermissionTool target) {
            this.weakTarget = new WeakReference<PermissionTool>(target);
        }

        @Override
        public void proceed() {
            PermissionTool target = weakTarget.get();
            if (target == null) return;
            // Re-requests all four permissions, including any already granted, under code 1.
            target.requestPermissions(PERMISSION_SHOWCAMERAGROUP, REQUEST_SHOWCAMERAGROUP);
        }

        @Override
        public void cancel() {
            PermissionTool target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForCameraGroup();
        }
    }

    /**
     * Storage flow: both read and write storage must be held to skip the prompt; code 5.
     */
    static void showStoreageWithPermissionCheck(@NonNull PermissionTool target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SHOWSTOREAGE)) {
            target.showStoreage();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWSTOREAGE)) {
            target.showRationalForStoreage(new PermissionToolShowStoreagePermissionRequest(target));
        } else {
            target.requestPermissions(PERMISSION_SHOWSTOREAGE, REQUEST_SHOWSTOREAGE);
        }
    }

    /**
     * Resume and abandon hooks for the storage set; proceed re-requests both storage permissions
     * with code 5.
     */
    private static final class PermissionToolShowStoreagePermissionRequest implements PermissionRequest {
        private final WeakReference<PermissionTool> weakTarget;

        private PermissionToolShowStoreagePermissionRequest(PermissionTool target) {
            this.weakTarget = new WeakReference<PermissionTool>(target);
        }

        @Override
        public void proceed() {
            PermissionTool target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_SHOWSTOREAGE, REQUEST_SHOWSTOREAGE);
        }

        @Override
        public void cancel() {
            PermissionTool target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForStoreage();
        }
    }

    /**
     * Phone-state flow over one permission, with request code 3.
     */
    static void showPhoneWithPermissionCheck(@NonNull PermissionTool target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SHOWPHONE)) {
            target.showPhone();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWPHONE)) {
            target.showRationalForPhone(new PermissionToolShowPhonePermissionRequest(target));
        } else {
            target.requestPermissions(PERMISSION_SHOWPHONE, REQUEST_SHOWPHONE);
        }
    }

    /**
     * Resume and abandon hooks for the phone set; cancel leads to showDeniedForPhone and its
     * dialog.
     */
    private static final class PermissionToolShowPhonePermissionRequest implements PermissionRequest {
        private final WeakReference<PermissionTool> weakTarget;

        private PermissionToolShowPhonePermissionRequest(PermissionTool target) {
            this.weakTarget = new WeakReference<PermissionTool>(target);
        }

        @Override
        public void proceed() {
            PermissionTool target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_SHOWPHONE, REQUEST_SHOWPHONE);
        }

        @Override
        public void cancel() {
            PermissionTool target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForPhone();
        }
    }

    /**
     * Location flow over coarse location only, with request code 2.
     */
    static void showLocationWithPermissionCheck(@NonNull PermissionTool target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SHOWLOCATION)) {
            target.showLocation();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWLOCATION)) {
            target.showRationalForLocation(new PermissionToolShowLocationPermissionRequest(target));
        } else {
            target.requestPermissions(PERMISSION_SHOWLOCATION, REQUEST_SHOWLOCATION);
        }
    }

    /**
     * Resume and abandon hooks for the location set, using code 2.
     */
    private static final class PermissionToolShowLocationPermissionRequest implements PermissionRequest {
        private final WeakReference<PermissionTool> weakTarget;

        private PermissionToolShowLocationPermissionRequest(PermissionTool target) {
            this.weakTarget = new WeakReference<PermissionTool>(target);
        }

        @Override
        public void proceed() {
            PermissionTool target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_SHOWLOCATION, REQUEST_SHOWLOCATION);
        }

        @Override
        public void cancel() {
            PermissionTool target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForLocation();
        }
    }

    /**
     * Audio flow over RECORD_AUDIO with code 4; its denied handler is showDeniedForReCord.
     */
    static void showRecordWithPermissionCheck(@NonNull PermissionTool target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SHOWRECORD)) {
            target.showRecord();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWRECORD)) {
            target.showRationalForRecord(new PermissionToolShowRecordPermissionRequest(target));
        } else {
            target.requestPermissions(PERMISSION_SHOWRECORD, REQUEST_SHOWRECORD);
        }
    }

    /**
     * Resume and abandon hooks for the record set, using code 4.
     */
    private static final class PermissionToolShowRecordPermissionRequest implements PermissionRequest {
        private final WeakReference<PermissionTool> weakTarget;

        private PermissionToolShowRecordPermissionRequest(PermissionTool target) {
            this.weakTarget = new WeakReference<PermissionTool>(target);
        }

        @Override
        public void proceed() {
            PermissionTool target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_SHOWRECORD, REQUEST_SHOWRECORD);
        }

        @Override
        public void cancel() {
            PermissionTool target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForReCord();
        }
    }

    /**
     * Finishes a request started above. verifyPermissions decides whether it was granted.
     * Otherwise the rationale check separates a plain refusal, which leads to the tool's dialog,
     * from never-ask, which leads to settings. Unknown codes are ignored.
     */
    static void onRequestPermissionsResult(@NonNull PermissionTool target, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SHOWCAMERA:
                // Example: the user refuses the camera without choosing never-ask, so the results
                // hold a denial and the rationale check is true, and showDeniedForCamera shows the
                // dialog. With never-ask chosen, the check is false and showNeverAskForCamera
                // opens settings.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showCamera();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCAMERA)) {
                    target.showNeverAskForCamera();
                } else {
                    target.showDeniedForCamera();
                }
                break;
            case REQUEST_SHOWCAMERAGROUP:
                // For the group, every one of the four results must be granted. A single refusal
                // sends the whole set to never-ask or denied, judged by the rationale check on the
                // full array.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showCameraGroup();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCAMERAGROUP)) {
                    target.showNeverAskForCameraGroup();
                } else {
                    target.showDeniedForCameraGroup();
                }
                break;
            case REQUEST_SHOWSTOREAGE:
                // Storage is granted only when both the read and write results are granted.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showStoreage();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWSTOREAGE)) {
                    target.showNeverAskForStoreage();
                } else {
                    target.showDeniedForStoreage();
                }
                break;
            case REQUEST_SHOWPHONE:
                // Phone result for code 3; a refusal follows the same never-ask or denied split.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showPhone();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWPHONE)) {
                    target.showNeverAskForPhone();
                } else {
                    target.showDeniedForPhone();
                }
                break;
            case REQUEST_SHOWLOCATION:
                // Location result for code 2, handled like the phone case.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showLocation();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWLOCATION)) {
                    target.showNeverAskForLocation();
                } else {
                    target.showDeniedForLocation();
                }
                break;
            case REQUEST_SHOWRECORD:
                // Audio result for code 4; the plain-refusal branch calls the capital-C denied
                // handler.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showRecord();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWRECORD)) {
                    target.showNeverAskForRecord();
                } else {
                    target.showDeniedForReCord();
                }
                break;
            // Any other code falls here and leaves the tool untouched, so no callback fires.
            default:
                break;
        }
    }
}
