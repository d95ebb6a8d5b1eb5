package cn.renvalio.commonlib.utils;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import cn.renvalio.commonlib.utils.flog.FLog;

/**
 * Writes each lifecycle event of a page to the file log, tagged with the page's unique id (read
 * when the event happens), and detaches itself when the page is destroyed.
 */
public class LifecycleEventObserverImp implements LifecycleEventObserver {
    private static final String TAG = "Lifecycle";

    public interface UniqueIdProvider {
        String uniqueId();
    }

    private final UniqueIdProvider provider;

    public LifecycleEventObserverImp(UniqueIdProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        String id = provider == null ? null : provider.uniqueId();
        FLog.i(TAG, Utils.getClassName(source) + "[" + id + "] " + event.name());
        if (event == Lifecycle.Event.ON_DESTROY) {
            source.getLifecycle().removeObserver(this);
        }
    }
}
