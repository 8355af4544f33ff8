/*
 * Shows either an HTML string or a URL in a WebView, chosen by an int extra, under a title taken
 * from another extra. The keys are public so callers can build the launching Intent; the back
 * button closes the activity.
 */
package com.melvitix.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorrolia.xts.R;

public class WebViewActivity extends Activity implements View.OnClickListener {
	public static String KEY_WEBVIEW_TYPE = "webviewtype";
	public static String KEY_TITLE = "title";
	public static String KEY_HTML = "html";
	public static String KEY_URL = "url";
	/**
	 * Values for KEY_WEBVIEW_TYPE; a missing extra counts as HTML.
	 */
	public static final int WEBVIEW_TYPE_HTML = 0;
	public static final int WEBVIEW_TYPE_URL = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		findViewById(R.id.navback).setOnClickListener(this);
		((TextView) findViewById(R.id.navtitle)).setText(getIntent().getStringExtra(KEY_TITLE));

		WebView webView = (WebView) findViewById(R.id.webView);
		// Setting a plain WebViewClient keeps link navigation inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		if (getIntent().getIntExtra(KEY_WEBVIEW_TYPE, WEBVIEW_TYPE_HTML) == WEBVIEW_TYPE_URL) {
			webView.loadUrl(getIntent().getStringExtra(KEY_URL));
		} else {
			// Any type other than URL, unknown values included, loads the HTML extra with no base
			// URL.
			webView.loadDataWithBaseURL(null, getIntent().getStringExtra(KEY_HTML), "text/html", "utf-8", null);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.navback) {
			finish();
		}
	}
}
