/*
 * Hosts one web dashboard in a WebView, reading the title, the URL and whether to show the refresh
 * button from the launching intent's extras. Refresh calls the page's own refresh() script, and
 * the page can close the screen through the goHomePage bridge. Back walks the WebView history
 * before leaving the activity.
 */
package com.jd.mrd.delivery.page;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mrd.common.util.JDLog;
import com.jd.mrd.delivery.R;

public class WisdomMPageActivity extends Activity {

    private final String TAG = "WisdomMPageActivity";

    private Handler mHandler = new Handler();

    ImageView wisdom_imgBack;
    TextView wisdom_tvTitle;
    ImageView wisdom_imgRefresh;
    WebView wisdom_m_wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wisdom_m_layout);

        initView();
    }

    @JavascriptInterface
    private void initView() {
        wisdom_imgBack = (ImageView) findViewById(R.id.wisdom_imgBack);
        wisdom_imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Bundle boudle = getIntent().getExtras();
        wisdom_tvTitle = (TextView) findViewById(R.id.wisdom_tvTitle);
        wisdom_tvTitle.setText(boudle.getCharSequence("titleName"));
        wisdom_imgRefresh = (ImageView) findViewById(R.id.wisdom_imgRefresh);
        boolean hasRightButton = boudle.getBoolean("hasRightButton");
        if (hasRightButton) {
            wisdom_imgRefresh.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // wisdom_m_wv is assigned further down in initView, so it is set by the time a
                    // click can arrive.
                    wisdom_m_wv.loadUrl("javascript:refresh()");
                }
            });
        } else {
            wisdom_imgRefresh.setVisibility(View.GONE);
        }
        wisdom_m_wv = (WebView) findViewById(R.id.wisdom_m_wv);
        wisdom_m_wv.getSettings().setJavaScriptEnabled(true);
        // Pages reach JSInterwork as window.android; only its @JavascriptInterface methods are
        // callable from script.
        wisdom_m_wv.addJavascriptInterface(new JSInterwork(), "android");
        wisdom_m_wv.setWebChromeClient(new WebChromeClient());
        wisdom_m_wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps every followed link inside this WebView instead of handing it to an
                // external browser.
                view.loadUrl(url);
                return true;
            }
        });
        String url = boudle.getString("url");
        // 日志中不输出带登录凭证的查询参数
        JDLog.i(TAG, "url = " + (url == null ? null : url.split("\\?")[0]));
        wisdom_m_wv.loadUrl(url);
    }

    public class JSInterwork {
        @JavascriptInterface
        public void goHomePage() {
            // Bridge calls arrive on a WebView background thread, so finish is posted to the main
            // thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the pages loaded in the WebView; only when there is no history
        // does it close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && wisdom_m_wv.canGoBack()) {
            wisdom_m_wv.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
