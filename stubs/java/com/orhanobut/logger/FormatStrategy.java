// Stand-in for com.orhanobut:logger (not served): how an adapter formats a line. Called members only.
package com.orhanobut.logger;

public interface FormatStrategy {

    void log(int priority, String tag, String message);
}
