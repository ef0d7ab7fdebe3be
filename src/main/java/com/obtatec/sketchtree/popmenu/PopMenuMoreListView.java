/*
 * A ListView that sizes itself to its current rows. It measures each attached child, takes the
 * widest width and the tallest height, and multiplies that height by the child count. It then
 * passes the result plus padding to the list as exact measure specs.
 */
package com.obtatec.sketchtree.popmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PopMenuMoreListView extends ListView {
    public PopMenuMoreListView(Context context) {
        super(context);
    }

    public PopMenuMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopMenuMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 处理计算ListView宽高
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        int mWidth = 0;
        int mHeight = 0;

        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View childView = this.getChildAt(i);
            // In UNSPECIFIED mode the 200 is only a hint, so each row can report its natural
            // width.
            childView.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
            mWidth = childView.getMeasuredWidth();
            mHeight = childView.getMeasuredHeight();
            if (mWidth > width) {
                width = mWidth;
            }
            if (mHeight > height) {
                height = mHeight;
            }
        }

        // Treats every row as being as tall as the tallest one; for example, 3 rows with a tallest
        // height of 48 px give 144 px.
        height = height * getChildCount();

        if (height == 0) {
            height = heightMeasureSpec;
        }
        if (width == 0) {
            width = widthMeasureSpec;
        }

        // EXACTLY makes the list take this size whatever its parent allows.
        int max_width = MeasureSpec.makeMeasureSpec(width + getPaddingLeft() + getPaddingRight(),
                MeasureSpec.EXACTLY);
        int max_height = MeasureSpec.makeMeasureSpec(
                height + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
        super.onMeasure(max_width, max_height);
    }
}
