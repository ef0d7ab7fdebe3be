/*
 * Button that pads its margins so the space it is measured in becomes square: the longer side gets
 * extra margin on both ends equal to half the difference. The two fields remember how much margin
 * this class added, so each pass first adds it back to recover the unpadded size and then swaps in
 * the new amount.
 */
package com.obtatec.sketchtree;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;

public class FixButton extends Button {
    private int extraHorizontal;
    private int extraVertical;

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

    /**
     * Equal width and height change nothing; super's measured size is kept, so new margins apply
     * only when the parent measures again.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Adding back this class's own margins gives the size as it would be without them,
        // assuming the parent subtracts margins from the spec.
        int width = MeasureSpec.getSize(widthMeasureSpec) + 2 * extraHorizontal;
        int height = MeasureSpec.getSize(heightMeasureSpec) + 2 * extraVertical;

        // Example: width 100 and height 140 add 20 to the top and bottom margins. Margins added
        // on an earlier pass are replaced, not added again. The cast requires the parent to use MarginLayoutParams.
        if (width < height) {
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
            int add = (height - width) / 2;
            margin.topMargin += add - extraVertical;
            margin.bottomMargin += add - extraVertical;
            extraVertical = add;
            margin.leftMargin -= extraHorizontal;
            margin.rightMargin -= extraHorizontal;
            extraHorizontal = 0;
        } else if (height < width) {
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
            int add = (width - height) / 2;
            margin.leftMargin += add - extraHorizontal;
            margin.rightMargin += add - extraHorizontal;
            extraHorizontal = add;
            margin.topMargin = 0;
            margin.bottomMargin = 0;
            extraVertical = 0;
        }
    }
}
