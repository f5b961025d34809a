// Replacement for PRDownloader (com.downloader): see PRDownloader.java.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
