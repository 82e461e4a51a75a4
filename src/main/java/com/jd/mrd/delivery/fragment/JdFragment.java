package com.jd.mrd.delivery.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jd.mrd.common.util.JDLog;
import com.jd.mrd.delivery.http.HttpSetting;
import com.jd.mrd.delivery.http.MyJsonRequest;
import com.jd.mrd.delivery.http.RequestManager;
import com.jd.mrd.delivery.view.LoadingDialog;

import org.json.JSONObject;

public abstract class JdFragment extends BaseFragment  {
	/**
	 * 调试的TAG
	 */
	protected final String TAG = "JdFrame";
	/** 上下文 */
	public Activity activity;
	/** Handler */
	public Handler mHandler = new Handler();
	/** 是否已加载 */
	protected boolean isLoaded = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(getActivity());
		this.activity = activity;
	}

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			JDLog.d(TAG, toString() + "visible");
		} else {
			JDLog.d(TAG, toString() + "invisible");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void loadData() {
		if (isLoaded) {
			Toast.makeText(activity, "已经加载", Toast.LENGTH_LONG).show();
		} else {

			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject response) {

					final Object data = parser(response);

					mHandler.postDelayed(new Runnable() {
						public void run() {
							onBindView(data);
							onCloseLoading();
						}
					}, 100);

				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {

					onShowErrorView(error);
					mHandler.postDelayed(new Runnable() {
						public void run() {
							onCloseLoading();
						}
					}, 100);

				}
			};

			HttpSetting httpSetting = onCreatHttpSetting();

			String finalUrl = httpSetting.creatFinalUrl();

			MyJsonRequest stringRequest = new MyJsonRequest(Request.Method.GET,
					finalUrl, listener, errorListener);

			RequestManager.addRequest(stringRequest, this);

			mHandler.postDelayed(new Runnable() {
				public void run() {
					onShowLoading();

				}
			}, 100);
		}
	}

	protected void onShowLoading() {
		LoadingDialog.show(activity);
		JDLog.e("lyb", "onShowLoading");

	}

	protected void onCloseLoading() {
		LoadingDialog.dismiss(activity);
		JDLog.e("lyb", "onCloseLoading");
	}

	protected void onShowErrorView(VolleyError error) {
		String errorStr = "error";
		if (error != null && error.toString() != null) {
			errorStr = error.toString();
		}
		Log.v(TAG, errorStr);

	}

	protected abstract void onBindView(Object object);

	protected abstract HttpSetting onCreatHttpSetting();

	public abstract Object parser(JSONObject jsonObject);

	

}
