/*
 * Holds only a public active-layer index, which starts at zero.
 */
package com.obtatec.sketchtree.layerview;

public class LayerManager {

    public int activeLayerIndex = 0;

    public LayerManager() {

    }


}
