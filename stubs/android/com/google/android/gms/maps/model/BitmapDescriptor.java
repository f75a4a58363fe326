// Stand-in for Google Maps' BitmapDescriptor: the look of a marker, here the hue of a plain pin.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
