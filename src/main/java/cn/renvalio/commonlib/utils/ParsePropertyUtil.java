/*
 * getValue reads the asset once, under the class lock, and returns the cached result on every
 * later call.
 */
package cn.renvalio.commonlib.utils;

import java.io.InputStream;
import java.util.Properties;

import cn.renvalio.commonlib.App;

/** Reads the build id from the build.properties asset (key "build_id"); null when there is none. */
public class ParsePropertyUtil {
    private static final String FILE = "build.properties";
    private static final String KEY = "build_id";
    private static String value;
    private static boolean loaded;

    private ParsePropertyUtil() {
    }

    public static synchronized String getValue() {
        if (!loaded) {
            // The flag is set before reading, so an asset that is missing or fails to read is not
            // tried again and the cached null is returned.
            loaded = true;
            try (InputStream in = App.appContext.getAssets().open(FILE)) {
                Properties properties = new Properties();
                properties.load(in);
                value = properties.getProperty(KEY);
            } catch (Exception e) {
                // Any open or parse failure leaves the value null, and so does a null app context.
                value = null;
            }
        }
        return value;
    }
}
