/*
 * Runs the login screen: it prefills the remembered user name and password from shared preferences
 * and logs in either online, by posting the credentials to the login service, or offline, by
 * checking them against cached values. onCreate wires the views and may jump straight to the
 * gesture-password screen. loginClick picks the offline or online path by network state, and login
 * builds and queues one HTTP request whose callbacks post UI changes through handler. The
 * preference keys username, password, userinfo, isAdmin, loginTime and ticket are the state shared
 * by startup, offline login and online login.
 */
package com.jd.mrd.delivery.page;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jd.mrd.common.device.DeviceUtils;
import com.jd.mrd.common.http.HttpError;
import com.jd.mrd.common.http.HttpRequestSetting;
import com.jd.mrd.common.http.HttpRequestStringHandler;
import com.jd.mrd.common.http.HttpResponse;
import com.jd.mrd.common.http.JDHttpRequest;
import com.jd.mrd.common.http.RequestParams;
import com.jd.mrd.common.msg.ClientConfig;
import com.jd.mrd.common.util.CommonUtils;
import com.jd.mrd.common.util.DesUtil;
import com.jd.mrd.common.util.JSONHelper;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.database.DBOrderContactOp;
import com.jd.mrd.delivery.entity.UserInfoBean;
import com.jd.mrd.delivery.http.StatisticsReportUtil;
import com.jd.mrd.delivery.login.LoginUtils;
import com.jd.mrd.delivery.util.AppUtils;
import com.jd.mrd.delivery.util.CommonUtil;
import com.jd.mrd.delivery.util.DPIUtil;
import com.jd.mrd.delivery.util.SharePreUtil;
import com.jd.mrd.delivery.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private Button loginBt;
	private LoginUtils loginUtils;
	private ImageView loginDeleteUsernameIv;
	private ImageView loginDeletePasswordIv;
	private CheckBox loginRememberpasswordCb;
	private EditText loginUsernameEt;
	private EditText loginPasswordEt;
	/**
	 * Mirrors the remember-password checkbox and is passed to verificationAdmin after a successful
	 * online login.
	 */
	boolean isRemeberme;
	/**
	 * Non-null only while a login request is pending; login() builds a request only when it is
	 * null, and both success and error reset it, so repeated taps during a request add no second
	 * task.
	 */
	private HttpRequestSetting loginSetting = null;
	private SharedPreferences sp = null;
	private DBOrderContactOp dbOp;
	/**
	 * Device id read lazily on the first online login and reused for later attempts.
	 */
	private String deivceUUIDStr;
	/**
	 * Created with the activity on its thread; request callbacks post dialog and error updates
	 * through it.
	 */
	private Handler handler = new Handler();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login);
		loginUtils = new LoginUtils(this);
		loginDeleteUsernameIv = (ImageView) this
				.findViewById(R.id.login_delete_username_iv);
		loginDeletePasswordIv = (ImageView) this
				.findViewById(R.id.login_delete_password_iv);

		RelativeLayout login_layout = (RelativeLayout) this
				.findViewById(R.id.login_layout);
		// Top margin scales with screen height, e.g. 1920 px tall gives 1920 * 140 / 1280 = 210
		// px, with integer division truncating.
		int marginTop = DPIUtil.getScreen_height() * 140 / 1280;
		RelativeLayout.LayoutParams login_layoutParams = (RelativeLayout.LayoutParams) login_layout
				.getLayoutParams();
		login_layoutParams.setMargins(0, marginTop, 0, 0);

		RelativeLayout login_username_lauout = (RelativeLayout) this
				.findViewById(R.id.login_username_lauout);

		RelativeLayout.LayoutParams login_userLayoutParams = (RelativeLayout.LayoutParams) login_username_lauout
				.getLayoutParams();
		login_userLayoutParams.setMargins(DPIUtil.dip2px(45), marginTop,
				DPIUtil.dip2px(45), 0);

		loginUsernameEt = (EditText) this.findViewById(R.id.login_username_et);
		loginPasswordEt = (EditText) this.findViewById(R.id.login_password_et);
		loginUsernameEt.addTextChangedListener(watcherUerNmae);
		loginPasswordEt.addTextChangedListener(watcherPassword);

		loginRememberpasswordCb = (CheckBox) this
				.findViewById(R.id.login_rememberpassword_cb);
		sp = SharePreUtil.getLoginRemeberSharedPreferences();
		// Defaults to false when the flag was never stored.
		isRemeberme = sp.getBoolean("isremeber", false);
		if (isRemeberme) {
			// Sets only the selected state; the checked state is set further down.
			loginRememberpasswordCb.setSelected(true);
		} else {
			loginRememberpasswordCb.setSelected(false);
		}
		loginBt = (Button) this.findViewById(R.id.login_bt);

		// Registered before the setChecked calls below, so those calls also go through it and
		// store the same value.
		loginRememberpasswordCb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (!isChecked) {
							isRemeberme = false;
						} else {
							isRemeberme = true;
						}
					}
				});
		if (isRemeberme) {
			// 保存 true ，读取密码
			String savePsd = "";
			try {
				// With no stored login time (-1) the password is read as stored; otherwise it is
				// decoded with DesUtil, and if that throws the field is left empty.
				if (sp.getLong("loginTime", -1) == -1){
					savePsd = sp.getString("password","");
				}else{
					savePsd = DesUtil.decodeDes(sp.getString("password", ""));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			loginPasswordEt.setText(savePsd);
			loginRememberpasswordCb.setChecked(true);
		} else {
			// 保存 false  不读密码
			loginDeletePasswordIv.setVisibility(View.INVISIBLE);
			loginRememberpasswordCb.setChecked(false);
		}
		String remeberName = sp.getString("username", "");
		if (remeberName != null && remeberName.length() > 0) {
			loginUsernameEt.setText(remeberName);
			// Puts the cursor after the prefilled name.
			loginUsernameEt.setSelection(remeberName.length());
		}
		loginBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginClick();
			}
		});

		//删除用户名点击事件“x”
		loginDeleteUsernameIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginUsernameEt.setText("");
				loginUsernameEt.setFocusable(true);
			}
		});
		//删除密码点击事件“x”
		loginDeletePasswordIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginPasswordEt.setText("");
				loginPasswordEt.setFocusable(true);
			}
		});
		
		// If both fields were prefilled and match the stored pair, and the gesture preference
		// isFirstSet is false, the user goes straight to PasswordMainActivity and this screen
		// finishes. Here the stored password always goes through decodeDes; if that throws,
		// savePsd stays empty and no jump happens.
		String name = loginUsernameEt.getText().toString().trim();
		String password = loginPasswordEt.getText().toString().trim();
		String saveName = sp.getString("username", "");
		String savePsd = "";
		try {
			savePsd = DesUtil.decodeDes(sp.getString("password", ""));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(password) && name.equals(saveName) && password.equals(savePsd)){
			if (!SharePreUtil.getGesturePasswordSharedPreferences().getBoolean("isFirstSet", true)){
				Intent passIntent = new Intent(LoginActivity.this,PasswordMainActivity.class);
				startActivity(passIntent);
				LoginActivity.this.finish();
			}
		}
	}

	private void loginClick() {
		String name = loginUsernameEt.getText().toString().trim();
		String password = loginPasswordEt.getText().toString().trim();
		// 没有网络的时候，使用上次数据
		if (!AppUtils.isNetworkAvailable(this)) {
			if (!name.equals("") && !password.equals("")) {
				long lastLoginTime = sp.getLong("loginTime", -1);
				String saveName = sp.getString("username", "");
				String savePsd = "";
				try {
					savePsd = DesUtil.decodeDes(sp.getString("password", ""));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				String dataJSON = sp.getString("userinfo", "");
				boolean isAdmin = sp.getBoolean("isAdmin", false);
				// All four cached pieces must be present, or offline login is refused.
				if (saveName.equals("") || savePsd.equals("")
						|| dataJSON.equals("") || lastLoginTime == -1) {
					CommonUtil.showToast(LoginActivity.this, "缓存信息不全，无网登录失败");
				} else if (System.currentTimeMillis() - lastLoginTime > 12 * 60 * 60 * 1000l) { // 上次登录时间超过12小时,数据失效	
					Toast.makeText(LoginActivity.this,"缓存信息已失效，无网登录失败", Toast.LENGTH_LONG).show();
				} else {
					if (name.equals(saveName) && password.equals(savePsd)) {
						try {
							Toast.makeText(LoginActivity.this, "当前没有网络，登录后可以在联系客户中，查看已下载的订单",
									Toast.LENGTH_LONG).show();

							// The admin flag is stored apart from the user JSON, so it is set on
							// the parsed bean before the bean goes to the application object. Any
							// exception is only printed and the user stays on this screen.
							UserInfoBean userInfo = JSONHelper.parseObject(
									dataJSON, UserInfoBean.class);
							userInfo.setAdmin(isAdmin);
							JDSendApp jdSendApp = (JDSendApp) getApplication();
							jdSendApp.setUserInfo(userInfo);

							Intent intent = new Intent();
							intent.setClass(LoginActivity.this,
									MainFragActivity.class);
							startActivity(intent);
							LoginActivity.this.finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else{
						CommonUtils.setError(loginPasswordEt,
								Html.fromHtml("<font color='#ff0000'>用户名和密码不匹配</font>"));
					}
				}

			} else {
				CommonUtils.setError(loginPasswordEt,
						Html.fromHtml("<font color='#ff0000'>参数不完整</font>"));
			}
		} else {
			// Receives the trimmed values, while the emptiness checks in login() look at the
			// untrimmed field text.
			login(name, password);
		}
	}

	// 用户名输入框
	private TextWatcher watcherUerNmae = new TextWatcher() {

		// Last text seen in onTextChanged, null until the first change; afterTextChanged hides the
		// clear icon when it is empty.
		private CharSequence tempTextValue;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			tempTextValue = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			if (tempTextValue != null && tempTextValue.length() < 1) {
				loginDeleteUsernameIv.setVisibility(View.INVISIBLE);
			} else {
				loginDeleteUsernameIv.setVisibility(View.VISIBLE);
			}

		}
	};
	// 密码输入框
	private TextWatcher watcherPassword = new TextWatcher() {

		private CharSequence tempTextValue;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			tempTextValue = s;

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			if (tempTextValue != null && tempTextValue.length() < 1) {
				// GONE here frees the icon's layout space, where the user-name icon uses
				// INVISIBLE.
				loginDeletePasswordIv.setVisibility(View.GONE);
			} else {
				loginDeletePasswordIv.setVisibility(View.VISIBLE);
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result code 97 clears the password and keeps this screen; any other result closes it.
		if (resultCode == 97) {
			loginPasswordEt.setText("");
		} else {
			this.finish();

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Checks the fields, then builds and queues a login request unless one is already pending; a
	 * call while loginSetting is non-null does nothing.
	 */
	private void login(final String name, final String password) {
		if (TextUtils.isEmpty(loginUsernameEt.getText())) {

			CommonUtil.showNorToast(LoginActivity.this, "账号不能为空!", 500);
			loginUsernameEt.requestFocus();
		} else if (TextUtils.isEmpty(loginPasswordEt.getText())) {

			loginPasswordEt.requestFocus();
			CommonUtil.showNorToast(LoginActivity.this, "密码不能为空!", 500);

		} else if (loginSetting == null) {
			loginSetting = new HttpRequestSetting(
					ClientConfig.getMrdHttpServerAddress(ClientConfig.isRealServer)
							+ "/cas/loginSecurity", false,
					new JDHttpRequest.IHttpTaskListener() {

						@Override
						public void onSuccess(HttpResponse response) {
							// Cleared first, so a new attempt is allowed whatever the outcome
							// below.
							loginSetting = null;
							if (response.getJsonObject() != null) {
								try {
									// Expects data.userinfo in the response; a missing key throws
									// JSONException and falls through to the server-error message.
									JSONObject dataJSON = response
											.getJsonObject()
											.getJSONObject("data")
											.getJSONObject("userinfo");
									if (dataJSON != null) {

										// Raw user JSON is cached for offline login.
										sp.edit()
												.putString("userinfo",
														dataJSON.toString())
												.commit();
										UserInfoBean userInfo = JSONHelper
												.parseObject(
														dataJSON.toString(),
														UserInfoBean.class);

										String ticket = response.getJsonObject()
												.getJSONObject("data")
												.getString("ticket");
										// The ticket is kept in a static field of
										// HttpRequestStringHandler, on the user bean and in
										// preferences, with the user name as pin.
										HttpRequestStringHandler.ticket = ticket;
										HttpRequestStringHandler.pin = name;// 用户名
										userInfo.setTicket(ticket);// 登录凭证
										sp.edit().putString("ticket", ticket).commit();
										
										if (userInfo != null) {
											loginUtils.verificationAdmin(
													userInfo, name, password,
													isRemeberme);
											// Returning skips the error post below;
											// verificationAdmin receives the bean, both
											// credentials and the remember flag.
											return;
										}

									}

								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Reached when the body has no JSON, parsing failed or userinfo was
							// null.
							handler.post(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.dismiss(LoginActivity.this);
									CommonUtils.setError(loginPasswordEt,
											Html.fromHtml("<font color='#ff0000'>请求服务器异常!</font>"));
								}
							});
						}

						@Override
						public void onStart() {
							// Callbacks post through handler so the loading dialog is shown on the
							// activity's thread.
							handler.post(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.show(LoginActivity.this);
								}
							});
						}

						@Override
						public void onProgress(int currProgress,
								int currDataLength, int maxDataLength) {

						}

						@Override
						public void onError(final HttpError error) {
							loginSetting = null;

							handler.post(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.dismiss(LoginActivity.this);
									// Code 700 shows a toast saying the account is bound to
									// another device, 501 shows the server's message in red, and
									// any other code shows a generic server error.
									if (error.getErrorCode() == 700) {
										CommonUtil
												.showToast(LoginActivity.this,
														"您的账号已绑定别的设备,如要解绑请联系站长或站长助理!");
									} 
									else if(error.getErrorCode() == 501){
										CommonUtils.setError(loginPasswordEt,
												Html.fromHtml("<font color='#ff0000'>"+error.getMessage()+"</font>"));
									}
									else {
										CommonUtils.setError(loginPasswordEt,
												Html.fromHtml("<font color='#ff0000'>请求服务器异常!</font>"));
									}
								}
							});
						}
					});
			RequestParams params = new RequestParams();
			params.addParams("userName", name);
			// The password is sent encrypted with DesUtil; the user name is sent as typed and
			// trimmed.
			String encodedPwd = DesUtil.encodeDes(password);
			params.addParams("pwd", encodedPwd);
			if (TextUtils.isEmpty(deivceUUIDStr)) {
				deivceUUIDStr = StatisticsReportUtil.readDeviceUUID();
			}
			params.addParams("deviceId", deivceUUIDStr);
			params.addParams("deviceName", Build.MODEL);
			params.addParams("appCode", "com.jd.mrd.delivery");
			params.addParams("clientVersion",
					DeviceUtils.getClientVersion(this));
			params.addParams("deviceType", "android");
			loginSetting.setRequestParams(params);
			// The same isRealServer flag that picks the server address also picks HTTPS or HTTP.
			if (ClientConfig.isRealServer) {
				loginSetting.setAgreement(HttpRequestSetting.AGREEMENT.HTTPS);
			} else {
				loginSetting.setAgreement(HttpRequestSetting.AGREEMENT.HTTP);
			}
			// The response comes back through the listener given to HttpRequestSetting.
			JDHttpRequest.addTask(loginSetting);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
