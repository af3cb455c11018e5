/*
 * A screen that fetches the user's contracts and shows them in a vertical list. onCreateView
 * inflates the layout, tags the screen, sets the activity toolbar and then calls myContractList().
 * myContractList() requests the list and acts on the status of the answer, and only status "1"
 * fills the RecyclerView. Status "2" opens the OTP dialog with this fragment as its callback, and
 * updateComponent() repeats the request.
 */
package com.group.AlMullaOAS.fragment;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.activity.LoginActivity;
import com.group.AlMullaOAS.adapter.ContractListAdapter;
import com.group.AlMullaOAS.base.BaseFragment;
import com.group.AlMullaOAS.dialog.EmailMobileOtpVerificationDialog;
import com.group.AlMullaOAS.model.MyContract;
import com.group.AlMullaOAS.utility.Util;
import com.group.AlMullaOAS.webservice.ApiClient;

/**
 * Lists the user's contracts. A tap on a row opens ReviewContractFragment (done by the adapter).
 * It implements iUpdateComponent so the OTP dialog can trigger a reload.
 */
public class ContractListFragment extends BaseFragment implements Util.iUpdateComponent {

    private View view;
    private RecyclerView rv_contractList;
    /**
     * Replaced on each fetch; each fetch registers a new observer on the new LiveData.
     */
    private LiveData<MyContract> myContractLiveData;

    public ContractListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a parent container no view is built and no request is sent.
        if (container == null) {
            return null;
        }
        try {
            view = inflater.inflate(R.layout.fragment_contract_list, container, false);
            // Marks the current screen as "contractlist" in the shared application object.
            mContext.backPressTag = "contractlist";
            setToolbar();
            // initView must run before the fetch, because the answer handler sets the adapter on
            // rv_contractList.
            initView(view);
            myContractList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void initView(View view) {
        rv_contractList = view.findViewById(R.id.rv_contractList);
    }

    private void setToolbar() {
        mActivity.iv_back.setVisibility(View.VISIBLE);
        mActivity.tv_header.setText(getResources().getString(R.string.contractListTitle));
        mActivity.iv_notiFication.setVisibility(View.INVISIBLE);
        mActivity.iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });
    }

    /**
     * A new adapter and layout manager are made for each successful answer, so a reload replaces
     * the rows rather than adding to them.
     */
    private void setAdapter(MyContract myContract) {
        ContractListAdapter contractListAdapter = new ContractListAdapter(myContract, mActivity);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        rv_contractList.setLayoutManager(linearLayoutManager);
        rv_contractList.setItemAnimator(new DefaultItemAnimator());
        rv_contractList.setAdapter(contractListAdapter);
    }

    private void myContractList() {
        myContractLiveData = ApiClient.getInstance().myContractList(mActivity);
        // Bound to mActivity's lifecycle rather than this fragment's view.
        myContractLiveData.observe(mActivity, new Observer<MyContract>() {
            @Override
            public void onChanged(MyContract myContract) {
                if (myContract != null) {
                    try {
                        // Status "1" fills the list, "2" opens the OTP dialog and "4" ends the
                        // session; "0", "3" and any other value only show the message.
                        if (myContract.status.equals("0")) {
                            Toast.makeText(mContext, myContract.message, Toast.LENGTH_LONG).show();
                        } else if (myContract.status.equals("1")) {
                            setAdapter(myContract);
                        } else if (myContract.status.equals("2")) {
                            Toast.makeText(mContext, myContract.message, Toast.LENGTH_LONG).show();
                            // This fragment is passed as the callback, so verification leads back
                            // to updateComponent().
                            EmailMobileOtpVerificationDialog otpVerificationDialog = new EmailMobileOtpVerificationDialog(mActivity,
                                    myContract.email_validation_required, myContract.phone_validation_required, myContract.mobile_number,
                                    myContract.email, ContractListFragment.this);
                            otpVerificationDialog.setCancelable(true);
                            otpVerificationDialog.show();
                        } else if (myContract.status.equals("3")) {
                            Toast.makeText(mContext, myContract.message, Toast.LENGTH_LONG).show();
                        } else if (myContract.status.equals("4")) {
                            // The stored login is cleared before the login screen starts and this
                            // activity finishes.
                            Util.removePreference(mContext, "LoginInfo");
                            Toast.makeText(mContext, myContract.message, Toast.LENGTH_LONG).show();
                            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                            mActivity.finish();
                        } else {
                            Toast.makeText(mContext, myContract.message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        // A null status makes equals throw; that lands here and is only logged,
                        // with no message shown.
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Called back from the OTP dialog after verification to fetch the contract list again.
     */
    @Override
    public void updateComponent() {
        // Runs the whole fetch again, including registering a new observer.
        myContractList();
    }
}
