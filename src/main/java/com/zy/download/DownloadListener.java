/*
 * Callbacks that report a download's progress and its success, failure, cancel or pause.
 */
package com.zy.download;

public interface DownloadListener {
    void onSuccess(String filePath);
    void onFail();
    void onProgress(float progress);
    void onCancel();
    void onPause();
}
