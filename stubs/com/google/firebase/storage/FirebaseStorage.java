// Stand-in for Firebase Storage (not served here): see README.md.
// A bucket is a folder in the local directory that the system property firebase.storage.dir names
// (by default firebase-storage in the temporary folder).
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private final File bucket;

    private FirebaseStorage(File bucket) {
        this.bucket = bucket;
    }

    public static FirebaseStorage getInstance(String url) {
        String root = System.getProperty("firebase.storage.dir",
                new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath());
        String name = url.startsWith("gs://") ? url.substring(5) : url;
        return new FirebaseStorage(new File(root, name.endsWith("/") ? name.substring(0, name.length() - 1) : name));
    }

    public StorageReference getReference() {
        return new StorageReference(bucket);
    }
}
