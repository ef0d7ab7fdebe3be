/*
 * Lets the user move, pinch-scale, rotate and mirror a photo, drawing it itself through the
 * ImagePlacement matrix, with no listener. beginPhotoPlacement must run first with a non-null
 * bitmap. It reads the bitmap's size, computes the fitted scales and centred offset used as snap
 * targets, and creates the placement that touches and flip buttons edit. Every edit ends in
 * invalidate, and dispatchDraw paints the bitmap under the child buttons. The resulting transform
 * stays in the public placement field.
 */
package com.obtatec.sketchtree.transformOverlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.obtatec.sketchtree.R;

public class TransformOverlay extends RelativeLayout {
    /**
     * Read in beginPhotoPlacement; it turns the 12-unit snap distance into pixels.
     */
    private float density = 1;

    private int mWidth = 0;
    private int mHeight = 0;
    private int photoWidth = 0;
    private int photoHeight = 0;

    private Paint paint = new Paint();

    public Button mBtnHorizFlip = null;
    public Button mBtnVertFlip = null;
    public Button mBtnCancel = null;
    public Button mBtnAccept = null;

    public ImagePlacement placement = null;

    /**
     * Fitted scale, filling scale and centred top-left offset; snap targets for onTouchEvent.
     */
    private float originScale = 1;
    private float originMaxScale = 1;
    private float originOffsetX = 0;
    private float originOffsetY = 0;


    public TransformOverlay(Context context) {
        super(context);
    }

    public TransformOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransformOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TransformOverlay(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * The child views with these ids must already exist: findViewById returns null otherwise, and
     * setOnClickListener would throw.
     */
    public void init() {
        mBtnCancel = findViewById(R.id.btnTransformCancel);
        mBtnAccept = findViewById(R.id.btnTransformDone);

        mBtnHorizFlip = findViewById(R.id.btnHorizFlip);
        mBtnHorizFlip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the flag and tints the button's current background state, blue while
                // flipped and grey otherwise. The casts need a StateListDrawable whose current
                // state is a GradientDrawable.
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

                    // Both flags are rebuilt because setXYScale replaces both axis factors at
                    // once; otherwise the other axis's flip would be lost.
                    float scaleX = placement.isFlippedHorizontally ? -1 : 1;
                    float scaleY = placement.isFlippedVertically ? -1 : 1;
                    placement.setXYScale(scaleX, scaleY);

                    invalidate();
                }
            }
        });

        mBtnVertFlip = findViewById(R.id.btnVertFlip);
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

                    invalidate();
                }
            }
        });
    }

    /**
     * The image must be non-null, since its width and height are read directly.
     */
    public void beginPhotoPlacement(Bitmap image, int width, int height) {
        placement = new ImagePlacement(image);

        density = getContext().getResources().getDisplayMetrics().density;

        mWidth = width;
        mHeight = height;
        photoWidth = image.getWidth();
        photoHeight = image.getHeight();

        float hw = mWidth / 2.0f;
        float hh = mHeight / 2.0f;
        float hiw = photoWidth / 2.0f;
        float hih = photoHeight / 2.0f;

        // Offset that puts the unscaled image's top-left corner where its centre meets the view
        // centre.
        float offX = hw - hiw;
        float offY = hh - hih;

        origin
            :
        {
            // fit the image inside the view; the max scale fills it
            originScale = 1;
            // Example: a 600x1000 view (ratio 0.6) and a 1200x800 photo (ratio 1.5) take the first
            // branch, giving originScale 600/1200 = 0.5 and originMaxScale 1000/800 = 1.25.
            if (mWidth / (float) mHeight < photoWidth / (float) photoHeight) {
                originScale = mWidth / (float) photoWidth;
                originMaxScale = mHeight / (float) photoHeight;
            } else {
                originScale = mHeight / (float) photoHeight;
                originMaxScale = mWidth / (float) photoWidth;
            }

            originOffsetX = offX;
            originOffsetY = offY;

            // The pivot starts at the bitmap's centre, and setCenter moves it by the offset. In
            // the example, (600,400) plus (-300,100) gives (300,500), the view centre, so setScale
            // scales about it and the image stays centred.
            placement._translation.x = hiw;
            placement._translation.y = hih;
            placement.setCenter(originOffsetX, originOffsetY);
            placement.setScale(originScale);
        }

        invalidate();
    }

    /**
     * Gesture baseline taken when a gesture starts or its pointer count changes. Each move is
     * measured from it, not from the previous event, so a snap does not carry over.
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
        // Three or more pointers go to RelativeLayout and leave the placement alone.
        if (fingers > 2) {
            return super.onTouchEvent(event);
        } else if (fingers == 2) {
            // The first two-pointer event re-bases on the midpoint and pinch values, so the image
            // does not jump as the second finger lands.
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
            // A fresh gesture starts from the placement's current state.
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                oldScale = placement._scale;
                oldAngle = placement._angle;
                oldCenterX = placement._center.x;
                oldCenterY = placement._center.y;

                zooming = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (zooming) {
                    float distance = calculateDistance(event);
                    float rotation = calculateRotation(event);

                    // Relative to the baseline. Fingers closing from 200 to 100 px at oldScale 0.5
                    // give 0.25, which is too far from 0.5 or 1.25 to snap.
                    float scale = oldScale * distance / oldDistance;
                    float angle = oldAngle + rotation - oldRotation;

                    float cx = (event.getX(0) + event.getX(1)) / 2;
                    float cy = (event.getY(0) + event.getY(1)) / 2;

                    // The image follows the midpoint's travel since the baseline.
                    float centreX = oldCenterX + cx - downX;
                    float centreY = oldCenterY + cy - downY;

                    // snap to the initial position, right angles and the fitted scales
                    if (Math.abs(centreX - originOffsetX) < 12 * density) {
                        centreX = originOffsetX;
                    }
                    if (Math.abs(centreY - originOffsetY) < 12 * density) {
                        centreY = originOffsetY;
                    }

                    // 3 becomes 0, 95 becomes 90 and 87 becomes 90: the nearest right angle
                    // within 6 degrees wins.
                    if (Math.abs(angle - Math.round(angle / 90) * 90) < 6) {
                        angle = Math.round(angle / 90) * 90;
                    }

                    // originScale is checked first, so it wins when both fitted scales are within
                    // 0.15.
                    if (Math.abs(scale - originScale) < 0.15) {
                        scale = originScale;
                    } else if (Math.abs(scale - originMaxScale) < 0.15) {
                        scale = originMaxScale;
                    }

                    // setCenter must run first, since it moves the pivot used by setAngle and
                    // setScale.
                    placement.setCenter(centreX, centreY);
                    placement.setAngle(angle);
                    placement.setScale(scale);

                    invalidate();
                } else {
                    // A one-finger drag only moves the image. At density 2 it snaps when it ends
                    // within 24 px of the centred offset, so 20 px snaps and 25 px does not.
                    float transX = oldCenterX + event.getX() - downX;
                    float transY = oldCenterY + event.getY() - downY;

                    if (Math.abs(transX - originOffsetX) < 12 * density) {
                        transX = originOffsetX;
                    }
                    if (Math.abs(transY - originOffsetY) < 12 * density) {
                        transY = originOffsetY;
                    }

                    placement.setCenter(transX, transY);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture ends a pinch the same way as lifting the last finger.
            case MotionEvent.ACTION_CANCEL:
                zooming = false;
                break;
        }
        // Consuming every event with at most two pointers keeps the rest of the gesture coming
        // here.
        return (true);
    }

    /**
     * Pixel distance between the first two pointers; 0 for a null event or fewer than two
     * pointers.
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

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Paints whenever a placement exists, with no check on its bitmap, before super draws the
        // children so the buttons stay on top.
        if (placement != null) {
            canvas.drawBitmap(placement._image, placement.matrix, paint);
        }

        super.dispatchDraw(canvas);
    }
}
