/*
 * Collects a user's registration details for a machine found by an earlier scan, checks them on
 * the device and submits them through ApiClient. onCreate reads the ScanMachine extra, builds the
 * toolbar, then binds the form and pre-fills business name, name and email from the scan data.
 * Tapping register runs setValidation, which marks each failing field on its TextInputLayout and
 * calls userRegistartion only if isInvalid ends false. The LiveData reply either stores the login
 * and opens the dashboard, or shows the server's message as a toast.
 */
package com.group.AlMullaOAS.activity;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.base.DashboardActivity;
import com.group.AlMullaOAS.model.Login;
import com.group.AlMullaOAS.model.ScanMachine;
import com.group.AlMullaOAS.utility.Util;
import com.group.AlMullaOAS.webservice.ApiClient;

public class RegistrationActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText et_yourName, et_email, et_mobile, et_newPwd, et_confirmPwd, et_businessName;
    private TextView tv_notYou, tv_register, tv_header;
    private TextInputLayout il_yourName, il_email, il_mobile, il_newPwd, il_confirmPwd, il_businessName;
    private boolean isInvalid = false;
    public Toolbar toolbar;
    private ImageView iv_back, iv_notiFication;
    /**
     * Filled from the "machineDetails" extra; it stays null if the extra is absent or the cast
     * fails, and setText then leaves the form empty.
     */
    private ScanMachine scanMachine;
    /**
     * Replaced on every submission, and each submission attaches one more observer bound to this
     * activity's lifecycle.
     */
    private LiveData<Login> userregistrationLiveData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        if (Util.languageCode.equals("ar"))
            Util.setApplicationlanguage("ar", this);
        else
            Util.setApplicationlanguage("en", this);

        // The order matters: setText, reached from initView, reads scanMachine, and
        // setOncliclListner uses iv_back, which only setToolbar assigns, so swapping these calls
        // would leave null fields.
        getDataFromIntent();
        setToolbar();
        initView();
    }

    private void getDataFromIntent() {
        try {
            // getSerializableExtra returns null when the extra is missing; a ClassCastException
            // from a wrong type is caught here, so both cases end with scanMachine null.
            scanMachine = (ScanMachine) getIntent().getSerializableExtra("machineDetails");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        tv_notYou = findViewById(R.id.tv_notYou);
        tv_register = findViewById(R.id.tv_register);
        et_yourName = findViewById(R.id.et_yourName);
        et_email = findViewById(R.id.et_email);
        et_mobile = findViewById(R.id.et_mobile);
        et_newPwd = findViewById(R.id.et_newPwd);
        et_confirmPwd = findViewById(R.id.et_confirmPwd);
        et_businessName = findViewById(R.id.et_businessName);

        il_businessName = findViewById(R.id.il_businessName);
        il_yourName = findViewById(R.id.il_yourName);
        il_email = findViewById(R.id.il_email);
        il_mobile = findViewById(R.id.il_mobile);
        il_newPwd = findViewById(R.id.il_newPwd);
        il_confirmPwd = findViewById(R.id.il_confirmPwd);

        setOncliclListner();

    }

    private void setOncliclListner() {
        iv_back.setOnClickListener(this);
        tv_notYou.setOnClickListener(this);
        tv_register.setOnClickListener(this);

        // Pre-filling runs only after every EditText has been bound above.
        setText();
    }

    private void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tv_header = findViewById(R.id.tv_header);
        tv_header.setText(getResources().getString(R.string.registrationForm));
        iv_back = toolbar.findViewById(R.id.iv_back);
        iv_notiFication = findViewById(R.id.iv_notiFication);
        // The notification icon is hidden but keeps its space in the toolbar layout, since
        // INVISIBLE, unlike GONE, is still measured.
        iv_notiFication.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Calls the superclass handler directly, so the back icon behaves like the system
                // back button and simply finishes this screen.
                super.onBackPressed();
                break;
            case R.id.tv_register:
                setValidation();
                break;
            case R.id.tv_notYou:
                clearText();
                break;
        }
    }

    private void setText() {
        try {
            // If scanMachine or its data is null, the exception is thrown here on the first line
            // and caught below, so none of the three fields is filled.
            et_businessName.setText(scanMachine.data.cusnam);
            et_yourName.setEnabled(true);
            et_yourName.setText(scanMachine.data.name);
            et_email.setEnabled(true);
            et_email.setText(scanMachine.data.email);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears only the personal fields; the business name from the scan is kept, so a different
     * person can register against the same machine.
     */
    private void clearText() {
        et_yourName.setEnabled(true);
        et_yourName.setText("");
        et_email.setEnabled(true);
        et_email.setText("");
        et_mobile.setText("");
        et_newPwd.setText("");
        et_confirmPwd.setText("");
    }

    /**
     * isInvalid set to true means some check failed and blocks submission. Only this method sets
     * it, and only the text watchers reset it. Every check must therefore run before the final
     * test.
     */
    private void setValidation() {

        if (TextUtils.isEmpty(et_businessName.getText())) {
            il_businessName.setErrorEnabled(true);
            il_businessName.setError(getResources().getString(R.string.enterBusinessNameValidation));
            isInvalid = true;
        }

        if (TextUtils.isEmpty(et_yourName.getText())) {
            il_yourName.setErrorEnabled(true);
            il_yourName.setError(getResources().getString(R.string.enterNameValidation));
            isInvalid = true;
        }
        if (TextUtils.isEmpty(et_email.getText())) {
            il_email.setErrorEnabled(true);
            il_email.setError(getResources().getString(R.string.enterEmailValidation));
            isInvalid = true;
        } else {
            if (!Patterns.EMAIL_ADDRESS.matcher(et_email.getText()).matches()) {
                il_email.setErrorEnabled(true);
                il_email.setError(getResources().getString(R.string.validEmailValidation));
                isInvalid = true;
            }
        }
        if (TextUtils.isEmpty(et_mobile.getText())) {
            il_mobile.setErrorEnabled(true);
            il_mobile.setError(getResources().getString(R.string.enterMobileNoValidation));
            isInvalid = true;
        } else {
            // Counts characters, not digits: "1234567" (7) is rejected, "12345678" (8) passes, and
            // longer input is never rejected here.
            if (et_mobile.getText().length() < 8) {
                il_mobile.setErrorEnabled(true);
                il_mobile.setError(getResources().getString(R.string.validMobilenoValidation));
                isInvalid = true;
            }
        }
        if (TextUtils.isEmpty(et_newPwd.getText())) {
            il_newPwd.setErrorEnabled(true);
            il_newPwd.setError(getResources().getString(R.string.enterPwdValidation));
            isInvalid = true;
        }
        if (TextUtils.isEmpty(et_confirmPwd.getText())) {
            il_confirmPwd.setErrorEnabled(true);
            il_confirmPwd.setError(getResources().getString(R.string.enterConfirmPwdValidation));
            isInvalid = true;

        }

        // Registered on every call of setValidation; typing in any field clears that field's error
        // and resets isInvalid for the whole form, which is why the next submit repeats every
        // check.
        et_businessName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                il_businessName.setErrorEnabled(false);
                il_businessName.setError("");
                isInvalid = false;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        et_yourName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                il_yourName.setErrorEnabled(false);
                il_yourName.setError("");
                isInvalid = false;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        et_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                il_email.setErrorEnabled(false);
                il_email.setError("");
                isInvalid = false;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        et_mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                il_mobile.setErrorEnabled(false);
                il_mobile.setError("");
                isInvalid = false;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        et_newPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                il_newPwd.setErrorEnabled(false);
                il_newPwd.setError("");
                isInvalid = false;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        et_confirmPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                il_confirmPwd.setErrorEnabled(false);
                il_confirmPwd.setError("");
                isInvalid = false;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Compares the two texts exactly, case and spaces included; two empty fields are equal, so
        // they pass this test but were already flagged by the empty checks above.
        if (!et_newPwd.getText().toString().equals(et_confirmPwd.getText().toString())) {
            il_confirmPwd.setFocusable(true);
            il_confirmPwd.setError(getResources().getString(R.string.pwd_mismatch));
            isInvalid = true;
        }
        // Reached only after the watchers are in place, so a later edit can clear the flag before
        // the next submit.
        if (!isInvalid) {
            userRegistartion();
        }


    }

    /**
     * Requires scanMachine and its data to be non-null; besides the typed values, it sends the
     * register_ref and machinesrno taken from the scan.
     */
    private void userRegistartion() {
        userregistrationLiveData = ApiClient.getInstance().userRegistration(this,
                et_yourName.getText().toString(),
                et_mobile.getText().toString(),
                et_email.getText().toString(),
                et_newPwd.getText().toString(),
                et_confirmPwd.getText().toString(),
                scanMachine.data.register_ref,
                scanMachine.data.machinesrno
        );
        userregistrationLiveData.observe(this, new Observer<Login>() {
            @Override
            public void onChanged(Login login) {
                // A null reply is ignored, so the user stays on the form with no message.
                if (login != null) {
                    try {
                        // Every status except "1" shows the server message the same way; a null
                        // status throws here and is caught, printing the trace without any toast.
                        if (login.status.equals("0")) {
                            Toast.makeText(getApplicationContext(), login.message, Toast.LENGTH_LONG).show();

                        } else if (login.status.equals("1")) {
                            // The login is stored before the dashboard opens; finish() then
                            // removes this form, so pressing back from the dashboard cannot return
                            // to it.
                            Util.keepLogin(getApplicationContext(), login);
                            Intent intent = new Intent(RegistrationActivity.this, DashboardActivity.class);
                            startActivity(intent);
                            finish();
                        } else if (login.status.equals("2")) {
                            Toast.makeText(getApplicationContext(), login.message, Toast.LENGTH_LONG).show();
                        } else if (login.status.equals("3")) {
                            Toast.makeText(getApplicationContext(), login.message, Toast.LENGTH_LONG).show();

                        } else if (login.status.equals("4")) {
                            Toast.makeText(getApplicationContext(), login.message, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), login.message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }
}
