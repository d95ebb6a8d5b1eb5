package cn.renvalio.commonlib.common;

import java.io.File;

import cn.renvalio.storage.StorageModule;

/**
 * Library-wide constants.
 */
public class Constants {

    /**
     * Working directories under the app's files dir. Each ends without a separator except
     * H5_FOLDER, which callers extend with "<version>/".
     */
    public static class FilePath {
        public static String ROOT = StorageModule.getContext().getFilesDir().getAbsolutePath() + File.separator;
        public static String H5_FOLDER = ROOT + "h5" + File.separator;
        public static String PEPPA_ROOM_WEB = ROOT + "peppa_room_web";
        public static String REACT_NATIVE_DIR = ROOT + "react_native";
        public static String COMPOUND_VIDEO_TEMP = ROOT + "compound_video_temp";
    }
}
