/*
 * Displays a contract PDF for the MyContract.Data passed under "contractDetails". It asks the
 * server for contract details by conref, divcod and revnum; on a success status it downloads the
 * returned data_link with FileLoader into the cache directory "PDFFiles" and renders it in
 * PDFView. The accept and decline buttons set mContext.declineFrom to "contract" and push
 * AcceptFragment or DeclineFragment, each with the same contract under "reviewContract". The
 * details LiveData is observed on the host activity and detached again in onDestroyView.
 */
package com.group.AlMullaOAS.fragment;

import android.app.ProgressDialog;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.activity.LoginActivity;
import com.group.AlMullaOAS.base.BaseFragment;
import com.group.AlMullaOAS.model.MyContract;
import com.group.AlMullaOAS.model.MyContractDetails;
import com.group.AlMullaOAS.utility.Util;
import com.group.AlMullaOAS.webservice.ApiClient;
import com.krishna.fileloader.FileLoader;
import com.krishna.fileloader.listener.FileRequestListener;
import com.krishna.fileloader.pojo.FileResponse;
import com.krishna.fileloader.request.FileLoadRequest;

import java.io.File;

public class ReviewContractFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private TextView tv_accept, tv_decline;
    private ProgressDialog progressDialog;
    /**
     * Null when the arguments lack "contractDetails"; getContractDetails then throws inside
     * onCreateView's try block, the exception is printed, and the view is returned with no request
     * made.
     */
    private MyContract.Data myContract;
    private PDFView pdfView;
    private WebView wv_pdf;
    private LiveData<MyContractDetails> myContractDetailsLiveData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is inflated and neither the toolbar nor the contract request
        // is set up.
        if (container == null) {
            return null;
        }

        try {
            view = inflater.inflate(R.layout.fragment_review_contract_quotation, container, false);
            mContext.backPressTag = "review";

            // Any language code other than "ar" falls back to "en", and this call happens before
            // the toolbar header text is read.
            if (Util.languageCode.equals("ar")) {
                Util.setApplicationlanguage("ar", mActivity);
            } else {
                Util.setApplicationlanguage("en", mActivity);
            }
            Bundle bundle = getArguments();
            if (bundle != null) {
                myContract = (MyContract.Data) bundle.getSerializable("contractDetails");
            }
            // initView must precede getContractDetails, because the response callback renders into
            // pdfView.
            setToolbar();
            initView(view);
            getContractDetails();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void initView(View view) {
        pdfView = view.findViewById(R.id.pdfView);
        wv_pdf = view.findViewById(R.id.wv_pdf);
        tv_accept = view.findViewById(R.id.tv_accept);
        tv_decline = view.findViewById(R.id.tv_decline);
        setOnClickListner();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /*show pdf using web view(worked on only online pdf)*/
    private void loadPdf(String pdfURL) {
        if (pdfURL != null) {
            progressDialog = Util.showProgress(mActivity, "");
            wv_pdf.getSettings().setJavaScriptEnabled(true);
            WebSettings webSettings = wv_pdf.getSettings();
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setSupportZoom(true);
            wv_pdf.loadUrl("https://docs.google.com/gview?embedded=true&url=" + pdfURL);
            wv_pdf.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // hide the viewer toolbar
                    wv_pdf.loadUrl("javascript:(function() { " +
                            "document.querySelector('[role=\"toolbar\"]').remove();})()");
                    Util.dismissProgress(progressDialog);
                }
            });
        }
    }

    /*show pdf using FileLoader library but diffrent 3rd part library there is FileLoader then PDFView*/
    private void showPdfFileFromInternet(String pdfURL) {
        Util.showLog("CONTRACT-LINK", pdfURL + "???????????");
        if (pdfURL != null) {
            progressDialog = Util.showProgress(mActivity, "");
            //Downloads and returns a File
            FileLoader.with(mActivity).load(pdfURL).fromDirectory("PDFFiles", FileLoader.DIR_CACHE).asFile(new FileRequestListener<File>() {
                @Override
                public void onLoad(FileLoadRequest requestBuilder, FileResponse<File> response) {
                    Util.dismissProgress(progressDialog);
                    File loadedFile = response.getBody();
                    // The PDF opens at page 0 with no password; a failing page shows a short toast
                    // for each such page, while the other pages still load.
                    pdfView.fromFile(loadedFile)
                            .password(null)
                            .defaultPage(0)
                            .onPageError(new OnPageErrorListener() {
                                @Override
                                public void onPageError(int page, Throwable t) {
                                    Toast.makeText(mActivity, "Something went wrong", Toast.LENGTH_SHORT).show();
                                }
                            })
                            .load();
                }

                @Override
                public void onError(FileLoadRequest requestBuilder, Throwable t) {
                    Util.dismissProgress(progressDialog);
                    // Prefixing "" turns a null message into the text "null" rather than throwing.
                    Toast.makeText(mActivity, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void setToolbar() {
        mActivity.iv_back.setVisibility(View.VISIBLE);
        mActivity.tv_header.setText(getResources().getString(R.string.reviewContract));
        mActivity.iv_notiFication.setVisibility(View.INVISIBLE);

        mActivity.iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.onBackPressed();
            }
        });
    }

    private void setOnClickListner() {
        tv_decline.setOnClickListener(this);
        tv_accept.setOnClickListener(this);
    }

    /**
     * Both buttons first set mContext.declineFrom to "contract", so the shared value is in place
     * when the pushed fragment starts. Each button then passes the same myContract object under
     * the key "reviewContract".
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_accept:
                mContext.declineFrom = "contract";
                AcceptFragment acceptFragment = new AcceptFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("reviewContract", myContract);
                acceptFragment.setArguments(bundle1);
                mActivity.pushFragments(acceptFragment, true, "AcceptFragment", true);
                break;
            case R.id.tv_decline:
                mContext.declineFrom = "contract";
                DeclineFragment declineFragment = new DeclineFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("reviewContract", myContract);
                declineFragment.setArguments(bundle);
                mActivity.pushFragments(declineFragment, true, "DeclineFragment", true);
                break;
        }
    }

    /**
     * Each call creates a new LiveData and stores it in myContractDetailsLiveData for
     * onDestroyView. The response is handled like the other screens: status "1" renders the linked
     * PDF, and every other status shows the server message.
     */
    private void getContractDetails() {
        Util.showLog("DETAILS", myContract.conref + "  " + myContract.divcod + " " + myContract.revnum + "??????????");
        myContractDetailsLiveData = ApiClient.getInstance().myContractDetails(mActivity, myContract.conref, myContract.divcod, myContract.revnum);
        myContractDetailsLiveData.observe(mActivity, new Observer<MyContractDetails>() {
            @Override
            public void onChanged(MyContractDetails myContractDetails) {
                // A null response is ignored; a null status throws inside the try block and is
                // printed.
                if (myContractDetails != null) {
                    try {
                        if (myContractDetails.status.equals("0")) {
                            Toast.makeText(mContext, myContractDetails.message, Toast.LENGTH_LONG).show();
                        } else if (myContractDetails.status.equals("1")) {
                            // A null data_link reaches showPdfFileFromInternet and results in no
                            // document being shown.
                            showPdfFileFromInternet(myContractDetails.data_link);
                        } else if (myContractDetails.status.equals("2")) {
                            Toast.makeText(mContext, myContractDetails.message, Toast.LENGTH_LONG).show();
                        } else if (myContractDetails.status.equals("3")) {
                            Toast.makeText(mContext, myContractDetails.message, Toast.LENGTH_LONG).show();
                        } else if (myContractDetails.status.equals("4")) {
                            // This branch clears the stored "LoginInfo" preference, shows the
                            // message, opens LoginActivity and finishes the host activity.
                            Util.removePreference(mContext, "LoginInfo");
                            Toast.makeText(mContext, myContractDetails.message, Toast.LENGTH_LONG).show();

                            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                            mActivity.finish();
                        } else {
                            Toast.makeText(mContext, myContractDetails.message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The observer is bound to the activity, so it is dropped with this screen's view; a new view
     * requests the details again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The field is null if onCreateView failed before getContractDetails assigned it.
        if (myContractDetailsLiveData != null)
            myContractDetailsLiveData.removeObservers(mActivity);
    }
}
