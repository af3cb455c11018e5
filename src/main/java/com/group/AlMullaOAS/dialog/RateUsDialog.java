/*
 * Collects an app rating in a full-screen dialog with a star bar; for ratings under 5 it also
 * shows a list of improvement reasons built by RateUsAdapter from DeclineText and a free-text box.
 * The adapter reports ticked reasons through checkedValue, which replaces the stored list. Submit
 * needs at least one star, then sends divCode, svrId, the rating, the text and the reasons through
 * ApiClient and reacts to the status in the observed LiveData. Status "2" opens
 * EmailMobileOtpVerificationDialog with this dialog as its last argument, and updateComponent
 * resubmits the values currently held.
 */
package com.group.AlMullaOAS.dialog;

import android.app.Dialog;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.activity.LoginActivity;
import com.group.AlMullaOAS.activity.SuccessActivity;
import com.group.AlMullaOAS.adapter.RateUsAdapter;
import com.group.AlMullaOAS.base.MainActivity;
import com.group.AlMullaOAS.model.DeclineText;
import com.group.AlMullaOAS.model.OtpVerification;
import com.group.AlMullaOAS.utility.Util;
import com.group.AlMullaOAS.webservice.ApiClient;

import java.util.ArrayList;

public class RateUsDialog extends Dialog implements Util.icheckedValue, Util.iUpdateComponent {

    public RatingBar rb_rateUs;
    public RecyclerView rv_rateUs;
    public TextInputEditText et_describe;
    private TextInputLayout il_describe;
    private TextView tv_submit;
    private LiveData<OtpVerification> rateUsSubmitLiveData;
    public MainActivity activity;
    /**
     * Starts at 0 and changes only through the rating bar listener; the submit guard reads it.
     */
    private float ratingUnit;
    /**
     * Empty until the adapter reports; each report assigns the adapter's list itself.
     */
    private ArrayList<String> checkedValue = new ArrayList<String>();
    private DeclineText response;
    private String svrId, divCode,backTag;
    private TextView tv_howImprove;


    public RateUsDialog(MainActivity activity, DeclineText response, String svrId, String divCode, String backTag) {
        super(activity);
        this.activity=activity;
        this.response = response;
        this.svrId = svrId;
        this.divCode = divCode;
        this.backTag = backTag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rateus);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        initView();
        setAdapter();
    }

    private void initView(){
        il_describe= findViewById(R.id.il_describe);
        rv_rateUs= findViewById(R.id.rv_rateUs);
        rb_rateUs=findViewById(R.id.rb_rateUs);
        et_describe= findViewById(R.id.et_describe);
        tv_submit= findViewById(R.id.tv_submit);
        tv_howImprove=findViewById(R.id.tv_howImprove);

        // A rating under 5, such as 4.5, shows the reasons, heading and text box, while 5.0 hides
        // them; hiding does not clear their contents.
        rb_rateUs.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                ratingUnit=rating;
                if (rating<5){
                    rv_rateUs.setVisibility(View.VISIBLE);
                    tv_howImprove.setVisibility(View.VISIBLE);
                    il_describe.setVisibility(View.VISIBLE);
                }else {
                    rv_rateUs.setVisibility(View.GONE);
                    tv_howImprove.setVisibility(View.GONE);
                    il_describe.setVisibility(View.GONE);
                }
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the user touches the bar the rating is 0, so Submit only shows the prompt.
                if (ratingUnit < 1) {
                    Toast.makeText(activity.getApplicationContext(),activity.getResources().getString(R.string.selectRating) , Toast.LENGTH_LONG).show();
                }else {
                    rateUsSubmit();
                }
            }
        });
    }

    public void setAdapter() {
        // The adapter gets this dialog as its icheckedValue callback, which is how ticked reasons
        // reach checkedValue.
        RateUsAdapter rateUsAdapter = new RateUsAdapter(activity, response, this);
        rv_rateUs.setLayoutManager(new LinearLayoutManager(activity));
        rv_rateUs.setItemAnimator(new DefaultItemAnimator());
        rv_rateUs.setAdapter(rateUsAdapter);
    }

    @Override
    public void checkedValue(ArrayList<String> checkedList) {
        checkedValue = checkedList;
    }

    private void rateUsSubmit(){
        // Text and reasons are sent as they stand, even when a 5-star rating has hidden them.
        rateUsSubmitLiveData=ApiClient.getInstance().rateUsSubmit(activity,divCode,svrId,ratingUnit,
                et_describe.getText().toString(),checkedValue);
        rateUsSubmitLiveData.observe(activity, new Observer<OtpVerification>() {
            @Override
            public void onChanged(@Nullable OtpVerification otpResponse) {
                if (otpResponse != null) {
                    try {
                        Util.showLog("RESPONSE",otpResponse.status+"???????????????");
                        // Status is compared as a string; a null status throws inside the try and
                        // is only logged.
                        if (otpResponse.status.equals("0")) {
                            Toast.makeText(activity.getApplicationContext(), otpResponse.message, Toast.LENGTH_LONG).show();
                        } else if (otpResponse.status.equals("1")) {
                            dismiss();
                            activity.startActivity(new Intent(activity, SuccessActivity.class));
                            // Sets successPage to "RateDialog" after SuccessActivity is started
                            // but before MainActivity finishes.
                            activity.mContext.successPage = "RateDialog";
                            activity.finish();
                        } else if (otpResponse.status.equals("2")) {
                            Toast.makeText(activity.getApplicationContext(), otpResponse.message, Toast.LENGTH_LONG).show();
                            // Status "2" keeps this dialog open under the verification dialog so
                            // the same rating can be submitted again.
                            EmailMobileOtpVerificationDialog otpVerificationDialog = new EmailMobileOtpVerificationDialog(activity, otpResponse.email_validation_required, otpResponse.phone_validation_required,
                                    otpResponse.mobile_number, otpResponse.email,RateUsDialog.this);
                            otpVerificationDialog.setCancelable(true);
                            otpVerificationDialog.show();
                        } else if (otpResponse.status.equals("3")) {
                            Toast.makeText(activity.getApplicationContext(), otpResponse.message, Toast.LENGTH_LONG).show();

                        } else if (otpResponse.status.equals("4")) {
                            dismiss();
                            // Status "4" removes the "LoginInfo" preference before returning to
                            // login, then finishes MainActivity.
                            Util.removePreference(activity.getApplicationContext(), "LoginInfo");
                            Toast.makeText(activity.getApplicationContext(), otpResponse.message, Toast.LENGTH_LONG).show();
                            activity.startActivity(new Intent(activity,LoginActivity.class));
                            activity.finish();
                        }else {
                            // Unknown statuses still show the server message.
                            Toast.makeText(activity.getApplicationContext(), otpResponse.message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    @Override
    public void updateComponent() {
        rateUsSubmit();
    }
}
