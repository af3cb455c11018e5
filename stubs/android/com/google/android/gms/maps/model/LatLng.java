/*
 * Plain stand-in for the Google Maps SDK's LatLng (the real SDK is a renderer that needs Google Play
 * services, which this machine lacks).
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
