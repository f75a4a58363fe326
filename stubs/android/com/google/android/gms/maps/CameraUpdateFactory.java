// Stand-in for Google Maps' CameraUpdateFactory: camera changes to a point, a zoom, a position, or to fit a box.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * newLatLngBounds clamps its zoom to the fixed range 2 to 21 here, whereas the library's maximum
 * zoom depends on map type and location.
 */
public class CameraUpdateFactory {
    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                return new CameraPosition.Builder().target(latLng).zoom(current.zoom).build();
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                return new CameraPosition.Builder().target(latLng).zoom(zoom).build();
            }
        };
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                return position;
            }
        };
    }

    // Centres the box and takes the largest zoom at which it fits in width x height less the padding.
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        double west = GoogleMap.worldX(bounds.southwest.longitude);
        double east = GoogleMap.worldX(bounds.northeast.longitude);
        double north = GoogleMap.worldY(bounds.northeast.latitude);
        double south = GoogleMap.worldY(bounds.southwest.latitude);
        double zoomX = log2(Math.max(1, width - 2 * padding) / ((east - west) * GoogleMap.scale(0)));
        double zoomY = log2(Math.max(1, height - 2 * padding) / ((south - north) * GoogleMap.scale(0)));
        float zoom = (float) Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, Math.min(zoomX, zoomY)));
        LatLng centre = new LatLng(GoogleMap.latitudeAt((north + south) / 2),
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        return newLatLngZoom(centre, zoom);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
