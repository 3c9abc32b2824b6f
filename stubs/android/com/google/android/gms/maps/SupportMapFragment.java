// Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment: its view is a plain
// surface that draws the map's markers and reports a tap (or a click without a touch: the centre)
// to the map; getMapAsync hands the map over on the main thread.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.Marker;

public class SupportMapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMap.view = new MapSurface(inflater.getContext(), mMap);
        return mMap.view;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        // Posts at once without waiting for onCreateView, unlike Google Maps, which calls back
        // only when the map's view is ready to use.
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(mMap));
    }

    private static final class MapSurface extends View {

        private final GoogleMap mMap;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float mX = -1, mY = -1;

        MapSurface(Context context, GoogleMap map) {
            super(context);
            mMap = map;
            setBackgroundColor(0xFFE5E3DF);
            mPaint.setColor(0xFFEA4335);
            setOnClickListener(v -> {
                mMap.tap(mX < 0 ? getWidth() / 2f : mX, mY < 0 ? getHeight() / 2f : mY);
                mX = mY = -1;
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            mX = event.getX();
            mY = event.getY();
            return super.onTouchEvent(event);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (Marker marker : mMap.markers) {
                PointF p = mMap.toScreen(marker.getPosition());
                // Each marker is a plain 8 dp dot in one colour on a flat background, unlike
                // Google Maps, which draws marker icons over map tiles.
                canvas.drawCircle(p.x, p.y, 8 * getResources().getDisplayMetrics().density, mPaint);
            }
        }
    }
}
