package cn.renvalio.lib.album;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * FFmpeg argument lists for the compound video: the audio mix, the audio replacement, the watermark and
 * the concat. Each list starts with the program name "ffmpeg".
 */
public class CompoundVideoUtils {

    private CompoundVideoUtils() {
    }

    /**
     * Mixes every audio, delayed to its start second, into one track. With no audio it writes a short
     * silence; replaceVideoOfAudio pads the track to the video's length either way.
     */
    public static String[] compoundAudio(Map<String, Double> audioPathToStartSec, String sourceVideo, String outAudio) {
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-y");
        if (audioPathToStartSec == null || audioPathToStartSec.isEmpty()) {
            add(cmd, "-f", "lavfi", "-i", "anullsrc=r=44100:cl=stereo", "-t", "0.1", outAudio);
            return cmd.toArray(new String[0]);
        }
        StringBuilder filter = new StringBuilder();
        StringBuilder mix = new StringBuilder();
        int index = 0;
        for (Map.Entry<String, Double> entry : audioPathToStartSec.entrySet()) {
            add(cmd, "-i", entry.getKey());
            long delayMs = Math.max(0, Math.round((entry.getValue() == null ? 0 : entry.getValue()) * 1000));
            filter.append(String.format(Locale.US, "[%d:a]adelay=%d|%d[a%d];", index, delayMs, delayMs, index));
            mix.append("[a").append(index).append(']');
            index++;
        }
        filter.append(mix).append("amix=inputs=").append(index).append(":duration=longest:dropout_transition=0");
        if (index > 1) {
            // amix lowers every input to 1/n; bring the sum back to the sources' loudness.
            filter.append(",volume=").append(index);
        }
        filter.append("[out]");
        add(cmd, "-filter_complex", filter.toString(), "-map", "[out]", "-ac", "2", "-ar", "44100", outAudio);
        return cmd.toArray(new String[0]);
    }

    /** Keeps the video stream, drops its audio and puts the given audio in, cut or padded to the video's length. */
    public static String[] replaceVideoOfAudio(String video, String audio, String outVideo) {
        return new String[]{"ffmpeg", "-y", "-i", video, "-i", audio, "-map", "0:v:0", "-map", "1:a:0",
                "-c:v", "copy", "-af", "apad", "-c:a", "aac", "-ar", "44100", "-ac", "2", "-shortest", outVideo};
    }

    /** Overlays the logo picture at the top right corner of the video. */
    public static String[] getWatermarkCMD(String video, String logoPng, String outVideo) {
        return new String[]{"ffmpeg", "-y", "-i", video, "-i", logoPng,
                "-filter_complex", "overlay=main_w-overlay_w-10:10", "-c:a", "copy", outVideo};
    }

    /**
     * Joins the videos named in the concat list ("file '...'" lines). They are re-encoded to one format, so
     * clips of different size or codec settings join too (the first clip's frame size is used).
     */
    public static String[] concatTwoVideos(String concatListTxt, String outVideo) {
        return new String[]{"ffmpeg", "-y", "-f", "concat", "-safe", "0", "-i", concatListTxt,
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-ar", "44100", "-ac", "2", outVideo};
    }

    private static void add(List<String> cmd, String... args) {
        for (String arg : args) {
            cmd.add(arg);
        }
    }
}
