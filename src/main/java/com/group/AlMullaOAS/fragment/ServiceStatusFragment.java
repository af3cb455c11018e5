/*
 * Shows one service request, identified by the svrId and divCode arguments, and offers one action
 * button to cancel or rate it. onCreateView reads the arguments, sets the toolbar and binds the
 * views, and binding also starts the status request. A status "1" response is stored in the
 * serviceStatus field and fills the labels, the status list and the button. Tapping the button
 * opens the cancel dialog, or it fetches the rate-us text and then the survey questions. A
 * cancellation is sent through updateComponent. All requests share one status-code scheme in which
 * "2" opens OTP verification and "4" signs the user out.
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
import android.widget.TextView;
import android.widget.Toast;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.activity.BaseActivity;
import com.group.AlMullaOAS.activity.LoginActivity;
import com.group.AlMullaOAS.adapter.ServiceStatusAdapter;
import com.group.AlMullaOAS.base.BaseFragment;
import com.group.AlMullaOAS.dialog.CancelReqDialog;
import com.group.AlMullaOAS.dialog.EmailMobileOtpVerificationDialog;
import com.group.AlMullaOAS.model.DeclineText;
import com.group.AlMullaOAS.model.OtpVerification;
import com.group.AlMullaOAS.model.PastServiceReq;
import com.group.AlMullaOAS.model.ServiceStatus;
import com.group.AlMullaOAS.model.SurveyCallResponse;
import com.group.AlMullaOAS.model.SurveyQueRequest;
import com.group.AlMullaOAS.model.SurveyQuesResponse;
import com.group.AlMullaOAS.utility.Util;
import com.group.AlMullaOAS.webservice.ApiClient;

/**
 * This fragment is passed as the callback to both CancelReqDialog and the OTP dialog opened by a
 * cancellation response. Either one therefore leads to updateComponent and so to cancelRequest.
 */
public class ServiceStatusFragment extends BaseFragment implements View.OnClickListener,Util.iUpdateComponent {
    private TextView tv_modelNo,tv_machineNo,tv_serialNo,tv_descDetails,tv_cancelReq,tv_sttsDetails;
    private RecyclerView rv_statusList;
    private View view;
    private LiveData<ServiceStatus> serviceStatusLiveData;
    /**
     * Both come from the fragment arguments. They stay null if no arguments were given, and they
     * are passed to the status request unchanged.
     */
    private String svrId,divCode;
    /**
     * Newest cancellation request, kept so onDestroyView can remove its observers.
     */
    private LiveData<OtpVerification> caneclRequestLivedata;
    private PastServiceReq.Data reqstDetails;
    /**
     * Null until a status "1" response arrives. onClick, the rate-us observer and cancelRequest
     * all read its data, so they depend on that response having come first.
     */
    private ServiceStatus serviceStatus;
    /**
     * Kept so that a second rate-us tap, and onDestroyView, can remove the observer of the earlier
     * request.
     */
    private LiveData<DeclineText> rateUsTextLiveData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container nothing is inflated, the arguments are not read and no request
        // is started.
        if (container == null) {
            return null;
        }

        try {
            view = inflater.inflate(R.layout.fragment_service_status, container, false);
            mContext.backPressTag = "servicestatus";
            // Both of the host's back tags are set to this screen's name.
            mContext.pastActivitybackPressTag = "servicestatus";
            // Bundle.getString returns null for a missing key, so a missing id or division code
            // reaches the request as null.
            Bundle bundle = getArguments();
            if (bundle != null) {
                svrId =  bundle.getString("svrId");
                divCode =  bundle.getString("divCode");
            }
            // setToolbar runs before initView. initView starts the status request, so the svrId
            // and divCode read above must already be set at that point.
            setToolbar();
            initView(view);
        }catch (Exception e ){
            e.printStackTrace();
        }
        return view;
    }

    private void initView(View view) {
        tv_modelNo = view.findViewById(R.id.tv_modelNo);
        tv_machineNo = view.findViewById(R.id.tv_machineNo);
        tv_serialNo = view.findViewById(R.id.tv_serialNo);
        tv_descDetails = view.findViewById(R.id.tv_descDetails);
        tv_cancelReq = view.findViewById(R.id.tv_cancelReq);
        tv_sttsDetails = view.findViewById(R.id.tv_sttsDetails);
        rv_statusList = view.findViewById(R.id.rv_statusList);
        setOnClickListner();
    }

    /**
     * Besides attaching the button's listener, this starts the status request. The request is
     * therefore made once per created view, not on resume.
     */
    private void setOnClickListner() {
        tv_cancelReq.setOnClickListener(this);
        serviceStatus();
    }

    private void setToolbar() {
        mActivity.iv_back.setVisibility(View.VISIBLE);
        mActivity.tv_header.setText(getResources().getString(R.string.serviceStatusTitle));
        mActivity.iv_notiFication.setVisibility(View.INVISIBLE);
        mActivity.iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              mActivity.onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancelReq:
                try {
                    // Uses the same order as setData's label: db_status "P" opens the cancel
                    // dialog, otherwise allowReview "true" fetches the rate-us text. Before any
                    // status "1" response serviceStatus is null, and the tap only prints the
                    // resulting exception.
                    if (serviceStatus.data.db_status.equals("P")) {
                        // The dialog gets this fragment as its callback. The cancellation itself
                        // is sent only from updateComponent.
                        CancelReqDialog cancelReqDialog =  new CancelReqDialog(mActivity, this);
                        cancelReqDialog.setCancelable(true);
                        cancelReqDialog.show();
                    } else if (serviceStatus.data.allowReview.equals("true")) {
                        rateUsText();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void updateComponent() {
        // Reached from the cancel dialog and from the OTP dialog that a cancellation response may
        // open. After verification the cancellation is therefore sent again.
        cancelRequest();
    }

    private void setAdapter(ServiceStatus serviceStatus) {
        // The adapter receives the whole response, not just a list.
        ServiceStatusAdapter serviceStatusAdapter = new ServiceStatusAdapter(serviceStatus, mActivity);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        rv_statusList.setLayoutManager(linearLayoutManager);
        rv_statusList.setItemAnimator(new DefaultItemAnimator());
        rv_statusList.setAdapter(serviceStatusAdapter);
    }

    private void setData(ServiceStatus serviceStatus) {
        try {
            // Each value is padded with a space on both sides. Java string concatenation shows a
            // null field as the text "null".
            tv_modelNo.setText( " " +serviceStatus.data.modlcd  + " ");
            tv_machineNo.setText(" "+serviceStatus.data.untnum +" ");
            tv_serialNo.setText(" "+serviceStatus.data.machinesrno+ " ");
            tv_descDetails.setText(serviceStatus.data.problem_desc);
            tv_sttsDetails.setText(serviceStatus.data.status);
            // "P" is checked before allowReview, so a request with db_status "P" always shows the
            // cancel label. If neither matches, the button is made invisible but keeps its space
            // in the layout.
            if (serviceStatus.data.db_status.equals("P")) {
                tv_cancelReq.setText(getResources().getString(R.string.cancelReq));
            } else if (serviceStatus.data.allowReview.equals("true")) {
                tv_cancelReq.setText(getResources().getString(R.string.rateUs));
            } else {
                tv_cancelReq.setVisibility(View.INVISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Runs in finally, so the status list is still set even if filling a label throws, for
            // example on a null db_status.
            setAdapter(serviceStatus);
        }

    }


    private void serviceStatus() {
        // Each call makes a new LiveData. The field keeps the newest one for onDestroyView.
        serviceStatusLiveData = ApiClient.getInstance().checkServiceStatus(mActivity,svrId,divCode);
        // Observed with the activity as lifecycle owner, so onDestroyView has to remove this
        // observer itself.
        serviceStatusLiveData.observe(mActivity, new Observer<ServiceStatus>() {
            @Override
            public void onChanged(ServiceStatus serviceStatus) {
                if (serviceStatus != null) {
                    try {
                        if (serviceStatus.status.equals("0")) {
                            Toast.makeText(mActivity, serviceStatus.message, Toast.LENGTH_LONG).show();
                        } else if (serviceStatus.status.equals("1")) {
                            // The response is stored before setData, because later button taps and
                            // cancelRequest read it from this field.
                            ServiceStatusFragment.this.serviceStatus = serviceStatus;
                            setData(serviceStatus);
                        } else if (serviceStatus.status.equals("2")) {
                            Toast.makeText(mActivity, serviceStatus.message, Toast.LENGTH_LONG).show();
                            // Once verified, the dialog fetches this status again; updateComponent
                            // is the cancellation's callback.
                            EmailMobileOtpVerificationDialog otpVerificationDialog = new EmailMobileOtpVerificationDialog(mActivity,
                                    serviceStatus.email_validation_required,serviceStatus.phone_validation_required,serviceStatus.mobile_number, serviceStatus.email, ServiceStatusFragment.this::serviceStatus);
                            otpVerificationDialog.setCancelable(true);
                            otpVerificationDialog.show();
                        } else if (serviceStatus.status.equals("3")) {
                            Toast.makeText(mActivity, serviceStatus.message, Toast.LENGTH_LONG).show();
                        } else if (serviceStatus.status.equals("4")) {
                            // Status "4" removes the "LoginInfo" preference, opens LoginActivity
                            // and finishes the host activity.
                            Util.removePreference(mContext, "LoginInfo");
                            Toast.makeText(mActivity, serviceStatus.message, Toast.LENGTH_LONG).show();
                            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                            mActivity.finish();
                        } else {
                            Toast.makeText(mActivity, serviceStatus.message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

    }

    private void rateUsText() {
        // An earlier tap's observer is dropped; this tap's request replaces it.
        if (rateUsTextLiveData != null)
            rateUsTextLiveData.removeObservers(mActivity);
        // Each tap starts a new request. Its observer takes the place of the one removed above.
        rateUsTextLiveData = ApiClient.getInstance().rateUsText(mActivity);
        rateUsTextLiveData.observe(mActivity, new Observer<DeclineText>() {
            @Override
            public void onChanged(DeclineText declineText) {
                if (declineText != null) {
                    try {
                        if (declineText.status.equals("0")) {
                            Toast.makeText(mContext, declineText.message, Toast.LENGTH_LONG).show();
                        } else if (declineText.status.equals("1")) {
                            // A status "1" reply does not display the text. Instead it builds a
                            // survey request from the stored call's calnum and asks for the survey
                            // questions.
                            SurveyQueRequest surveyQueRequest = new SurveyQueRequest();
                            // serviceStatus is set here, because onClick only calls rateUsText
                            // after reading allowReview from it.
                            surveyQueRequest.setCalnum(serviceStatus.data.call.getCalnum());
                            getSurveyQues(serviceStatus.data.call,surveyQueRequest);
                        } else if (declineText.status.equals("2")) {
                            Toast.makeText(mContext, declineText.message, Toast.LENGTH_LONG).show();
                        } else if (declineText.status.equals("3")) {
                            Toast.makeText(mContext, declineText.message, Toast.LENGTH_LONG).show();
                        } else if (declineText.status.equals("4")) {
                            Util.removePreference(mContext, "LoginInfo");
                            Toast.makeText(mContext, declineText.message, Toast.LENGTH_LONG).show();
                            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                            mActivity.finish();
                        } else {
                            Toast.makeText(mContext, declineText.message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    private void getSurveyQues(SurveyCallResponse.SurveyCall surveyCall,SurveyQueRequest surveyQueRequest) {
        // The LiveData is held only in a local variable. Its statuses are "0", "1" or anything
        // else, with no OTP or sign-out branch and no try/catch around them.
        LiveData<SurveyQuesResponse> responseLiveData = ApiClient.getInstance().getSurveyQuestions(getActivity(), surveyQueRequest);
        responseLiveData.observe(mActivity, surveyQuesResponse -> {
            if (surveyQuesResponse != null) {
                if (surveyQuesResponse.getStatus().equals("0")) {
                    Toast.makeText(mContext, surveyQuesResponse.getMessage(), Toast.LENGTH_LONG).show();
                } else if (surveyQuesResponse.getStatus().equals("1")) {
                    // A surveyAllowed value of 1 opens the host's survey dialog with the call and
                    // the questions, and any other value shows the alert text. The cast requires
                    // the host to be a BaseActivity.
                    if (surveyQuesResponse.getSurveyAllowed()==1){
                        ((BaseActivity) getActivity()).showSurveyDialog(surveyCall,surveyQuesResponse.getData());
                    }else Toast.makeText(mContext, surveyQuesResponse.getAlert(), Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(mContext, surveyQuesResponse.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    private void cancelRequest() {

        // The id sent is svr_id from the stored status response, not the svrId argument. A status
        // "1" response must therefore have arrived first.
        caneclRequestLivedata = ApiClient.getInstance().cancelServiceRequestStatus(mActivity,serviceStatus.data.svr_id);
        caneclRequestLivedata.observe(mActivity, new Observer<OtpVerification>() {
            @Override
            public void onChanged(OtpVerification otpVerification) {
                if (otpVerification != null) {
                    try {
                        if (otpVerification.status.equals("0")) {
                            Toast.makeText(mContext, otpVerification.message, Toast.LENGTH_LONG).show();
                        } else if (otpVerification.status.equals("1")) {
                            // A successful cancellation pushes a new HomeFragment through the host
                            // activity instead of refreshing this screen.
                            HomeFragment homeFragment = new HomeFragment();
                            mActivity.pushFragments(homeFragment, true, "HomeFragment", false);
                        } else if (otpVerification.status.equals("2")) {
                            Toast.makeText(mContext, otpVerification.message, Toast.LENGTH_LONG).show();
                            EmailMobileOtpVerificationDialog otpVerificationDialog = new EmailMobileOtpVerificationDialog(mActivity,
                                    otpVerification.email_validation_required,otpVerification.phone_validation_required,otpVerification.mobile_number, otpVerification.email, ServiceStatusFragment.this);
                            // This fragment is again the callback, so a completed verification
                            // calls updateComponent and resends the cancellation.
                            otpVerificationDialog.setCancelable(true);
                            otpVerificationDialog.show();
                        } else if (otpVerification.status.equals("3")) {
                            Toast.makeText(mContext, otpVerification.message, Toast.LENGTH_LONG).show();
                        } else if (otpVerification.status.equals("4")) {
                            // Status "4" removes the "LoginInfo" preference, opens LoginActivity
                            // and finishes the host activity.
                            Util.removePreference(mContext, "LoginInfo");
                            Toast.makeText(mContext, otpVerification.message, Toast.LENGTH_LONG).show();
                            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                            mActivity.finish();
                        } else {
                            Toast.makeText(mContext, otpVerification.message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The observers are bound to the activity, so they are dropped with this screen's view; a new
     * view fetches the status again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (serviceStatusLiveData != null)
            serviceStatusLiveData.removeObservers(mActivity);
        if (rateUsTextLiveData != null)
            rateUsTextLiveData.removeObservers(mActivity);
        if (caneclRequestLivedata != null)
            caneclRequestLivedata.removeObservers(mActivity);
    }
}
