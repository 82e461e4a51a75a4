/*
 * Lists the entries returned for the signed-in user's site code. The base-class hooks here share
 * state through fields. parser turns the response's data field into CBPNumberList, and onBindView
 * ignores its argument and binds that field, so a list appears only after parser has set it. A
 * handler, which is also passed to the row adapter, opens or closes the loading dialog on message
 * codes 10011 and 10012. The title's back image closes the page, and its refresh image calls
 * loadData.
 */
package com.jd.mrd.delivery.page;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.mrd.common.msg.ClientConfig;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.adapter.CBPhoneNumberAdapter;
import com.jd.mrd.delivery.entity.UserInfoBean;
import com.jd.mrd.delivery.http.HttpSetting;
import com.jd.mrd.delivery.http.ServiceProtocol;
import com.jd.mrd.delivery.util.CancelBindingPhoneNumber;
import com.jd.mrd.delivery.view.LoadingDialog;
import com.jd.mrd.delivery.view.TitleView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelBindingPhoneNumberActivity extends JdActivity {

	private TitleView Ctitle;
	private UserInfoBean userBean;
	private ListView listview;
	private CBPhoneNumberAdapter cbPhoneNAd;
	private List<CancelBindingPhoneNumber> CBPNumberList;
	private Gson gson = new Gson();
	/**
	 * Built while the activity is constructed, so it is tied to the main thread and the dialog
	 * calls run there. Codes other than 10011 and 10012 are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10011:// 显示加载框
				onShowLoading();
				break;
			case 10012:// 关闭加载框
				onCloseLoading();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cancel_binding_phonenumber);
		JDSendApp jdapp = JDSendApp.getInstance();
		userBean = jdapp.getUserInfo();
		listview = (ListView) findViewById(R.id.listview);
		// 获取布局中标题
		Ctitle = (TitleView) findViewById(R.id.cancel_binding_phonenumber_title);
		// 获取标题中返回图片
		View backView = Ctitle.getBackView();
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 获取标题中刷新图片
		ImageView refreshImg = Ctitle.getRightImgButton();
		refreshImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData();
			}

		});
	}

	@Override
	protected void onShowLoading() {
		LoadingDialog.show(this);
	}

	@Override
	protected void onCloseLoading() {
		LoadingDialog.dismiss(this);
	}

	@Override
	protected HttpSetting onCreatHttpSetting() {
		// For a site code of 910, the function id becomes mrd/getStaffBySiteCode?siteCode=910.
		// userBean is read in onCreate, so this must run after it.
		String functionId = "mrd/getStaffBySiteCode?siteCode="
				+ userBean.getSiteCode();

		return ServiceProtocol.getHttpSetting(null,
				ClientConfig.getHttpServerAddress(ClientConfig.isRealServer),
				functionId);
	}

	@Override
	protected void onBindView(Object object) {

		// The list stays null until parser succeeds, and each bind replaces the previous adapter
		// with a new one.
		if (CBPNumberList != null) {
			cbPhoneNAd = new CBPhoneNumberAdapter(CBPNumberList, this, handler);
			listview.setAdapter(cbPhoneNAd);
		}

	}

	@Override
	public Object parser(JSONObject jsonObject) {

		// On any failure the stack trace is printed and the field keeps its previous value, which
		// is then returned.
		try {

			String data = jsonObject.getString("data");
			CBPNumberList = gson.fromJson(data,
					new TypeToken<List<CancelBindingPhoneNumber>>() {
					}.getType());

		} catch (JSONException e) {

			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}

		return CBPNumberList;

	}

}
