/*
 * Shows the customers to contact and acts on each row. setArrOrderContact and setKey only store
 * their values, so the page must call notifyDataSetChanged afterwards. getView passes name,
 * waybill tail and address through highlight and sets up the row's buttons. The phone button
 * records a dial in the database before calling, and the camera and photo buttons go through open.
 */
package com.jd.mrd.delivery.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.database.DBOrderContactOp;
import com.jd.mrd.delivery.entity.OrderContactBean;
import com.jd.mrd.delivery.page.OrderContactCameraActivity;
import com.jd.mrd.delivery.page.OrderContactPictureActivity;
import com.jd.mrd.delivery.util.CommonUtil;

import java.util.ArrayList;

/**
 * 联系客户列表的适配器:收件人、拨打次数、运单尾号、地址、距离和妥投/拒收状态;
 * 拨号(记录拨打次数)、拍照和查看照片(需拍照的运单,waybillSign为2)
 */
public class OrderContactAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<OrderContactBean> arrOrderContact;
	private DBOrderContactOp dbOp;
	/** 搜索关键字,匹配部分标红 */
	private String key;

	public OrderContactAdapter(Activity activity, Handler handler) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		dbOp = new DBOrderContactOp(activity);
	}

	public void setArrOrderContact(ArrayList<OrderContactBean> arrOrderContact) {
		this.arrOrderContact = arrOrderContact;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public int getCount() {
		return arrOrderContact == null ? 0 : arrOrderContact.size();
	}

	@Override
	public Object getItem(int position) {
		return arrOrderContact.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_order_contact, null);
		}
		// Final, so every listener below acts on this row's bean; a call changes the bean's dial
		// count in place.
		final OrderContactBean bean = arrOrderContact.get(position);
		((TextView) convertView.findViewById(R.id.tvNameContent)).setText(highlight(bean
				.getReceiveName()));
		((TextView) convertView.findViewById(R.id.tvCallCnt)).setText(bean.getDialCount() > 0
				? "已拨" + bean.getDialCount() + "次" : "");
		((TextView) convertView.findViewById(R.id.tvDeliveryContent_1)).setText(highlight(bean
				.getFinalFourDeliveryId()));
		((TextView) convertView.findViewById(R.id.tvAddress)).setText(highlight(bean
				.getSecretAddress()));
		TextView tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
		int distance = bean.getDistance();
		// A distance of Integer.MAX_VALUE hides the label.
		tvDistance.setVisibility(distance == Integer.MAX_VALUE ? View.GONE : View.VISIBLE);
		// Below 1000 the label is in metres, otherwise in kilometres to one decimal: 850 gives
		// "850m" and 1234 gives "1.2km".
		tvDistance.setText(distance < 1000 ? distance + "m" : String.format("%.1fkm",
				distance / 1000f));
		TextView tvStatus = (TextView) convertView.findViewById(R.id.btn_status);
		// Status 0 hides the label; 2 shows 妥投 and any other non-zero value shows 拒收.
		tvStatus.setVisibility(bean.getOrderStaus() == 0 ? View.GONE : View.VISIBLE);
		tvStatus.setText(bean.getOrderStaus() == 2 ? "妥投" : "拒收");

		// Camera and photo buttons share one visibility, so both show or both hide.
		int photoVisible = bean.getWaybillSign() == 2 ? View.VISIBLE : View.GONE;
		View btnCamera = convertView.findViewById(R.id.btn_camera);
		View btnPhoto = convertView.findViewById(R.id.btn_photo);
		btnCamera.setVisibility(photoVisible);
		btnPhoto.setVisibility(photoVisible);
		btnCamera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				open(OrderContactCameraActivity.class, bean);
			}
		});
		btnPhoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				open(OrderContactPictureActivity.class, bean);
			}
		});
		convertView.findViewById(R.id.btn_phone).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The in-memory count goes up only when the update reports at least one changed
				// row, so the label follows what was stored; the call is placed either way.
				if (dbOp.updateDialCount(bean.getDialCount(), bean.getReceiveMobile()) > 0) {
					bean.setDialCount(bean.getDialCount() + 1);
				}
				CommonUtil.call(activity, bean.getReceiveMobile());
				// Redraws so the new dial count shows at once.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private void open(Class<?> page, OrderContactBean bean) {
		Intent intent = new Intent(activity, page);
		// Both pages receive the waybill code under the "waybillCode" extra.
		intent.putExtra("waybillCode", bean.getDeliveryId());
		activity.startActivity(intent);
	}

	private CharSequence highlight(String text) {
		// Returns the plain text for null text, a null or empty key, or no match, so rows stay
		// unstyled when no search is active.
		if (text == null || key == null || key.length() == 0 || !text.contains(key)) {
			return text;
		}
		SpannableString span = new SpannableString(text);
		// Each search resumes after the previous match, so matches never overlap: key "aa" marks
		// 0–2 and 2–4 in "aaaa", but only 0–2 in "aaa".
		for (int i = text.indexOf(key); i >= 0; i = text.indexOf(key, i + key.length())) {
			span.setSpan(new ForegroundColorSpan(Color.RED), i, i + key.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}
}
