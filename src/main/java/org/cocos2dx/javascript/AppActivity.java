/*
 * Serves as the game's main activity. onCreate stores the activity in the static app field, which
 * the bridge classes use for the UI thread and context, then starts analytics and the native
 * bridge. Results of the Google sign-in request are passed to the bridge.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.google.analytics.Analytics;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The start: sets analytics and the native bridge going; the game's scripts call the rest.
 */
public class AppActivity extends Cocos2dxActivity {
    public static final int REQUEST_SHARE = 1001;
    public static final int RC_GMAIL_SIGN = 9001;

    public static AppActivity app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is set before the bridges start, since they reach the activity through it.
        app = this;
        Analytics.init(this, AcgConfigData.THINKING_DATA_KEY, AcgConfigData.THINKING_DATA_SERVER_URL, false);
        AcgNativeBridge.init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_GMAIL_SIGN) {
            // Only the request code is checked here. The result code and data are not passed on.
            AcgNativeBridge.googleAuthCallback();
        }
    }
}
