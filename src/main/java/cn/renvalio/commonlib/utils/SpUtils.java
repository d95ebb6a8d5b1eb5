package cn.renvalio.commonlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

import cn.renvalio.storage.StorageModule;

/**
 * Named key-value stores on SharedPreferences, usable as soon as StorageModule has a context
 * (before Application.onCreate). put applies in the background unless commitMode() was asked for.
 */
public class SpUtils {
    private static final String DEFAULT_NAME = "sp_default";

    private final SharedPreferences prefs;
    private boolean commit;

    private SpUtils(String name) {
        prefs = StorageModule.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SpUtils pre() {
        return pre(DEFAULT_NAME);
    }

    public static SpUtils pre(String name) {
        return new SpUtils(name);
    }

    /** Writes of this store are committed synchronously. */
    public SpUtils commitMode() {
        commit = true;
        return this;
    }

    /** The stored value (of the type it was put with), else def. */
    public Object get(String key, Object def) {
        Object value = prefs.getAll().get(key);
        return value != null ? value : def;
    }

    /** Stores a String, Integer, Long, Float, Boolean or Set of Strings; null removes the key; other values are stored as text. */
    @SuppressWarnings("unchecked")
    public SpUtils put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            editor.putString(key, value.toString());
        }
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
        return this;
    }
}
