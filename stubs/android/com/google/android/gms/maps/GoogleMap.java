/*
 * Plain stand-in for the Google Maps SDK's GoogleMap (the real SDK is a renderer that needs Google
 * Play services, which this machine lacks). It draws nothing; it keeps the markers it was given,
 * so they can be read back.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), options.getTitle());
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
    }

    public void clear() {
        markers.clear();
    }

    /** Stand-in only: the markers on the map now. */
    public List<Marker> getMarkers() {
        return markers;
    }
}
