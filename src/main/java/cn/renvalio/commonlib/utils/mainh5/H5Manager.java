package cn.renvalio.commonlib.utils.mainh5;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.renvalio.base.model.ErrorModel;
import cn.renvalio.commonlib.BuildConfig;
import cn.renvalio.commonlib.R;
import cn.renvalio.commonlib.common.Constants;
import cn.renvalio.commonlib.common.Injector;
import cn.renvalio.commonlib.model.PerAppModel;
import cn.renvalio.commonlib.utils.DLog;
import cn.renvalio.commonlib.utils.Envi;
import cn.renvalio.commonlib.utils.FileUtil;
import cn.renvalio.commonlib.utils.download.DownLoadManager;
import cn.renvalio.commonlib.utils.download.DownLodFileModel;
import cn.renvalio.commonlib.utils.download.ModelError;
import cn.renvalio.commonlib.utils.kotlin.TaskUtils;
import cn.renvalio.downloader.utils.DownloadFileManager;
import cn.renvalio.downloader.utils.MD5;
import cn.renvalio.lib.network.http.HttpClient;
import cn.renvalio.storage.StorageModule;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Response;

/**
 * The main H5 package: its version (kept, "0" when none), the copy bundled in the assets
 * (assets/h5/<version>.zip, unpacked to Constants.FilePath.H5_FOLDER/<version>/) and the update
 * check of the launch screens.
 */
public class H5Manager {
    private static final String TAG = "H5Manager";
    static final String ASSET_DIR = "h5";
    private static final H5Manager instance = new H5Manager();
    public static final int ERR_HASH = 20001, ERR_UNZIP = 20003, ERR_PKM = 20006;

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
     * The app's main H5 package is named by the "packageId" property (BuildConfig.defaultPackageId when unset; none
     * means nothing to update). Its newest version on the PKM host (Envi.getPkmHost()) replaces the kept one when
     * newer: success "1" after the download, check and unpack; "0" when the kept one is the latest.
     */
    public void checkH5Update(int type, boolean force, H5UpdateListener listener) {
        PerAppModel statModel = new PerAppModel();
        listener.start();
        String packageId = Injector.getDefault().getProperty("packageId", BuildConfig.defaultPackageId);
        if (TextUtils.isEmpty(packageId)) {
            statModel.setType(0);
            listener.success("0", statModel);
            return;
        }
        String current = getH5Version();
        installLatest(Envi.getPkmHost(), packageId, new File(Constants.FilePath.H5_FOLDER), new PackageCallback() {
            @Override
            public boolean wanted(String version) {
                return compareVersion(version, current) > 0 || !new File(Constants.FilePath.H5_FOLDER + current).isDirectory();
            }

            @Override
            public void progress(int percent) {
                listener.progress(StorageModule.getContext().getString(R.string.loading), percent);
            }

            @Override
            public void done(String version, boolean updated, ModelError error) {
                if (error != null) {
                    listener.fail(new ErrorModel(error.getCode(), error.getMessage()), statModel);
                    return;
                }
                if (updated) setH5Version(version);
                statModel.setType(updated ? 1 : 0);
                listener.success(updated ? "1" : "0", statModel);
            }
        });
    }

    /** What installLatest reports; all on worker threads. */
    public interface PackageCallback {
        /** Whether the server's newest version is to be installed. */
        boolean wanted(String version);

        void progress(int percent);

        /** error is null when the version is in place (updated when it was installed now). */
        void done(String version, boolean updated, ModelError error);
    }

    /**
     * Asks the PKM server (GET pkmUrl/package/latest?packageId=) for the package's newest version {version, url,
     * hash}; when wanted, downloads the zip through DownLoadManager, checks its MD5 against the hash and unpacks it
     * to parent/<version>/. A failure leaves no folder: ERR_PKM, a DownLoadManager code, ERR_HASH or ERR_UNZIP.
     */
    public static void installLatest(String pkmUrl, String packageId, File parent, PackageCallback callback) {
        TaskUtils.addWork(() -> {
            DownLodFileModel model = new DownLodFileModel();
            try (Response response = HttpClient.get(pkmUrl + "/package/latest").params("packageId", packageId).execute()) {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                JSONObject data = new JSONObject(response.body().string()).getJSONObject("data");
                model.setVersion(data.getString("version"));
                model.setDownloadUrl(data.getString("url"));
                model.setHash(data.getString("hash"));
            } catch (Exception e) {
                callback.done(null, false, new ModelError(ERR_PKM, "pkm " + packageId + ": " + e.getMessage()));
                return;
            }
            String version = model.getVersion();
            if (!callback.wanted(version)) {
                callback.done(version, false, null);
                return;
            }
            model.setId(packageId);
            model.setDesc(packageId);
            installPackage(model, new File(parent, version), callback);
        });
    }

    /**
     * Downloads the package's zip (model: id, version, downloadUrl, hash) through DownLoadManager, checks its MD5
     * against the hash and unpacks it to target; a failure leaves no target.
     */
    public static void installPackage(DownLodFileModel model, File target, PackageCallback callback) {
        String version = model.getVersion();
        model.setDownloadV2(true);
        model.setFilePath(DownloadFileManager.getTmpPath() + File.separator + DownloadFileManager.getTaskNameByModel(model) + ".zip");
        DownLoadManager.getInstance().createMultiFileDownLoadTasks(Collections.singletonList(model), new DownLoadManager.FileDownLoadListener() {
            @Override
            public void success(DownLodFileModel m) {
                TaskUtils.addWork(() -> callback.done(version, true, unpack(m, target)));
            }

            @Override
            public void progress(DownLodFileModel m, long progress, long max, float percent) {
                callback.progress((int) percent);
            }

            @Override
            public void error(DownLodFileModel m, int code, String msg) {
                new File(m.getFilePath()).delete();
                callback.done(version, false, new ModelError(code, msg));
            }
        }, TAG, null);
    }

    private static ModelError unpack(DownLodFileModel model, File target) {
        File zip = new File(model.getFilePath());
        File tmp = new File(target.getPath() + ".tmp");
        try {
            if (!MD5.md5(zip).equalsIgnoreCase(model.getHash())) {
                return new ModelError(ERR_HASH, "hash mismatch " + model.getDownloadUrl());
            }
            FileUtil.deleteFile(tmp);
            try (InputStream in = new FileInputStream(zip)) {
                unzip(in, tmp);
            }
            FileUtil.deleteFile(target);
            if (!tmp.renameTo(target)) throw new IOException("cannot move to " + target);
            return null;
        } catch (IOException e) {
            FileUtil.deleteFile(tmp);
            return new ModelError(ERR_UNZIP, "unzip: " + e.getMessage());
        } finally {
            zip.delete();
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
    public static void unzip(InputStream in, File dir) throws IOException {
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
