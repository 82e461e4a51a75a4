/*
 * Opens the internal sales page from the configured server in an embedded WebView with JavaScript
 * enabled; the title bar's back view finishes the activity.
 */
package com.jd.mrd.delivery.page;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jd.mrd.common.msg.ClientConfig;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.util.CommonUtil;
import com.jd.mrd.delivery.view.TitleView;

/**
 * 京东内销平台: 在页面内打开内销平台网页, 网页中的链接也在本页打开。
 */
public class InsideSoldWebPage extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insidesold_webpage);
		TitleView titleView = (TitleView) findViewById(R.id.titleView);
		titleView.setTitleName("京东内销平台");
		titleView.getBackView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.wv_web);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in the same view and returning true keeps all navigation inside
				// this WebView instead of handing the URL to an outside browser.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Each load error shows a long toast but leaves the page open, so several failing
				// resources can show several toasts.
				CommonUtil.showToastLong(InsideSoldWebPage.this, "网络在开小差", 0);
			}
		});
		webView.loadUrl(ClientConfig.getHttpServerAddress(ClientConfig.isRealServer) + "/insideSold/index");
	}
}
