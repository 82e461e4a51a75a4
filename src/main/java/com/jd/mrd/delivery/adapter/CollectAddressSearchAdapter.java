/*
 * Shows saved delivery addresses with their order counts and deletes one on request. The page
 * hands in the address list, and the adapter shares it rather than copying it. A delete removes
 * the bean from the database and from that same list, then redraws, so the page sees the row gone
 * too.
 */
package com.jd.mrd.delivery.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.database.DBSearchAddressOp;
import com.jd.mrd.delivery.entity.SearchAddressBean;

import java.util.ArrayList;

/**
 * 收藏的配送地址列表的适配器:显示地址及其订单数,点击"删除"从数据库和列表中移除
 */
public class CollectAddressSearchAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/** 与页面共用的地址列表,删除时一并移除,页面按位置取值 */
	private ArrayList<SearchAddressBean> arrAddress;

	public CollectAddressSearchAdapter(Activity activity, Handler handler) {
		inflater = LayoutInflater.from(activity);
	}

	public void setArrOrderContact(ArrayList<SearchAddressBean> arrAddress) {
		this.arrAddress = arrAddress;
		// Redraws at once, so callers need no separate notify after handing in a list.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return arrAddress == null ? 0 : arrAddress.size();
	}

	@Override
	public Object getItem(int position) {
		return arrAddress.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.collect_search_item, null);
		}
		// Final, so a delete removes the bean shown on this row even after the view is recycled.
		final SearchAddressBean bean = arrAddress.get(position);
		((TextView) convertView.findViewById(R.id.iv_address_name)).setText(bean.getAddressName()
				+ "(" + bean.getOrdCount() + ")");
		convertView.findViewById(R.id.iv_del_address_search).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						DBSearchAddressOp.getInstance().delDeliverInfo(bean);
						// Removes by object rather than by index, so positions that shifted after
						// an earlier delete cannot remove the wrong row.
						arrAddress.remove(bean);
						notifyDataSetChanged();
					}
				});
		return convertView;
	}
}
