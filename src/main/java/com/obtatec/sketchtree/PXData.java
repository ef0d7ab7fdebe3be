/*
 * Lazily created shared instance holding one flag, false until some code sets it.
 */
package com.obtatec.sketchtree;

public class PXData {
    private static PXData _sharedData = null;

    public boolean canShowScreenAdmob = false;

    public static PXData data() {
        if (null == _sharedData) {
            _sharedData = new PXData();
        }
        return _sharedData;
    }
}
