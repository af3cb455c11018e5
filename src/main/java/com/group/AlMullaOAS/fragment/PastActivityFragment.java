/*
 * Shows one of four server-loaded histories (service requests, toner orders, accepted quotations
 * and accepted contracts) in a single RecyclerView, switched by four tab rows. onCreateView
 * inflates the layout, sets the header views on mActivity and runs initView, which binds every
 * view and opens the service tab when pastActivitybackPressTag is "servicestatus", otherwise the
 * toner tab. Each tab setter restyles all four tabs, sets the title and starts its request. The
 * request first detaches the observers held in the four LiveData fields, then observes a new
 * LiveData on mActivity. A status "1" answer swaps in a fresh adapter; other statuses toast the
 * message, open an OTP dialog that reloads the tab, or clear the login and move to LoginActivity.
 */
package com.group.AlMullaOAS.fragment;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.activity.LoginActivity;
import com.group.AlMullaOAS.adapter.PastApprovedContractAdapter;
import com.group.AlMullaOAS.adapter.PastApprovedQuotationAdapter;
import com.group.AlMullaOAS.adapter.PastServiceRequestAdapter;
import com.group.AlMullaOAS.adapter.PastTonerOrderedAdapter;
import com.group.AlMullaOAS.base.BaseFragment;
import com.group.AlMullaOAS.dialog.EmailMobileOtpVerificationDialog;
import com.group.AlMullaOAS.model.ApprovedQuotation;
import com.group.AlMullaOAS.model.MyContract;
import com.group.AlMullaOAS.model.PastServiceReq;
import com.group.AlMullaOAS.model.PastTonerOrdered;
import com.group.AlMullaOAS.utility.Util;
import com.group.AlMullaOAS.webservice.ApiClient;

/**
 * Implements View.OnClickListener for the four tab rows and Util.iUpdateComponent so a caller can
 * reload through updateComponent. The view fields are bound once in initView and read by every tab
 * setter, so a setter run before initView would throw on a null field.
 */
public class PastActivityFragment extends BaseFragment implements View.OnClickListener,
        Util.iUpdateComponent {

    /**
     * Root of the inflated layout, returned by onCreateView; it stays null when container is null
     * or when inflation throws on first creation.
     */
    private View view;
    /**
     * tv_pastTitle holds the selected tab's heading; the other four are tab labels recoloured on
     * every tab switch.
     */
    private TextView tv_pastTitle, tv_toner, tv_service, tv_quotation, tv_contract;
    private RecyclerView rv_pastList;
    private LinearLayout ll_service, ll_toner, ll_quotation, ll_contract;
    /**
     * Tab icons; each tab setter gives the selected one its green drawable and the other three
     * grey ones.
     */
    private ImageView iv_service, iv_toner, iv_quotation, iv_contract;
    /**
     * Underline bars, view_one to view_four matching the service, toner, quotation and contract
     * tabs in that order; only the selected tab's bar takes common_color_2.
     */
    private View view_one, view_two, view_three, view_four;
    private BottomNavigationView navigation;
    /**
     * Latest LiveData from each history request, kept only so removeObservers can detach it; each
     * stays null until its tab is first opened.
     */
    private LiveData<PastServiceReq> pastServiceReqLiveData;
    private LiveData<ApprovedQuotation> myQuotationLiveData;
    private LiveData<PastTonerOrdered> pastTonerOrderedLiveData;
    private LiveData<MyContract> myContractLiveData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no parent container nothing is inflated, no field is bound and no request starts.
        if (container == null) {
            return null;
        }
        // Any exception in setup, including one thrown while the first tab's request starts from
        // initView, is printed and swallowed, and the inflated view is still returned.
        try {
            view = inflater.inflate(R.layout.fragment_past_activities, container, false);
            // Records this screen in mContext.backPressTag on every view creation; nothing in this
            // class reads it back.
            mContext.backPressTag = "pastactivity";

            // The header views belong to mActivity, so they are reset each time this view is
            // created, before initView starts the first request.
            setToolbar();
            initView(view);
            Util.setLanguageEnglish();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Binds every view field from the inflated root; binding must finish before setOnClickListner,
     * which restyles all of them and starts a request.
     */
    private void initView(View view) {

        //RecylerView
        rv_pastList = view.findViewById(R.id.rv_pastList);

        //textview
        tv_pastTitle = view.findViewById(R.id.tv_pastTitle);
        tv_service = view.findViewById(R.id.tv_service);
        tv_toner = view.findViewById(R.id.tv_toner);
        tv_quotation = view.findViewById(R.id.tv_quotation);
        tv_contract = view.findViewById(R.id.tv_contract);

        //linerlayout
        ll_service = view.findViewById(R.id.ll_service);
        ll_toner = view.findViewById(R.id.ll_toner);
        ll_quotation = view.findViewById(R.id.ll_quotation);
        ll_contract = view.findViewById(R.id.ll_contract);

        //imageview
        iv_service = view.findViewById(R.id.iv_service);
        iv_toner = view.findViewById(R.id.iv_toner);
        iv_quotation = view.findViewById(R.id.iv_quotation);
        iv_contract = view.findViewById(R.id.iv_contract);

        //view
        view_one = view.findViewById(R.id.view_one);
        view_two = view.findViewById(R.id.view_two);
        view_three = view.findViewById(R.id.view_three);
        view_four = view.findViewById(R.id.view_four);

        // Kept last because it opens the first tab, and that reads every field bound above.
        setOnClickListner();

    }

    /**
     * Wires the four tab rows to this fragment's onClick, then opens the first tab;
     * updateComponent repeats only the tab choice.
     */
    private void setOnClickListner() {

        ll_service.setOnClickListener(this);
        ll_toner.setOnClickListener(this);
        ll_quotation.setOnClickListener(this);
        ll_contract.setOnClickListener(this);

        // Only the exact tag "servicestatus" opens the service tab, and every other value opens
        // toner. A null tag throws here; onCreateView catches it, leaving no tab selected and no
        // request started.
        if (mContext.pastActivitybackPressTag.equals("servicestatus")) {
            setPastServiceRequest();
        } else {
            setPastToner();
        }

    }

    /**
     * Sets up the shared header for this screen: back arrow shown, notification icon hidden with
     * INVISIBLE so its space is kept, and the title set.
     */
    private void setToolbar() {
        mActivity.iv_back.setVisibility(View.VISIBLE);
        mActivity.tv_header.setText(getResources().getString(R.string.pastActivity));
        mActivity.iv_notiFication.setVisibility(View.INVISIBLE);

        // The back arrow's listener is replaced here, so a click goes to mActivity.onBackPressed
        // whatever listener an earlier screen had set.
        mActivity.iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.onBackPressed();
            }
        });
    }

    //Set Past Service Request

    private void setPastServiceRequest() {

        // All four tab setters follow one pattern. The selected tab gets its green icon and
        // common_color_2 label and underline; the others get grey icons, common_color_8 labels and
        // common_color_17 underlines; then the title is set and the request starts. Here the
        // service tab is selected.
        iv_service.setBackgroundResource(R.drawable.ic_service_stat_green);
        iv_toner.setBackgroundResource(R.drawable.ic_toner_grey);
        iv_quotation.setBackgroundResource(R.drawable.ic_qoutation_grey);
        iv_contract.setBackgroundResource(R.drawable.ic_contract_grey);

        tv_service.setTextColor(getResources().getColor(R.color.common_color_2));
        tv_toner.setTextColor(getResources().getColor(R.color.common_color_8));
        tv_quotation.setTextColor(getResources().getColor(R.color.common_color_8));
        tv_contract.setTextColor(getResources().getColor(R.color.common_color_8));

        view_one.setBackgroundColor(getResources().getColor(R.color.common_color_2));
        view_two.setBackgroundColor(getResources().getColor(R.color.common_color_17));
        view_three.setBackgroundColor(getResources().getColor(R.color.common_color_17));
        view_four.setBackgroundColor(getResources().getColor(R.color.common_color_17));

        // The title changes at once, while the list keeps the previous tab's rows until a status
        // "1" answer replaces the adapter.
        tv_pastTitle.setText(getResources().getString(R.string.yourServiceReq));

        //Get Past Service Request List by Server
        getPastServiceReq();
    }

    /**
     * Called only for a status "1" answer. Each call builds a new adapter and a new
     * LinearLayoutManager, replacing whatever the shared RecyclerView showed, so the earlier tab's
     * rows are dropped.
     */
    private void setPastServiceRequestAdapter(PastServiceReq serviceReq) {

        PastServiceRequestAdapter requestAdapter = new PastServiceRequestAdapter(serviceReq, mActivity);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        rv_pastList.setLayoutManager(mLayoutManager);
        rv_pastList.setItemAnimator(new DefaultItemAnimator());
        rv_pastList.setAdapter(requestAdapter);
    }

    //Set Past Toner

    private void setPastToner() {
        // Same pattern as setPastServiceRequest, with the toner tab selected: second icon, second
        // label and view_two.
        iv_service.setBackgroundResource(R.drawable.ic_service_stat_grey);
        iv_toner.setBackgroundResource(R.drawable.ic_toner_green);
        iv_quotation.setBackgroundResource(R.drawable.ic_qoutation_grey);
        iv_contract.setBackgroundResource(R.drawable.ic_contract_grey);

        tv_service.setTextColor(getResources().getColor(R.color.common_color_8));
        tv_toner.setTextColor(getResources().getColor(R.color.common_color_2));
        tv_quotation.setTextColor(getResources().getColor(R.color.common_color_8));
        tv_contract.setTextColor(getResources().getColor(R.color.common_color_8));

        view_one.setBackgroundColor(getResources().getColor(R.color.common_color_17));
        view_two.setBackgroundColor(getResources().getColor(R.color.common_color_2));
        view_three.setBackgroundColor(getResources().getColor(R.color.common_color_17));
        view_four.setBackgroundColor(getResources().getColor(R.color.common_color_17));

        tv_pastTitle.setText(getResources().getString(R.string.yourTonerOrdered));
        //Get Past Toner List by Server
        getTonerOrder();

    }

    /**
     * Toner counterpart of setPastServiceRequestAdapter; this is the list a fresh view shows first
     * unless the tag is "servicestatus".
     */
    private void setPastTonerAdapter(PastTonerOrdered tonerOrdered) {

        PastTonerOrderedAdapter pastTonerOrderedAdapter = new PastTonerOrderedAdapter(tonerOrdered, mActivity);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        rv_pastList.setLayoutManager(mLayoutManager);
        rv_pastList.setItemAnimator(new DefaultItemAnimator());
        rv_pastList.setAdapter(pastTonerOrderedAdapter);

    }


    //Set Past Approved Quotation

    private void setPastApprovedQuotation() {

        // Quotation tab selected: third icon, third label and view_three.
        iv_service.setBackgroundResource(R.drawable.ic_service_stat_grey);
        iv_toner.setBackgroundResource(R.drawable.ic_toner_grey);
        iv_quotation.setBackgroundResource(R.drawable.ic_qoutation_green);
        iv_contract.setBackgroundResource(R.drawable.ic_contract_grey);

        tv_service.setTextColor(getResources().getColor(R.color.common_color_8));
        tv_toner.setTextColor(getResources().getColor(R.color.common_color_8));
        tv_quotation.setTextColor(getResources().getColor(R.color.common_color_2));
        tv_contract.setTextColor(getResources().getColor(R.color.common_color_8));

        view_one.setBackgroundColor(getResources().getColor(R.color.common_color_17));
        view_two.setBackgroundColor(getResources().getColor(R.color.common_color_17));
        view_three.setBackgroundColor(getResources().getColor(R.color.common_color_2));
        view_four.setBackgroundColor(getResources().getColor(R.color.common_color_17));

        tv_pastTitle.setText(getResources().getString(R.string.yourApprvdQuote));

        //Get Past Approved Quotation
        approvedQuotation();


    }

    /**
     * Shows a status "1" quotation answer by giving the RecyclerView a new adapter and layout
     * manager.
     */
    private void setPastApprovedQuotationAdapter(ApprovedQuotation approvedQuotation) {

        PastApprovedQuotationAdapter approvedQuotationAdapter = new PastApprovedQuotationAdapter(approvedQuotation, mActivity);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        rv_pastList.setLayoutManager(mLayoutManager);
        rv_pastList.setItemAnimator(new DefaultItemAnimator());
        rv_pastList.setAdapter(approvedQuotationAdapter);
    }

    //Set Past Approved Contract

    private void setPastApprovedContract() {
        // Contract tab selected: fourth icon, fourth label and view_four.
        iv_service.setBackgroundResource(R.drawable.ic_service_stat_grey);
        iv_toner.setBackgroundResource(R.drawable.ic_toner_grey);
        iv_quotation.setBackgroundResource(R.drawable.ic_qoutation_grey);
        iv_contract.setBackgroundResource(R.drawable.ic_contract_green);

        tv_service.setTextColor(getResources().getColor(R.color.common_color_8));
        tv_toner.setTextColor(getResources().getColor(R.color.common_color_8));
        tv_quotation.setTextColor(getResources().getColor(R.color.common_color_8));
        tv_contract.setTextColor(getResources().getColor(R.color.common_color_2));

        view_one.setBackgroundColor(getResources().getColor(R.color.common_color_17));
        view_two.setBackgroundColor(getResources().getColor(R.color.common_color_17));
        view_three.setBackgroundColor(getResources().getColor(R.color.common_color_17));
        view_four.setBackgroundColor(getResources().getColor(R.color.common_color_2));

        tv_pastTitle.setText(getResources().getString(R.string.yourApprvdContracts));

        //Get Past Approved Contract
        approvedContract();


    }

    /**
     * Shows a status "1" contract answer; like the other adapter setters, it replaces the shared
     * RecyclerView's layout manager and adapter.
     */
    private void setPastApprovedContractAdapter(MyContract pastContract) {

        PastApprovedContractAdapter approvedContractAdapter = new PastApprovedContractAdapter(pastContract, mActivity);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        rv_pastList.setLayoutManager(mLayoutManager);
        rv_pastList.setItemAnimator(new DefaultItemAnimator());
        rv_pastList.setAdapter(approvedContractAdapter);
    }

    /**
     * Choosing the tab that is already shown still restyles it and sends a new request, which
     * replaces the list again.
     */
    @Override
    public void onClick(View view) {

        // Only the four tab rows are registered here; any other id matches no case and does
        // nothing.
        switch (view.getId()) {
            case R.id.ll_service:
                setPastServiceRequest();
                break;
            case R.id.ll_toner:
                setPastToner();
                break;
            case R.id.ll_quotation:
                setPastApprovedQuotation();
                break;
            case R.id.ll_contract:
                setPastApprovedContract();
                break;
        }
    }

    /**
     * Every call creates a new LiveData from ApiClient. Its observer is bound to mActivity's
     * lifecycle, not this fragment's, so each tab's request first drops the observers of the
     * earlier ones (removeObservers), and a late answer for another tab can't replace the list.
     */
    private void getPastServiceReq() {
        removeObservers();
        // The observer below is owned by mActivity, so LiveData delivers only while that activity
        // is started, and an answer arriving while it is stopped is held until it starts again.
        pastServiceReqLiveData = ApiClient.getInstance().serviceReqHistory(mActivity);
        pastServiceReqLiveData.observe(mActivity, new Observer<PastServiceReq>() {
            @Override
            public void onChanged(PastServiceReq pastServiceReq) {
                // A null answer is ignored, and the list and title stay as they are.
                if (pastServiceReq != null) {
                    // status is read with equals on the answer's field, so a null status throws
                    // NullPointerException here; the catch prints it and nothing else changes.
                    try {
                        // Status dispatch shared by all four requests: "1" shows the rows, "2"
                        // toasts and opens the OTP dialog, "4" ends the login, and "0", "3" or any
                        // other value only toasts the message.
                        if (pastServiceReq.status.equals("0")) {
                            Toast.makeText(mContext, pastServiceReq.message, Toast.LENGTH_LONG).show();
                        } else if (pastServiceReq.status.equals("1")) {
                            setPastServiceRequestAdapter(pastServiceReq);
                        } else if (pastServiceReq.status.equals("2")) {
                            Toast.makeText(mContext, pastServiceReq.message, Toast.LENGTH_LONG).show();
                            // Once verified, the dialog reloads this tab; each tab passes its
                            // own setter.
                            EmailMobileOtpVerificationDialog otpVerificationDialog = new EmailMobileOtpVerificationDialog(mActivity, pastServiceReq.email_validation_required,
                                    pastServiceReq.phone_validation_required, pastServiceReq.mobile_number,
                                    pastServiceReq.email, PastActivityFragment.this::setPastServiceRequest);
                            // setCancelable(true) lets the Back key dismiss the dialog.
                            otpVerificationDialog.setCancelable(true);
                            otpVerificationDialog.show();
                        } else if (pastServiceReq.status.equals("3")) {
                            Toast.makeText(mContext, pastServiceReq.message, Toast.LENGTH_LONG).show();
                        } else if (pastServiceReq.status.equals("4")) {
                            // The stored "LoginInfo" preference is removed before LoginActivity
                            // starts, so that activity opens with no stored login.
                            Util.removePreference(mContext, "LoginInfo");
                            Toast.makeText(mContext, pastServiceReq.message, Toast.LENGTH_LONG).show();
                            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                            // finish() closes the host activity after LoginActivity is started, so
                            // Back from the login screen does not return to this list.
                            mActivity.finish();
                        } else {
                            Toast.makeText(mContext, pastServiceReq.message, Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Toner history request with the same shape as getPastServiceReq: it drops every earlier
     * observer, observes a new LiveData on mActivity and dispatches on status.
     */
    private void getTonerOrder() {
        removeObservers();
        pastTonerOrderedLiveData = ApiClient.getInstance().tonerOrderHistory(mActivity);
        pastTonerOrderedLiveData.observe(mActivity, new Observer<PastTonerOrdered>() {
            @Override
            public void onChanged(PastTonerOrdered pastTonerOrdered) {
                if (pastTonerOrdered != null) {
                    try {
                        if (pastTonerOrdered.status.equals("0")) {
                            Toast.makeText(mContext, pastTonerOrdered.message, Toast.LENGTH_LONG).show();
                        } else if (pastTonerOrdered.status.equals("1")) {
                            setPastTonerAdapter(pastTonerOrdered);
                        } else if (pastTonerOrdered.status.equals("2")) {
                            Toast.makeText(mContext, pastTonerOrdered.message, Toast.LENGTH_LONG).show();
                            EmailMobileOtpVerificationDialog otpVerificationDialog = new EmailMobileOtpVerificationDialog(mActivity, pastTonerOrdered.email_validation_required,
                                    pastTonerOrdered.phone_validation_required, pastTonerOrdered.mobile_number,
                                    pastTonerOrdered.email, PastActivityFragment.this::setPastToner);
                            otpVerificationDialog.setCancelable(true);
                            otpVerificationDialog.show();
                        } else if (pastTonerOrdered.status.equals("3")) {
                            Toast.makeText(mContext, pastTonerOrdered.message, Toast.LENGTH_LONG).show();
                        } else if (pastTonerOrdered.status.equals("4")) {
                            Util.removePreference(mContext, "LoginInfo");
                            Toast.makeText(mContext, pastTonerOrdered.message, Toast.LENGTH_LONG).show();
                            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                            mActivity.finish();
                        } else {
                            Toast.makeText(mContext, pastTonerOrdered.message, Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                }
            }
        });

    }

    /**
     * Accepted-quotation history request with the same steps and status handling as
     * getPastServiceReq.
     */
    private void approvedQuotation() {
        removeObservers();
        myQuotationLiveData = ApiClient.getInstance().acceptedQuotationHistory(mActivity);
        myQuotationLiveData.observe(mActivity, new Observer<ApprovedQuotation>() {
            @Override
            public void onChanged(ApprovedQuotation approvedQuotation) {

                if (approvedQuotation != null) {
                    try {
                        if (approvedQuotation.status.equals("0")) {
                            Toast.makeText(mContext, approvedQuotation.message, Toast.LENGTH_LONG).show();
                        } else if (approvedQuotation.status.equals("1")) {
                            setPastApprovedQuotationAdapter(approvedQuotation);
                        } else if (approvedQuotation.status.equals("2")) {
                            Toast.makeText(mContext, approvedQuotation.message, Toast.LENGTH_LONG).show();
                            EmailMobileOtpVerificationDialog otpVerificationDialog = new EmailMobileOtpVerificationDialog(mActivity, approvedQuotation.email_validation_required,
                                    approvedQuotation.phone_validation_required, approvedQuotation.mobile_number,
                                    approvedQuotation.email, PastActivityFragment.this::setPastApprovedQuotation);
                            otpVerificationDialog.setCancelable(true);
                            otpVerificationDialog.show();
                        } else if (approvedQuotation.status.equals("3")) {
                            Toast.makeText(mContext, approvedQuotation.message, Toast.LENGTH_LONG).show();
                        } else if (approvedQuotation.status.equals("4")) {
                            Util.removePreference(mContext, "LoginInfo");
                            Toast.makeText(mContext, approvedQuotation.message, Toast.LENGTH_LONG).show();
                            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                            mActivity.finish();
                        } else {
                            Toast.makeText(mContext, approvedQuotation.message, Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

            }
        });
    }

    /**
     * Accepted-contract history request with the same steps; its status "1" answer reaches
     * setPastApprovedContractAdapter.
     */
    private void approvedContract() {
        removeObservers();
        myContractLiveData = ApiClient.getInstance().acceptedContractHistory(mActivity);
        myContractLiveData.observe(mActivity, new Observer<MyContract>() {
            @Override
            public void onChanged(MyContract approvedContract) {

                if (approvedContract != null) {
                    try {

                        if (approvedContract.status.equals("0")) {
                            Toast.makeText(mContext, approvedContract.message, Toast.LENGTH_LONG).show();
                        } else if (approvedContract.status.equals("1")) {
                            setPastApprovedContractAdapter(approvedContract);
                        } else if (approvedContract.status.equals("2")) {
                            Toast.makeText(mContext, approvedContract.message, Toast.LENGTH_LONG).show();
                            EmailMobileOtpVerificationDialog otpVerificationDialog = new EmailMobileOtpVerificationDialog(mActivity, approvedContract.email_validation_required,
                                    approvedContract.phone_validation_required, approvedContract.mobile_number,
                                    approvedContract.email, PastActivityFragment.this::setPastApprovedContract);
                            otpVerificationDialog.setCancelable(true);
                            otpVerificationDialog.show();
                        } else if (approvedContract.status.equals("3")) {
                            Toast.makeText(mContext, approvedContract.message, Toast.LENGTH_LONG).show();
                        } else if (approvedContract.status.equals("4")) {
                            Util.removePreference(mContext, "LoginInfo");
                            Toast.makeText(mContext, approvedContract.message, Toast.LENGTH_LONG).show();
                            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                            mActivity.finish();
                        } else {
                            Toast.makeText(mContext, approvedContract.message, Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Reloads the tab that opens first, picked from pastActivitybackPressTag as in
     * setOnClickListner. The tabs' OTP dialogs reload their own tab instead.
     */
    @Override
    public void updateComponent() {
        if (mContext.pastActivitybackPressTag.equals("servicestatus")) {
            setPastServiceRequest();
        } else {
            setPastToner();
        }
    }

    /**
     * Detaches every observer that mActivity owns on each of the four LiveData fields, skipping
     * fields never assigned. The fields keep their LiveData afterwards, so a repeated call finds
     * nothing more to remove.
     */
    private void removeObservers() {
        if (pastServiceReqLiveData != null)
            pastServiceReqLiveData.removeObservers(mActivity);
        if (pastTonerOrderedLiveData != null)
            pastTonerOrderedLiveData.removeObservers(mActivity);
        if (myQuotationLiveData != null)
            myQuotationLiveData.removeObservers(mActivity);
        if (myContractLiveData != null)
            myContractLiveData.removeObservers(mActivity);
    }

    /**
     * A new view loads its first tab again.
     */
    @Override
    public void onDestroyView() {
        // Needed because the observers are owned by mActivity, which outlives this view; without
        // it, a late answer would call an adapter setter on the RecyclerView of the destroyed
        // layout.
        super.onDestroyView();
        removeObservers();
    }
}
