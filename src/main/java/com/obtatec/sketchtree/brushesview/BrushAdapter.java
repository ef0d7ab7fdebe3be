/*
 * Feeds the brush list held by PXPaintingManager into a grid, one cell per brush showing that
 * brush's drawable. The count is read from the shared list on every call, so the adapter keeps no
 * copy and shows the list as it stands when the view asks for it. Cells are recycled through a
 * holder kept in each view's tag.
 */
package com.obtatec.sketchtree.brushesview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtatec.sketchtree.R;
import com.zy.gpunodeslib.ResourcesUtils;
import com.zy.pxnodes.PXBrush;
import com.zy.pxnodes.PXPaintingManager;

public class BrushAdapter extends BaseAdapter {

    private Context mContext;

    public BrushAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return PXPaintingManager.brushes().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null convertView means there is no cell to recycle, so one is inflated and its child
        // views are looked up once and cached in the tag; a recycled cell reuses that cached
        // holder.
        BrushHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.brush_item_layout, parent, false);
            holder = new BrushHolder();
            holder.brushIV = convertView.findViewById(R.id.brush_icon_imgv);
            holder.brushTV = convertView.findViewById(R.id.brush_icon_textv);
            convertView.setTag(holder);
        }else {
            holder = (BrushHolder) convertView.getTag();
        }

        ResourcesUtils.pprintln("Brushes","---load position "+position);
        PXBrush brush = PXPaintingManager.brushes().get(position);
        holder.brushIV.setImageDrawable(brush._drawable);

        return convertView;
    }

    class BrushHolder{
        ImageView brushIV;
        TextView brushTV;
    }
}
