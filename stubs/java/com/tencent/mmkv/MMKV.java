// Stand-in for MMKV (com.tencent:mmkv), whose AAR holds only Android native libraries. Called members only:
// the app's key-value stores (SpUtils) are SharedPreferences, so initialize only sets up the root directory.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;

public class MMKV {

    private static String rootDir;

    /** Creates and returns the root directory, as MMKV does. */
    public static String initialize(Context context) {
        File dir = new File(context.getFilesDir(), "mmkv");
        dir.mkdirs();
        rootDir = dir.getAbsolutePath();
        return rootDir;
    }
}
