// Stand-in for Google Maps' UiSettings: the map's own controls (none are drawn here).
package com.google.android.gms.maps;

public class UiSettings {
    private boolean mZoomControlsEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return mZoomControlsEnabled;
    }
}
