/*
 * Shows a painting's full image, optionally with a watermark in its bottom-right corner, and lets
 * the user save it to the device or send it through a share chooser. onCreate loads the image from
 * PXPaintingManager, builds the watermarked variants, writes the chosen one to a fixed temporary
 * PNG and records that file in mSaveSharePath, which every share path reads. The logo checkbox
 * swaps the shown variant, and with it saveImage, the save button state and mSaveSharePath.
 * mSaved, set by saveImage, decides whether the back button or back key asks before leaving. The
 * banner ad follows the activity's pause, resume and destroy calls.
 */
package com.obtatec.sketchtree;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdView;
import com.obtatec.sketchtree.admob.AdmobManager;
import com.zy.gpunodeslib.ResourcesUtils;
import com.zy.pxnodes.PXPaintingManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class PXShareActivity extends AppCompatActivity {

    /**
     * Enabled only while the variant on screen has not yet been saved in this session.
     */
    private Button mBtnSave;
    private GridView mShareGridView;
    /**
     * Parallel lists: index i of each gives the icon and title of one grid cell; initData fills
     * both and ShareAdapter reads them by the same index.
     */
    private List<Drawable> shareIcons = new ArrayList<Drawable>();
    private List<String> shareTitles = new ArrayList<String>();
    private CheckBox mLogoCheckbox;
    private ImageView mLogoImageView;
    /**
     * Bitmap currently on screen and the one the save button or the leave dialog writes; it is
     * always one of the three variants below or null.
     */
    private Bitmap saveImage;
    private ImageView mShareImgView;
    private String mSharePaintingName;
    /**
     * Plain painting; shareLogoImage and shareTextImage are copies of it with the logo or text
     * drawable stamped on, and each stays null when the painting or its drawable failed to load.
     */
    private Bitmap shareImage;
    private Bitmap shareLogoImage;
    private Bitmap shareTextImage;
    /**
     * Tracks the logo variant only; isShareImageSaved is shared by the text and plain variants,
     * because saveImage sets it for any bitmap other than shareLogoImage.
     */
    private boolean isShareLogoImageSaved = false;
    private boolean isShareImageSaved = false;
    /**
     * One fixed temp file per variant in the shares directory, so repeated writes overwrite
     * instead of piling up files.
     */
    private String saveImageTmpPath = null;
    private String saveTextLogoImageTmpPath = null;
    private String saveLogoImageTmpPath = null;
    /**
     * The temp file that sharing sends; null until a write succeeds or the checkbox listener
     * assigns it, and shareShownImage does nothing while it is null.
     */
    private String mSaveSharePath = null;

    /**
     * Set after any save attempt, even a failed one; while false, leaving goes through
     * alertSaving.
     */
    private boolean mSaved = false;
    private Button mNaviBackBtn;
    private AdView adView;

    /**
     * Builds the "shares" folder under the root directory ResourcesUtils reports.
     */
    private String appSharePath() {
        return ResourcesUtils.appExternalRootDirectory() + File.separator + "shares";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pxshare);
        // mkdirs creates any missing parent folders too; its result is not checked, so a failed
        // create only shows up later as failed PNG writes.
        String shareBaseDir = appSharePath();
        File file = new File(shareBaseDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        saveImageTmpPath = shareBaseDir + "/shareImage.png";
        saveTextLogoImageTmpPath = shareBaseDir + "/shareTextImage.png";
        saveLogoImageTmpPath = shareBaseDir + "/shareLogoImage.png";


        // Clears temp files left from an earlier visit; the checkbox listener writes a variant
        // only when its file is missing, so a leftover file could otherwise hold an image of
        // another painting.
        try {
            File f = new File(saveImageTmpPath);
            if (f.exists()) {
                f.delete();
            }
            f = new File(saveTextLogoImageTmpPath);
            if (f.exists()) {
                f.delete();
            }
            f = new File(saveLogoImageTmpPath);
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        File file2 = new File(saveImageTmpPath);
        if (file2.exists()) {
            file2.delete();
        }
        file2 = new File(saveTextLogoImageTmpPath);
        if (file2.exists()) {
            file2.delete();
        }
        file2 = new File(saveLogoImageTmpPath);
        if (file2.exists()) {
            file2.delete();
        }


        mLogoCheckbox = findViewById(R.id.logoCheckbox);
        // Checked with a logo variant picks the logo; any other case falls to the text variant if
        // present, else the plain image; e.g. unchecking with all three built shows the text
        // variant, not the plain one.
        mLogoCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked && shareLogoImage != null) {
                    saveImage = shareLogoImage;
                    mShareImgView.setImageBitmap(shareLogoImage);
                    if(isShareLogoImageSaved) {
                        mBtnSave.setEnabled(false);
                    } else {
                        mBtnSave.setEnabled(true);
                    }

                    mSaveSharePath = saveLogoImageTmpPath;
                    // The file is written only if absent; onCreate cleared these files, so one
                    // present here was written earlier in this activity for the same bitmap.
                    if (!(new File(mSaveSharePath)).exists()) {
                        ResourcesUtils.savePngBitmapToPath(shareLogoImage, saveLogoImageTmpPath);
                    }
                } else if(shareTextImage != null) {
                    saveImage = shareTextImage;
                    mShareImgView.setImageBitmap(shareTextImage);
                    if(isShareImageSaved) {
                        mBtnSave.setEnabled(false);
                    } else {
                        mBtnSave.setEnabled(true);
                    }
                    mSaveSharePath = saveTextLogoImageTmpPath;
                    if (!(new File(mSaveSharePath)).exists()) {
                        ResourcesUtils.savePngBitmapToPath(shareTextImage, saveTextLogoImageTmpPath);
                    }
                } else {
                    saveImage = shareImage;
                    mShareImgView.setImageBitmap(shareImage);
                    if(isShareImageSaved) {
                        mBtnSave.setEnabled(false);
                    } else {
                        mBtnSave.setEnabled(true);
                    }
                    mSaveSharePath = saveImageTmpPath;
                    if (!(new File(mSaveSharePath)).exists()) {
                        ResourcesUtils.savePngBitmapToPath(shareImage, saveImageTmpPath);
                    }
                }
            }
        });


        // The "paintingName" extra wins; without it the last opened painting is used, and if both
        // are null shareImage stays null and the not-found image is shown.
        mSharePaintingName = getIntent().getStringExtra("paintingName");
        if(mSharePaintingName == null) {
            mSharePaintingName = PXPaintingManager.lastOpenPaintingName();
        }

        if(mSharePaintingName != null) {
            shareImage = PXPaintingManager.fullImageOfPainting(mSharePaintingName);
        }

        // decodeResource yields null when a drawable cannot be decoded, which simply skips that
        // watermark variant.
        Bitmap shareText = BitmapFactory.decodeResource(getResources(), R.drawable.sketchtree_txt);
        Bitmap shareLogo = BitmapFactory.decodeResource(getResources(), R.drawable.save_logo);
        if(shareImage != null && shareLogo != null) {
            shareLogoImage = createWaterMaskRightBottom(shareImage, shareLogo, 0, 0);
        }
        if(shareImage != null && shareText != null) {
            shareTextImage = createWaterMaskRightBottom(shareImage, shareText, 0, 0);
        }

        // These views must be looked up before the setChecked calls below, because the listener
        // registered above fires on a change of checked state and uses them.
        mShareImgView = findViewById(R.id.share_imgv);
        mBtnSave = findViewById(R.id.btn_save);

        // Initial choice order is logo, then text, then plain; mSaveSharePath is set only when the
        // PNG write returns true, so a failed write leaves sharing inactive.
        if(shareLogoImage != null) {
            saveImage = shareLogoImage;
            mShareImgView.setImageBitmap(shareLogoImage);
            // setChecked calls the listener only when the state actually changes; the listener
            // then also writes the temp file, and the write on the next line overwrites it.
            mLogoCheckbox.setChecked(true);
            if(ResourcesUtils.savePngBitmapToPath(shareLogoImage, saveLogoImageTmpPath)) {
                mSaveSharePath = saveLogoImageTmpPath;
            }
        } else if(shareTextImage != null) {
            saveImage = shareTextImage;
            mShareImgView.setImageBitmap(shareTextImage);
            mLogoCheckbox.setChecked(true);
            if(ResourcesUtils.savePngBitmapToPath(shareTextImage, saveTextLogoImageTmpPath)) {
                mSaveSharePath = saveTextLogoImageTmpPath;
            }
        } else if(shareImage != null) {
            saveImage = shareImage;
            mShareImgView.setImageBitmap(shareImage);
            mLogoCheckbox.setChecked(false);
            if(ResourcesUtils.savePngBitmapToPath(shareImage, saveImageTmpPath)) {
                mSaveSharePath = saveImageTmpPath;
            }
        } else {
            mShareImgView.setImageDrawable(getDrawable(R.drawable.image_not_found));
        }

        // Saves whatever saveImage holds at click time, so toggling the checkbox changes which
        // variant is written.
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveImage(saveImage);
            }
        });

        // Must run before the adapter is set, since getCount reads shareIcons; with one entry the
        // grid shows one cell.
        initData();
        mShareGridView = findViewById(R.id.share_gridview);
        mShareGridView.setAdapter(new ShareAdapter(this));

        // Every tapped position leads to shareShownImage, which sends the file in mSaveSharePath.
        mShareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(i == 1) {
                    shareShownImage();
                } else {
                    shareShownImage();
                }
            }
        });

        mNaviBackBtn = findViewById(R.id.naviBackBtn);
        mNaviBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unsaved work brings up the save prompt; after any save attempt the screen closes
                // at once.
                if(!mSaved) {
                    alertSaving();
                } else {
                    goback();
                }
            }
        });

        adView = findViewById(R.id.ad_view);
        AdmobManager.showBannerAds(adView);
        AdmobManager.tryToShowInterstitialAd(null);
    }

    // Draws the watermark scaled to at most 150px into the bottom-right corner, 40px from the edges.
    private static Bitmap createWaterMaskRightBottom(Bitmap src, Bitmap watermark, int paddingRight, int paddingBottom) {
        // A null src returns null, but watermark is read without a check, so callers test it
        // first; the longer side of the watermark becomes exactly 150px, so smaller drawables are
        // scaled up.
        if (src == null) return null;
        int maxLogoSize = 150;
        int padding = 40;
        int width = src.getWidth();
        int height = src.getHeight();
        int wmWidth = maxLogoSize;
        int wmHeight = maxLogoSize;
        // E.g. a 300x100 watermark on a 1000x800 image: wmHeight = 100*150/300 = 50, wmWidth =
        // 150, target rect (810, 710)-(960, 760); a square watermark takes the else branch and
        // gets 150x150.
        if(watermark.getWidth() > watermark.getHeight()) {
            wmHeight = watermark.getHeight() * maxLogoSize / watermark.getWidth();
        } else {
            wmWidth = watermark.getWidth() * maxLogoSize / watermark.getHeight();
        }
        // Draws into a new ARGB_8888 bitmap of the source size, so src itself is left unchanged
        // and the result is a separate copy.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(src, 0, 0, null);
        canvas.drawBitmap(watermark, new Rect(0, 0, watermark.getWidth(), watermark.getHeight()), new Rect(width - wmWidth - padding, height - wmHeight - padding, width - padding, height - padding), null);
        canvas.save();
        canvas.restore();
        return bmp;
    }


    /**
     * Adds the single generic share entry; more entries would need both lists extended in step.
     */
    private void initData() {
        Drawable icon = getDrawable(R.drawable.share_other);
        shareIcons.add(icon);
        shareTitles.add(getString(R.string.share_support_types));
    }


    private void saveImage(final Bitmap bitmap) {
        // savePngImage's result decides the toast and flags; the flag is chosen by identity
        // against shareLogoImage, so any other bitmap marks isShareImageSaved.
        if(ResourcesUtils.savePngImage(bitmap)) {
            if(bitmap == shareLogoImage) {
                isShareLogoImageSaved = true;
            } else {
                isShareImageSaved = true;
            }
            Toast.makeText(this, getString(R.string.save_success), Toast.LENGTH_SHORT).show();
            // The button keeps the saved label and stays disabled until the checkbox shows a
            // variant that has not been saved.
            mBtnSave.setText(R.string.saved);
            mBtnSave.setEnabled(false);
        } else {
            Toast.makeText(this, getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
        }
        // Set on both outcomes, so after a failed attempt the leave prompt no longer appears.
        mSaved = true;
    }

    private void showShare() {
        if (mSharePaintingName == null) return;
        String sharePath = PXPaintingManager.fullImagePathOfPainting(mSharePaintingName);
        if(sharePath == null) {
            return;
        }
    }

    //系统分享
    private void systemShare() {
        if (mSharePaintingName == null) {
            return;
        }
        if (saveImage == null || mSaveSharePath == null)
            return;

        if (mSaveSharePath == null) {
            return;
        }

        File shareFile = new File(mSaveSharePath);
        if(!shareFile.exists()) {
            Toast.makeText(getApplicationContext(), getString(R.string.share_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        boolean shared = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = ShareUtils.getFileUri(this, "image/*", shareFile);
            if(uri != null) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("image/*");
                try {
                    startActivity(Intent.createChooser(intent, getString(R.string.share_title)));
                    shared = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
            intent.setType("image/*");
            try {
                startActivity(Intent.createChooser(intent, getString(R.string.share_title)));
                shared = true;
            } catch (Exception e) {
                e.printStackTrace();
                shareWithMediaStore(mSaveSharePath);
            }
        }

        if(!shared) {
            shared = shareWithMediaStore(mSaveSharePath);
        }

        if(!shared) {
            shared = shareWithImageSystem(mSaveSharePath);
        }

        if(!shared) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.obtatec.ps.paint.coloring.art.drawing.pad.sketch.tree.provider", shareFile);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("image/*");
                Intent chooser = Intent.createChooser(intent, getString(R.string.share_title));
                chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(chooser);
                    shared = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if(!shared) {
            Toast.makeText(getApplicationContext(), getString(R.string.share_fail), Toast.LENGTH_SHORT).show();
        }
    }

    private void shareShownImage() {
        if (mSaveSharePath == null) {
            return;
        }

        File shareFile = new File(mSaveSharePath);
        if(!shareFile.exists()) {
            Toast.makeText(getApplicationContext(), getString(R.string.share_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Intent intent = new Intent();
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //此处上下文，方法同 ：getApplicationContext()，使用getPackageName拼接
                uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", shareFile);
                //添加读取权限
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(shareFile);
            }
            intent.setAction(Intent.ACTION_SEND);
            //传输文件uri，与普通分享体验一样
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/*");
            startActivity(Intent.createChooser(intent, getString(R.string.share_title)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the chooser was started, which lets systemShare move on to its next
     * method otherwise.
     */
    private boolean shareWithMediaStore(String path) {
        Uri uri = getImageContentUri(this, path);
        if(uri == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.share_title)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static Uri getImageContentUri(Context context, String path) {
        if(path == null) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{path}, null );
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            // The cursor is closed on both branches before returning.
            cursor.close();
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /**
     * insertImage copies the file into the system gallery and returns its URI as a string; a null
     * or empty result means failure and returns false.
     */
    private boolean shareWithImageSystem(String path) {
        final String mImageUri = insertImageToSystem(this.getApplicationContext(), path);
        if(TextUtils.isEmpty(mImageUri)) {
            return false;
        }
        if (mImageUri != null) {
            Uri imageUri = Uri.parse(mImageUri);
            if(imageUri == null) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.setType("image/*");
            try {
                startActivity(Intent.createChooser(intent, getString(R.string.share_title)));
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private boolean shareWithFileProvider(String path) {
        File shareFile = new File(path);
        boolean shared = false;
        Uri uri;
        if (Build.VERSION.SDK_INT > 23) {
            uri = FileProvider.getUriForFile(getApplicationContext(), "com.obtatec.ps.paint.coloring.art.drawing.pad.sketch.tree.provider", shareFile);
        } else {
            uri = Uri.fromFile(shareFile);
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        Intent chooser = Intent.createChooser(intent, getString(R.string.share_title));
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(chooser);
            shared = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shared;
    }

    /**
     * Returns null when the file at imagePath cannot be opened, since the FileNotFoundException is
     * caught here.
     */
    private String insertImageToSystem(Context context, String imagePath) {
        String mImageUri = null;
        try {
            mImageUri = MediaStore.Images.Media.insertImage(context.getContentResolver(), imagePath, "SketchTreeShare", "Sketch Tree Share Image");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return mImageUri;
    }

    @Override
    protected void onPause() {
        // The banner is paused before super.onPause and destroyed before super.onDestroy, so its
        // work stops while the activity is still valid.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Each resume also requests a fresh banner ad.
        if (adView != null) {
            adView.resume();
            AdmobManager.requestBannerAd(adView);
        }
        super.onResume();
        // After any resume the flag ends up false; it is only written when it is currently true.
        if(PXData.data().canShowScreenAdmob) {
            PXData.data().canShowScreenAdmob = false;
        }
    }

    private void goback() {
        finish();
    }

    /**
     * Save-and-leave writes the current saveImage and then finishes whatever the save result;
     * give-up finishes without saving; cancelling the dialog keeps the screen open.
     */
    private void alertSaving() {
        new AlertDialog.Builder(this)
            .setTitle(getString(R.string.save_alert_title))
            .setMessage(getString(R.string.save_alert_msg))
            .setCancelable(true)
            .setPositiveButton(getString(R.string.save_and_leave), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    saveImage(saveImage);
                    goback();
                }
            })
            .setNegativeButton(getString(R.string.save_give_up), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    goback();
                }
            }).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back press while unsaved so the dialog can decide; once saved, default
        // handling closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(!mSaved) {
                alertSaving();
                return true;
            }
        } 
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Grid adapter over shareIcons and shareTitles; getItem returns null and item ids are the
     * positions, so callers rely on the position only.
     */
    private class ShareAdapter extends BaseAdapter {
        private Context mContext;

        public ShareAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return shareIcons.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ShareItem shareItem;
            // Inflates and binds only when there is no recycled view; the ShareItem in the tag
            // lets recycled views skip findViewById.
            if(view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.share_item_layout, viewGroup, false);
                shareItem = new ShareItem();
                shareItem.iconImgView = view.findViewById(R.id.share_icon);
                shareItem.titleTextView = view.findViewById(R.id.share_title);
                view.setTag(shareItem);
            } else {
                shareItem = (ShareItem) view.getTag();
            }

            shareItem.iconImgView.setImageDrawable(shareIcons.get(i));
            shareItem.titleTextView.setText(shareTitles.get(i));
            return view;
        }

        class ShareItem {
            ImageView iconImgView;
            TextView titleTextView;
        }
    }
}
