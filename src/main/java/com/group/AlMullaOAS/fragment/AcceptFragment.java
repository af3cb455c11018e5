/*
 * A screen that shows the contract or quotation being accepted and sends the acceptance once a
 * signature is typed. onCreateView reads the item from the arguments according to
 * mContext.declineFrom, sets up the activity's shared toolbar and fills the summary texts. Tapping
 * tv_accept calls accept(), which validates the field, calls the contract or quotation endpoint
 * and observes the answer. The answer's status string decides the outcome. Status "2" opens the
 * OTP dialog with this fragment as its callback, and the dialog reruns accept() through
 * updateComponent().
 */
package com.group.AlMullaOAS.fragment;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.activity.LoginActivity;
import com.group.AlMullaOAS.activity.SuccessActivity;
import com.group.AlMullaOAS.base.BaseFragment;
import com.group.AlMullaOAS.dialog.EmailMobileOtpVerificationDialog;
import com.group.AlMullaOAS.model.MyContract;
import com.group.AlMullaOAS.model.OtpVerification;
import com.group.AlMullaOAS.model.ScanedItem;
import com.group.AlMullaOAS.utility.Util;
import com.group.AlMullaOAS.webservice.ApiClient;

/**
 * Accepts the contract ("reviewContract") or the quotation ("reviewQuotation") chosen by
 * mContext.declineFrom. The signature is the signer's name typed as text. It implements
 * iUpdateComponent so the OTP dialog opened for status "2" can rerun the acceptance.
 */
public class AcceptFragment extends BaseFragment implements View.OnClickListener, Util.iUpdateComponent {

    private View view;
    private TextView tv_contractNumber, tv_descDetails, tv_accept;
    private TextInputLayout il_signature;
    private TextInputEditText et_signature;
    /**
     * Only one of myContract and scanedItem is filled, the one matching mContext.declineFrom; the
     * other stays null.
     */
    private MyContract.Data myContract;
    private ScanedItem.Data scanedItem;
    /**
     * Replaced on every accept(), so it holds the answer of the latest send.
     */
    private LiveData<OtpVerification> acceptLiveData;

    public AcceptFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a parent container there is nothing to attach to, so no view is created at all.
        if (container == null) {
            return null;
        }
        try {
            view = inflater.inflate(R.layout.fragment_accept, container, false);
            // Marks the current screen as "accept" in the shared application object.
            mContext.backPressTag = "accept";

            Bundle bundle = getArguments();
            if (bundle != null) {
                // Any declineFrom value other than "contract" is read as a quotation.
                if (mContext.declineFrom.equals("contract")) {
                    myContract = (MyContract.Data) bundle.getSerializable("reviewContract");
                } else {
                    scanedItem = (ScanedItem.Data) bundle.getSerializable("reviewQuotation");
                }
            }
            setToolbar();
            initView(view);
            setData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void initView(View view) {
        tv_contractNumber = view.findViewById(R.id.tv_contractNumber);
        tv_descDetails = view.findViewById(R.id.tv_descDetails);
        tv_accept = view.findViewById(R.id.tv_accept);
        il_signature = view.findViewById(R.id.il_signature);
        et_signature = view.findViewById(R.id.et_signature);
        setOnClickListner();
    }

    private void setOnClickListner() {
        tv_accept.setOnClickListener(this);
    }

    private void setToolbar() {
        // The toolbar belongs to the activity, so this screen resets the back arrow, title and
        // notification icon each time its view is created.
        mActivity.iv_back.setVisibility(View.VISIBLE);
        mActivity.tv_header.setText(getResources().getString(R.string.acceptTitle));
        mActivity.iv_notiFication.setVisibility(View.INVISIBLE);
        // The back listener is replaced so the arrow runs the activity's own back handling while
        // this screen shows.
        mActivity.iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });
    }

    //shows what is being accepted
    private void setData() {
        // The contract wins if both are set; with neither set (no arguments), both texts keep what
        // the layout gives them.
        if (myContract != null) {
            tv_contractNumber.setText(getResources().getString(R.string.acceptContractInfo, myContract.conref));
            // Type description and period, joined by one space.
            tv_descDetails.setText(myContract.contyp_desc + " " + myContract.period);
        } else if (scanedItem != null) {
            tv_contractNumber.setText(getResources().getString(R.string.acceptQuotationInfo, scanedItem.machinesrno));
            tv_descDetails.setText(scanedItem.modlcd + " - " + scanedItem.untdes);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_accept:
                accept();
                break;
        }
    }

    /**
     * An empty or blank signature shows the field error and sends nothing.
     */
    private void accept() {
        // Trimmed, so a name made only of spaces counts as empty.
        String signature = et_signature.getText().toString().trim();
        if (TextUtils.isEmpty(signature)) {
            il_signature.setErrorEnabled(true);
            il_signature.setError(getResources().getString(R.string.enterSignatureValidation));
            return;
        }
        // Clears any error left from an earlier empty attempt.
        il_signature.setErrorEnabled(false);
        // declineFrom is read again here, so it decides which endpoint receives the signature.
        if (mContext.declineFrom.equals("contract")) {
            // ApiClient passes the values by position to the fields conref, revnum, divcod and
            // signature.
            acceptLiveData = ApiClient.getInstance().contractAccept(mActivity, myContract.conref, myContract.revnum,
                    myContract.divcod, signature);
        } else {
            acceptLiveData = ApiClient.getInstance().quotationAccept(mActivity, scanedItem.machinesrno, signature);
        }
        // Observed with mActivity as owner, so delivery follows the activity's lifecycle, not this
        // fragment's.
        acceptLiveData.observe(mActivity, new Observer<OtpVerification>() {
            @Override
            public void onChanged(OtpVerification otpVerification) {
                // A null answer is ignored and shows no message.
                if (otpVerification != null) {
                    try {
                        // Status "0" and "3" only show the message, "1" is success, "2" asks for
                        // OTP and "4" ends the session; any other value shows the message.
                        if (otpVerification.status.equals("0")) {
                            Toast.makeText(mActivity, otpVerification.message, Toast.LENGTH_LONG).show();
                        } else if (otpVerification.status.equals("1")) {
                            if (mContext.declineFrom.equals("contract")) {
                                // Set before SuccessActivity starts, so that screen can tell which
                                // flow finished.
                                mContext.successPage = "AcceptFragment";
                            } else {
                                mContext.successPage = "AcceptQuotationFragment";
                            }
                            mActivity.startActivity(new Intent(mActivity, SuccessActivity.class));
                            // Finishing the host removes this whole flow from the back stack.
                            mActivity.finish();
                        } else if (otpVerification.status.equals("2")) {
                            Toast.makeText(mActivity, otpVerification.message, Toast.LENGTH_LONG).show();
                            // Passing this fragment lets the dialog call updateComponent() once
                            // verification is done.
                            EmailMobileOtpVerificationDialog emailMobileOtpVerificationDialog = new EmailMobileOtpVerificationDialog(mActivity,
                                    otpVerification.email_validation_required, otpVerification.phone_validation_required, otpVerification.mobile_number,
                                    otpVerification.email, AcceptFragment.this);
                            emailMobileOtpVerificationDialog.setCancelable(true);
                            emailMobileOtpVerificationDialog.show();
                        } else if (otpVerification.status.equals("3")) {
                            Toast.makeText(mActivity, otpVerification.message, Toast.LENGTH_LONG).show();
                        } else if (otpVerification.status.equals("4")) {
                            // Clears the stored login like a local logout, then goes to the login
                            // screen.
                            Util.removePreference(mContext, "LoginInfo");
                            Toast.makeText(mActivity, otpVerification.message, Toast.LENGTH_LONG).show();
                            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                            mActivity.finish();
                        } else {
                            Toast.makeText(mActivity, otpVerification.message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Reruns the acceptance with the signature the field holds now.
     */
    @Override
    public void updateComponent() {
        // The same validation runs, so a field cleared in the meantime stops the retry with the
        // field error.
        accept();
    }
}
