/*
 * Shows one coordinate, read from the intent extras, on a MapView built in code, then marks it and
 * centres the camera once the map is ready. The activity forwards its lifecycle callbacks to the
 * MapView, as the Maps SDK requires when a MapView is used outside a fragment. On start and resume
 * it calls super first; on pause, stop and destroy it calls the MapView first.
 */
package com.naver.android.pholar.locationgallery;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Full-screen Google map of one location, opened from the location gallery's map page with the
 * "latitude" and "longitude" extras. The place is marked and centred at street level.
 */
public class GoogleMapViewActivity extends AppCompatActivity implements OnMapReadyCallback {

    private MapView mapView;
    private LatLng location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing extras default to 0, so an intent without them shows the point at latitude 0,
        // longitude 0.
        location = new LatLng(getIntent().getDoubleExtra("latitude", 0),
                getIntent().getDoubleExtra("longitude", 0));

        mapView = new MapView(this);
        setContentView(mapView);
        // mapView.onCreate must get the same bundle and run before getMapAsync, or the map is not
        // initialised when the callback is set.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // location is assigned in onCreate before getMapAsync, so it is set by the time this runs.
        map.addMarker(new MarkerOptions().position(location));
        // Zoom 15, as in the static map of the location gallery.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Puts the map's state into the same bundle that onCreate later hands back to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
}
