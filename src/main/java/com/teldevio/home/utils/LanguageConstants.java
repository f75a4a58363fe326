/*
 * Two-letter ISO 639 language codes that serve as keys for stored and supported languages. FRANCE
 * holds the language code "fr", not a country code.
 */
package com.teldevio.home.utils;

public class LanguageConstants {

    public static final String ENGLISH = "en";
    public static final String SIMPLIFIED_CHINESE = "zh";
    public static final String SPANISH = "es";
    public static final String FRANCE = "fr";
    public static final String GERMAN = "de";
    public static final String ITALIAN = "it";
    public static final String PORTUGUESE = "pt";
    public static final String POLISH = "pl";
    public static final String RUSSIAN = "ru";
    public static final String DUTCH = "nl";
}
