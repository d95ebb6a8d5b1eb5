package cn.renvalio.commonlib.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** The stack of open mini-app pages, so a replacing page can take the top one's place. */
public class NavigatorManager {
    private static final List<WeakReference<Activity>> stack = new ArrayList<>();

    private NavigatorManager() {
    }

    /** Called by a mini-app page when it opens. */
    public static synchronized void push(Activity activity) {
        stack.add(new WeakReference<>(activity));
    }

    /** Removes and returns the top page that is still alive, or null. */
    public static synchronized Activity getCurrentMiniAppTopViewWithPop() {
        while (!stack.isEmpty()) {
            Activity activity = stack.remove(stack.size() - 1).get();
            if (activity != null && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    public static synchronized void release() {
        stack.clear();
    }
}
