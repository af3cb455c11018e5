/*
 * Asks for a phone number in a full-screen dialog opened from LoginActivity, checks it locally,
 * then requests a password-reset code through ApiClient. The reply comes back as LiveData observed
 * with the activity as lifecycle owner. Status "1" opens ForgetPasswordActivity with the number in
 * the "mobileNo" extra and closes the dialog, status "4" closes it, and every other status only
 * shows the server message.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.activity.ForgetPasswordActivity;
import com.group.AlMullaOAS.activity.LoginActivity;
import com.group.AlMullaOAS.model.OtpVerification;
import com.group.AlMullaOAS.webservice.ApiClient;

public class ForgetPwdDialog extends Dialog implements View.OnClickListener {

    /**
     * Wraps et_phNumber and displays its validation errors.
     */
    private TextInputLayout il_phNo;
    private TextInputEditText et_phNumber;
    private TextView tv_cancel,tv_ok;
    /**
     * Replaced by each reset request; the observer is attached to the new instance.
     */
    private LiveData<OtpVerification> forgetPwdLiveData;
    /**
     * Supplies resources, acts as the lifecycle owner for the observer and starts the next screen.
     */
    private LoginActivity activity;

    public ForgetPwdDialog(LoginActivity activity) {
        super(activity);
        this.activity=activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent background shows the layout's own shape, and the title feature is
        // requested before setContentView, as Android requires.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_forgetpassword);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView(){
        il_phNo= findViewById(R.id.il_phNo);
        et_phNumber= findViewById(R.id.et_phNumber);
        tv_cancel= findViewById(R.id.tv_cancel);
        tv_ok= findViewById(R.id.tv_ok);
        // Listeners are wired from inside initView, so onCreate needs only this one call.
        setOnClickListner();
    }

    private void setOnClickListner(){
        tv_cancel.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id =v.getId();
        switch (id){
            case R.id.tv_cancel:
                dismiss();
                break;

            case R.id.tv_ok:
                setValidation();
                break;
        }
    }

    private void setValidation(){
        // Empty text gets the "enter number" error, and fewer than 8 characters gets the "valid
        // number" error; for example "1234567" fails and "12345678" goes on to the request.
        if (TextUtils.isEmpty(et_phNumber.getText())){
            il_phNo.setError(activity.getResources().getString(R.string.enterPhNoValidation));
        }else if (et_phNumber.getText().length() < 8) {
            il_phNo.setError(activity.getResources().getString(R.string.validPhnoValidation));
        }else {
            forgetPwdOTP();
        }
        // Clears the error as soon as the user edits the number after a check.
        et_phNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Disabling the error also removes the space the layout reserved for the message.
                il_phNo.setErrorEnabled(false);
                il_phNo.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void forgetPwdOTP(){
        // The number is sent exactly as typed, with no trimming.
        forgetPwdLiveData= ApiClient.getInstance().forgetPwdOtp(activity,et_phNumber.getText().toString());
        // Tied to the activity's lifecycle, so results are delivered only while it is active and
        // the observer is removed when it is destroyed.
        forgetPwdLiveData.observe(activity, new Observer<OtpVerification>() {
            @Override
            public void onChanged(@Nullable OtpVerification otpResponse) {

                // A null result is ignored and the dialog stays open.
                if (otpResponse != null) {
                    try {
                        // Status is compared as a string; a null status throws, and the catch
                        // below only logs it.
                        if (otpResponse.status.equals("0")) {

                            Toast.makeText(activity.getApplicationContext(), otpResponse.message, Toast.LENGTH_LONG).show();
                        } else if (otpResponse.status.equals("1")) {
                            Toast.makeText(activity.getApplicationContext(), otpResponse.message, Toast.LENGTH_LONG).show();

                            Intent intent =new Intent(activity, ForgetPasswordActivity.class);
                            // The number is read from the field again when the reply arrives, not
                            // taken from the request.
                            intent.putExtra("mobileNo",et_phNumber.getText().toString());
                            activity.startActivity(intent);
                            // Dismissed after the reset screen is started, so the next screen
                            // opens on top of the login activity.
                            dismiss();

                        } else if (otpResponse.status.equals("2")) {

                            Toast.makeText(activity.getApplicationContext(), otpResponse.message, Toast.LENGTH_LONG).show();
                        } else if (otpResponse.status.equals("3")) {
                            Toast.makeText(activity.getApplicationContext(), otpResponse.message, Toast.LENGTH_LONG).show();

                        } else if (otpResponse.status.equals("4")) {
                            Toast.makeText(activity.getApplicationContext(), otpResponse.message, Toast.LENGTH_LONG).show();
                            // Status "4" shows the message and closes the dialog without
                            // navigating.
                            dismiss();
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
}
