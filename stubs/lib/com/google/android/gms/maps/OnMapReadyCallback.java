// Stand-in for the Google Maps Android API: OnMapReadyCallback, told by SupportMapFragment.getMapAsync
// (on the main looper) when its GoogleMap can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
