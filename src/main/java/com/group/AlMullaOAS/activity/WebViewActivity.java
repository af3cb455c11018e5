/*
 * Shows the page passed in the "url" extra in a WebView, with a toolbar titled with the report
 * string and a progress dialog while pages load. Links whose address contains ".pdf" are not
 * displayed: FileLoader fetches the file into internal storage, and a share chooser offers it
 * through a FileProvider URI. The back icon either just closes the screen, when the caller set
 * "isDashboard", or starts SplashActivity again. onCreate reads the extras and binds the toolbar
 * and WebView before initHandlers runs, because it uses all of them.
 */
package com.group.AlMullaOAS.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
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
import com.krishna.fileloader.FileLoader;
import com.krishna.fileloader.listener.FileRequestListener;
import com.krishna.fileloader.pojo.FileResponse;
import com.krishna.fileloader.request.FileLoadRequest;

import java.io.File;

public class WebViewActivity extends AppCompatActivity {
    public Toolbar toolbar;
    private TextView tv_header;
    private ImageView iv_back, iv_notiFication;
    private String urlString;
    private WebView webView;
    ProgressDialog prDialog;
    /**
     * Set from the "isDashboard" extra. It is false when the extra is absent, and back then goes
     * through the splash screen.
     */
    private boolean isDashboard = false;
    private String fileName = "";
    private static String dirPath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);
        prDialog = new ProgressDialog(WebViewActivity.this);
        prDialog.setMessage("Please wait ...");
        prDialog.show();
        // The order matters: initHandlers uses urlString and isDashboard from the intent, iv_back
        // from setToolbar and webView from initView.
        getDataFromIntent();
        setToolbar();
        initView();
        initHandlers();
    }

    private void getDataFromIntent() {
        try {
            urlString = getIntent().getStringExtra("url");
            isDashboard = getIntent().getBooleanExtra("isDashboard", false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {

        webView = findViewById(R.id.webView);
    }

    private void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tv_header = findViewById(R.id.tv_header);
        tv_header.setText(getResources().getString(R.string.report));
        iv_back = toolbar.findViewById(R.id.iv_back);
        iv_notiFication = findViewById(R.id.iv_notiFication);
        // INVISIBLE rather than GONE, so the hidden icon still takes up its space in the toolbar.
        iv_notiFication.setVisibility(View.INVISIBLE);


    }

    private void initHandlers() {

        // Without a URL the WebView is neither configured nor loaded, but the back button below is
        // still wired.
        if (urlString != null) {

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
                    // The previous dialog is closed before being replaced. The first page start
                    // therefore closes the dialog shown in onCreate.
                    if (prDialog != null) {
                        prDialog.dismiss();

                    }
                    prDialog = new ProgressDialog(WebViewActivity.this);
                    prDialog.setMessage("Please wait ...");
                    prDialog.show();
                }

                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (prDialog != null) {
                        prDialog.dismiss();
                    }


                }

                // API 24 and later call this overload, and older versions call the String one.
                // Both forward to the private helper.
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

                private boolean shouldOverrideUrlLoading(String url) {
                    // True for a PDF link: it is downloaded and shared, so the WebView does not open it
                    final boolean[] returnValue = {false};

                    Log.i("TAG", "shouldOverrideUrlLoading() URL : " + url);

                    // Download PDF links and offer them through a share chooser
                    if (url.contains(".pdf")) {
                        // Reached when ".pdf" appears anywhere in the address, for example in a
                        // query string, not only at its end.
                        prDialog = new ProgressDialog(WebViewActivity.this);
                        prDialog.setMessage("Please wait ...");
                        prDialog.show();
                        // The file is stored in the "test4" directory of internal storage. Without
                        // a forced network load, FileLoader may return a copy it already holds,
                        // and it reports back through the listener.
                        FileLoader.with(WebViewActivity.this)
                                .load(url, false) // 2nd parameter is optional, pass true to force load from network
                                .fromDirectory("test4", FileLoader.DIR_INTERNAL)
                                .asFile(new FileRequestListener<File>() {
                                    @Override
                                    public void onLoad(FileLoadRequest request, FileResponse<File> response) {
                                        // Dismisses the dialog created for this download, since
                                        // prDialog was replaced just before the load.
                                        prDialog.dismiss();
                                        File loadedFile = response.getBody();
                                        Intent share = new Intent(Intent.ACTION_SEND);
                                        share.setType("application/pdf");
                                        File pdf = new File(loadedFile.getPath());

                                        // The authority is the package name plus ".provider". It
                                        // must match a FileProvider declared for this app, and the
                                        // file must lie under a path that provider exposes.
                                        Uri pdfUri = FileProvider.getUriForFile(WebViewActivity.this,
                                                getPackageName() + ".provider",
                                                loadedFile);
                                        Uri uri = Uri.parse( "file://" +loadedFile.getAbsolutePath() + ".pdf" );
                                        share.putExtra(Intent.EXTRA_STREAM, pdfUri);
                                        // The grant lets the app chosen in the chooser read the
                                        // file through the content URI.
                                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        startActivity(Intent.createChooser(share, "Share PDF using.."));
                                        returnValue[0] = true;
                                    }

                                    @Override
                                    public void onError(FileLoadRequest request, Throwable t) {
                                        // On failure only the dialog is closed; nothing else is
                                        // shown to the user.
                                        prDialog.dismiss();
                                    }
                                });
                        // Returning true cancels the WebView's own navigation to the PDF link.
                        returnValue[0] = true;
                    }

                    return returnValue[0];

                }
            });
            Log.e("LOADED URL", urlString);
            webView.loadUrl(urlString);

        }
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When opened from the dashboard, finishing returns to it. Otherwise the splash
                // screen starts again, which reruns the saved-login check and sends the user to
                // the dashboard or to language selection.
                if(isDashboard){
                    finish();
                }
                else {
                    Intent intent = new Intent(WebViewActivity.this, SplashActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }


}
