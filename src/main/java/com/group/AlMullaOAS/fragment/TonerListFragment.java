/*
 * Fetches the same scanned-machine list as ScannedMachinestFragment, in the same layout and with
 * the same toolbar title and back tag. It shows the list through TonerListAdapter, with the
 * tapToOrder guide text. onCreateView sets up the toolbar and static texts, and each onResume
 * requests the list and observes the result with the activity as lifecycle owner. The observer
 * branches on the status string: "1" fills the list, "2" opens OTP verification with this fragment
 * as callback, "4" clears the stored login and opens the login screen, and other values show the
 * server message. onPause removes the observer.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.activity.LoginActivity;
import com.group.AlMullaOAS.adapter.TonerListAdapter;
import com.group.AlMullaOAS.base.BaseFragment;
import com.group.AlMullaOAS.dialog.EmailMobileOtpVerificationDialog;
import com.group.AlMullaOAS.model.ScanedItem;
import com.group.AlMullaOAS.utility.Util;
import com.group.AlMullaOAS.webservice.ApiClient;

/**
 * onClick is empty. iUpdateComponent lets this fragment be given to the verification dialog as its
 * callback, with updateComponent re-requesting the list.
 */
public class TonerListFragment extends BaseFragment implements View.OnClickListener, Util.iUpdateComponent {

    private View view;
    private RecyclerView rv_productList;
    private TextView tv_registeredProduct, tv_registeredProductGuide;
    private ImageView iv_scan;
    /**
     * Replaced by every request. onPause removes observers only from the instance held here at
     * that time.
     */
    private LiveData<ScanedItem> scanedItemLiveData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a parent container no view is inflated, and the toolbar and texts are left
        // untouched.
        if (container == null) {
            return null;
        }
        try {
            view = inflater.inflate(R.layout.fragment_productlist, container, false);
            // Sets the same back tag as ScannedMachinestFragment, so the host sees the two screens
            // under one name.
            mContext.backPressTag = "scannedMachines";
            setToolbar();
            initView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    //setting up initial view
    private void initView(View view) {
        rv_productList = view.findViewById(R.id.rv_productList);
        tv_registeredProduct = view.findViewById(R.id.tv_registeredProduct);
        tv_registeredProductGuide = view.findViewById(R.id.tv_registeredProductGuide);
        iv_scan = view.findViewById(R.id.iv_scan);
        setOnClickListner();
    }

    //no click listeners here, only fills in the static texts
    private void setOnClickListner() {
    setData();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is requested on every resume, and the observer added here is removed in
        // onPause.
        scannedItemList();
    }

    @Override
    public void onClick(View v) {
    }

    //setting up Toolbar
    private void setToolbar() {
        mActivity.iv_back.setVisibility(View.VISIBLE);
        // Uses the same allScannedMachine title as ScannedMachinestFragment. The back icon's
        // listener is replaced so that it calls the host's back handling.
        mActivity.tv_header.setText(getResources().getString(R.string.allScannedMachine));
        mActivity.iv_notiFication.setVisibility(View.INVISIBLE);
        mActivity.iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });
    }

    //setting data
    private void setData() {
        tv_registeredProduct.setText(getResources().getString(R.string.swipeUpToSee));
        tv_registeredProductGuide.setText(getResources().getString(R.string.tapToOrder));
        // The scan icon stays invisible on this screen, still taking up its layout space.
        iv_scan.setVisibility(View.INVISIBLE);
    }
    //setting up adapter
    private void setAdapter(ScanedItem list) {
        // Each successful response gets a new adapter and layout manager, replacing the earlier
        // list.
        TonerListAdapter tonerListAdapter = new TonerListAdapter(list, mActivity);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        rv_productList.setLayoutManager(linearLayoutManager);
        rv_productList.setItemAnimator(new DefaultItemAnimator());
        rv_productList.setAdapter(tonerListAdapter);
    }

    private void scannedItemList() {
        // Each call creates a new request and LiveData, and the field keeps only the newest.
        scanedItemLiveData = ApiClient.getInstance().scannedMachineList(mActivity);
        // The activity is the lifecycle owner, so the observer outlives this fragment unless
        // onPause removes it.
        scanedItemLiveData.observe(mActivity, new Observer<ScanedItem>() {
            @Override
            public void onChanged(ScanedItem scanedItem) {
                // A null response is ignored. Exceptions in the branches, such as a null status,
                // are printed.
                if (scanedItem != null) {
                    try {
                        if (scanedItem.status.equals("0")) {
                            Toast.makeText(mContext, scanedItem.message, Toast.LENGTH_LONG).show();
                        } else if (scanedItem.status.equals("1")) {
                            setAdapter(scanedItem);
                        } else if (scanedItem.status.equals("2")) {
                            Toast.makeText(mContext, scanedItem.message, Toast.LENGTH_LONG).show();
                            // This fragment is the dialog's callback, so completed verification
                            // leads to updateComponent and a new list request.
                            EmailMobileOtpVerificationDialog otpVerificationDialog = new EmailMobileOtpVerificationDialog(mActivity,
                                    scanedItem.email_validation_required,scanedItem.phone_validation_required,scanedItem.mobile_number, scanedItem.email, TonerListFragment.this);
                            otpVerificationDialog.setCancelable(true);
                            otpVerificationDialog.show();
                        } else if (scanedItem.status.equals("3")) {
                            Toast.makeText(mContext, scanedItem.message, Toast.LENGTH_LONG).show();
                        } else if (scanedItem.status.equals("4")) {
                            // Status "4" removes the "LoginInfo" preference, starts LoginActivity
                            // and finishes the host activity.
                            Util.removePreference(mContext, "LoginInfo");
                            Toast.makeText(mContext, scanedItem.message, Toast.LENGTH_LONG).show();
                            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                            mActivity.finish();
                        } else {
                            Toast.makeText(mContext, scanedItem.message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

    }
    @Override
    public void updateComponent() {
        scannedItemList();
    }

    /**
     * onResume requests the list again, so the observer, bound to the activity, is dropped here.
     */
    @Override
    public void onPause() {
        super.onPause();
        scanedItemLiveData.removeObservers(mActivity);
    }
}
