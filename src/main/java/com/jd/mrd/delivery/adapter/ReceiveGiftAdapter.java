/*
 * Lists received gifts with sender, send date and gift count. setArrGift stores the list by
 * reference without redrawing, so the page must notify afterwards. Until a list is set, getCount
 * is zero.
 */
package com.jd.mrd.delivery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jd.mrd.common.util.DateUtil;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.entity.GiftBean;

import java.util.List;

/**
 * 收到的礼物列表的适配器:赠送人、日期和礼物份数
 */
public class ReceiveGiftAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<GiftBean> arrGift;

	public ReceiveGiftAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setArrGift(List<GiftBean> arrGift) {
		this.arrGift = arrGift;
	}

	@Override
	public int getCount() {
		return arrGift == null ? 0 : arrGift.size();
	}

	@Override
	public Object getItem(int position) {
		return arrGift.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_receive_gift, null);
		}
		// Shows userPin as the sender and the send time to the day; a gift count of 3 reads
		// "送您3份礼物".
		GiftBean gift = arrGift.get(position);
		((TextView) convertView.findViewById(R.id.tvGiftSender)).setText(gift.getUserPin());
		((TextView) convertView.findViewById(R.id.tvDate)).setText(DateUtil.parseDateFromLong(
				gift.getSendTime(), "yyyy-MM-dd"));
		((TextView) convertView.findViewById(R.id.tvGiftCnt)).setText("送您" + gift.getGiftCount()
				+ "份礼物");
		return convertView;
	}
}
