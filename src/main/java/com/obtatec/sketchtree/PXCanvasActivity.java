/*
 * Runs the drawing screen. It wires the brush, colour, layer and menu controls to a PXUIPainting
 * and renders that painting through a PXUICanvas. The painting is created only after the canvas
 * reports a non-zero size. Its creation finishes asynchronously, and the callback then attaches it
 * to the canvas on the UI thread. The layer grid puts the add cell at position 0 and then lists
 * layers from the highest index down, so grid positions become painting indices by subtracting
 * them from the layer count. Photos picked for a layer pass through a transform overlay before
 * they are placed. The menu's leave action and Back both save asynchronously before finishing.
 */
package com.obtatec.sketchtree;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;
import com.obtatec.dialog.WaitingDialog;
import com.obtatec.sketchtree.admob.AdmobManager;
import com.obtatec.sketchtree.brushesview.BrushAdapter;
import com.obtatec.sketchtree.brushesview.BrushesGridView;
import com.obtatec.sketchtree.colorpicker.ColorPickerQuare;
import com.obtatec.sketchtree.colorpicker.ColorPickerWheel;
import com.obtatec.sketchtree.colorpicker.ColorSwatchAdaptor;
import com.obtatec.sketchtree.colorpicker.ColorSwatchGridView;
import com.obtatec.sketchtree.env.DipPixelUtil;
import com.obtatec.sketchtree.handygridview.HandyGridView;
import com.obtatec.sketchtree.handygridview.OnItemCapturedListener;
import com.obtatec.sketchtree.layerview.LayerViewAdapter;
import com.obtatec.sketchtree.popmenu.PopMenuMore;
import com.obtatec.sketchtree.popmenu.PopMenuMoreItem;
import com.obtatec.sketchtree.sliders.PXSlider;
import com.obtatec.sketchtree.sliders.PXSliderTipView;
import com.obtatec.sketchtree.transformOverlay.LayerTransformOverlay;
import com.obtatec.sketchtree.transformOverlay.TransformOverlay;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.zy.gpunodeslib.ColorPickerReader;
import com.zy.gpunodeslib.ResourcesUtils;
import com.zy.gpunodeslib.ZYUIUtils;
import com.zy.pxnodes.PXBrush;
import com.zy.pxnodes.PXPaintingManager;
import com.zy.pxnodes.PXUICanvas;
import com.zy.pxnodes.PXUIPainting;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PXCanvasActivity extends Activity implements LayerViewAdapter.LayerDataListener {
    /**
     * Log tag used by the lifecycle trace messages.
     */
    static final  String TAG                = "PXCanvasActivity";
    /**
     * Request code shared by the storage permission request and by onActivityResult, so both
     * routes lead to choosing a photo.
     */
    public static final int RC_CHOOSE_PHOTO = 2;

    private AdView adView;
    private RelativeLayout mCanvasRootLayout;
    /**
     * Set to null in onDestroy; the painting callback checks for that null to detect a destroyed
     * activity.
     */
    private PXUICanvas mCanvas    = null;
    private RelativeLayout mNavigatorView;

    /**
     * Stays null until loadPainting or createNewPainting builds one. Many handlers skip their work
     * while it is null.
     */
    private PXUIPainting mPainting = null;
    private RelativeLayout mSlidersLayout;
    private LinearLayout mTopBtnsLayout;
    private RelativeLayout mBottomBtnsLayout;

    private PXSlider      mSizeSlider  = null;
    private PXSlider      mAlphaSlider = null;
    private PXSliderTipView mSliderTipView = null;
    private Button        mBtnShape;
    private Button        mBtnColor;
    private Button        mBtnMore;

    private Button        mBtnEraser;
    private Button        mBtnBrush;
    private Button        mBtnGridBrush;

    private Button        mBtnBrushSub;
    private Button        mBtnUndo;
    private Button        mBtnRedo;
    private Button        mBtnClear;
    private Button        mBtnLayer;

    private RelativeLayout mBrushBackView;
    private BrushesGridView mBrushesGridView;

    private ConstraintLayout mColorPickerView;
    private ColorSwatchGridView mColorSwatchGridView;
    private ColorPickerWheel mColorPickerWheel;
    private ColorPickerQuare mColorPickerSquare = null;
    private Button mBtnColorPickerDismiss;
    private Button mBtnColorPickerConfirm;

    /**
     * The last brush chosen as an eraser and the last chosen as a paint brush are kept apart, so
     * the brush button can switch back from the eraser to the previous paint brush.
     */
    private PXBrush eraserBrush = null;
    private PXBrush paintBrush  = null;
    private PXBrush currentBrush = null;


    private RelativeLayout mLayerBackMaskView;
    private RelativeLayout mLayerSettingsView;

    private HandyGridView  mLayersGridView;
    /**
     * Layer index of the cell captured for dragging; read again on release and in the merge
     * dialog.
     */
    private int mLayerDraggingIndex = 0;
    /**
     * Target layer index for a merge, held in a field because the dialog callbacks run after
     * onItemReleasedOnTop has returned.
     */
    private int mMergeLayerDstIndex = 0;

    /**
     * Taken from the "paintingName" intent extra. Null means a new blank painting sized to the
     * canvas.
     */
    private String mCanvasOpenPaintingName = null;
    /**
     * Filled by windowSizeDidChanged. loadPainting waits until both the width and the height are
     * above zero.
     */
    private int mCanvasWidth   = 0;
    private int mCanvasHeight  = 0;

    /**
     * Shown while a painting is being created. It is dismissed by the creation callback or by
     * onDestroy, whichever runs first.
     */
    private  WaitingDialog    mLoadingDialog = null;
    private  Toast mToast = null;


    /**
     * Cancels any toast still showing and builds a fresh one, so quick messages replace each other
     * instead of queuing. A null message only cancels the old toast.
     */
    private void toastMsg(String msg)
    {
        if (mToast == null) {
            mToast = Toast.makeText(PXCanvasActivity.this, "", Toast.LENGTH_SHORT);
        }
        else {
            mToast.cancel();
            mToast = Toast.makeText(PXCanvasActivity.this, "", Toast.LENGTH_SHORT);
        }

        if (msg != null) {
            mToast.setText(msg);
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

    /**
     * Same replace-then-show behaviour as the String overload; a string id of 0 only cancels the
     * previous toast.
     */
    private void toastMsg(int stringId)
    {
        if (mToast == null) {
            mToast = Toast.makeText(PXCanvasActivity.this, "", Toast.LENGTH_SHORT);
        }
        else {
            mToast.cancel();
            mToast = Toast.makeText(PXCanvasActivity.this, "", Toast.LENGTH_SHORT);
        }

        if (stringId != 0) {
            String msg = getString(stringId);

            mToast.setText(msg);
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

    /**
     * Builds every control and its listener. The painting itself is not created here but later,
     * when the canvas reports its size through windowSizeDidChanged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pxcanvas);

        mCanvasOpenPaintingName = getIntent().getStringExtra("paintingName");

        // The ad SDK and the GPU environment are set up before any view below is wired.
        AdmobManager.InitAdmob(getApplicationContext());
        ZYUIUtils.CreateGPUEnviroment();

        // The resources helper is initialised first, then the "textures" asset folder is
        // registered as an image source.
        ResourcesUtils.InitResourcesUtils(getApplicationContext());
        ResourcesUtils.addAssetImageFolder("textures");

        mNavigatorView = findViewById(R.id.adsBackView);
        adView = findViewById(R.id.ad_view);
        AdmobManager.showBannerAds(adView);

        mCanvasRootLayout = findViewById(R.id.canvasRootLayout);
        mSliderTipView    = findViewById(R.id.sliderTipView);

        //init brush size slider
        mSizeSlider = findViewById(R.id.sizeSlider);
        // All three callbacks write the value to the brush, so the brush follows the thumb. Begin
        // shows the tip view and end hides it. Nothing happens until a brush is selected.
        mSizeSlider.setSliderType(PXSlider.SLIDER_SIZE);
        mSizeSlider.setSliderListener(new PXSlider.PXSliderListener() {
            @Override
            public void sliderChangeBegin(PXSlider slider, float value) {
                if (currentBrush != null) {
                    currentBrush.setBrushSize(value);

                    mSliderTipView.setSizeValue(value);
                    mSliderTipView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void sliderChangeMove(PXSlider slider, float value) {
                if (currentBrush != null) {
                    currentBrush.setBrushSize(value);

                    mSliderTipView.setSizeValue(value);
                }
            }

            @Override
            public void sliderChangeEnd(PXSlider slider, float value) {
                if (currentBrush != null) {
                    currentBrush.setBrushSize(value);

                    mSliderTipView.setSizeValue(value);
                    mSliderTipView.setVisibility(View.INVISIBLE);
                }
            }
        });

        //init brush alpha slider
        mAlphaSlider = findViewById(R.id.alphaSlider);
        // Mirrors the size slider, but writes brush alpha and shows the alpha value in the shared
        // tip view.
        mAlphaSlider.setSliderType(PXSlider.SLIDER_ALPHA);
        mAlphaSlider.setSliderListener(new PXSlider.PXSliderListener() {
            @Override
            public void sliderChangeBegin(PXSlider slider, float value) {
                if (currentBrush != null) {
                    currentBrush.setBrushAlpha(value);

                    mSliderTipView.setAlphaValue(value);
                    mSliderTipView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void sliderChangeMove(PXSlider slider, float value) {
                if (currentBrush != null) {
                    currentBrush.setBrushAlpha(value);

                    mSliderTipView.setAlphaValue(value);
                }
            }

            @Override
            public void sliderChangeEnd(PXSlider slider, float value) {
                if (currentBrush != null) {
                    currentBrush.setBrushAlpha(value);

                    mSliderTipView.setAlphaValue(value);
                    mSliderTipView.setVisibility(View.INVISIBLE);
                }
            }
        });

        mTopBtnsLayout = findViewById(R.id.topBtnsLayout);
        mBottomBtnsLayout = findViewById(R.id.bottomBtnsLayout);
        mSlidersLayout = findViewById(R.id.brushSizeAlphaSlidersLayout);

        //init buttons
        mBtnUndo = findViewById(R.id.btn_undo);
        // Undo, redo and clear act on the painting directly and do nothing before it exists. Clear
        // asks for no confirmation.
        mBtnUndo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mPainting != null) {
                    mPainting.undo();
                }
            }
        });

        mBtnRedo = findViewById(R.id.btn_redo);
        mBtnRedo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPainting != null) {
                    mPainting.redo();
                }
            }
        });

        mBtnClear = findViewById(R.id.btn_clear);
        mBtnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPainting != null) {
                    mPainting.clear();
                }
            }
        });

        mBtnLayer = findViewById(R.id.btn_layer);
        mBtnLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the mask view opens the layer panel. The adapter is refreshed so its
                // count and thumbnails match the painting's current layers.
                mLayerBackMaskView.setVisibility(View.VISIBLE);

                BaseAdapter adapter = (BaseAdapter)mLayersGridView.mAdapter;
                adapter.notifyDataSetChanged();
            }
        });

        mBtnMore = findViewById(R.id.btn_more);
        mBtnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // initMenu already ran at the end of onCreate, so this is only a fallback. The
                // menu is refreshed on every open and shifted 50 dp to the left of the button.
                if (mMenu == null) {
                    initMenu();
                }

                // update menu
                mMenu.dataOnUpdate();

                mMenu.showAsDropDown(view, -DipPixelUtil.dip2px(50), 0);
            }
        });

        mLayerBackMaskView = findViewById(R.id.layerBackMaskView);
        // Tapping outside the grid, on the mask, closes the layer panel.
        mLayerBackMaskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLayerBackMaskView.setVisibility(View.INVISIBLE);
            }
        });

        mLayerSettingsView = findViewById(R.id.layerSettingsView);

        //layer managers view
        mLayersGridView = findViewById(R.id.layers_gridview);
        // The grid starts in LONG_PRESS mode. A long press switches it to TOUCH so the pressed
        // cell can be dragged, and each drag handler sets LONG_PRESS again when it ends.
        mLayersGridView.setMode(HandyGridView.MODE.LONG_PRESS);
        LayerViewAdapter adapter = new LayerViewAdapter(this, this);
        mLayersGridView.setAdapter(adapter);
        mLayersGridView.setScrollSpeed(750);

        mLayersGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // Returning false leaves the event unconsumed. This happens while a drag is
                // already running, in none mode, or on a cell the adapter reports as fixed.
                if (mLayersGridView.isTouchMode() || mLayersGridView.isNoneMode()) {
                    return false;
                }

                if (((LayerViewAdapter)mLayersGridView.mAdapter).isFixed(position)) {
                    return false;
                }

                mLayersGridView.setMode(HandyGridView.MODE.TOUCH);
                return true;
            }
        });

        mLayersGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int layerViewIndex, long l) {
                // Position 0 is the add-layer cell; every other position maps to an existing
                // layer.
                if (layerViewIndex == 0) {
                    // add new layer.
                    if (mPainting != null) {
                        // Check layer count.  Limit layers less than 10
                        int cur_layer_count = mPainting.getLayerCount();
                        // New layers are refused once the painting has 10.
                        if (cur_layer_count >= 10) {
                            String cur_layer_tip = PXCanvasActivity.this.getString(R.string.Layer_count_limit);
                            new AlertDialog.Builder(PXCanvasActivity.this)
                                    .setTitle(PXCanvasActivity.this.getString(R.string.Sorry))
                                    .setMessage(cur_layer_tip)
                                    .show();
                        }
                        else {
                            // The new layer is inserted just above the selected one, and the toast
                            // shows it 1-based. With layer 2 selected, it goes in at index 3 and
                            // the toast reads 4.
                            int layerIndex = mPainting.layerSelectedIndex();
                            layerIndex = layerIndex + 1;
                            String msg = PXCanvasActivity.this.getString(R.string.Add_layer_at) + (layerIndex+1);
                            toastMsg(msg);

                            mPainting.addLayerAtIndex(layerIndex);
                            PXCanvasActivity.this.updateLayerManager();
                        }
                    }
                }
                else {
                    if (mPainting != null) {
                        // select new layer
                        int index = mPainting.getLayerCount() - layerViewIndex;

                        // The index runs opposite to the grid position: with 4 layers, position 1
                        // is layer 3 and position 4 is layer 0. Tapping the layer that is already
                        // selected toggles its settings panel instead of reselecting it.
                        if (index == mPainting.layerSelectedIndex()) {
                            PXCanvasActivity.this.layerShowMoreSettingsAtIndex(index);
                        }
                        else {
                            String msg = PXCanvasActivity.this.getString(R.string.Active_layer) + (index+1);
                            toastMsg(msg);

                            mPainting.activeLayerAtIndex(index);
                            PXCanvasActivity.this.updateLayerManager();

                            // 如果有设置界面，则更新设置界面的值
                            if (mLayerSettingsView.getVisibility() == View.VISIBLE) {
                                PXCanvasActivity.this.layerShowMoreSettingsAtIndex(index);
                            }
                        }
                    }
                }
            }
        });

        mLayersGridView.setOnItemCapturedListener(new OnItemCapturedListener() {
            @Override
            public void onItemCaptured(View v, int position) {
                // Scaling to 1.2 lifts the dragged cell visually, and its layer index is recorded
                // for the release handlers.
                v.setScaleX(1.2f);
                v.setScaleY(1.2f);
                mLayerDraggingIndex = mPainting.getLayerCount() - position;
            }

            @Override
            public void onItemReleased(View v, int position) {
                v.setScaleX(1f);
                v.setScaleY(1f);

                // The drop position is converted with the same count-minus-position rule before
                // the layer is moved.
                int index = mPainting.getLayerCount() - position;

                mPainting.layerIndexMoveToIndex(mLayerDraggingIndex, index);
                mLayersGridView.setMode(HandyGridView.MODE.LONG_PRESS);

                BaseAdapter adapter = (BaseAdapter)mLayersGridView.mAdapter;
                adapter.notifyDataSetChanged();

                // 隐藏设置界面
                if (mLayerSettingsView.getVisibility() == View.VISIBLE) {
                    // The settings panel is closed because its stored index may now refer to a
                    // different layer after the move.
                    PXCanvasActivity.this.closeLayerSettingsView();
                }
            }

            @Override
            public void onItemReleasedOnTop(View v, int position) {
                // Dropping onto another cell asks to merge the dragged layer into it, and both
                // indices appear 1-based in the message.
                v.setScaleX(1.0f);
                v.setScaleY(1.0f);

                // Layer index of the target cell, kept in a field for the dialog callbacks.
                mMergeLayerDstIndex = mPainting.getLayerCount() - position;
                mLayersGridView.setMode(HandyGridView.MODE.LONG_PRESS);

                AlertDialog.Builder dialog = new AlertDialog.Builder(PXCanvasActivity.this)
                        .setTitle(getString(R.string.Confirm))
                        .setMessage(
                                getString(R.string.Sure_to_merge_layer) +
                                        (mLayerDraggingIndex+1) +
                                        getString(R.string.merge_to_layer) +
                                        (mMergeLayerDstIndex+1) + " ?")
                        .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Merges using the indices saved when the drag started and ended,
                                // since the dialog answers after the drag handlers have returned.
                                mPainting.mergeLayerFromIndexToIndex(mLayerDraggingIndex, mMergeLayerDstIndex);

                                // Both buttons call finishOnReleaseOnTop. Because the dialog
                                // cannot be cancelled, one of them always ends the drop.
                                mLayersGridView.finishOnReleaseOnTop();

                                LayerViewAdapter adapter = (LayerViewAdapter) mLayersGridView.mAdapter;
                                adapter.notifyDataSetChanged();

                                // 隐藏设置界面
                                if (mLayerSettingsView.getVisibility() == View.VISIBLE) {
                                    PXCanvasActivity.this.closeLayerSettingsView();
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                mLayersGridView.finishOnReleaseOnTop();

                                LayerViewAdapter adapter = (LayerViewAdapter)mLayersGridView.mAdapter;
                                adapter.notifyDataSetChanged();
                            }
                        })
                        .setCancelable(false);

                dialog.show();
            }
        });


        //init color picker
        ColorSwatchAdaptor swatch_adaptor = new ColorSwatchAdaptor(PXCanvasActivity.this);

        // The swatch grid, the wheel and the square all feed one colour square, and the square's
        // image and indicator views are handed to it as fields.
        mColorSwatchGridView = findViewById(R.id.colorSwatchGridView);
        mColorSwatchGridView.setAdapter(swatch_adaptor);

        mColorPickerWheel = findViewById(R.id.ColorPickerWheel);
        mColorPickerWheel.setIndicator(findViewById(R.id.colorWheelIndicator));

        mColorPickerSquare = findViewById(R.id.ColorPickerSquare);
        mColorPickerSquare.mSquareImageView = findViewById(R.id.squareImageView);
        mColorPickerSquare.mColorIndicator  = findViewById(R.id.colorIndicator);

        mColorPickerSquare.setColorPickerListener(new ColorPickerReader.ColorPickerReaderListener() {
            @Override
            public void colorPickerFormatChanged() {

            }

            @Override
            public void colorPickerImageOnAvailable(final Bitmap bitmap) {
                // The bitmap is handed on through runOnUiThread because the image view may only be
                // updated on the UI thread.
                PXCanvasActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        mColorPickerSquare.setImageBitmap(bitmap);
                    }
                });
            }
        });

        // The wheel and the swatch grid both push their colour into the same square, so the
        // confirm button reads a single value.
        mColorPickerWheel.setColorSquare(mColorPickerSquare);
        mColorSwatchGridView.setColorPickerSquare(mColorPickerSquare);

        mColorSwatchGridView.setColorSelectListener(new ColorSwatchGridView.ColorSwatchSelectListener() {
            @Override
            public void addSwatchColor(int color) {
                // Added and deleted swatches go straight to PXPaintingManager. Selecting a swatch
                // applies its colour and closes the picker without pressing confirm.
                PXPaintingManager.addColor(color);
            }

            @Override
            public void selectSwatchAtIndex(int index) {
                PXCanvasActivity.this.selectColorAtIndex(index);
                mColorPickerView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void deleteSwatColorAtIndex(int index) {
                PXPaintingManager.delectColorAtIndex(index);
            }
        });

        mBtnColorPickerDismiss = findViewById(R.id.btnColorPickerDismiss);
        mBtnColorPickerDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mColorPickerView.setVisibility(View.INVISIBLE);
            }
        });

        mBtnColorPickerConfirm = findViewById(R.id.btnColorPickerConfirm);
        mBtnColorPickerConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm applies the square's colour through selectColor, which sets the paint
                // colour directly rather than selecting a swatch index.
                mColorPickerView.setVisibility(View.INVISIBLE);

                int color  = mColorPickerSquare.getColor();
                PXCanvasActivity.this.selectColor(color);
            }
        });

        mBrushBackView  = findViewById(R.id.brushBackView);
        mBrushesGridView = findViewById(R.id.brushes_gridview);
        mBrushesGridView.setAdapter(new BrushAdapter(this));
        mBrushesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The brush panel closes on any tap. The brush is picked from
                // PXPaintingManager.brushes() at the tapped position only once a painting exists.
                PXCanvasActivity.this.showBrushesView(false);
                if (mPainting != null) {
                    PXBrush brush = PXPaintingManager.brushes().get(position);
                    PXCanvasActivity.this.selectBrush(brush, false);
                }
            }
        });

        mBtnShape = findViewById(R.id.btn_shape);

        mBtnEraser = findViewById(R.id.btn_eraser);
        mBtnEraser.setBackground(getDrawable(R.drawable.b_eraser));
        mBtnEraser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The eraser button takes the first entry of the eraser list each time, passing
                // true so selectBrush stores it as the eraser.
                PXBrush brush = PXPaintingManager.eraserBrushes().get(0);
                PXCanvasActivity.this.selectBrush(brush, true);
            }
        });

        mBtnBrush = findViewById(R.id.btn_brush);
        mBtnBrush.setBackground(getDrawable(R.drawable.b_pencil));
        mBtnBrush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the eraser is active and a paint brush was chosen before, the button
                // switches back to that brush. Otherwise it opens the brush panel.
                if (currentBrush == eraserBrush && currentBrush != null && paintBrush != null) {
                    // 在橡皮擦时，点击画笔按钮，切换回上一次的画笔
                    PXCanvasActivity.this.selectBrush(paintBrush, false);
                }
                else {
                    PXCanvasActivity.this.showBrushesView(true);
                }
            }
        });

        mBtnGridBrush = findViewById(R.id.btnGridBrush);
        mBtnGridBrush.setBackground(getDrawable(R.drawable.b_pencil));
        mBtnGridBrush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PXCanvasActivity.this.showBrushesView(false);
            }
        });

        mBtnBrushSub = findViewById(R.id.btn_brushtool_sub);
        mBtnBrushSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For group brushes this flips _groupSelectIndex between 0 and 1, based on the
                // button's current selected state. It then reselects the brush so selectBrush
                // updates the button state and the canvas brush.
                if (currentBrush != null) {
                    if (currentBrush.isGroupBrush()) {
                        if (mBtnBrushSub.isSelected()) {
                            currentBrush._groupSelectIndex = 0;
                        }
                        else {
                            currentBrush._groupSelectIndex = 1;
                        }
                        PXCanvasActivity.this.selectBrush(currentBrush, false);
                    }
                }
            }
        });

        mColorPickerView = findViewById(R.id.ColorPickerLayout);
        mBtnColor = findViewById(R.id.btn_color);
        mBtnColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mColorPickerView.setVisibility(View.VISIBLE);
            }
        });

        // The colour button needs a GradientDrawable background, because selectColor and
        // selectColorAtIndex cast it to that type. The cyan set here is replaced by the stored
        // paint colour a few lines below.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(0xff00ffff);
        mBtnColor.setBackground(drawable);

        //init painting view
        mCanvas = findViewById(R.id.pxcanvas);
        // The canvas gets its message image, slider tip and text message views here.
        mCanvas.initViews(
                findViewById(R.id.imageMessageView),
                findViewById(R.id.sliderTipView),
                findViewById(R.id.textMessageTV)
        );

        mCanvas.listener = new PXUICanvas.PXCanvasListener() {
            @Override
            public void windowSizeDidChanged(int width, int height) {
                // The size is stored first because loadPainting reads it. Once a painting exists,
                // later size changes do not rebuild it.
                mCanvasWidth  = width;
                mCanvasHeight = height;

                PXCanvasActivity.this.loadPainting();
            }
        };

        // The button shows the stored paint colour before the square is initialised in
        // loadPainting.
        selectColor(PXPaintingManager.paintColor());

        initMenu();
    }

    /**
     * Pop-up menu for the More button. It is built once by initMenu and reused after that.
     */
    private PopMenuMore mMenu;

    /**
     * Both loadPainting and createNewPainting report here. The success flag is not read; only a
     * null painting or a destroyed activity stops the handover.
     */
    private PXUIPainting.PaintingCreateListener paintingListener = new PXUIPainting.PaintingCreateListener() {
        @Override
        public void onCreateDone(final PXUIPainting painting, boolean success) {
            if (mCanvas == null || painting == null) {
                return;
            }

            PXCanvasActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // onDestroy has already released the painting it held.
                    if (mCanvas == null) {
                        return;
                    }

                    // mPainting already holds the object returned by the constructor, so the
                    // stored painting is destroyed only when the callback delivers a different
                    // instance.
                    if (mPainting != null) {
                        if (mPainting != painting) {
                            mPainting.onDestroy();
                        }
                    }

                    ResourcesUtils.pprintln("PXCanvasActivity","set painting ...");

                    mPainting = painting;
                    // The painting becomes the canvas projection, and then the GL surface is
                    // attached with an empty completion.
                    mCanvas.setProjection(painting);

                    mCanvas.attachGLSurface(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                    //default brush
                    if (currentBrush == null) {
                        // The first brush is chosen only when none is selected yet, so a new
                        // painting made from the menu keeps the current brush.
                        PXBrush brush = PXPaintingManager.brushes().get(0);
                        PXCanvasActivity.this.selectBrush(brush, false);
                    }

                    // The creation callback ends the loading dialog that loadPainting or
                    // createNewPainting opened.
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                        mLoadingDialog = null;
                    }

                    // show admob
                    AdmobManager.tryToShowInterstitialAd(null);
                }
            });
        }
    };

    /**
     * Returns at once when a painting already exists. mPainting is assigned right away to the
     * object still being created, so repeated size changes during creation do not start a second
     * one.
     */
    public void loadPainting()
    {
        if (mPainting != null) {
            return;
        }

        if (mCanvasWidth > 0 && mCanvasHeight > 0) {

            mLoadingDialog = waiting(getString(R.string.Loading));

            // An intent name reopens that saved painting; otherwise a blank painting is built at
            // the reported canvas size.
            if (mCanvasOpenPaintingName != null) {
                mPainting = new PXUIPainting(getApplicationContext(), mCanvasOpenPaintingName, paintingListener);
            } else {
                mPainting = new PXUIPainting(getApplicationContext(), mCanvasWidth, mCanvasHeight, paintingListener);
            }

            //set color picker original color
            mColorPickerSquare.initColorSquare(576, 576, PXPaintingManager.paintColor());
        }
    }

    /**
     * Replaces the current painting with a blank one sized to the canvas view's current width and
     * height. The old painting goes through asyncDestroy rather than onDestroy.
     */
    private void createNewPainting()
    {
        mLoadingDialog = waiting(getString(R.string.Loading));

        if (mPainting != null) {
            mPainting.asyncDestroy();
            mPainting = null;
        }

        mPainting = new PXUIPainting(getApplicationContext(), mCanvas.getWidth(), mCanvas.getHeight(), paintingListener);
    }


    /**
     * Item ids matched against PopMenuMoreItem.id in the menu's selection switch.
     */
    private static final int MENU_SHARE = 0;
    private static final int MENU_NEW   = 1;
    private static final int MENU_SAVE_AND_BACK = 2;
    private static final int MENU_BACKGROUND = 3;
    private static final int MENU_HELP  = 4;

    /**
     * Builds the same four share, new, save-and-back and background items as initMenu and passes
     * them to addItems, creating the menu first if needed.
     */
    private void updateMenu()
    {
        if (mMenu == null) {
            initMenu();
        }

        ArrayList<PopMenuMoreItem> list = new ArrayList<>();

        PopMenuMoreItem item = new PopMenuMoreItem(MENU_SHARE, getString(R.string.Menu_share));
        list.add(item);

        item = new PopMenuMoreItem(MENU_NEW, getString(R.string.Menu_new));
        list.add(item);

        item = new PopMenuMoreItem(MENU_SAVE_AND_BACK, getString(R.string.Menu_save_back));
        list.add(item);

        item = new PopMenuMoreItem(MENU_BACKGROUND, getString(R.string.Menu_add_background));
        list.add(item);

        mMenu.addItems(list);
    }

    /**
     * Returns at once once the menu exists, so the items and the listener are attached only once.
     */
    private void initMenu()
    {
        if (mMenu != null) {
            return;
        }

        mMenu = new PopMenuMore(this);
        mMenu.setBackgroundColor(Color.parseColor("#8888ff"));

        ArrayList<PopMenuMoreItem> list = new ArrayList<>();

        PopMenuMoreItem item = new PopMenuMoreItem(MENU_SHARE, getString(R.string.Menu_share));
        list.add(item);

        item = new PopMenuMoreItem(MENU_NEW, getString(R.string.Menu_new));
        list.add(item);

        item = new PopMenuMoreItem(MENU_SAVE_AND_BACK, getString(R.string.Menu_save_back));
        list.add(item);

        item = new PopMenuMoreItem(MENU_BACKGROUND, getString(R.string.Menu_add_background));
        list.add(item);

        mMenu.addItems(list);

        mMenu.setOnItemSelectedListener(new PopMenuMore.OnItemSelectedListener() {
            @Override
            public void selected(View view, PopMenuMoreItem item, int position) {
                int menuId = item.id;

                switch (menuId) {
                    case MENU_SHARE:
                    {
                        // Sharing needs the name of the last opened painting and does nothing
                        // without it. The painting is saved through save(true) before
                        // PXShareActivity starts with that name.
                        String paintingName = PXPaintingManager.lastOpenPaintingName();

                        if (paintingName != null) {
                            if (mPainting != null) {
                                mPainting.save(true);
                            }

                            Intent intent = new Intent(PXCanvasActivity.this, PXShareActivity.class);
                            intent.putExtra("paintingName", paintingName);

                            PXCanvasActivity.this.startActivity(intent);
                        }
                    }
                    break;
                    case MENU_NEW:
                    {
                        // A new painting replaces the current one only after confirmation; this
                        // dialog may be dismissed.
                        new AlertDialog.Builder(PXCanvasActivity.this)
                                .setTitle(getString(R.string.Confirm))
                                .setMessage(getString(R.string.new_painting_tip))
                                .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        PXCanvasActivity.this.createNewPainting();
                                    }
                                })
                                .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {

                                    }
                                })
                                .setCancelable(true)
                                .show();
                    }
                    break;
                    case MENU_SAVE_AND_BACK:
                    {
                        // The activity finishes only after the asynchronous save calls back.
                        PXCanvasActivity.this.saveAndComeBack(new Runnable() {
                            @Override
                            public void run() {
                                PXCanvasActivity.this.finish();
                            }
                        });
                    }
                    break;
                    case MENU_BACKGROUND:
                    {
                        // add background
                        if (mPainting != null) {
                            // Uses the selected layer as the target for placePhoto, then asks for
                            // storage permission if needed before opening the album.
                            layerAddBackgroundIndex = mPainting.layerSelectedIndex();
                            PXCanvasActivity.this.choosePhotoWithCheckPermission();
                        }
                    }
                    break;
                    case MENU_HELP:
                    {

                    }
                    break;
                }
            }
        });
    }

    /**
     * Saves behind a dialog that cannot be cancelled, then opens sharing on the UI thread once the
     * save callback runs. Does nothing without a painting.
     */
    private void tryToShowScreenAdmobAndGoToShare()
    {
        if (mPainting != null) {
            final WaitingDialog dialog = saveWaiting();
            mPainting.asyncSave(new Runnable() {
                @Override
                public void run() {
                    PXCanvasActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            PXCanvasActivity.this.GoToShare();
                        }
                    });
                }
            });
        }
    }

    /**
     * Reads the name from mPainting, so this runs only after a painting exists; a null name starts
     * nothing.
     */
    private void GoToShare()
    {
        String paintingName = mPainting.paintingName;

        if (paintingName != null) {
            Intent intent = new Intent(PXCanvasActivity.this, PXShareActivity.class);

            intent.putExtra("paintingName", paintingName);
            startActivity(intent);
        }
    }

    /**
     * Returns an already showing dialog that cannot be cancelled; the caller must dismiss it.
     */
    private WaitingDialog saveWaiting()
    {
        WaitingDialog dialog = new WaitingDialog.Builder(PXCanvasActivity.this)
                .setMessage(getString(R.string.saving))
                .setCancelable(false)
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * Same as saveWaiting, with a message chosen by the caller.
     */
    private WaitingDialog waiting(String message)
    {
        WaitingDialog dialog = new WaitingDialog.Builder(PXCanvasActivity.this)
                .setMessage(message)
                .setCancelable(false)
                .create();
        dialog.show();

        return dialog;
    }

    /**
     * INVISIBLE instead of GONE keeps the panel's space in the layout when it is hidden.
     */
    private void showBrushesView(boolean show)
    {
        if (show) {
            mBrushBackView.setVisibility(View.VISIBLE);
        }
        else {
            mBrushBackView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Makes brush the active tool everywhere. It updates slider ranges and values, the tip view,
     * the group sub-button and the button icons, then tells PXPaintingManager and the canvas.
     * brush must not be null.
     */
    public void selectBrush(PXBrush brush, boolean isEraser)
    {
        currentBrush = brush;

        //change size and alpha value, and set tip value
        mSizeSlider.setMinAndMaxValue(currentBrush.getBrushMinSize(), currentBrush.getBrushMaxSize());
        // The size slider gets the brush's min and max before its value; alpha only needs the
        // value.
        mSizeSlider.setValue(currentBrush.getBrushSize());

        mAlphaSlider.setValue(currentBrush.getBrushAlpha());

        mSliderTipView.setSizeValue(currentBrush.getBrushSize());
        mSliderTipView.setAlphaValue(currentBrush.getBrushAlpha());

        if (currentBrush.isGroupBrush()) {
            mBtnBrushSub.setVisibility(View.VISIBLE);
            mBtnBrushSub.setBackground(currentBrush.getGroupDrawable());

            // The sub-button shows as selected when the group's second entry, index 1, is active.
            if (currentBrush._groupSelectIndex == 1) {
                mBtnBrushSub.setSelected(true);
            }
            else {
                mBtnBrushSub.setSelected(false);
            }
        }
        else {
            mBtnBrushSub.setVisibility(View.GONE);
        }

        // The eraser is never stored as paintBrush, so paintBrush and the button icons keep
        // showing the last paint brush.
        if (isEraser) {
            eraserBrush = currentBrush;
        }
        else {
            paintBrush  = currentBrush;

            mBtnBrush    .setBackground(getDrawable(paintBrush._resId));
            mBtnGridBrush.setBackground(getDrawable(paintBrush._resId));
        }

        PXPaintingManager.selectPXBrush(currentBrush);

        // 切换画笔要更新画笔的属性
        if (mCanvas != null) {
            // The canvas gets the brush as well, so new strokes use its settings right away.
            mCanvas.selectBrush(currentBrush);
        }

        // switch brush button in layout
        if (isEraser) {
            // The active tool button is moved so its bottom lines up with the bottom layout's
            // bottom, and the other is pushed lower. With a layout bottom of 1000 and an 80-pixel
            // brush button ending at 980, the brush moves down by 1000 - 980 + 40 = 60.
            int bottom = mBottomBtnsLayout.getBottom();

            int brushBtnBottom  = mBtnBrush.getBottom();
            int brushBtnHeight  = mBtnBrush.getHeight();

            int eraserBtnBottom = mBtnEraser.getBottom();
            mBtnEraser.offsetTopAndBottom(bottom - eraserBtnBottom);
            mBtnBrush.offsetTopAndBottom(bottom - brushBtnBottom + brushBtnHeight/2);
        }
        else {
            // In the paint-brush case the brush lines up and the eraser is pushed down by an extra
            // third of its height.
            int bottom = mBottomBtnsLayout.getBottom();

            int brushBtnBottom  = mBtnBrush.getBottom();
            int eraserBtnBottom = mBtnEraser.getBottom();
            int eraserBtnHeight = mBtnEraser.getHeight();

            mBtnEraser.offsetTopAndBottom(bottom  - eraserBtnBottom + eraserBtnHeight/3);
            mBtnBrush.offsetTopAndBottom(bottom - brushBtnBottom);
        }
    }

    /**
     * Selects a stored swatch and reads its colour back from PXPaintingManager. The result goes to
     * the colour button and to the square, so the picker opens on that colour.
     */
    private void selectColorAtIndex(int index)
    {
        PXPaintingManager.selectColorAtIndex(index);

        int color = PXPaintingManager.colorAtIndex(index);

        if (mBtnColor != null) {
            GradientDrawable drawable = (GradientDrawable)mBtnColor.getBackground();
            if (drawable != null) {
                drawable.setColor(color);
            }
            else {
                drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.OVAL);
                drawable.setColor(color);
                mBtnColor.setBackground(drawable);
            }
        }

        if (mColorPickerSquare != null) {
            mColorPickerSquare.setColor(color);
        }
    }

    /**
     * Sets the paint colour and repaints the button. The square is left alone because the confirm
     * button took this colour from the square itself.
     */
    private void selectColor(int color)
    {
        PXPaintingManager.setPaintColor(color);

        if (mBtnColor != null) {
            GradientDrawable drawable = (GradientDrawable)mBtnColor.getBackground();
            if (drawable != null) {
                drawable.setColor(color);
            }
            else {
                drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.OVAL);
                drawable.setColor(color);
                mBtnColor.setBackground(drawable);
            }
        }
    }

    /**
     * The canvas is resumed after super.onResume; mCanvas is used without a null check because
     * onCreate sets it.
     */
    @Override
    protected void onResume()
    {
        Log.d(TAG, "====onResume....");
        super.onResume();
        mCanvas.onResume();

        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Ads and the canvas pause before super.onPause, the reverse of onResume's order.
     */
    @Override
    protected void onPause()
    {
        Log.d(TAG, "======onPause....");

        if (adView != null) {
            adView.pause();
        }

        mCanvas.onPause();
        super.onPause();
    }

    /**
     * Pending GL events are waited on first, so queued GL work finishes before the canvas and
     * painting are released. Clearing mCanvas also makes any queued painting callback return
     * early.
     */
    @Override
    protected void onDestroy() {
        ResourcesUtils.pprintln("PXCanvasActivity", "-----onDestroy...");
        ZYUIUtils.waitGLPendingEvents();

        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }

        if (mColorPickerSquare != null) {
            mColorPickerSquare.release();
            mColorPickerSquare = null;
        }

        if (mCanvas != null) {
            mCanvas.onDestroy();
            mCanvas = null;
        }

        if (mPainting != null) {
            ResourcesUtils.pprintln("PXCanvasActivity", "----mPainting x");

            mPainting.onDestroy();
            mPainting = null;
        }

        PXPaintingManager.destroyWDBrushes();

        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();

        Log.d(TAG, "=====onDestroy done");
    }

    /**
     * GONE is treated as a permanent state, so these methods only switch between VISIBLE and
     * INVISIBLE.
     */
    public void hideNavigator()
    {
        if (mNavigatorView.getVisibility() == View.GONE) {
            return;
        }

        mNavigatorView.setVisibility(View.INVISIBLE);
    }

    public void showNavigator()
    {
        if (mNavigatorView.getVisibility() == View.GONE) {
            return;
        }

        mNavigatorView.setVisibility(View.VISIBLE);
    }

    /**
     * The top buttons, bottom buttons and sliders hide together, for example while a transform
     * overlay covers the canvas.
     */
    public void hideInterface()
    {
        mTopBtnsLayout   .setVisibility(View.INVISIBLE);
        mBottomBtnsLayout.setVisibility(View.INVISIBLE);
        mSlidersLayout   .setVisibility(View.INVISIBLE);
    }

    public void showInterface()
    {
        mTopBtnsLayout   .setVisibility(View.VISIBLE);
        mBottomBtnsLayout.setVisibility(View.VISIBLE);
        mSlidersLayout   .setVisibility(View.VISIBLE);
    }

    // Layer managers
    @Override
    public int layerCount()
    {
        // Layer data for LayerViewAdapter. Without a painting these return 0, 0, null and false.
        if (mPainting != null) {
            return mPainting.getLayerCount();
        }

        return 0;
    }

    @Override
    public int layerIndexOfSelected()
    {
        if (mPainting != null) {
            return mPainting.layerSelectedIndex();
        }

        return 0;
    }

    @Override
    public Bitmap layerBitmapAtIndex(int index)
    {
        if (mPainting != null) {
            return mPainting.getLayerThumbnailAtIndex(index);
        }

        return null;
    }

    @Override
    public void layerMoveFromIndexToIndex(int srcIndex, int dstIndex)
    {
        if (mPainting != null) {
            mPainting.layerIndexMoveToIndex(srcIndex, dstIndex);
        }
    }

    /**
     * Merges the layer into the one just below it; index 0, the bottom layer, has none below and
     * only shows a toast.
     */
    public void layerMergeDownAtIndex(final int index)
    {
        if (index == 0) {
            toastMsg(getString(R.string.cannot_merge_down));
        }
        else {
            new AlertDialog.Builder(PXCanvasActivity.this)
                    .setTitle(getString(R.string.Confirm))
                    .setMessage(getString(R.string.merge_down_text))
                    .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mPainting.mergeLayerFromIndexToIndex(index, index-1);

                            // 隐藏设置界面
                            PXCanvasActivity.this.layerShowSettingIndex = -1;
                            PXCanvasActivity.this.updateLayerManager();
                            PXCanvasActivity.this.closeLayerSettingsView();
                        }
                    })
                    .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setCancelable(true)
                    .show();
        }
    }

    /**
     * The layer chosen for deletion is kept in a field for the confirmation dialog's callback.
     */
    private int layerWillDeleteIndex = 0;
    @Override
    public void layerOnDeleteAtIndex(int index)
    {
        if (mPainting != null) {
            // The last remaining layer cannot be deleted.
            if (mPainting.getLayerCount() == 1) {
                toastMsg(getString(R.string.layer_delete_atleast_toast));
            }
            else {
                this.layerWillDeleteIndex = index;

                AlertDialog.Builder dialog = new AlertDialog.Builder(PXCanvasActivity.this)
                        .setTitle(getString(R.string.Confirm))
                        .setMessage(getString(R.string.Confirm_delete_layer))
                        .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                mPainting.layerDeleteAtIndex(layerWillDeleteIndex);
                                LayerViewAdapter adapter = (LayerViewAdapter)mLayersGridView.mAdapter;
                                adapter.notifyDataSetChanged();

                                // 隐藏设置界面
                                if (mLayerSettingsView.getVisibility() == View.VISIBLE) {
                                    PXCanvasActivity.this.closeLayerSettingsView();
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {

                            }
                        })
                        .setCancelable(true);

                dialog.show();
            }
        }
    }

    @Override
    public boolean layerIsVisibleAtIndex(int index)
    {
        if (mPainting != null) {
            return mPainting.getLayerIsShowAtIndex(index);
        }

        return false;
    }

    @Override
    public void layerChangeVisibleAtIndex(int index)
    {
        if (mPainting != null) {
            // Toggles the layer's visibility. The eye icon in the settings panel changes only when
            // the panel is open for that same layer.
            boolean visible = !mPainting.getLayerIsShowAtIndex(index);

            mPainting.setLayerShowAtIndex(index, visible);

            if (mLayerSettingsView.getVisibility() == View.VISIBLE) {
                if (layerShowSettingIndex == index) {
                    if (visible) {
                        mLayerShowImv.setBackground(getDrawable(R.drawable.layer_show));
                    } else {
                        mLayerShowImv.setBackground(getDrawable(R.drawable.layer_hidden));
                    }
                }
            }

            PXCanvasActivity.this.updateLayerManager();
        }
    }

    /**
     * Refreshes the layer grid, guarding against a grid or adapter that is not set up.
     */
    private void updateLayerManager()
    {
        if (mLayersGridView != null) {
            if (mLayersGridView.mAdapter != null) {
                LayerViewAdapter adapter = (LayerViewAdapter)mLayersGridView.mAdapter;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A value of -1 means the settings panel is closed. layerAddBackgroundIndex is the layer
     * placePhoto will fill.
     */
    private int layerShowSettingIndex = -1;
    private int layerAddBackgroundIndex = -1;
    @Override
    public void layerShowMoreSettingsAtIndex(int index)
    {
        // Selecting the same index again closes the panel. The index is stored before the views
        // load, because the opacity seek bar's change listener writes to layerShowSettingIndex.
        if (this.layerShowSettingIndex != index) {
            this.layerShowSettingIndex = index;
            this.layerAddBackgroundIndex = index;

            this.loadLayerSettingsToViewAtIndex(index);
            mLayerSettingsView.setVisibility(View.VISIBLE);
        }
        else {
            this.closeLayerSettingsView();
        }
    }

    private void closeLayerSettingsView()
    {
        // Opacity changes made while dragging the seek bar are committed here, but only when the
        // index still names an existing layer. mPainting must not be null.
        if (layerShowSettingIndex >= 0 && layerShowSettingIndex < mPainting.getLayerCount()) {

            mPainting.commitChangeLayerOpacity(layerShowSettingIndex);
        }

        mLayerSettingsView.setVisibility(View.INVISIBLE);
        layerShowSettingIndex = -1;
        layerAddBackgroundIndex = -1;
    }

    /**
     * Shared by every settings row and the done button; the handler tells them apart by comparing
     * view identity.
     */
    private View.OnClickListener itemOnClickListener;

    private TextView mLayerSettingTitleTextView = null;

    private RelativeLayout mSettingItemBlendNormal          = null;
    private RelativeLayout mSettingItemBlendMultiply        = null;
    private RelativeLayout mSettingItemBlendScreen          = null;
    private RelativeLayout mSettingItemShowLayer            = null;
    private RelativeLayout mSettingItemDeleteLayer          = null;
    private RelativeLayout mSettingItemMergeDownLayer       = null;
    private RelativeLayout mSettingItemDuplicateLayer       = null;
    private RelativeLayout mSettingItemTransformLayer       = null;
    private RelativeLayout mSettingItemSetBackground        = null;
    private ImageView      mBtnBlendNormal                  = null;
    private ImageView      mBtnBlendMultiply                = null;
    private ImageView      mBtnBlendScreen                  = null;
    private ImageView      mLayerShowImv                    = null;
    private Button         mBtnSettingDone                  = null;

    private SeekBar        mOpacitySeekBar                  = null;

    {
        // Created in an instance initializer, so the listener exists before
        // loadLayerSettingsToViewAtIndex attaches it to the rows.
        itemOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mSettingItemBlendNormal) {
                    mBtnBlendNormal.setVisibility(View.VISIBLE);
                    mBtnBlendMultiply.setVisibility(View.INVISIBLE);
                    mBtnBlendScreen.setVisibility(View.INVISIBLE);

                    // Blend values 0, 1 and 2 match the read-back order in
                    // loadLayerSettingsToViewAtIndex: normal, multiply and screen.
                    mPainting.setLayerBlendMode(layerShowSettingIndex, 0);
                }
                else if (v == mSettingItemBlendMultiply) {
                    mBtnBlendNormal.setVisibility(View.INVISIBLE);
                    mBtnBlendMultiply.setVisibility(View.VISIBLE);
                    mBtnBlendScreen.setVisibility(View.INVISIBLE);

                    mPainting.setLayerBlendMode(layerShowSettingIndex, 1);
                }
                else if (v == mSettingItemBlendScreen) {
                    mBtnBlendNormal.setVisibility(View.INVISIBLE);
                    mBtnBlendMultiply.setVisibility(View.INVISIBLE);
                    mBtnBlendScreen.setVisibility(View.VISIBLE);

                    mPainting.setLayerBlendMode(layerShowSettingIndex, 2);
                }
                else if (v == mSettingItemShowLayer) {
                    mPainting.getLayerIsShowAtIndex(layerShowSettingIndex);
                    // Goes through layerChangeVisibleAtIndex, so the eye icon and the grid refresh
                    // along with the layer.
                    PXCanvasActivity.this.layerChangeVisibleAtIndex(layerShowSettingIndex);
                }
                else if (v == mSettingItemDeleteLayer) {
                    PXCanvasActivity.this.layerOnDeleteAtIndex(layerShowSettingIndex);
                }
                else if (v == mSettingItemMergeDownLayer) {
                    PXCanvasActivity.this.layerMergeDownAtIndex(layerShowSettingIndex);
                }
                else if (v == mSettingItemDuplicateLayer) {
                    // Copying is refused at 10 layers, the same limit as adding one.
                    if (mPainting.getLayerCount() >= 10) {
                        toastMsg(getString(R.string.toast_layer_limit_duplicate));
                    }
                    else {
                        mPainting.copyLayerAtIndex(layerShowSettingIndex);
                        PXCanvasActivity.this.updateLayerManager();
                    }
                }
                else if (v == mSettingItemTransformLayer) {
                    PXCanvasActivity.this.layerPlacementAtIndex(layerShowSettingIndex);
                }
                else if (v == mSettingItemSetBackground) {
                    // The open layer becomes the photo target before the album opens.
                    layerAddBackgroundIndex = layerShowSettingIndex;
                    PXCanvasActivity.this.choosePhotoWithCheckPermission();
                }
                else{
                    if (v == mBtnSettingDone){
                        PXCanvasActivity.this.closeLayerSettingsView();
                    }
                }
            }
        };
    }


    /**
     * The views are looked up and wired only on the first call, with the title view's null acting
     * as the flag. Every call then fills the panel with the given layer's blend mode, visibility
     * and opacity.
     */
    private void loadLayerSettingsToViewAtIndex(int index)
    {
        if (mLayerSettingTitleTextView == null) {
            mLayerSettingTitleTextView = mLayerSettingsView.findViewById(R.id.layerSettingsTV);

            mSettingItemBlendNormal    = mLayerSettingsView.findViewById(R.id.settingItemBlendNormal);
            mSettingItemBlendNormal.setOnClickListener(itemOnClickListener);

            mBtnBlendNormal = mLayerSettingsView.findViewById(R.id.btnBlendNormal);

            mSettingItemBlendMultiply  = mLayerSettingsView.findViewById(R.id.settingItemBlendMultiply);
            mSettingItemBlendMultiply.setOnClickListener(itemOnClickListener);

            mBtnBlendMultiply = mLayerSettingsView.findViewById(R.id.btnBlendMultiply);

            mSettingItemBlendScreen     = mLayerSettingsView.findViewById(R.id.settingItemBlendScreen);
            mSettingItemBlendScreen.setOnClickListener(itemOnClickListener);


            mBtnBlendScreen = mLayerSettingsView.findViewById(R.id.btnBlendScreen);

            mSettingItemShowLayer    = mLayerSettingsView.findViewById(R.id.settingItemLayerShow);
            mSettingItemShowLayer.setOnClickListener(itemOnClickListener);

            mLayerShowImv = mLayerSettingsView.findViewById(R.id.itemLayerShow);

            mSettingItemDeleteLayer    = mLayerSettingsView.findViewById(R.id.settingItemLayerDelete);
            mSettingItemDeleteLayer.setOnClickListener(itemOnClickListener);

            mSettingItemMergeDownLayer = mLayerSettingsView.findViewById(R.id.settingItemLayerMergeDown);
            mSettingItemMergeDownLayer.setOnClickListener(itemOnClickListener);

            mSettingItemDuplicateLayer = mLayerSettingsView.findViewById(R.id.settingItemLayerCopy);
            mSettingItemDuplicateLayer.setOnClickListener(itemOnClickListener);

            mSettingItemTransformLayer = mLayerSettingsView.findViewById(R.id.settingItemLayerTransform);
            mSettingItemTransformLayer.setOnClickListener(itemOnClickListener);

            mSettingItemSetBackground = mLayerSettingsView.findViewById(R.id.settingItemLayerSetBackground);
            mSettingItemSetBackground.setOnClickListener(itemOnClickListener);

            mBtnSettingDone = mLayerSettingsView.findViewById(R.id.btnSettingDone);
            mBtnSettingDone.setOnClickListener(itemOnClickListener);

            mOpacitySeekBar = mLayerSettingsView.findViewById(R.id.opacitySeekBar);
            mOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Opacity is progress divided by 100, so 45 becomes 0.45. This also fires when
                    // setProgress changes the value from code, which is why the settings index
                    // must be set first.
                    mPainting.changeLayerOpacity(layerShowSettingIndex, progress/100.0f);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

        // Reads the layer's blend mode, visibility and opacity before the views are updated.
        int blendMode = mPainting.getLayerBlendMode(index);
        boolean isShow = mPainting.getLayerIsShowAtIndex(index);
        float opacity = mPainting.getLayerOpacity(index);

        String title = getString(R.string.layer_settings) + " " + (index+1);
        mLayerSettingTitleTextView.setText(title);

        if (blendMode == 0) {
            mBtnBlendNormal.setVisibility(View.VISIBLE);
            mBtnBlendMultiply.setVisibility(View.INVISIBLE);
            mBtnBlendScreen.setVisibility(View.INVISIBLE);
        }
        else if (blendMode == 1) {
            mBtnBlendNormal.setVisibility(View.INVISIBLE);
            mBtnBlendMultiply.setVisibility(View.VISIBLE);
            mBtnBlendScreen.setVisibility(View.INVISIBLE);
        }
        else if (blendMode == 2) {
            mBtnBlendNormal.setVisibility(View.INVISIBLE);
            mBtnBlendMultiply.setVisibility(View.INVISIBLE);
            mBtnBlendScreen.setVisibility(View.VISIBLE);
        }

        if (isShow) {
            mLayerShowImv.setBackground(getDrawable(R.drawable.layer_show));
        }
        else {
            mLayerShowImv.setBackground(getDrawable(R.drawable.layer_hidden));
        }

        // Opacity is scaled back to 0–100 and truncated, so 0.456 becomes 45.
        mOpacitySeekBar.setProgress((int)(opacity*100));
    }

    public void beginPhotoPlacement(final Bitmap image, final int layerIndex)
    {
        // 1. adjust the canvas
        mCanvas.scaleToFit(false);

        // 2. hide layer settings and layer back mask
        mLayerSettingsView.setVisibility(View.INVISIBLE);
        // Both layer panels are hidden directly, not through closeLayerSettingsView, so no opacity
        // commit happens here.
        mLayerBackMaskView.setVisibility(View.INVISIBLE);

        // 3. hide main navigator and interface
        PXCanvasActivity.this.hideNavigator();
        // The navigator and the controls stay hidden until cancel or accept removes the overlay.
        PXCanvasActivity.this.hideInterface();

        // 4. create placement overlay
        final TransformOverlay overlay = (TransformOverlay)getLayoutInflater().inflate(R.layout.transform_overlay_layout, null);
        // The overlay is inflated without a parent, sized to the canvas view, and added on top of
        // the canvas root layout.
        overlay.init();

        overlay.beginPhotoPlacement(image, mCanvas.getWidth(), mCanvas.getHeight());
        mCanvasRootLayout.addView(overlay);

        // set listeners
        overlay.mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // remove overlay view
                mCanvasRootLayout.removeView(overlay);
                // Cancel discards the photo and only restores the interface.
                PXCanvasActivity.this.showInterface();
                PXCanvasActivity.this.showNavigator();
            }
        });

        overlay.mBtnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPainting != null) {
                    // Matrix.getValues fills 9 values, the 3×3 placement matrix in row-major
                    // order, which are passed with the bitmap to the target layer.
                    float[] matrixValue = new float[9];
                    overlay.placement.matrix.getValues(matrixValue);

                    mPainting.placeImageInLayerAtIndex(layerIndex, image, matrixValue);
                }

                // remove overlay view
                mCanvasRootLayout.removeView(overlay);
                PXCanvasActivity.this.showInterface();
                PXCanvasActivity.this.showNavigator();
            }
        });
    }

    /**
     * Only explains why the photo could not be opened; the Yes button does nothing more.
     */
    private void tipRequestStoragePermission()
    {
        new AlertDialog.Builder(PXCanvasActivity.this)
                .setTitle(getString(R.string.permission_tips_title))
                .setMessage(getString(R.string.permission_tips_msg))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    private void choosePhoto()
    {
       // 1. hide layer settings and layer back mask
        mLayerSettingsView.setVisibility(View.INVISIBLE);
        // The panels are hidden directly so layerAddBackgroundIndex, which closeLayerSettingsView
        // would reset to -1, still holds the target when the photo comes back.
        mLayerBackMaskView.setVisibility(View.INVISIBLE);

        // Asks the album for a single image and handles it in the callback; cancelling does
        // nothing.
        AlbumUtils.loadAlbum(this, 1, false, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> result) {
                if (null != result) {
                    if (result.size() > 0) {
                        List<String> pathList = new ArrayList<>();
                        for (LocalMedia m : result) {
                            // prefer the path, fall back to the real path when missing or not on disk
                            String compressPath = null;
                            // Path resolution for each picked item: it takes the path if it is set
                            // and the file exists, and otherwise the real path. On Android Q and
                            // later, the Q path wins whenever it is present.
                            if (m.getPath() != null) {
                                compressPath = m.getPath();
                            }
                            else {
                                compressPath = m.getRealPath();
                            }

                            if (compressPath != null) {
                                File ff = new File(compressPath);
                                if (!ff.exists()) {
                                    compressPath = m.getRealPath();
                                }
                            }
                            else {
                                compressPath = m.getRealPath();
                            }

                            if (compressPath == null
                                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && m.getAndroidQToPath() != null)) {
                                compressPath = m.getAndroidQToPath();
                            }

                            // Empty or null paths are dropped.
                            if (!TextUtils.isEmpty(compressPath)) {
                                pathList.add(compressPath);
                            }
                        }

                        if (pathList.size() > 0) {
                            // Only the first usable path is loaded; placePhoto ignores a bitmap
                            // that failed to load.
                            Bitmap bitmap = ResourcesUtils.getBitmap(pathList.get(0));
                            PXCanvasActivity.this.placePhoto(bitmap);
                        }
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void choosePhotoWithCheckPermission()
    {
        // Without read storage permission, the request runs asynchronously and its answer arrives
        // in onRequestPermissionsResult under RC_CHOOSE_PHOTO.
        if (ContextCompat.checkSelfPermission(PXCanvasActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(PXCanvasActivity.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    RC_CHOOSE_PHOTO);

        } else {
            choosePhoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode) {
            case RC_CHOOSE_PHOTO:
                // The length check guards against an empty result array; any refusal shows the
                // explanation dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    choosePhoto();
                }
                else {
                    tipRequestStoragePermission();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles an image returned under RC_CHOOSE_PHOTO. This route places the photo into the
        // selected layer, not into layerAddBackgroundIndex.
        if (requestCode == RC_CHOOSE_PHOTO) {
            if (data == null) {
                return;
            }

            Uri selectedImage = data.getData();

            if (selectedImage == null) {
                toastMsg(getString(R.string.image_open_fail));
            } else {
                // Tries the path resolved from the URI first and falls back to
                // ShareUtils.getUriPath when loading fails. When the first path is empty, a
                // failure toast shows but the fallback is still tried.
                String picturePath = ResourcesUtils.getFilePathByUri(this, selectedImage);

                Bitmap bitmap = null;

                if (!TextUtils.isEmpty(picturePath)) {
                    bitmap = ResourcesUtils.getBitmap(picturePath);

                    if (bitmap == null) {
                        picturePath = ShareUtils.getUriPath(this, selectedImage);
                        bitmap = ResourcesUtils.getBitmap(picturePath);
                    }
                } else {
                    toastMsg(getString(R.string.image_open_fail));

                    picturePath = ShareUtils.getUriPath(this, selectedImage);
                    bitmap = ResourcesUtils.getBitmap(picturePath);
                }

                if (bitmap != null) {
                    if (mPainting != null) {
                        PXCanvasActivity.this.beginPhotoPlacement(bitmap, mPainting.layerSelectedIndex());
                    }
                }
            }
        }
    }

    /**
     * Targets the layer the photo was chosen for. A null bitmap or no painting is ignored.
     */
    public void placePhoto(Bitmap bitmap)
    {
        if (bitmap != null) {
            if (mPainting != null) {
                // The target is the index stored by the background menu item or by the settings
                // row before the album opened.
                PXCanvasActivity.this.beginPhotoPlacement(bitmap, layerAddBackgroundIndex);
            }
        }
    }

    /**
     * Transforms an existing layer in place. The overlay listener streams matrix changes to the
     * painting, reset and cancel revert them, and accept commits.
     */
    public void layerPlacementAtIndex(final int index)
    {
        // 1. hide layer settings and layer back mask
        mLayerSettingsView.setVisibility(View.INVISIBLE);
        // Unlike photo placement, the navigator is not hidden here, but both exit buttons call
        // showNavigator anyway.
        mLayerBackMaskView.setVisibility(View.INVISIBLE);

        // 2. hide main interface
        PXCanvasActivity.this.hideInterface();

        // 3. create placement overlay
        final LayerTransformOverlay overlay = (LayerTransformOverlay) getLayoutInflater().inflate(R.layout.layer_transform_overlay_layout, null);
        overlay.init();

        // A null image puts the overlay in layer-transform mode, sized to the canvas view.
        overlay.beginPhotoPlacement(null, mCanvas.getWidth(), mCanvas.getHeight());
        mCanvasRootLayout.addView(overlay);

        overlay.setLayerTransformListener(new LayerTransformOverlay.LayerTransformListener() {
            @Override
            public void updateLayerTransformWithMatrix(Matrix layerMtx) {
                if (mPainting != null) {
                    float[] matrixValue = new float[9];
                    layerMtx.getValues(matrixValue);
                    // Live changes go through changeLayerTransformAtIndex and are kept only after
                    // a commit.
                    mPainting.changeLayerTransformAtIndex(index, matrixValue);
                }
            }

            @Override
            public void resetLayerTransform() {
                if (mPainting != null) {
                    mPainting.cancelLayerTransformAtIndex(index);
                }
            }

            @Override
            public void cancelLayerTransform() {
                if (mPainting != null) {
                    mPainting.cancelLayerTransformAtIndex(index);
                }
            }

            @Override
            public void acceptLayerTransform(Matrix layerMtx) {
                if (mPainting != null) {
                    float[] matrixValue = new float[9];
                    layerMtx.getValues(matrixValue);
                    mPainting.commitLayerTransformAtIndex(index, matrixValue);
                }
            }
        });

        // set listeners
        overlay.mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mPainting != null) {
                    // Cancel reverts the layer's transform before removing the overlay.
                    mPainting.cancelLayerTransformAtIndex(index);
                }

                // remove overlay view
                mCanvasRootLayout.removeView(overlay);
                PXCanvasActivity.this.showInterface();
                PXCanvasActivity.this.showNavigator();
            }
        });

        overlay.mBtnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPainting != null) {
                    float[] matrixValue = new float[9];
                    overlay.placement.matrix.getValues(matrixValue);

                    // Accept commits the overlay's final 9-value matrix to the layer.
                    mPainting.commitLayerTransformAtIndex(index, matrixValue);
                }

                // remove overlay view
                mCanvasRootLayout.removeView(overlay);
                PXCanvasActivity.this.showInterface();
                PXCanvasActivity.this.showNavigator();
            }
        });
    }

    /**
     * complete runs on the UI thread only after the save finishes; with no painting, nothing
     * happens and the activity stays open.
     */
    private void saveAndComeBack(final Runnable complete)
    {
        if (mPainting != null) {
            final WaitingDialog dialog = saveWaiting();
            mPainting.asyncSave(new Runnable() {
                @Override
                public void run() {
                    PXCanvasActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            if (complete != null) {
                                complete.run();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is always consumed and asks first. Yes saves, then sets PXData's canShowScreenAdmob
        // flag before finishing; other keys take the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder=new AlertDialog.Builder(PXCanvasActivity.this);
            builder.setTitle(getString(R.string.Tips)).setMessage(getString(R.string.Save_and_back));
            builder.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    PXCanvasActivity.this.saveAndComeBack(new Runnable() {
                        @Override
                        public void run() {
                            PXData.data().canShowScreenAdmob = true;
                            PXCanvasActivity.this.finish();
                        }
                    });
                }
            });
            builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
