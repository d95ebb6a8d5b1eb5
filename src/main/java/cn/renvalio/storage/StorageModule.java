package cn.renvalio.storage;

import android.app.Application;
import android.content.Context;

/**
 * The storage module goes first: init (from Application.attachBaseContext) keeps the context, so
 * key-value stores and files work before Application.onCreate.
 * Storage code (SpUtils and the like) takes its context from StorageModule.getContext(): the
 * Application once setApp ran, else the context given to init.
 */
public class StorageModule {

    public static Application app;
    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
        if (ctx instanceof Application) {
            app = (Application) ctx;
        }
    }

    public static void setApp(Application application) {
        app = application;
    }

    /** The Application, else the context given to init; the process's Application if neither was set. */
    public static Context getContext() {
        if (app != null) return app;
        if (context != null) return context;
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
