// Stand-in for Firebase Storage (not served here): see README.md.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(file, path));
    }

    public UploadTask putBytes(byte[] bytes) {
        try {
            // Writes at once, where Firebase uploads in the background.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
            return new UploadTask(null);
        } catch (IOException e) {
            return new UploadTask(e);
        }
    }

    /** The object's bytes; fails where there is none or it is larger than maxDownloadSizeBytes. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        if (!file.isFile()) {
            // A plain IOException here; Firebase reports a missing object with a StorageException.
            return Task.forException(new IOException("Object does not exist at location: " + file.getPath()));
        }
        if (file.length() > maxDownloadSizeBytes) {
            return Task.forException(new IOException("the maximum allowed buffer size was exceeded"));
        }
        try {
            return Task.forResult(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return Task.forException(e);
        }
    }
}
