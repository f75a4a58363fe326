// Stand-in for Google Maps' Marker: a pin on the map, made from MarkerOptions.
package com.google.android.gms.maps.model;

public class Marker {
    private final LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;
    private final float mHue;

    public Marker(MarkerOptions options) {
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mSnippet = options.getSnippet();
        // Without an icon the pin is red.
        mHue = options.getIcon() != null ? options.getIcon().hue : 0f;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    // The pin's colour: its hue at full saturation and value.
    public int getColor() {
        float h = (mHue % 360f) / 60f;
        int sector = (int) Math.floor(h) % 6;
        float f = h - (float) Math.floor(h);
        int up = Math.round(255 * f);
        int down = Math.round(255 * (1 - f));
        int r, g, b;
        switch (sector) {
            case 0: r = 255; g = up; b = 0; break;
            case 1: r = down; g = 255; b = 0; break;
            case 2: r = 0; g = 255; b = up; break;
            case 3: r = 0; g = down; b = 255; break;
            case 4: r = up; g = 0; b = 255; break;
            default: r = 255; g = 0; b = down; break;
        }
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }
}
