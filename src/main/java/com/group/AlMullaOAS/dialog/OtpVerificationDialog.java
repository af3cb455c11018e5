/*
 * Collects one-time codes for mobile and/or email verification in a full-screen dialog over
 * MainActivity; two string flags from the caller decide which inputs apply. setVisibility shows
 * the matching fields, and Verify sends the codes through ApiClient and observes the reply with
 * the activity as lifecycle owner. Status "1" dismisses and calls iUpdateComponent.updateComponent
 * so the caller can continue, and status "4" opens LoginActivity and finishes MainActivity. Cancel
 * and back both dismiss and push a fresh HomeFragment, so leaving the dialog also leaves the
 * screen that opened it.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.activity.LoginActivity;
import com.group.AlMullaOAS.base.MainActivity;
import com.group.AlMullaOAS.fragment.HomeFragment;
import com.group.AlMullaOAS.model.OtpVerification;
import com.group.AlMullaOAS.utility.Util;
import com.group.AlMullaOAS.webservice.ApiClient;

public class OtpVerificationDialog extends Dialog implements View.OnClickListener{

    private TextInputLayout il_mobileOtp,il_emailOtp;
    private TextInputEditText et_mobileOtp,et_emailOtp;
    /**
     * Only the exact string "true" counts as required; any other value means not required.
     */
    private String email_validation_required,phone_validation_required;
    /**
     * Run once, after the server reports status "1".
     */
    private Util.iUpdateComponent iUpdateComponent;
    private TextView tv_cancel,tv_verify;
    private MainActivity activity;
    /**
     * Replaced by each Verify press; the observer is attached to the new instance.
     */
    private LiveData<OtpVerification> otpVerificationLiveData;

    public OtpVerificationDialog(MainActivity activity, String email_validation_required,
                                 String phone_validation_required, Util.iUpdateComponent iUpdateComponent) {
        super(activity);
        this.activity=activity;
        this.email_validation_required=email_validation_required;
        this.phone_validation_required=phone_validation_required;
        this.iUpdateComponent=iUpdateComponent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_otp_verification);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView(){
        il_mobileOtp= findViewById(R.id.il_mobileOtp);
        il_emailOtp= findViewById(R.id.il_emailOtp);
        et_mobileOtp= findViewById(R.id.et_mobileOtp);
        et_emailOtp= findViewById(R.id.et_emailOtp);
        tv_cancel= findViewById(R.id.tv_cancel);
        tv_verify= findViewById(R.id.tv_verify);
        // The chain initView, then setOnClickListner, then setVisibility runs only after every
        // view has been found.
        setOnClickListner();
    }

    private void setOnClickListner(){
        tv_cancel.setOnClickListener(this);
        tv_verify.setOnClickListener(this);
        setVisibility();
    }

    @Override
    public void onClick(View v) {
        int id =v.getId();
        switch (id){
            case R.id.tv_cancel:
                dismiss();
                // Cancelling replaces the current screen with a new HomeFragment rather than only
                // closing the dialog.
                HomeFragment homeFragment = new HomeFragment();
                activity.pushFragments(homeFragment, true, "HomeFragment", false);
                break;

            case R.id.tv_verify:
                setValidation();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        dismiss();
        HomeFragment homeFragment = new HomeFragment();
        activity.pushFragments(homeFragment, true, "HomeFragment", false);
    }

    private void setVisibility(){
        try {
            // If neither flag is "true", no branch runs and both fields keep their layout
            // visibility; a null flag throws in equals, which is only logged, again leaving the
            // layout defaults.
            if (email_validation_required.equals("true")&&phone_validation_required.equals("true")){
                il_mobileOtp.setVisibility(View.VISIBLE);
                il_emailOtp.setVisibility(View.VISIBLE);
            }else if (email_validation_required.equals("true")){
                il_mobileOtp.setVisibility(View.GONE);
                il_emailOtp.setVisibility(View.VISIBLE);
            }else if (phone_validation_required.equals("true")){
                il_mobileOtp.setVisibility(View.VISIBLE);
                il_emailOtp.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setValidation(){
        // Verify goes straight to the server call with no local checks on the fields.
        validateMobileOTP();
    }

    private void validateMobileOTP(){
        // The code is sent as typed, without trimming or a length check. Only a mobile code has a
        // check of its own; an email code goes to the combined check ("2" email, "3" both).
        boolean email = "true".equals(email_validation_required), mobile = "true".equals(phone_validation_required);
        // For example, email "true" with phone "false" sends ("", emailCode, "2"), both "true"
        // sends (mobileCode, emailCode, "3"), and any non-"true" email flag sends the mobile field
        // alone, even when the phone flag is not "true".
        otpVerificationLiveData = !email ? ApiClient.getInstance().validateMobileOtp(activity,et_mobileOtp.getText().toString())
                : ApiClient.getInstance().validateMobileEmail(activity, mobile ? et_mobileOtp.getText().toString() : "",
                        et_emailOtp.getText().toString(), mobile ? "3" : "2");
        otpVerificationLiveData.observe(activity, new Observer<OtpVerification>() {
            @Override
            public void onChanged(@Nullable OtpVerification otpVerification) {
                // A null reply is ignored; a null status throws inside the try and is only logged.
                if (otpVerification != null) {
                    try {
                        if (otpVerification.status.equals("0")) {
                            Toast.makeText(activity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                        } else if (otpVerification.status.equals("1")) {
                            Toast.makeText(activity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                            // Dismissed before the callback runs, so the caller continues with the
                            // dialog already closed.
                            dismiss();
                            iUpdateComponent.updateComponent();
                        } else if (otpVerification.status.equals("2")) {
                            Toast.makeText(activity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();

                        } else if (otpVerification.status.equals("3")) {
                            Toast.makeText(activity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                        } else if (otpVerification.status.equals("4")) {
                            Toast.makeText(activity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                            // Status "4" returns to login and finishes MainActivity.
                            activity.startActivity(new Intent(activity,LoginActivity.class));
                            activity.finish();
                        } else {
                            // Unknown statuses still show the server message.
                            Toast.makeText(activity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
