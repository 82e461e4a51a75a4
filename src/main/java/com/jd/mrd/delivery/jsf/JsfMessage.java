/*
 * Fetches one page of notice messages for the logged-in user's organization over a JSF-style HTTP
 * request and passes the parsed list to a listener. getJNMessageList fills a body map with
 * service, method, alias and a parameter string built from the org id, page number and fixed page
 * size. It attaches a callback and queues the request with BaseManagment. Start, cancel and
 * failure only log, so the listener hears only about responses that parse fully.
 */
package com.jd.mrd.delivery.jsf;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.entity.NoticeMessageBean;
import com.jd.mrd.network_common.Interface.IHttpCallBack;
import com.jd.mrd.network_common.Management.BaseManagment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsfMessage {

	public interface  JsfMessageListener{
		void onSuccessCallBack(ArrayList<NoticeMessageBean> noticeMessageBeans);
	}

	/**
	 * Fixed number of notices requested per page, sent with every call alongside pageNum.
	 */
	public static final int pageSize = 10;

	public static void getJNMessageList(final Context context,
			final JsfMessageListener listener, int pageNum) {
		// A null context returns silently: no request is sent and the listener is never called.
		if(context == null)
			return;
		int areaID = JDSendApp.getInstance().getUserInfo().getOrgId();
		JSFRequest<String> request = new JSFRequest<String>("654321");
		// 新建hashmap
		HashMap<String, String> bodyMap = new HashMap<String, String>();
		// jsf服务接口名
		bodyMap.put("service", JsfConstant.MrdDeliveryJsfService);
		// 创建方法名
		bodyMap.put("method", JsfConstant.delivery_getMessageNotices);
		bodyMap.put("alias", JsfConstant.delivery_alias);
		// 通过统一的方法，将这些参数拼成String
		JSFUtils jsfBase = new JSFUtils();
		String json = jsfBase.changeParamToString(
				areaID + "",pageNum,pageSize);
		bodyMap.put("param", json);
		request.setBodyMap(bodyMap);
		request.setCallBack(new IHttpCallBack() {

			@Override
			public void onStartCallBack(String tag) {
				Log.v(tag, "onStartCallBack");
			}

			@Override
			public void onCancelCallBack(String tag) {
				Log.v(tag, "onCancelCallBack");
			}

			@SuppressWarnings("unchecked")
			@Override
			public <T> void onSuccessCallBack(T t, String tag) {
				// The response's "data" field must hold a JSON array, which Gson maps to
				// NoticeMessageBean objects. A missing field or a non-array value throws, is
				// caught below and only printed, so the listener is not called.
				String resultJsonStr=(String) t;
				JSONObject resultObj;
				try {
					resultObj = new JSONObject(resultJsonStr);
					String data= resultObj.getString("data");
					Log.w("onSuccessCallBack", resultJsonStr);
					JSONArray array = new JSONArray(data);
					Gson gson = new Gson();
					ArrayList<NoticeMessageBean> mNoticeMessageBeans = gson.fromJson(array.toString(), new TypeToken<ArrayList<NoticeMessageBean>>(){}.getType());
					if(listener != null)
					{
						listener.onSuccessCallBack(mNoticeMessageBeans);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}

			@Override
			public void onFailureCallBack(String failureMsg, String tag) {
				Log.v(tag, failureMsg);
			}

		});
		request.setTag("getMessageNotices");
		// 添加request到管理池
		BaseManagment.perHttpRequest(request, context);
	}

}
