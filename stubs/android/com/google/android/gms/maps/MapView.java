/*
 * Plain stand-in for the Google Maps SDK's MapView. The real one is a map renderer that needs Google
 * Play services, which this machine lacks; this view draws nothing and hands out one GoogleMap that
 * keeps what it is given. Only the members MapsActivity calls are here.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }
}
