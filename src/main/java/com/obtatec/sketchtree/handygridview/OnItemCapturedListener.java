/*
 * Callbacks that receive an item view and its position when the item is captured, released, or
 * released on top.
 */
package com.obtatec.sketchtree.handygridview;

import android.view.View;

/**
 * Item captured event listener.
 */
public interface OnItemCapturedListener {

    void onItemCaptured(View view, int position);

    void onItemReleased(View view, int position);
    
    void onItemReleasedOnTop(View view, int position);
}
