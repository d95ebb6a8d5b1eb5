/*
 * A Logger adapter that accepts every priority and tag and hands each line to the given format
 * strategy.
 */
package cn.renvalio.commonlib.loggerUtils;

import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.LogAdapter;

/**
 * Sends every log line to the disk log through its format strategy.
 */
public class RenvalioDiskLogAdapter implements LogAdapter {
    /**
     * A null strategy, which RenvalioFormatStrategy.Builder.build returns when no folder can be
     * made, makes log throw a NullPointerException.
     */
    private final FormatStrategy formatStrategy;

    public RenvalioDiskLogAdapter(FormatStrategy formatStrategy) {
        this.formatStrategy = formatStrategy;
    }

    @Override
    public boolean isLoggable(int priority, String tag) {
        return true;
    }

    @Override
    public void log(int priority, String tag, String message) {
        formatStrategy.log(priority, tag, message);
    }
}
