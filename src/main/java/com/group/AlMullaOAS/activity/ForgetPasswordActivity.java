/*
 * Resets the password using an OTP, for the mobile number passed in the launching intent under
 * "mobileNo". onCreate applies the stored app language, reads the number, then calls setToolbar
 * and initView; setToolbar must come first because the listener setup in initView uses iv_back,
 * which setToolbar looks up. Submitting runs setValidation, which marks bad fields on their input
 * layouts and calls forgetPassword only while isInvalid is false. forgetPassword sends the number,
 * OTP and both passwords, shows the server message, and closes the screen on status "1".
 */
package com.group.AlMullaOAS.activity;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.model.OtpVerification;
import com.group.AlMullaOAS.utility.Util;
import com.group.AlMullaOAS.webservice.ApiClient;

public class ForgetPasswordActivity extends AppCompatActivity implements View.OnClickListener{
    public Toolbar toolbar;
    private TextView tv_header;
    private ImageView iv_back,iv_notiFication;
    private TextView tv_submit;
    private EditText et_otp,et_newPwd,et_confirmPwd;
    private TextInputLayout il_confirmPwd,il_newPwd,il_otp;
    // true while some field has failed validation
    private Boolean isInvalid=false;
    private String mobileNo;
    private LiveData<OtpVerification> forgetPwdLiveData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        // Only "ar" selects Arabic; every other language code falls back to English.
        if(Util.languageCode.equals("ar")){
            Util.setApplicationlanguage("ar",this);
        }
        else{
            Util.setApplicationlanguage("en",this);
        }

        try {
            // getStringExtra gives null when the extra is absent, so mobileNo can be null and is
            // sent as is.
            mobileNo=getIntent().getStringExtra("mobileNo");

        }
        catch (Exception e){
            e.printStackTrace();
        }

        setToolbar();
        initView();
    }
    private void initView(){
        tv_submit=findViewById(R.id.tv_submit);
        et_otp=findViewById(R.id.et_otp);
        et_newPwd=findViewById(R.id.et_newPwd);
        et_confirmPwd=findViewById(R.id.et_confirmPwd);
        il_confirmPwd=findViewById(R.id.il_confirmPwd);
        il_newPwd=findViewById(R.id.il_newPwd);
        il_otp=findViewById(R.id.il_otp);

        setOncliclListner();
    }
    private void setOncliclListner(){
        tv_submit.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }
    private void setToolbar(){
        toolbar= findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tv_header= findViewById(R.id.tv_header);
        tv_header.setText(getResources().getString(R.string.resetPwd));
        iv_back =  findViewById(R.id.iv_back);
        iv_notiFication =  findViewById(R.id.iv_notiFication);
        // INVISIBLE hides the notification icon but keeps its space in the toolbar layout.
        iv_notiFication.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Calls the superclass back handling directly, so the activity is left as on a
                // normal back press.
                super.onBackPressed();
                break;
            case R.id.tv_submit:
                setValidation();
                break;
        }
    }
    private void setValidation() {

        // An empty OTP gets one message, and a non-empty OTP shorter than four characters gets
        // another; for example "123" fails and "1234" passes.
        if (TextUtils.isEmpty(et_otp.getText().toString())) {
            il_otp.setErrorEnabled(true);
            il_otp.setError(getResources().getString(R.string.enterOtpValidation));
            isInvalid = true;
        }
        else if (et_otp.getText().length() < 4) {
            il_otp.setError(getResources().getString(R.string.enterValidOtp));
            isInvalid = true;
        }

        if (TextUtils.isEmpty(et_newPwd.getText().toString())) {
            il_newPwd.setErrorEnabled(true);
            il_newPwd.setError(getResources().getString(R.string.enterPwdValidation));
            isInvalid = true;
        }
        if (TextUtils.isEmpty(et_confirmPwd.getText().toString())) {
            il_confirmPwd.setErrorEnabled(true);
            il_confirmPwd.setError(getResources().getString(R.string.enterConfirmPwdValidation));
            isInvalid = true;
        }
        // Two empty passwords count as equal, so only the empty-field errors show. When only the
        // confirm field is empty, this mismatch message replaces its empty-field message.
        if (!et_newPwd.getText().toString().equals(et_confirmPwd.getText().toString())) {
            il_confirmPwd.setFocusable(true);
            il_confirmPwd.setError(getResources().getString(R.string.pwd_mismatch));
            isInvalid = true;
        }
        // These watchers are added again on every submit, so repeated submits stack identical
        // watchers. Typing in any field clears that field's error and sets isInvalid back to false
        // for the whole form.
        et_otp.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                il_otp.setErrorEnabled(false);
                il_otp.setError("");
                isInvalid = false;
            }

        });

        et_newPwd.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                il_newPwd.setErrorEnabled(false);
                il_newPwd.setError("");
                isInvalid = false;
            }

        });
        et_confirmPwd.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                il_confirmPwd.setErrorEnabled(false);
                il_confirmPwd.setError("");
                isInvalid = false;
            }

        });

        // isInvalid stays true after a failed check until the user types in a field, so pressing
        // submit again without editing sends nothing.
        if(!isInvalid){
            forgetPassword();
        }
    }

    private void forgetPassword() {
        // The values are read from the fields at the moment of sending, and confirm is sent along
        // with the new password.
        forgetPwdLiveData = ApiClient.getInstance().forgetPassword(ForgetPasswordActivity.this,mobileNo,et_otp.getText().toString(),et_newPwd.getText().toString(),et_confirmPwd.getText().toString());
        forgetPwdLiveData.observe(ForgetPasswordActivity.this, new Observer<OtpVerification>() {
            @Override
            public void onChanged(OtpVerification otpVerification) {
                if (otpVerification != null) {
                    try{
                        // The status field is read directly; a null status throws and is only
                        // logged by the catch below. Statuses "0", "2", "3", "4" and any other
                        // value just show the message and keep the screen open, and only "1" also
                        // finishes it.
                        if(otpVerification.status.equals("0")){
                            Toast.makeText(getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                        }
                        else if(otpVerification.status.equals("1")){
                            Toast.makeText(getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                            finish();
                        }
                        else if(otpVerification.status.equals("2")){
                            Toast.makeText(getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                        }
                        else if(otpVerification.status.equals("3")){
                            Toast.makeText(getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                        }
                        else if(otpVerification.status.equals("4")){
                            Toast.makeText(getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                        }
                        else{
                            Toast.makeText(getApplicationContext(), otpVerification.message, Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        });
    }
}
