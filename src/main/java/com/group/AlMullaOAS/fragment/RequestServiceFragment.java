/*
 * Shows the request-service screen for one machine. On creation it fetches the option texts from
 * the server and lists them in a RecyclerView through RequestServiceListAdapter, which reports the
 * chosen option back through isSelected. isSelected stores the option code and the address and
 * description flags, and shows or hides the address block. Tapping submit validates the fields
 * against those flags, builds one text string and posts it with the machine number taken from the
 * arguments. The reply opens SuccessActivity, opens an OTP dialog that has this fragment as its
 * update listener, sends the user to login, or shows the server message; both replies arrive
 * through LiveData observed on the host activity and detached in onDestroyView.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.activity.LoginActivity;
import com.group.AlMullaOAS.activity.SuccessActivity;
import com.group.AlMullaOAS.adapter.RequestServiceListAdapter;
import com.group.AlMullaOAS.base.BaseFragment;
import com.group.AlMullaOAS.dialog.EmailMobileOtpVerificationDialog;
import com.group.AlMullaOAS.model.DeclineText;
import com.group.AlMullaOAS.model.OtpVerification;
import com.group.AlMullaOAS.utility.Util;
import com.group.AlMullaOAS.webservice.ApiClient;

/**
 * Acts as the click listener for submit, as the Util.isChecked callback handed to the list adapter
 * and as the Util.iUpdateComponent listener handed to the OTP dialog.
 */
public class RequestServiceFragment extends BaseFragment implements View.OnClickListener, Util.isChecked, Util.iUpdateComponent {
    private RecyclerView rv_reqServiceList;
    private View view;
    private LiveData<DeclineText> requestServiceTextLiveData;
    private LiveData<OtpVerification> serviceReqSubmitLiveData;
    private TextInputEditText et_describe, et_block, et_area, et_street, et_phone;
    private LinearLayout ll_address;
    private TextView tv_submit;
    /**
     * The first three stay null until isSelected runs, and they are always set together there;
     * machineSrNo is null when the fragment has no arguments and is sent to the server as it is.
     */
    private String checkboxCheck, addressReq, descriptionReq, machineSrNo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container nothing is inflated and none of the setup runs, including the options
        // request.
        if (container == null) {
            return null;
        }
        // Any exception in setup is printed and whatever view exists is returned, which can be
        // null if inflation itself failed.
        try {
            view = inflater.inflate(R.layout.fragment_request_service, container, false);
            mContext.backPressTag = "requestservice";

            Bundle bundle = getArguments();
            if (bundle != null) {
                machineSrNo = bundle.getString("machineNo");
            }

            // initView has to run before requestServiceText, because the response callback fills
            // rv_reqServiceList through setAdapter.
            setToolbar();
            initView(view);
            /*call request service text WebServices*/
            requestServiceText();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void initView(View view) {
        rv_reqServiceList = view.findViewById(R.id.rv_reqServiceList);
        tv_submit = view.findViewById(R.id.tv_submit);
        et_describe = view.findViewById(R.id.et_describe);
        et_block = view.findViewById(R.id.et_block);
        et_area = view.findViewById(R.id.et_area);
        et_street = view.findViewById(R.id.et_street);
        et_phone = view.findViewById(R.id.et_phone);

        ll_address = view.findViewById(R.id.ll_address);
        setOnClickListner();
    }

    private void setOnClickListner() {
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setToolbar() {
        mActivity.iv_back.setVisibility(View.VISIBLE);
        mActivity.tv_header.setText(getResources().getString(R.string.requestService));
        mActivity.iv_notiFication.setVisibility(View.INVISIBLE);

        mActivity.iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.onBackPressed();
            }
        });
    }

    /**
     * Builds a fresh adapter for each successful response and passes this fragment as the
     * selection callback, so a tap on an option ends up in isSelected.
     */
    private void setAdapter(DeclineText requestServiceText) {
        RequestServiceListAdapter requestServiceListAdapter = new RequestServiceListAdapter(requestServiceText, mActivity, RequestServiceFragment.this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        rv_reqServiceList.setLayoutManager(linearLayoutManager);
        rv_reqServiceList.setItemAnimator(new DefaultItemAnimator());
        rv_reqServiceList.setAdapter(requestServiceListAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_submit:
                /*validation*/
                serviceSubmit();
                break;
        }
    }

    /**
     * Checks run in a fixed order and each failure shows one snackbar: no option, then a missing
     * required description, then empty address fields, then a short phone number. Only when all of
     * them pass is a request sent.
     */
    private void serviceSubmit() {
        if (TextUtils.isEmpty(checkboxCheck)) {
            Util.showFailedSnackbar(et_describe, getResources().getString(R.string.selectOption), 3000);
        } else if (descriptionReq.equals("1") && TextUtils.isEmpty(et_describe.getText().toString())) {
            Util.showFailedSnackbar(et_describe, getResources().getString(R.string.enterDesc), 3000);
        } else {
            if (addressReq.equals("1")) {
                // All four address fields are required together, so one empty field gives the
                // single "all required" message.
                if (TextUtils.isEmpty(et_block.getText().toString()) || TextUtils.isEmpty(et_area.getText().toString()) || TextUtils.isEmpty(et_street.getText().toString()) || TextUtils.isEmpty(et_phone.getText().toString())) {
                    Util.showFailedSnackbar(et_describe, getResources().getString(R.string.allReq), 3000);
                } else if (et_phone.getText().toString().length() < 8) {
                    Util.showFailedSnackbar(et_describe, getResources().getString(R.string.validMobilenoValidation), 3000);
                } else {
                    // The labels come from string resources, so the text follows the app language.
                    // For code "X1", block "4", area "Salmiya", street "10", phone "12345678" and
                    // description "noise" the result is "X1-" + block label + "4," + area label +
                    // "Salmiya," and so on, ending with the describe label + "noise".
                    String address = checkboxCheck + "-" + mActivity.getResources().getString(R.string.block) + et_block.getText().toString() + ","
                            + mActivity.getResources().getString(R.string.area) + et_area.getText().toString() + ","
                            + mActivity.getResources().getString(R.string.street) + et_street.getText().toString() + ","
                            + mActivity.getResources().getString(R.string.mobNo) + et_phone.getText().toString() + ","
                            + mActivity.getResources().getString(R.string.describe) + et_describe.getText().toString();

                    serviceRequestSubmit(address);
                }
            } else {
                // Without an address the body is just code, hyphen and description, for example
                // "X1-noise", or "X1-" when the description is optional and left empty.
                String address = checkboxCheck + "-" + et_describe.getText().toString();
                serviceRequestSubmit(address);
            }
        }
    }

    /**
     * Each call replaces requestServiceTextLiveData, and onDestroyView detaches observers through
     * that field.
     */
    private void requestServiceText() {
        requestServiceTextLiveData = ApiClient.getInstance().serviceRequestText(mActivity);
        // The observer is bound to the activity's lifecycle, not the fragment's, so
        // onDestroyView drops it with this screen's view.
        requestServiceTextLiveData.observe(mActivity, new Observer<DeclineText>() {
            @Override
            public void onChanged(DeclineText requestServiceText) {
                if (requestServiceText != null) {
                    try {
                        // A null status throws inside the try block; the exception is printed and
                        // the screen stays unchanged.
                        if (requestServiceText.status.equals("0")) {
                            Toast.makeText(mActivity, requestServiceText.message, Toast.LENGTH_LONG).show();
                        } else if (requestServiceText.status.equals("1")) {
                            setAdapter(requestServiceText);
                        } else if (requestServiceText.status.equals("2")) {
                            Toast.makeText(mActivity, requestServiceText.message, Toast.LENGTH_LONG).show();
                        } else if (requestServiceText.status.equals("3")) {
                            Toast.makeText(mActivity, requestServiceText.message, Toast.LENGTH_LONG).show();
                        } else if (requestServiceText.status.equals("4")) {
                            // This branch clears the stored "LoginInfo" preference, shows the
                            // message, opens LoginActivity and finishes the host activity.
                            Util.removePreference(mContext, "LoginInfo");
                            Toast.makeText(mActivity, requestServiceText.message, Toast.LENGTH_LONG).show();

                            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                            mActivity.finish();
                        } else {
                            Toast.makeText(mActivity, requestServiceText.message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Each submit creates a new LiveData and observer and stores it in serviceReqSubmitLiveData,
     * so onDestroyView reaches the most recent one.
     */
    private void serviceRequestSubmit(String address) {
        Util.showLog("MACHINE", machineSrNo + "???????????");
        serviceReqSubmitLiveData = ApiClient.getInstance().serviceRequestSubmit(mActivity, machineSrNo, address);
        serviceReqSubmitLiveData.observe(mActivity, new Observer<OtpVerification>() {
            @Override
            public void onChanged(OtpVerification serviceReqSubmit) {
                if (serviceReqSubmit != null) {
                    try {
                        if (serviceReqSubmit.status.equals("0")) {
                            Toast.makeText(mActivity, serviceReqSubmit.message, Toast.LENGTH_LONG).show();
                        } else if (serviceReqSubmit.status.equals("1")) {
                            // The host activity is finished after SuccessActivity starts, so
                            // pressing back on the success screen cannot return to this form.
                            mActivity.startActivity(new Intent(mActivity, SuccessActivity.class));
                            // Records which screen led to the success page on the shared mContext
                            // before the host activity finishes.
                            mContext.successPage = "RequestServiceFragment";
                            mActivity.finish();
                        } else if (serviceReqSubmit.status.equals("2")) {
                            Toast.makeText(mActivity, serviceReqSubmit.message, Toast.LENGTH_LONG).show();
                            // This fragment is passed as the dialog's Util.iUpdateComponent
                            // listener, and updateComponent reruns the full submit.
                            EmailMobileOtpVerificationDialog emailMobileOtpVerificationDialog = new EmailMobileOtpVerificationDialog(mActivity,
                                    serviceReqSubmit.email_validation_required, serviceReqSubmit.phone_validation_required, serviceReqSubmit.mobile_number,
                                    serviceReqSubmit.email, RequestServiceFragment.this);
                            // The user can dismiss the dialog without verifying.
                            emailMobileOtpVerificationDialog.setCancelable(true);
                            emailMobileOtpVerificationDialog.show();
                        } else if (serviceReqSubmit.status.equals("3")) {
                            Toast.makeText(mActivity, serviceReqSubmit.message, Toast.LENGTH_LONG).show();
                        } else if (serviceReqSubmit.status.equals("4")) {
                            Util.removePreference(mContext, "LoginInfo");
                            Toast.makeText(mActivity, serviceReqSubmit.message, Toast.LENGTH_LONG).show();

                            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                            mActivity.finish();
                        } else {
                            Toast.makeText(mActivity, serviceReqSubmit.message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void isSelected(boolean isChecked, String code, String address_Req, String describe_Req) {
        checkboxCheck = code;
        addressReq = address_Req;
        descriptionReq = describe_Req;
        Util.showLog("CHECK", checkboxCheck + "???????????");
        Util.showLog("addressReq", addressReq + "???????????");
        Util.showLog("descriptionReq", descriptionReq + "???????????");

        // Only "1" shows the address block; any other value hides it.
        if (address_Req.equals("1")) {
            ll_address.setVisibility(View.VISIBLE);
        } else {
            ll_address.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateComponent() {
        serviceSubmit();
    }

    /**
     * A new view requests the options again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null checks are needed because serviceReqSubmitLiveData stays null until the first
        // submit, and both fields stay null if setup failed early.
        if (requestServiceTextLiveData != null)
            requestServiceTextLiveData.removeObservers(mActivity);
        if (serviceReqSubmitLiveData != null)
            serviceReqSubmitLiveData.removeObservers(mActivity);
    }
}
