/*
 * Fetches the scanned machine list from ApiClient when its view is created and shows it through
 * QuotationListAdapter in one RecyclerView. The request detaches the previous observer, observes a
 * new LiveData on mActivity and branches on the answer's status. A "1" fills the list, "2" opens
 * an OTP dialog that calls back into updateComponent to fetch again, "4" clears "LoginInfo" and
 * moves to LoginActivity, and other values toast the message. onDestroyView detaches the last
 * observer.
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
import com.group.AlMullaOAS.adapter.QuotationListAdapter;
import com.group.AlMullaOAS.base.BaseFragment;
import com.group.AlMullaOAS.dialog.EmailMobileOtpVerificationDialog;
import com.group.AlMullaOAS.model.ScanedItem;
import com.group.AlMullaOAS.utility.Util;
import com.group.AlMullaOAS.webservice.ApiClient;

public class QuotationListFragment extends BaseFragment implements View.OnClickListener,
        Util.iUpdateComponent {

    private RecyclerView rv_productList;
    private View view;
    /**
     * Most recent LiveData from scannedMachineList; scannedItemList and onDestroyView use it to
     * detach the observer that mActivity owns.
     */
    private LiveData<ScanedItem> scanedItemLiveData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // No container means no view, no header change and no request.
        if (container == null) {
            return null;
        }
        try {
            view = inflater.inflate(R.layout.fragment_productlist, container, false);
            // Records this screen in mContext.backPressTag; this class never reads it back.
            mContext.backPressTag = "quotationlist";

            // The header views belong to mActivity, so they are set before the list request
            // starts.
            setToolbar();
            initView(view);

            //Scanned Items list
            scannedItemList();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    private void initView(View view) {
        // RecylerView
        rv_productList = view.findViewById(R.id.rv_productList);
        setOnClickListner();
    }

    private void setToolbar() {
        mActivity.iv_back.setVisibility(View.VISIBLE);
        mActivity.tv_header.setText(getResources().getString(R.string.chooseQuotation));
        mActivity.iv_notiFication.setVisibility(View.INVISIBLE);

        mActivity.iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.onBackPressed();
            }
        });
    }

    /**
     * Runs only for a status "1" answer; each call installs a new adapter and layout manager, so a
     * reload replaces the rows rather than adding to them.
     */
    private void setAdapter(ScanedItem scanedItem) {

        QuotationListAdapter quotationListAdapter = new QuotationListAdapter(scanedItem, mActivity);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        rv_productList.setLayoutManager(mLayoutManager);
        rv_productList.setItemAnimator(new DefaultItemAnimator());
        rv_productList.setAdapter(quotationListAdapter);
    }

    @Override
    public void onClick(View v) {

    }

    private void setOnClickListner() {


    }

    private void scannedItemList() {

        // Every call, including each reload from updateComponent, creates a new LiveData. Its
        // observer is bound to mActivity's lifecycle, not this fragment's, so the previous one is
        // dropped here and the last one in onDestroyView.
        if (scanedItemLiveData != null)
            scanedItemLiveData.removeObservers(mActivity);
        scanedItemLiveData = ApiClient.getInstance().scannedMachineList(mActivity);
        scanedItemLiveData.observe(mActivity, new Observer<ScanedItem>() {
            @Override
            public void onChanged(ScanedItem scanedItem) {
                // A null answer leaves the list unchanged; a null status makes equals throw, and
                // the catch prints that.
                if (scanedItem != null) {
                    try {
                        if (scanedItem.status.equals("0")) {
                            Toast.makeText(mContext, scanedItem.message, Toast.LENGTH_LONG).show();
                        } else if (scanedItem.status.equals("1")) {
                            setAdapter(scanedItem);
                        } else if (scanedItem.status.equals("2")) {
                            Toast.makeText(mContext, scanedItem.message, Toast.LENGTH_LONG).show();
                            // The fragment itself is the dialog's callback, so the dialog reaches
                            // updateComponent, which fetches the list again.
                            EmailMobileOtpVerificationDialog otpVerificationDialog = new EmailMobileOtpVerificationDialog(mActivity, scanedItem.email_validation_required,
                                    scanedItem.phone_validation_required, scanedItem.mobile_number,
                                    scanedItem.email, QuotationListFragment.this);
                            otpVerificationDialog.setCancelable(true);
                            otpVerificationDialog.show();
                        } else if (scanedItem.status.equals("3")) {
                            Toast.makeText(mContext, scanedItem.message, Toast.LENGTH_LONG).show();
                        } else if (scanedItem.status.equals("4")) {
                            // Clears "LoginInfo", opens LoginActivity and finishes the host
                            // activity, so Back does not return here.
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

    /**
     * Reload entry point from Util.iUpdateComponent; each call sends a new request through
     * scannedItemList.
     */
    @Override
    public void updateComponent() {
        scannedItemList();
    }

    /**
     * A new view requests the list again.
     */
    @Override
    public void onDestroyView() {
        // Without this, the observer owned by mActivity could call setAdapter on the RecyclerView
        // of this destroyed view.
        super.onDestroyView();
        if (scanedItemLiveData != null)
            scanedItemLiveData.removeObservers(mActivity);
    }
}
