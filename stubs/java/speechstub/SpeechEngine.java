// Stand-in for a speech-evaluation engine (an engine with a microphone and a scoring service, not to be had
// here): it records nothing; stop() writes a silent WAV of the elapsed time to the given file and reports a
// result with the reference text and zero scores, cancel() reports nothing.
package speechstub;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SpeechEngine {
    public interface Callback {
        void onResult(JSONObject result);

        void onError(int code, String message);
    }

    private static final int RATE = 16000;
    private JSONObject config;
    private File audioFile;
    private Callback callback;
    private long startTime;

    /** config: {"refText", "coreType", ...}; the audio goes to audioFile. */
    public synchronized void start(JSONObject config, File audioFile, Callback callback) {
        this.config = config;
        this.audioFile = audioFile;
        this.callback = callback;
        this.startTime = System.currentTimeMillis();
    }

    public synchronized boolean isRunning() {
        return callback != null;
    }

    public synchronized void stop() {
        Callback cb = callback;
        if (cb == null) return;
        callback = null;
        try {
            int samples = (int) Math.min(RATE * 60L, (System.currentTimeMillis() - startTime) * RATE / 1000);
            writeSilentWav(audioFile, samples);
            JSONObject result = new JSONObject()
                    .put("refText", config.optString("refText"))
                    .put("coreType", config.optString("coreType"))
                    .put("overall", 0).put("pron", 0).put("fluency", 0).put("integrity", 0)
                    .put("duration", samples * 1000L / RATE)
                    .put("audioPath", audioFile.getAbsolutePath());
            cb.onResult(result);
        } catch (IOException | JSONException e) {
            cb.onError(-1, String.valueOf(e.getMessage()));
        }
    }

    public synchronized void cancel() {
        callback = null;
    }

    private static void writeSilentWav(File file, int samples) throws IOException {
        File dir = file.getParentFile();
        if (dir != null) dir.mkdirs();
        int data = samples * 2;
        byte[] h = new byte[44];
        put(h, 0, "RIFF");
        le(h, 4, 36 + data, 4);
        put(h, 8, "WAVEfmt ");
        le(h, 16, 16, 4);
        le(h, 20, 1, 2);
        le(h, 22, 1, 2);
        le(h, 24, RATE, 4);
        le(h, 28, RATE * 2, 4);
        le(h, 32, 2, 2);
        le(h, 34, 16, 2);
        put(h, 36, "data");
        le(h, 40, data, 4);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(h);
            out.write(new byte[data]);
        }
    }

    private static void put(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) b[at + i] = (byte) s.charAt(i);
    }

    private static void le(byte[] b, int at, int v, int n) {
        for (int i = 0; i < n; i++) b[at + i] = (byte) (v >> (8 * i));
    }
}
