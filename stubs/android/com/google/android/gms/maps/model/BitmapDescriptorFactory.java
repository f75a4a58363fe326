// Stand-in for Google Maps' BitmapDescriptorFactory: default pins of a given hue.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
    public static final float HUE_AZURE = 210f;

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
