/*
 * Shows notice messages in a list, giving each row a title, content, a time label and an icon
 * chosen by message type. setNoticeMessageList swaps the list and calls notifyDataSetChanged so
 * the rows redraw. getView reuses rows through a Holder kept on the row tag. setTime turns an
 * update time, given as a string of milliseconds, into a relative label.
 */
package com.jd.mrd.delivery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.entity.NoticeMessageBean;
import com.jd.mrd.delivery.util.CommonUtil;

import java.util.ArrayList;

public class NoticeMessageAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<NoticeMessageBean> mNoticeMessageList;
	

	public NoticeMessageAdapter(ArrayList<NoticeMessageBean> noticeMessageList,Context context){
		mContext=context;
		mNoticeMessageList=noticeMessageList;
		mInflater=LayoutInflater.from(context);
	}
	
	
	/**
	 * Replaces the list and notifies at once, so rows redraw with the new data.
	 */
	public void setNoticeMessageList(ArrayList<NoticeMessageBean> noticeMessageList) {
		mNoticeMessageList = noticeMessageList;
        this.notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows.
		if(mNoticeMessageList==null||mNoticeMessageList.isEmpty()){
			return 0;
		}
		return mNoticeMessageList.size();
	}

	@Override
	public Object getItem(int position) {
		if(mNoticeMessageList==null||mNoticeMessageList.isEmpty()){
			return null;
		}
		return mNoticeMessageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(mNoticeMessageList==null||mNoticeMessageList.isEmpty()){
			return null;
		}
		Holder holder = null;
		if(convertView==null){
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.notice_message_item, null);
			holder.noticeTitle = (TextView) convertView.findViewById(R.id.notice_title);
			holder.noticeContent = (TextView) convertView.findViewById(R.id.notice_content);
			holder.noticeTime = (TextView) convertView.findViewById(R.id.notice_time);
			holder.noticeImageView = (ImageView) convertView.findViewById(R.id.notice_image);
			holder.noticeLayout = (ViewGroup) convertView.findViewById(R.id.notice_layout);
			convertView.setTag(holder);
		}else{
			holder =(Holder)convertView.getTag();
		}
		
		NoticeMessageBean info = mNoticeMessageList.get(position);
		holder.noticeTitle.setText(info.getTitle());
		holder.noticeContent.setText(info.getContent());
		// Stores the message type as the layout's tag, so code handling the row can read it back.
		holder.noticeLayout.setTag(info.getMsgType());
		setTime(info.getUpdateTime(),holder.noticeTime);
		setType(info.getMsgType(), holder.noticeImageView);
		
		return convertView;
	}
	
	/**
	 * Chooses the icon from the message type: 1 notice, 2 study, 3 research. Any other value falls
	 * back to the notice icon.
	 */
	private void setType(int type,ImageView img){
		switch (type) {
			case 1:
				img.setBackgroundResource(R.drawable.more_notice_icon);
				break;
			case 2:
				img.setBackgroundResource(R.drawable.more_study_icon);
				break;
			case 3:
				img.setBackgroundResource(R.drawable.more_research_icon);
				break;
			default:
				img.setBackgroundResource(R.drawable.more_notice_icon);
				break;
		}
	}
	
	/**
	 * Parses updateTime as milliseconds; if parsing fails, the TextView keeps its current text.
	 * dateLong is the boundary. Times at or after it show HH:mm, times within one day (86400000
	 * ms) before it show 昨天, times within seven days before it show the weekday, and older times
	 * show yy/MM/dd. For example, a time three days before the boundary fails the one-day check,
	 * passes the seven-day check, and gets pattern E.
	 */
	private void setTime(String updateTime,TextView tv){
		Long curTime;
		Long dateLong;
		String styel;
		try {
			curTime=Long.valueOf(updateTime);
		} catch (Exception e) {
			return;
		}
		dateLong = CommonUtil.getCur0Time(0l);
		if(curTime>=dateLong){
			styel = "HH:mm";
		}else if(curTime>=dateLong-86400000l){
			tv.setText("昨天");
			return;
		}else if(curTime>=dateLong-86400000l*7){
			styel = "E";
		}else{
			styel = "yy/MM/dd";
		}
		tv.setText(CommonUtil.dateToString(curTime, styel));
		
	}
	
	private class Holder{
		ViewGroup noticeLayout;
		TextView noticeTitle;
		TextView noticeContent;
		TextView noticeTime;
		ImageView noticeImageView;
	}

}
