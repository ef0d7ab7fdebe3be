// Stand-in for PermissionGen (kr.co.namee.permissiongen): asks the platform for the given permissions
// with the given request code; the result goes to the activity's onRequestPermissionsResult.
package kr.co.namee.permissiongen;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class PermissionGen {

    private final Activity activity;
    private int requestCode;
    private String[] permissions = new String[0];

    private PermissionGen(Activity activity) {
        this.activity = activity;
    }

    public static PermissionGen with(Activity activity) {
        return new PermissionGen(activity);
    }

    public PermissionGen addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionGen permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
