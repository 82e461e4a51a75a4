/*
 * Shows one web page in a WebView, taking the page url and title from the starting intent. A
 * loading dialog opened in onCreate stays up until MyWebViewClient reports that the page finished
 * or failed. When the intent's type is TYPE_DECOMMEND, the title bar's right button opens a QR
 * code for the codeurl extra. Links tapped in the page load in the same WebView.
 */
package com.jd.mrd.delivery.page;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jd.mrd.common.util.JDLog;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.util.CommonUtil;
import com.jd.mrd.delivery.view.LoadingDialog;
import com.jd.mrd.delivery.view.TitleView;

public class LearningWebPage extends BaseActivity {
	private WebView mWebView;
	private String TAG = "learningwebview";

    public static final int   TYPE_DECOMMEND = 1; //openQRCode
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learningweb);

		View view = getWindow().getDecorView();
		// The page background comes from the app-wide bitmap.
		view.setBackgroundDrawable(JDSendApp.getInstance().getAllPageBgBitmap());
		
		initTitle();
		mWebView = (WebView) findViewById(R.id.wv_web);
		// The url and title extras are the ones LearningRecourcesActivity puts on item click.
		String url = getIntent().getStringExtra("url");
        // Shown before loading starts; dismissed only in onPageFinished or onReceivedError.
        LoadingDialog.show(LearningWebPage.this);
		goUrl(url);
		
	}

    /***************************************************************************
     * 描述： 初始化标题
     **************************************************************************/
	private void initTitle() {
        String title = getIntent().getStringExtra("title");
        TitleView titleView = (TitleView) findViewById(R.id.titleView);

        // A missing type defaults to 0, which hides the right button.
        int type = getIntent().getIntExtra("type",0);
        if(TYPE_DECOMMEND==type) {
            titleView.setRightImgVisibile();
            // Read once here and captured by the click listener.
            final String codeUrl = getIntent().getStringExtra("codeurl");
            titleView.getRightImgButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty or missing code url makes the tap do nothing.
                    if (!TextUtils.isEmpty(codeUrl)) {
                        CommonUtil.openQRCode(codeUrl, LearningWebPage.this);
                    }
                }
            });
        }else{
            titleView.setRightImgInVisibile();
        }
        titleView.setTitleName(title);
        titleView.getBackView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View backView) {
				finish();
			}
		});
    }

	private void goUrl(String url) {

		// Settings and clients are set before loadUrl, so they apply to the first page as well.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());

		mWebView.loadUrl(url);
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {// 重写此方法表明点击网页里面的链接还是在当前的
                                                                    // webView里跳转
			JDLog.i(TAG, "shouldOverrideUrlLoading----------------->>" + url);
			view.loadUrl(url);
			// Loading the url here and returning true keeps every followed link inside this
			// WebView instead of handing it to another app.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);

		}

		@Override
		public void onPageFinished(WebView view, String url) {

			JDLog.i(TAG, "onPageFinished--url-->" + url);

			super.onPageFinished(view, url);

            // Runs after every finished page, including links followed inside the view.
            LoadingDialog.dismiss(LearningWebPage.this);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

            LoadingDialog.dismiss(LearningWebPage.this);
			// Errors show a toast but leave the page open.
			CommonUtil.showToastLong(LearningWebPage.this, "网络在开小差", 0);
		}
	}
}
