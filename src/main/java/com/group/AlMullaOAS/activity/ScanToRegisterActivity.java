/*
 * Lets a user scan a machine barcode and asks the server whether that machine can be registered.
 * Tapping the scan label or image checks the camera permission, then either starts the ZXing
 * scanner or requests the permission. The scan result comes back in onActivityResult, which
 * extracts the code and calls scanForRegistration. Status "1" passes the returned ScanMachine to
 * RegistrationActivity; any other status shows the server message. Both the back icon and the
 * system back button open LoginSignupActivity and finish this screen.
 */
package com.group.AlMullaOAS.activity;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.model.ScanMachine;
import com.group.AlMullaOAS.utility.Util;
import com.group.AlMullaOAS.webservice.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanToRegisterActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_header, tv_tapToScan;
    public Toolbar toolbar;
    private ImageView iv_back, iv_notiFication, iv_scan;
    private int REQUEST_CAMERA = 0;
    private IntentIntegrator intentIntegrator;
    private LiveData<ScanMachine> scanMachineLiveData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_to_register);

        if (Util.languageCode.equals("ar"))
            Util.setApplicationlanguage("ar", this);
        else
            Util.setApplicationlanguage("en", this);

        setToolbar();
        initView();
    }

    private void initView() {
        tv_tapToScan = findViewById(R.id.tv_tapToScan);
        iv_scan = findViewById(R.id.iv_scan);
        setOncliclListner();

    }

    private void setOncliclListner() {
        tv_tapToScan.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_scan.setOnClickListener(this);

    }

    private void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tv_header = findViewById(R.id.tv_header);
        tv_header.setText(getResources().getString(R.string.scanBarcode));
        iv_back = toolbar.findViewById(R.id.iv_back);
        iv_notiFication = findViewById(R.id.iv_notiFication);
        iv_notiFication.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                startActivity(new Intent(ScanToRegisterActivity.this, LoginSignupActivity.class));
                finish();
                break;
            case R.id.tv_tapToScan:
                cameraIntent();
                break;
            case R.id.iv_scan:
                cameraIntent();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(ScanToRegisterActivity.this, LoginSignupActivity.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for request codes that IntentIntegrator did not start,
        // so those results go to the superclass; getContents is null when the scan was cancelled,
        // and nothing happens then.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (result.getContents() != null) {
                try {
                    // A JSON payload sends only its "name" value; for example {"name":"X"} sends
                    // X. Text that is not JSON, or JSON without "name", throws JSONException and
                    // is sent unchanged.
                    JSONObject jObject = new JSONObject(result.getContents());
                    String aJsonString = jObject.getString("name").toString();
                    scanForRegistration(aJsonString);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Not JSON: use the raw scanned text
                    scanForRegistration(result.getContents().toString());
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void cameraIntent() {
        // When permission is missing, only the request is made; this method does not start the
        // scanner.
        if (Util.checkCameraPermission(getApplicationContext())) {
            startScan();
        } else {
            requestPermission();
        }

    }

    public void startScan() {
        intentIntegrator = new IntentIntegrator(this);
        // Limits decoding to one-dimensional barcode formats, so QR and other 2D codes are not
        // read.
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
        intentIntegrator.setPrompt(getResources().getString(R.string.barcodeScanPrompt));
        // Camera index 0 is the first camera the device reports.
        intentIntegrator.setCameraId(0);
        intentIntegrator.setBarcodeImageEnabled(true);
        intentIntegrator.setOrientationLocked(false);
        intentIntegrator.setBeepEnabled(true);
        intentIntegrator.initiateScan();
    }

    private void requestPermission() {
        Util.requestCameraPermission(this, REQUEST_CAMERA);
    }

    private void scanForRegistration(String barcodeString) {
        // Each scan creates a fresh LiveData and a new observer bound to this activity.
        scanMachineLiveData = ApiClient.getInstance().scanMachineForRegistration(this, barcodeString);
        scanMachineLiveData.observe(ScanToRegisterActivity.this, new Observer<ScanMachine>() {
            @Override
            public void onChanged(ScanMachine scanMachine) {
                if (scanMachine != null) {
                    try {
                        if (scanMachine.status.equals("0")) {
                            Toast.makeText(getApplicationContext(), scanMachine.message, Toast.LENGTH_LONG).show();

                        } else if (scanMachine.status.equals("1")) {
                            Intent mIntent = new Intent(ScanToRegisterActivity.this, RegistrationActivity.class);
                            // Uses the same "machineDetails" key that RegistrationActivity reads;
                            // finish() keeps this scan screen off the back stack.
                            mIntent.putExtra("machineDetails", scanMachine);
                            startActivity(mIntent);
                            finish();
                        } else if (scanMachine.status.equals("2")) {
                            Toast.makeText(getApplicationContext(), scanMachine.message, Toast.LENGTH_LONG).show();
                        } else if (scanMachine.status.equals("3")) {
                            Toast.makeText(getApplicationContext(), scanMachine.message, Toast.LENGTH_LONG).show();

                        } else if (scanMachine.status.equals("4")) {
                            Toast.makeText(getApplicationContext(), scanMachine.message, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), scanMachine.message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // Catches, among others, a null status, so a malformed reply prints a
                        // stack trace and shows nothing.
                        e.printStackTrace();
                    }

                }
            }
        });


    }
}
