/*
 * Shows a splash screen, asks for several runtime permissions at launch, then polls on a
 * background thread for up to about two seconds until AdmobManager reports an interstitial ad
 * loaded, and then moves on. Moving on means checking read-storage permission: if it is granted,
 * the splash finishes and opens the gallery activity; otherwise a dialog offers to continue to the
 * gallery anyway or to exit. The volatile flags are shared between the polling thread, UI-thread
 * posts and the lifecycle callbacks. mLoaded lets the transition happen only once, and
 * mInBackground stops the poll while paused so that onResume triggers the transition instead.
 */
package com.obtatec.sketchtree;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.obtatec.sketchtree.admob.AdmobManager;

import kr.co.namee.permissiongen.PermissionGen;

public class PXSplashActivity extends AppCompatActivity {
    /**
     * Written on the UI thread from AdmobManager.isInterstitialAdLoad() and read by the polling
     * loop, so it is volatile.
     */
    private volatile boolean adHasLoaded = false;
    private volatile boolean mInBackground = false;//在后台标记,是否需要显示广告
    private volatile boolean mInitialized = false;//初始化过程
    private volatile boolean mLoaded = false;//广告显示过程和加载到图库的过程
    public static final int RC_READ_STORAGE = 2;//授权

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pxsplash);

        // The polling thread below starts at once without waiting for this permission prompt to be
        // answered.
        requestPermissions();

        new Thread(new Runnable() {
            @Override
            public void run() {
                adHasLoaded = false;
                mInitialized = true;
                int count = 0;
                // Runs at most 4 passes of 500 ms, so roughly 2 seconds in total. It ends early
                // once the ad reports loaded or the activity is paused. The ad check is posted to
                // the UI thread, so a loop test sees the result of an earlier pass at the soonest.
                while (!adHasLoaded && (count < 4) && !mInBackground) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    count++;
                    if (!mInBackground) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adHasLoaded = AdmobManager.isInterstitialAdLoad();
                            }
                        });
                    }
                }

                // While paused nothing is posted; mLoaded stays false, so onResume performs the
                // transition later.
                if (!mInBackground) {
                    if (!mLoaded) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {                                
                                tryToShowScreenAdmob();
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Can be reached from both the polling thread's post and onResume. Both run on the UI thread,
     * so setting mLoaded before continuing makes any second call a no-op.
     */
    private void tryToShowScreenAdmob() {
        if (mLoaded) {
            return;
        }
        mLoaded = true;

        willToNextPage();
    }


    public void willToNextPage() {
        checkStoragePermission();
    }

    private void loadGallery() {
        // Finishing before starting the gallery removes the splash from the back stack.
        this.finish();

        Intent intent = new Intent(this, PXGalleryActivity.class);
        startActivity(intent);
    }

    private void exitApp() {
        this.finish();
    }

    @Override
    protected void onPause() {
        //标记后台, 依据标签是否需要显示广告
        mInBackground = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mInBackground && !mLoaded) {//还未显示广告过程/依据标签是否需要显示广告
            tryToShowScreenAdmob();
        }
        // Cleared only after the check, so the check sees whether this resume follows a pause. On
        // the first resume after onCreate the flag is still false and nothing happens.
        mInBackground = false;
    }

    private void checkStoragePermission() {
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                tipRequestStoragePermission();
            } else {
                loadGallery();
            }
        } catch (Exception ex) {
            loadGallery();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Reacts only to RC_READ_STORAGE. The first grant result decides between opening the
        // gallery and showing the explanatory dialog again.
        if (requestCode == RC_READ_STORAGE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadGallery();
            } else {
                tipRequestStoragePermission();
            }
        }
    }

    private void requestPermissions() {
        // Asks for four permissions under request code 100 through PermissionGen.
        // onRequestPermissionsResult acts only on RC_READ_STORAGE, so its results are not handled
        // there.
        PermissionGen.with(this)
                .addRequestCode(100)
                .permissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO
                )
                .request();
    }

    private void tipRequestStoragePermission() {
        // The dialog is not cancellable, so the user has to choose. Continue opens the gallery
        // even without the permission, and Exit only finishes this activity.
        new AlertDialog.Builder(PXSplashActivity.this)
                .setTitle(getString(R.string.permission_tips_title))
                .setMessage(getString(R.string.permission_tips_msg))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.Continue), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadGallery();
                    }
                })
                .setNegativeButton(getString(R.string.Exit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitApp();
                    }
                }).show();
    }
}
