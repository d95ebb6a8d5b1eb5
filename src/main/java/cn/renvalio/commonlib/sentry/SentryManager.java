package cn.renvalio.commonlib.sentry;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import io.sentry.Sentry;
import io.sentry.protocol.User;

/**
 * Context for crash reports: extras, the user and the tags set from native code. Calls before
 * Sentry is initialised (or with it disabled) do nothing.
 */
public class SentryManager {

    private static final Set<String> nativeTags = new CopyOnWriteArraySet<>();

    public static void setExtra(String key, String value) {
        Sentry.setExtra(key, value);
    }

    public static void setNativeUserId(String userId) {
        User user = new User();
        user.setId(userId);
        Sentry.setUser(user);
    }

    public static void setSentryTagOnNative(String key, String value) {
        nativeTags.add(key);
        Sentry.setTag(key, value);
    }

    /** Removes the tags set through setSentryTagOnNative. */
    public static void clearEnvNativeTag() {
        for (String key : nativeTags) {
            Sentry.removeTag(key);
        }
        nativeTags.clear();
    }
}
