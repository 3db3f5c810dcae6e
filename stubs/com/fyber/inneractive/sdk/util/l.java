// Stand-in for a class of an ad SDK whose other classes are not here (an ad service is not rebuilt): see README.md.
package com.fyber.inneractive.sdk.util;

import android.content.res.Resources;

public class l {
    /** Pixels to dp. */
    public static int b(int pixels) {
        return Math.round(pixels / Resources.getSystem().getDisplayMetrics().density);
    }
}
