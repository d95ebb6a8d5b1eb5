package cn.renvalio.storage.internel;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.renvalio.storage.StorageModule;

/**
 * Helpers of the storage module.
 */
public class Utils {

    /** A short toast, from any thread. */
    public static void toast(String message) {
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(StorageModule.getContext(), message, Toast.LENGTH_SHORT).show());
    }
}
