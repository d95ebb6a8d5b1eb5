/*
 * startUpComponent() clears the ended flag, notes the start time and runs execute() on the calling
 * thread. The subclass later calls finish(), which stores the elapsed time, sets ended and tells
 * the end listener the component's name. AppStartUpManager installs itself as that listener and
 * then reads ended, the duration and dataStateMap.
 */
package cn.renvalio.commonlib.startup.component;

import java.util.HashMap;
import java.util.Map;

/**
 * One startup component: startUpComponent() runs execute(); the component calls finish() when its
 * work is done, which records its duration and tells the listener.
 */
public abstract class ComponentStartUpListener {
    private StartUpComponentEndListener startUpComponentEndListener;
    private String appstartUpComponentName;
    /**
     * Subclasses fill this map; AppStartUpManager merges all components' maps in list order.
     */
    protected final Map<String, Object> dataStateMap = new HashMap<>();
    private volatile boolean ended;
    private long startTime;
    private long deltaTime;

    public ComponentStartUpListener(String name) {
        appstartUpComponentName = name;
    }

    public StartUpComponentEndListener getStartUpComponentEndListener() {
        return startUpComponentEndListener;
    }

    public void setStartUpComponentEndListener(StartUpComponentEndListener listener) {
        startUpComponentEndListener = listener;
    }

    public String getAppstartUpComponentName() {
        return appstartUpComponentName;
    }

    public void startUpComponent() {
        ended = false;
        startTime = System.currentTimeMillis();
        execute();
    }

    /** The component's work; it ends with finish(), now or later. */
    protected abstract void execute();

    protected void finish() {
        // Only the first finish after a start counts; later calls neither change the duration nor
        // notify again.
        if (ended) return;
        // Example: started at 1000 ms and finished at 1450 ms gives 450.
        deltaTime = System.currentTimeMillis() - startTime;
        // deltaTime is written before the volatile ended, so a thread that sees ended as true also
        // sees the duration.
        ended = true;
        StartUpComponentEndListener listener = startUpComponentEndListener;
        if (listener != null) listener.end(appstartUpComponentName);
    }

    public boolean startUpComponentEnd() {
        return ended;
    }

    public Map<String, Object> getDataStateMap() {
        return dataStateMap;
    }

    public long getComponentExecueDeltaTime() {
        return deltaTime;
    }

    public void release() {
        startUpComponentEndListener = null;
    }
}
