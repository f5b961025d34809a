// Replacement for mobile-ffmpeg (com.arthenica.mobileffmpeg): it runs Debian's ffmpeg binary with the same arguments.
// Each stderr line goes to the log callback and each progress "time=" to the statistics callback;
// the result is ffmpeg's exit code, or RETURN_CODE_CANCEL for a run that cancel() ended.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpeg {
    private static final AtomicLong lastId = new AtomicLong(3000);
    private static final Map<Long, Process> running = new ConcurrentHashMap<>();
    private static final Set<Long> cancelled = ConcurrentHashMap.newKeySet();
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    public static int execute(String[] arguments) {
        return run(lastId.incrementAndGet(), arguments);
    }

    public static long executeAsync(String[] arguments, ExecuteCallback callback) {
        long id = lastId.incrementAndGet();
        new Thread(() -> {
            int returnCode = run(id, arguments);
            new Handler(Looper.getMainLooper()).post(() -> callback.apply(id, returnCode));
        }, "ffmpeg-" + id).start();
        return id;
    }

    public static void cancel() {
        for (Long id : running.keySet())
            cancel(id);
    }

    public static void cancel(long executionId) {
        Process process = running.get(executionId);
        cancelled.add(executionId);
        if (process != null)
            process.destroy();
    }

    private static int run(long id, String[] arguments) {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin"));
        command.addAll(Arrays.asList(arguments));
        try {
            Process process = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            running.put(id, process);
            if (cancelled.contains(id))
                process.destroy();
            readLog(process.getErrorStream());
            int exitCode = process.waitFor();
            return cancelled.remove(id) ? Config.RETURN_CODE_CANCEL : exitCode;
        } catch (IOException e) {
            // a cancel closes the log stream that is being read
            if (cancelled.remove(id))
                return Config.RETURN_CODE_CANCEL;
            Config.log(new LogMessage(e.toString()));
            return 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return Config.RETURN_CODE_CANCEL;
        } finally {
            running.remove(id);
        }
    }

    // ffmpeg ends its progress lines with '\r' and the others with '\n'
    private static void readLog(InputStream err) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = err.read(); c != -1; c = err.read()) {
            if (c != '\r' && c != '\n') {
                line.append((char) c);
                continue;
            }
            if (line.length() > 0) {
                String text = line.toString();
                // Each log message holds only the text in this stub, without the execution id and
                // level that mobile-ffmpeg's messages carry.
                Config.log(new LogMessage(text));
                Matcher time = TIME.matcher(text);
                if (time.find()) {
                    double seconds = Integer.parseInt(time.group(1)) * 3600 + Integer.parseInt(time.group(2)) * 60
                            + Double.parseDouble(time.group(3));
                    // Only the time is reported, read from ffmpeg's progress line, while
                    // mobile-ffmpeg's statistics also carry frame number, fps, size, bitrate and
                    // speed.
                    Config.statistics(new Statistics((int) Math.round(seconds * 1000)));
                }
            }
            line.setLength(0);
        }
    }
}
