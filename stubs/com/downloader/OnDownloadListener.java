// Replacement for PRDownloader (com.downloader): see PRDownloader.java.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
