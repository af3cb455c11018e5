/*
 * Shows a full-screen yes/no confirmation on a transparent window. Cancel only dismisses it. OK
 * dismisses it and then calls the iUpdateComponent passed to the constructor.
 */
package com.group.AlMullaOAS.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.base.MainActivity;
import com.group.AlMullaOAS.utility.Util;

/**
 * Asks before a service request is cancelled; on yes the caller's updateComponent sends the
 * cancellation.
 */
public class CancelReqDialog extends Dialog implements View.OnClickListener {

    private TextView tv_cancel, tv_ok;
    private Util.iUpdateComponent iUpdateComponent;

    public CancelReqDialog(MainActivity activity, Util.iUpdateComponent iUpdateComponent) {
        super(activity);
        this.iUpdateComponent = iUpdateComponent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets the layout's own shape show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The no-title feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cancel_request);
        // Set after the content, so the window fills the screen.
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
                // Dismissed first, so the dialog is already closed when the callback runs.
                dismiss();
                iUpdateComponent.updateComponent();
                break;
        }
    }
}
