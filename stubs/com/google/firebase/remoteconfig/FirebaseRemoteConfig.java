// Stand-in for Firebase Remote Config (not served here): see README.md.
// fetch() reads the values from the local JSON file that the system property
// firebase.remoteconfig.file names; without a readable file the fetch fails and no value is set.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private JSONObject values = new JSONObject();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> fetch() {
        try {
            String path = System.getProperty("firebase.remoteconfig.file");
            if (path == null) {
                throw new IllegalStateException("firebase.remoteconfig.file is not set");
            }
            values = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            return Task.forResult(null);
        } catch (Exception e) {
            return Task.forException(e);
        }
    }

    public String getString(String key) {
        Object value = values.opt(key);
        return value == null ? "" : value.toString();
    }

    public long getLong(String key) {
        return values.optLong(key, 0);
    }

    public double getDouble(String key) {
        return values.optDouble(key, 0);
    }

    public boolean getBoolean(String key) {
        return values.optBoolean(key, false);
    }
}
