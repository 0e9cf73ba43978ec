package com.zallalin.aplication.template.helpers;

import android.content.Context;

public class ImageHelper {

    /** Pixels of the given density-independent pixels on this screen. */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
