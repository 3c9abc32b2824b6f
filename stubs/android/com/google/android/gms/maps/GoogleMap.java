// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap: keeps the markers and the camera
// it is given, fires the loaded callback once per set, and reports a tap on the map's view as the
// LatLng under it (a flat projection around the camera target, 256 px for 360 degrees at zoom 0).
package com.google.android.gms.maps;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    final List<Marker> markers = new ArrayList<>();
    View view;
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2);
    private OnMapClickListener mClickListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition());
        markers.add(marker);
        redraw();
        return marker;
    }

    public void clear() {
        markers.clear();
        redraw();
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update.position;
        redraw();
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps straight to the new camera and redraws once, unlike Google Maps, which moves the
        // camera smoothly over time.
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        // Fires on the next main-loop turn, whatever has been drawn, unlike Google Maps, which
        // waits until the map has finished rendering.
        if (callback != null) new Handler(Looper.getMainLooper()).post(callback::onMapLoaded);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mClickListener = listener;
    }

    private double degreesPerPixel() {
        return 360 / (256 * Math.pow(2, mCamera.zoom) * view.getResources().getDisplayMetrics().density);
    }

    PointF toScreen(LatLng p) {
        double d = degreesPerPixel();
        return new PointF((float) (view.getWidth() / 2f + (p.longitude - mCamera.target.longitude) / d),
                (float) (view.getHeight() / 2f - (p.latitude - mCamera.target.latitude) / d));
    }

    void tap(float x, float y) {
        double d = degreesPerPixel();
        if (mClickListener != null) mClickListener.onMapClick(new LatLng(mCamera.target.latitude - (y - view.getHeight() / 2f) * d,
                mCamera.target.longitude + (x - view.getWidth() / 2f) * d));
    }

    private void redraw() {
        if (view != null) view.invalidate();
    }
}
