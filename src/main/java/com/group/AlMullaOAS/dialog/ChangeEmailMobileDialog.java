/*
 * Dialog that edits either the user's mobile number or email address, chosen by a mode string from
 * the caller. In "email" mode the email field is shown, and in "phone" mode the phone field; each
 * is prefilled with the current value. Tapping OK sends the edited value to ApiClient and observes
 * the returned LiveData with the host activity as lifecycle owner. Status "1" closes the dialog
 * and reports the new value through Util.ichangeMobileEmail, "4" ends the session and returns to
 * login, and every other status only shows the server message as a toast.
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
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.activity.LoginActivity;
import com.group.AlMullaOAS.base.MainActivity;
import com.group.AlMullaOAS.model.OtpVerification;
import com.group.AlMullaOAS.utility.Util;
import com.group.AlMullaOAS.webservice.ApiClient;

public class ChangeEmailMobileDialog extends Dialog implements
        android.view.View.OnClickListener {

    /**
     * Host activity: it gives the dialog its context, owns the lifecycle of every LiveData
     * observer and is finished on session expiry.
     */
    private MainActivity activity;
    private TextView tv_cancel,tv_ok,tv_change;
    private TextInputLayout il_email, il_phNo;
    private TextInputEditText et_phNumber, et_emailId;
    private LiveData<OtpVerification> changeMobileEmailLiveData;
    /**
     * Phone or email placed in the field when the dialog opens. It is not updated after a change.
     */
    private String mobileEmail;
    /**
     * Mode string chosen by the caller; setVisibility only recognises "email" and "phone".
     */
    private String viewVisibility;
    /**
     * Receives the new value on status "1". For a mobile change the phone goes in the first
     * argument, and for an email change the email goes in the second, with "" in the other slot.
     */
    private Util.ichangeMobileEmail iChangeMobileEmail;

    public ChangeEmailMobileDialog(MainActivity context,String viewVisibility,String mobileEmail,Util.ichangeMobileEmail iChangeMobileEmail) {
        super(context);
        this.activity = context;
        this.viewVisibility = viewVisibility;
        this.mobileEmail = mobileEmail;
        this.iChangeMobileEmail = iChangeMobileEmail;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent background lets the layout draw its own panel, and the window is
        // stretched to the full screen. The no-title feature is requested before setContentView,
        // as Android requires for window features.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_mobile_email_change);
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {
        tv_ok=findViewById(R.id.tv_ok);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_change=findViewById(R.id.tv_change);
        il_phNo=findViewById(R.id.il_phNo);
        il_email=findViewById(R.id.il_email);
        et_phNumber=findViewById(R.id.et_phNumber);
        et_emailId=findViewById(R.id.et_emailId);

        // Listener setup also fills the form through setVisibility, so the views must be found
        // first.
        setOnClickListner();
    }

    private void setOnClickListner() {
        tv_cancel.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        setVisibility();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_ok:
                // Any mode other than "email" is sent as a mobile change, including one that
                // setVisibility did not recognise.
                if (viewVisibility.equals("email")){
                    changeEmail();
                }else {
                    changeMobile();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    /**
     * A mode that is neither "email" nor "phone" changes nothing, so both fields keep the
     * visibility set in the layout. A null mode throws, and the exception is only logged.
     */
    private void setVisibility() {
        try {
            if (viewVisibility.equals("email")){
                tv_change.setText(activity.getResources().getString(R.string.changeEmail));
                il_phNo.setVisibility(View.GONE);
                il_email.setVisibility(View.VISIBLE);
                et_emailId.setText(mobileEmail);
            }else if (viewVisibility.equals("phone")){
                tv_change.setText(activity.getResources().getString(R.string.changeMobile));
                il_phNo.setVisibility(View.VISIBLE);
                il_email.setVisibility(View.GONE);
                et_phNumber.setText(mobileEmail);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void changeMobile() {
        // Each tap starts a new request and attaches a new observer, and the field keeps only the
        // latest LiveData. Observers bound to the activity can still deliver after the dialog is
        // dismissed.
        changeMobileEmailLiveData = ApiClient.getInstance().changeMobile(
                activity, et_phNumber.getText().toString());
        changeMobileEmailLiveData.observe(activity, new Observer<OtpVerification>() {
            @Override
            public void onChanged(@Nullable OtpVerification otpVerification) {
                if (otpVerification != null) {
                    try {
                        // Statuses are compared as strings. "0", "2", "3" and any unlisted value
                        // only show the server message and leave the dialog open for another try.
                        if (otpVerification.status.equals("0")) {
                            Toast.makeText(activity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                        } else if (otpVerification.status.equals("1")) {
                            // The dialog closes before the callback runs. The callback gets the
                            // number read from the field again and "" for the email, so the caller
                            // keeps its email.
                            dismiss();
                            iChangeMobileEmail.changeMobileEmail(et_phNumber.getText().toString(), "");
                            Toast.makeText(activity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();

                        } else if (otpVerification.status.equals("2")) {
                            Toast.makeText(activity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                        } else if (otpVerification.status.equals("3")) {
                            Toast.makeText(activity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                        } else if (otpVerification.status.equals("4")) {//Session Expires
                            dismiss();
                            Util.removePreference(activity.getApplicationContext(), "LoginInfo");
                            Toast.makeText(activity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                            // On session expiry, the saved login is removed, the login screen is
                            // started and the host activity is finished, leaving this screen stack.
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

    private void changeEmail() {
        // Same flow as changeMobile, but the email field is sent and reported.
        changeMobileEmailLiveData = ApiClient.getInstance().changeEmail(
                activity, et_emailId.getText().toString());
        changeMobileEmailLiveData.observe(activity, new Observer<OtpVerification>() {
            @Override
            public void onChanged(@Nullable OtpVerification otpVerification) {
                if (otpVerification != null) {
                    try {
                        if (otpVerification.status.equals("0")) {
                            Toast.makeText(activity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                        } else if (otpVerification.status.equals("1")) {
                            dismiss();
                            // The email goes in the second argument, with "" for the phone so the
                            // caller keeps its number.
                            iChangeMobileEmail.changeMobileEmail("",et_emailId.getText().toString());
                            Toast.makeText(activity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                        } else if (otpVerification.status.equals("2")) {
                            Toast.makeText(activity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                        } else if (otpVerification.status.equals("3")) {
                            Toast.makeText(activity.getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                        } else if (otpVerification.status.equals("4")) {//Session Expires
                            dismiss();
                            Util.removePreference(activity.getApplicationContext(), "LoginInfo");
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

}
