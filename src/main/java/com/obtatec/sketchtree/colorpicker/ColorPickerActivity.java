/*
 * Hosts the color picker screen: it inflates the layout, hands the ColorSquare to the ColorWheel
 * through its mColorSquare field, and forwards resume, pause and destroy to the square so its
 * rendering follows the activity lifecycle.
 */
package com.obtatec.sketchtree.colorpicker;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obtatec.sketchtree.R;

public class ColorPickerActivity extends AppCompatActivity {
    private ColorWheel mColorWheel;
    private ColorSquare mColorSquare;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_color_picker);

        mColorSquare = findViewById(R.id.colorsquare);

        mColorWheel = findViewById(R.id.colorwheel);
        mColorWheel.mColorSquare = mColorSquare;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mColorSquare.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mColorSquare.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mColorSquare.onDestroy();
    }
}
