/*
 * Holds the log module's settings as static fields set by init, and opens the offline database on
 * first use. init must run first because getItsDatabase builds on context.
 */
package cn.renvalio.logs.common;

import android.content.Context;

import androidx.room.Room;

import cn.renvalio.logs.db.ItsDatabase;

/**
 * Settings of the log module, given once by the Application, and its offline log database.
 */
public class LogConfig {
    public static Context context;
    public static String cid;
    /** 1 qa, 2 sim, any other value online. */
    public static int envi;
    public static String channel;
    public static String pkgId;
    private static volatile ItsDatabase database;

    private LogConfig() {
    }

    public static void init(Context context, String cid, int envi, String channel, String pkgId) {
        // Only the application context is stored, so the static field never holds the caller's own
        // context.
        LogConfig.context = context.getApplicationContext();
        LogConfig.cid = cid;
        LogConfig.envi = envi;
        LogConfig.channel = channel;
        LogConfig.pkgId = pkgId;
    }

    public static String getItsHost() {
        // envi 1 gives QA, 2 gives SIM, and 0, 3 or any other value gives ONLINE.
        return envi == 1 ? EventConstants.ItsApi.QA : envi == 2 ? EventConstants.ItsApi.SIM : EventConstants.ItsApi.ONLINE;
    }

    public static ItsDatabase getItsDatabase() {
        // Double-checked locking on the volatile field means only one database is built, even
        // under concurrent first calls.
        if (database == null) {
            synchronized (LogConfig.class) {
                if (database == null) {
                    database = Room.databaseBuilder(context, ItsDatabase.class, "its_log.db").build();
                }
            }
        }
        return database;
    }
}
