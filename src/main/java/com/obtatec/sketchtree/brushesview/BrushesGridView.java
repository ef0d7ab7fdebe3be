/*
 * A GridView on a white background that draws a black horizontal divider under each row of cells.
 * It walks the visible children in order and treats a child whose bottom lies within 5 pixels of
 * the last divider as part of the same row. The dividers are painted before the children, so cells
 * draw over them.
 */
package com.obtatec.sketchtree.brushesview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BrushesGridView extends GridView {
    public BrushesGridView(Context context) {
        super(context);
        initCanvasPainter();
    }

    public BrushesGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initCanvasPainter();
    }

    public BrushesGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCanvasPainter();
    }

    public BrushesGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initCanvasPainter();
    }

    /** 分割线画笔 */
    private Paint mPainter;

    /**
     * Every constructor calls this, so the paint exists before the first draw; the stroke width of
     * 4 is in raw pixels, not scaled by density.
     */
    private void initCanvasPainter(){
        mPainter = new Paint();
        mPainter.setStyle(Paint.Style.STROKE);
        mPainter.setStrokeWidth(4);
        mPainter.setStrokeCap(Paint.Cap.ROUND);
        mPainter.setColor(Color.BLACK);
        setBackgroundColor(Color.WHITE);
    }


    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {
        /** 获得GRIDVIEW中items的个数 */
        int childCount = getChildCount();

        /** 保存最后一个item的底部 */
        int lastBottom = 0;

        /** 遍历所有的items并在每一行下边绘制一条线 */
        for(int i = 0; i < childCount; i++){
            final View child = getChildAt(i);
            int bottom = child.getBottom();

            // Example: child bottoms 100, 100, 102, 210 give dividers at y 103 and 213; the second
            // and third are skipped because they are no more than 5 pixels below the last bottom,
            // 100.
            if(bottom == lastBottom || bottom <= lastBottom + 5){
                continue;
            }

            // The divider is inset 50 pixels from each side and drawn 3 pixels below the row.
            canvas.drawLine(50, bottom+3, getWidth() - 50, bottom + 3,  mPainter);

            /** 保存本次的底部,作为下次循环的last值*/
            lastBottom = bottom;
        }

        super.dispatchDraw(canvas);
    }
}
