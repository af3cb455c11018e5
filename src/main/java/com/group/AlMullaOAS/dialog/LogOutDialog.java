/*
 * A full-screen, untitled dialog owned by a MainActivity with two tappable texts. onCreate sets up
 * the window and layout, then wires both texts to onClick. Cancel only closes the dialog; confirm
 * also clears the "LoginInfo" preference and swaps the host activity for LoginActivity.
 */
package com.group.AlMullaOAS.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.activity.LoginActivity;
import com.group.AlMullaOAS.base.MainActivity;
import com.group.AlMullaOAS.utility.Util;

/**
 * Asks before logging out. Logging out is local: the stored login is removed and the login
 * screen replaces the host activity.
 */
public class LogOutDialog extends Dialog implements View.OnClickListener {

    private TextView tv_cancel, tv_ok;
    /**
     * Needed on confirm to start LoginActivity from it and then finish it.
     */
    private MainActivity activity;

    public LogOutDialog(MainActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets only the layout's own drawing show over the screen
        // below.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Android requires window features to be requested before setContentView; asking
        // afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_logout);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_ok = findViewById(R.id.tv_ok);
        setOnClickListner();
    }

    private void setOnClickListner() {
        tv_cancel.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;

            case R.id.tv_ok:
                dismiss();
                // Cleared through the application context, which outlives the host that finish()
                // ends two lines later.
                Util.removePreference(activity.getApplicationContext(), "LoginInfo");
                activity.startActivity(new Intent(activity, LoginActivity.class));
                // Finishing the host drops it from the back stack, so Back on the login screen
                // does not return to it.
                activity.finish();
                break;
        }
    }
}
