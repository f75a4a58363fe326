package com.teldevio.home.utils.model;

/**
 * One selectable language: its id (position in the list), its own name and its code.
 */
public class LanguageBean {

    private int id;
    private String fullName;
    private String languageCode;

    public LanguageBean(int id, String fullName, String languageCode) {
        this.id = id;
        this.fullName = fullName;
        this.languageCode = languageCode;
    }

    public int getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }

    public String getLanguageCode() {
        return languageCode;
    }
}
