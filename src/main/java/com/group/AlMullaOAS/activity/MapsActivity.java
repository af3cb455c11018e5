/*
 * Shows one marker at the engineer's position for the call named in the "callnum" extra. onCreate
 * passes the saved state to the MapView and asks for the GoogleMap asynchronously, and onMapReady
 * keeps it in googleMap. Each onResume calls getEngineerPosition. Its observer draws the first
 * CallsData with showEngineer on status "1". On "4" it clears LoginInfo and sends the user to
 * LoginActivity, and on any other status it shows the message. The MapView gets its lifecycle
 * calls forwarded from onCreate, onResume, onPause and onDestroy.
 */
package com.group.AlMullaOAS.activity;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.model.CallsData;
import com.group.AlMullaOAS.model.CallsResponseModel;
import com.group.AlMullaOAS.utility.Util;
import com.group.AlMullaOAS.webservice.ApiClient;

/**
 * Shows the engineer's position for the call in the "callnum" extra as a marker, fetched through
 * latLngList each time the screen shows.
 */
public class MapsActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback {

    public Toolbar toolbar;
    private ImageView iv_back;
    private TextView tv_header;
    private MapView mapView;
    private GoogleMap googleMap;
    /**
     * Read once in onCreate and sent with every position request.
     */
    private String callnum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        callnum = getIntent().getStringExtra("callnum");
        setToolbar();
        initView(savedInstanceState);
    }

    private void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tv_header = findViewById(R.id.tv_header);
        tv_header.setText(getResources().getString(R.string.mapHeader));
        iv_back = toolbar.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
    }

    private void initView(Bundle savedInstanceState) {
        mapView = findViewById(R.id.mapView);
        // A MapView needs each lifecycle call forwarded, starting with onCreate and the saved
        // bundle.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // The position is fetched on every resume, so coming back to the screen refreshes the
        // marker.
        getEngineerPosition();
    }

    @Override
    protected void onPause() {
        // Forwarded before super, the reverse of the order used in onResume.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    private void getEngineerPosition() {
        ApiClient.getInstance().latLngList(this, callnum).observe(this, new Observer<CallsResponseModel>() {
            @Override
            public void onChanged(CallsResponseModel model) {
                if (model != null) {
                    try {
                        // The status is compared through its String.valueOf text, so "1" matches
                        // whatever type getStatus returns.
                        if (String.valueOf(model.getStatus()).equals("1")) {
                            // Only the first entry of the data list is drawn.
                            showEngineer(model.getData().get(0));
                        } else if (String.valueOf(model.getStatus()).equals("4")) {
                            // Status "4" ends the session: the stored login is removed and the
                            // user must log in again.
                            Util.removePreference(getApplicationContext(), "LoginInfo");
                            Toast.makeText(MapsActivity.this, String.valueOf(model.getMessage()), Toast.LENGTH_LONG).show();
                            startActivity(new Intent(MapsActivity.this, LoginActivity.class));
                            finish();
                        } else {
                            Toast.makeText(MapsActivity.this, String.valueOf(model.getMessage()), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void showEngineer(CallsData data) {
        // Latitude and longitude come as strings; a value that doesn't parse throws, and the
        // caller's catch only prints the trace.
        LatLng position = new LatLng(Double.parseDouble(data.getLat()), Double.parseDouble(data.getLng()));
        // Clearing first keeps a single marker when the position is fetched again on a later
        // resume.
        googleMap.clear();
        googleMap.addMarker(new MarkerOptions().position(position).title(getResources().getString(R.string.mapEngineer)));
        // Centres on the marker at zoom 15, a street-level view.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
