/*
 * Lets the user pick a feedback type, enter up to 200 characters and send them to the
 * feedBack/saveFeedBack endpoint. The title bar also has a shortcut to the feedback history list.
 * A tap on the submit image first checks the length. submitSuggest then validates the text, reads
 * the type through getSuggestType (which also picks the success message) and sends the request.
 * The isCommit flag blocks a second submit until the request fails, or until mHandler opens the
 * history list 1.5 s after a success and clears the form. The text watcher keeps the counter and
 * the text style in step with the content.
 */
package com.jd.mrd.delivery.page;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jd.mrd.common.util.CommonUtils;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.http.HttpSetting;
import com.jd.mrd.delivery.http.RequestManager;
import com.jd.mrd.delivery.util.CommonUtil;
import com.jd.mrd.delivery.view.LoadingDialog;
import com.jd.mrd.delivery.view.TitleView;

import org.json.JSONObject;

public class SuggestComplaints extends BaseActivity implements View.OnClickListener {

	/**
	 * These type codes are the values sent as feedBackType; getSuggestType maps the radio button
	 * ids to them.
	 */
	private final String  TYPE_COMPLAINT = "0";
	private final String  TYPE_SUGGEST = "1";
	private final String  TYPE_OTHER = "2";
	/**
	 * The limit is in characters and is enforced twice: the text watcher trims to it and onClick
	 * refuses longer text.
	 */
	private final int MAX_COUNT = 200;
	
	private RadioGroup rgTypeGroup;
	private EditText etSuggestContent;
	private ImageView ivSuggestSubmit;
	private TextView tvContentCount;
	private Vibrator vibrator;
	/**
	 * True while a request is in flight or waiting for the delayed success step; onClick does not
	 * submit while it is set.
	 */
	private boolean isCommit;
	/**
	 * getSuggestType fills this with the toast shown on success, so it must run before the
	 * response arrives, as submitSuggest does while building the parameters.
	 */
	private String successSuggest = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggest_complaints_layout);
		initViews();
	}
	/***
	 * findView，set监听
	 */
	private void initViews() {
		initTitle();
		rgTypeGroup = (RadioGroup) findViewById(R.id.rg_type_suggest);
		etSuggestContent = (EditText) findViewById(R.id.et_suggest_content);
		ivSuggestSubmit = (ImageView) findViewById(R.id.iv_suggest_submit);
		tvContentCount = (TextView) findViewById(R.id.tv_suggest_count);
		ivSuggestSubmit.setOnClickListener(this);
		etSuggestContent.addTextChangedListener(textWatcher);
		vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
	}
	/***
	 * 标题栏初始化
	 */
	private void initTitle(){
		TitleView titleView = (TitleView) findViewById(R.id.titleView);
		titleView.setTitleName("建议与投诉");
		View backView = titleView.getBackView();
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SuggestComplaints.this.finish();
			}
		});
		titleView.getRightImgButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 查看历史反馈
				Intent intent = new Intent(SuggestComplaints.this,
						ComplaintDetailsList.class);
				startActivity(intent);
			}
		});
	}
	/***
	 * 提交反馈
	 */
	private void submitSuggest(final String content) {
		// Whitespace-only text counts as empty, so "   " shows the toast and nothing is sent or
		// locked.
		if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
			CommonUtil.showToastShort(this, "反馈内容不能为空",
					R.drawable.exclamation_icon);
			return;
		}
		LoadingDialog.show(this);
		// The lock is set only after validation, so an empty entry does not leave the form locked.
		isCommit = true;
		String erpNumber = ( (JDSendApp)getApplication()).getUserInfo().getName();
		// The content is trimmed and URL-encoded as UTF-8 before it becomes a request parameter.
		String suggestContentCode  = CommonUtils.toUrlEncode(content.trim(), "utf-8");
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("feedBack/saveFeedBack");
		httpSetting.putMapParams("erpName", erpNumber); //erp号码
		httpSetting.putMapParams("feedBackType", getSuggestType()); //反馈类型
		httpSetting.putMapParams("feedBackContent", suggestContentCode); //反馈内容内容块
		httpSetting.creatFinalUrl();
		RequestManager.addHttpRequestTask(httpSetting,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						try {
							LoadingDialog.dismiss(SuggestComplaints.this);
							String code = json.getString("code");
							// Only a code of "0" counts as success. On success isCommit stays set
							// until the delayed message clears it, so the user cannot resend
							// during the 1.5 s wait.
							if ("0".equals(code)) {
								//反馈提交成功
								CommonUtil.showToastShort(SuggestComplaints.this,successSuggest,
										R.drawable.exclamation_icon);
								mHandler.sendEmptyMessageDelayed(0, 1500);
							} else {
								CommonUtil.showToastShort(SuggestComplaints.this,"服务器出现异常,请稍后重试",
										R.drawable.exclamation_icon);
								isCommit = false;
							}
						} catch (Exception e) {
							// A missing code field lands here after the loading dialog was already
							// dismissed, and the lock is released.
							isCommit = false;
							e.printStackTrace();
						}
					}
	 			}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						CommonUtil.showToastShort(SuggestComplaints.this,"请检查当前是否连接移动网络或wifi,然后重新提交!",
								R.drawable.exclamation_icon);
						LoadingDialog.dismiss(SuggestComplaints.this);
						isCommit = false;
					}
				}, SuggestComplaints.this);
	}
	/***
	 * 反馈成功清除原内容
	 */
	private void clearSuggest(){
		// Clearing the text runs the text watcher, which resets the counter to "0/200" and
		// restores the centred large style.
		etSuggestContent.setText("");
		// Restores the suggestion type, the default.
		rgTypeGroup.check(R.id.rb_suggest);
	}
	/***
	 * 获取反馈类型
	 * 默认为建议
	 */
	private String getSuggestType(){
		// With no radio button checked, this falls back to TYPE_SUGGEST, and successSuggest keeps
		// its earlier value.
		String type = TYPE_SUGGEST;
		switch (rgTypeGroup.getCheckedRadioButtonId()) {
		case R.id.rb_suggest:
			type = TYPE_SUGGEST;
			successSuggest = "您的建议已经提交，请耐心等待回复";
			break;
		case R.id.rb_complaint:
			type = TYPE_COMPLAINT;
			successSuggest = "您的投诉已经提交，请耐心等待回复 ";
			break;
		case R.id.rb_other:
			type = TYPE_OTHER;
			successSuggest = "您的反馈已经提交，请耐心等待回复 ";
			break;

		default:
			break;
		}
		return type;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_suggest_submit:
			// 提交建议
			String content = etSuggestContent.getText().toString();
			// The watcher trims at 200, so this check guards any text that still exceeds the limit
			// when it is sent.
			if (content.length() > MAX_COUNT) {
				//反馈内容超过最大字数
				CommonUtil.showToastShort(SuggestComplaints.this,"反馈内容不能超过"
						+ MAX_COUNT + "字", R.drawable.exclamation_icon);
				vibrator.vibrate(200);
				return;			
			}
			// A tap during an active submit is ignored without any message.
			if (!isCommit) {
				submitSuggest(content);
			}
			break;

		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This stops a vibration that may still be running from the length warnings, and the
		// pending open of the history page after a submit.
		vibrator.cancel();
		mHandler.removeMessages(0);
	}
	/***
	 * 对代表字数的TextView动态设置
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// An empty field shows centred 23sp text; any content switches it to left-aligned
			// 15sp.
			if (s.length() == 0) {
				etSuggestContent.setGravity(Gravity.CENTER);
				etSuggestContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
			}else{
				etSuggestContent.setGravity(Gravity.LEFT);
				etSuggestContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			int len = s.length();
			// Below the limit the counter is white, for example 37 characters shows "37/200".
			if (len < MAX_COUNT) {
				tvContentCount.setTextColor(Color.WHITE);
			}else {
				//到达最大字数
				vibrator.vibrate(200);
				// Pasting 250 characters deletes the last 50. The deletion runs this watcher again
				// with length 200, which takes the else branch without deleting.
				if (len > MAX_COUNT) {				
					//截掉超出限制的内容
					s.delete(MAX_COUNT, len);
				}
				tvContentCount.setTextColor(Color.argb(255, 255, 156, 67));// orange
				// Caps the shown count, so the counter reads "200/200" in orange.
				len = MAX_COUNT;
			}
			tvContentCount.setText(new StringBuilder().append(len).append("/").append(MAX_COUNT));
		}
	};
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Runs 1.5 s after a successful submit: it opens the history list, then unlocks and
			// resets the form for the next entry.
			case 0:
				//查看历史反馈
				Intent intent = new Intent(SuggestComplaints.this,
						ComplaintDetailsList.class);
				startActivity(intent);
				isCommit = false;
				clearSuggest();
				break;

			default:
				break;
			}
		};
	};
}
