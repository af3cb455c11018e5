/*
 * Plain stand-in for the Google Maps SDK's Marker (the real SDK is a renderer that needs Google Play
 * services, which this machine lacks): a marker as it was added.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;

    public Marker(LatLng position, String title) {
        this.position = position;
        this.title = title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
