package com.brinevan.logistics.activity.web;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brinevan.bgjxh.activity.R;
import com.brinevan.logistics.activity.BaseActivity;

/**
 * Web page screen: activity_web_main with its title bar hidden until a subclass shows it; loads
 * the intent's "flag" url.
 */
public abstract class AbsWebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_main);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this page, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		addJavascriptInterface();
		webView.loadUrl(getIntent().getStringExtra("flag"));
	}

	/** Called once the views exist, before the page loads. */
	public abstract void addJavascriptInterface();
}
