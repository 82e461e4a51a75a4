/*
 * Shows the signed-in courier's real and account names, plus a QR code generated on the device for
 * an app download link that carries the account name, so a customer can scan it.
 */
package com.jd.mrd.delivery.page;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mrd.common.msg.ClientConfig;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.entity.UserInfoBean;
import com.jd.mrd.delivery.util.CommonUtil;
import com.jd.mrd.delivery.view.TitleView;

/**
 * 掌上京东推广二维码: 本机生成带配送员账号的掌上京东下载链接二维码, 供客户扫描。
 */
public class JDRecommendActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jd_recommend_layout);
		TitleView titleView = (TitleView) findViewById(R.id.titleView);
		titleView.setTitleName("掌上京东推广二维码");
		titleView.getBackView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		UserInfoBean user = JDSendApp.getInstance().getUserInfo();
		((TextView) findViewById(R.id.jdAppNameTV)).setText(user.getRealName() + "  " + user.getName());
		// Example: for account name abc, the QR text is the configured apk server address followed
		// by /download/jdApp?os=android&erpName=abc; the name is inserted as given.
		String url = ClientConfig.getApkHttpServerAddress(ClientConfig.isRealServer)
				+ "/download/jdApp?os=android&erpName=" + user.getName();
		((ImageView) findViewById(R.id.jdAppQRCodeImg)).setImageBitmap(CommonUtil.getQRBit(url));
	}
}
