// Replacement for mobile-ffmpeg (com.arthenica.mobileffmpeg): it runs Debian's ffmpeg binary with the same arguments.
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
