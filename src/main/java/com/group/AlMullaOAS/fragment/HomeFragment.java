/*
 * Runs the home screen: a seek bar that, swiped to either end, starts a barcode scan whose result
 * registers a scanned machine or opens a service request, a bottom sheet of tiles that open other
 * screens, and toolbar buttons for a dashboard page and call tracking. onCreate and onResume ask
 * ApiClient for the active review and service status, survey calls and user details, and their
 * observers fill fields such as activeReviewStatus, sDate, eDate and cusRef that later clicks
 * read. afterScanPage is set before every scan and read in onActivityResult to pick the request.
 * Two handler loops fade the swipe arrows until a swipe completes or the view goes.
 */
package com.group.AlMullaOAS.fragment;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.annimon.stream.Stream;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.activity.BaseActivity;
import com.group.AlMullaOAS.activity.CallsActivity;
import com.group.AlMullaOAS.activity.LoginActivity;
import com.group.AlMullaOAS.activity.MapsActivity;
import com.group.AlMullaOAS.activity.NotificationsActivity;
import com.group.AlMullaOAS.activity.PaymentActivity;
import com.group.AlMullaOAS.activity.WebViewActivity;
import com.group.AlMullaOAS.base.BaseFragment;
import com.group.AlMullaOAS.dialog.EmailMobileOtpVerificationDialog;
import com.group.AlMullaOAS.dialog.FeedbackDialog;
import com.group.AlMullaOAS.dialog.LogOutDialog;
import com.group.AlMullaOAS.model.ActiveReviewStatus;
import com.group.AlMullaOAS.model.CallsResponseModel;
import com.group.AlMullaOAS.model.DeclineText;
import com.group.AlMullaOAS.model.OtpVerification;
import com.group.AlMullaOAS.model.ScanForServiceRequest;
import com.group.AlMullaOAS.model.SubscribeCustomerRequest;
import com.group.AlMullaOAS.model.SurveyCallResponse;
import com.group.AlMullaOAS.model.SurveyQueRequest;
import com.group.AlMullaOAS.model.SurveyQuesResponse;
import com.group.AlMullaOAS.model.SurveyRequest;
import com.group.AlMullaOAS.model.UserDetails;
import com.group.AlMullaOAS.utility.UrlConstant;
import com.group.AlMullaOAS.utility.Util;
import com.group.AlMullaOAS.webservice.ApiClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tile and scan button, and as the Util.iUpdateComponent
 * handed to the OTP verification dialog, whose updateComponent call fetches the status again.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, Util.iUpdateComponent {

    /**
     * view is the inflated root that bootomSheet searches for the sheet views; the two instruction
     * views are the bars coloured by the seek bar position.
     */
    private View view, view_scanInstruct, view_serviceInstruct;
    private SeekBar seekbar;
    private Animation animFadeIn;
    private Animation animFadeOut;
    private RelativeLayout rl_header;
    private TextView tv_scan, tv_service, tv_swipeUp, tv_swipeDown, tv_version, tv_scanInstruct, tv_title, tv_serviceInstruct;
    private ImageView iv_swipeLeftLarge, iv_swipeLeftSmall, iv_swipeRighLarge, iv_swipeRightSmall, iv_upDown, iv_scanInstruct, iv_serviceInstruct;
    private ImageView iv_centre;
    private RelativeLayout rl_toner, rl_reviewQuatation, rl_scannedMachines, rl_myProfile, rl_myContracts, rl_myPayment, rl_faq, rl_service, rl_serviceStatus, rl_pastActivity, rl_logOut, rl_scan;
    /**
     * Each handler runs one of the two arrow fade loops, fadeLoop here and animation on handler1,
     * so removing callbacks from one never cancels the other.
     */
    public Handler handler = new Handler();
    public Handler handler1 = new Handler();
    private LiveData<UserDetails> userDetailsLiveData;
    private LiveData<DeclineText> rateUsTextLiveData;
    private LiveData<OtpVerification> scanForDeviceLiveData;
    private LiveData<ScanForServiceRequest> forServiceRequestLiveData;
    private LiveData<ActiveReviewStatus> activeReviewStatusLiveData;
    private LiveData<SurveyCallResponse> surveyCallLiveData;
    private LiveData<SurveyQuesResponse> surveyQuesLiveData;
    private String userFirstName;
    /**
     * sDate and eDate come from the user details reply and form the middle of the dashboard URL
     * built in setToolbar; until that reply arrives they are null.
     */
    private String sDate;
    private String eDate;
    private String cusRef; // cusref received in response
    /**
     * Greeting text picked from the server hour in getTimeFromServerDateTime and shown in the
     * activity header together with the user's first name.
     */
    private String dayGreeeting;
    private String afterScanPage; // flow that started the scan: "scan" opens the scanned machine list, "service" opens the service request
    /**
     * Screen size in pixels, read in displayMatrix; only height feeds the bottom sheet size.
     */
    private int height;
    private int width;
    /**
     * The survey dialog that addSurvey switches to its OK view and that
     * SurveyClickListener.onOkClick dismisses.
     */
    private FeedbackDialog feedbackDialog;
    /**
     * Peek height of the bottom sheet in pixels, set to 45 or 50 percent of the screen height by
     * displayMatrix and applied by bootomSheet.
     */
    private int bottomSheetHeight;
    private int serviceBottomSheetHeight;
    /**
     * Request code handed to Util.requestCameraPermission when the camera permission is missing.
     */
    private int REQUEST_CAMERA = 0;
    private IntentIntegrator intentIntegrator;

    private LiveData<CallsResponseModel> callsLiveData;
    /**
     * The "OASPrefs" preferences file, opened in onCreateView; it holds "cusref",
     * "topicsSubscribed", "surveyDate" and "surveyCount", so any method that reads it needs
     * onCreateView to have run.
     */
    SharedPreferences mPrefs;
    /**
     * Last status reply with status "1"; displayMatrix treats null as having neither an active
     * review nor an active service, and the service status tile reads its review and service
     * parts.
     */
    private ActiveReviewStatus activeReviewStatus;

    /**
     * The first status request passes true for both flags, so a status "2" reply opens the OTP
     * verification dialog and a status "4" reply logs the user out; onResume repeats the request
     * with both flags false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeReviewServiceStatus(true, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Enables onCreateOptionsMenu, which adds home_menu to the toolbar.
        setHasOptionsMenu(true);
        // Without a parent container no view is created and the method returns null.
        if (container == null)
            return null;
        try {
            view = inflater.inflate(R.layout.fragment_home, container, false);
            // Sets both back-press tags kept on the host to "home" each time this view is built.
            mContext.backPressTag = "home";
            mContext.pastActivitybackPressTag = "home";

            // Order matters: initView binds the tiles that displayMatrix hides or shows and the
            // view that bootomSheet searches, so it must run before displayMatrix.
            setToolbar();
            initView(view);
            displayMatrix();
            // mPrefs is opened here, and getUserDetails, the topic methods and the survey count
            // check all read it from onResume onwards.
            mPrefs = mContext.getSharedPreferences("OASPrefs", Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Binds every widget, then starts the arrow animation and seek bar listener and wires the tile
     * clicks, both of which need the fields bound first.
     */
    private void initView(View view) {
        seekbar = view.findViewById(R.id.seekbar);
        tv_scan = view.findViewById(R.id.tv_scan);
        tv_serviceInstruct = view.findViewById(R.id.tv_serviceInstruct);
        tv_scanInstruct = view.findViewById(R.id.tv_scanInstruct);
        tv_service = view.findViewById(R.id.tv_service);
        iv_swipeLeftLarge = view.findViewById(R.id.iv_swipeLeftLarge);
        iv_swipeLeftSmall = view.findViewById(R.id.iv_swipeLeftSmall);
        iv_swipeRighLarge = view.findViewById(R.id.iv_swipeRighLarge);
        iv_swipeRightSmall = view.findViewById(R.id.iv_swipeRightSmall);
        iv_centre = view.findViewById(R.id.iv_centre);
        iv_scanInstruct = view.findViewById(R.id.iv_scanInstruct);
        iv_serviceInstruct = view.findViewById(R.id.iv_serviceInstruct);
        iv_upDown = view.findViewById(R.id.iv_upDown);
        tv_swipeUp = view.findViewById(R.id.tv_swipeUp);
        tv_swipeDown = view.findViewById(R.id.tv_swipeDown);
        tv_version = view.findViewById(R.id.tv_version);
        tv_title = view.findViewById(R.id.tv_title);
        view_scanInstruct = view.findViewById(R.id.view_scanInstruct);
        view_serviceInstruct = view.findViewById(R.id.view_serviceInstruct);
        rl_toner = view.findViewById(R.id.rl_toner);
        rl_reviewQuatation = view.findViewById(R.id.rl_reviewQuatation);
        rl_scannedMachines = view.findViewById(R.id.rl_scannedMachines);
        rl_myProfile = view.findViewById(R.id.rl_myProfile);
        rl_myContracts = view.findViewById(R.id.rl_myContracts);
        rl_myPayment = view.findViewById(R.id.rl_myPayment);
        rl_faq = view.findViewById(R.id.rl_faq);
        rl_serviceStatus = view.findViewById(R.id.rl_serviceStatus);
        rl_pastActivity = view.findViewById(R.id.rl_pastActivity);
        rl_logOut = view.findViewById(R.id.rl_logOut);
        rl_header = view.findViewById(R.id.rl_header);
        rl_scan = view.findViewById(R.id.scanBtn);
        rl_service = view.findViewById(R.id.serviceBtn);
        swipeButton();
        setOnClickListner();
    }

    /**
     * Hides the back arrow and shows the welcome text in the header until
     * getTimeFromServerDateTime replaces it with a greeting and the user's first name.
     */
    private void setToolbar() {
        mActivity.iv_back.setVisibility(View.GONE);
        mActivity.tv_header.setText(getResources().getString(R.string.welcome));

        mActivity.iv_notiFication.setVisibility(View.INVISIBLE);
        mActivity.iv_notiFication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponListFragment fragment = new CouponListFragment();
                mActivity.pushFragments(fragment, true, "CouponListFragment", true);
            }
        });

        mActivity.iv_notiFication.setImageDrawable(getResources().getDrawable(R.drawable.ic_graph));
        mActivity.iv_notiFication.setVisibility(View.VISIBLE);

        // The dashboard URL is BASE_URL with every "api" replaced by "dashboard", then sDate,
        // eDate and cusRef joined by slashes; for a base "X/api/" and values S, E, R it becomes
        // "X/dashboard/S/E/R". Before the user details reply arrives, string concatenation turns
        // the null fields into the text "null".
        mActivity.iv_notiFication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("url", UrlConstant.BASE_URL.replace("api", "dashboard") +
                        sDate + "/" +
                        eDate + "/" +
                        cusRef);
                intent.putExtra("isDashboard", true);
                mActivity.startActivity(intent);
            }
        });

        // Arabic uses the iv_mapar button, every other language iv_map; both start callsList.
        if (Util.languageCode.equals("ar")) {
            mActivity.iv_mapar.setVisibility(View.VISIBLE);
            mActivity.iv_mapar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callsList();
                }
            });
        } else {
            mActivity.iv_map.setVisibility(View.VISIBLE);
            mActivity.iv_map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callsList();
                }
            });
        }
    }

    /**
     * All twelve tiles and scan buttons route their clicks to onClick below, which tells them
     * apart by view id.
     */
    private void setOnClickListner() {
        rl_toner.setOnClickListener(this);
        rl_reviewQuatation.setOnClickListener(this);
        rl_scannedMachines.setOnClickListener(this);
        rl_myProfile.setOnClickListener(this);
        rl_myContracts.setOnClickListener(this);
        rl_myPayment.setOnClickListener(this);
        rl_faq.setOnClickListener(this);
        rl_serviceStatus.setOnClickListener(this);
        rl_pastActivity.setOnClickListener(this);
        rl_logOut.setOnClickListener(this);
        rl_scan.setOnClickListener(this);
        rl_service.setOnClickListener(this);

    }

    /**
     * Most tiles push a new fragment through mActivity.pushFragments with a tag string; payments
     * starts PaymentActivity, log out shows LogOutDialog, and the two scan buttons start a scan.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_toner:
                TonerListFragment tonerListFragment = new TonerListFragment();
                mActivity.pushFragments(tonerListFragment, true, "TonerListFragment", true);
                break;

            case R.id.rl_reviewQuatation:
                QuotationListFragment quotationListFragment = new QuotationListFragment();
                mActivity.pushFragments(quotationListFragment, true, "QuoatationListFragment", true);
                break;

            case R.id.rl_scannedMachines:
                ScannedMachinestFragment scannedMachinesFragment = new ScannedMachinestFragment();
                mActivity.pushFragments(scannedMachinesFragment, true, "ScannedMachinesFragment", true);
                break;

            case R.id.rl_myProfile:
                MyProfileFragment myProfileFragment = new MyProfileFragment();
                mActivity.pushFragments(myProfileFragment, true, "MyProfileFragment", true);
                break;

            case R.id.rl_myContracts:
                ContractListFragment contractListFragment = new ContractListFragment();
                mActivity.pushFragments(contractListFragment, true, "ContractListFragment", true);
                break;

            case R.id.rl_myPayment:
                Intent intent = new Intent(getActivity(), PaymentActivity.class);
                startActivity(intent);
                break;

            case R.id.rl_faq:
                FaqFragment faqFragment = new FaqFragment();
                mActivity.pushFragments(faqFragment, true, "FaqFragment", true);
                break;

            case R.id.rl_serviceStatus:
                // This tile is only visible when displayMatrix found a review or a service. With
                // only a review it asks for the rate-us text, which leads to the survey check;
                // whenever a service is present it opens ServiceStatusFragment with that service's
                // svr_id and divcod, even if a review also exists.
                if (activeReviewStatus.service == null && activeReviewStatus.review != null) {
                    rateUsText();
                } else {
                    Bundle bundle = new Bundle();
                    ServiceStatusFragment serviceStatusFragment = new ServiceStatusFragment();
                    bundle.putString("svrId", activeReviewStatus.service.svr_id);
                    bundle.putString("divCode", activeReviewStatus.service.divcod);
                    serviceStatusFragment.setArguments(bundle);
                    mActivity.pushFragments(serviceStatusFragment, true, "ServiceStatusFragment", true);
                }
                break;

            case R.id.rl_pastActivity:
                PastActivityFragment pastActivityFragment = new PastActivityFragment();
                mActivity.pushFragments(pastActivityFragment, true, "PastActivityFragment", true);
                break;

            case R.id.rl_logOut:
                LogOutDialog logOutDialog = new LogOutDialog(mActivity);
                logOutDialog.setCancelable(true);
                logOutDialog.show();
                break;

            // The buttons set afterScanPage just like a completed swipe, so onActivityResult sends
            // the scanned code to the matching request.
            case R.id.scanBtn:
                afterScanPage = "scan";
                cameraIntent();
                break;

            case R.id.serviceBtn:
                afterScanPage = "service";
                cameraIntent();
                break;
        }
    }

    /**
     * Fetches the calls in progress. For status "1": more than one call opens CallsActivity,
     * exactly one opens MapsActivity for that call number once its travel start time is set and an
     * info dialog otherwise, and none shows a dialog saying no request is in progress. Status is
     * compared through String.valueOf, so any type whose text is "0" or "1" matches.
     */
    private void callsList() {
        callsLiveData = ApiClient.getInstance().callsList(mActivity);
        callsLiveData.observe(this.mActivity, new Observer<CallsResponseModel>() {
            @Override
            public void onChanged(CallsResponseModel response) {
                if (response != null) {
                    try {
                        if (String.valueOf(response.getStatus()).equals("0")) {
                            Toast.makeText(mActivity, String.valueOf(response.getMessage()), Toast.LENGTH_LONG).show();

                        } else if (String.valueOf(response.getStatus()).equals("1")) {
                            if (response.getData().size() > 0) {
                                if (response.getData().size() > 1) {
                                    Intent intent = new Intent(mActivity, CallsActivity.class);
                                    mActivity.startActivity(intent);
                                } else {
                                    if (response.getData().get(0).getStartTravelTm() == null) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                        builder.setMessage("Dear customer, the service engineer has not yet started the travel. The real-time tracking will be available once engineer starts his travel to your location")
                                                .setTitle("Info")
                                                .setCancelable(false)
                                                .setPositiveButton("OK",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    } else {
                                        Intent intent = new Intent(mActivity, MapsActivity.class);
                                        intent.putExtra("callnum", response.getData().get(0).getCalnum());
                                        mActivity.startActivity(intent);
                                    }

                                }
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                builder.setMessage("Dear customer, you do not have any service requests in progress. If needed, you may register a service request using mobile application.")
                                        .setTitle("Info")
                                        .setCancelable(false)
                                        .setPositiveButton("OK",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        } else if (String.valueOf(response.getStatus()).equals("4")) {

                            Toast.makeText(mActivity, String.valueOf(response.getMessage()), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(mActivity, String.valueOf(response.getMessage()), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Loads the fade animations, starts both arrow loops and installs the seek bar listener. The
     * bar is treated as 0 to 100: below 25 is the scan side, above 75 the service side, anything
     * else the middle. onProgressChanged only restyles the instructions while dragging;
     * onStopTrackingTouch makes the choice.
     */
    private void swipeButton() {
        animFadeIn = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
        animFadeOut = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
        handler.post(fadeLoop);
        handler1.post(animation);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Scan side: the scan label and left arrows hide, the scan instruction takes
                // common_color_2 with the first colour and drawable pair, and the service
                // instruction goes back to common_color_5 with the second pair.
                if (seekBar.getProgress() < 25) {
                    tv_scan.setVisibility(View.INVISIBLE);
                    iv_swipeLeftLarge.setVisibility(View.INVISIBLE);
                    iv_swipeLeftSmall.setVisibility(View.INVISIBLE);
                    tv_scanInstruct.setTextColor(getResources().getColor(R.color.common_color_2));
                    view_scanInstruct.setBackgroundColor(Color.parseColor("#007D00"));
                    iv_scanInstruct.setImageResource(R.drawable.circle_shape_green_bg);
                    tv_serviceInstruct.setTextColor(getResources().getColor(R.color.common_color_5));
                    view_serviceInstruct.setBackgroundColor(Color.parseColor(("#33454F")));
                    iv_serviceInstruct.setImageResource(R.drawable.circle_shape_black_bg);
                    tv_service.setVisibility(View.VISIBLE);
                    iv_swipeRighLarge.setVisibility(View.VISIBLE);
                    iv_swipeRightSmall.setVisibility(View.VISIBLE);
                } else if (seekBar.getProgress() > 75) {
                    tv_service.setVisibility(View.INVISIBLE);
                    iv_swipeRighLarge.setVisibility(View.INVISIBLE);
                    iv_swipeRightSmall.setVisibility(View.INVISIBLE);
                    tv_serviceInstruct.setTextColor(getResources().getColor(R.color.common_color_2));
                    view_serviceInstruct.setBackgroundColor(Color.parseColor("#007D00"));
                    iv_serviceInstruct.setImageResource(R.drawable.circle_shape_green_bg);
                    tv_scanInstruct.setTextColor(getResources().getColor(R.color.common_color_5));
                    view_scanInstruct.setBackgroundColor(Color.parseColor(("#33454F")));
                    iv_scanInstruct.setImageResource(R.drawable.circle_shape_black_bg);
                    iv_swipeLeftLarge.setVisibility(View.VISIBLE);
                    iv_swipeLeftSmall.setVisibility(View.VISIBLE);
                    tv_scan.setVisibility(View.VISIBLE);
                } else {
                    tv_scan.setVisibility(View.VISIBLE);
                    tv_service.setVisibility(View.VISIBLE);
                    iv_swipeLeftLarge.setVisibility(View.VISIBLE);
                    iv_swipeLeftSmall.setVisibility(View.VISIBLE);
                    iv_swipeRighLarge.setVisibility(View.VISIBLE);
                    iv_swipeRightSmall.setVisibility(View.VISIBLE);
                    tv_scanInstruct.setTextColor(getResources().getColor(R.color.common_color_5));
                    view_scanInstruct.setBackgroundColor(Color.parseColor("#33454F"));
                    iv_scanInstruct.setImageResource(R.drawable.circle_shape_black_bg);
                    tv_serviceInstruct.setTextColor(getResources().getColor(R.color.common_color_5));
                    view_serviceInstruct.setBackgroundColor(Color.parseColor(("#33454F")));
                    iv_serviceInstruct.setImageResource(R.drawable.circle_shape_black_bg);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the thumb snaps to the nearest stop: released at 20 it jumps to 0 and
                // starts a scan for the scanned machine list, at 80 it jumps to 100 and starts a
                // service request scan, at 60 it returns to 50.
                if (seekBar.getProgress() < 25) {
                    seekBar.setProgress(0);
                    tv_scan.setVisibility(View.INVISIBLE);
                    iv_swipeLeftLarge.setVisibility(View.INVISIBLE);
                    iv_swipeLeftSmall.setVisibility(View.INVISIBLE);
                    tv_service.setVisibility(View.VISIBLE);
                    iv_swipeRighLarge.setVisibility(View.VISIBLE);
                    iv_swipeRightSmall.setVisibility(View.VISIBLE);
                    // Clearing each arrow's animation and removing both loops stops the fading
                    // while the scanner is open; onResume restarts the loops.
                    iv_swipeLeftLarge.setAnimation(null);
                    iv_swipeLeftSmall.setAnimation(null);
                    iv_swipeRighLarge.setAnimation(null);
                    iv_swipeRightSmall.setAnimation(null);
                    handler.removeCallbacks(fadeLoop);
                    handler1.removeCallbacks(animation);
                    afterScanPage = "scan";
                    cameraIntent();
                } else if (seekBar.getProgress() > 75) {
                    seekBar.setProgress(100);
                    tv_service.setVisibility(View.INVISIBLE);
                    iv_swipeRighLarge.setVisibility(View.INVISIBLE);
                    iv_swipeRightSmall.setVisibility(View.INVISIBLE);
                    iv_swipeLeftLarge.setVisibility(View.VISIBLE);
                    iv_swipeLeftSmall.setVisibility(View.VISIBLE);
                    tv_scan.setVisibility(View.VISIBLE);
                    iv_swipeLeftLarge.setAnimation(null);
                    iv_swipeLeftSmall.setAnimation(null);
                    iv_swipeRighLarge.setAnimation(null);
                    iv_swipeRightSmall.setAnimation(null);
                    handler.removeCallbacks(fadeLoop);
                    handler1.removeCallbacks(animation);
                    //QR Scanner
                    afterScanPage = "service";
                    cameraIntent();
                } else {
                    seekBar.setProgress(50);
                    tv_scan.setVisibility(View.VISIBLE);
                    tv_service.setVisibility(View.VISIBLE);
                    iv_swipeLeftLarge.setVisibility(View.VISIBLE);
                    iv_swipeLeftSmall.setVisibility(View.VISIBLE);
                    iv_swipeRighLarge.setVisibility(View.VISIBLE);
                    iv_swipeRightSmall.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(fadeLoop);
                    handler1.removeCallbacks(animation);
                    handler.post(fadeLoop);
                    handler1.post(animation);
                    afterScanPage = "";
                }
            }
        });
    }

    /**
     * parseActivityResult returns null for results the scanner did not start, and those go to the
     * superclass. Null contents means no code was read, so nothing happens. A QR payload that is
     * JSON gives its "name" value, so {"name":"M1"} sends "M1"; any payload that is not JSON or
     * lacks "name" throws JSONException and is sent as read.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() != null) {
                String scanResult;
                if (afterScanPage.equals("scan")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.getContents());
                        scanResult = jsonObject.getString("name").toString();
                        scanForDevice(scanResult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        scanForDevice(result.getContents().toString());
                    }

                } else if (afterScanPage.equals("service")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.getContents());
                        scanResult = jsonObject.getString("name").toString();
                        scanForServiceRequest(scanResult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        scanForServiceRequest(result.getContents().toString());
                    }
                }
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reposts itself every 600 ms before starting the animations, so an exception thrown while
     * animating is printed without ending the loop. Small arrows fade in while large arrows fade
     * out; the loop stops only when handler.removeCallbacks(fadeLoop) is called.
     */
    public final Runnable fadeLoop = new Runnable() {
        public void run() {
            try {
                handler.postDelayed(this, 600);
                iv_swipeLeftSmall.startAnimation(animFadeIn);
                iv_swipeRightSmall.startAnimation(animFadeIn);
                iv_swipeLeftLarge.startAnimation(animFadeOut);
                iv_swipeRighLarge.startAnimation(animFadeOut);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    float startScroll = 0, endScroll = 0;

    /**
     * Second fade loop on its own handler, with the roles of the small and large arrows reversed.
     * Its 700 ms period differs from the 600 ms of fadeLoop, so the two loops drift against each
     * other instead of repeating in lockstep.
     */
    public final Runnable animation = new Runnable() {
        public void run() {
            try {
                // Reposting comes first for the same reason as in fadeLoop.
                handler1.postDelayed(this, 700);
                iv_swipeLeftSmall.startAnimation(animFadeOut);
                iv_swipeRightSmall.startAnimation(animFadeOut);
                iv_swipeRighLarge.startAnimation(animFadeIn);
                iv_swipeLeftLarge.startAnimation(animFadeIn);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Each return to the screen fetches the status again, with no OTP dialog and no logout on
     * status "4", then the survey calls, and puts the seek bar back in the middle. The loops are
     * removed before being posted because onPause leaves them running, and posting again without
     * removing would run two copies. User details are fetched last.
     */
    @Override
    public void onResume() {
        super.onResume();
        activeReviewServiceStatus(false, false);
        getSurveyCalls();
        seekbar.setProgress(50);
        tv_scan.setVisibility(View.VISIBLE);
        tv_service.setVisibility(View.VISIBLE);
        iv_swipeLeftLarge.setVisibility(View.VISIBLE);
        iv_swipeLeftSmall.setVisibility(View.VISIBLE);
        iv_swipeRighLarge.setVisibility(View.VISIBLE);
        iv_swipeRightSmall.setVisibility(View.VISIBLE);
        handler.removeCallbacks(fadeLoop);
        handler1.removeCallbacks(animation);
        handler.post(fadeLoop);
        handler1.post(animation);
        getUserDetails();
    }

    /**
     * The observers of what onResume asks for are bound to the activity, so they are dropped
     * here; onResume asks again.
     */
    @Override
    public void onPause() {
        super.onPause();
        activeReviewStatusLiveData.removeObservers(mActivity);
        userDetailsLiveData.removeObservers(mActivity);
        surveyCallLiveData.removeObservers(mActivity);
        // surveyQuesLiveData exists only once getSurveyQues has run, so it alone is checked for
        // null; the other three are set in onCreate and onResume.
        if (surveyQuesLiveData != null)
            surveyQuesLiveData.removeObservers(mActivity);
    }

    /**
     * Stops both arrow loops, which would otherwise keep starting animations on views of the
     * destroyed layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(fadeLoop);
        handler1.removeCallbacks(animation);
    }

    /**
     * Sizes the bottom sheet from the screen height: with no status, or a status with neither
     * review nor service, the peek height is 50 percent and the service status tile is hidden;
     * otherwise it is 45 percent and the tile is shown. For a 1920 px screen that gives 960 or 864
     * px. It runs from onCreateView and again after every status "1" reply, then rebuilds the
     * sheet through bootomSheet.
     */
    private void displayMatrix() {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            height = displayMetrics.heightPixels;
            width = displayMetrics.widthPixels;
            Log.d("HEIGHt", height + "?????????");
            Log.d("width", width + "?????????");
            if (activeReviewStatus == null) {
                bottomSheetHeight = (height * 50) / 100;
                rl_serviceStatus.setVisibility(View.GONE);
            } else if ((activeReviewStatus != null && activeReviewStatus.review == null) && (activeReviewStatus != null && activeReviewStatus.service == null)) {
                bottomSheetHeight = (height * 50) / 100;
                rl_serviceStatus.setVisibility(View.GONE);
            } else {
                bottomSheetHeight = (height * 45) / 100;
                rl_serviceStatus.setVisibility(View.VISIBLE);
            }
            Log.d("Final", bottomSheetHeight + "?????????");

            Util.showLog("PIXEL>>>>>>>", serviceBottomSheetHeight + "???????????????????");
            bootomSheet();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int convertPxToDp(int px) {
        int dp = Math.round(px / (Resources.getSystem().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return dp;
    }

    /**
     * Gives the service status row a WRAP_CONTENT width, a height of bottomSheetHeight and bottom
     * alignment, then sets the sheet's peek height to the same value, collapses it and keeps it
     * from being hidden. setMargins takes pixels, so the 12, 20 and 11 values are pixels, not dp.
     * The new callback replaces the one from any earlier call.
     */
    private void bootomSheet() {
        RelativeLayout rl_serviceStatus1 = view.findViewById(R.id.rl_serviceStatus1);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) rl_serviceStatus1.getLayoutParams();
        params1.setMargins(12, 0, 12, 0);
        rl_serviceStatus1.setLayoutParams(params1);
        RelativeLayout.LayoutParams serviceStatusParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, bottomSheetHeight);
        serviceStatusParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl_serviceStatus.setLayoutParams(serviceStatusParams);

        final LinearLayout llBottomSheet = view.findViewById(R.id.bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(llBottomSheet);
        behavior.setPeekHeight(bottomSheetHeight);
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        behavior.setHideable(false);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Fully expanded, the sheet hides the title and gets a 20 px top margin; dragging
                // and collapsed show the title again with no top margin, and any other state only
                // resets the margins.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    tv_title.setVisibility(View.GONE);

                    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) llBottomSheet.getLayoutParams();
                    params.setMargins(12, 20, 11, 0);
                    llBottomSheet.setLayoutParams(params);
                } else if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    tv_title.setVisibility(View.VISIBLE);

                    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) llBottomSheet.getLayoutParams();
                    params.setMargins(12, 0, 11, 0);
                    llBottomSheet.setLayoutParams(params);
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    tv_title.setVisibility(View.VISIBLE);
                    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) llBottomSheet.getLayoutParams();
                    params.setMargins(12, 0, 11, 0);
                    llBottomSheet.setLayoutParams(params);
                } else {
                    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) llBottomSheet.getLayoutParams();
                    params.setMargins(12, 0, 11, 0);
                    llBottomSheet.setLayoutParams(params);
                }
                Util.showLog("STATUS", newState + "???????????????????????");
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                iv_upDown.setRotation(slideOffset * 180);
                if (slideOffset == 0) {
                    tv_swipeUp.setVisibility(View.VISIBLE);
                    tv_swipeDown.setVisibility(View.INVISIBLE);
                } else if (slideOffset == 1) {
                    tv_swipeUp.setVisibility(View.INVISIBLE);
                    tv_swipeDown.setVisibility(View.VISIBLE);
                }
                Util.showLog("OFFSET", slideOffset + "?????????????");
            }
        });
    }

    /**
     * Shared entry for the scan buttons and the swipe; it starts the scanner when Util reports
     * camera permission, otherwise it resets the seek bar and asks for the permission.
     */
    public void cameraIntent() {
        if (Util.checkCameraPermission(mContext)) {
            startScan();
        } else {
            requestPermission();
        }
    }

    public void startScan() {
        intentIntegrator = new IntentIntegrator(getActivity());
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
        intentIntegrator.setCameraId(0);
        intentIntegrator.setBarcodeImageEnabled(true);
        intentIntegrator.setOrientationLocked(false);
        intentIntegrator.setBeepEnabled(true);
        // forFragment sends the scan result to this fragment's onActivityResult, where
        // afterScanPage chooses the request, instead of to the activity.
        IntentIntegrator.forFragment(this)
                .setPrompt(getResources().getString(R.string.barcodeScanPrompt))
                .initiateScan();
    }

    /**
     * Since no scan starts, the seek bar returns to the middle and the arrow loops restart,
     * removed first so only one copy runs, before the permission request is made.
     */
    private void requestPermission() {
        seekbar.setProgress(50);
        tv_scan.setVisibility(View.VISIBLE);
        tv_service.setVisibility(View.VISIBLE);
        iv_swipeLeftLarge.setVisibility(View.VISIBLE);
        iv_swipeLeftSmall.setVisibility(View.VISIBLE);
        iv_swipeRighLarge.setVisibility(View.VISIBLE);
        iv_swipeRightSmall.setVisibility(View.VISIBLE);
        handler.removeCallbacks(fadeLoop);
        handler1.removeCallbacks(animation);
        handler.post(fadeLoop);
        handler1.post(animation);

        Util.requestCameraPermission(mActivity, REQUEST_CAMERA);
    }

    /**
     * On status "1" the dates and customer reference are kept for the dashboard URL, cusref is
     * written to preferences with commit, which writes before returning, and the topic list from
     * the reply is checked. Status "4" removes the stored "LoginInfo", opens LoginActivity and
     * finishes the host; every other status only shows the message.
     */
    private void getUserDetails() {
        userDetailsLiveData = ApiClient.getInstance().getUserDetails(mActivity);
        userDetailsLiveData.observe(this.mActivity, new Observer<UserDetails>() {
            @Override
            public void onChanged(UserDetails response) {
                if (response != null) {
                    try {
                        if (response.status.equals("0")) {
                            Toast.makeText(mContext, response.message, Toast.LENGTH_LONG).show();
                        } else if (response.status.equals("1")) {
                            setUserDetails(response);
                            // These assignments run after setUserDetails and have no null checks,
                            // so the fields end up equal to the reply values, null included.
                            sDate = response.data.sDate;
                            eDate = response.data.eDate;
                            cusRef = response.data.cusref;

                            SharedPreferences.Editor editor = mPrefs.edit();
                            editor.putString("cusref", cusRef);
                            editor.commit();
                            handleTopicSubscription(response.data.topics);
                        } else if (response.status.equals("3")) {
                            Toast.makeText(mContext, response.message, Toast.LENGTH_LONG).show();
                        } else if (response.status.equals("4")) {
                            Util.removePreference(mContext, "LoginInfo");
                            Toast.makeText(mContext, response.message, Toast.LENGTH_LONG).show();
                            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                            mActivity.finish();
                        } else {
                            Toast.makeText(mContext, response.message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Compares the stored topic set with the server's list as sorted sets, so order and duplicates
     * do not matter. When they differ only topics not yet stored are subscribed: stored {a, b}
     * with server [b, c] subscribes [c]. Stored {a, b, c} with server [a, b] also differs but
     * leaves an empty list, which still reaches subscribeCustomerTopics and its server request.
     */
    private void handleTopicSubscription(List<String> topics) {
        SharedPreferences.Editor editor = mPrefs.edit();
        Set<String> subscribedTopics = mPrefs.getStringSet("topicsSubscribed", new HashSet<>());
        if (!new TreeSet<String>(subscribedTopics).equals(new TreeSet<String>(topics))) {
            List<String> missingSubscriptionTopics = Stream.of(topics)
                    .filter(t -> !subscribedTopics.contains(t))
                    .toList();
            subscribeCustomerTopics(missingSubscriptionTopics);
        }
    }

    /**
     * Each topic is subscribed twice in Firebase Messaging, once as given and once with the "_and"
     * suffix, so "x" gives "x" and "x_and". The list is then reported to the server, and only a
     * status "1" reply adds the topics to the stored set, so a failed report means the same topics
     * are tried again on the next user details reply.
     */
    private void subscribeCustomerTopics(List<String> topics) {
        for (String topic : topics) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
            FirebaseMessaging.getInstance().subscribeToTopic(topic + "_and");
        }
        SubscribeCustomerRequest subscribeCustomerRequest = new SubscribeCustomerRequest();
        subscribeCustomerRequest.setTopic(topics);
        ApiClient.getInstance().subscribeCustomerTopics(getActivity(), subscribeCustomerRequest).observe(mActivity, subscribeCustomerResponse -> {
            if (subscribeCustomerResponse != null) {
                if (subscribeCustomerResponse.status.equals("0")) {
                    Toast.makeText(mContext, subscribeCustomerResponse.message, Toast.LENGTH_LONG).show();
                } else if (subscribeCustomerResponse.status.equals("1")) {
                    Set<String> subscribedTopics = mPrefs.getStringSet("topicsSubscribed", new HashSet<>());
                    subscribedTopics.addAll(topics);
                    SharedPreferences.Editor editor = mPrefs.edit();
                    // The merged set is written back as a new HashSet instance and committed right
                    // away.
                    editor.putStringSet("topicsSubscribed", new HashSet<>(subscribedTopics));
                    editor.commit();
                } else {
                    Toast.makeText(mContext, subscribeCustomerResponse.message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Copies the start and end dates from the reply, keeping the old values wherever the reply has
     * null data or a null date.
     */
    private void setUserDetails(UserDetails response) {
        if (response.data != null) {
            if (response.data.sDate != null) {
                sDate = response.data.sDate;
            }
            if (response.data.eDate != null) {
                eDate = response.data.eDate;
            }
        }
    }

    /**
     * loader is passed to ApiClient as given and also decides whether a status "2" reply opens the
     * OTP verification dialog; status4 decides whether a status "4" reply logs out. The callers
     * are onCreate (true, true), onResume (false, false) and updateComponent (true, false).
     */
    private void activeReviewServiceStatus(boolean loader, boolean status4) {
        activeReviewStatusLiveData = ApiClient.getInstance().getActiveRequestStatus(mActivity, loader);
        // Observers here and in the other request methods are tied to the activity's lifecycle,
        // not this fragment's view. Each call registers a new observer on a new LiveData, which
        // keeps delivering while the activity is started, until onPause drops it.
        activeReviewStatusLiveData.observe(this.mActivity, new Observer<ActiveReviewStatus>() {
            @Override
            public void onChanged(ActiveReviewStatus response) {
                if (response != null) {
                    try {
                        if (response.status.equals("0")) {
                            Toast.makeText(mActivity, response.message, Toast.LENGTH_LONG).show();
                        } else if (response.status.equals("1")) {
                            tv_version.setText(response.version);
                            activeReviewStatus = response;
                            displayMatrix();
                            Util.showLog("HOME", response.current_time + "???????????");
                            getTimeFromServerDateTime(response.current_time);
                        } else if (response.status.equals("2")) {
                            Toast.makeText(mActivity, response.message, Toast.LENGTH_LONG).show();
                            if (loader) {
                                EmailMobileOtpVerificationDialog otpVerificationDialog = new EmailMobileOtpVerificationDialog(mActivity, response.email_validation_required, response.phone_validation_required, response.mobile_number, response.email, HomeFragment.this);
                                otpVerificationDialog.setCancelable(true);
                                otpVerificationDialog.show();
                            }
                        } else if (response.status.equals("3")) {
                            Toast.makeText(mActivity, response.message, Toast.LENGTH_LONG).show();
                        } else if (response.status.equals("4")) {
                            if (status4) {
                                Util.removePreference(mContext, "LoginInfo");
                                Toast.makeText(mActivity, response.message, Toast.LENGTH_LONG).show();
                                mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                                mActivity.finish();
                            }
                        } else {
                            Toast.makeText(mActivity, response.message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Uses the server's time instead of the device clock to choose the greeting. The time must
     * match dd-MM-yyyy HH:mm:ss; the hour then picks morning for 0 to 11, afternoon for 12 to 16
     * and evening for 17 to 23, so 14:30:00 gives afternoon. Arabic joins greeting and first name
     * with a space, other languages with a comma and space. A parse failure is printed and the
     * header keeps its old text.
     */
    private void getTimeFromServerDateTime(String currentTime) {
        try {
            /************* GET DAY **************/
            userFirstName = Util.extractFirstName(Util.userName);
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            Date date;
            date = sdf.parse(currentTime);
            sdf = new SimpleDateFormat("HH");
            int hour = Integer.parseInt(sdf.format(date));
            if (hour >= 0 && hour < 12) {
                dayGreeeting = mActivity.getResources().getString(R.string.goodMorning);
            } else if (hour >= 12 && hour < 17) {
                dayGreeeting = mActivity.getResources().getString(R.string.goodAfternoon);
            } else if (hour >= 17 && hour < 24) {
                dayGreeeting = mActivity.getResources().getString(R.string.goodEvening);
            }
            if (Util.languageCode.equals("ar")) {
                mActivity.tv_header.setText(dayGreeeting + " " + userFirstName);
            } else {
                mActivity.tv_header.setText(dayGreeeting + ", " + userFirstName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached from the service status tile when only a review is active; a status "1" reply runs
     * the survey call check, and status "4" logs out as the other requests do.
     */
    private void rateUsText() {
        rateUsTextLiveData = ApiClient.getInstance().rateUsText(mActivity);
        rateUsTextLiveData.observe(this.mActivity, new Observer<DeclineText>() {
            @Override
            public void onChanged(DeclineText response) {
                if (response != null) {
                    try {
                        if (response.status.equals("0")) {
                            Toast.makeText(mContext, response.message, Toast.LENGTH_LONG).show();
                        } else if (response.status.equals("1")) {
                            getSurveyCalls();
                        } else if (response.status.equals("2")) {
                            Toast.makeText(mContext, response.message, Toast.LENGTH_LONG).show();
                        } else if (response.status.equals("3")) {
                            Toast.makeText(mContext, response.message, Toast.LENGTH_LONG).show();
                        } else if (response.status.equals("4")) {
                            Util.removePreference(mContext, "LoginInfo");
                            Toast.makeText(mContext, response.message, Toast.LENGTH_LONG).show();
                            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                            mActivity.finish();
                        } else {
                            Toast.makeText(mContext, response.message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Looks up the scanned code for a service request. On status "1" it waits 700 ms, then opens
     * RequestServiceFragment with the reply's machine serial under "machineNo". Status "4" clears
     * the login and returns to LoginActivity, and the other statuses only show the message.
     */
    private void scanForServiceRequest(String qrCode) {
        forServiceRequestLiveData = ApiClient.getInstance().scanForServiceRequest(mActivity, qrCode);
        forServiceRequestLiveData.observe(this.mActivity, new Observer<ScanForServiceRequest>() {
            @Override
            public void onChanged(ScanForServiceRequest response) {
                if (response != null) {
                    try {
                        if (response.status.equals("0")) {
                            Toast.makeText(mContext, response.message, Toast.LENGTH_LONG).show();
                        } else if (response.status.equals("1")) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Bundle bundle = new Bundle();
                                    RequestServiceFragment requestServiceFragment = new RequestServiceFragment();
                                    bundle.putString("machineNo", response.data.machinesrno);
                                    requestServiceFragment.setArguments(bundle);
                                    mActivity.pushFragments(requestServiceFragment, true, "RequestServiceListFragment", true);
                                }
                            }, 700);
                        } else if (response.status.equals("2")) {
                            Toast.makeText(mContext, response.message, Toast.LENGTH_LONG).show();
                        } else if (response.status.equals("3")) {
                            Toast.makeText(mContext, response.message, Toast.LENGTH_LONG).show();
                        } else if (response.status.equals("4")) {
                            Util.removePreference(mContext, "LoginInfo");
                            Toast.makeText(mContext, response.message, Toast.LENGTH_LONG).show();
                            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                            mActivity.finish();
                        } else {
                            Toast.makeText(mContext, response.message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sends the scanned code for the machine list; on status "1" it waits 700 ms, then opens the
     * scanned machine list. Other statuses are handled as in scanForServiceRequest.
     */
    private void scanForDevice(String qrCode) {
        scanForDeviceLiveData = ApiClient.getInstance().scanForDevice(mActivity, qrCode);
        scanForDeviceLiveData.observe(this.mActivity, new Observer<OtpVerification>() {
            @Override
            public void onChanged(OtpVerification response) {
                if (response != null) {
                    try {
                        if (response.status.equals("0")) {
                            Toast.makeText(mContext, response.message, Toast.LENGTH_LONG).show();
                        } else if (response.status.equals("1")) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ScannedMachinestFragment scannedMachinesFragment = new ScannedMachinestFragment();
                                    mActivity.pushFragments(scannedMachinesFragment, true, "ScannedMachinesFragment", true);
                                }
                            }, 700);
                        } else if (response.status.equals("2")) {
                            Toast.makeText(mContext, response.message, Toast.LENGTH_LONG).show();
                        } else if (response.status.equals("3")) {
                            Toast.makeText(mContext, response.message, Toast.LENGTH_LONG).show();
                        } else if (response.status.equals("4")) {
                            Util.removePreference(mContext, "LoginInfo");
                            Toast.makeText(mContext, response.message, Toast.LENGTH_LONG).show();
                            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                            mActivity.finish();
                        } else {
                            Toast.makeText(mContext, response.message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called back by the OTP verification dialog this fragment passes itself to; it fetches the
     * status again with the OTP dialog enabled but with status "4" logout turned off.
     */
    @Override
    public void updateComponent() {
        activeReviewServiceStatus(true, false);
    }

    /**
     * Runs from onResume and after a successful rate-us reply. Only a status "1" reply with at
     * least one call, and a daily count still below 2, leads on, and then only the first call is
     * used to fetch questions; a status other than "1" shows the message.
     */
    private void getSurveyCalls() {
        surveyCallLiveData = ApiClient.getInstance().getSurveyCalls(getActivity());
        surveyCallLiveData.observe(mActivity, new Observer<SurveyCallResponse>() {
            @Override
            public void onChanged(SurveyCallResponse surveyCallResponse) {
                if (surveyCallResponse != null) {
                    if (surveyCallResponse.getStatus().equals("1")) {
                        if (surveyCallResponse.getData().size() > 0 && shouldShowSurveyDialogCountCheck()) {
                            SurveyQueRequest surveyQueRequest = new SurveyQueRequest();
                            surveyQueRequest.setCalnum(surveyCallResponse.getData().get(0).getCalnum());
                            getSurveyQues(surveyCallResponse.getData().get(0), surveyQueRequest);
                        }
                    } else {
                        Toast.makeText(mContext, surveyCallResponse.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Allows the survey prompt while the stored "surveyCount" is below 2 for the current local
     * calendar day. A stored "surveyDate" that differs from today (format yyyy-MM-dd) resets the
     * count to 0 and records today. This method never increments the count.
     */
    private boolean shouldShowSurveyDialogCountCheck() {
        int surveyCount = 0;
        SharedPreferences.Editor editor = mPrefs.edit();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        String surveyDate = mPrefs.getString("surveyDate", "");
        String currentDate = sdf.format(Calendar.getInstance().getTime());
        if (!surveyDate.equals(currentDate)) {
            editor.putInt("surveyCount", 0);
            editor.putString("surveyDate", currentDate);
        }

        // Commit runs even when nothing changed, and the count is read only after it, so a reset
        // made just above is what gets returned. Yesterday's date with a count of 2 resets to 0
        // and allows the prompt; today's date with a count of 2 blocks it.
        editor.commit();
        surveyCount = mPrefs.getInt("surveyCount", 0);
        return surveyCount < 2;
    }

    /**
     * On status "1" the survey opens through the host's showSurveyDialog only when
     * getSurveyAllowed is 1, which needs the host to be a BaseActivity for the cast to work;
     * otherwise the reply's alert text is shown. Status "0" and unknown statuses show the message.
     */
    private void getSurveyQues(SurveyCallResponse.SurveyCall surveyCall, SurveyQueRequest surveyQueRequest) {
        surveyQuesLiveData = ApiClient.getInstance().getSurveyQuestions(getActivity(), surveyQueRequest);
        surveyQuesLiveData.observe(mActivity, new Observer<SurveyQuesResponse>() {
            @Override
            public void onChanged(SurveyQuesResponse surveyQuesResponse) {
                if (surveyQuesResponse != null) {
                    if (surveyQuesResponse.getStatus().equals("0")) {
                        Toast.makeText(mContext, surveyQuesResponse.getMessage(), Toast.LENGTH_LONG).show();
                    } else if (surveyQuesResponse.getStatus().equals("1")) {
                        if (surveyQuesResponse.getSurveyAllowed() == 1) {
                            ((BaseActivity) getActivity()).showSurveyDialog(surveyCall, surveyQuesResponse.getData());
                        } else {
                            Toast.makeText(mContext, surveyQuesResponse.getAlert(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(mContext, surveyQuesResponse.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

            }
        });
    }

    /**
     * Sends the answers; on status "1" the feedback dialog switches to its OK view, whose button
     * is handled by SurveyClickListener.onOkClick, otherwise the reply's message is shown.
     */
    private void addSurvey(SurveyRequest surveyRequest) {
        ApiClient.getInstance().addSurvey(getActivity(), surveyRequest).observe(mActivity, addSurveyResponse -> {
            if (addSurveyResponse != null) {
                if (addSurveyResponse.getStatus().equals("1")) {
                    feedbackDialog.setOkView();
                } else {
                    Toast.makeText(mContext, addSurveyResponse.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Turns the feedback dialog's submit into a SurveyRequest for the call being rated, and closes
     * the dialog on OK.
     */
    class SurveyClickListener implements FeedbackDialog.OnSurveyFeedbackClickListener {
        @Override
        public void onSubmitClick(SurveyCallResponse.SurveyCall call, List<SurveyQuesResponse.SurveyQuestion> questions, String remark) {
            SurveyRequest surveyRequest = new SurveyRequest();
            surveyRequest.setDivcod(call.getDivcod());
            surveyRequest.setCalnum(call.getCalnum());
            surveyRequest.setUntnum(call.getUntnum());
            // The language code sent is "A" for Arabic and "E" for any other language.
            if (Util.languageCode.equals("ar")) {
                surveyRequest.setLang("A");
            } else {
                surveyRequest.setLang("E");
            }
            surveyRequest.setId(call.getCusreg_id());

            List<SurveyRequest.QueAns> queAnsList = new ArrayList<>();
            SurveyRequest.QueAns queAns;
            // One answer per question, in the order given: a question with lno 3 rated 4 becomes
            // qus_no 3 with rated_point "4".
            for (SurveyQuesResponse.SurveyQuestion question : questions) {
                queAns = new SurveyRequest.QueAns();
                queAns.setQus_no(question.getLno());
                queAns.setRated_point(String.valueOf(question.getAnswerRating()));
                queAnsList.add(queAns);
            }
            surveyRequest.setAns(queAnsList);
            surveyRequest.setRemark(remark);

            addSurvey(surveyRequest);
        }

        @Override
        public void onOkClick() {
            feedbackDialog.dismiss();
        }


    }

    /**
     * Runs only because onCreateView called setHasOptionsMenu(true); it adds home_menu to the
     * toolbar.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.home_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The notification item opens NotificationsActivity; the superclass result is still
        // returned, so the tap is not marked as consumed here.
        if (item.getItemId() == R.id.notification_list) {
            Intent intent = new Intent(getActivity(), NotificationsActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }
}
