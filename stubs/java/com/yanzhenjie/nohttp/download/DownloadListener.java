// Replacement for NoHttp's download listener: told on the main thread when a download starts,
// makes progress (percent), fails, finishes (with the file's path) or is cancelled.
package com.yanzhenjie.nohttp.download;

public interface DownloadListener {
    void onDownloadError(int what, Exception exception);

    /**
     * NoHttp's own onStart also receives the response headers; this one does not.
     */
    void onStart(int what, boolean isResume, long rangeSize, long allCount);

    void onProgress(int what, int progress, long fileCount, long speed);

    void onFinish(int what, String filePath);

    void onCancel(int what);
}
