/*
 * Draws a rounded pop-up panel with a triangular arrow and a blurred shadow behind its stacked
 * child views; the outer class only passes its constructors on, and the work lives in the nested
 * ArrowView. onMeasure reserves room for the arrow, stacks children vertically and adds padding
 * and shadow. onLayout places the children top to bottom, starting past the arrow. dispatchDraw
 * paints the panel, arrow and shadow before the children, so the children appear on top.
 */
package com.obtatec.sketchtree.menus;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class ArrowPopMenu extends RelativeLayout {

    private void initWidgets(Context context) {

    }

    public ArrowPopMenu(Context context) {
        super(context);
    }

    public ArrowPopMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArrowPopMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ArrowPopMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public static class ArrowView extends RelativeLayout {
        /**
         * Sizes in pixels for the arrow, corner radius and shadow, shared by measuring, layout and
         * drawing.
         */
        private int mArrowWidth = 20;
        private int mArrowHeight = 16;
        private int mRadius = 6;
        private int mShadowThickness = 3;
        private ListView mListView = null;

        /**
         * onMeasure also treats direction 3 like 0, adding the arrow space to the height.
         */
        public int mArrowShowDirection = 0; //0为默认从下方弹出，1为从左
        public int mBackgroundColor = 0xffffffff;
        /**
         * Distance of the arrow's left base point from the view's right edge, measured leftward.
         */
        public int mArrowOffset = 0;

        public ArrowView(Context context) {
            super(context);
        }

        public ArrowView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public ArrowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        private void initViews(Context context) {
            mListView = new ListView(context);
            addView(mListView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Example: direction 0, no padding, one visible 100x50 child without margins gives
            // width max(0,100)+3 = 103 and height 16+6+50+3 = 75.
            int width = 0, height = 0;
            final int childCount = getChildCount();

            // Directions 0 and 3 reserve arrow height plus radius vertically; all other directions
            // reserve it horizontally.
            if (mArrowShowDirection == 0 || mArrowShowDirection == 3) {
                height = mArrowHeight + mRadius;
            } else {
                width = mArrowHeight + mRadius;
            }
            for (int i = 0; i < childCount; i++) {
                final View child = getChildAt(i);
                // The cast holds for RelativeLayout children, whose params extend
                // MarginLayoutParams.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

                if (child.getVisibility() != View.GONE) {
                    measureChild(child, widthMeasureSpec, heightMeasureSpec);

                    final int childW = child.getMeasuredWidth();
                    final int childH = child.getMeasuredHeight();
                    // The widest child sets the width and the heights add up; GONE children are
                    // skipped.
                    width = Math.max(width, childW + params.leftMargin + params.rightMargin);
                    height = height + childH + params.topMargin + params.bottomMargin;
                }

            }
            width += getPaddingLeft() + getPaddingRight() + mShadowThickness;
            height += getPaddingTop() + getPaddingBottom() + mShadowThickness;
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            final int childCount = getChildCount();
            // Switches to local coordinates, so right becomes the view's width.
            right -= left;
            left = 0;
            top = 0;
            // Direction 0 shifts children below the arrow and direction 1 shifts them right of it,
            // by arrow height plus half the radius (16 + 3 = 19 with the defaults). Other
            // directions start at the origin.
            if (mArrowShowDirection == 0) {
                top = top + mArrowHeight + mRadius / 2;
            } else if (mArrowShowDirection == 1) {
                left = mArrowHeight + mRadius / 2;
            }
            int childTop = top;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                int childBottom = childTop + child.getMeasuredHeight();
                // Each child gets its measured height, and its right edge stops half the radius
                // plus the shadow short of the view's right edge.
                child.layout(left, childTop, right - mRadius / 2 - mShadowThickness, childBottom);
                childTop = childBottom;
            }
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {

            // Uses a software layer so the blur mask filter below is drawn; hardware acceleration
            // does not draw mask filters on older Android versions.
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(mBackgroundColor);
            paint.setStyle(Paint.Style.FILL);
            // DST_OVER paints only beneath pixels already in the layer, so the panel fills in
            // behind anything drawn there.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

            paint.setColor(mBackgroundColor);
            // The panel runs from the arrow's base line down to the bottom, stopping the shadow
            // thickness short of the right and bottom edges.
            RectF r = new RectF(0, mArrowHeight, getMeasuredWidth() - mShadowThickness, getMeasuredHeight() - mShadowThickness);
            canvas.drawRoundRect(r, mRadius, mRadius, paint);

            Path path = new Path();
            // The triangle's base lies on the panel's top edge and its apex at y 0. For example,
            // width 200 and offset 40 give a base from x 160 to 180 with the apex at 170.
            path.moveTo(getMeasuredWidth() - mArrowOffset, mArrowHeight);
            path.lineTo(getMeasuredWidth() - mArrowOffset + mArrowWidth, mArrowHeight);
            path.lineTo(getMeasuredWidth() - mArrowOffset + mArrowWidth / 2, 0);
            path.close();
            canvas.drawPath(path, paint);

            if (mShadowThickness > 0) {
                // The OUTER blur draws only outside the shape, giving a black halo around a
                // rectangle inset by the shadow thickness, and the paint's DST_OVER keeps it
                // behind the panel.
                paint.setMaskFilter(new BlurMaskFilter(mShadowThickness, BlurMaskFilter.Blur.OUTER));
                paint.setColor(Color.BLACK);
                RectF rr = new RectF(mShadowThickness, mArrowHeight + mShadowThickness,
                        getMeasuredWidth() - mShadowThickness, getMeasuredHeight() - mShadowThickness);
                canvas.drawRoundRect(rr, mRadius, mRadius, paint);
            }

            // Children are drawn last, over the panel.
            super.dispatchDraw(canvas);

        }
    }


}
