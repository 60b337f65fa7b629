/*
 * Loads the url passed in the intent into an AdvancedWebView, with a heading chosen from the
 * info_title extra and a progress dialog that closes when a page finishes loading. Links followed
 * inside the page stay in the same view. Lifecycle calls are forwarded to the web view. Pressing
 * back closes the screen and also opens HomeActivity when the caller marked itself "gcm".
 */
package com.nortazo.tab;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nortazo.HomeActivity;
import com.nortazo.currentaffairs.R;

import im.delight.android.webview.AdvancedWebView;

public class WebArticle extends Activity {
    private AdvancedWebView webView = null;
    private MaterialDialog progressDialog;
    private String url = "";
    private String infoTitle = "";
    /**
     * Stays empty when no "activity" extra is given, so the "gcm" check on back simply fails.
     */
    private String sourceActivity = "";
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Run in onCreate so the opening animation applies on entry.
        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.d("WebArticle", "onCreate");
        setContentView(R.layout.omr);
        webView = (AdvancedWebView) findViewById(R.id.webViewOmr);
        titleView = (TextView) findViewById(R.id.center_text2);

        // Both extras overwrite the empty defaults; a missing extra yields null here.
        url = getIntent().getStringExtra("url");
        infoTitle = getIntent().getStringExtra("info_title");
        if (getIntent().hasExtra("activity")) {
            sourceActivity = getIntent().getStringExtra("activity");
        }
        // The four known keys map to display labels, with both career keys sharing one label; any
        // other non-empty value is shown as the title unchanged.
        if (!infoTitle.isEmpty()) {
            switch (infoTitle) {
                case "career_options":
                    titleView.setText("Career Option");
                    break;
                case "career_options_hin":
                    titleView.setText("Career Option");
                    break;
                case "Commerce_12th":
                    titleView.setText("Commerce 12th");
                    break;
                case "Commerce_11th":
                    titleView.setText("Commerce 11th");
                    break;
                default:
                    titleView.setText(infoTitle);
                    break;
            }
        }
        Log.d("WebArticle", url + " url");
        // WebView does not render PDFs itself, so a ".pdf" link is loaded inside an embedded
        // online viewer. The url is encoded as the query value.
        if (url.endsWith(".pdf")) {
            webView.loadUrl("https://docs.google.com/viewer?embedded=true&url=" + Uri.encode(url));
        } else {
            webView.loadUrl(url);
        }
        // Page loading is asynchronous, so this dialog and the client set below are in place
        // before onPageFinished can run; the dialog is cancelable, since no other setting is
        // given.
        progressDialog = new MaterialDialog.Builder(this)
                .title(R.string.loading)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.w("WebArticle", "shouldOverrideUrlLoading: url : " + url);
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });

        webView.setClickable(true);
        // Set after loadUrl but before the page can run, since loading continues after onCreate
        // returns.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity; the extra finish and the transition
        // then supply the back animation.
        super.onBackPressed();
        Log.d("WebArticle", "onBackPressed");
        // When opened with "gcm" as its activity extra, back leads to HomeActivity at position 0
        // rather than to whatever was beneath.
        if (sourceActivity.equals("gcm")) {
            Intent intent = new Intent(WebArticle.this, HomeActivity.class);
            intent.putExtra("position", 0);
            startActivity(intent);
        }
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AdvancedWebView needs these lifecycle calls forwarded to pause, resume and release its
        // web view.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        // The web view is paused before the activity's own onPause runs.
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The web view is released before the activity is destroyed.
        webView.onDestroy();
        super.onDestroy();
    }
}
