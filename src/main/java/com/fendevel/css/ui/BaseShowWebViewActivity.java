/*
 * Shows a single web page whose URL and title arrive as intent extras, with a progress bar that
 * follows the load. onCreate reads the extras, finds the views and installs the progress listener
 * before initDatas starts the load.
 */
package com.fendevel.css.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.fendevel.R;

public class BaseShowWebViewActivity extends BaseActivity {
	
	private WebView wv;
	private ProgressBar pb;
	/** 需要加载的url */
	private String url;
	/**标题*/
	private String title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.base_webview);
		fetchIntent();
		bindViews();
		bindListeners();
		initDatas();
		
	}

	private void bindViews() {
		pb = (ProgressBar) findViewById(R.id.pb_base_webview);
		wv = (WebView) findViewById(R.id.wv_base_webview);
	}

	private void fetchIntent() {
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		title=intent.getStringExtra("title");
	}

	private void initDatas() {
		setBaseTitle(title);
		WebSettings setting = wv.getSettings();
		// JavaScript is enabled, and zoom controls plus a wide viewport are configured for pages
		// built for desktop widths.
		setting.setJavaScriptEnabled(true);
		wv.loadUrl(url);
		setting.setBuiltInZoomControls(true);
		setting.setSupportZoom(true);
		setting.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		setting.setUseWideViewPort(true);
	}

	private void bindListeners() {
		wv.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is made visible again only when it is INVISIBLE. After it becomes GONE
				// at 100, later progress still updates it but leaves it hidden.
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
