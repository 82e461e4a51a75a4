/*
 * Lists site staff with the device bound to each and unbinds one on request. getView decides per
 * row whether a device is bound and shows the unbind button only then. unbind sends 10011, queues
 * the request through RequestManager, and on either outcome sends 10012 before showing a toast. On
 * success the hosting activity, which must be a JdActivity, reloads its data, so the list is
 * rebuilt rather than edited here.
 */
package com.jd.mrd.delivery.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jd.mrd.common.msg.ClientConfig;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.http.MyJsonRequest;
import com.jd.mrd.delivery.http.RequestManager;
import com.jd.mrd.delivery.page.JdActivity;
import com.jd.mrd.delivery.util.CancelBindingPhoneNumber;
import com.jd.mrd.delivery.util.CommonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 京牛管理:站点员工及其绑定设备的列表,点击"解绑"解除该员工账号与设备的绑定。
 * 解绑请求: POST 服务器地址 + "/mrd/unbindDevice",表单参数 erpName(员工erp账号,name)和
 * staffNo(员工编号);返回 {"code":0} 为成功,服务器释放该账号绑定的设备。
 * 请求前发消息10011(显示加载框),返回后发10012(关闭加载框);成功后重新加载列表。
 */
public class CBPhoneNumberAdapter extends BaseAdapter {
	private List<CancelBindingPhoneNumber> list;
	private Activity activity;
	private Handler handler;

	public CBPhoneNumberAdapter(List<CancelBindingPhoneNumber> list, Activity activity,
			Handler handler) {
		this.list = list;
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.cancel_binding_phonenumber_item, null);
		}
		final CancelBindingPhoneNumber staff = list.get(position);
		((TextView) convertView.findViewById(R.id.binding_phone_userName_tv)).setText(staff
				.getRealName() + "(" + staff.getName() + ")");
		// A null or empty device id counts as unbound, and the row then shows the no-device text.
		boolean bound = staff.getDeviceId() != null && staff.getDeviceId().length() > 0;
		((TextView) convertView.findViewById(R.id.binding_phone_deviceName_tv)).setText(bound
				? staff.getDeviceName() : "未绑定设备");
		View unbind = convertView.findViewById(R.id.binding_phone_unbundling_tv);
		// INVISIBLE rather than GONE keeps the button's space, so rows with and without it lay out
		// alike.
		unbind.setVisibility(bound ? View.VISIBLE : View.INVISIBLE);
		unbind.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				unbind(staff);
			}
		});
		return convertView;
	}

	private void unbind(final CancelBindingPhoneNumber staff) {
		// Sent before the request is queued; both listeners send 10012, so each 10011 is followed
		// by exactly one 10012 whatever the outcome.
		handler.sendEmptyMessage(10011);
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				handler.sendEmptyMessage(10012);
				// A missing code reads as -1, so a reply without one counts as a failure.
				if (response.optInt("code", -1) == 0) {
					CommonUtil.showToast(activity, "解绑成功");
					((JdActivity) activity).loadData();
				} else {
					CommonUtil.showToast(activity, "解绑失败");
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(10012);
				CommonUtil.showToast(activity, "解绑失败,请检查网络");
			}
		};
		String url = ClientConfig.getHttpServerAddress(ClientConfig.isRealServer)
				+ "/mrd/unbindDevice";
		RequestManager.addRequest(new MyJsonRequest(Request.Method.POST, url, listener,
				errorListener) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("erpName", staff.getName());
				params.put("staffNo", staff.getStaffNo());
				return params;
			}
		}, activity);
	}
}
