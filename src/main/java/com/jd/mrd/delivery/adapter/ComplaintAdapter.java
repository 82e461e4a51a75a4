/*
 * Shows the user's sent feedback with any reply beneath it. Each row fills in type, content and
 * time. The reply block is shown, and its fields filled, only when replyContent is non-empty.
 * setComplaintList swaps in a whole new list and redraws.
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
import com.jd.mrd.delivery.entity.ComplaintInfo;

import java.util.ArrayList;

/**
 * 反馈记录列表的适配器:反馈类型、内容、时间,有回复时显示回复人、回复内容和时间
 */
public class ComplaintAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<ComplaintInfo> complaintList;

	public ComplaintAdapter(ArrayList<ComplaintInfo> complaintList, Context context) {
		this.complaintList = complaintList;
		inflater = LayoutInflater.from(context);
	}

	public void setComplaintList(ArrayList<ComplaintInfo> complaintList) {
		this.complaintList = complaintList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return complaintList == null ? 0 : complaintList.size();
	}

	@Override
	public Object getItem(int position) {
		return complaintList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.complaint_item_layout, null);
		}
		ComplaintInfo info = complaintList.get(position);
		setText(convertView, R.id.tv_feedBack_type, info.getFeedBackType());
		setText(convertView, R.id.tv_feedBack_content, info.getFeedBackContent());
		// The feedback time is formatted down to the minute with the pattern yyyy-MM-dd HH:mm.
		setText(convertView, R.id.tv_feedBack_time,
				DateUtil.parseDateFromLong(info.getFeedBackTime(), "yyyy-MM-dd HH:mm"));
		// Null and empty both mean no reply: a reply of "" hides the block just as a missing one
		// does.
		boolean replied = info.getReplyContent() != null && info.getReplyContent().length() > 0;
		convertView.findViewById(R.id.ll_feedBackreply).setVisibility(
				replied ? View.VISIBLE : View.GONE);
		// When the block is hidden its fields are not touched, so a recycled view may keep an
		// older reply's text, but it is not visible.
		if (replied) {
			setText(convertView, R.id.tv_feedBackreply_replyer, info.getReplyer() + " 回复:");
			setText(convertView, R.id.tv_feedBackreply_content, info.getReplyContent());
			setText(convertView, R.id.tv_feedBackreply_time,
					DateUtil.parseDateFromLong(info.getReplyTime(), "yyyy-MM-dd HH:mm"));
		}
		return convertView;
	}

	/**
	 * Finds a TextView by id in the row and sets its text; the id must name a TextView in
	 * complaint_item_layout, or the cast fails.
	 */
	private void setText(View row, int id, String text) {
		((TextView) row.findViewById(id)).setText(text);
	}
}
