/*
 * Dialog that collects one-time codes sent to the user's phone, email or both. Two "true"/"false"
 * flags from the caller decide which sections show and which validation type goes to the server:
 * "3" for both, "2" for email only, "1" for phone only. Tapping the phone or email label opens
 * ChangeEmailMobileDialog, which calls changeMobileEmail back to redraw the labels. The resend
 * links ask ApiClient for new codes. Every reply is observed with the host activity as owner:
 * status "1" on validation closes the dialog and calls iUpdateComponent, and "4" clears the saved
 * login and returns to the login screen.
 */
package com.group.AlMullaOAS.dialog;

import android.app.Dialog;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.activity.LoginActivity;
import com.group.AlMullaOAS.base.MainActivity;
import com.group.AlMullaOAS.base.OasApplication;
import com.group.AlMullaOAS.fragment.HomeFragment;
import com.group.AlMullaOAS.model.OtpVerification;
import com.group.AlMullaOAS.utility.Util;
import com.group.AlMullaOAS.webservice.ApiClient;

/**
 * Implements Util.ichangeMobileEmail so it can pass itself to ChangeEmailMobileDialog and receive
 * the edited value.
 */
public class EmailMobileOtpVerificationDialog extends Dialog implements
        android.view.View.OnClickListener,Util.ichangeMobileEmail {
    private MainActivity activity;
    private TextView tv_cancel, tv_emailResend, tv_mobileResend, tv_verify,tv_phNo,tv_emailId;
    private RelativeLayout rl_mobile, rl_email;
    private TextInputLayout il_emailOtp, il_mobileOtp;
    private TextInputEditText et_mobileOtp, et_emailOtp;
    /**
     * Each request method replaces its field with the newest LiveData, while earlier observers
     * stay attached to the activity.
     */
    private LiveData<OtpVerification> otpVerificationLiveData;
    private LiveData<OtpVerification> resendMobileOtpLiveData;
    private LiveData<OtpVerification> resendEmailOtpLiveData;

    /**
     * Flags are matched against the literal "true"; any other value counts as not required. phNo
     * and email are the values shown on the labels, and changeMobileEmail can replace them.
     */
    private String email_validation_required, phone_validation_required,phNo,email;
    /**
     * Runs only after validation returns status "1", once the dialog is dismissed.
     */
    private Util.iUpdateComponent iUpdateComponent;
    /**
     * Application object, set in onCreate. It is read for backPressTag on cancel and passed when
     * clearing the saved login.
     */
    public OasApplication mContext;


    public EmailMobileOtpVerificationDialog(@NonNull MainActivity context, String email_validation_required,
                                            String phone_validation_required,String phNo,String email, Util.iUpdateComponent iUpdateComponent) {
        super(context);
        this.activity = context;
        this.email_validation_required = email_validation_required;
        this.phone_validation_required = phone_validation_required;
        this.phNo = phNo;
        this.email = email;
        this.iUpdateComponent = iUpdateComponent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Transparent full-screen window so the layout draws its own panel. The no-title feature
        // is requested before setContentView.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_email_mobile_otp_verification);
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Set before any view can be clicked, since cancel reads backPressTag from it.
        mContext = (OasApplication) activity.getApplicationContext();
        initView();
    }

    private void initView() {
        rl_email = findViewById(R.id.rl_email);
        rl_mobile = findViewById(R.id.rl_mobile);
        tv_verify = findViewById(R.id.tv_verify);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_phNo = findViewById(R.id.tv_phNo);
        tv_emailId = findViewById(R.id.tv_emailId);
        tv_mobileResend = findViewById(R.id.tv_mobileResend);
        tv_emailResend = findViewById(R.id.tv_emailResend);
        et_mobileOtp = findViewById(R.id.et_mobileOtp);
        et_emailOtp = findViewById(R.id.et_emailOtp);
        il_emailOtp = findViewById(R.id.il_emailOtp);
        il_mobileOtp = findViewById(R.id.il_mobileOtp);
        // Listeners are set first, then section visibility, then the labels. setHtml reads the
        // phNo and email set by the constructor.
        setOnClickListner();
        setVisibility();
        setHtml();
    }

    /**
     * Builds each label as the value, four spaces and a green change word, and renders it with
     * Html.fromHtml. The word is Arabic when Util.languageCode is "ar" and English otherwise. It
     * runs again after each edit.
     */
    private void setHtml() {
        try {
            String change = "";
            if (Util.languageCode.equals("ar")) {
                change = "<font color='#008300'>"+"" + "تغيير" + "</font>";
            } else {
                change = "<font color='#008300'>"+"" + "CHANGE" + "</font>";
            }
            // Example: a phNo of "5550100" becomes "5550100    CHANGE", with only the last word in
            // green.
            tv_phNo.setText(Html.fromHtml(phNo + "    " + change));
            tv_emailId.setText(Html.fromHtml(email + "    " + change));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setOnClickListner() {
        tv_phNo.setOnClickListener(this);
        tv_emailId.setOnClickListener(this);
        tv_verify.setOnClickListener(this);
        tv_mobileResend.setOnClickListener(this);
        tv_emailResend.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    /**
     * Back is ignored, so the dialog closes only through Cancel, a verified code or session
     * expiry.
     */
    @Override
    public void onBackPressed() {
    }

    private void setVisibility() {
        try {
            // If neither flag is "true", no branch runs and both sections keep their layout
            // visibility. A null flag throws, and the exception is only logged.
            if (email_validation_required.equals("true") && phone_validation_required.equals("true")) {
                rl_email.setVisibility(View.VISIBLE);
                rl_mobile.setVisibility(View.VISIBLE);
            } else if (email_validation_required.equals("true")) {
                rl_mobile.setVisibility(View.GONE);
                rl_email.setVisibility(View.VISIBLE);

            } else if (phone_validation_required.equals("true")) {
                rl_mobile.setVisibility(View.VISIBLE);
                rl_email.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_phNo:

                // Passes this dialog as the callback, so a successful change redraws the label
                // here while this dialog stays open underneath.
                ChangeEmailMobileDialog phoneDialog = new ChangeEmailMobileDialog(activity,"phone",phNo,this);
                phoneDialog.setCancelable(true);
                phoneDialog.show();
                break;

            case R.id.tv_emailId:

                ChangeEmailMobileDialog emailDialog = new ChangeEmailMobileDialog(activity,"email",email,this);
                emailDialog.setCancelable(true);
                emailDialog.show();
                break;
            case R.id.tv_verify:
                setValidation();
                break;
            case R.id.tv_mobileResend:
                resendMobileOTP();
                break;
            case R.id.tv_emailResend:
                resendEmailOTP();
                break;
            case R.id.tv_cancel:
                // Cancel always dismisses. Unless backPressTag is "home", it also pushes a new
                // HomeFragment onto the activity.
                if (mContext.backPressTag.equals("home")){
                    dismiss();
                }else {
                    dismiss();
                    HomeFragment homeFragment = new HomeFragment();
                    activity.pushFragments(homeFragment, true, "HomeFragment", false);
                }

                break;

        }
    }

    /**
     * Example: with email "true" and phone "false", it sends "" as the mobile code, the typed
     * email code and type "2". When neither flag is "true", no request is made and the tap does
     * nothing.
     */
    private void setValidation() {
        if (email_validation_required.equals("true") && phone_validation_required.equals("true")) {
            validateMobileEmailOTP(et_mobileOtp.getText().toString(), et_emailOtp.getText().toString(), "3");
        } else if (email_validation_required.equals("true")) {
            validateMobileEmailOTP("", et_emailOtp.getText().toString(), "2");
        } else if (phone_validation_required.equals("true")) {
            validateMobileEmailOTP(et_mobileOtp.getText().toString(), "", "1");
        }
    }

    private void validateMobileEmailOTP(String mobileOtp, String emailOtp, String validationType) {
        // Codes are sent as typed, even when empty, and the reply is observed with the activity as
        // owner.
        otpVerificationLiveData = ApiClient.getInstance().validateMobileEmail(
                activity, mobileOtp, emailOtp, validationType);
        otpVerificationLiveData.observe(activity, new Observer<OtpVerification>() {
            @Override
            public void onChanged(@Nullable OtpVerification otpVerification) {
                // A null reply is ignored, leaving the dialog unchanged.
                if (otpVerification != null) {
                    try {
                        // "0", "2", "3" and unlisted statuses only toast the server message and
                        // keep the dialog open, so the code can be retyped.
                        if (otpVerification.status.equals("0")) {
                            Toast.makeText(activity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                        } else if (otpVerification.status.equals("1")) {
                            // Toast, dismiss, then the callback, so the caller refreshes its
                            // screen after this dialog is gone.
                            Toast.makeText(activity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                            dismiss();
                            iUpdateComponent.updateComponent();
                        } else if (otpVerification.status.equals("2")) {
                            Toast.makeText(activity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                        } else if (otpVerification.status.equals("3")) {
                            Toast.makeText(activity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                        } else if (otpVerification.status.equals("4")) {//Session Expires
                            // Session expiry: the dialog closes, the "LoginInfo" preference is
                            // removed through the application object, and the login screen
                            // replaces the host activity.
                            dismiss();
                            Util.removePreference(mContext, "LoginInfo");
                            Toast.makeText(activity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                            activity.startActivity(new Intent(activity, LoginActivity.class));
                            activity.finish();
                        } else {
                            Toast.makeText(activity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


    }

    /**
     * Asks the server to send a new phone code. Status "1" only shows the message, and the dialog
     * stays open for the code to be entered.
     */
    private void resendMobileOTP() {
        resendMobileOtpLiveData = ApiClient.getInstance().resendMobileOtp(
                activity);
        resendMobileOtpLiveData.observe(activity, new Observer<OtpVerification>() {
            @Override
            public void onChanged(@Nullable OtpVerification otpVerification) {
                if (otpVerification != null) {
                    try {
                        Util.showLog("MOBILEOTP STATUS>>>>", otpVerification.status+ ">>>>>>>>>>>>>>>>>>>");
                        if (otpVerification.status.equals("0")) {
                            Toast.makeText(activity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                        } else if (otpVerification.status.equals("1")) {
                            Toast.makeText(activity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();

                        } else if (otpVerification.status.equals("2")) {
                            Toast.makeText(activity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                        } else if (otpVerification.status.equals("3")) {
                            Toast.makeText(activity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                        } else if (otpVerification.status.equals("4")) {//Session Expires
                            dismiss();
                            Util.removePreference(mContext, "LoginInfo");
                            Toast.makeText(activity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                            activity.startActivity(new Intent(activity, LoginActivity.class));
                            activity.finish();
                        } else {
                            Toast.makeText(activity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Email counterpart of resendMobileOTP, with the same status handling.
     */
    private void resendEmailOTP() {
        resendEmailOtpLiveData = ApiClient.getInstance().resendEmailOtp(
                activity);
        resendEmailOtpLiveData.observe(activity, new Observer<OtpVerification>() {
            @Override
            public void onChanged(@Nullable OtpVerification otpVerification) {
                if (otpVerification != null) {
                    try {
                        Util.showLog("EmailOTP STATUS>>>>", otpVerification.status + ">>>>>>>>>>>>>>>>>>>");
                        if (otpVerification.status.equals("0")) {
                            Toast.makeText(activity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                        } else if (otpVerification.status.equals("1")) {
                            Toast.makeText(activity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();

                        } else if (otpVerification.status.equals("2")) {
                            Toast.makeText(activity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                        } else if (otpVerification.status.equals("3")) {
                            Toast.makeText(activity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                        } else if (otpVerification.status.equals("4")) {//Session Expires
                            dismiss();
                            Util.removePreference(mContext, "LoginInfo");
                            Toast.makeText(activity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                            activity.startActivity(new Intent(activity, LoginActivity.class));
                            activity.finish();
                        } else {
                            Toast.makeText(activity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Called by ChangeEmailMobileDialog after a successful change. The side that did not change
     * arrives as "" and keeps its value before the labels are redrawn.
     */
    @Override
    public void changeMobileEmail(String phNo,String email) {
        // Example: a mobile change calls this with the new number and "", so only phNo is replaced
        // and the email label keeps its text.
        if (!phNo.isEmpty()) this.phNo = phNo;
        if (!email.isEmpty()) this.email = email;
        setHtml();
    }
}
