/*
 * Maps a stored language code to a Locale and applies it to Android resources.
 * wrapContextWithLanguage returns a new configuration context on API 24 and later and the
 * untouched context before that, while applyLanguage updates an existing Resources object in
 * place.
 */
package app.util.language;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import app.util2.AppUtils;
import app.util2.Logger;

import com.britenix.ekou.common.utils.language.LanguageType;

import java.util.Locale;

public class LanguageUtil {
    public static Context wrapContextWithLanguage(Context context, String language) {
        int currentVersion = Build.VERSION.SDK_INT;
        Logger.debug("LanguageUtil", "attachBaseContext: " + currentVersion);
        if (currentVersion >= Build.VERSION_CODES.N) {
            context = createLocalizedContext(context, language);
        }
        return context;
    }

    /**
     * Does nothing for a null or empty code, so the current locale stays.
     */
    public static void applyLanguage(Context context, String language) {
        if (AppUtils.isEmpty(language))
            return;
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        Locale locale = getLocaleByLanguage(language);
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Any code other than the Chinese, English or Japanese codes from LanguageType falls back to
     * simplified Chinese; the code must not be null.
     */
    public static Locale getLocaleByLanguage(String language) {
        Locale locale = Locale.SIMPLIFIED_CHINESE;
        if (language.equals(LanguageType.CHINESE.getCode())) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.equals(LanguageType.ENGLISH.getCode())) {
            locale = Locale.ENGLISH;
        } else if (language.equals(LanguageType.JAPANESE.getCode())) {
            locale = Locale.JAPANESE;
        }

        Logger.debug("LanguageUtil", "getLocaleByLanguage: " + locale.getDisplayName());
        return locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Context createLocalizedContext(Context context, String language) {
        Locale locale = getLocaleByLanguage(language);

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);

        // A one-entry list replaces the system locale list, so only this locale is used for
        // resource lookup.
        configuration.setLocales(new LocaleList(locale));

        return context.createConfigurationContext(configuration);
    }
}
