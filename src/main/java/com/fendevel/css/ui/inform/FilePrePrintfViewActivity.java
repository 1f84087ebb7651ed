/*
 * Shows a caller-supplied URL in a WebView with JavaScript and zoom enabled, titles the screen
 * from the intent or a default, and mirrors page load progress in a bar above it. onCreate reads
 * the extras first and binds views next, so initDatas can load the URL and bindListeners can
 * attach the progress handler.
 */
package com.fendevel.css.ui.inform;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.fendevel.R;
import com.fendevel.css.ui.BaseActivity;

/**
 * 文件打印在线预览
 */
public class FilePrePrintfViewActivity extends BaseActivity {
    private WebView wv;
    private ProgressBar pb;
    private String title;
    /**
     * Page address from the url extra, loaded exactly as passed.
     */
    String url;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_webview);
        fetchIntent();
        bindViews();
        initDatas();
        bindListeners();
    }

    // bindViews
    private void bindViews() {
        pb = (ProgressBar) findViewById(R.id.pb_base_webview);
        wv = (WebView) findViewById(R.id.wv_base_webview);
    }

    // fetchIntent
    private void fetchIntent() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        Log.i("url", url + "!!!!!!");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initDatas() {

        // A missing or empty title extra falls back to a fixed default title.
        if (!TextUtils.isEmpty(title)) {
            setBaseTitle("" + title);
        } else {
            setBaseTitle("打印预览");
        }
        WebSettings setting = wv.getSettings();
        setting.setJavaScriptEnabled(true);
        wv.loadUrl(url);
        setting.setBuiltInZoomControls(true);   //支持缩放
        setting.setSupportZoom(true);   //支持zoom
        setting.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);   //默认缩放级别
        setting.setUseWideViewPort(true);   //广泛视口支持

    }


    // bindListeners
    private void bindListeners() {

        // Progress reports arrive during each page load, and this is the only place the bar is
        // updated.
        wv.setWebChromeClient(new WebChromeClient() {
            @SuppressLint("NewApi")
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar becomes GONE. A hidden bar is shown again when a later load
                // reports progress.
                if (newProgress == 100) {
                    pb.setVisibility(View.GONE);
                } else {
                    if (View.VISIBLE != pb.getVisibility()) {
                        pb.setVisibility(View.VISIBLE);
                    }
                    pb.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

    }

}
