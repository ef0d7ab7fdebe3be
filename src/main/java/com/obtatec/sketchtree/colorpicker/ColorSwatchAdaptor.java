/*
 * Lists the shared palette from PXPaintingManager, followed by an add cell at position
 * colors().size() and a remove cell right after it. Example: with 10 colors, 8 of them defaults,
 * the count is 12; positions 0..9 are swatches, 10 adds and 11 removes. In state 2, the colors
 * that are not defaults (positions 8 and 9) show a decrement badge.
 */
package com.obtatec.sketchtree.colorpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obtatec.sketchtree.R;
import com.zy.pxnodes.PXColor;
import com.zy.pxnodes.PXPaintingManager;

public class ColorSwatchAdaptor extends BaseAdapter{

    private Context mContext;

    public ColorSwatchAdaptor(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return PXPaintingManager.colors().size() + 2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** 选项中被选的那个状态 */
    private int swatchState = 0;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SwatchHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.swatch_item_layout, parent, false);
            holder = new SwatchHolder();
            holder.swatch = convertView.findViewById(R.id.colorSwatch);
            holder.state = convertView.findViewById(R.id.colorSwatchForground);
            convertView.setTag(holder);
        }else {
            holder = (SwatchHolder) convertView.getTag();
        }

        // A recycled cell may have shown the add or remove icon. ColorSwatch.setColor puts its
        // oval back, and every branch sets the badge visibility, so nothing from the old cell
        // carries over.
        if (position < PXPaintingManager.colors().size()) {
            PXColor pxColor = PXPaintingManager.colors().get(position);
            holder.swatch.setColor(pxColor.color);

            if (swatchState == 2 && position >= PXPaintingManager.defaultColorCount()) {
                holder.state.setVisibility(View.VISIBLE);
                holder.state.setImageDrawable(mContext.getDrawable(R.drawable.color_dec));
            }
            else{
                holder.state.setVisibility(View.INVISIBLE);
            }
        }
        else if (position == PXPaintingManager.colors().size()) {
            holder.state.setVisibility(View.INVISIBLE);
            holder.swatch.setDrawable(mContext.getDrawable(R.drawable.color_add));
        }
        else if (position == PXPaintingManager.colors().size() + 1) {
            holder.state.setVisibility(View.INVISIBLE);
            holder.swatch.setDrawable(mContext.getDrawable(R.drawable.color_remove));
        }
        return convertView;
    }

    /**
     * Only stores the state; a cell shows it the next time getView runs for that cell.
     */
    public void setState(int state)
    {
        if (state == this.swatchState)
            return;

        this.swatchState = state;
    }

    class SwatchHolder{
        ColorSwatch swatch;
        ImageView state;
    }
}
