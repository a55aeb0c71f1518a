/*
 * Shows a web page in a WebView with JavaScript on, plus a back arrow. The arrow and the back key
 * both finish the activity instead of stepping back through the web history. Load errors appear as
 * a short toast with the WebView's error text.
 */
package com.renmelix.naturephotoeditor.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.renmelix.naturephotoeditor.R;

import unnamed.BaseActivity;

public class NaturePolicy extends BaseActivity
{
    public ImageView backButton;
    public WebView privacyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.nature_policy);

        privacyView = findViewById(R.id.wvPrivacy);
        backButton = findViewById(R.id.ivBack);

        WebSettings webSettings = privacyView.getSettings();
        // JavaScript is needed for scripted pages, and the second setting lets scripts open
        // windows without a user gesture.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        privacyView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                // This older callback form receives an error code and a description; only the
                // description is shown, and the page is not retried.
                Toast.makeText(NaturePolicy.this, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Other schemes are handed to other apps through ACTION_VIEW, and returning true
                // keeps the WebView from loading them. http and https return false, so the WebView
                // loads those itself. With no app for the scheme, the page stays as it is.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        });

        // The WebViewClient is set before loadUrl, so the first load and its redirects already
        // pass through shouldOverrideUrlLoading.
        privacyView.loadUrl("https://privacy-policy.example/");
    }

    @Override
    public void onBackPressed()
    {
        // Back finishes at once, even when the WebView has earlier pages it could go back to.
        finish();
    }
}
