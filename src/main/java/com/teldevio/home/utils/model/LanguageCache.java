/*
 * Holds a fixed table of ten languages, each with an id, a display name and a code, built once
 * when the class loads, and answers lookups by id, by display name or by code against that table.
 * Every lookup scans the list in order and falls back to the first entry, English, when nothing
 * matches.
 */
package com.teldevio.home.utils.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageCache {

    public static List<LanguageBean> languageList ;

    static {
        languageList = new ArrayList<>();
        // The ids equal the list positions 0 to 9, but lookups compare ids rather than indexing,
        // so the two need not stay in step.
        languageList.add(new LanguageBean(0,"English","en"));
        languageList.add(new LanguageBean(1,"Deutsch","de"));
        languageList.add(new LanguageBean(2,"Español","es"));
        languageList.add(new LanguageBean(3,"Français","fr"));
        languageList.add(new LanguageBean(4,"Italiano","it"));
        languageList.add(new LanguageBean(5,"Português","pt"));
        languageList.add(new LanguageBean(6,"简体中文","zh"));
        languageList.add(new LanguageBean(7,"Polskie","pl"));
        languageList.add(new LanguageBean(8,"Pусский","ru"));
        languageList.add(new LanguageBean(9,"Nederlands","nl"));
    }

    public static LanguageBean getLanguageBeanById(int languageId) {
        for(LanguageBean languageBean :languageList)
            if(languageBean.getId() == languageId) return languageBean;
        // An unknown id falls back to English instead of returning null.
        return languageList.get(0);
    }

    public static LanguageBean getLanguageBeanByName(String name) {
        for(LanguageBean languageBean :languageList) {
            // The match is exact and case-sensitive, so "english" finds nothing and falls back to
            // English.
            if(languageBean.getFullName().equals(name))
                return languageBean;
        }
        return languageList.get(0);
    }

    public static LanguageBean getLanguageBeanByCode(String languageBeanCode) {
        // A null or empty code is replaced by the device locale's language. A German-locale device
        // yields "de" and so Deutsch, while a locale outside the table falls back to English.
        if(TextUtils.isEmpty(languageBeanCode))
        languageBeanCode = Locale.getDefault().getLanguage();
        for(LanguageBean languageBean : languageList) {
            if(languageBean.getLanguageCode().equals(languageBeanCode))
                return languageBean;
        }
        return languageList.get(0);
    }

    /**
     * Names come out in table order, so position i of the result holds the language whose id is i.
     */
    public static List<String> getLanguageNameList(){
        List<String> languageNameList = new ArrayList<>();
        for (LanguageBean languageBean : languageList)
            languageNameList.add(languageBean.getFullName());

        return languageNameList;
    }
}
