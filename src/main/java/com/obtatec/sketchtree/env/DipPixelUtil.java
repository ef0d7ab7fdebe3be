package com.obtatec.sketchtree.env;

import android.content.res.Resources;

public class DipPixelUtil {

    /**
     * dp to px with the display's density, rounded to the nearest pixel.
     */
    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
