/*
 * Draws learning items with title, posting time and introduction. The list is held by reference,
 * not copied, and getCount reads its current size on every call; a null list gives zero rows.
 */
package com.jd.mrd.delivery.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jd.mrd.common.util.DateUtil;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.entity.LearningRecourcesBean;

import java.util.ArrayList;

/**
 * 掌上学习列表的适配器:标题、发布时间和简介。页面向同一列表追加数据后通知刷新
 */
public class LearningRecourcesAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<LearningRecourcesBean> beans;

	public LearningRecourcesAdapter(Activity activity, ArrayList<LearningRecourcesBean> beans) {
		inflater = LayoutInflater.from(activity);
		this.beans = beans;
	}

	@Override
	public int getCount() {
		return beans == null ? 0 : beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_learning_recources, null);
		}
		LearningRecourcesBean bean = beans.get(position);
		((TextView) convertView.findViewById(R.id.title_text)).setText(bean.getTitle());
		((TextView) convertView.findViewById(R.id.posted_time_text)).setText(DateUtil
				.parseDateFromLong(bean.getPostedTime(), "yyyy-MM-dd HH:mm"));
		TextView introduction = (TextView) convertView.findViewById(R.id.introduction_text);
		introduction.setText(bean.getIntroduction());
		// Only a null introduction hides the view; an empty string keeps it visible with nothing
		// in it.
		introduction.setVisibility(bean.getIntroduction() == null ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
