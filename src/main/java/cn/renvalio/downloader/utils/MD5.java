/*
 * Computes lowercase hex MD5 digests of a UTF-8 string or of a file's bytes, sharing one digest
 * factory and one hex encoder.
 */
package cn.renvalio.downloader.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex MD5 digests, used for task and file names.
 */
public class MD5 {
    private MD5() {
    }

    public static String md5(String text) {
        // A fixed UTF-8 encoding makes the same text give the same hex whatever the device's
        // default charset.
        return hex(digest().digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** The hex MD5 of a file's bytes (to check a download against its hash). */
    public static String md5(File file) throws IOException {
        MessageDigest md = digest();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            // The file is streamed in 8 KB chunks, so a large file is never held in memory at
            // once.
            for (int n; (n = in.read(buffer)) > 0; ) md.update(buffer, 0, n);
        }
        return hex(md.digest());
    }

    private static MessageDigest digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] digest) {
        StringBuilder sb = new StringBuilder(32);
        for (byte b : digest) {
            // b & 0xff turns the signed byte into 0–255 and %02x pads it, so -1 gives "ff" and 10
            // gives "0a": 32 characters for the 16 bytes.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
