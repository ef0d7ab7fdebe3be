/*
 * Lets the user move, pinch-scale, rotate and mirror a layer, and reports the result as a Matrix
 * through LayerTransformListener. beginPhotoPlacement must run before any touch: it creates the
 * ImagePlacement and computes the fitted scales and centred offset that gestures snap to. Without
 * it, onTouchEvent dereferences a null placement. init wires the buttons found among the inflated
 * children. Touches and flip clicks edit the placement, then updateTransform hands the matrix to
 * the listener and redraws. The cancel and accept buttons are only looked up here.
 */
package com.obtatec.sketchtree.transformOverlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.obtatec.sketchtree.R;

public class LayerTransformOverlay extends RelativeLayout {
    /**
     * Read in beginPhotoPlacement; it turns the 12-unit snap distance into pixels.
     */
    private float density = 1;

    private int mWidth = 0;
    private int mHeight = 0;
    private int photoWidth = 0;
    private int photoHeight = 0;

    private Paint paint = new Paint();
    public ImagePlacement placement = null;

    /**
     * Fitted scale, filling scale and centred top-left offset, set by beginPhotoPlacement and used
     * as snap targets in onTouchEvent.
     */
    private float originScale = 1;
    private float originMaxScale = 1;
    private float originOffsetX = 0;
    private float originOffsetY = 0;

    public Button mBtnHorizFlip = null;
    public Button mBtnVertFlip = null;

    public Button mBtnReset = null;
    public Button mBtnCancel = null;
    public Button mBtnAccept = null;

    /**
     * May be null; each call through it is guarded.
     */
    public LayerTransformListener listener = null;

    public interface LayerTransformListener {
        public void cancelLayerTransform();

        public void acceptLayerTransform(Matrix matrix);

        public void resetLayerTransform();

        public void updateLayerTransformWithMatrix(Matrix matrix);
    }

    public void setLayerTransformListener(LayerTransformListener listener) {
        this.listener = listener;
    }


    public LayerTransformOverlay(Context context) {
        super(context);
    }

    public LayerTransformOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayerTransformOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LayerTransformOverlay(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * The child views carrying these ids must already be in place: findViewById returns null
     * otherwise, and the setOnClickListener calls would throw.
     */
    public void init() {
        mBtnCancel = findViewById(R.id.btnLayerTransformCancel);
        mBtnAccept = findViewById(R.id.btnLayerTransformDone);

        mBtnReset = findViewById(R.id.btnLayerTransformReset);
        mBtnReset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.resetLayerTransform();
                }
            }
        });

        mBtnHorizFlip = findViewById(R.id.btnLayerHorizFlip);
        mBtnHorizFlip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the flag and tints the button's current background state, blue while
                // flipped and grey otherwise. The background must be a StateListDrawable whose
                // current state is a GradientDrawable, or the casts throw.
                if (placement != null) {
                    placement.isFlippedHorizontally = !placement.isFlippedHorizontally;
                    if (placement.isFlippedHorizontally) {
                        StateListDrawable stateListDrawable = (StateListDrawable) mBtnHorizFlip.getBackground();
                        GradientDrawable gradientDrawable = (GradientDrawable) stateListDrawable.getCurrent();
                        gradientDrawable.setColor(Color.rgb(128, 128, 255));
                    } else {
                        StateListDrawable stateListDrawable = (StateListDrawable) mBtnHorizFlip.getBackground();
                        GradientDrawable gradientDrawable = (GradientDrawable) stateListDrawable.getCurrent();
                        gradientDrawable.setColor(Color.rgb(208, 208, 208));
                    }

                    // Both flags are passed each time because setXYScale replaces both axis
                    // factors; passing only this axis would clear the other axis's flip.
                    float scaleX = placement.isFlippedHorizontally ? -1 : 1;
                    float scaleY = placement.isFlippedVertically ? -1 : 1;
                    placement.setXYScale(scaleX, scaleY);

                    updateTransform();
                }
            }
        });

        mBtnVertFlip = findViewById(R.id.btnLayerVertFlip);
        mBtnVertFlip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (placement != null) {
                    placement.isFlippedVertically = !placement.isFlippedVertically;
                    if (placement.isFlippedVertically) {
                        StateListDrawable stateListDrawable = (StateListDrawable) mBtnVertFlip.getBackground();
                        GradientDrawable gradientDrawable = (GradientDrawable) stateListDrawable.getCurrent();
                        gradientDrawable.setColor(Color.rgb(128, 128, 255));
                    } else {
                        StateListDrawable stateListDrawable = (StateListDrawable) mBtnVertFlip.getBackground();
                        GradientDrawable gradientDrawable = (GradientDrawable) stateListDrawable.getCurrent();
                        gradientDrawable.setColor(Color.rgb(208, 208, 208));
                    }

                    float scaleX = placement.isFlippedHorizontally ? -1 : 1;
                    float scaleY = placement.isFlippedVertically ? -1 : 1;
                    placement.setXYScale(scaleX, scaleY);

                    updateTransform();
                }
            }
        });
    }

    /**
     * With a null image the photo size is taken as the view size, so both fitted scales come out
     * as 1 and the offset as 0.
     */
    public void beginPhotoPlacement(Bitmap image, int width, int height) {
        placement = new ImagePlacement(image);

        density = getContext().getResources().getDisplayMetrics().density;

        mWidth = width;
        mHeight = height;
        if (image == null) {
            photoWidth = mWidth;
            photoHeight = mHeight;
        } else {
            photoWidth = image.getWidth();
            photoHeight = image.getHeight();
        }

        float hw = mWidth / 2.0f;
        float hh = mHeight / 2.0f;
        float hiw = photoWidth / 2.0f;
        float hih = photoHeight / 2.0f;

        // Offset that puts the unscaled image's top-left corner where its centre sits on the view
        // centre.
        float offX = hw - hiw;
        float offY = hh - hih;

        origin
            :
        {
            // fit the image inside the view; the max scale fills it
            originScale = 1;
            // Example: a 1000x500 view (ratio 2) and a 400x400 photo (ratio 1) take the else
            // branch, giving originScale 500/400 = 1.25 and originMaxScale 1000/400 = 2.5.
            if (mWidth / (float) mHeight < photoWidth / (float) photoHeight) {
                originScale = mWidth / (float) photoWidth;
                originMaxScale = mHeight / (float) photoHeight;
            } else {
                originScale = mHeight / (float) photoHeight;
                originMaxScale = mWidth / (float) photoWidth;
            }

            originOffsetX = offX;
            originOffsetY = offY;

            // The pivot starts at the image centre in bitmap coordinates, and setCenter shifts it
            // by the offset. In the example, (200,200) plus (300,50) lands on the view centre
            // (500,250), so the following setScale keeps the image centred.
            placement._translation.x = hiw;
            placement._translation.y = hih;
            placement.setCenter(originOffsetX, originOffsetY);
            placement.setScale(originScale);
        }

        updateTransform();
    }

    /**
     * Gesture baseline: the touch point or two-finger midpoint, the finger distance and angle, and
     * the placement's scale, angle and offset when the gesture (re)started. Each move is computed
     * from this baseline, so a snap on one move does not carry into the next.
     */
    private float downX = 0;
    private float downY = 0;
    private float oldDistance = 0;
    private float oldRotation = 0;
    private float oldScale = 1;
    private float oldAngle = 0;
    private float oldCenterX = 0;
    private float oldCenterY = 0;
    private boolean zooming = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int fingers = event.getPointerCount();
        // Three or more pointers go to RelativeLayout and change nothing here.
        if (fingers > 2) {
            return super.onTouchEvent(event);
        } else if (fingers == 2) {
            // On the first two-pointer event the baseline switches to the midpoint and the pinch
            // values, so the image does not jump when the second finger lands.
            if (!zooming) {
                downX = (event.getX(0) + event.getX(1)) / 2;
                downY = (event.getY(0) + event.getY(1)) / 2;
                oldDistance = calculateDistance(event);
                oldRotation = calculateRotation(event);
                oldScale = placement._scale;
                oldAngle = placement._angle;
                oldCenterX = placement._center.x;
                oldCenterY = placement._center.y;

                zooming = true;
            }
        } else if (zooming) {
            downX = event.getX();
            downY = event.getY();
            oldScale = placement._scale;
            oldAngle = placement._angle;
            oldCenterX = placement._center.x;
            oldCenterY = placement._center.y;

            zooming = false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_OUTSIDE:
                break;
            // A new gesture starts from the placement's current state.
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                oldScale = placement._scale;
                oldAngle = placement._angle;
                oldCenterX = placement._center.x;
                oldCenterY = placement._center.y;

                zooming = false;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                zooming = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE: {
                if (zooming) {
                    float distance = calculateDistance(event);
                    float rotation = calculateRotation(event);

                    // Both values are relative to the baseline. Fingers spreading from 100 to 150
                    // px at oldScale 1.25 give 1.875.
                    float scale = oldScale * distance / oldDistance;
                    float angle = oldAngle + rotation - oldRotation;

                    float cx = (event.getX(0) + event.getX(1)) / 2;
                    float cy = (event.getY(0) + event.getY(1)) / 2;

                    // The image follows the midpoint's movement since the gesture's baseline was
                    // taken.
                    float centreX = oldCenterX + cx - downX;
                    float centreY = oldCenterY + cy - downY;

                    // snap to the initial position, right angles and the fitted scales
                    if (Math.abs(centreX - originOffsetX) < 12 * density) {
                        centreX = originOffsetX;
                    }
                    if (Math.abs(centreY - originOffsetY) < 12 * density) {
                        centreY = originOffsetY;
                    }

                    // Snaps only when the angle is less than 6 degrees past a multiple of 90, on
                    // the side away from zero. For 93: 93 % 90 = 3, and (int) 93 / 90 * 90 = 90.
                    // -3 becomes 0, while 87 is left as it is.
                    if (Math.abs(angle % 90) < 6) {
                        angle = ((int) angle / 90) * 90;
                    }

                    // originScale is tried first, so when both fitted scales lie within 0.15 of
                    // the pinch, the fit wins.
                    if (Math.abs(scale - originScale) < 0.15) {
                        scale = originScale;
                    } else if (Math.abs(scale - originMaxScale) < 0.15) {
                        scale = originMaxScale;
                    }

                    // setCenter goes first because it moves the pivot that setAngle and setScale
                    // turn and scale about.
                    placement.setCenter(centreX, centreY);
                    placement.setAngle(angle);
                    placement.setScale(scale);

                    updateTransform();
                } else {
                    // A one-finger drag only moves the image. It snaps to the centred offset
                    // within 12 density-independent pixels, for example 30 px at density 2.5.
                    float transX = oldCenterX + event.getX() - downX;
                    float transY = oldCenterY + event.getY() - downY;

                    if (Math.abs(transX - originOffsetX) < 12 * density) {
                        transX = originOffsetX;
                    }
                    if (Math.abs(transY - originOffsetY) < 12 * density) {
                        transY = originOffsetY;
                    }

                    placement.setCenter(transX, transY);
                    updateTransform();
                }
                break;
            }
        }

        // Every event with at most two pointers is consumed, which keeps the rest of the gesture
        // coming to this view.
        return (true);
    }

    /**
     * Pixel distance between the first two pointers; 0 for a null event or a single pointer.
     */
    protected float calculateDistance(MotionEvent event) {
        if ((event == null) || (event.getPointerCount() < 2)) {
            return (0);
        }
        return (calculateDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)));
    }

    protected float calculateDistance(float x0, float y0, float x1, float y1) {
        double x = x0 - x1;
        double y = y0 - y1;
        return ((float) Math.sqrt(x * x + y * y));
    }

    protected float calculateRotation(MotionEvent event) {
        if ((event == null) || (event.getPointerCount() < 2)) {
            return (0);
        }
        return (calculateRotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1)));
    }

    /**
     * Angle of the line from pointer 1 to pointer 0, in degrees from atan2, so between -180 and
     * 180.
     */
    protected float calculateRotation(float x0, float y0, float x1, float y1) {
        double x = x0 - x1;
        double y = y0 - y1;
        double radians = Math.atan2(y, x);
        return ((float) Math.toDegrees(radians));
    }

    /**
     * The listener gets the placement's own Matrix object, not a copy, so later edits show through
     * it. A redraw is only requested when there is a bitmap, since dispatchDraw paints nothing
     * without one.
     */
    private void updateTransform() {
        if (placement == null) return;

        if ((listener != null) && (placement != null)) {
            listener.updateLayerTransformWithMatrix(placement.matrix);
        }

        if ((placement != null) && (placement._image != null)) {
            invalidate();
        }
    }

    /**
     * The bitmap is painted before super draws the children, so the buttons stay on top of it.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if ((placement != null) && (placement._image != null)) {
            canvas.drawBitmap(placement._image, placement.matrix, paint);
        }

        super.dispatchDraw(canvas);
    }
}
