package cn.renvalio.commonlib.sentry;

import cn.renvalio.commonlib.BuildConfig;
import io.sentry.Sentry;
import io.sentry.android.core.SentryAndroidOptions;

/**
 * Options for SentryAndroid.init. The DSN is empty, so the SDK stays disabled and nothing is sent.
 */
public class HHSentryOption implements Sentry.OptionsConfiguration<SentryAndroidOptions> {

    public static String DSN = "";

    @Override
    public void configure(SentryAndroidOptions options) {
        options.setDsn(DSN);
        options.setEnvironment(BuildConfig.ENVI);
    }
}
