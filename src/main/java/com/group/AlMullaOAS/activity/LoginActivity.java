/*
 * Checks a mobile number and password, sends them through ApiClient.validateUserLogin and acts on
 * the status in the returned Login. onCreate applies the language in Util.languageCode before the
 * layout is inflated. It then runs setToolbar and initView in that order to bind the views and
 * their listeners. The login button runs setValidation, which calls userLogin only when both
 * fields pass. The observer then either stores the login with Util.keepLogin and opens
 * DashboardActivity, or shows the server's message in a toast.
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.base.DashboardActivity;
import com.group.AlMullaOAS.dialog.ForgetPwdDialog;
import com.group.AlMullaOAS.model.Login;
import com.group.AlMullaOAS.utility.Util;
import com.group.AlMullaOAS.webservice.ApiClient;

/**
 * Login with mobile number and password. On success it stores the login as RegistrationActivity
 * does and opens DashboardActivity. Every session-expired path of the app lands here.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The input fields; each il_ wrapper around them is where that field's error text is shown.
     */
    private EditText et_mobile, et_password;
    private TextInputLayout il_mobile, il_password;
    private TextView tv_header, tv_login, tv_forgotPwd;
    public Toolbar toolbar;
    private ImageView iv_back, iv_notiFication;
    /**
     * Each tap of login that passes validation replaces this with a new request and attaches a new
     * observer to it.
     */
    private LiveData<Login> userLoginLiveData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any code other than "ar" falls back to English.
        if (Util.languageCode.equals("ar"))
            Util.setApplicationlanguage("ar", this);
        else
            Util.setApplicationlanguage("en", this);
        // Inflated after the locale call, so the layout's strings resolve in the chosen language.
        setContentView(R.layout.activity_login);

        // setToolbar assigns iv_back, which setOnClickListner uses.
        setToolbar();
        initView();
    }

    private void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // tv_header shows the title, so the toolbar's own title is turned off.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tv_header = findViewById(R.id.tv_header);
        tv_header.setText(getResources().getString(R.string.loginTitle));
        iv_back = toolbar.findViewById(R.id.iv_back);
        iv_notiFication = findViewById(R.id.iv_notiFication);
        // INVISIBLE rather than GONE keeps the icon's space, so the header keeps its position in
        // the toolbar.
        iv_notiFication.setVisibility(View.INVISIBLE);
    }

    private void initView() {
        et_mobile = findViewById(R.id.et_mobile);
        et_password = findViewById(R.id.et_password);
        il_mobile = findViewById(R.id.il_mobile);
        il_password = findViewById(R.id.il_password);
        tv_login = findViewById(R.id.tv_login);
        tv_forgotPwd = findViewById(R.id.tv_forgotPwd);
        // Called last, because it dereferences tv_login, tv_forgotPwd and the fields and layouts
        // found above.
        setOnClickListner();
    }

    private void setOnClickListner() {
        iv_back.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_forgotPwd.setOnClickListener(this);

        // Typing in a field clears that field's error.
        et_mobile.addTextChangedListener(new ErrorClearer(il_mobile));
        et_password.addTextChangedListener(new ErrorClearer(il_password));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_login:
                setValidation();
                break;
            case R.id.tv_forgotPwd:
                // setCancelable(true) lets Back dismiss the reset dialog.
                ForgetPwdDialog forgetPwdDialog = new ForgetPwdDialog(this);
                forgetPwdDialog.setCancelable(true);
                forgetPwdDialog.show();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // LoginSignupActivity finishes itself when it opens this screen, so Back starts it again
        // explicitly. finish then removes this screen from the stack.
        startActivity(new Intent(LoginActivity.this, LoginSignupActivity.class));
        finish();
    }

    /**
     * Both fields are checked before anything is sent, so each shows its own error.
     */
    private void setValidation() {
        boolean isInvalid = false;
        // Only one mobile error is shown at a time: an empty field gets one message, and 1 to 7
        // characters get the other. For example, "1234567" fails and "12345678" passes.
        if (TextUtils.isEmpty(et_mobile.getText())) {
            il_mobile.setErrorEnabled(true);
            il_mobile.setError(getResources().getString(R.string.enterMobileNoValidation));
            isInvalid = true;
        } else if (et_mobile.getText().length() < 8) {
            il_mobile.setErrorEnabled(true);
            il_mobile.setError(getResources().getString(R.string.validMobilenoValidation));
            isInvalid = true;
        }
        // The password is checked only for emptiness; its length is not checked.
        if (TextUtils.isEmpty(et_password.getText())) {
            il_password.setErrorEnabled(true);
            il_password.setError(getResources().getString(R.string.enterPwdValidation));
            isInvalid = true;
        }
        // For example, an empty mobile with a filled password sets only the mobile error, and
        // nothing is sent.
        if (!isInvalid) {
            userLogin();
        }
    }

    /**
     * Sends the field text exactly as typed, with no trimming.
     */
    private void userLogin() {
        // The third value is sent as the form field "lang".
        userLoginLiveData = ApiClient.getInstance().validateUserLogin(this,
                et_mobile.getText().toString(),
                et_password.getText().toString(),
                Util.languageCode);
        // The observer is tied to this activity's lifecycle, so it is called only while the screen
        // is active and is removed when the screen is destroyed.
        userLoginLiveData.observe(this, new Observer<Login>() {
            @Override
            public void onChanged(Login login) {
                // A null value is ignored, so nothing at all is shown.
                if (login != null) {
                    try {
                        // Only "1" leads anywhere. "0", "2", "3", "4" and every other status just
                        // show login.message. A null status throws in equals and falls to the
                        // catch, which only prints the trace.
                        if (login.status.equals("0")) {
                            Toast.makeText(getApplicationContext(), login.message, Toast.LENGTH_LONG).show();

                        } else if (login.status.equals("1")) {
                            // The login is stored before DashboardActivity starts.
                            Util.keepLogin(getApplicationContext(), login);
                            Intent intent = new Intent(LoginActivity.this, DashboardActivity.class);
                            startActivity(intent);
                            // Closing this screen means Back from the dashboard does not return to
                            // the login form.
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

    /**
     * A static class, so it holds only the layout it clears and no reference to the activity.
     */
    private static class ErrorClearer implements TextWatcher {
        private final TextInputLayout textInputLayout;

        ErrorClearer(TextInputLayout textInputLayout) {
            this.textInputLayout = textInputLayout;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Turning the error off and blanking its text together removes the error area below
            // the field.
            textInputLayout.setErrorEnabled(false);
            textInputLayout.setError("");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
