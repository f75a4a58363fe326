// Stand-in for Google Maps' GoogleMap: keeps the markers and camera the app sets, draws the markers as pins on a blank Web Mercator plane (no tiles), and passes marker and map taps and camera stops to the app's listeners.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps markers and camera in memory and draws each marker as a plain hued circle on a flat
 * background, with no map tiles, labels, marker icons or info windows, all of which the library's
 * map renders.
 */
public class GoogleMap {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final List<Marker> mMarkers = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraPosition mCamera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(MIN_ZOOM).build();
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnMapClickListener mOnMapClickListener;
    private OnCameraIdleListener mOnCameraIdleListener;
    private View mView;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mOnCameraIdleListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        redraw();
        return marker;
    }

    public void clear() {
        mMarkers.clear();
        redraw();
    }

    // The camera stops at once; the idle listener hears of it on the main thread.
    public void moveCamera(CameraUpdate update) {
        mCamera = update.apply(mCamera);
        redraw();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnCameraIdleListener != null) {
                    mOnCameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    /**
     * Jumps at once like moveCamera, whereas the library's animateCamera moves the camera over
     * time before the idle listener fires.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    void setView(View view) {
        mView = view;
    }

    private void redraw() {
        if (mView != null) {
            mView.invalidate();
        }
    }

    // Web Mercator: a world 256 dp wide at zoom 0, x and y from 0 to 1.
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitudeAt(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }

    // The world's size in px at a zoom.
    static double scale(float zoom) {
        return 256 * Resources.getSystem().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private float screenX(LatLng point, int width) {
        return (float) (width / 2.0 + (worldX(point.longitude) - worldX(mCamera.target.longitude)) * scale(mCamera.zoom));
    }

    private float screenY(LatLng point, int height) {
        return (float) (height / 2.0 + (worldY(point.latitude) - worldY(mCamera.target.latitude)) * scale(mCamera.zoom));
    }

    void draw(Canvas canvas, int width, int height) {
        canvas.drawColor(Color.rgb(229, 227, 223));
        float radius = 8 * Resources.getSystem().getDisplayMetrics().density;
        for (Marker marker : mMarkers) {
            float x = screenX(marker.getPosition(), width);
            float y = screenY(marker.getPosition(), height);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(marker.getColor());
            canvas.drawCircle(x, y, radius, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(radius / 4);
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(x, y, radius, mPaint);
        }
    }

    // A tap on a pin (the top one first) goes to the marker listener, anywhere else to the map listener.
    void tap(float x, float y, int width, int height) {
        float reach = 16 * Resources.getSystem().getDisplayMetrics().density;
        for (int i = mMarkers.size() - 1; i >= 0; i--) {
            Marker marker = mMarkers.get(i);
            if (Math.hypot(screenX(marker.getPosition(), width) - x, screenY(marker.getPosition(), height) - y) <= reach) {
                // The listener's return value is ignored: returning false does not centre the
                // camera on the marker or open its info window, as the library's default behaviour
                // does.
                if (mOnMarkerClickListener != null) {
                    mOnMarkerClickListener.onMarkerClick(marker);
                }
                return;
            }
        }
        if (mOnMapClickListener != null) {
            double s = scale(mCamera.zoom);
            double lng = (worldX(mCamera.target.longitude) + (x - width / 2.0) / s) * 360 - 180;
            double lat = latitudeAt(worldY(mCamera.target.latitude) + (y - height / 2.0) / s);
            mOnMapClickListener.onMapClick(new LatLng(lat, lng));
        }
    }
}
