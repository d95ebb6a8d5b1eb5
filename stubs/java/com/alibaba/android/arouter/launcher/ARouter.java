// Stand-in for com.alibaba:arouter-api's ARouter: arouter-api finds routes only by scanning the APK's dex
// files (or by a Gradle plugin), so here the app registers its routes itself with addRoute(path, className).
package com.alibaba.android.arouter.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.HashMap;
import java.util.Map;

public final class ARouter {
    private static final String TAG = "ARouter::";
    private static final ARouter INSTANCE = new ARouter();
    private static final Map<String, String> routes = new HashMap<>();
    private static final Map<Class<?>, IProvider> providers = new HashMap<>();
    private static volatile Context context;

    private ARouter() {
    }

    public static void init(Application application) {
        context = application;
    }

    public static ARouter getInstance() {
        return INSTANCE;
    }

    /** Registers the class (an IProvider or an Activity) found at the path; the class is loaded when first navigated to. */
    public static synchronized void addRoute(String path, String className) {
        routes.put(path, className);
    }

    public Postcard build(String path) {
        return new Postcard(path);
    }

    /** A provider instance for provider routes (one per class, init once), null after starting an activity or when nothing is routed at the path. */
    public Object navigation(Context caller, Postcard postcard) {
        String className;
        synchronized (ARouter.class) {
            className = routes.get(postcard.getPath());
        }
        Class<?> target = null;
        try {
            if (className != null) target = Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "Route class missing: " + className);
        }
        if (target == null) {
            Log.w(TAG, "There's no route matched! Path = [" + postcard.getPath() + "]");
            return null;
        }
        Context ctx = caller != null ? caller : context;
        if (IProvider.class.isAssignableFrom(target)) {
            synchronized (ARouter.class) {
                IProvider provider = providers.get(target);
                if (provider == null) {
                    try {
                        provider = (IProvider) target.getDeclaredConstructor().newInstance();
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException("Init provider failed: " + postcard.getPath(), e);
                    }
                    provider.init(ctx);
                    providers.put(target, provider);
                }
                return provider;
            }
        }
        Intent intent = new Intent(ctx, target).putExtras(postcard.getExtras());
        if (!(ctx instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
        return null;
    }
}
