/*
 * Receives the single outcome of a permission request: granted or denied.
 */
package com.obtatec.permission;

public interface Callback {
    void onPermissionGranted();
    void onPermissionDenied();
}
