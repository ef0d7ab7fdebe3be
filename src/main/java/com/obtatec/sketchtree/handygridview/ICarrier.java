package com.obtatec.sketchtree.handygridview;

import android.content.Context;

/**
 * Represents the object that carries out item's moving.
 */
public interface ICarrier {

    Context getContext();

    /**
     * Signatures match View's, so a View can implement this directly.
     */
    boolean post(Runnable action);

    boolean removeCallbacks(Runnable action);

    void onMove(int deltaX, int deltaY, int offsetX, int offsetY);

    void onDone();
}
