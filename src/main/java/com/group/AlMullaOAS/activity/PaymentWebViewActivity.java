/*
 * Opens the payment URL from the launching Intent in a WebView and watches each page load. When a
 * finished page's URL contains knet_success.jsp or knet_error.jsp, it passes that URL to
 * PaymentSuccessActivity with the batch numbers, invoice model and amount it received, then
 * closes. A progress dialog shown in onCreate is replaced at each page start and dismissed when a
 * page finishes and in onDestroy. Navigation is never intercepted, so every link loads inside the
 * WebView.
 */
package com.group.AlMullaOAS.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.model.ProcessPaymentModel;

public class PaymentWebViewActivity extends AppCompatActivity {

    public Toolbar toolbar;
    private ImageView iv_back;
    private boolean isDashboard = false;
    private TextView tv_header;
    private ImageView iv_notiFication;
    private String urlString;
    private WebView webView;
    private String batchno;
    private String batchfyr;
    private String fileName = "";
    private static String dirPath;
    private ProcessPaymentModel processPaymentModel;
    private double amoutpaid;
    ProgressDialog prDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paymentweb_view);
        // Shown before the page loads; onPageStarted later dismisses it and opens a new one.
        prDialog = new ProgressDialog(this);
        prDialog.setMessage("Please wait ...");
        prDialog.show();
        getDataFromIntent();
        initView();
        initHandlers();
    }

    /**
     * invoiceamt falls back to 0.0 when absent; if the invoice cast fails, the exception is caught
     * and amoutpaid keeps its 0.0 default.
     */
    private void getDataFromIntent() {
        try {
            urlString = getIntent().getStringExtra("url");
            batchno = getIntent().getStringExtra("batchno");
            batchfyr = getIntent().getStringExtra("batchfyr");
            processPaymentModel = (ProcessPaymentModel) getIntent().getSerializableExtra("invoice");
            amoutpaid = getIntent().getDoubleExtra("invoiceamt",0.0);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void initView() {
        webView = findViewById(R.id.paywebView);
    }

    private void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tv_header = findViewById(R.id.tv_header);
        tv_header.setText(getResources().getString(R.string.report));
        iv_back = toolbar.findViewById(R.id.iv_back);
        iv_notiFication = findViewById(R.id.iv_notiFication);
        iv_notiFication.setVisibility(View.INVISIBLE);
    }

    private void initHandlers() {
        // With no url extra nothing is configured or loaded, so no page event dismisses the
        // onCreate dialog; onDestroy still dismisses it.
        if (urlString != null) {
            // Software layer, JavaScript and DOM storage on, caching off so each load goes to the
            // network, file and content access allowed, and media playback without a user gesture.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setAppCacheEnabled(false);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            class MyJavaScriptInterface
            {
                private TextView contentView;

                public void processContent(final String aContent)
                {
                    contentView.post(new Runnable()
                    {

                        @Override
                        public void run()
                        {

                            Log.d("CONT:",aContent);

                        }
                    });
                }
            }
            final MyJavaScriptInterface myJavaScriptInterface = new MyJavaScriptInterface();
            webView.addJavascriptInterface(myJavaScriptInterface, "INTERFACE");
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url)
                {
                    view.loadUrl("javascript:window.INTERFACE.processContent(document.getElementsByTagName('body')[0].innerText);");
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    if(prDialog!=null){
                        prDialog.dismiss();
                    }
                    prDialog = new ProgressDialog(PaymentWebViewActivity.this);
                    prDialog.setMessage("Please wait ...");
                    prDialog.show();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    Log.i("TAG", "pageFinish() URL : " + url);
                    if(prDialog!=null){
                        prDialog.dismiss();
                    }
                    // A substring test on the whole URL sends both success and error pages on;
                    // PaymentSuccessActivity then reads the result from the URL's status
                    // parameter, using the same extra keys read here plus url.
                    if(url.contains("knet_success.jsp") || url.contains("knet_error.jsp")) {
                        Intent intent = new Intent(PaymentWebViewActivity.this, PaymentSuccessActivity.class);
                        intent.putExtra("batchno", batchno);
                        intent.putExtra("batchfyr", batchfyr);
                        intent.putExtra("invoice", processPaymentModel);
                        intent.putExtra("invoiceamt", amoutpaid);
                        intent.putExtra("url", url);

                        startActivity(intent);
                        // Finishing removes the payment page from the back stack, so leaving the
                        // result screen does not return to it.
                        finish();
                    }
                }
                // Both overloads go to the private helper, which only logs and returns false, so
                // the WebView loads every URL itself; the WebResourceRequest form is the one
                // Android 7.0 and later call.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return shouldOverrideUrlLoading(url);
                }

                /*
                 * For Android 7.0
                 * */
                @TargetApi(Build.VERSION_CODES.N)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    Uri uri = request.getUrl();
                    return shouldOverrideUrlLoading(uri.toString());
                }

                private boolean shouldOverrideUrlLoading(String url) {
                    Log.i("TAG", "shouldOverrideUrlLoading() URL : " + url);
                    return false;
                }
            });
            Log.e("LOADED URL",urlString);
            webView.loadUrl(urlString);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing keeps it from leaking its window once the
        // activity is gone.
        if (prDialog != null) {
            prDialog.dismiss();
        }
        super.onDestroy();
    }
}
