// Stand-in for the Cocos2d-x engine's helper (an engine is not rebuilt): see README.md.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    private static String writablePath = "";

    static void init(Activity activity) {
        writablePath = activity.getFilesDir().getAbsolutePath();
    }

    /** The app's files folder. */
    public static String getWritablePath() {
        return writablePath;
    }
}
