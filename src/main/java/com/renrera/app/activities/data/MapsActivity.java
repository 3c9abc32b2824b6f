/*
 * Lets the user pick one map point and hands it back to the caller. onCreate sets up the toolbar
 * and the confirm button, then asks the map fragment for its map asynchronously. onMapReady
 * installs the tap listener, which stores the point in pickedLatLng and redraws a single marker.
 * The confirm button reads that shared field, so it has an effect only after onMapReady has run
 * and the user has tapped the map.
 */
package com.renrera.app.activities.data;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renrera.app.R;
import com.renrera.app.constants.Constant;
import com.renrera.app.helpers.Fonts;
import com.renrera.app.helpers.Helpers;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Location picker for AddAdvertiseActivity. A tap on the map marks the point; Confirm returns it
 * as RESULT_OK with the double extras Constant.lat and Constant.lng. Up or Back returns
 * RESULT_CANCELED.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {
    Toolbar toolbar;
    FancyButton confirmLocation;
    /**
     * Last tapped point. It is null until the first tap and is written only by the map click
     * listener.
     */
    LatLng pickedLatLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lays the window out right to left or left to right from the app language.
        Helpers.mainDirections(this);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        setContentView(R.layout.activity_maps);

        toolbar = findViewById(R.id.toolbarMaps);
        confirmLocation = findViewById(R.id.btn_confirmLocation);

        // Clears the title the action bar would otherwise take from the activity label.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Shows the up arrow, whose press arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Fonts.applyFontToFancyButton(confirmLocation, this);
        confirmLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to confirm until a point is tapped.
                if (pickedLatLng == null) return;
                Intent intent = new Intent();
                // The point goes back as two separate doubles rather than a LatLng, so the caller
                // reads each with getDoubleExtra.
                intent.putExtra(Constant.lat, pickedLatLng.latitude);
                intent.putExtra(Constant.lng, pickedLatLng.longitude);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapPicker)).getMapAsync(this);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // googleMap is final so the listener can use it, and each tap overwrites the stored point.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                pickedLatLng = latLng;
                // Clearing first keeps at most one marker on the map, the latest pick.
                googleMap.clear();
                googleMap.addMarker(new MarkerOptions().position(latLng));
                // Centres on the pick at zoom level 15 without animation.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Items other than home fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
