/*
 * Callbacks for a hot-update outcome: success with an int, download failure, or unzip failure.
 */
package org.cocos2dx.javascript;

public interface AcgIUpdatestate {
    void onDownloadSuccess(int state);
    void onDownloadFail();
    void onUnzipFail();
}
