/*
 * Shows the terms and conditions fetched through ApiClient.termsData as one block of text under a
 * fixed header, with a toolbar back button that closes the screen. initViews binds the views and
 * then starts the request. The LiveData observer turns a status of "1" into text and shows any
 * other status in a toast. onClick also handles a pay button by opening PaymentWebViewActivity
 * with a fixed "url" extra.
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

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.dialog.FeedbackDialog;
import com.group.AlMullaOAS.model.TnCDataModel;
import com.group.AlMullaOAS.webservice.ApiClient;

public class TnCActivity extends BaseActivity implements View.OnClickListener {
private ImageView iv_back;
private Toolbar toolbar;
private TextView tv_header,tc;
private FeedbackDialog feedbackDialog;
private LiveData<TnCDataModel> tnCLiveData;
/**
 * Accumulates the joined term descriptions. It starts empty.
 */
private String txt="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tndc);
        initViews();


    }

    private void initViews() {
        tc=findViewById(R.id.tnnc);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        iv_back = toolbar.findViewById(R.id.iv_back);
        tv_header = findViewById(R.id.tv_header);
        tv_header.setText("Terms and Conditions");
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        scannedItemList();

    }

    private void scannedItemList() {

        // Because this activity is the lifecycle owner, results are delivered only while it is
        // started, and the observer is dropped when it is destroyed.
        tnCLiveData = ApiClient.getInstance().termsData(this);
        tnCLiveData.observe(this, new Observer<TnCDataModel>() {
            @Override
            public void onChanged(TnCDataModel tnCDataModel) {
                // A null model is ignored. Exceptions raised while reading it are printed and
                // leave the text unchanged.
                if (tnCDataModel != null) {
                    try {
                        // String.valueOf lets the check compare the status by its text form,
                        // whatever its type.
                        if (String.valueOf(tnCDataModel.getStatus()).equals("0")) {
                            Toast.makeText(TnCActivity.this, String.valueOf(tnCDataModel.getStatus()), Toast.LENGTH_LONG).show();
                        } else if (String.valueOf(tnCDataModel.getStatus()).equals("1")) {
                          // Each item's text is followed by a blank line. For example,
                          // entries "A" and "B" give "A\n\nB\n\n".
                          for(int i=0;i<tnCDataModel.getData().size();i++){
                              txt= txt+tnCDataModel.getData().get(i).getCondDesc()+"\n\n";
                          }
                            tc.setText(txt);
                        } else {
                            Toast.makeText(TnCActivity.this, String.valueOf(tnCDataModel.getStatus()), Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        });
    }

    private void setData() {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.paybutton1:

                // The payment page address is passed under the "url" extra key.
                Intent i = new Intent(this,PaymentWebViewActivity.class);
                i.putExtra("url","https://pay.example/PaymentLinkAPITest/oas/makeKNETPay?trackId=13597202241OASM20943745&amount=10&batchNo=41&batchFyr=2022");
                startActivity(i);
                break;
        }
    }
}
