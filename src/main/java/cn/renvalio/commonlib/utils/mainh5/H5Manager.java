package cn.renvalio.commonlib.utils.mainh5;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.renvalio.base.model.ErrorModel;
import cn.renvalio.commonlib.BuildConfig;
import cn.renvalio.commonlib.common.Constants;
import cn.renvalio.commonlib.common.Injector;
import cn.renvalio.commonlib.model.PerAppModel;
import cn.renvalio.commonlib.utils.DLog;
import cn.renvalio.commonlib.utils.FileUtil;
import cn.renvalio.storage.StorageModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The main H5 package: its version (kept, "0" when none), the copy bundled in the assets
 * (assets/h5/<version>.zip, unpacked to Constants.FilePath.H5_FOLDER/<version>/) and the update
 * check of the launch screens.
 */
public class H5Manager {
    private static final String TAG = "H5Manager";
    static final String ASSET_DIR = "h5";
    private static final H5Manager instance = new H5Manager();

    public interface H5UpdateListener {
        void start();

        void updateState(String message);

        void progress(String tip, int percent);

        /** type "1" when the package was updated, "0" when it was already the latest. */
        void success(String type, PerAppModel statModel);

        void fail(ErrorModel errorModel, PerAppModel statModel);
    }

    public static H5Manager getInstance() {
        return instance;
    }

    public String getH5Version() {
        return prefs().getString("h5_version", "0");
    }

    void setH5Version(String version) {
        prefs().edit().putString("h5_version", version).apply();
    }

    /** Unpacks the newest bundled version when it is newer than the kept one, or when that one's folder is gone. */
    public void unzipLocalH5Version() {
        Context context = StorageModule.getContext();
        String bundled = null;
        try {
            String[] names = context.getAssets().list(ASSET_DIR);
            for (String name : names == null ? new String[0] : names) {
                if (name.endsWith(".zip")) {
                    String version = name.substring(0, name.length() - 4);
                    if (bundled == null || compareVersion(version, bundled) > 0) bundled = version;
                }
            }
        } catch (IOException e) {
            DLog.e(TAG, "assets: " + e.getMessage());
        }
        String current = getH5Version();
        if (bundled == null || (compareVersion(bundled, current) <= 0 && new File(Constants.FilePath.H5_FOLDER + current).isDirectory())) {
            return;
        }
        File target = new File(Constants.FilePath.H5_FOLDER + bundled);
        try (InputStream in = context.getAssets().open(ASSET_DIR + "/" + bundled + ".zip")) {
            unzip(in, target);
            setH5Version(bundled);
        } catch (IOException e) {
            DLog.e(TAG, "unzip " + bundled + ": " + e.getMessage());
            FileUtil.deleteFile(target);
        }
    }

    /**
     * The app's main H5 package is named by the "packageId" property (BuildConfig.defaultPackageId
     * when unset). Without one there is nothing to update; fetching a named package is the package
     * server's work, which this app does not configure for the main package.
     */
    public void checkH5Update(int type, boolean force, H5UpdateListener listener) {
        PerAppModel statModel = new PerAppModel();
        listener.start();
        String packageId = Injector.getDefault().getProperty("packageId", BuildConfig.defaultPackageId);
        if (TextUtils.isEmpty(packageId)) {
            statModel.setType(0);
            listener.success("0", statModel);
        } else {
            listener.fail(new ErrorModel(-1, "no update source for " + packageId), statModel);
        }
    }

    /** Compares dotted versions part by part as numbers ("1.10" > "1.9"); a missing part counts as 0. */
    public static int compareVersion(String a, String b) {
        String[] pa = a.split("\\."), pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = i < pa.length ? parse(pa[i]) : 0, y = i < pb.length ? parse(pb[i]) : 0;
            if (x != y) return x < y ? -1 : 1;
        }
        return 0;
    }

    private static long parse(String part) {
        try {
            return Long.parseLong(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Unpacks the zip into dir; an entry that would land outside dir fails the unpack. */
    static void unzip(InputStream in, File dir) throws IOException {
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(in)) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(dir, entry.getName());
                if (!file.getCanonicalPath().startsWith(root)) throw new IOException("bad entry " + entry.getName());
                if (entry.isDirectory()) {
                    FileUtil.tryMakeDirs(file);
                    continue;
                }
                FileUtil.tryMakeDirs(file.getParentFile());
                try (OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = zip.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
            }
        }
    }

    private static SharedPreferences prefs() {
        return StorageModule.getContext().getSharedPreferences("h5_manager", Context.MODE_PRIVATE);
    }
}
