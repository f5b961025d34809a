// Replacement for mobile-ffmpeg (com.arthenica.mobileffmpeg): it runs Debian's ffmpeg binary with the same arguments.
package com.arthenica.mobileffmpeg;

public class Statistics {
    private final int time;

    Statistics(int time) {
        this.time = time;
    }

    // milliseconds of output written so far
    public int getTime() {
        return time;
    }
}
