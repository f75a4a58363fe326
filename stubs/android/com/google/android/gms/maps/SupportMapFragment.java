// Stand-in for Google Maps' SupportMapFragment: a support Fragment whose view shows its GoogleMap and passes taps to it.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Its view turns only a short tap into a map or marker click, and drags, flings and pinches move
 * nothing, unlike the library's map, which pans and zooms with them.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap mMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView view = new MapView(inflater.getContext(), mMap);
        mMap.setView(view);
        return view;
    }

    // The map is handed over on the main thread, after this call returns.
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }

    private static class MapView extends View {
        private final GoogleMap mMap;
        private final int mTouchSlop;
        private float mDownX;
        private float mDownY;

        MapView(Context context, GoogleMap map) {
            super(context);
            mMap = map;
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            mMap.draw(canvas, getWidth(), getHeight());
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mDownX = event.getX();
                mDownY = event.getY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                    && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) < mTouchSlop) {
                mMap.tap(event.getX(), event.getY(), getWidth(), getHeight());
            }
            return true;
        }
    }
}
