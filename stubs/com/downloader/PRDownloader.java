// Replacement for PRDownloader (com.downloader): downloads for real with java.net.URL (file: and http:
// URLs) on a background thread into dirPath/fileName, reporting progress and the result on the main
// thread. A failed or cancelled download leaves no partial file, nor the folder it made for it.
// Only the members this app calls.
package com.downloader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PRDownloader {
    private static final AtomicInteger lastId = new AtomicInteger();
    static final Map<Integer, DownloadRequest> running = new ConcurrentHashMap<>();

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    static int nextId() {
        return lastId.incrementAndGet();
    }

    public static void cancel(int downloadId) {
        DownloadRequest request = running.get(downloadId);
        if (request != null)
            request.cancelled = true;
    }
}
