package cn.renvalio.commonlib.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the files under a folder (or one file), with entry names relative to that folder.
 */
public class ZipLoggerUtils {
    private static final String TAG = "ZipLoggerUtils";
    private final File source;
    private final List<File> fileList = new ArrayList<>();

    public ZipLoggerUtils(String sourceFolder) {
        source = new File(sourceFolder).getAbsoluteFile();
    }

    /** Collects node and the files below it. */
    public void generateFileList(File node) {
        if (node.isFile()) {
            fileList.add(node.getAbsoluteFile());
        }
        File[] children = node.listFiles();
        if (children != null) {
            for (File child : children) {
                generateFileList(child);
            }
        }
    }

    /** Writes the collected files to zipFile; a failure is logged and leaves no zip. */
    public void zipIt(String zipFile) {
        byte[] buffer = new byte[8192];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File file : fileList) {
                String path = file.getPath();
                String name = file.equals(source) ? file.getName() : path.substring(source.getPath().length() + 1);
                out.putNextEntry(new ZipEntry(name));
                try (InputStream in = new FileInputStream(file)) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                out.closeEntry();
            }
        } catch (IOException e) {
            Log.e(TAG, "zipIt " + zipFile, e);
            new File(zipFile).delete();
        }
    }
}
