package com.obtatec.sketchtree;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zy.gpunodeslib.ResourcesUtils;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Bound and given click listeners in onCreate.
     */
    Button                   mSettingCloseBtn;
    RelativeLayout           mSettingUserAgreement;
    RelativeLayout           mSettingPrivacy;
    RelativeLayout           mSettingGoodReview;
    TextView                 mSettingVersionTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        mSettingCloseBtn = this.findViewById(R.id.settingCloseBtn);
        mSettingCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSettingUserAgreement = this.findViewById(R.id.settingUserAgreement);
        mSettingUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserAgreement();
            }
        });

        mSettingPrivacy = this.findViewById(R.id.settingPrivacy);
        mSettingPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAppPrivacy();
            }
        });

        mSettingGoodReview = this.findViewById(R.id.settingGoodReview);
        mSettingGoodReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reviewApp();
            }
        });

        mSettingVersionTextView = this.findViewById(R.id.settingVersionTextView);
        mSettingVersionTextView.setText(ResourcesUtils.getVersionName());
    }

    private void showUserAgreement() {
        // The title and the page address both come from string resources and are passed to the
        // in-app web view screen.
        SimpleWebViewActivity.startActivity(this,
                ResourcesUtils.getString(R.string.user_terms_title),
                ResourcesUtils.getString(R.string.private_user_terms_address));
    }

    private void showAppPrivacy() {
        SimpleWebViewActivity.startActivity(this,
                ResourcesUtils.getString(R.string.private_agreement_title),
                ResourcesUtils.getString(R.string.private_agreement_address));
    }

    private void reviewApp() { goAppShop(this, "com.obtatec.ps.paint.coloring.art.drawing.pad.sketch.tree", ""); }

    public static void goAppShop(Context context, String packageName, String marketPkg) {
        // A null or empty package name returns without doing anything.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg);
            }
            // NEW_TASK is needed because the context passed in may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Retries only when a store package was given. The retry passes "", so recursion goes
            // at most one level deep. For example, goAppShop(ctx, "a.b", "x.store") fails, then
            // goAppShop(ctx, "a.b", "") fails, and the exception is swallowed.
            if (!TextUtils.isEmpty(marketPkg)) {
                goAppShop(context, packageName, "");
            }
        }
    }
}
