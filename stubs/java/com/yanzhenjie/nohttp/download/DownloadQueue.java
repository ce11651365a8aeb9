// Replacement for NoHttp's download queue: fetches each URL with HttpURLConnection on a thread
// pool and writes the body to the file asked for (an existing file is kept and reported as
// finished unless deleteOld is set); the listener is told on the main thread.
package com.yanzhenjie.nohttp.download;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class DownloadQueue {
    private final ExecutorService mExecutor;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public DownloadQueue(int threadPoolSize) {
        mExecutor = Executors.newFixedThreadPool(threadPoolSize, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "NoHttp-download");
                t.setDaemon(true);
                return t;
            }
        });
    }

    /**
     * Nothing here ever calls onCancel, because this queue has no way to cancel a download;
     * NoHttp's queue does report cancelled downloads through it.
     */
    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(what, request, listener);
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadError(what, e);
                        }
                    });
                }
            }
        });
    }

    private void download(final int what, DownloadRequest request, final DownloadListener listener) throws IOException {
        final File file = request.getFile();
        if (file.exists()) {
            if (request.isDeleteOld()) {
                file.delete();
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish(what, file.getAbsolutePath());
                    }
                });
                return;
            }
        }
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        HttpURLConnection connection = NoHttp.openConnection(request.getUrl(), RequestMethod.GET);
        try {
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + request.getUrl());
            }
            final long total = connection.getContentLengthLong();
            post(new Runnable() {
                @Override
                public void run() {
                    // The start is always reported as fresh, with isResume false and rangeSize 0.
                    // NoHttp's queue can instead resume a partial file with a Range request when
                    // the request allows it.
                    listener.onStart(what, false, 0, total);
                }
            });
            File temp = new File(file.getPath() + ".nohttp");
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            long start = System.currentTimeMillis();
            long count = 0;
            int lastProgress = -1;
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    count += n;
                    if (total > 0) {
                        final int progress = (int) (count * 100 / total);
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            final long fileCount = count;
                            final long speed = count * 1000 / Math.max(1, System.currentTimeMillis() - start);
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(what, progress, fileCount, speed);
                                }
                            });
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (!temp.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinish(what, file.getAbsolutePath());
                }
            });
        } finally {
            connection.disconnect();
        }
    }

    private void post(Runnable r) {
        mMainHandler.post(r);
    }
}
