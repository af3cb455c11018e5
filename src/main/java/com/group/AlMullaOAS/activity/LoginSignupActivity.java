package com.group.AlMullaOAS.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.utility.Util;

/**
 * The screen after the language choice: Login opens LoginActivity, Sign up opens
 * ScanToRegisterActivity. Both come back here with their Back, so this screen closes when it opens
 * either.
 */
public class LoginSignupActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tv_login, tv_signUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language is applied before the layout is inflated, so its texts come out in it.
        if (Util.languageCode.equals("ar"))
            Util.setApplicationlanguage("ar", this);
        else
            Util.setApplicationlanguage("en", this);
        setContentView(R.layout.activity_login_signup);
        initView();
    }

    private void initView() {
        tv_login = findViewById(R.id.tv_login);
        tv_signUp = findViewById(R.id.tv_signUp);
        setOnClickListner();
    }

    private void setOnClickListner() {
        tv_login.setOnClickListener(this);
        tv_signUp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                startActivity(new Intent(LoginSignupActivity.this, LoginActivity.class));
                finish();
                break;
            case R.id.tv_signUp:
                startActivity(new Intent(LoginSignupActivity.this, ScanToRegisterActivity.class));
                finish();
                break;
        }
    }
}
