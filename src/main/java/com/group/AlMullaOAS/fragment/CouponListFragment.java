/*
 * A screen that fetches the coupons open to the user and lists them in a RecyclerView.
 * onCreateView inflates the layout, tags the screen, sets the activity toolbar and calls
 * couponList(). couponList() requests the coupons and handles the answer by its status string.
 * Only status "1" builds the adapter. Status "2" opens the OTP dialog with this fragment as the
 * callback, whose updateComponent() requests the list again.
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
import com.group.AlMullaOAS.adapter.CouponListAdapter;
import com.group.AlMullaOAS.base.BaseFragment;
import com.group.AlMullaOAS.dialog.EmailMobileOtpVerificationDialog;
import com.group.AlMullaOAS.model.Coupon;
import com.group.AlMullaOAS.utility.Util;
import com.group.AlMullaOAS.webservice.ApiClient;

/**
 * Lists the coupons available to the user, each as its code and description.
 * It implements iUpdateComponent so the OTP dialog can trigger a reload.
 */
public class CouponListFragment extends BaseFragment implements Util.iUpdateComponent {

    private View view;
    private RecyclerView rv_couponList;
    /**
     * Replaced on every request; each request observes its own new LiveData.
     */
    private LiveData<Coupon> couponLiveData;

    public CouponListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container the method returns before inflating or sending a request.
        if (container == null) {
            return null;
        }
        try {
            view = inflater.inflate(R.layout.fragment_coupon_list, container, false);
            // Marks the current screen as "couponlist" in the shared application object.
            mContext.backPressTag = "couponlist";
            setToolbar();
            // The RecyclerView must be found before couponList(), since a successful answer sets
            // its adapter.
            initView(view);
            couponList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void initView(View view) {
        rv_couponList = view.findViewById(R.id.rv_couponList);
    }

    private void setToolbar() {
        mActivity.iv_back.setVisibility(View.VISIBLE);
        mActivity.tv_header.setText(getResources().getString(R.string.couponListTitle));
        mActivity.iv_notiFication.setVisibility(View.INVISIBLE);
        mActivity.iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });
    }

    /**
     * Note the argument order: this adapter takes the activity first and the coupon answer second.
     */
    private void setAdapter(Coupon coupon) {
        CouponListAdapter couponListAdapter = new CouponListAdapter(mActivity, coupon);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        rv_couponList.setLayoutManager(linearLayoutManager);
        rv_couponList.setItemAnimator(new DefaultItemAnimator());
        rv_couponList.setAdapter(couponListAdapter);
    }

    private void couponList() {
        couponLiveData = ApiClient.getInstance().getCouponList(mActivity);
        // Observed with mActivity as owner, so updates follow the activity's lifecycle, not this
        // fragment's view.
        couponLiveData.observe(mActivity, new Observer<Coupon>() {
            @Override
            public void onChanged(Coupon coupon) {
                // A null answer is dropped without any message.
                if (coupon != null) {
                    try {
                        // "1" shows the list, "2" asks for OTP and "4" logs out; "0", "3" and
                        // unknown codes only show the message.
                        if (coupon.status.equals("0")) {
                            Toast.makeText(mContext, coupon.message, Toast.LENGTH_LONG).show();
                        } else if (coupon.status.equals("1")) {
                            setAdapter(coupon);
                        } else if (coupon.status.equals("2")) {
                            Toast.makeText(mContext, coupon.message, Toast.LENGTH_LONG).show();
                            // Cancelable, so the user may close it without verifying, and then no
                            // reload happens.
                            EmailMobileOtpVerificationDialog otpVerificationDialog = new EmailMobileOtpVerificationDialog(mActivity,
                                    coupon.email_validation_required, coupon.phone_validation_required, coupon.mobile_number,
                                    coupon.email, CouponListFragment.this);
                            otpVerificationDialog.setCancelable(true);
                            otpVerificationDialog.show();
                        } else if (coupon.status.equals("3")) {
                            Toast.makeText(mContext, coupon.message, Toast.LENGTH_LONG).show();
                        } else if (coupon.status.equals("4")) {
                            // Removes the stored login, shows the server's message, then replaces
                            // this activity with the login screen.
                            Util.removePreference(mContext, "LoginInfo");
                            Toast.makeText(mContext, coupon.message, Toast.LENGTH_LONG).show();
                            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                            mActivity.finish();
                        } else {
                            Toast.makeText(mContext, coupon.message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        // Any failure in handling, such as a null status, is only logged.
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Called back from the OTP dialog after verification to fetch the coupon list again.
     */
    @Override
    public void updateComponent() {
        // Sends a fresh request and registers a new observer for it.
        couponList();
    }
}
