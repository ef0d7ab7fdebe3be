/*
 * Launch screen that prepares the GPU environment and registers asset folders, then opens the
 * canvas or the gallery once write-storage permission is held. requestPermissions caches a grant
 * in permissionGranted. Without permission, the first tap starts the system request and opens
 * nothing; the result callback either records the grant or shows a dialog that closes the
 * activity. onDestroy releases what onCreate set up.
 */
package com.obtatec.sketchtree;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zy.gpunodeslib.ResourcesUtils;
import com.zy.gpunodeslib.ZYUIUtils;

public class PXHomeActivity extends Activity  {

    private boolean permissionGranted = false;
    /**
     * Request code matched in onRequestPermissionsResult to recognise this screen's storage
     * request.
     */
    static final int EXTERNAL_STORAGE_PERMISSION = 0;

    private ImageView mLogoImageView = null;
    private Button mBtnEditPainting = null;
    private Button mBtnGallery = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pxhome);

        ZYUIUtils.CreateGPUEnviroment();
        ResourcesUtils.InitResourcesUtils(this.getApplicationContext());
        ResourcesUtils.addAssetImageFolder("images");
        ResourcesUtils.addAssetImageFolder("textures");
        ResourcesUtils.addAssetImageFolder("luts8");
        ResourcesUtils.addAssetImageFolder("gifs");
        ResourcesUtils.addAssetImageFolder("fonts");

        mLogoImageView = findViewById(R.id.homeLogoImv);

        mBtnEditPainting = findViewById(R.id.btnHomeEditPainting);
        mBtnEditPainting.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the request is pending this returns false, so the user has to tap again
                // after granting.
                if (requestPermissions()) {
                    Intent intent = new Intent(PXHomeActivity.this, PXCanvasActivity.class);
                    PXHomeActivity.this.startActivity(intent);
                }
            }
        });

        mBtnGallery = findViewById(R.id.btnHomeGallery);
        mBtnGallery.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (requestPermissions()) {

                    Intent intent = new Intent(PXHomeActivity.this, PXGalleryActivity.class);
                    PXHomeActivity.this.startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the GPU environment and resource loader created in onCreate.
        ZYUIUtils.DestroyGPUEnviroment();
        ResourcesUtils.close();
        super.onDestroy();
    }

    /**
     * Returns true at once after a cached grant; otherwise it checks the system state and caches a
     * grant, or fires the request and returns false.
     */
    private boolean requestPermissions() {
        boolean granted = true;

        if (permissionGranted)
            return true;

        // only need WRITE_EXTERNAL_STORAGE permission
        if (ContextCompat.checkSelfPermission(PXHomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // this call back onRequestPermissionsResult();
            ActivityCompat.requestPermissions(PXHomeActivity.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION);
            granted = false;
        }
        else {
            permissionGranted = true;
        }

        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == EXTERNAL_STORAGE_PERMISSION) {
            // An empty result array, as from an interrupted request, counts as a denial and shows
            // the warning.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true;
            }
            else {
                showPermissionWarningDialog();
            }
        }
    }

    /**
     * Confirming the dialog finishes this activity, since the features need the permission.
     */
    private void showPermissionWarningDialog() {
        new AlertDialog.Builder(this)
                .setTitle("警告")
                .setMessage("请前往设置->应用->PermissionDemo->权限中打开相关权限，否则功能无法正常运行！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 一般情况下如果用户不授权的话，功能是无法运行的，做退出处理
                        finish();
                    }
                }).show();
    }

}
