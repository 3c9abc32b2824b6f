/*
 * Keeps one Location field and fills it in getLocation(), which runs from the constructor and
 * again on every getLatitude/getLongitude call. getLocation takes the newest last-known fix from
 * the enabled providers. While it has none, it asks each enabled provider for one update with this
 * object as listener, and onLocationChanged stores whatever arrives. Once the field is set, it
 * changes only when a newer last-known fix or a delivered update replaces it.
 */
package com.renrera.app.location;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.renrera.app.R;

/**
 * The device's position through LocationManager. It is read when asked for, so a permission
 * granted after construction is picked up; 0 means no fix yet.
 */
public class GPSTracker implements LocationListener {
    /**
     * The order matters on ties: with the strict > check, a GPS fix of time 5000 stays over a
     * network fix of the same time.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final Context context;
    private final LocationManager locationManager;
    /**
     * Null until a fix is found or delivered, and getLatitude/getLongitude report 0 while it is
     * null.
     */
    private Location location;

    public GPSTracker(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        getLocation();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A separate static check, true when either provider is on, which needs no instance and no
        // fix.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Takes the newest last known fix of the enabled providers and, while there is none, asks
     * them for one fix. Without the location permission it keeps what it has.
     */
    private Location getLocation() {
        try {
            for (String provider : PROVIDERS) {
                if (!locationManager.isProviderEnabled(provider)) continue;
                Location last = locationManager.getLastKnownLocation(provider);
                // Keeps the newer fix by time. For example, GPS at time 1000 and network at 2000
                // leave the network fix.
                if (last != null && (location == null || last.getTime() > location.getTime())) location = last;
            }
            if (location == null) {
                for (String provider : PROVIDERS) {
                    // Asked only while no fix is held, so repeated reads do not request again once
                    // a fix exists. Both providers may answer, and the later delivery wins in
                    // onLocationChanged.
                    if (locationManager.isProviderEnabled(provider)) locationManager.requestSingleUpdate(provider, this, null);
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return location;
    }

    public double getLatitude() {
        // getLocation returns the field itself, so the null test and the read below see the same
        // fix.
        return getLocation() == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return getLocation() == null ? 0 : location.getLongitude();
    }

    /**
     * Asks the user to turn location on, opening the location settings.
     */
    public void showSettingsAlert() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.textGpsSettingsTitle)
                .setMessage(R.string.textGpsSettingsMessage)
                .setPositiveButton(R.string.textGpsSettingsOpen, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings from the context given to the
                        // constructor.
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.textGpsSettingsCancel, null)
                .show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Replaces the stored fix with no comparison of times.
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
