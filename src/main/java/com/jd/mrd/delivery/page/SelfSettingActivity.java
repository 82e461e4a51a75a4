/*
 * Settings screen that toggles and stores an O2O reminder switch, opens the gesture-password and
 * about screens, runs an update check behind a loading dialog, shows the account-binding state and
 * handles logout. onCreate reads user info and wires the views, then loads shared preferences and
 * the update callbacks. The click handlers registered in initView rely on those later assignments,
 * which are in place once onCreate returns. LocalHandler runs the binding query for message 0 and
 * the logout sequence for message 10. It is also passed to the quit dialog.
 */
package com.jd.mrd.delivery.page;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jd.mrd.common.msg.MessageClient;
import com.jd.mrd.common.update_apk.UpdateSuccessListener;
import com.jd.mrd.common.util.JDLog;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.entity.UserInfoBean;
import com.jd.mrd.delivery.http.HttpSetting;
import com.jd.mrd.delivery.http.MyJsonRequest;
import com.jd.mrd.delivery.http.RequestManager;
import com.jd.mrd.delivery.util.AppUtils;
import com.jd.mrd.delivery.util.CheckUpdate;
import com.jd.mrd.delivery.util.CommonUtil;
import com.jd.mrd.delivery.util.DPIUtil;
import com.jd.mrd.delivery.util.SharePreUtil;
import com.jd.mrd.delivery.view.LoadingDialog;
import com.jd.mrd.delivery.view.QuitSureDialog;
import com.jd.mrd.delivery.view.TitleView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置Activity
 */
public class SelfSettingActivity extends BaseActivity {

	/**
	 * Tag for the JDLog error written when the binding response cannot be parsed.
	 */
	private String TAG = "SelfSettingActivity";

	/**
	 * Message code that triggers checkJDBinding; initView sends it only when the network is
	 * available.
	 */
	public static final int MSG_JD_BINDING = 0;

	private UserInfoBean userBean;

	private ImageView o2oSettingImg;

	private TextView tvTitleO2OTipExposition;

	/**
	 * Also serves as the default (true) when no switch value has been stored yet.
	 */
	private boolean blnO2OSetting = true;

	private TextView tvTitleJDBindingTip;
	private TextView tvTitleJDBindingTipExposition;

	private TextView quitTVButton;

	/**
	 * Holds the activity weakly, so queued messages do not keep it reachable.
	 */
	private LocalHandler localHandler = new LocalHandler(this);

	/**
	 * Index 0 is shown while the switch is on, index 1 while it is off.
	 */
	private String[] O2O_TIP = { "登陆APP就会提醒", "只在打开O2O接单页面时提醒" };

	private Handler handler = new Handler();

	private RelativeLayout rela_checkUpdate;

	private RelativeLayout rela_about;

	private CheckUpdate checkUpdate;

	private UpdateSuccessListener updateSuccessListener;

	/**
	 * Assigned after initView has registered the update-row listener that reads it.
	 */
	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.self_setting_layout);
		View view = getWindow().getDecorView();
		view.setBackgroundDrawable(JDSendApp.getInstance().getAllPageBgBitmap());

		JDSendApp jdapp = JDSendApp.getInstance();
		userBean = jdapp.getUserInfo();
		initTitle();
		initView();
		sharedPreferences = SharePreUtil.getJdSharedPreferences();
		initUpdateClass();

	}

	/**
	 * 检测更新回调类
	 */
	private void initUpdateClass() {
		// Every outcome except exitApp closes the loading dialog that the update-row click opened.
		// Failure and up-to-date also show a toast.
		updateSuccessListener = new UpdateSuccessListener() {

			@Override
			protected void setAppName() {
				appName = getResources().getString(R.string.app_name);
			}

			@Override
			protected void setActivity() {
				activity = SelfSettingActivity.this;
			}

			@Override
			public void startNextActivity() {
				onCloseLoading();

			}

			@Override
			public void exitApp() {
				// Delegates to the activity's exitApp, which finishes the page, broadcasts the
				// close action and releases the message client.
				SelfSettingActivity.this.exitApp();

			}

			@Override
			public void checkFail() {
				onCloseLoading();
				CommonUtil.showToastLong(SelfSettingActivity.this,
						"检测更新失败!", R.drawable.exclamation_icon);

			}

			@Override
			public void noNeedUpdate() {
				onCloseLoading();
				CommonUtil.showToastLong(SelfSettingActivity.this,
						"您已经是最新版本了，暂无更新!", R.drawable.exclamation_icon);

			}
		};

		// Its only override closes the loading dialog when the checker moves on.
		checkUpdate = new CheckUpdate() {

			@Override
			protected void startNextActivity() {
				onCloseLoading();

			}
		};
	}

	/**
	 * 初始化标题栏(返回按钮)
	 */
	private void initTitle() {
		TitleView titleView = (TitleView) this.findViewById(R.id.titleView);
		View v = titleView.getBackView();
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/***
	 * 退出app
	 */
	private void exitApp() {
		finish();

		// The broadcast lets any receiver registered for this action close as well.
		Intent intentClose = new Intent(
				"com.jd.mrd.delivery.closeMainPage");
		sendBroadcast(intentClose);
		MessageClient messageClient = MessageClient.getInstance(null, null,
				null);
		messageClient.release();
	}

	/********************* 初始化View区 开始 **************************** */

	/**
	 * 初始化View
	 */
	private void initView() {
		o2oSettingImg = (ImageView) findViewById(R.id.o2oSettingImg);
		tvTitleO2OTipExposition = (TextView) findViewById(R.id.tvTitleO2OTipExposition);

		// Reads the stored switch, falling back to the field's current value.
		blnO2OSetting = SharePreUtil.getBooleanToSharePreference(
				"O2O_SETTING_SWITCH", blnO2OSetting);
		if (blnO2OSetting) {
			o2oSettingImg
					.setBackgroundResource(R.drawable.self_setting_o2o_turn_on_button);
			tvTitleO2OTipExposition.setText(O2O_TIP[0]);
		} else {
			o2oSettingImg
					.setBackgroundResource(R.drawable.self_setting_o2o_turn_off_button);
			tvTitleO2OTipExposition.setText(O2O_TIP[1]);
		}

		findViewById(R.id.setting_gesture_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SelfSettingActivity.this,PasswordMainActivity.class);
				intent.putExtra("isFirstSet",true);
				startActivity(intent);
			}
		});

		setImageO2OSettingOnClick();

		tvTitleJDBindingTip = (TextView) findViewById(R.id.tvTitleJDBindingTip);
		tvTitleJDBindingTipExposition = (TextView) findViewById(R.id.tvTitleJDBindingTipExposition);

		quitTVButton = (TextView) findViewById(R.id.quitTVButton);
		setButtonQuitOnclick();

		// The network state is also written to the global AppUtils.isNoNetMode flag. Offline, no
		// binding query runs and the labels keep their layout text.
		if (AppUtils.isNetworkAvailable(this)) {
			AppUtils.isNoNetMode = false;
			// Posting through the handler makes the query run after the current onCreate work
			// rather than inside it.
			localHandler.sendEmptyMessage(MSG_JD_BINDING);
		} else {
			AppUtils.isNoNetMode = true;
		}

		// 检测更新
		rela_checkUpdate = (RelativeLayout) findViewById(R.id.rela_checkUpdate);
		// 关于
		rela_about = (RelativeLayout) findViewById(R.id.rela_about);

		rela_checkUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 经纬度
				String lat = sharedPreferences.getString(
						"locationLatitude", "");
				String lng = sharedPreferences.getString(
						"locationLongitude", "");
				// The loading dialog opened here is closed by the checker's callbacks.
				onShowLoading();
				checkUpdate.checkUpdate(lat, lng, updateSuccessListener);
			}
		});

		rela_about.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 显示关于页面
				Intent intent = new Intent(SelfSettingActivity.this,
						AboutJNActivity.class);
				startActivity(intent);

			}
		});

	}

	/**
	 * 开启loadding动画
	 */
	protected void onShowLoading() {
		LoadingDialog.show(this);
	}

	/**
	 * 关闭loadding动画
	 */
	protected void onCloseLoading() {
		LoadingDialog.dismiss(this);
	}

	/**
	 * 是否绑定京东
	 */
	private void checkJDBinding() {
		Response.Listener<JSONObject> successlistener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {

				try {
					// Both keys are read before branching. A response without a "data" field
					// throws and goes to the JSONException log instead of parserError.
					int code = json.getInt("code");
					String accountNumber = json.getString("data");

					// Code 400 goes to parserError, and code 0 shows the bound tip with the
					// account. Any other code leaves the labels unchanged.
					if (code == 400) {
						parserError(json);
					} else if (code == 0) {
						tvTitleJDBindingTip
								.setText(R.string.self_setting_jdbinding_tip);
						tvTitleJDBindingTipExposition.setText(accountNumber);
					}

				} catch (JSONException e) {
					JDLog.e(TAG, "|msg=checkJDBinding onResponse error "
							+ e.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		};

		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("coupon/queryBind");
		// The binding query is keyed on the user's name under the erpName parameter.
		httpSetting.putMapParams("erpName", JDSendApp.getInstance()
				.getUserInfo().getName());

		// A GET request whose parameters are carried in the URL built by creatFinalUrl.
		MyJsonRequest request = new MyJsonRequest(Request.Method.GET,
				httpSetting.creatFinalUrl(), successlistener, errorListener);
		RequestManager.addRequest(request, this);

	}

	private void setImageO2OSettingOnClick() {
		o2oSettingImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Flips and persists the switch immediately, then redraws it the same way initView
				// does.
				blnO2OSetting = !blnO2OSetting;
				SharePreUtil.saveBooleanToSharePreference(
						"O2O_SETTING_SWITCH", blnO2OSetting);

				if (blnO2OSetting) {
					o2oSettingImg
							.setBackgroundResource(R.drawable.self_setting_o2o_turn_on_button);
					tvTitleO2OTipExposition.setText(O2O_TIP[0]);
				} else {
					o2oSettingImg
							.setBackgroundResource(R.drawable.self_setting_o2o_turn_off_button);
					tvTitleO2OTipExposition.setText(O2O_TIP[1]);
				}
			}
		});
	}

	private void setButtonQuitOnclick() {
		quitTVButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The dialog is given localHandler so it can post back to this activity.
				QuitSureDialog qsDialog = new QuitSureDialog(
						SelfSettingActivity.this, R.style.dialog_style,
						localHandler);
				qsDialog.setCanceledOnTouchOutside(false);
				qsDialog.show();

				Window win = qsDialog.getWindow();
				WindowManager.LayoutParams params = qsDialog.getWindow().getAttributes();
				// Sized to the screen width and anchored at the bottom. These attributes are
				// applied after show.
				params.width = DPIUtil.getScreen_width();
				params.gravity = Gravity.BOTTOM;
				win.setAttributes(params);
			}
		});
	}

	/**
	 * 切换至登陆Activity
	 */
	private void startLoginActivity() {
		// Opens login, finishes this page and broadcasts the close action. Unlike exitApp, the
		// message client is not released.
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);

		finish();

		Intent intentClose = new Intent(
				"com.jd.mrd.delivery.closeMainPage");
		sendBroadcast(intentClose);
	}

	// 点击返回按钮后退出
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Defers entirely to the default key handling.
		return super.onKeyDown(keyCode, event);
	}

	/**************************** 异步消息处理区 开始 *************************** */
	static class LocalHandler extends Handler {
		WeakReference<SelfSettingActivity> localActivity;

		LocalHandler(SelfSettingActivity activity) {
			localActivity = new WeakReference<SelfSettingActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SelfSettingActivity selfActivity = localActivity.get();
			switch (msg.what) {
			case MSG_JD_BINDING:
				selfActivity.checkJDBinding();
				break;
			// 确认退出登录
			case 10:
				// Clears the stored isFirstSet flag from the gesture-password preferences, with
				// commit writing synchronously, before switching to login.
				SharePreUtil.getGesturePasswordSharedPreferences().edit().remove("isFirstSet").commit();
				selfActivity.startLoginActivity();
				break;
			}
		}

	}

	/**************************** 异步消息处理区 结束 *************************** */

}
