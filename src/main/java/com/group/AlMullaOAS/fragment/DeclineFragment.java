/*
 * A screen that loads decline reasons for a contract or quotation, lets the user pick one and
 * sends the decline with a comment. onCreateView reads the item from the arguments according to
 * mContext.declineFrom, sets the toolbar and calls declineText(). declineText() fetches the
 * matching reason list and gives it to DeclineListAdapter together with this fragment. The adapter
 * reports choices through isSelected(), which fills reason. Tapping tv_submit calls
 * declineSubmit(), which checks reason and sends the decline. Status "2" of that answer opens the
 * OTP dialog, and the dialog's callback reruns declineSubmit().
 */
package com.group.AlMullaOAS.fragment;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.activity.LoginActivity;
import com.group.AlMullaOAS.adapter.DeclineListAdapter;
import com.group.AlMullaOAS.base.BaseFragment;
import com.group.AlMullaOAS.dialog.EmailMobileOtpVerificationDialog;
import com.group.AlMullaOAS.model.DeclineText;
import com.group.AlMullaOAS.model.MyContract;
import com.group.AlMullaOAS.model.OtpVerification;
import com.group.AlMullaOAS.model.ScanedItem;
import com.group.AlMullaOAS.utility.Util;
import com.group.AlMullaOAS.webservice.ApiClient;

/**
 * Declines the contract ("reviewContract") or the quotation ("reviewQuotation") chosen by
 * mContext.declineFrom, with one reason from the server's list and an optional comment. It
 * implements Util.isChecked so the reason list can report the choice, and Util.iUpdateComponent
 * so the OTP dialog opened for status "2" can rerun the submission.
 */
public class DeclineFragment extends BaseFragment implements View.OnClickListener, Util.isChecked, Util.iUpdateComponent {

    private View view;
    private RecyclerView rv_declineList;
    private TextInputEditText et_comment;
    private TextView tv_submit;
    /**
     * Only one of myContract and scanedItem is filled, the one matching mContext.declineFrom; the
     * other stays null.
     */
    private MyContract.Data myContract;
    private ScanedItem.Data scanedItem;
    /**
     * Holds the reason-list answer; declineLiveData below holds the answer of the latest decline.
     */
    private LiveData<DeclineText> declineTextLiveData;
    private LiveData<OtpVerification> declineLiveData;
    /**
     * The chosen reason's value; empty or null while no reason is chosen.
     */
    private String reason;

    public DeclineFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a parent container no view is built and no reason list is fetched.
        if (container == null) {
            return null;
        }
        try {
            view = inflater.inflate(R.layout.fragment_decline, container, false);
            // Marks the current screen as "decline" in the shared application object.
            mContext.backPressTag = "decline";

            Bundle bundle = getArguments();
            if (bundle != null) {
                // Any value other than "contract" reads the quotation argument instead.
                if (mContext.declineFrom.equals("contract")) {
                    myContract = (MyContract.Data) bundle.getSerializable("reviewContract");
                } else {
                    scanedItem = (ScanedItem.Data) bundle.getSerializable("reviewQuotation");
                }
            }
            setToolbar();
            initView(view);
            // Sent after initView, since the answer handler sets the adapter on rv_declineList.
            declineText();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void initView(View view) {
        rv_declineList = view.findViewById(R.id.rv_declineList);
        et_comment = view.findViewById(R.id.et_comment);
        tv_submit = view.findViewById(R.id.tv_submit);
        setOnClickListner();
    }

    private void setOnClickListner() {
        tv_submit.setOnClickListener(this);
    }

    private void setToolbar() {
        // The activity's toolbar is reset here: back arrow shown, title set, notification icon
        // hidden.
        mActivity.iv_back.setVisibility(View.VISIBLE);
        mActivity.tv_header.setText(getResources().getString(R.string.declineTitle));
        mActivity.iv_notiFication.setVisibility(View.INVISIBLE);
        mActivity.iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });
    }

    private void setAdapter(DeclineText declineText) {
        // Passing this fragment gives the adapter the Util.isChecked callback that fills reason.
        DeclineListAdapter declineListAdapter = new DeclineListAdapter(declineText, mActivity, DeclineFragment.this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        rv_declineList.setLayoutManager(linearLayoutManager);
        rv_declineList.setItemAnimator(new DefaultItemAnimator());
        rv_declineList.setAdapter(declineListAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_submit:
                declineSubmit();
                break;
        }
    }

    private void declineText() {
        // The same declineFrom test picks the contract or quotation reason list; any value but
        // "contract" gets the quotation list.
        if (mContext.declineFrom.equals("contract")) {
            declineTextLiveData = ApiClient.getInstance().contractDeclineText(mActivity);
        } else {
            declineTextLiveData = ApiClient.getInstance().quotationDeclineText(mActivity);
        }
        // Observed with mActivity as owner, so delivery follows the activity's lifecycle.
        declineTextLiveData.observe(mActivity, new Observer<DeclineText>() {
            @Override
            public void onChanged(DeclineText declineText) {
                if (declineText != null) {
                    try {
                        // Only "1" fills the list and "4" ends the session; every other status
                        // shows the message only.
                        if (declineText.status.equals("0")) {
                            Toast.makeText(mActivity, declineText.message, Toast.LENGTH_LONG).show();
                        } else if (declineText.status.equals("1")) {
                            setAdapter(declineText);
                        } else if (declineText.status.equals("2")) {
                            Toast.makeText(mActivity, declineText.message, Toast.LENGTH_LONG).show();
                        } else if (declineText.status.equals("3")) {
                            Toast.makeText(mActivity, declineText.message, Toast.LENGTH_LONG).show();
                        } else if (declineText.status.equals("4")) {
                            // Clears the stored login before the login screen replaces this
                            // activity.
                            Util.removePreference(mContext, "LoginInfo");
                            Toast.makeText(mActivity, declineText.message, Toast.LENGTH_LONG).show();
                            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                            mActivity.finish();
                        } else {
                            Toast.makeText(mActivity, declineText.message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * No chosen reason shows a message and sends nothing.
     */
    private void declineSubmit() {
        // TextUtils.isEmpty is also true for null, so both a fresh screen with no pick and an
        // unchecked box stop here.
        if (TextUtils.isEmpty(reason)) {
            Toast.makeText(mActivity, getResources().getString(R.string.selectReasonValidation), Toast.LENGTH_LONG).show();
            return;
        }
        // Sent untrimmed and possibly empty; only the reason is required.
        String comment = et_comment.getText().toString();
        // declineFrom also picks the endpoint, and it must match the item read in onCreateView, or
        // the unread one is null.
        if (mContext.declineFrom.equals("contract")) {
            // ApiClient passes the values by position to the fields conref, revnum, divcod,
            // comment and reason.
            declineLiveData = ApiClient.getInstance().contractDecline(mActivity, myContract.conref, myContract.revnum,
                    myContract.divcod, comment, reason);
        } else {
            // Fields machinesrno, comment and reason, by position.
            declineLiveData = ApiClient.getInstance().quotationDecline(mActivity, scanedItem.machinesrno, comment, reason);
        }
        // A new observer is registered for each submission, bound to mActivity's lifecycle.
        declineLiveData.observe(mActivity, new Observer<OtpVerification>() {
            @Override
            public void onChanged(OtpVerification otpVerification) {
                if (otpVerification != null) {
                    try {
                        // Status "0" and "3" only show the message, "1" is success, "2" asks for
                        // OTP and "4" ends the session; other values show the message.
                        if (otpVerification.status.equals("0")) {
                            Toast.makeText(mActivity, otpVerification.message, Toast.LENGTH_LONG).show();
                        } else if (otpVerification.status.equals("1")) {
                            // On success the message is shown and HomeFragment is pushed in the
                            // same activity, while acceptance instead opens SuccessActivity.
                            Toast.makeText(mActivity, otpVerification.message, Toast.LENGTH_LONG).show();
                            HomeFragment homeFragment = new HomeFragment();
                            mActivity.pushFragments(homeFragment, true, "HomeFragment", false);
                        } else if (otpVerification.status.equals("2")) {
                            Toast.makeText(mActivity, otpVerification.message, Toast.LENGTH_LONG).show();
                            // This fragment is the callback, so verification leads to
                            // updateComponent() and a resend.
                            EmailMobileOtpVerificationDialog emailMobileOtpVerificationDialog = new EmailMobileOtpVerificationDialog(mActivity,
                                    otpVerification.email_validation_required, otpVerification.phone_validation_required, otpVerification.mobile_number,
                                    otpVerification.email, DeclineFragment.this);
                            emailMobileOtpVerificationDialog.setCancelable(true);
                            emailMobileOtpVerificationDialog.show();
                        } else if (otpVerification.status.equals("3")) {
                            Toast.makeText(mActivity, otpVerification.message, Toast.LENGTH_LONG).show();
                        } else if (otpVerification.status.equals("4")) {
                            // Status "4" clears the stored login and goes to the login screen.
                            Util.removePreference(mContext, "LoginInfo");
                            Toast.makeText(mActivity, otpVerification.message, Toast.LENGTH_LONG).show();
                            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                            mActivity.finish();
                        } else {
                            Toast.makeText(mActivity, otpVerification.message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // A null status makes equals throw; it lands here and is only logged.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The reason list reports every change; an unchecked box reports an empty value, so the last
     * call holds the current choice.
     */
    @Override
    public void isSelected(boolean isChecked, String code, String addressReq, String descriptionReq) {
        // Only code is kept; addressReq and descriptionReq are not used by this screen.
        reason = code;
    }

    /**
     * Reruns the submission with the reason and comment held now.
     */
    @Override
    public void updateComponent() {
        // Reads reason and et_comment again at call time, so edits made while the OTP dialog was
        // open are sent.
        declineSubmit();
    }
}
