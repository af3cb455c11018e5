/*
 * Loads the address passed in the "url" extra into a WebView with JavaScript and DOM storage
 * enabled and caching disabled, showing a progress dialog while each page loads. onCreate shows a
 * first dialog, reads the extra, binds the WebView, and then configures and loads it. Every link
 * the user follows is loaded inside the same WebView.
 */
package com.group.AlMullaOAS.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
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

public class TndCWebViewActivity extends AppCompatActivity {
    public Toolbar toolbar;
    private TextView tv_header;
    private ImageView iv_back, iv_notiFication;
    private String urlString;
    private WebView webView;
    /**
     * Holds the one dialog currently on screen. Each page start replaces it, and each page finish
     * dismisses it.
     */
    ProgressDialog prDialog;
    private boolean isDashboard = false;
    private String fileName = "";
    private static String dirPath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tndcweb_view);
        prDialog = new ProgressDialog(TndCWebViewActivity.this);
        prDialog.setMessage("Please wait ...");
        // The first onPageStarted dismisses this dialog, because it closes whatever prDialog holds
        // before creating a new one.
        prDialog.show();
        getDataFromIntent();

        initView();
        initHandlers();
    }

    private void getDataFromIntent() {
        try {
            // getStringExtra returns null when the extra is absent, and initHandlers then skips
            // loading.
            urlString = getIntent().getStringExtra("url");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {

        webView = findViewById(R.id.tncwebView);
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

        // With no URL, the WebView is neither configured nor loaded and stays blank.
        if (urlString != null) {

            // Uses software rendering for this view. The settings below also allow file and
            // content access and start media playback without a tap.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setAppCacheEnabled(false);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView.setWebViewClient(new WebViewClient() {

                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // The previous dialog is dismissed before the reference is replaced, so a
                    // chain of redirects does not stack several dialogs.
                    if (prDialog != null) {
                        prDialog.dismiss();

                    }
                    prDialog = new ProgressDialog(TndCWebViewActivity.this);
                    prDialog.setMessage("Please wait ...");
                    prDialog.show();
                }

                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (prDialog != null) {
                        prDialog.dismiss();
                    }


                }

                // On API 24 and later the framework calls this overload, and older versions call
                // the String one below. Both forward to the private helper.
                @RequiresApi(Build.VERSION_CODES.N)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String url = request.getUrl().toString();
                    return shouldOverrideUrlLoading(url);
                }

                @SuppressWarnings("deprecation")
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return shouldOverrideUrlLoading(url);
                }

                // Logs the URL and lets the WebView load it
                private boolean shouldOverrideUrlLoading(String url) {
                    Log.i("TAG", "shouldOverrideUrlLoading() URL : " + url);
                    // Returning false lets the WebView load the link itself instead of handing it
                    // to another app.
                    return false;
                }
            });
            Log.e("LOADED URL", urlString);
            webView.loadUrl(urlString);

        }

    }


}
