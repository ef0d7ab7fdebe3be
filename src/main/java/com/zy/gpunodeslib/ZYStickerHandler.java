/*
 * Describes one corner handle of a sticker: an icon image, either a bitmap or a drawable, drawn
 * through its own transform matrix. A constructor fixes the image size and corner index. Callers
 * then place it with the center setters and setMatrix, and draw paints the image at its intrinsic
 * size, mapped by that matrix onto the canvas.
 */
package com.zy.gpunodeslib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ZYStickerHandler {

    public static final float DEFAULT_ICON_RADIUS = 30f;
    public static final float DEFAULT_ICON_EXTRA_RADIUS = 10f;

    @Retention (RetentionPolicy.SOURCE)
    public @interface HandlerType {
        int LEFT_TOP = 0;
        int RIGHT_TOP = 1;
        int LEFT_BOTTOM = 2;
        int RIGHT_BOTOM = 3;
    }

    @Retention (RetentionPolicy.SOURCE)
    public @interface ToolType {
        int Delete = 0;
        int Flip = 1;
        int Undefined = 2;
        int Scale = 3;
    }

    private int width;
    private int height;
    private float centerX, centerY;
    private float iconRadius = DEFAULT_ICON_RADIUS;
    private float iconExtraRadius = DEFAULT_ICON_EXTRA_RADIUS;
    private final Matrix matrix = new Matrix();
    private Drawable drawable = null;
    private Bitmap bitmap = null;
    private Rect realBounds = new Rect();
    public int position = 0;
    public int toolType = ToolType.Delete;

    public ZYStickerHandler(Bitmap bm, int position) {
        bitmap = bm;
        width = bm.getWidth();
        height = bm.getHeight();
        this.position = position;
        // The corner index doubles as the tool type, so LEFT_TOP gives Delete, RIGHT_TOP gives
        // Flip, LEFT_BOTTOM gives Undefined and RIGHT_BOTOM gives Scale.
        toolType = position;
    }

    public ZYStickerHandler(Drawable dw, int position) {
        drawable = dw;
        width = dw.getIntrinsicWidth();
        height = dw.getIntrinsicHeight();
        this.position = position;
        toolType = position;
    }

    /**
     * Replaces the image and its size. A bitmap from the constructor stays set, but draw prefers
     * the drawable.
     */
    public void setDrawable(Drawable dw) {
        drawable = dw;
        width = dw.getIntrinsicWidth();
        height = dw.getIntrinsicHeight();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setCenterX(float center) {
        this.centerX = center;
    }

    public void setCenterY(float center) {
        this.centerY = center;
    }

    public float getCenterX(){
        return centerX;
    }

    public float getCenterY(){
        return centerY;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * Copies the values of the given matrix rather than keeping the reference, and returns this
     * for chaining.
     */
    public ZYStickerHandler setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
        return this;
    }

    public int getPosition() {
        return position;
    }

    public float getIconRadius() {
        return iconRadius;
    }

    public void draw(Canvas canvas, Paint dst) {
        // Bounds are in the handle's local space, from the origin to its intrinsic size, and the
        // matrix places them on the canvas. Saving before concat and restoring afterwards leaves
        // the canvas transform unchanged for later drawing.
        realBounds.left = 0;
        realBounds.right = realBounds.left + getWidth();
        realBounds.top = 0;
        realBounds.bottom = realBounds.top + getHeight();
        canvas.save();
        canvas.concat(getMatrix());
        if (drawable != null) {
            drawable.setBounds(realBounds);
            drawable.draw(canvas);
        } else if (bitmap != null) {
            // A null source rect draws the whole bitmap scaled into the bounds. The paint is used
            // only on this path.
            canvas.drawBitmap(bitmap, null, realBounds, dst);
        }
        canvas.restore();
    }
}
