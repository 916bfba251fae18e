package com.norleren.musicpiceteacher.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.swipelayout.SwipeBackActivity;
import com.norleren.musicpiceteacher.widget.LoadingDialog;

/**
 * Shows a URL from its intent in a WebView, with a loading dialog and a title bar. The header
 * takes the "title" extra when given, otherwise it reads "加载中..." while a page loads and then the
 * page's own title. All link navigation stays inside this WebView, and the back key and title bar
 * back button step back through its history before closing the screen.
 */
public class WebActivity extends SwipeBackActivity implements View.OnClickListener {

    private WebView webView;

    private TextView titleText;

    /**
     * Null when the caller passed no title; then the page's own title is used.
     */
    private String pageTitle;

    private LoadingDialog loadingDialog;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = (WebView) findViewById(R.id.web);
        titleText = (TextView) findViewById(R.id.tv_title_center);
        findViewById(R.id.iv_title_left).setOnClickListener(this);

        pageTitle = getIntent().getStringExtra("title");
        if(pageTitle != null) {
            titleText.setText(pageTitle);
        }

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("加载中，请稍后");
        webView.getSettings().setJavaScriptEnabled(true);
        // JavaScript may run and open windows without a user gesture.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.requestFocus();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this WebView instead of being handed to another app.
                view.loadUrl(url);
                return true;
			}

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The dialog shows for each page start, including redirects and in-page
                // navigation.
                loadingDialog.show();
                super.onPageStarted(view, url, favicon);
                if(pageTitle == null) {
                    titleText.setText("加载中...");
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingDialog.dismiss();
                super.onPageFinished(view, url);
                if(pageTitle == null) {
                    // The header is filled only after load, using the page's document title.
                    titleText.setText(view.getTitle());
                }
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load for that request.
				handler.cancel();
			}
        });

        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first and only closes when there is none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static void openPage(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_title_left:
            // The title bar button follows the same rule as the back key.
            if(webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity is torn down.
        webView.destroy();
        super.onDestroy();
    }

}
