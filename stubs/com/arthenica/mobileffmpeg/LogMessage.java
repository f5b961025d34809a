// Replacement for mobile-ffmpeg (com.arthenica.mobileffmpeg): it runs Debian's ffmpeg binary with the same arguments.
package com.arthenica.mobileffmpeg;

public class LogMessage {
    private final String text;

    LogMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
