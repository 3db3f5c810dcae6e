// Stand-in for Firebase's app (not served here): see README.md.
// Its sender id comes from the system property firebase.gcm.sender.id.
package com.google.firebase;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Options options = new Options(System.getProperty("firebase.gcm.sender.id", "YOUR_GCM_SENDER_ID"));

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }

    public Options getOptions() {
        return options;
    }

    public static final class Options {
        private final String gcmSenderId;

        Options(String gcmSenderId) {
            this.gcmSenderId = gcmSenderId;
        }

        public String getGcmSenderId() {
            return gcmSenderId;
        }
    }
}
