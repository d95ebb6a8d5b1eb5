// Stand-in for RxFFmpeg's RxFFmpegInvoke (io.microshow.rxffmpeg, not served): runCommand hands the
// argument list to the machine's ffmpeg (/usr/bin/ffmpeg, or $FFMPEG_BIN) in a process, on the calling
// thread, and reports progress (from ffmpeg's "Duration:" and "time=" lines), finish, error and cancel.
package io.microshow.rxffmpeg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * RxFFmpeg runs its bundled native ffmpeg in-process, whereas runCommand here starts an external
 * ffmpeg process and reads progress from its console output.
 */
public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private boolean debug;
    private volatile Process process;
    private volatile boolean cancelled;

    public interface IFFmpegListener {
        void onFinish();

        void onProgress(int progress, long progressTime);

        void onCancel();

        void onError(String message);
    }

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** Stops the running command; its listener gets onCancel. */
    public void exit() {
        Process p = process;
        cancelled = true;
        if (p != null) {
            p.destroy();
        }
    }

    /** Runs ffmpeg with the arguments (a leading "ffmpeg" is the program name) and blocks until it ends. */
    public void runCommand(String[] command, IFFmpegListener listener) {
        List<String> argv = new ArrayList<>();
        String bin = System.getenv("FFMPEG_BIN");
        argv.add(bin == null || bin.isEmpty() ? "/usr/bin/ffmpeg" : bin);
        List<String> args = Arrays.asList(command);
        argv.addAll(!args.isEmpty() && "ffmpeg".equals(args.get(0)) ? args.subList(1, args.size()) : args);
        // The -nostdin flag goes right after the program path, so the child never waits on
        // standard input; the caller's arguments follow it unchanged.
        argv.add(1, "-nostdin");
        cancelled = false;
        StringBuilder tail = new StringBuilder();
        int code;
        try {
            Process p = new ProcessBuilder(argv).redirectErrorStream(true).start();
            process = p;
            double total = 0;
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                for (String line; (line = r.readLine()) != null; ) {
                    if (debug) System.out.println("ffmpeg: " + line);
                    tail.append(line).append('\n');
                    if (tail.length() > 2000) tail.delete(0, tail.length() - 2000);
                    Matcher d = DURATION.matcher(line);
                    if (total <= 0 && d.find()) total = seconds(d);
                    Matcher t = TIME.matcher(line);
                    if (t.find() && listener != null) {
                        double at = seconds(t);
                        // Progress stays 0 until a Duration line has set the total, and is capped
                        // at 100. For example, time=00:00:30 of Duration 00:01:00 gives 50.
                        int percent = total > 0 ? (int) Math.min(100, at * 100 / total) : 0;
                        listener.onProgress(percent, (long) (at * 1000_000));
                    }
                }
            }
            code = p.waitFor();
        } catch (Exception e) {
            if (listener != null) listener.onError(String.valueOf(e.getMessage()));
            return;
        } finally {
            process = null;
        }
        if (listener == null) return;
        if (cancelled) {
            listener.onCancel();
        } else if (code == 0) {
            listener.onFinish();
        } else {
            listener.onError("ffmpeg exit " + code + ": " + tail.toString().trim());
        }
    }

    private static double seconds(Matcher m) {
        return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Double.parseDouble(m.group(3));
    }
}
