/*
 * Shows a confirmation message chosen by OasApplication.successPage, applies the language in
 * Util.languageCode, and after 5000 ms opens the dashboard and finishes itself. Back presses are
 * ignored, so the timer is the only way this screen moves on.
 */
package com.group.AlMullaOAS.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.base.DashboardActivity;
import com.group.AlMullaOAS.base.OasApplication;
import com.group.AlMullaOAS.utility.Util;

public class SuccessActivity extends AppCompatActivity {

    private OasApplication mContext;
    private TextView tv_success,tv_title;
    private String success;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.showTransparentStatusbar(this);
        mContext = (OasApplication) getApplicationContext();
        setContentView(R.layout.activity_success);
        // Any code other than "ar" falls back to English.
        if( (Util.languageCode.equals("ar")) ){
            Util.setApplicationlanguage("ar", this);
        }
        else{
            Util.setApplicationlanguage("en", this);
        }
        initView();

        // Started on the main thread 5 s after creation. finish() takes this screen off the back
        // stack, so back from the dashboard does not return here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {

                    Intent intent = new Intent(SuccessActivity.this, DashboardActivity.class);
                    startActivity(intent);
                    finish();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }
        }, 5000);
    }

    private void initView() {

        tv_success = findViewById(R.id.tv_success);
        tv_title = findViewById(R.id.tv_title);
        setText();
    }

    /**
     * Does not call super, so the back key has no effect on this screen.
     */
    @Override
    public void onBackPressed() {
    }
    private void setText() {

        // successPage names the screen that led here; for example, "OrderTonerFragment" shows the
        // order-placed text. Only "RateDialog" also replaces the title. A value not listed leaves
        // both views with the layout's own text.
        if(mContext.successPage.equals("RequestServiceFragment")){
            tv_success.setText(getResources().getString(R.string.serviceReqSuccess));
        }
            else if(mContext.successPage.equals("AcceptFragment")){
            tv_success.setText(getResources().getString(R.string.contractAccept));

        }
        else if(mContext.successPage.equals("AcceptQuotationFragment")){
            tv_success.setText(getResources().getString(R.string.quotationAccept));

        }
        else if(mContext.successPage.equals("OrderTonerFragment")){
            tv_success.setText(getResources().getString(R.string.orderPlacedSuccess));

        }
        else if(mContext.successPage.equals("RateDialog")){
            tv_success.setText(getResources().getString(R.string.valueFeedBack));
            tv_title.setText(getResources().getString(R.string.thankYou));

        }
    }

}
