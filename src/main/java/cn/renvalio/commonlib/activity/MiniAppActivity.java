/*
 * Holds the page load back until the mini-app's H5 packages are unpacked on disk. loadUrl checks
 * each package's <id>/<version> folder. If all are present, it points extra_scheme at the first
 * package's folder and loads. Otherwise it shows a CustomDialogView, and download installs the
 * missing packages one at a time through H5Manager. The installer's progress, error and completion
 * callbacks are moved to the UI thread. The dialog's refresh reruns loadUrl, which rechecks the
 * folders and retries only the packages still missing.
 */
package cn.renvalio.commonlib.activity;

import android.os.Bundle;

import cn.renvalio.commonlib.common.Constants;
import cn.renvalio.commonlib.html5.Html5Activity;
import cn.renvalio.commonlib.model.OpenMiniAppEntity;
import cn.renvalio.commonlib.utils.DLog;
import cn.renvalio.commonlib.utils.ExpirableCache;
import cn.renvalio.commonlib.utils.PackageManager;
import cn.renvalio.commonlib.utils.Utils;
import cn.renvalio.commonlib.utils.download.DownLodFileModel;
import cn.renvalio.commonlib.utils.download.ModelError;
import cn.renvalio.commonlib.utils.mainh5.H5Manager;
import cn.renvalio.commonlib.view.openmini.CustomDialogView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An H5 mini-app (OpenMiniAppUtil.openWebview): its packages (extra_game_key_packages, else the cached entity) are
 * downloaded, checked and unpacked to Constants.FilePath.H5_FOLDER/<id>/<version>/ behind CustomDialogView's loading
 * view, then the page (extra_url) loads with the first package's folder serving extra_scheme.
 */
public class MiniAppActivity extends Html5Activity {
    private static final String TAG = "MiniAppActivity";
    public static long inOpenMiniTime = 0;
    private OpenMiniAppEntity mEntity;
    private CustomDialogView mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent extra takes precedence over the cached value. Anything that is not an
        // OpenMiniAppEntity leaves mEntity null, and loadUrl then loads the page directly.
        Serializable extra = getIntent().getSerializableExtra("extra_game_key_packages");
        Object entity = extra != null ? extra : ExpirableCache.get("extra_game_key_packages");
        mEntity = entity instanceof OpenMiniAppEntity ? (OpenMiniAppEntity) entity : null;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void loadUrl() {
        List<OpenMiniAppEntity.PackagesBean> packages = mEntity == null ? null : mEntity.getPackages();
        // With nothing to install, the url loads without a local resource path.
        if (packages == null || packages.isEmpty()) {
            super.loadUrl();
            return;
        }
        List<OpenMiniAppEntity.PackagesBean> missing = new ArrayList<>();
        for (OpenMiniAppEntity.PackagesBean p : packages) {
            // Only the folder's existence is checked, not what it contains.
            if (!folderOf(p).isDirectory()) missing.add(p);
        }
        if (missing.isEmpty()) {
            packagesReady(packages.get(0));
            return;
        }
        // Built once and reused when refresh reruns loadUrl after an error.
        if (mDialog == null) {
            mDialog = new CustomDialogView(this);
            mDialog.setData(this, "h5", mEntity.getStyle(), 0);
            mDialog.setOnCustomDialogListener(new CustomDialogView.OnCustomDialogListener() {
                @Override
                public void clickBack() {
                    finish();
                }

                @Override
                public void refresh() {
                    loadUrl();
                }
            });
            mDialog.init();
        }
        mDialog.startDownload();
        // The first package of the full list, not of the missing ones, is the one whose folder
        // serves extra_scheme.
        download(missing, 0, packages.get(0));
    }

    /** Installs the missing packages one after another, then loads the page. */
    private void download(List<OpenMiniAppEntity.PackagesBean> missing, int index, OpenMiniAppEntity.PackagesBean first) {
        OpenMiniAppEntity.PackagesBean p = missing.get(index);
        DownLodFileModel model = new DownLodFileModel();
        model.setId(p.getId());
        model.setVersion(p.getVersion());
        model.setDownloadUrl(p.getUrl());
        model.setHash(p.getHash());
        model.setDesc(p.getId());
        H5Manager.installPackage(model, folderOf(p), new H5Manager.PackageCallback() {
            @Override
            public boolean wanted(String version) {
                return true;
            }

            @Override
            public void progress(int percent) {
                // Overall progress across the missing packages: with 3 missing, 50% of the second
                // one (index 1) gives (100 + 50) / 3 = 50.
                float total = (index * 100f + percent) / missing.size();
                Utils.runOnUiThread(() -> {
                    if (mDialog != null) mDialog.updateProgress(total);
                });
            }

            @Override
            public void done(String version, boolean updated, ModelError error) {
                // An error ends the chain; the remaining packages wait until the user refreshes.
                if (error != null) {
                    DLog.e(TAG, p.getId() + ": " + error.getCode() + " " + error.getMessage());
                    Utils.runOnUiThread(() -> {
                        if (mDialog != null) mDialog.updataErrorView(error);
                    });
                } else if (index + 1 < missing.size()) {
                    // The next install starts from inside this callback, so the packages go
                    // strictly in order.
                    download(missing, index + 1, first);
                } else {
                    PackageManager.getInstance().addH5PackageIdPathsInToCache();
                    Utils.runOnUiThread(() -> {
                        // If the user left during the download, nothing is loaded.
                        if (isFinishing()) return;
                        if (mDialog != null) {
                            mDialog.complete(0);
                            mDialog.dismissDialog();
                            mDialog.release();
                            // Cleared so that onDestroy does not release it a second time.
                            mDialog = null;
                        }
                        packagesReady(first);
                    });
                }
            }
        });
    }

    private void packagesReady(OpenMiniAppEntity.PackagesBean first) {
        mWebViewWrapper.setWebViewClientResPath(getIntent().getStringExtra("extra_scheme"), folderOf(first).getAbsolutePath());
        super.loadUrl();
    }

    private static File folderOf(OpenMiniAppEntity.PackagesBean p) {
        // H5_FOLDER already ends with a separator, so id "abc" at version 3 gives H5_FOLDER +
        // "abc/3".
        return new File(Constants.FilePath.H5_FOLDER + p.getId(), String.valueOf(p.getVersion()));
    }

    @Override
    protected void onDestroy() {
        // Covers an activity that closes mid-download or while an error is shown.
        if (mDialog != null) {
            mDialog.dismissDialog();
            mDialog.release();
        }
        super.onDestroy();
    }
}
