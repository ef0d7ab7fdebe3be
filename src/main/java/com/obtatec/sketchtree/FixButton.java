package com.obtatec.sketchtree;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Keeps the visible button square by growing margins on its longer side.
 */
public class FixButton extends Button {
    public FixButton(Context context) {
        super(context);
    }

    public FixButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FixButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Example: width 100 and height 140 add 20 to the top and bottom margins. Margins are
        // added to on every measure pass. The cast requires the parent to use MarginLayoutParams.
        if (width < height) {
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
            margin.topMargin += (height - width) / 2;
            margin.bottomMargin += (height - width) / 2;
        } else if (height < width) {
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
            margin.leftMargin += (width - height) / 2;
            margin.rightMargin += (width - height) / 2;
            margin.topMargin = 0;
            margin.bottomMargin = 0;
        }
    }
}
