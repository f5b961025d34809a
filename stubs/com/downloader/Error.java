// Replacement for PRDownloader (com.downloader): see PRDownloader.java.
package com.downloader;

/**
 * Any failure is held here as a connection exception, while PRDownloader's Error also tells server
 * errors apart, with their response code.
 */
public class Error {
    private final Exception connectionException;

    Error(Exception connectionException) {
        this.connectionException = connectionException;
    }

    public Exception getConnectionException() {
        return connectionException;
    }
}
