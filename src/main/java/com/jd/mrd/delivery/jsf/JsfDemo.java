/*
 * Two sample gateway calls built like JsfDecommend, each tied to the context given to the
 * constructor. getStudyResource sends positional arguments as a JSON array, and getJNActivityList
 * sends fixed site and staff values as a JSON object. Both parse the success response into local
 * values only and report nothing back to a caller.
 */
package com.jd.mrd.delivery.jsf;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.mrd.delivery.entity.DecommendDayItem;
import com.jd.mrd.network_common.Interface.IHttpCallBack;
import com.jd.mrd.network_common.Management.BaseManagment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsfDemo {
	/**
	 * Passed to BaseManagment.perHttpRequest for every request from this object.
	 */
	private Context context;
	private String getStudyResource ="getStudyResource";
	private String alias = "cep_test";
	private Gson gson = new Gson();

	public JsfDemo(Context context) {
		this.context = context;
	}
	
	public void getStudyResource(String ordId){
		// The no-argument constructor sends an empty token header.
		JSFRequest<String> request = new JSFRequest<String>();
		HashMap<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("service", JsfConstant.MrdDeliveryJsfService);
		bodyMap.put("method", JsfConstant.delivery_getStudyResources);
		bodyMap.put("alias", JsfConstant.delivery_alias);
		
		JSFUtils jsfBase = new JSFUtils();
		// Arguments are positional: ordId, then 0 and 10, so ordId A1 gives the array ["A1",0,10].
		String json = jsfBase.changeParamToString(ordId,0,10);
		bodyMap.put("param", json);
		
		request.setBodyMap(bodyMap);
		
		request.setCallBack(new IHttpCallBack() {
			@Override
			public void onStartCallBack(String tag) {

			}

			@Override
			public void onCancelCallBack(String tag) {

			}

			@Override
			public <T> void onSuccessCallBack(T t, String tag) {
				String resultJsonStr = (String) t;
				
				try {
					JSONObject jsonObject = new JSONObject(resultJsonStr);
					String data = jsonObject.getString("data");
					// data is parsed as JSON text, and its inner data array is read.
					String code = new JSONObject(data).getJSONArray("data").toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailureCallBack(String failureMsg, String tag) {

			}
		});
		
		request.setTag(getStudyResource);
		BaseManagment.perHttpRequest(request, context);
	}

	public void getJNActivityList(){
		// Uses the recommend token header, unlike getStudyResource.
		JSFRequest<String> request = new JSFRequest<String>(JsfConstant.recommend_token);
		HashMap<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("service", JsfConstant.recommendService);
		bodyMap.put("method", JsfConstant.recommend_getJNActivityList);
		bodyMap.put("alias", JsfConstant.recommend_alias);

		Map<String, Object> map = new HashMap<String, Object>();

		// Fixed values match JsfDecommend's test branch except for phoneType 2.
		map.put("siteId", 667);
		map.put("staffNo", 20138);
		map.put("appId", 41);
		map.put("phoneType", 2);
		map.put("source","JN_SOURCE");

		JSFUtils jsfBase = new JSFUtils();
		String json = jsfBase.changeParmToJsonStr(map);
		bodyMap.put("param", json);
		request.setBodyMap(bodyMap);

		request.setCallBack(new IHttpCallBack() {
			@Override
			public void onStartCallBack(String tag) {

			}

			@Override
			public void onCancelCallBack(String tag) {

			}

			@Override
			public <T> void onSuccessCallBack(T t, String tag) {

				String resultJsonStr = (String) t;

				try {

					JSONObject jsonObject = new JSONObject(resultJsonStr);
					// Here data must be a nested JSON object; getJSONObject throws JSONException
					// if it is text, and the catch only prints it.
					JSONArray array = jsonObject.getJSONObject("data").getJSONArray("jnActivitieList");
					Gson gson = new Gson();
					ArrayList<DecommendDayItem> mDecommendDayItems = gson
							.fromJson(
									array.toString(),
									new TypeToken<ArrayList<DecommendDayItem>>() {}.getType()
							);


				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailureCallBack(String failureMsg, String tag) {

			}
		});

		request.setTag("getJNActivityList");
		BaseManagment.perHttpRequest(request, context);
	}
}
