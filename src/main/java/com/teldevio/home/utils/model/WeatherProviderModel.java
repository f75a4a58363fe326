package com.teldevio.home.utils.model;

/**
 * One row of the weather provider list. The name is a Setting.WeatherSrc display name.
 */
public class WeatherProviderModel {

    private int imageId;
    private String name;
    private String desp;

    public WeatherProviderModel(int imageId, String name, String desp) {
        this.imageId = imageId;
        this.name = name;
        this.desp = desp;
    }

    public int getImageId() {
        return imageId;
    }

    public String getName() {
        return name;
    }

    public String getDesp() {
        return desp;
    }
}
