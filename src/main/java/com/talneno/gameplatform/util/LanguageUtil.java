package com.talneno.gameplatform.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Languages are stored as "language_COUNTRY" (e.g. zh_CN); "" follows the system.
 */
public class LanguageUtil {

    public static Context attachBaseContext(Context context, String language) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(getLocale(language));
        return context.createConfigurationContext(configuration);
    }

    /**
     * The stored choice, "" when the app follows the system.
     */
    public static String getLanguage() {
        return Utils.getLanAtr();
    }

    /**
     * The language in use, e.g. zh_CN.
     */
    public static String getAPPLanguage() {
        Locale locale = getLocale(getLanguage());
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + country;
    }

    private static Locale getLocale(String language) {
        if (Utils.isEmptyString(language)) {
            return Resources.getSystem().getConfiguration().locale;
        }
        String[] parts = language.split("_");
        return new Locale(parts[0], parts.length > 1 ? parts[1] : "");
    }
}
