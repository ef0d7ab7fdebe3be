package com.obtatec.sketchtree.handygridview;

/**
 * Item moved event listener.
 */
public interface OnItemMovedListener {

    /**
     * Reports whether the item at this position must stay in place.
     */
    boolean isFixed(int position);

    void onItemMoved(int start, int end);
}
