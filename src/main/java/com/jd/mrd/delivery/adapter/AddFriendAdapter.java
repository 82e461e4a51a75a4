/*
 * Shows staff search results and lets the user add one to their saved contacts. Each row's add
 * button copies the staff fields into a ContactListBean stamped with userStaffNo and inserts it
 * through DBContactListOp. It then posts REFRESH_LIST to the page's handler so the page can
 * reload. The list and handler are held by reference and belong to the page.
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
import com.jd.mrd.delivery.database.DBContactListOp;
import com.jd.mrd.delivery.entity.ContactListBean;
import com.jd.mrd.delivery.entity.LocalStaffInfo;
import com.jd.mrd.delivery.page.AddFriendActivity;

import java.util.ArrayList;

/**
 * 添加好友搜索结果的适配器:点击"添加"把该员工写入本地通讯录,再通知页面刷新列表
 */
public class AddFriendAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<LocalStaffInfo> list;
	private String userStaffNo;
	private Handler handler;

	public AddFriendAdapter(Activity activity, ArrayList<LocalStaffInfo> list, String userStaffNo,
			Handler handler) {
		inflater = LayoutInflater.from(activity);
		this.list = list;
		this.userStaffNo = userStaffNo;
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
			convertView = inflater.inflate(R.layout.item_add_friend, null);
		}
		// Final, so the click listener copies the staff member on screen now, not whatever a
		// recycled view shows later.
		final LocalStaffInfo info = list.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(info.getRealName());
		((TextView) convertView.findViewById(R.id.job)).setText(info.getSiteName() + "-"
				+ info.getRoleName());
		convertView.findViewById(R.id.btn_add_friend).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ContactListBean bean = new ContactListBean();
				bean.setStaffNo(info.getStaffNo());
				bean.setName(info.getName());
				bean.setRealName(info.getRealName());
				bean.setSiteName(info.getSiteName());
				bean.setRoleName(info.getRoleName());
				bean.setPhone(info.getPhone());
				bean.setPhoto(info.getPhoto());
				bean.setSig(info.getSig());
				// Tags the contact with its owner, so saved contacts are kept per user staff
				// number.
				bean.setUserStaffNo(userStaffNo);
				ArrayList<ContactListBean> beans = new ArrayList<ContactListBean>();
				beans.add(bean);
				new DBContactListOp().insertStaffs(beans);
				// Only the message is sent; the adapter leaves its own list unchanged, so the row
				// stays until the page acts on REFRESH_LIST.
				handler.sendEmptyMessage(AddFriendActivity.REFRESH_LIST);
			}
		});
		return convertView;
	}
}
