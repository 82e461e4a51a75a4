/*
 * Base activity for pages that fetch one JSON object and render it. The subclass supplies the
 * request in onCreatHttpSetting, converts the reply to any object in parser, and binds it in
 * onBindView. loadData sends a Volley GET and shows a loading dialog after 100 ms; a reply or an
 * error closes it, again after 100 ms, through the same handler.
 */
package com.jd.mrd.delivery.page;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jd.mrd.common.util.JDLog;
import com.jd.mrd.delivery.http.HttpSetting;
import com.jd.mrd.delivery.http.MyJsonRequest;
import com.jd.mrd.delivery.http.RequestManager;
import com.jd.mrd.delivery.view.LoadingDialog;

import org.json.JSONObject;

/**
 * 带网络加载的Activity基类(JdFragment的Activity版)。子类的onCreate执行完后自动加载一次,
 * 除非子类已把isLoaded置为true;显式调用loadData总会加载。
 */
public abstract class JdActivity extends BaseActivity {
	/**
	 * 调试的TAG
	 */
	protected final String TAG = "JdFrame";
	/** Handler */
	public Handler mHandler = new Handler();
	/** 是否已加载 */
	protected boolean isLoaded = false;

	/**
	 * Shared error path: log through onShowErrorView, then close the dialog with the same 100 ms
	 * delay that success uses.
	 */
	protected Response.ErrorListener errorListener = new Response.ErrorListener() {
		public void onErrorResponse(VolleyError error) {
			onShowErrorView(error);
			mHandler.postDelayed(new Runnable() {
				public void run() {
					onCloseLoading();
				}
			}, 100);
		}
	};

	/**
	 * onPostCreate runs after the subclass's onCreate, so views and fields set up there are ready
	 * before the first load.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (!isLoaded) {
			loadData();
		}
	}

	public void loadData() {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				final Object data = parser(response);
				// The reply arrives after loadData posted the show, so this close is always due
				// later than the show and runs after it.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						onBindView(data);
						onCloseLoading();
					}
				}, 100);
			}
		};

		HttpSetting httpSetting = onCreatHttpSetting();
		MyJsonRequest request = new MyJsonRequest(Request.Method.GET,
				httpSetting.creatFinalUrl(), listener, errorListener);
		RequestManager.addRequest(request, this);

		mHandler.postDelayed(new Runnable() {
			public void run() {
				onShowLoading();
			}
		}, 100);
	}

	protected void onShowLoading() {
		LoadingDialog.show(this);
		JDLog.e("lyb", "onShowLoading");
	}

	protected void onCloseLoading() {
		LoadingDialog.dismiss(this);
		JDLog.e("lyb", "onCloseLoading");
	}

	protected void onShowErrorView(VolleyError error) {
		String errorStr = "error";
		// A null error is logged as the text "error".
		if (error != null && error.toString() != null) {
			errorStr = error.toString();
		}
		Log.v(TAG, errorStr);
	}

	protected abstract void onBindView(Object object);

	protected abstract HttpSetting onCreatHttpSetting();

	public abstract Object parser(JSONObject jsonObject);
}
