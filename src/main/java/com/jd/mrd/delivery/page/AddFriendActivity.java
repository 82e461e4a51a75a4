/*
 * Searches staff by name and lists those not yet in the user's contacts so they can be added. A
 * search from the keyboard sends an HTTP request through RequestManager. The response listener
 * parses the "data" array into infos, and refreshReturnedList copies into filterInfos only the
 * staff that DBContactListOp does not already hold for this user. The adapter is built on
 * filterInfos and receives handler, so a REFRESH_LIST message re-runs that filter over infos. The
 * loading dialog is shown and closed through delayed posts on mHandler.
 */
package com.jd.mrd.delivery.page;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jd.mrd.common.util.CommonUtils;
import com.jd.mrd.common.util.JSONHelper;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.adapter.AddFriendAdapter;
import com.jd.mrd.delivery.database.DBContactListOp;
import com.jd.mrd.delivery.entity.LocalStaffInfo;
import com.jd.mrd.delivery.http.HttpSetting;
import com.jd.mrd.delivery.http.RequestManager;
import com.jd.mrd.delivery.util.CommonUtil;
import com.jd.mrd.delivery.view.LoadingDialog;
import com.jd.mrd.delivery.view.TitleView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "AddFriendActivity";
	/**
	 * The handler acts on this value; other values are ignored.
	 */
	public static final int REFRESH_LIST = 0;

	private EditText etSearch;
	private AddFriendAdapter adapter;
	private ListView lvFriend;
	private TextView tvCancel;
	private DBContactListOp dbContastList;
	private String userStaffNo;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LIST:
				// Reads the infos field when the message arrives, so it filters the list from the
				// latest search response.
				onClickRefreshReturnedList(infos);
				break;
			default:
				;
			}
		};
	};

	/**
	 * Every staff member from the last search, before the contact filter.
	 */
	ArrayList<LocalStaffInfo> infos = new ArrayList<LocalStaffInfo>();

	/**
	 * The filtered list the adapter displays; it is cleared and refilled in place, so the adapter
	 * keeps seeing the same list object.
	 */
	ArrayList<LocalStaffInfo> filterInfos = new ArrayList<LocalStaffInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend_layout);

		dbContastList = new DBContactListOp();
		// Requires getUserInfo() to be non-null when the screen opens; its staff number identifies
		// the user's contacts in every existing-contact check.
		userStaffNo = JDSendApp.getInstance().getUserInfo().getStaffNo();
		initViews();
		// 设置listView的适配器
		initAdapter();

		/**
		 * 监听输入框焦点,并显示出取消按钮
		 */
		etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					tvCancel.setVisibility(View.VISIBLE);
				}
			}
		});

		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					// An empty field sends no request, but the method still returns true, so the
					// keyboard action is handled either way.
					if (!TextUtils.isEmpty(etSearch.getText())) {
						searchStaff();
						// 隐藏键盘
						CommonUtil.hideSoftInput(etSearch, AddFriendActivity.this);
						etSearch.clearFocus();
					}
				}
				return true;
			}
		});

		/**
		 * 点击取消按钮，隐藏
		 */
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tvCancel.setVisibility(View.GONE);
				// 隐藏键盘
				CommonUtil.hideSoftInput(etSearch, AddFriendActivity.this);
				// 删除输入框的内容
				etSearch.setText("");
				etSearch.clearFocus();

				// Clearing both lists and notifying the adapter empties the visible list along
				// with the search text.
				infos.clear();
				filterInfos.clear();
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean parserError(JSONObject data) {
		return super.parserError(data);
	}

	@Override
	public void onClick(View v) {

	}

	private void initViews() {
		initTitle();
		etSearch = (EditText) findViewById(R.id.etSearch);
		tvCancel = (TextView) findViewById(R.id.tvCancel);
		lvFriend = (ListView) findViewById(R.id.friend_list);
	}

	/**
	 * 设置列表适配器
	 */
	private void initAdapter() {

		adapter = new AddFriendAdapter(this, filterInfos, userStaffNo, handler);
		lvFriend.setAdapter(adapter);
	}

	private void initTitle() {
		TitleView titleView = (TitleView) findViewById(R.id.titleView);
		titleView.setTitleName("添加好友");
		View backBtn = titleView.getBackView();
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddFriendActivity.this.finish();
			}
		});
	}

	/**
	 * 搜索员工
	 */
	void searchStaff() {

		RequestManager.addHttpRequestTask(onCreatHttpSetting_getStaffByName(),
				listener_getStaffByName, errorListener, this);
		// The dialog is shown 100 ms after the request is queued, and both close paths also wait
		// 100 ms. If a response arrives at 10 ms, the close runs at 110 ms, after the show at 100
		// ms, so the dialog does not stay open.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onShowLoading();
			}
		}, 100);
	}

	public Handler mHandler = new Handler();

	/**
	 * 打开加载框
	 */
	protected void onShowLoading() {
		LoadingDialog.show(this);
	}

	/**
	 * 关闭加载框
	 */
	protected void onCloseLoading() {
		LoadingDialog.dismiss(this);
	}

	private HttpSetting onCreatHttpSetting_getStaffByName() {
		HttpSetting setting = new HttpSetting();
		// Without an app instance or user info, the setting is returned with no function id.
		if (JDSendApp.getInstance() != null
				&& JDSendApp.getInstance().getUserInfo() != null) {
			// The search text is URL-encoded as UTF-8 so spaces and non-ASCII names survive in the
			// query string.
			setting.setFunctionId("addressBook/getStaffByName?staffName="
					+ CommonUtils.toUrlEncode(etSearch.getText().toString(),
							"utf-8"));
		}
		return setting;
	}

	/**
	 * 将数据返回的集合更新到列表中
	 * 
	 * @param infosPar
	 */
	private void refreshReturnedList(ArrayList<LocalStaffInfo> infosPar) {
		filterInfos.clear();
		for (LocalStaffInfo info : infosPar) {

			// 1、过滤掉已添加的
			if (!dbContastList.isStaffExist(info.getStaffNo(), userStaffNo)) {
				filterInfos.add(info);
			}
		}
		// 提示已添加
		if (filterInfos.size() == 0) {
			CommonUtil.showToastTime(this, "\"" + infosPar.get(0).getRealName()
					+ "\"已经添加，请在通讯录中查找。", Toast.LENGTH_SHORT, 1000);
		}

		// A new adapter is built over filterInfos for each refresh, instead of a call to
		// notifyDataSetChanged.
		initAdapter();
		// 显示列表顶端
		lvFriend.setSelection(0);
	}

	/**
	 * Does the same filtering as refreshReturnedList but without the toast, for refreshes
	 * triggered by REFRESH_LIST.
	 */
	private void onClickRefreshReturnedList(ArrayList<LocalStaffInfo> infosPar) {
		filterInfos.clear();
		for (LocalStaffInfo info : infosPar) {

			// 1、过滤掉已添加的
			if (!dbContastList.isStaffExist(info.getStaffNo(), userStaffNo)) {
				filterInfos.add(info);
			}
		}

		initAdapter();
		// 显示列表顶端
		lvFriend.setSelection(0);
	}

	/**
	 * 获取返回的员工List
	 */
	private Response.Listener<JSONObject> listener_getStaffByName = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject jsonObject) {
			// 清空原有的数据
			infos.clear();
			filterInfos.clear();

			// The field now points to the parsed list. A null result, which means a JSON error, is
			// replaced with an empty list below, so later REFRESH_LIST handling never iterates
			// null.
			infos = parser_returnedStaff(jsonObject);
			if (infos != null) {

				if (infos.size() == 0) {
					CommonUtil.showToastTime(AddFriendActivity.this, "不存在该人员",
							Toast.LENGTH_SHORT, 500);
				} else {
					// 更新列表
					refreshReturnedList(infos);
				}
			} else {
				infos = new ArrayList<LocalStaffInfo>();
				CommonUtil.showToastTime(AddFriendActivity.this, "获取本站人员信息失败",
						Toast.LENGTH_SHORT, 500);
			}
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					onCloseLoading();
				}
			}, 100);

		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {

		public void onErrorResponse(VolleyError error) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					onCloseLoading();
				}
			}, 100);
			if (error != null) {
				Log.e("volley", String.valueOf(error.getMessage()));
			}
		}
	};

	/**
	 * 解析获取到的员工信息
	 * 
	 * @param jo
	 * @return
	 */
	private ArrayList<LocalStaffInfo> parser_returnedStaff(JSONObject jo) {

		// A missing or malformed "data" array returns null. Any other exception during parsing
		// returns the empty list created here, which the caller reports as no such person.
		ArrayList<LocalStaffInfo> infos = new ArrayList<LocalStaffInfo>();
		try {
			JSONArray jsonArray = jo.getJSONArray("data");
			infos = (ArrayList) JSONHelper.parseCollection(jsonArray, ArrayList.class,
					LocalStaffInfo.class);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return infos;
	}
}
