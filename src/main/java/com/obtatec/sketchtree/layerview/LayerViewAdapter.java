/*
 * Feeds a GridView an add tile at position 0 followed by one LayerTagView per layer, reading all
 * layer data from a LayerDataListener on demand. getCount refreshes the cached layer count and
 * selected index, and getView then uses the index to mark the selected tile. Grid positions map to
 * layers in reverse, so the tile just below the add tile shows the highest layer index. As the
 * LayerListener of each layer tile, the adapter passes delete, visibility and more-settings clicks
 * to the data listener with the tile's layer index.
 */
package com.obtatec.sketchtree.layerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.obtatec.sketchtree.R;
import com.obtatec.sketchtree.handygridview.OnItemMovedListener;

public class LayerViewAdapter extends BaseAdapter implements OnItemMovedListener, LayerTagView.LayerListener {

    private Context context;
    private LayerDataListener listener = null;
    private int selectIndex = 0;
    private int layerCount = 0;
    private GridView mGridView;
    private boolean inEditMode = false;


    public LayerViewAdapter(Context context, LayerDataListener dataListener) {
        this.context = context;
        listener = dataListener;

    }

    public void setListener(LayerDataListener dataListener) {
        listener = dataListener;
    }

    /**
     * Redraws every tile through notifyDataSetChanged.
     */
    public void setInEditMode(boolean flag) {
        inEditMode = flag;
        this.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // The extra item is the add tile; with no data listener the grid is empty, add tile
        // included.
        if (listener != null) {
            selectIndex = listener.layerIndexOfSelected();
            layerCount = listener.layerCount();
            return layerCount + 1;
        }
        return 0;
    }

    @Override
    public Bitmap getItem(int position) {
        if (listener != null) {
            return listener.layerBitmapAtIndex(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;

        // The first parent seen is kept, and the cast requires the adapter to be used by a
        // GridView.
        if (mGridView == null) {
            mGridView = (GridView) parent;
        }

        // Only new views are inflated and run initViews; recycled views skip this, so everything
        // that depends on position is set again below.
        if (convertView == null) {
            LayerTagView layerView = (LayerTagView) LayoutInflater.from(context).inflate(R.layout.layer_item_layout, parent,
                    false);
            layerView.layerIndex = position - 1;
            layerView.initViews();
            convertView = layerView;
        }
        v = convertView;
        LayerTagView layerTagView = (LayerTagView) v;

        // Index -1 hides the add tile's buttons, and the null listener stops it from passing
        // clicks on.
        if (position == 0) {
            layerTagView.setLayerIndex(-1);
            layerTagView.mLayerIndexTV.setText(null);
            layerTagView.mLayerImgView.setImageDrawable(context.getResources().getDrawable(R.drawable.layer_add));
            layerTagView.setLayerListener(null);
        } else {
            // The top grid item shows the topmost layer, so positions run in reverse layer order
            int index =listener.layerCount() - position;
            // With 3 layers, position 1 gives index 2 labeled "3", and position 3 gives index 0
            // labeled "1".
            Bitmap b = getItem(index);
            layerTagView.setLayerIndex(index);
            layerTagView.mLayerIndexTV.setText(Integer.toString(index + 1));
            layerTagView.mLayerImgView.setImageBitmap(b);
            layerTagView.setLayerListener(this);

            // selectIndex holds the value from the most recent getCount call.
            if (selectIndex == index) {
                layerTagView.setSelected(true);
            } else {
                layerTagView.setSelected(false);
            }

            boolean visible = listener.layerIsVisibleAtIndex(index);
            if (visible) {
                layerTagView.btnLayerShow.setBackground(context.getDrawable(R.drawable.layer_show));
            } else {
                layerTagView.btnLayerShow.setBackground(context.getDrawable(R.drawable.layer_hidden));
            }
        }

        return v;
    }

    @Override
    public boolean isFixed(int position) {
        if (position == 0)
            return true;

        return false;
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {


        if (listener != null) {
            listener.layerCount();

            listener.layerCount();
        }

    }

    @Override
    public void clickOnDeleteBtn(int index) {
        if (listener != null) {
            listener.layerOnDeleteAtIndex(index);
        }
    }

    @Override
    public boolean clickOnHiddenBtn(int index) {
        if (listener != null) {
            boolean visible = !listener.layerIsVisibleAtIndex(index);
            listener.layerChangeVisibleAtIndex(index);

            return visible;
        }
        return false;
    }


    class LayerHolder {
        LayerTagView layerView;
    }

    /**
     * All indexes in these calls are zero-based layer indexes, not grid positions.
     */
    public interface LayerDataListener {

        int layerIndexOfSelected();

        int layerCount();

        void layerMoveFromIndexToIndex(int from, int to);

        Bitmap layerBitmapAtIndex(int index);

        void layerOnDeleteAtIndex(int index);

        boolean layerIsVisibleAtIndex(int index);

        void layerChangeVisibleAtIndex(int index);

        void layerShowMoreSettingsAtIndex(int index);

    }

    @Override
    public void clickOnMoreBtn(int index) {
        if (listener != null) {
            listener.layerShowMoreSettingsAtIndex(index);
        }
    }
}
