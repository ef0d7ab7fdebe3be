/*
 * Shows PopMenuMoreItem entries in a transparent popup whose content is an ArrowView wrapping a
 * PopMenuMoreListView. The items live in one ArrayList that the ArrayAdapter reads directly, so
 * changing it and notifying the adapter is all a refresh needs. dataOnUpdate lays the list out so
 * the window can measure it, and showAsDropDown measures the bubble to place its arrow before
 * showing. A click closes the window first, then hands the listener the clicked row view, its item
 * and its position.
 */
package com.obtatec.sketchtree.popmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obtatec.sketchtree.menus.ArrowPopMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down menu: a list of items in a bubble whose arrow points at the anchor. Choosing an item
 * closes the menu and reports the item.
 */
public class PopMenuMore extends PopupWindow {

    public interface OnItemSelectedListener {
        void selected(View view, PopMenuMoreItem item, int position);
    }

    /** Half of ArrowView's arrow width. */
    private static final int ARROW_HALF_WIDTH = 10;

    private final ArrayList<PopMenuMoreItem> mItems = new ArrayList<>();
    private final ArrayAdapter<PopMenuMoreItem> mAdapter;
    private final PopMenuMoreListView mListView;
    private final ArrowPopMenu.ArrowView mArrowView;
    private OnItemSelectedListener mListener;

    public PopMenuMore(Context context) {
        super(context);

        // The adapter is backed by mItems itself, and each row shows the item's text field instead
        // of the item's toString().
        mAdapter = new ArrayAdapter<PopMenuMoreItem>(context, android.R.layout.simple_list_item_1, mItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).text);
                return view;
            }
        };

        mListView = new PopMenuMoreListView(context);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The window is already dismissed when the listener runs.
                dismiss();
                if (mListener != null) {
                    mListener.selected(view, mItems.get(position), position);
                }
            }
        });

        mArrowView = new ArrowPopMenu.ArrowView(context);
        mArrowView.addView(mListView);

        setContentView(mArrowView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent window background leaves only the ArrowView bubble visible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With outside touches and focus, a tap outside the menu or the back key closes it.
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setBackgroundColor(int color) {
        // ArrowView draws with this field, so it is invalidated to show the new colour at once.
        mArrowView.mBackgroundColor = color;
        mArrowView.invalidate();
    }

    /**
     * The list becomes these items.
     */
    public void addItems(List<PopMenuMoreItem> items) {
        mItems.clear();
        mItems.addAll(items);
        mAdapter.notifyDataSetChanged();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Rebinds the items. PopMenuMoreListView sizes itself from the rows it holds, so it is laid
     * out once here to hold them before the window measures it.
     */
    public void dataOnUpdate() {
        mAdapter.notifyDataSetChanged();
        DisplayMetrics dm = mListView.getResources().getDisplayMetrics();
        // AT_MOST with the display size lets the list wrap its rows but never grow past the
        // screen; layout then gives it that measured frame.
        mListView.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
        mListView.layout(0, 0, mListView.getMeasuredWidth(), mListView.getMeasuredHeight());
    }

    /**
     * The arrow points at the anchor's centre; the window is kept inside the anchor's root view.
     */
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // The bubble's natural width is needed here, before the window has laid it out.
        mArrowView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = mArrowView.getMeasuredWidth();
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // Example: an anchor at x=900 that is 100 wide, xoff 0, a root 1080 wide and a bubble 400
        // wide give left=min(900,680)=680, tip=900+50-680=270, and an arrow offset of
        // 400-270+10=140, which is the tip's distance from the bubble's right edge plus half the
        // arrow.
        int left = Math.max(0, Math.min(location[0] + xoff, anchor.getRootView().getWidth() - width));
        int tip = location[0] + anchor.getWidth() / 2 - left;
        mArrowView.mArrowOffset = width - tip + ARROW_HALF_WIDTH;
        super.showAsDropDown(anchor, xoff, yoff);
    }
}
