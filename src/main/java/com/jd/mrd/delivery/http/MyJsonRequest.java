/*
 * A Volley request whose result is the response body parsed as a JSONObject. getHeaders sends the
 * saved username and ticket from the login preferences as the "pin" and "ticket" headers, with
 * empty strings when they are missing. parseNetworkResponse saves the access_token response
 * header, decodes the body using the response charset and turns any failure into a ParseError.
 * deliverResponse reads the "code" field and broadcasts a session-fail or permission-fail action
 * through the application for codes 400 and 403. The listener gets the response afterwards in
 * every case.
 */
package com.jd.mrd.delivery.http;

import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.jd.mrd.common.util.JDLog;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.broadcast.ActionId;
import com.jd.mrd.delivery.util.SharePreUtil;
import com.jd.mrd.delivery.util.TestConfig;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJsonRequest extends Request<JSONObject> {

	private SharedPreferences sp;
	public MyJsonRequest(int method, String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
		// Only the preferences object is kept here; the username and ticket are read again on each
		// getHeaders call, so a later login changes the headers.
		sp = SharePreUtil.getLoginRemeberSharedPreferences();
	}

	private final Response.Listener<JSONObject> mListener;

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headerMap = new HashMap<String, String>();
		String userName=sp.getString("username", "");
		String ticket=sp.getString("ticket", "");
		headerMap.put("pin", userName);
		headerMap.put("ticket", ticket);
		return headerMap;
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		try {
			// A body without an integer "code" throws JSONException here; it is caught below and
			// the listener still receives the response.
			int code = response.getInt("code");
			// 测试开关：累计超过5次后模拟会话失效或权限失败
			if(TestConfig.isSessionFail || TestConfig.isPermissionFail) {
				// Test-only counter of deliveries. Starting from 0, deliveries with stored values
				// 0 to 5 pass unchanged, and the seventh (value 6) gets its code replaced. The
				// broadcast branches then reset the counter to 0.
				int i = SharePreUtil.getIntToSharePreference("deliverResponse", 0);
				if(i > 5) {
					if(TestConfig.isSessionFail)
						code = ResultCode.CODE_SESSION_FAIL;
					else
						code = 403;
				}
				SharePreUtil.saveIntToSharePreference("deliverResponse", i + 1);
			}
			if (code == ResultCode.CODE_SESSION_FAIL) { // 400
				SharePreUtil.saveIntToSharePreference("deliverResponse", 0);
				Intent intent = new Intent(ActionId.ACTION_SESSION_FAIL);
				JDSendApp.getInstance().sendBroadcast(intent);
			} else if (code == 403) { // 403
				SharePreUtil.saveIntToSharePreference("deliverResponse", 0);
				Intent intent = new Intent(ActionId.ACTION_permission_FAIL);
				JDSendApp.getInstance().sendBroadcast(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		// This call sits outside the try, so the listener is called even when reading the code or
		// sending a broadcast fails.
		mListener.onResponse(response);
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> result = null;
		try {
			String accessToken = response.headers.get("access_token");
			// Called even when the header is absent, in which case null is passed.
			SharePreUtil.setAccessToken(accessToken);
			// The log shows only whether a token came back and hides its value.
			JDLog.i("MyJsonRequest", "parseNetworkResponse-->>"+"服务端返回的accessToken:"+(accessToken == null ? "null" : "***"));
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));

			result = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JSONException je) {
			result = Response.error(new ParseError(je));
		}catch (Exception e) {
			result = Response.error(new ParseError(e));
		}
		return result;
	}
}
