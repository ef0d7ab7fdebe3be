/*
 * Renders one tile of the layer grid: a thumbnail, a number label, a bordered background and show,
 * delete and more buttons. initViews must run after inflation to look up the children and attach
 * the button listeners. Until then the other methods skip their work because those fields are
 * null. Clicks pass the tile's layerIndex to a LayerListener, and the border color shows selection
 * or highlight by changing the stroke on the background's GradientDrawable.
 */
package com.obtatec.sketchtree.layerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtatec.sketchtree.R;
import com.zy.gpunodeslib.ResourcesUtils;

public class LayerTagView extends RelativeLayout {

    /**
     * Kept here so that setHighlight(false) can restore the selection border.
     */
    public boolean selected = false;

    /**
     * Zero-based layer this tile stands for; a negative value marks the add tile, whose buttons
     * are hidden.
     */
    public int layerIndex;
    public RelativeLayout mLayerBackgroundView;
    public ImageView mLayerImgView;
    public Button btnLayerShow;
    public Button btnLayerDelete;
    public Button btnLayerMore;
    public TextView mLayerIndexTV;
    private LayerListener mListener;

    public LayerTagView(Context context) {
        super(context);
    }

    public LayerTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayerTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LayerTagView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * The listeners read layerIndex at click time, so later setLayerIndex calls take effect
     * without attaching the listeners again.
     */
    public void initViews() {
        mLayerBackgroundView = findViewById(R.id.layerBackgroundBorderView);
        mLayerImgView = findViewById(R.id.layer_imgview);
        mLayerIndexTV = findViewById(R.id.layer_index_textview);
        btnLayerMore = findViewById(R.id.btn_layer_more);
        btnLayerShow = findViewById(R.id.btn_layer_show);
        btnLayerDelete = findViewById(R.id.btn_layer_delete);

        // Listeners are attached only when the more button is found in the inflated layout.
        if (btnLayerMore != null) {

            btnLayerMore.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("Layer", "----click more. layer index=" + v.getId());
                    if (mListener != null) {
                        mListener.clickOnMoreBtn(layerIndex);
                    }
                }
            });

            btnLayerShow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("Layer", "----click show. layer index=" + v.getId());
                    if (mListener != null) {
                        // The listener returns the visibility after the toggle, and that picks the
                        // icon: true shows layer_show, false shows layer_hidden.
                        boolean visible = mListener.clickOnHiddenBtn(layerIndex);
                        if (visible) {
                            btnLayerShow.setBackground(getContext().getDrawable(R.drawable.layer_show));
                        } else {
                            btnLayerShow.setBackground(getContext().getDrawable(R.drawable.layer_hidden));
                        }
                    }
                }
            });

            btnLayerDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("Layer", "----click delete. layer index=" + v.getId());
                    if (mListener != null) {
                        mListener.clickOnDeleteBtn(layerIndex);
                    }
                }
            });
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the buttons' space, so a tile with a negative index keeps
     * the same layout as a layer tile.
     */
    public void setLayerIndex(int index) {
        this.layerIndex = index;
        if (btnLayerMore != null) {
            if (index < 0) {
                btnLayerMore.setVisibility(INVISIBLE);
                btnLayerShow.setVisibility(INVISIBLE);
                btnLayerDelete.setVisibility(INVISIBLE);
            } else {
                btnLayerMore.setVisibility(VISIBLE);
                btnLayerShow.setVisibility(VISIBLE);
                btnLayerDelete.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Declining ACTION_DOWN means this view gets no more events of that gesture and the touch
     * falls to the parent. Child buttons still receive their clicks first, and other actions go to
     * the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() ;
        if (action == MotionEvent.ACTION_DOWN) {
            return false ;
        } else {
            return super.onTouchEvent(event);
        }

    }

    public void setLayerListener(LayerListener listener) {
        mListener = listener;
    }


    /**
     * Does not call super, so the state lives only in the selected field and the border stroke:
     * blue when selected, dark gray otherwise.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (mLayerBackgroundView != null) {

            if (selected) {
                // The cast requires the background view's drawable to be a GradientDrawable; the
                // stroke width is ResourcesUtils._dip truncated to int.
                GradientDrawable drawable = (GradientDrawable) mLayerBackgroundView.getBackground();
                drawable.setStroke((int)ResourcesUtils._dip , Color.BLUE);
            } else {
                GradientDrawable drawable = (GradientDrawable) mLayerBackgroundView.getBackground();
                drawable.setStroke((int)ResourcesUtils._dip, Color.rgb(48,48,48));
            }
        }

    }

    public void setHighlight(boolean hl) {
        if (mLayerBackgroundView != null) {
            if (hl) {
                GradientDrawable drawable = (GradientDrawable) mLayerBackgroundView.getBackground();
                drawable.setStroke((int)ResourcesUtils._dip, Color.rgb(170, 255, 32));  //高亮黄绿色RGB:170,255,32

            } else {
                // Turning the highlight off reapplies the stored selection color instead of a
                // fixed one.
                setSelected(selected);
            }
        }
    }

    /**
     * Each callback gets the tile's layerIndex; clickOnHiddenBtn returns the visibility after the
     * toggle.
     */
    public interface LayerListener {
        void clickOnMoreBtn(int index);

        boolean clickOnHiddenBtn(int index);

        void clickOnDeleteBtn(int index);
    }
}
