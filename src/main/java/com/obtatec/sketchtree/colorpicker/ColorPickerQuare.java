/*
 * Shows a saturation and value square for one hue. A ZYUIFilter renders the "ColorPicker" effect
 * into a ColorPickerReader surface, and the reader's bitmaps go to the outside listener. The
 * choice is kept as _hue in 0..1 plus _s and _v. setColor, setHue and touches change these, then
 * updateIndicator rebuilds _color, moves the ColorIndicator through its margins and notifies the
 * square-change listener. initColorSquare builds the filter and reader once; release drops them so
 * a later call builds new ones.
 */
package com.obtatec.sketchtree.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obtatec.sketchtree.R;
import com.zy.gpunodeslib.ColorPickerReader;
import com.zy.gpunodeslib.ZYUIFilter;
import com.zy.gpunodeslib.ZYUIUtils;
import com.zy.gpunodeslib.ZYValue;

public class ColorPickerQuare extends RelativeLayout {
    /** 色板图片视图 */
    public ImageView mSquareImageView = null;
    /**
     * While this is null, updateIndicator returns at once, so _color is not recomputed from
     * touches or hue changes.
     */
    public ColorIndicator mColorIndicator = null;

    /** 色板的READER */
    private ColorPickerReader mColorSquareReader = null;
    private ZYUIFilter mColorPickerFilter = null;

    public ColorPickerQuare(Context context) {
        super(context);
        this.mSquareImageView = findViewById(R.id.squareImageView);
        this.mColorIndicator = findViewById(R.id.colorIndicator);
    }

    public ColorPickerQuare(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mSquareImageView = findViewById(R.id.squareImageView);
        this.mColorIndicator = findViewById(R.id.colorIndicator);
    }

    public ColorPickerQuare(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mSquareImageView = findViewById(R.id.squareImageView);
        this.mColorIndicator = findViewById(R.id.colorIndicator);
    }

    public ColorPickerQuare(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mSquareImageView = findViewById(R.id.squareImageView);
        this.mColorIndicator = findViewById(R.id.colorIndicator);
    }

    /**
     * The body runs only while the reader is null, so calls after the first are ignored until
     * release; the filter draws at the same size as the reader.
     */
    public void initColorSquare(int width , int height , final int color) {
        if (this.mColorSquareReader == null) {
            this.mColorSquareReader = new ColorPickerReader(width, height,null);
            this.mColorPickerFilter = new ZYUIFilter("ColorPicker", this.mColorSquareReader.getSurface(), width, height);

            /** 色板的图片回调 */
            ColorPickerReader.ColorPickerReaderListener listener = new ColorPickerReader.ColorPickerReaderListener() {
                @Override
                public void colorPickerImageOnAvailable(Bitmap bitmap) {
                    if (ColorPickerQuare.this.listener != null) {
                        ColorPickerQuare.this.listener.colorPickerImageOnAvailable(bitmap);
                    }
                }

                /** 重设Format */
                @Override
                public void colorPickerFormatChanged() {
                    // On a format change the filter's record surface is rebound to the reader's
                    // current surface, and a frame is requested so the square is drawn into it
                    // again.
                    if(mColorPickerFilter != null && mColorPickerFilter.mRecordSurface != null) {

                        if (mColorSquareReader != null) {
                            mColorPickerFilter.mRecordSurface.setSurface(mColorSquareReader.getSurface());
                            mColorPickerFilter.newFrameReadyAtTime(0, 0);
                        }
                    }
                    else if (mColorPickerFilter != null && ZYUIUtils.gpuCore != null) {
                        ZYUIUtils.gpuCore.addGPUEvent(new Runnable() {
                            @Override
                            public void run() {
                                if(mColorPickerFilter != null && mColorPickerFilter.mRecordSurface != null) {
                                    if (mColorSquareReader != null) {
                                        mColorPickerFilter.mRecordSurface.setSurface(mColorSquareReader.getSurface());
                                    }
                                }
                            }
                        });

                        mColorPickerFilter.newFrameReadyAtTime(0, 0);
                    }

                }
            };
            this.mColorSquareReader.setColorPickerReaderListener(listener);
            this.setColor(color);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The stored color is reapplied whenever the bounds change so the indicator is repositioned
        // with the current width and height, which its margins depend on.
        if (changed)
            setColor(_color);
        super.onLayout(changed, l, t, r, b);
    }

    private ColorPickerReader.ColorPickerReaderListener listener = null;
    public void setColorPickerListener(ColorPickerReader.ColorPickerReaderListener listener)
    {
        this.listener = listener;
    }

    ////////////////////////////////////////设置色板滤镜参数////////////////////////////////////////////////////////////
    /** 选中色值 */
    public float _hue = 0f;
    public float _s = 1.0f;
    public float _v = 1.0f;
    public int _color = Color.BLACK;


    /**
     * Takes hue in 0..1, the same scale as _hue; the filter only receives it once initColorSquare
     * has created the filter.
     */
    public void setHue(float hue) {
        _hue = hue;

        if(mColorPickerFilter != null ) {
            /** 设置滤镜的参数 */
            mColorPickerFilter.setFilterParams(new Pair<>("hue", ZYValue.valueWithFloat(hue)));
            mColorPickerFilter.newFrameReadyAtTime(0, 0);
        }
        updateIndicator();
    }

    public void setColor(int color){
        _color = color;
        float[] hsv = new float[3];
        Color.colorToHSV(color,hsv);

        // colorToHSV gives hue in degrees, so it is divided down to 0..1; pure green 0xFF00FF00
        // gives {120, 1, 1}, so _hue becomes 0.333, _s 1 and _v 1.
        _hue = hsv[0]/360.0f;
        _s = hsv[1];
        _v = hsv[2];

        setHue(_hue);

        if(mColorIndicator != null )
            updateIndicator();
    }

    public int getColor() {return _color;}

    /** 设置色板图片 */
    public void setImageBitmap(Bitmap bitmap)
    {
        if(this.mSquareImageView != null )
            this.mSquareImageView.setImageBitmap(bitmap);
    }


    ///////////////////////////////////颜色指示器////////////////////////////////////////////////
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps the rest of the gesture coming to this view.
        int what = event.getActionMasked();
        switch (what) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE: {
                setIndicatorCenter(event.getX(), event.getY());
            }
            break;
        }
        return true;
    }

    /** 指示器位置改变 */
    private void setIndicatorCenter(float x , float y) {
        // Points outside the square are ignored, not clamped. Example: in a 200 by 200 square, a
        // touch at (50, 40) gives _s 0.25 and _v 0.8.
        if(x >= 0 && x <= getWidth()
                && y >=0 && y <= getHeight()) {
            _s = x / getWidth();
            _v = 1 - y / getHeight();
            updateIndicator();
        }
    }

    private void updateIndicator() {
        if (mColorIndicator == null)
            return;

        // _hue 0.5, _s 1, _v 1 becomes HSV 180, 1, 1, which is cyan 0xFF00FFFF.
        _color = Color.HSVToColor(new float[]{_hue * 360.0f, _s, _v});
        mColorIndicator.setColor(_color);

        float indX = _s * getWidth();
        float indY = (1.0f - _v) * getHeight();

        // This view and the indicator must both sit in a ConstraintLayout or these casts fail; the
        // square's own margins are added because the indicator is placed in the parent, not inside
        // the square.
        ConstraintLayout.LayoutParams parentLP = (ConstraintLayout.LayoutParams) getLayoutParams();
        float left = parentLP.leftMargin;
        float right = parentLP.rightMargin;
        float top = parentLP.topMargin;
        float bottom = parentLP.bottomMargin;

        ConstraintLayout.LayoutParams cLP = (ConstraintLayout.LayoutParams) mColorIndicator.getLayoutParams();
        // These margins centre the indicator on the point. With a square 200 wide, left and right
        // margins of 10, indX 50 and an indicator 20 pixels wide, the left margin is 10+50-10 = 50
        // and the right is 10+200-50-10 = 150.
        cLP.setMargins((int)(left + indX - mColorIndicator.getWidth()/2),
                (int)(top + indY - mColorIndicator.getHeight()/2),
                (int)(right + getWidth() - indX - mColorIndicator.getWidth()/2),
                (int)(bottom + getHeight() - indY - mColorIndicator.getHeight()/2));

        mColorIndicator.setLayoutParams(cLP);

        if(this.squareChangeListener != null )
            this.squareChangeListener.colorSquareChange(_color);
    }

    private ColorPickerSquareChangeListener squareChangeListener = null;
    public interface ColorPickerSquareChangeListener{
        public void colorSquareChange(int color);
    }

    public void setSquareChangeListener(ColorPickerSquareChangeListener _squareChangeListener ) {
        squareChangeListener = _squareChangeListener;
    }

    /**
     * Nulling the reader opens initColorSquare's guard again, so a later call can build a new
     * reader and filter.
     */
    public void release(){
        if(this.mColorPickerFilter != null) {
            this.mColorPickerFilter.release();
            this.mColorPickerFilter = null;
        }

        mColorSquareReader = null;
    }
}
