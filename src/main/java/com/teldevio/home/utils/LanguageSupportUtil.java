/*
 * Maps supported language codes to Locale objects and falls back to the device's preferred locale
 * for any code outside the map.
 */
package com.teldevio.home.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.LocaleList;
import android.support.annotation.RequiresApi;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageSupportUtil {
    /**
     * Ten entries are placed through an anonymous subclass initializer. English, Spanish,
     * Portuguese, Polish, Russian and Dutch are language-only locales, while Chinese, French,
     * German and Italian carry a country as well (zh_CN, fr_FR, de_DE, it_IT).
     */
    private static Map<String, Locale> mSupportLanguages = new HashMap<String, Locale>(7) {
        {
            put(LanguageConstants.ENGLISH,
                    Locale.ENGLISH);
            put(LanguageConstants.SIMPLIFIED_CHINESE,
                    Locale.SIMPLIFIED_CHINESE);
            put(LanguageConstants.SPANISH,
                    new Locale(LanguageConstants.SPANISH));
            put(LanguageConstants.FRANCE,
                    Locale.FRANCE);
            put(LanguageConstants.GERMAN,
                    Locale.GERMANY);
            put(LanguageConstants.ITALIAN,
                    Locale.ITALY);
            put(LanguageConstants.PORTUGUESE,
                    new Locale(LanguageConstants.PORTUGUESE));
            put(LanguageConstants.POLISH,
                    new Locale(LanguageConstants.POLISH));
            put(LanguageConstants.RUSSIAN,
                    new Locale(LanguageConstants.RUSSIAN));
            put(LanguageConstants.DUTCH,
                    new Locale(LanguageConstants.DUTCH));
        }
    };

    /**
     * An exact, case-sensitive key match, so "EN" or "en_US" is not supported; a null lang is
     * simply absent.
     */
    public static boolean isSupportLanguage(String lang) {
        return mSupportLanguages.containsKey(lang);
    }

    /**
     * For example, "de" gives Locale.GERMANY, while "ja", "" or null returns the system preferred
     * locale instead, so the result is never a lookup miss.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getSupportLanguage(String lang) {
        if (isSupportLanguage(lang)) {
            return mSupportLanguages.get(lang);
        }

        return getSystemPreferredLanguage();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public static Locale getSystemPreferredLanguage() {
        Locale systemLocal;
        // From Android N on, the first entry of the user's locale list is used; earlier versions
        // only offer the single default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            systemLocal = LocaleList.getDefault().get(0);
        } else {
            systemLocal = Locale.getDefault();
        }
        return systemLocal;
    }
}
