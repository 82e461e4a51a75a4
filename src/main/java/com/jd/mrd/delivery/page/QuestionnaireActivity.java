/*
 * Shows questionnaires in a pull-to-refresh list, loaded PAGE_SIZE at a time. onCreatHttpSetting
 * builds the request from the user name, org id and current offset. parser turns the reply into
 * arrBean, which onBindView appends to the adapter before deciding whether the footer may load
 * more. Because parser hands its result over through the field rather than its return value,
 * onBindView relies on parser having run for the same reply.
 */
package com.jd.mrd.delivery.page;

import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.adapter.QuestionairAdapter;
import com.jd.mrd.delivery.entity.QuestionaireBean;
import com.jd.mrd.delivery.http.HttpSetting;
import com.jd.mrd.delivery.util.CommonUtil;
import com.jd.mrd.delivery.util.TestConfig;
import com.jd.mrd.delivery.view.LoadingDialog;
import com.jd.mrd.delivery.view.PullToRefreshListView;
import com.jd.mrd.delivery.view.TitleView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireActivity extends JdActivity {

	private PullToRefreshListView pullToRefreshListView;

	private QuestionairAdapter adapter;

	private ArrayList<QuestionaireBean> arrBean;

	private final int PAGE_SIZE = 8;

	/**
	 * 加载起始索引
	 */
	private int startIdx = 0;

	private int orgId = 0;

	private String userName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questionnaire_layout);

		// With test data switched on, a fixed org id and name are used instead of the logged-in
		// user's.
		if (!TestConfig.isUseTestData) {
			orgId = JDSendApp.getInstance().getUserInfo().getOrgId();
			userName = JDSendApp.getInstance().getUserInfo().getName();
		} else {
			orgId = 0;
			userName = "test_courier";
		}

		TitleView titleView = (TitleView) findViewById(R.id.quesTitleView);
		titleView.getBackView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.questionaire_list);

		adapter = new QuestionairAdapter(QuestionnaireActivity.this);
		pullToRefreshListView.setAdapter(adapter);
	}

	@Override
	protected HttpSetting onCreatHttpSetting() {
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("notice/getQuestionnaires");
		httpSetting.putMapParams("userName", this.userName);
		// The parameters are read when the request is built, so an offset changed just before
		// loadData is the one that gets sent.
		httpSetting.putMapParams("area", String.valueOf(this.orgId));
		httpSetting.putMapParams("start", String.valueOf(startIdx));
		httpSetting.putMapParams("pageSize", String.valueOf(PAGE_SIZE));
		return httpSetting;
	}

	@Override
	protected void onBindView(Object obj) {
		adapter.addArrBean(arrBean);
		adapter.notifyDataSetChanged();
		pullToRefreshListView.onFootContinusComplete();
		LoadingDialog.dismiss(QuestionnaireActivity.this);

		// A full page means more may follow: each footer load then asks from startIdx plus 8, so
		// from 0, then 8, then 16. A shorter page, including an empty one, turns the footer off.
		if (arrBean.size() == PAGE_SIZE) {
			pullToRefreshListView
					.setFootLoadListener(new PullToRefreshListView.OnContinusLoadListener() {

						@Override
						public void nextLoad(int page) {
							startIdx = startIdx + PAGE_SIZE;
							loadData();
						}
					});
		} else {
			pullToRefreshListView.setFootContinuable(false);
		}
	}

	@Override
	protected void onShowErrorView(VolleyError error) {
		super.onShowErrorView(error);
		// A failed footer load ends the footer's spinner and gives its offset back, so the next
		// load asks for the same page.
		pullToRefreshListView.onFootContinusComplete();
		// The guard keeps the offset from going below zero when the first page fails.
		if (startIdx > 0) {
			startIdx = startIdx - PAGE_SIZE;
		}
	}

	@Override
	public Object parser(JSONObject json) {
		try {
			int code = json.getInt("code");
			// Only code 0 counts as success. Any other code, or a JSON error, leaves an empty
			// list, which onBindView treats as the last page.
			if (code == 0) {
				Gson gson = new Gson();
				JSONArray lists = json.getJSONArray("data");
				arrBean = gson
						.fromJson(
								lists.toString(),
								new TypeToken<ArrayList<QuestionaireBean>>() {
								}.getType());
			} else {
				arrBean = new ArrayList<QuestionaireBean>();
				CommonUtil.showToastTime(QuestionnaireActivity.this, "数据未获取成功。", 0,
						2000L);
			}
		} catch (JSONException e) {
			arrBean = new ArrayList<QuestionaireBean>();
			e.printStackTrace();
		}
		// Always returns null, because the results travel through arrBean.
		return null;
	}
}
