/*
 * Shows a web page inside the app: onCreate takes the page title from the intent, enables
 * JavaScript, keeps link navigation inside this WebView, and loads the url extra.
 */
package com.lornedor.erp.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lornedor.erp.R;
import com.talvanix.core.activity.BaseActivity;

/**
 * 网页：显示extra "title"为标题，在WebView中打开extra "url"
 */
public class UrlActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_url);
		setTitleName(getIntent().getStringExtra("title"));
		initBackLayout();

		webView = (WebView) findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// 页面内的链接继续在本WebView中打开
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		// When isNull reports the url extra as absent, nothing is loaded and the WebView stays
		// blank.
		if (!isNull(url)) {
			webView.loadUrl(url);
		}
	}
}
