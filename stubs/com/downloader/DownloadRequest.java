// Replacement for PRDownloader (com.downloader): see PRDownloader.java.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadRequest {
    private final String url, dirPath, fileName;
    private OnProgressListener onProgressListener;
    volatile boolean cancelled;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    public int start(OnDownloadListener listener) {
        // Ids here count up from 1 with each start, whereas PRDownloader derives a request's id
        // from its URL, folder and file name, so the same download keeps one id.
        int id = PRDownloader.nextId();
        PRDownloader.running.put(id, this);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            File dir = new File(dirPath), file = new File(dir, fileName);
            boolean madeDir = !dir.exists() && dir.mkdirs();
            try {
                URLConnection connection = new URL(url).openConnection();
                long total = connection.getContentLengthLong(), done = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[64 * 1024];
                    for (int n = in.read(buffer); n != -1 && !cancelled; n = in.read(buffer)) {
                        out.write(buffer, 0, n);
                        done += n;
                        Progress progress = new Progress(done, total > 0 ? total : done);
                        if (onProgressListener != null)
                            main.post(() -> onProgressListener.onProgress(progress));
                    }
                }
                if (cancelled)
                    throw new IOException("cancelled");
                main.post(listener::onDownloadComplete);
            } catch (IOException e) {
                file.delete();
                if (madeDir)
                    dir.delete();
                if (!cancelled)
                    main.post(() -> listener.onError(new Error(e)));
            } finally {
                PRDownloader.running.remove(id);
            }
        }, "download-" + id).start();
        return id;
    }
}
