package cn.renvalio.commonlib.startup.component;

/** Told by a startup component, by its name, that it has ended. */
public interface StartUpComponentEndListener {
    void end(String componentName);
}
