/*
 * Shows an about screen with the app version, a QR code for downloading the app and a download
 * hint, all on the shared page background. onCreate finds the views, builds the QR image address
 * from the server address, package name and the signed-in user's name, and passes it to
 * loadScanQRCodeImage. The view's tag holds that same address, so a late image callback is applied
 * only while the tag still matches. The AsyncImageLoader made in onCreate is freed in onDestroy.
 */
package com.jd.mrd.delivery.page;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ja.analytics.MobJaAgent;
import com.jd.mrd.common.image.AsyncImageLoader;
import com.jd.mrd.common.msg.ClientConfig;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.entity.UserInfoBean;
import com.jd.mrd.delivery.http.StatisticsReportUtil;
import com.jd.mrd.delivery.util.FontUtil;
import com.jd.mrd.delivery.view.TitleView;

public class AboutJNActivity extends BaseActivity {
	/**
	 * Text sizes passed to setTextSize: 18 for the version name and download hint, and 20 for the
	 * scan hint.
	 */
	private static float fontSize = 18;
	private static float fontBigSize = 20;

	private TextView jnAppNameTV;// 京牛版本号
	private TextView jnAppScanCodeTV;// 扫描二维码下载提示
	private TextView jnAppDownloadTV;

	private ImageView jnAppQRCodeImg;// 二维码下载图
	private AsyncImageLoader asyncImageLoader;// 图片加载

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		
		View viewRoot = getWindow().getDecorView();
		Drawable drawable = JDSendApp.getInstance().getAllPageBgBitmap();
		viewRoot.setBackgroundDrawable(drawable);

		initTitle();
		asyncImageLoader = new AsyncImageLoader(this);

		jnAppNameTV = (TextView) findViewById(R.id.jnAppNameTV);
		jnAppScanCodeTV = (TextView) findViewById(R.id.jnAppScanCodeTV);
		jnAppDownloadTV = (TextView) findViewById(R.id.jnAppDownloadTV);
		jnAppQRCodeImg = (ImageView) findViewById(R.id.jnAppQRCodeImg);

		JDSendApp jdapp = JDSendApp.getInstance();
		UserInfoBean userBean = jdapp.getUserInfo();
		// With no user info the erpName parameter is sent empty, so the address still ends in
		// "erpName=".
		String name = userBean == null ? "" : userBean.getName();

		// The server address depends on ClientConfig.isRealServer, and the image is requested at
		// 128 by 128.
		String url = ClientConfig
				.getApkHttpServerAddress(ClientConfig.isRealServer)
				+ "/download/drawCode?packageName="
				+ StatisticsReportUtil.getPackageInfo().packageName
				+ "&os=android&width=128&height=128&erpName=" + name;
		// The tag must be set before loading, because the callback in loadScanQRCodeImage compares
		// the tag with the address.
		jnAppQRCodeImg.setTag(url);
		loadScanQRCodeImage(url, jnAppQRCodeImg);

		jnAppNameTV.setText("京牛" + StatisticsReportUtil.getSoftwareVersionName());
		Typeface type = FontUtil.getSIMYOU(this);
		jnAppNameTV.setTextSize(fontSize);
		jnAppNameTV.setTypeface(type);

		jnAppScanCodeTV.setTextSize(fontBigSize);
		jnAppScanCodeTV.setTypeface(type);

		jnAppDownloadTV.setTextSize(fontSize);
		jnAppDownloadTV.setTypeface(type);
		
		MobJaAgent.onEvent(this, "AboutJNActivity");
	}

	private void initTitle() {
		TitleView titleView = (TitleView) findViewById(R.id.titleView);
		View backBtn = titleView.getBackView();
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AboutJNActivity.this.finish();
			}
		});
	}

	/**
	 * 加载扫描二维码图片
	 * 
	 * @param url
	 * @param imageView
	 */
	private void loadScanQRCodeImage(final String url, final ImageView imageView) {
		// A null address or view makes this do nothing, and no request is made.
		if (url == null || imageView == null) {
			return;
		}
		Drawable cacheImage = asyncImageLoader.loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable) {
						// If the view's tag has since changed to another address, the image that
						// arrives late is dropped so it cannot replace the newer one.
						if (imageView.getTag().equals(url)) {
							imageView.setBackgroundDrawable(imageDrawable);
						}
					}
				});

		// Only a non-null return, which is the loader's immediate result, makes the view visible;
		// the callback path sets the background and leaves visibility unchanged.
		if (cacheImage != null) {
			imageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The null check and reset mean a second onDestroy call cannot free the loader twice.
		if (asyncImageLoader != null) {
			asyncImageLoader.free();
			asyncImageLoader = null;
		}
	}
}
