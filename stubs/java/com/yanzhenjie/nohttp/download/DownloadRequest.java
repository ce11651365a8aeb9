// Replacement for NoHttp's download request: the URL and the file it is written to
// (folder + name), and whether an existing file is deleted first. The whole file is
// fetched each time (no resuming of a part).
package com.yanzhenjie.nohttp.download;

import java.io.File;

public class DownloadRequest {
    private final String mUrl;
    private final File mFile;
    private final boolean mDeleteOld;

    /**
     * isRange is ignored here. NoHttp resumes a partial download when it is true.
     */
    public DownloadRequest(String url, String fileFolder, String filename, boolean isRange, boolean isDeleteOld) {
        mUrl = url;
        mFile = new File(fileFolder, filename);
        mDeleteOld = isDeleteOld;
    }

    String getUrl() {
        return mUrl;
    }

    File getFile() {
        return mFile;
    }

    boolean isDeleteOld() {
        return mDeleteOld;
    }
}
