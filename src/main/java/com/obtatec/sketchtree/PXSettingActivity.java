/*
 * Shows the settings layout; finish is overridden so that leaving slides the screen out to the
 * bottom while the incoming screen stays still.
 */
package com.obtatec.sketchtree;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class PXSettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pxsetting);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_silent, R.anim.slide_bottom_out);

    }
}
