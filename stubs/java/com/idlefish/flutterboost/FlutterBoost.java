// Stand-in for FlutterBoost's com.idlefish.flutterboost.FlutterBoost (not served): setup() starts (or reuses)
// the one engine stand-in, caches it under ENGINE_ID, follows the app's activities and calls onStart;
// open() hands the page to the delegate.
package com.idlefish.flutterboost;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

import java.util.ArrayList;
import java.util.List;

public class FlutterBoost {
    public static final String ENGINE_ID = "flutter_boost_default_engine";
    private static final FlutterBoost INSTANCE = new FlutterBoost();
    private final List<Activity> activities = new ArrayList<>();
    private Application app;
    private FlutterBoostDelegate delegate;

    public static FlutterBoost instance() {
        return INSTANCE;
    }

    /**
     * This setup calls nothing on the engine, while FlutterBoost's setup starts its Dart
     * entrypoint.
     */
    public void setup(Application application, FlutterBoostDelegate delegate, Callback callback) {
        this.delegate = delegate;
        FlutterEngine engine = FlutterEngineCache.getInstance().get(ENGINE_ID);
        if (engine == null) {
            engine = new FlutterEngine(application);
            FlutterEngineCache.getInstance().put(ENGINE_ID, engine);
        }
        if (app != application) {
            app = application;
            activities.clear();
            application.registerActivityLifecycleCallbacks(new Tracker());
        }
        if (callback != null) callback.onStart(engine);
    }

    /** The top activity, or null when none is alive. */
    public Activity currentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public void open(FlutterBoostRouteOptions options) {
        delegate.pushFlutterRoute(options);
    }

    public interface Callback {
        void onStart(FlutterEngine engine);
    }

    private final class Tracker implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityCreated(Activity a, Bundle b) { activities.remove(a); activities.add(a); }
        @Override public void onActivityResumed(Activity a) { activities.remove(a); activities.add(a); }
        @Override public void onActivityDestroyed(Activity a) { activities.remove(a); }
        /**
         * Start and stop are ignored here, while FlutterBoost counts them to tell Dart when the
         * app goes to the background or foreground.
         */
        @Override public void onActivityStarted(Activity a) { }
        @Override public void onActivityPaused(Activity a) { }
        @Override public void onActivityStopped(Activity a) { }
        @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
    }
}
