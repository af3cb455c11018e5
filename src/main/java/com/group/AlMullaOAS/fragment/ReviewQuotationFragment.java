/*
 * Shows a quotation PDF using only the fragment arguments: the URL under "quotationPdf" is
 * downloaded with FileLoader into the cache directory "PDFFiles" and rendered in PDFView, with no
 * server request made first. The ScanedItem.Data under "quotationDetails" is only passed on.
 * Accept and decline set mContext.declineFrom to "quotation" and push AcceptFragment or
 * DeclineFragment, each carrying that item under "reviewQuotation". The layout is the same one
 * used by the contract review screen. No LiveData is observed, so no cleanup in onDestroyView is
 * needed.
 */
package com.group.AlMullaOAS.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.base.BaseFragment;
import com.group.AlMullaOAS.model.ScanedItem;
import com.group.AlMullaOAS.utility.Util;
import com.krishna.fileloader.FileLoader;
import com.krishna.fileloader.listener.FileRequestListener;
import com.krishna.fileloader.pojo.FileResponse;
import com.krishna.fileloader.request.FileLoadRequest;

import java.io.File;

public class ReviewQuotationFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private TextView tv_accept, tv_decline;
    private ProgressDialog progressDialog;
    /**
     * Null when the arguments lack "quotationPdf"; the screen then shows no document, but the
     * accept and decline buttons still work.
     */
    private String pdfUrl;
    /**
     * May be null, and is passed on to the next fragment unchanged.
     */
    private ScanedItem.Data scanedItem;
    private PDFView pdfView;
    private WebView wv_pdf;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container nothing is inflated and no download starts.
        if (container == null) {
            return null;
        }

        try {
            // Uses the same layout as the contract screen, so the view IDs match the ones looked
            // up in initView.
            view = inflater.inflate(R.layout.fragment_review_contract_quotation, container, false);
            mContext.backPressTag = "quotation";

            // Any language code other than "ar" falls back to "en".
            if (Util.languageCode.equals("ar")) {
                Util.setApplicationlanguage("ar", mActivity);
            } else {
                Util.setApplicationlanguage("en", mActivity);
            }
            Bundle bundle = getArguments();
            if (bundle != null) {
                pdfUrl = bundle.getString("quotationPdf");
                scanedItem = (ScanedItem.Data) bundle.getSerializable("quotationDetails");
            }
            Util.showLog("PDFFFFF", pdfUrl + "???????????");

            setToolbar();
            initView(view);
            // Has to run after initView, because the download callback renders into pdfView.
            showPdfFileFromInternet(pdfUrl);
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

    /*show pdf using web view(worked on only online pdf)*/
    private void loadPdf(String pdfURL) {
        if (pdfURL != null) {
            progressDialog = Util.showProgress(mActivity, "");
            wv_pdf.getSettings().setPluginState(WebSettings.PluginState.ON);
            wv_pdf.getSettings().setJavaScriptEnabled(true);
            WebSettings webSettings = wv_pdf.getSettings();
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setSupportZoom(true);
            wv_pdf.getSettings().setAllowFileAccessFromFileURLs(true);
            wv_pdf.getSettings().setAllowUniversalAccessFromFileURLs(true);
            wv_pdf.setWebChromeClient(new WebChromeClient());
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
        Util.showLog("QUOTATION-LINK", pdfURL + "???????????");
        if (pdfURL != null) {
            progressDialog = Util.showProgress(mActivity, "");
            //Downloads and returns a File
            FileLoader.with(mActivity).load(pdfURL).fromDirectory("PDFFiles", FileLoader.DIR_CACHE).asFile(new FileRequestListener<File>() {
                @Override
                public void onLoad(FileLoadRequest requestBuilder, FileResponse<File> response) {
                    Util.dismissProgress(progressDialog);
                    File loadedFile = response.getBody();
                    // The PDF opens at page 0 with no password; each page that fails to render
                    // shows its own toast.
                    pdfView.fromFile(loadedFile)
                            .password(null)
                            .defaultPage(0)
                            .onPageError(new OnPageErrorListener() {
                                @Override
                                public void onPageError(int page, Throwable t) {
                                    Toast.makeText(mActivity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                                }
                            })
                            .load();
                }

                @Override
                public void onError(FileLoadRequest requestBuilder, Throwable t) {
                    Util.dismissProgress(progressDialog);
                    // Prefixing "" turns a null error message into the text "null" rather than
                    // throwing.
                    Toast.makeText(mActivity, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void setToolbar() {
        mActivity.iv_back.setVisibility(View.VISIBLE);
        mActivity.tv_header.setText(getResources().getString(R.string.reviewQuote));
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
     * Both branches first set mContext.declineFrom to "quotation" and then push a new fragment
     * carrying scanedItem, so the receiving screen can tell a quotation from a contract.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_accept:
                mContext.declineFrom = "quotation";
                AcceptFragment acceptFragment = new AcceptFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("reviewQuotation", scanedItem);
                acceptFragment.setArguments(bundle1);
                mActivity.pushFragments(acceptFragment, true, "AcceptFragment", true);
                break;
            case R.id.tv_decline:
                mContext.declineFrom = "quotation";
                DeclineFragment declineFragment = new DeclineFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("reviewQuotation", scanedItem);
                declineFragment.setArguments(bundle2);
                mActivity.pushFragments(declineFragment, true, "DeclineFragment", true);
                break;
        }
    }
}
