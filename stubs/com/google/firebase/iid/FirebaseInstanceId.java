// Stand-in for Firebase Instance ID (not served here): see README.md.
// The instance id and its tokens are made on this machine and last until deleteInstanceId.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private String id = UUID.randomUUID().toString();
    private final Map<String, String> tokens = new HashMap<>();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken(String senderId, String scope) throws IOException {
        if (senderId == null || senderId.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        String key = senderId + "/" + scope;
        if (!tokens.containsKey(key)) {
            tokens.put(key, id + ":" + UUID.randomUUID());
        }
        return tokens.get(key);
    }

    public synchronized void deleteInstanceId() throws IOException {
        tokens.clear();
        id = UUID.randomUUID().toString();
    }
}
