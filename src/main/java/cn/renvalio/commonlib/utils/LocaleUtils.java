package cn.renvalio.commonlib.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

import cn.renvalio.AutoConfig;

/** The app language: tags like "en-US" from AutoConfig.language, applied to contexts. */
public class LocaleUtils {

    public static Locale getSystemLocale() {
        Configuration config = Resources.getSystem().getConfiguration();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
    }

    /**
     * The supported locale for locale: its exact tag, else its mapping in
     * AutoConfig.languageExchange (by tag, then by language), else the first supported tag of the
     * same language, else the first supported tag.
     */
    public static Locale findSupportLanguage(Locale locale) {
        String language = locale.getLanguage();
        String tag = language + "-" + locale.getCountry();
        if (AutoConfig.language.contains(tag)) return forTag(tag);
        String mapped = AutoConfig.languageExchange.get(tag);
        if (mapped == null) mapped = AutoConfig.languageExchange.get(language);
        if (mapped != null) return forTag(mapped);
        for (String supported : AutoConfig.language) {
            if (supported.startsWith(language + "-")) return forTag(supported);
        }
        return forTag(AutoConfig.language.get(0));
    }

    /**
     * Applies language (a tag like "zh-CN"; empty keeps the system's) as the default locale and to
     * context's resources, and returns a context configured with it.
     */
    @SuppressWarnings("deprecation")
    public static Context wrapLocale(Context context, String language) {
        if (context == null || TextUtils.isEmpty(language)) return context;
        Locale locale = forTag(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return context.createConfigurationContext(config);
    }

    private static Locale forTag(String tag) {
        String[] parts = tag.split("[-_]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }
}
