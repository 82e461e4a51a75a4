/*
 * Shows the signed-in user's delivery summary for the current day: delivered count, held count and
 * rate, rejected count and rate, and second-attempt count. The caller passes maxDayAmout in the
 * intent, and the request is keyed by the user's staff number. parser fills the deliveryAmout
 * field, which onBindView then writes into the text views. parser returns null, so onBindView
 * reads only the field and never its argument.
 */
package com.jd.mrd.delivery.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ja.analytics.MobJaAgent;
import com.jd.mrd.common.util.JSONHelper;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.entity.DeliveryAmount;
import com.jd.mrd.delivery.http.HttpSetting;
import com.jd.mrd.delivery.util.DPIUtil;
import com.jd.mrd.delivery.view.TitleView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: DayDetailActivity
 * @Description: 当日配送详情
 */
public class DayDetailActivity extends JdActivity {

	/** 相对布局左边 */
	private RelativeLayout relaLeft;
	/** 相对布局右边 */
	private RelativeLayout relaRight;
	/** 配送量 */
	private TextView tvDeliveryAmout;
	/** 滞留次数 */
	private TextView tvHurlCnt;
	/** 滞留率 */
	private TextView tvHurlPercent;
	/** 拒收次数 */
	private TextView tvRejectCnt;
	/** 拒收率 */
	private TextView tvRejectPercent;
	/** 二投次数 */
	private TextView tvReCastCnt;
	
	/** 配送主汇总 */
	private DeliveryAmount deliveryAmout;
	/** 页面传入的配送量 */
	private int maxDayAmout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Defaults to 0 when the caller passes nothing; parser then uses this value to replace the
		// server's delivered count.
		maxDayAmout = intent.getIntExtra("maxDayAmout", 0);
		setContentView(R.layout.day_detail_layout);
		View rootView = getWindow().getDecorView();
		rootView.setBackgroundDrawable(JDSendApp.getInstance()
				.getAllPageBgBitmap());
		initTitle();
		initView();
		// Records an analytics event named after this page each time it is created.
		MobJaAgent.onEvent(this,"DayDetailActivity");
	}

	/**
	 * @MethodName: initTitle
	 * @Param:
	 * @Return: void
	 * @Description: 初始化标题
	 */
	private void initTitle() {
		TitleView titleView = (TitleView) findViewById(R.id.titleView);
		View backView = titleView.getBackView();
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The right text button opens the help page.
		titleView.getRightTextButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DayDetailActivity.this, AchieveHelpActivity.class);
				startActivity(intent);
				
			}
		});
	}

	/**
	 * @MethodName: initView
	 * @Param:
	 * @Return: void
	 * @Description: 初始化控件
	 */
	private void initView() {
		relaLeft = (RelativeLayout) findViewById(R.id.relaLeft);
		relaRight = (RelativeLayout) findViewById(R.id.relaRight);
		// Each half gets half the screen width in pixels, for example 540 of 1080; the integer
		// division drops an odd pixel.
		relaLeft.getLayoutParams().width = DPIUtil.getScreen_width() / 2;
		relaRight.getLayoutParams().width = DPIUtil.getScreen_width() / 2;
		tvDeliveryAmout = (TextView) findViewById(R.id.tvDeliveryAmout);
		tvHurlCnt = (TextView) findViewById(R.id.tvHurlCnt);
		tvHurlPercent = (TextView) findViewById(R.id.tvHurlPercent);
		tvRejectCnt = (TextView) findViewById(R.id.tvRejectCnt);
		tvRejectPercent = (TextView) findViewById(R.id.tvRejectPercent);
		tvReCastCnt = (TextView) findViewById(R.id.tvReCastCnt);
	}

	@Override
	protected HttpSetting onCreatHttpSetting() {
		HttpSetting httpSetting = new HttpSetting();
		// Without an app instance or user info, the setting is returned with no function id.
		if (JDSendApp.getInstance() != null
				&& JDSendApp.getInstance().getUserInfo() != null) {
			httpSetting.setFunctionId("deliverier/getDelivDetailOfCurrDay/"
					+ JDSendApp.getInstance().getUserInfo().getStaffNo());
		}
		return httpSetting;
	}

	@Override
	protected void onBindView(Object object) {
		tvDeliveryAmout.setText(deliveryAmout.getDELIVAMOUNT() + "");
		tvHurlCnt.setText(deliveryAmout.getHURLAMOUNT() + "");
		tvHurlPercent.setText(deliveryAmout.getHurlPercent() + "%");
		tvRejectCnt.setText(deliveryAmout.getREJECTAMOUNT() + "");
		tvRejectPercent.setText(deliveryAmout.getRejectpercent() + "%");
		tvReCastCnt.setText(deliveryAmout.getRECASTAMOUNT() + "");
	}

	@Override
	public Object parser(JSONObject jsonObject) {
		// An empty record is assigned first, so if reading the data field throws, the views show
		// that record's default values instead of hitting null.
		deliveryAmout = new DeliveryAmount();
		try {
			deliveryAmout = JSONHelper.parseObject(
					jsonObject.getJSONObject("data"), DeliveryAmount.class);
			deliveryAmout.setHurlPercent();
			deliveryAmout.setRejectpercent();
			// The intent's value always wins: if the server reports 40 and the caller passed 42,
			// 42 is shown; with no extra, 0 is shown.
			if (deliveryAmout.getDELIVAMOUNT() != maxDayAmout) {
				deliveryAmout.setDELIVAMOUNT(maxDayAmout);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
