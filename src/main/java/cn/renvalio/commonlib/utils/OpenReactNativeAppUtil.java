/*
 * Opens React Native mini apps, either from a bundle that is already on disk or through a loading
 * screen that downloads it first. getRNWorkSpaceDirName derives a workspace directory from an MD5
 * of the entity's http path or of its first package's fields, and stores that digest in
 * openMiniId. isNeedDownLoadToWorkSpace then looks for a bundle there. openReactNativeApp routes
 * with ARouter to RNLoadingActivity when nothing is found, or to RNGameActivity with the bundle
 * path. The last opened bundle path, mini path, id, module name and start time are kept in static
 * fields that other code can read between calls.
 */
package cn.renvalio.commonlib.utils;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import cn.renvalio.commonlib.album.MD5;
import cn.renvalio.commonlib.common.Constants;
import cn.renvalio.commonlib.html5.LocalStorage;
import cn.renvalio.commonlib.model.OpenMiniAppEntity;
import cn.renvalio.commonlib.model.messageevent.GameRoomLoadingEvent;
import cn.renvalio.commonlib.service.webServer.WebServerManager;

import com.alibaba.android.arouter.launcher.ARouter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class OpenReactNativeAppUtil extends OpenMiniAppUtil {
    private static final String TAG = "OpenReactNativeAppUtil";

    public static boolean isClassroomActivity = false;
    private static String openMiniBundleModuleName = "ClassroomStudent";
    public static String mRnBundleFile = "";
    public static String openMiniPath = "";
    public static String openMiniId = "default";


    public static final String KEY_ENTITY = "key_entity";
    public static final String UN_ZIP_TIME = "unZipTime";
    public static final String DOWN_LOAD_TIME = "downLoadTime";
    public static final String ZIP_FILE_SIZE = "zipFileSize";
    public static final String RN_FILE_PATH = "rn_bundle_file_path";
    public static final String RN_FILE_WORK_SPACE_PATH = "rn_work_space_dir";
    public static final String FILE_NAME = "index.android.bundle";
    public static final String RN_FILE_ZIP_PATH = "rn_zip_file";
    public static final String OPEN_MINI_ID = "OPEN_MINI_ID";
    public static final String OPEN_MINI_PATH = "openMini_path";

    public static final String DOWN_LOAD_URL = "download_url";
    public static final String IS_NEED_UNZIP = "isNeedUnZip";
    public static final String START_TIME = "startTime";

    public static final String OPEN_MINI_CODE = "code";
    /**
     * Time of the last accepted open; it drives the one-second double-click guard and is also
     * passed to the opened screen as START_TIME.
     */
    public static long startTime = 0;
    public static final String OPEN_MINI_BUNDLE_MODULE_NAME = "open_mini_bundle_module_name";
    public static final String IS_NEED_SHOW_DIALOG_TO_CLOSE = "is_need_show_dialog_to_close";

    public static void openReactNativeApp(final FragmentActivity mActivity, OpenMiniAppEntity miniAppEntity){
        // The permission check runs before the double-click guard, so a denied check does not
        // update startTime.
        if(miniAppEntity.isCheckPermission()){
            boolean permissionValid = checkRNClassPermissions(mActivity);
            if(!permissionValid)
                return;
        }
        if (System.currentTimeMillis() - startTime < 1000){//防止1秒内被点击多次
            EventUtil.addItsInfo(TAG, "doubleClick", null,"doubleClick");
            return;
        }
        startTime = System.currentTimeMillis();
        // This must run first because it also sets openMiniId, which both routes read.
        String rnWorkSpaceDirName = getRNWorkSpaceDirName(miniAppEntity);
        String rnBundleFile = isNeedDownLoadToWorkSpace(rnWorkSpaceDirName);

        OpenReactNativeAppUtil.mRnBundleFile = rnBundleFile;
        boolean isNeedUnZip = isDownLoadZipOrSource(miniAppEntity);
        // A zip-based app downloads the first package's url, while an http path is passed as the
        // download url directly.
        String downloadUrl = isNeedUnZip ? miniAppEntity.getPackages().get(0).getUrl() : miniAppEntity.getPath();
        openMiniBundleModuleName = miniAppEntity.getModuleName();
        boolean isFromAppOut = miniAppEntity.isFromAppOut();
        openMiniPath = miniAppEntity.getPath();
        if (TextUtils.isEmpty(rnBundleFile)){//如果该包没有下载文件，就下载
            // The entity is cached under KEY_ENTITY, which is not put on the route, for the
            // loading screen to retrieve.
            ExpirableCache.put(KEY_ENTITY, miniAppEntity);

            String rnBundleFilePath = rnWorkSpaceDirName + File.separator + FILE_NAME;
            // The zip file name uses the current millisecond time, so each download gets a new
            // name inside the workspace, such as "<id dir>/<millis>.zip".
            String rnZipFilePath = rnWorkSpaceDirName + File.separator + System.currentTimeMillis() + ".zip";

            // Set to the expected bundle location before the download exists, so readers of
            // mRnBundleFile see the path the loading screen will produce.
            OpenReactNativeAppUtil.mRnBundleFile = rnBundleFilePath;
            ARouter.getInstance().build("/app/reactnative/RNLoadingActivity")
                    .withBoolean(IS_NEED_UNZIP,isNeedUnZip)
                    .withString(DOWN_LOAD_URL,downloadUrl)
                    .withString(RN_FILE_ZIP_PATH,rnZipFilePath)
                    .withString(RN_FILE_WORK_SPACE_PATH,rnWorkSpaceDirName)//解压后的文件路径
                    .withString(RN_FILE_PATH,rnBundleFilePath)//rn入口文件的路径
                    .withString(OPEN_MINI_PATH,openMiniPath)
                    .withString(OPEN_MINI_ID,openMiniId)
                    .withLong(START_TIME, startTime)
                    .withString(OPEN_MINI_BUNDLE_MODULE_NAME,openMiniBundleModuleName)

                    .navigation();
        } else {//已经下载直接跳转至RN界面
            OpenReactNativeAppUtil.mRnBundleFile = rnBundleFile;
            ARouter.getInstance().build("/app/reactnative/RNGameActivity")
                    .withString(RN_FILE_PATH, rnBundleFile) //rnBundleFile rn入口文件的bundle路径
                    .withString(OPEN_MINI_PATH,openMiniPath)
                    .withString(OPEN_MINI_ID,openMiniId)
                    .withString("webServerIp", WebServerManager.getInstance().getServerIp())
                    .withInt("webServerPort", WebServerManager.getInstance().getServerPort())
                    .withLong(START_TIME, startTime)
                    .withBoolean(IS_NEED_SHOW_DIALOG_TO_CLOSE,isFromAppOut)
                    .withString(OPEN_MINI_CODE, miniAppEntity.getCode())
                    .withString(OPEN_MINI_BUNDLE_MODULE_NAME,openMiniBundleModuleName)
                    .withString("OpenMiniAppEntity", GsonUtil.toJson(miniAppEntity))
                    .navigation();
            // The loading event is posted only on the direct-open route, after navigation is
            // requested.
            EventBus.getDefault().post(new GameRoomLoadingEvent());
        }
        // A replace finishes the calling activity on both routes.
        if(miniAppEntity.isReplace()){
            mActivity.finish();
        }
    }


    private static boolean isTheSameClass(String rnBundleFile) {
        try {
            // Compares the stored classroom code with the "code" query parameter of the bundle
            // path; a null stored value throws inside the try, and the method then returns false.
            String currClassCode = LocalStorage.getInstance().get("CP_CLASSROOM_CODE_KEY");
            if (currClassCode.equals(urlSplit(rnBundleFile).get("code"))) {
                return !TextUtils.isEmpty(rnBundleFile);
            }
        } catch (Exception e) {
            DLog.e(TAG, e.getMessage());
        }
        return false;
    }

    public static String getOpenMiniBundleName(){
        return openMiniBundleModuleName;
    }

    public static void setOpenMiniBundleName(String name){
        openMiniBundleModuleName = name;
    }


    /**
     * 判断是下载packages中的zip包，还是直接使用path地址
     *
     * @param extraEntity 传递过来的实体
     * @return true 代表path为空或不是http地址，需要下载packages中的zip包；false 代表path是http地址
     */
    public static boolean isDownLoadZipOrSource(OpenMiniAppEntity extraEntity) {
        String path = extraEntity.getPath();
        // startsWith("http") also accepts "https" paths.
        if (TextUtils.isEmpty(path) || !path.startsWith("http")) {
            return true;
        }

        return false;
    }

    /**
     * RN文件解压的地址
     *
     * @return rn源码路径
     */
    public static String getRNWorkSpaceDirName(OpenMiniAppEntity openMiniApp) {
        // The React Native root directory is created before any workspace path under it is
        // returned.
        File rnFileDir = new File(Constants.FilePath.REACT_NATIVE_DIR);
        rnFileDir.mkdirs();
        OpenMiniAppEntity.PackagesBean packagesBean;
        String fileParentDirName = null;
        String url = openMiniApp.getPath();

        if (!isDownLoadZipOrSource(openMiniApp)) {
            openMiniId = MD5.encrypt(url,null);
            fileParentDirName = Constants.FilePath.REACT_NATIVE_DIR + File.separator + openMiniId;
        } else {
            // Zip mode requires at least one package, and get(0) throws on an empty list.
            packagesBean = openMiniApp.getPackages().get(0);
            // Concatenating url, id, version and hash means a change to any of them yields a new
            // digest and a new directory, so a new version never reuses an old unpacked bundle.
            String packageMd5Str = packagesBean.getUrl() + packagesBean.getId() + packagesBean.getVersion() + packagesBean.getHash();
            openMiniId = MD5.encrypt(packageMd5Str,null);
            fileParentDirName = Constants.FilePath.REACT_NATIVE_DIR + File.separator + openMiniId;
        }
        return fileParentDirName;
    }

    /**
     * 判断本地文件是否已经下载
     *
     * @param filePath 解压目录，已解压时该目录下存在 index.android.bundle文件
     * @return 本地rn入口文件的路径，本地还没有文件时返回null
     */
    public static String isNeedDownLoadToWorkSpace(String filePath) {
        File file = new File(filePath);
        // Creates the workspace when it is missing, so the listing below finds it empty and the
        // method returns null.
        if (!file.exists()) {
            file.mkdirs();
        }
        File[] files = file.listFiles();
        if (files != null){
            for (File child : files){
                String fileName = child.getName();
                // Returns the first child whose name contains "android" and not ".zip", in
                // listFiles order. "index.android.bundle" matches, while "1234.zip" and
                // "a.android.zip" are skipped.
                if (fileName.contains("android") && !fileName.contains(".zip")){
                    return child.getAbsolutePath();
                }
            }
        }
        filePath += File.separator + FILE_NAME;
        file = new File(filePath);
        if (!file.exists()) {
            return null;
        } else {
            return filePath;
        }
    }

    /*
     * 取url中最后一个?之后的参数部分，没有时返回null
     */
    private static String truncateUrlPage(String strURL)
    {
        if (TextUtils.isEmpty(strURL))
            return null;
        String strPage = null;
        String[] arrSplit = null;

        // Each '?' splits the string, and the loop keeps the last piece. Example: "a?b?c=1" gives
        // "c=1", while "?" alone or a string without '?' gives null.
        arrSplit = strURL.split("[?]");
        if (strURL.length() > 1) {
            if (arrSplit.length > 1) {
                for (int i=1; i<arrSplit.length; i++) {
                    strPage = arrSplit[i];
                }
            }
        }

        return strPage;
    }

    public static Map<String, String> urlSplit(String href) {
        Map<String, String> mapRequest = new HashMap<String, String>();
        // url中的参数部分
        String strUrlParam = truncateUrlPage(href);
        if (strUrlParam == null) {
            return mapRequest;
        }
        // Example: "x?code=12&flag&a=b=c" gives {code=12, flag="", a=b}; only the text between the
        // first and second '=' is kept, and a repeated key keeps its last value.
        String[] arrSplitParam = strUrlParam.split("[&]");
        for (String strSplit : arrSplitParam) {
            String[] arrSplitEqual = strSplit.split("[=]");
            // 解析出键值
            if (arrSplitEqual.length > 1) {
                // 正确解析
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
            } else {
                // An empty segment, such as one from "&&", adds nothing.
                if (!TextUtils.isEmpty(arrSplitEqual[0])) {
                    // 只有参数没有值，值记为空串
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }

}
