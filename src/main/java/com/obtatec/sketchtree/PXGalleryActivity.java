/*
 * Gallery screen: a grid whose first cell starts a new painting and whose other cells show saved
 * paintings from PXPaintingManager in reverse index order, each with info, delete and share
 * buttons. Taps store the target in mLoadPaintingName and mLoadFlag, then tryToGoNext passes
 * through tryToShowScreenAdmob and willToNextPage to a storage permission request, and GoNextPage
 * opens the canvas or share screen only when permission is granted. Those two fields are the state
 * shared between the tap handlers and that later callback, so they must be set before tryToGoNext
 * is called. onCreate also sets up ads, GPU resources, an app-open counter and the privacy
 * agreement prompt.
 */
package com.obtatec.sketchtree;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.obtatec.permission.Callback;
import com.obtatec.permission.Permission;
import com.obtatec.permission.PermissionTool;
import com.obtatec.sketchtree.admob.AdmobManager;
import com.zy.gpunodeslib.ResourcesUtils;
import com.zy.gpunodeslib.ZYUIUtils;
import com.zy.pxnodes.PXPaintingManager;

public class PXGalleryActivity extends AppCompatActivity {
    private GridView mGridView;
    private Button mSettingBtn;
    private Context mContext;
    private TextView mPrivacyTv;
    private TextView mUserTermTv;

    private String[] paintings = null;
    /**
     * Painting to open or share once permission is granted; in edit mode null means a blank canvas
     * with no painting name passed on.
     */
    private String mLoadPaintingName = null;
    private int mLoadFlag = 0; // 0 编辑模式；1 分享模式
    private AdView adView;

    private UserAgreementFragment userAgreementFragment;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
     * the first press always falls outside the 2000 ms window.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pxgallery);

        AdmobManager.InitAdmob(this.getApplicationContext());

        // Sets up the GPU environment and the resource loader with the textures asset folder
        // before the grid adapter is created.
        ZYUIUtils.CreateGPUEnviroment();
        ResourcesUtils.InitResourcesUtils(this.getApplicationContext());
        ResourcesUtils.addAssetImageFolder("textures");

        final boolean enablePrint = false;
        ResourcesUtils.setEnablePrint(enablePrint);

        mContext = this;

        mPrivacyTv = findViewById(R.id.privacyTextView);
        mPrivacyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the privacy page in SimpleWebViewActivity, with its title and address
                // taken from string resources.
                SimpleWebViewActivity.startActivity(PXGalleryActivity.this,
                        ResourcesUtils.getString(R.string.private_agreement_title),
                        ResourcesUtils.getString(R.string.private_agreement_address));
            }
        });

        mUserTermTv = findViewById(R.id.userTermTextView);
        mUserTermTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SimpleWebViewActivity.startActivity(PXGalleryActivity.this,
                        ResourcesUtils.getString(R.string.user_terms_title),
                        ResourcesUtils.getString(R.string.private_user_terms_address));
            }
        });

        mGridView=  findViewById(R.id.gallery_gridview);

        // These callbacks receive a painting index, not a grid position, because getView stores
        // the index in each button's id; so they pass it straight to getPaintingNameAtIndex.
        mGridView.setAdapter(new ImageAdapter(this, new ImageAdapter.GalleryClickListener() {
            @Override
            public void infoItemAtPosition(final int position) {
                // Shown for cells whose painting is not valid or has no thumbnail; "try to open"
                // forces edit mode, and GoNextPage still rechecks validity and shows an error if
                // that fails.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(getString(R.string.painting_error_info_title));
                builder.setMessage(getString(R.string.painting_error_text));
                builder.setPositiveButton(getString(R.string.try_to_open), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mLoadPaintingName = getPaintingNameAtIndex(position);
                        mLoadFlag = 0;
                        tryToGoNext();
                    }
                });
                builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }

            @Override
            public void deleteItemAtPosition(final int position) {
                ResourcesUtils.pprintln("", "delete painting at index "+position+" ...");
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(getString(R.string.Confirm));
                builder.setMessage(getString(R.string.Confirm_delete_painting_text));
                builder.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The grid is refreshed after deleting so that getCount and the
                        // position-to-index mapping are recomputed from PXPaintingManager.
                        PXPaintingManager.deletePainting(getPaintingNameAtIndex(position));
                        updateGridView();
                    }
                });
                builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }

            @Override
            public void shareItemAtPosition(final int position) {
                ResourcesUtils.pprintln("", "share painting at index "+position+" ...");

                        // Sharing skips any confirmation; flag 1 makes GoNextPage run the
                        // full-image check and open the share screen.
                        mLoadPaintingName = getPaintingNameAtIndex(position);
                        mLoadFlag = 1;

                        tryToGoNext();

            }
        }));

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                mLoadFlag = 0; // 编辑模式
                // Position 0 is the add tile. Other positions map in reverse: with 3 paintings,
                // position 1 gives index 2 and position 3 gives index 0.
                if (position == 0) {
                    mLoadPaintingName = null;
                }
                else {
                    int idx = PXPaintingManager.getPaintingCount()-position;
                    mLoadPaintingName = getPaintingNameAtIndex(idx);
                }

                tryToGoNext();

            }
        });

        mSettingBtn = findViewById(R.id.btnSettings);
        mSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PXGalleryActivity.this, SettingsActivity.class);
                PXGalleryActivity.this.startActivity(intent);
                PXGalleryActivity.this.overridePendingTransition(R.anim.slide_bottom_in, R.anim.anim_silent);
            }
        });

        adView = findViewById(R.id.galleryBanner);
        AdmobManager.showBannerAds(adView);

        // canShowScreenAdmob lives in the shared PXData object; this screen clears it here and in
        // onResume and sets it in onPause.
        PXData.data().canShowScreenAdmob = false;

        //  显示用户隐私协议
        boolean agree = PXPaintingManager.getAppPlivacyAgree();
        // The counter is read before it is incremented, so the first launch sees 0. The store page
        // opens on launches 8, 40, 90 and each positive multiple of 150 (150, 300, ...); only
        // those launches skip the interstitial, and the > 0 test keeps 0 out because 0 % 150 is 0.
        int appOpenNumber = PXPaintingManager.getAppOpenNumber();
        PXPaintingManager.setAppOpenNumber(appOpenNumber + 1);

        if (appOpenNumber == 8 || appOpenNumber == 40 || appOpenNumber == 90 ||
                (appOpenNumber > 0 && ((appOpenNumber % 150) == 0))
        )
        {
            String packageName = "com.obtatec.ps.paint.coloring.art.drawing.pad.sketch.tree";
            launchAppDetail(packageName, null);
        }
        else {
            AdmobManager.tryToShowInterstitialAd(null);
        }

        // The agreement is shown on the first launch and on every later launch until the stored
        // agree flag is set.
        if (appOpenNumber == 0 || !agree) {
            showUserAgreement();
        }

    }

    /**
     * Only-scan closes this screen without storing consent, so the dialog comes back on the next
     * launch; agree stores the flag and just dismisses.
     */
    public void showUserAgreement() {
        userAgreementFragment = UserAgreementFragment.newInstance();
        userAgreementFragment
                .setOnClickOnlyScanListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doOnClickOnlyScan(v);
                    }
                })
                .setOnClickAgreeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doOnClickAgree(v);
                    }
                })
                .show(getSupportFragmentManager());
    }

    private void doOnClickOnlyScan(View v) {
        userAgreementFragment.dismiss();

        finish();
    }

    private void doOnClickAgree(View v) {
        PXPaintingManager.setAppPlivacyAgree(true);
        userAgreementFragment.dismiss();
    }

    /**
     * Opens the store page for appPkg through a chooser; an empty appPkg does nothing, and a
     * non-empty marketPkg limits the intent to that package.
     */
    public void launchAppDetail(String appPkg, String marketPkg) {
        try {
            if (TextUtils.isEmpty(appPkg)) return;

            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg);
            }
            // NEW_TASK is needed because the chooser is started from the application context
            // rather than from this activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent chooserIntent = Intent.createChooser(intent, getString(R.string.review_title));
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(chooserIntent);
        } catch (Exception e) {
            // Any exception from building or starting the intent is printed and swallowed, so the
            // gallery stays open.
            e.printStackTrace();
        }
    }

    /**
     * Entry point for every open or share action; the call chain ends in the permission request of
     * willToNextPage.
     */
    public void tryToGoNext() {
        tryToShowScreenAdmob();
    }

    private void tryToShowScreenAdmob() {
        willToNextPage();
    }

    /**
     * Runs only from the permission-granted callback and reads mLoadFlag and mLoadPaintingName as
     * they are at that moment.
     */
    private void GoNextPage() {
                if (mLoadFlag == 0) { // 编辑
                    // A null name skips the validity check because it stands for a new blank
                    // canvas.
                    if (mLoadPaintingName != null && !PXPaintingManager.paintingIsValid(mLoadPaintingName)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PXGalleryActivity.this);
                        builder.setTitle(getString(R.string.error));
                        builder.setMessage(getString(R.string.invalid_painting));
                        builder.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                        return;
                    }

                    loadCanvasWithPaintingName(mLoadPaintingName);
                }
                else { // 分享
                    // A null name passes this check, and shareWithPaintingName then returns
                    // without doing anything.
                    if (mLoadPaintingName != null && !PXPaintingManager.paintingIsExistFullImage(mLoadPaintingName)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PXGalleryActivity.this);
                        builder.setTitle(getString(R.string.error));
                        builder.setMessage(getString(R.string.share_missing_fullimage));
                        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                        return;
                    }

                    shareWithPaintingName(mLoadPaintingName);
                }
    }

    public void  willToNextPage() {
        // On denial nothing happens, so the tap that started the chain has no visible effect.
        new PermissionTool.Builder(Permission.STORAGE).setCallback(new Callback() {

            @Override
            public void onPermissionGranted() {

                GoNextPage();
            }

            @Override
            public void onPermissionDenied() {
            }

        }).show(getSupportFragmentManager());

    }

    // 判断权限然后执行
    public void checkPermission(Runnable runnable) {
        // Same storage permission flow as willToNextPage, but runs the given runnable on grant; a
        // null runnable only requests permission.
        new PermissionTool.Builder(Permission.STORAGE).setCallback(new Callback() {

            @Override
            public void onPermissionGranted() {

                if (runnable != null)
                    runnable.run();
            }

            @Override
            public void onPermissionDenied() {
            }

        }).show(getSupportFragmentManager());
    }

    /**
     * The adapter keeps no copy of the list and reads counts and names from PXPaintingManager on
     * each bind, so notifying it is enough to show adds and deletes.
     */
    private void updateGridView() {
        if (mGridView != null) {
            if (mGridView.getAdapter() != null) {
                ImageAdapter adapter = (ImageAdapter) mGridView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    private void loadCanvasWithPaintingName(String paintingName) {
        Intent intent = new Intent(PXGalleryActivity.this, PXCanvasActivity.class);
        // When paintingName is null the canvas is started with no paintingName extra.
        if (paintingName != null) {
            intent.putExtra("paintingName", paintingName);
        }
        startActivity(intent);
    }

    private void shareWithPaintingName(String paintingName) {
        // Sharing needs an existing painting, so a null name returns without starting anything.
        if (paintingName == null) return;

        Intent intent = new Intent(PXGalleryActivity.this, PXShareActivity.class);
        intent.putExtra("paintingName", paintingName);
        startActivity(intent);
    }

    public int getPaintingCount() {
        return PXPaintingManager.getPaintingCount();
    }

    public String getPaintingNameAtIndex(int idx) {
        return PXPaintingManager.getPaintingNameAtIndex(idx);
    }

    @Override
    protected void onResume() {
        // Refreshes the grid when returning from the canvas or share screens, then resumes the
        // banner and requests a new ad.
        updateGridView();

        if (adView != null) {
            adView.resume();
            AdmobManager.requestBannerAd(adView);
        }

        super.onResume();

        ResourcesUtils.pprintln("PXGallery", "onResume...");

        // Clears the flag that onPause set while this screen was hidden.
        if (PXData.data().canShowScreenAdmob) {
            PXData.data().canShowScreenAdmob = false;
        }
    }

    @Override
    protected void onPause() {

        if (adView != null) {
            adView.pause();
        }

        super.onPause();

        ResourcesUtils.pprintln("PXGallery", "onPause...");
        PXData.data().canShowScreenAdmob = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监听并捕捉到back键按下
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two keys within 2 seconds are required to exit the app.
            if(System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), getString(R.string.Exit_app_text), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            }else{
                finish();
                // Ends the process after closing the activity, not only this screen.
                System.exit(0);
            }
            // 返回true，表示处理完了
            return true;
        }
        // Returning true above consumes the back key, so only other keys reach the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Grid adapter with no list of its own: getCount is the painting count plus one for the add
     * tile at position 0, and every bind queries PXPaintingManager.
     */
    private static class ImageAdapter extends BaseAdapter {
        private Context mContext;
        public interface GalleryClickListener {
            public void infoItemAtPosition(int position);
            public void deleteItemAtPosition(int position);
            public void shareItemAtPosition(int position);
        }

        private GalleryClickListener listener= null;

        public ImageAdapter(Context context, GalleryClickListener l) {
            mContext = context;
            listener = l;
        }

        public int getCount() {
            return PXPaintingManager.getPaintingCount() + 1;
        }

        /**
         * Takes a painting index, not a grid position; getView calls it with the already
         * translated index.
         */
        public Object getItem(int position) {
            return PXPaintingManager.getPaintingNameAtIndex(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Listeners are attached once per inflated view and read the index from the button id
            // at click time, so a recycled view reports the painting it is currently bound to.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.gallery_item_layout,
                        parent, false);

                holder = new ViewHolder();
                holder.infoBtn = convertView.findViewById(R.id.btnGalleryInfo);
                holder.itemImg = convertView.findViewById(R.id.gallery_item_iv);
                holder.deleteBtn = convertView.findViewById(R.id.btnDeleteGallery);
                holder.infoBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            int pos = view.getId();
                            listener.infoItemAtPosition(pos);
                        }
                    }
                });
                holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            int pos = view.getId();
                            listener.deleteItemAtPosition(pos);
                        }
                    }
                });

                holder.shareBtn = convertView.findViewById(R.id.btnShareGallery);
                holder.shareBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            int pos = view.getId();
                            listener.shareItemAtPosition(pos);
                        }
                    }
                });

                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }

            // The add tile hides all three buttons because it has no painting behind it.
            if (position == 0) {
                holder.itemImg.setImageDrawable(mContext.getDrawable(R.drawable.layer_add));
                holder.infoBtn.setVisibility(View.INVISIBLE);
                holder.deleteBtn.setVisibility(View.INVISIBLE);
                holder.shareBtn.setVisibility(View.INVISIBLE);
            }
            else {
                // Same reverse mapping as onItemClick: index = count - position.
                int idx = PXPaintingManager.getPaintingCount() - position;
                String photoName = (String)getItem(idx);
                Bitmap bitmap = PXPaintingManager.thumbnailOfPainting(photoName);
                // With a thumbnail, the info button shows only for invalid paintings; without one,
                // a placeholder image is shown and the info button is always visible.
                if (bitmap != null) {
                    holder.itemImg.setImageBitmap(bitmap);
                    if (!PXPaintingManager.paintingIsValid(photoName)) {
                        holder.infoBtn.setVisibility(View.VISIBLE);
                    }
                    else {
                        holder.infoBtn.setVisibility(View.INVISIBLE);
                    }
                }
                else {
                    holder.itemImg.setImageDrawable(mContext.getDrawable(R.drawable.image_not_found));
                    holder.infoBtn.setVisibility(View.VISIBLE);
                }
                // Ids are reset on every bind because recycled views may have held another
                // painting's index.
                holder.infoBtn.setId(idx);
                holder.deleteBtn.setId(idx);
                holder.shareBtn.setId(idx);
                holder.deleteBtn.setVisibility(View.VISIBLE);
                holder.shareBtn.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        class ViewHolder {
            Button infoBtn;
            ImageView itemImg;
            Button deleteBtn;
            Button shareBtn;
        }

    }
}
