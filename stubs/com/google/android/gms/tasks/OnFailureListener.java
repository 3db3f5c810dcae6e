// Stand-in for Google Play services tasks (not served here): see README.md.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
