/*
 * Shows in a WebView the page named by the "url" intent extra, under the title 回复单, with
 * JavaScript, zoom controls and a wide viewport turned on. onCreate has to set the layout before
 * bindViews looks up the views, and the views have to exist before initDatas and bindListeners use
 * them.
 */
package com.fendevel.css.ui.inform;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.fendevel.R;
import com.fendevel.css.ui.BaseActivity;

public class ReplyNoticeViewActivity extends BaseActivity {

    String url;
    private ProgressBar pb;
    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_webview);
        fetchIntent();
        bindViews();
        initDatas();
        bindListeners();
    }

    private void bindViews() {
        pb = (ProgressBar) findViewById(R.id.pb_base_webview);
        wv = (WebView) findViewById(R.id.wv_base_webview);
    }

    private void fetchIntent() {
        url = getIntent().getStringExtra("url");
        // A missing extra leaves url null, and the log then shows "null!!!!!!".
        Log.i("url", url + "!!!!!!");
    }

    private void initDatas() {
        setBaseTitle("回复单");
        WebSettings setting = wv.getSettings();
        setting.setJavaScriptEnabled(true);
        wv.loadUrl(url);
        setting.setBuiltInZoomControls(true);
        setting.setSupportZoom(true);
        setting.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        setting.setUseWideViewPort(true);
    }

    private void bindListeners() {
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is set GONE. Below 100 it is shown again only if it is INVISIBLE,
                // so a bar left GONE by an earlier finished load stays hidden while its progress
                // value still updates.
                if (newProgress == 100) {
                    pb.setVisibility(View.GONE);
                } else {
                    if (View.INVISIBLE == pb.getVisibility()) {
                        pb.setVisibility(View.VISIBLE);
                    }
                    pb.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });


    }
}
