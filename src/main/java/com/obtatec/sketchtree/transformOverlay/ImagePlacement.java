/*
 * Keeps an image's placement as one Matrix that is edited step by step with post-operations rather
 * than rebuilt. Each setter first undoes the stored rotation or scale and then applies the new
 * value, pivoting on _translation. setCenter moves the matrix and that pivot by the same delta, so
 * the pivot stays on the image. The stored _angle, _scale, _scaleX and _scaleY must match what the
 * matrix holds, or the undo steps cancel the wrong amount.
 */
package com.obtatec.sketchtree.transformOverlay;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

public class ImagePlacement {
    public PointF _center = new PointF();
    public float _angle = 0;
    public float _scale = 1;
    public float _scaleX = 1;
    public float _scaleY = 1;
    public PointF _translation = new PointF();
    public RectF _bounds;
    private final float matrixValues[] = new float[9];
    private final float unrotatedWrapperCorner[] = new float[8];
    private final float unrotatedPoint[] = new float[2];
    private final float boundPoints[] = new float[8];
    private final float mappedBounds[] = new float[8];
    private final RectF trappedRect = new RectF();

    public boolean isFlippedHorizontally = false;
    public boolean isFlippedVertically = false;
    public final Matrix matrix = new Matrix();

    public Bitmap _image = null;

    public ImagePlacement(Bitmap image) {
        _image = image;

        _center.x = 0;
        _center.y = 0;
        _translation.x = 0;
        _translation.y = 0;
    }

    public void setCenter(float x, float y) {
        float dx = x - _center.x;
        float dy = y - _center.y;
        _center.x = x;
        _center.y = y;

        _translation.x += dx;
        _translation.y += dy;

        matrix.postTranslate(dx, dy);
    }

    public void setAngle(float angle) {
        matrix.postRotate(-_angle, _translation.x, _translation.y);
        _angle = angle;
        matrix.postRotate(_angle, _translation.x, _translation.y);
    }

    public void setScale(float scaleX) {
        // A stored zero would make the next call's 1 / _scale divide by zero. Example: going from
        // _scale 2 to setScale(3) posts 0.5 and then 3, a net 1.5 about the pivot.
        if (scaleX == 0) scaleX = 1;

        // undo the previous scale before applying the new one
        matrix.postScale(1 / (_scale * _scaleX), 1 / (_scale * _scaleY), _translation.x, _translation.y);
        _scale = scaleX;
        matrix.postScale(scaleX * _scaleX, scaleX * _scaleY, _translation.x, _translation.y);
    }

    public void setXYScale(float scaleX, float scaleY) {
        if (scaleX == 0) scaleX = 1;
        if (scaleY == 0) scaleY = 1;

        // The rotation is taken out first, so the new factors scale along the image's own axes; it
        // is then put back.
        matrix.postRotate(-_angle, _translation.x, _translation.y);
        matrix.postScale(1 / (_scale * _scaleX), 1 / (_scale * _scaleY), _translation.x, _translation.y);

        _scaleX = scaleX;
        _scaleY = scaleY;
        matrix.postScale(_scale * _scaleX, _scale * _scaleY, _translation.x, _translation.y);
        matrix.postRotate(_angle, _translation.x, _translation.y);
    }
}
