package com.jd.mrd.delivery.page;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jd.mrd.common.location.TencentLocationHelper;
import com.jd.mrd.common.msg.MessageClient;
import com.jd.mrd.common.util.CommonUtils;
import com.jd.mrd.common.util.JDLog;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.broadcast.ActionId;
import com.jd.mrd.delivery.database.DBOrderContactOp;
import com.jd.mrd.delivery.database.DBUploadTaskOp;
import com.jd.mrd.delivery.entity.OrderContactBean;
import com.jd.mrd.delivery.entity.UserInfoBean;
import com.jd.mrd.delivery.fragment.BaseFragment;
import com.jd.mrd.delivery.fragment.ContactListFragment;
import com.jd.mrd.delivery.fragment.HomePageFragment;
import com.jd.mrd.delivery.fragment.MypageFragment;
import com.jd.mrd.delivery.fragment.NoticeMessageFragment;
import com.jd.mrd.delivery.http.HttpSetting;
import com.jd.mrd.delivery.http.MyJsonRequest;
import com.jd.mrd.delivery.http.RequestManager;
import com.jd.mrd.delivery.util.CommonUtil;
import com.jd.mrd.delivery.util.DPIUtil;
import com.jd.mrd.delivery.util.SharePreUtil;
import com.jd.mrd.delivery.util.TestConfig;
import com.tencent.map.geolocation.TencentLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 此类app程序主页
 */
public class MainFragActivity extends FragmentActivity {

	private List<BaseFragment> views;

	/**
	 * The order is home, message, contact, my page. It must match arrMenuImg, menuRelas and both
	 * image-resource arrays.
	 */
	private BaseFragment view1, view2, view3, view4;// 四个页卡主体

	private TextView tvMsgNum; // 消息数量，如果超过2位数，显示99+
	private TextView tvPlus;// “+”号

	private ImageView[] arrMenuImg; // menu下方的图片，如全部任务图片、消息图片等
	private RelativeLayout[] menuRelas; // menu菜单布局
	private RelativeLayout rela_msgNum; // 消息数量布局

	private int[] arrSelectImgRes; // 整个menu被选中的图片资源数组
	private int[] arrNormalImgRes; // 整个menu初始状态的图片资源数组

	private int currIndex = 0;// 当前页卡编号

	private double locationLatitude = 0;

	private double locationLongitude = 0;

	private SharedPreferences sharedPreferences;

	private AlertDialog exitDialog;

	private DBUploadTaskOp dBUploadTaskOp;
	private DBOrderContactOp dBOrderContactOp;

	private final String TAG = "mainFrame";
	/**
	 * 腾讯定位
	 */
	private TencentLocationHelper locationHelper;

	/**
	 * 定位是否已经启动
	 */
	private boolean mStarted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainfragment);

		sharedPreferences = SharePreUtil.getJdSharedPreferences();
		// initViewPager, initMenuRes and initMsgNumView must run before setMsgNum and
		// onSelectFragment, which use the views and arrays they fill.
		initViewPager();
		initMenuRes();
		initMsgNumView();

		setMsgNum(0);
		FrameLayout rootLayout = (FrameLayout) findViewById(R.id.rootLayout);
		rootLayout.setBackgroundResource(R.drawable.light_bg);
		SharedPreferences preferences = SharePreUtil.getGesturePasswordSharedPreferences();
		boolean isFirstSet = preferences.getBoolean("isFirstSet", true);
		// The flag defaults to true, so until it is stored as false the gesture-password screen
		// opens on top of this page.
		if (isFirstSet) {
			Intent main = new Intent(MainFragActivity.this, PasswordMainActivity.class);
			startActivity(main);
		}

		// 定位功能
		// 异常判断标志
		boolean locExp = SharePreUtil.getBooleanToSharePreference(
				"locExp", false);
		// When the locExp flag is true, locationHelper is never created and stays null.
		// stopLocation checks for that.
		if (!locExp) {
			initLocation();
			UserInfoBean userInfoBean = JDSendApp.getInstance().getUserInfo();
			// With no user info, or for an admin, the helper is created but location updates are
			// not started.
			if (userInfoBean != null && !userInfoBean.isAdmin()) {
				startLocation();
			}
			
		}
		registerReceiver();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The "message" extra switches to tab index 1, the message list.
		if(intent.getBooleanExtra("message", false)){
			currIndex = 1;
			onSelectFragment();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume. Upload statuses are reset first, and then orphaned upload images
		// are deleted.
		setUploadStateTodefault();
		cleanUploadFiles();
	}

	private void initLocation() {
		// 初始化locationHelper
		locationHelper = new TencentLocationHelper(MainFragActivity.this) {

			@Override
			protected void locationChanged(TencentLocation location, int code, String reason) {
				// 定位成功
				if (code == TencentLocation.ERROR_OK) {
					JDLog.v("time", System.currentTimeMillis() + "");
					if (TestConfig.isUseTestLocation) {
						String strLat = sharedPreferences.getString(
								"locationLatitude", "");
						String strLnt = sharedPreferences.getString(
								"locationLongitude", "");
						// In test-location mode, the stored coordinates replace the real fix. If
						// either is empty, both become 0. The values are written back below, so an
						// empty pair is stored as "0.0" and reused next time.
						if (!strLat.equals("") && !strLnt.equals("")) {
							locationLatitude = Double.parseDouble(strLat);
							locationLongitude = Double.parseDouble(strLnt);
						} else {
							locationLatitude = 0;
							locationLongitude = 0;
						}
					} else {
						locationLatitude = location.getLatitude();
						locationLongitude = location.getLongitude();
					}
					JDLog.v("location", "lat =" + locationLatitude);
					JDLog.v("location", "lng =" + locationLongitude);
					// Coordinates are stored as strings made by concatenation, for example 39.9
					// becomes "39.9". Test mode reads them back with Double.parseDouble.
					sharedPreferences.edit()
							.putString("locationLatitude",
									locationLatitude + "").commit();
					sharedPreferences
							.edit()
							.putString("locationLongitude",
									locationLongitude + "").commit();

					Intent intent = new Intent();
					intent.setAction(ActionId.ACTION_LOCATION);
					// Setting the package keeps this broadcast inside this app.
					intent.setPackage(getPackageName());
					intent.putExtra("locationLatitude", locationLatitude);
					intent.putExtra("locationLongitude", locationLongitude);
					MainFragActivity.this.sendBroadcast(intent);

					uploadLocation(locationLatitude, locationLongitude);

				} else { // 定位失败
					String errorInfo = "定位失败: " + reason;
					JDLog.v("uploadLocation", "code = " + code);
				}
			}

			@Override
			protected void statusUpdate(String name, int status, String desc) {

			}

			@Override
			protected void locationError() {

			}
		};
	}

	private void setUploadStateTodefault() {
		dBUploadTaskOp = new DBUploadTaskOp(MainFragActivity.this);
		dBUploadTaskOp.resetWillUploadStatus();// 上传状态重置
	}

	/**
	 * 清理掉废图片
	 */
	private void cleanUploadFiles() {
		// Called from onResume after setUploadStateTodefault, so dBUploadTaskOp is normally
		// already set. The checks cover any other call order.
		if (dBUploadTaskOp == null) {
			dBUploadTaskOp = new DBUploadTaskOp(MainFragActivity.this);
		}
		if (dBOrderContactOp == null) {
			dBOrderContactOp = new DBOrderContactOp(MainFragActivity.this);
		}
		File fileUpload = new File(Environment.getExternalStorageDirectory().getPath() + "/JDCoo/upload/");
		if (fileUpload.exists()) {
			File[] fileTemps = fileUpload.listFiles();
			// listFiles returns null if the path is not a directory or cannot be read, so both
			// null and empty are skipped.
			if (fileTemps != null && fileTemps.length != 0) {
				for (File fileTemp : fileTemps) {
					OrderContactBean orderContactBean = dBOrderContactOp
							.searchByDeliveryId(fileTemp.getName().substring(fileTemp.getName().indexOf("_") + 1));
					JDLog.d("qm", "" + fileTemp.getName().substring(fileTemp.getName().indexOf("_") + 1));
					// 如果联系人订单表里不存在该运单，则删除其上传任务和图片
					if (orderContactBean.getDeliveryId() == null) {
						JDLog.d(TAG,
								"delete" + fileTemp.getName().substring(fileTemp.getName().indexOf("_") + 1));
						// 按运单号删除上传任务
						dBUploadTaskOp.deleteUploadTaskForNoUsed(fileTemp.getName()
								.substring(fileTemp.getName().indexOf("_") + 1));
						fileTemp.delete();
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Location is stopped and the receiver unregistered before the fields are cleared in free.
		super.onDestroy();
		stopLocation();
		unRegisterReceiver();
		free();
	}

	private void free() {
		view1 = null;
		view2 = null;
		view3 = null;
		view4 = null;
		views = null;
		arrMenuImg = null;
		menuRelas = null;
		rela_msgNum = null;
		sharedPreferences = null;
		exitDialog = null;
		handler = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and shows the exit dialog instead of finishing; other keys keep their
		// default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			dialogOnExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 功能说明：点击退出提示按钮
	 */
	public void dialogOnExit() {
		// The dialog is built once and reused on later back presses.
		if (exitDialog != null) {
			exitDialog.show();
			return;
		}

		final AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
		normalDialog.setMessage("确认退出吗？");
		normalDialog.setTitle("提示");
		normalDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				exitApp();
			}
		});
		normalDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// 显示
		exitDialog = normalDialog.create();
		exitDialog.show();
	}

	/**
	 * 完全退出app
	 */
	private void exitApp() {
		CommonUtil.delAllSharePhoto();// 清除系统剩余的图片
		finish();
		MessageClient client = MessageClient.getInstance(null, null, null);
		client.release();
		// The process ends here, so it must come last. Anything placed after this line will not
		// run.
		System.exit(0);
	}

	/**
	 * MainActivity关闭广播
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.jd.mrd.delivery.closeMainPage")) {
				finish();
			}
		}
	};

	private final void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jd.mrd.delivery.closeMainPage");
		registerReceiver(receiver, filter);
	}

	private final void unRegisterReceiver(){
		if (receiver != null) {
			try {
				// unregisterReceiver throws if the receiver is not registered, and that exception
				// is ignored here.
				unregisterReceiver(receiver);
				
			} catch (Exception e) {
				
			}

		}
	}

	private Handler handler = new Handler();

	private void uploadLocation(double latitude, double longitude) {
		// 已登录时上传当前位置
		if (JDSendApp.getInstance() != null) {
			if (JDSendApp.getInstance().getUserInfo() != null) {
				MyJsonRequest jsonRequest = new MyJsonRequest(
						Request.Method.GET,
						onCreatHttpSetting_updateLocation(latitude, longitude),
						listener, errorListener);
				// The request is tagged with this activity.
				RequestManager.addRequest(jsonRequest, this);
			}
		}
	}

	private String onCreatHttpSetting_updateLocation(double latitude,
			double longitude) {
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("o2o/reportGPS");// 定位上传
		// uploadLocation has already checked that the user info is non-null before this builds the
		// URL.
		httpSetting.putMapParams("erpid", JDSendApp.getInstance()
				.getUserInfo().getName());
		httpSetting.putMapParams("staffNo", JDSendApp.getInstance()
				.getUserInfo().getStaffNo());
		httpSetting.putMapParams("latitude", String.valueOf(latitude));
		httpSetting.putMapParams("longitude", String.valueOf(longitude));
		return httpSetting.creatFinalUrl();
	}

	Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject jsonObject) {
			JDLog.v("uploadLocation", "jsonObject = " + jsonObject.toString());
		}

	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			JDLog.v("uploadLocation", "error = " + error.toString());
		}

	};

	private void startLocation() {
		// mStarted stops a second start. Nothing here sets it back to false. The interval is 30 *
		// 1000 = 30000 ms.
		if (!mStarted) {
			mStarted = true;
			// 启动定位; 每隔30秒定位一次
			locationHelper.startLocation(30 * 1000, false);
		}
	}

	private void stopLocation() {
		// 定位异常标志为真时未初始化定位
		if (locationHelper != null) {
			locationHelper.stopLocation();
		}
	}

	private void initMsgNumView() {
		rela_msgNum = (RelativeLayout) findViewById(R.id.rela_msgNum);
		rela_msgNum.setVisibility(View.INVISIBLE);
		tvMsgNum = (TextView) findViewById(R.id.tvMsgNum);
		tvPlus = (TextView) findViewById(R.id.tvPlus);
	}

	private void setMsgNum(int number) {
		// Zero hides the badge with GONE, which also frees its layout space, unlike the INVISIBLE
		// set in initMsgNumView.
		if (number == 0) {
			rela_msgNum.setVisibility(View.GONE);
		} else {
			rela_msgNum.setVisibility(View.VISIBLE);
			String numStr = number + "";
			// Three or more digits show "99" plus a visible "+". For example, 100 shows "99+" and
			// 42 shows "42".
			if (numStr.length() >= 3) {
				numStr = "99";
				tvPlus.setVisibility(View.VISIBLE);
			} else {
				tvPlus.setVisibility(View.GONE);
			}
			tvMsgNum.setText(numStr);
		}
	}

	/**
	 * 初始化menu图片布局
	 */
	private void initMenuRes() {
		ImageView mg1 = (ImageView) findViewById(R.id.home_menu_mg1);
		ImageView mg2 = (ImageView) findViewById(R.id.home_menu_mg2);
		ImageView mg3 = (ImageView) findViewById(R.id.home_menu_mg3);
		ImageView mg4 = (ImageView) findViewById(R.id.home_menu_mg4);
		arrMenuImg = new ImageView[] { mg1, mg2, mg3, mg4 };

		arrSelectImgRes = new int[] { R.drawable.home_menu_first_down, R.drawable.home_menu_msg_down,
				R.drawable.home_menu_contact_down, R.drawable.home_menu_mypage_down };
		arrNormalImgRes = new int[] { R.drawable.home_menu_first_default, R.drawable.home_menu_msg_default,
				R.drawable.home_menu_contact_default, R.drawable.home_menu_mypage_default };

		RelativeLayout relaHome = (RelativeLayout) findViewById(R.id.rela_home);
		RelativeLayout relaMsg = (RelativeLayout) findViewById(R.id.rela_msg);
		RelativeLayout relaContact = (RelativeLayout) findViewById(R.id.rela_contact);
		RelativeLayout relaMypage = (RelativeLayout) findViewById(R.id.rela_mypage);
		menuRelas = new RelativeLayout[] { relaHome, relaMsg, relaContact, relaMypage };

		// 重新设置布局宽度，使得宽度相等
		for (int i = 0; i < menuRelas.length; i++) {
			// Each of the four tabs gets an equal share of the screen width using integer
			// division. For example, 1080 px gives 270 each, and 1081 px also gives 270, so the
			// leftover pixel is dropped.
			menuRelas[i].getLayoutParams().width = DPIUtil.getScreen_width() / menuRelas.length;
			final int itemIdx = i;
			menuRelas[itemIdx].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the current tab does nothing. The old image must be reset before
					// currIndex changes, because both image arrays are indexed by currIndex.
					if (itemIdx != currIndex) {
						arrMenuImg[currIndex].setBackgroundResource(arrNormalImgRes[currIndex]);
						currIndex = itemIdx;
						arrMenuImg[currIndex].setBackgroundResource(arrSelectImgRes[currIndex]);
						CommonUtils
								.commit(getSupportFragmentManager().beginTransaction().replace(R.id.linearMain,
										views.get(itemIdx)));
					}
				}
			});
		}
	}

	private void onSelectFragment() {
		// If the message tab is already showing, it is only refreshed. Otherwise the container is
		// replaced with the fragment at currIndex and all menu images are updated.
		if (view2 != null && view2.isVisible()) {
			((NoticeMessageFragment) view2).flushData();
		} else {
			for (int i = 0; i < menuRelas.length; i++) {
				if (i == currIndex) {
					arrMenuImg[i].setBackgroundResource(arrSelectImgRes[i]);
					CommonUtils.commit(getSupportFragmentManager().beginTransaction()
							.replace(R.id.linearMain, views.get(i)));
				} else {
					arrMenuImg[i].setBackgroundResource(arrNormalImgRes[i]);
				}
			}
		}
	}

	/**
	 * 初始化四个页卡Fragment
	 */
	private void initViewPager() {
		try {
			views = new ArrayList<BaseFragment>();
			view1 = new HomePageFragment();
			view2 = new NoticeMessageFragment();
			view3 = new ContactListFragment();
			view4 = new MypageFragment();
			views.add(view1);
			views.add(view2);
			views.add(view3);
			views.add(view4);
			// 得到首页如果是空的，添加进去
			try {
				// The "view1" tag keeps the home fragment from being added twice when the fragment
				// manager already holds it; replace drops another tab restored in the container.
				Fragment tmpview1 = getSupportFragmentManager().findFragmentByTag("view1");
				if (tmpview1 == null) {
					getSupportFragmentManager().beginTransaction().replace(R.id.linearMain, view1, "view1").commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
