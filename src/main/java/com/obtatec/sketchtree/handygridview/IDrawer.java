/*
 * Single callback that draws onto a canvas, given an x and y offset.
 */
package com.obtatec.sketchtree.handygridview;

import android.graphics.Canvas;

/**
 * Drawer
 */
public interface IDrawer {

    void onDraw(Canvas canvas, int offsetX, int offsetY);
}
