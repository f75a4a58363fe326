package com.teldevio.home.utils;

/**
 * One grid cell: a title, an image resource and a unit.
 */
public class Data {

    private String title;
    private int imgId;
    private String unit;

    public Data(String title, int imgId, String unit) {
        this.title = title;
        this.imgId = imgId;
        this.unit = unit;
    }

    public String getTitle() {
        return title;
    }

    public int getImgId() {
        return imgId;
    }

    public String getUnit() {
        return unit;
    }
}
