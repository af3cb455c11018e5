/*
 * Plain stand-in for the Google Maps SDK's OnMapReadyCallback (the real SDK is a renderer that needs
 * Google Play services, which this machine lacks).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
