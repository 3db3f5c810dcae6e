// Stand-in for a class of an ad SDK whose other classes are not here (an ad service is not rebuilt): see README.md.
package com.fyber.inneractive.sdk.util;

import android.util.Log;

public class IAlog {
    private static final String TAG = "Inneractive";

    public static void e(String format, Object... args) {
        Log.e(TAG, String.format(format, args));
    }

    /** The log prefix that names the object. */
    public static String a(Object object) {
        return object.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(object)) + ": ";
    }
}
