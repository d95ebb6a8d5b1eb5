// Stand-in for com.orhanobut:logger (not served): the adapter interface. Called members only.
package com.orhanobut.logger;

public interface LogAdapter {

    boolean isLoggable(int priority, String tag);

    void log(int priority, String tag, String message);
}
