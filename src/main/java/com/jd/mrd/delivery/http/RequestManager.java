/*
 * Static holder for one Volley RequestQueue and one ImageLoader shared by the whole app. init must
 * run before any other call: the getters throw IllegalStateException when it has not, and
 * addRequest and cancelAll use the queue field directly. addHttpRequestTask turns an HttpSetting
 * into a MyJsonRequest, POST with form parameters built from its JSON or GET otherwise, and queues
 * it tagged with the activity, so cancelAll(activity) can drop that activity's pending requests.
 */
package com.jd.mrd.delivery.http;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.jd.mrd.delivery.util.CommonUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 请求管理类
 */
public class RequestManager {

	private static RequestQueue mRequestQueue;

	private static ImageLoader mImageLoader;

	private static String TAG = RequestManager.class.getSimpleName();

	private RequestManager() {
		// no instances
	}

	public static void init(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		int memClass = activityManager.getMemoryClass();
		// 使用1/8的内存用来做图片缓存
		int cacheSize = 1024 * 1024 * memClass / 8;
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache(
				cacheSize));
	}

	/**
	 * Returns instance of RequestQueue.
	 */
	public static RequestQueue getRequestQueue() {
		if (mRequestQueue != null) {
			return mRequestQueue;
		} else {
			throw new IllegalStateException("RequestQueue not initialized");
		}
	}

	/**
	 * 添加请求
	 * 
	 * @param httpSetting
	 * @param listener
	 * @param errorListener
	 * @param activity
	 */
	public static void addHttpRequestTask(HttpSetting httpSetting,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
			Activity activity) {
		// Image requests are not queued by this method, so nothing happens for them here.
		if (!httpSetting.isImgrequest()) {
			MyJsonRequest myJsonRequest = null;
			if (httpSetting.isPost()) {

				// For POST, Volley sends the map returned by getParams as the form-encoded body,
				// so the JSON parameters travel as form fields and not in the URL.
				myJsonRequest = new MyJsonRequest(Request.Method.POST,
						httpSetting.creatFinalUrl(), listener, errorListener) {
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						return CommonUtil.getMapForJson(httpSetting
								.getJsonParams());
					}

				};
			} else {

				myJsonRequest = new MyJsonRequest(Request.Method.GET,
						httpSetting.creatFinalUrl(), listener, errorListener);
			}
			RequestManager.addRequest(myJsonRequest, activity);
		}
	}

	public static void addRequest(Request<?> request, Object tag) {
		// Only tagged requests get the 8-second timeout, the default retry count and no caching; a
		// null tag leaves Volley's default policy and caching in place.
		if (tag != null) {
			final int MY_SOCKET_TIMEOUT_MS = 8 * 1000;
			request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			request.setShouldCache(false);
			request.setTag(tag);
		}
		// Throws NullPointerException if init has not run, because the field is used directly
		// instead of through getRequestQueue.
		mRequestQueue.add(request);
	}

	/**
	 * Cancels all pending requests by the specified TAG, it is important to
	 * specify a TAG so that the pending/ongoing requests can be cancelled.
	 */
	public static void cancelAll(Object tag) {
		// Cancels only queued requests whose tag matches; addHttpRequestTask uses the calling
		// activity as the tag.
		mRequestQueue.cancelAll(tag);
	}

	/**
	 * 图片
	 * 
	 * @return
	 */
	public static ImageLoader getImageLoader() {
		if (mImageLoader != null) {
			return mImageLoader;
		} else {
			throw new IllegalStateException("ImageLoader not initialized");
		}
	}

}
