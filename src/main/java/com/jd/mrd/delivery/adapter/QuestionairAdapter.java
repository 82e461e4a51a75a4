/*
 * Shows questionnaires with title, date and description from a list the adapter owns. The list
 * only grows: addArrBean appends a page without redrawing, so the caller must call
 * notifyDataSetChanged afterwards. Tapping a row opens LearningWebPage with that questionnaire's
 * title and url.
 */
package com.jd.mrd.delivery.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jd.mrd.common.util.DateUtil;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.entity.QuestionaireBean;
import com.jd.mrd.delivery.page.LearningWebPage;

import java.util.ArrayList;

/**
 * 问卷调查列表的适配器:标题、时间和说明,点击一行在网页中打开该问卷
 */
public class QuestionairAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Created here and never reassigned, so getCount needs no null check; nothing in this class
	 * ever clears it.
	 */
	private ArrayList<QuestionaireBean> arrBean = new ArrayList<QuestionaireBean>();

	public QuestionairAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/** 追加一页;解析失败时传入null,不追加 */
	public void addArrBean(ArrayList<QuestionaireBean> beans) {
		if (beans != null) {
			arrBean.addAll(beans);
		}
	}

	@Override
	public int getCount() {
		return arrBean.size();
	}

	@Override
	public Object getItem(int position) {
		return arrBean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_questionaire, null);
		}
		// The creation time is formatted to the day.
		final QuestionaireBean bean = arrBean.get(position);
		((TextView) convertView.findViewById(R.id.tvQuesTitle)).setText(bean.getTitle());
		((TextView) convertView.findViewById(R.id.tvQuesTime)).setText(DateUtil
				.parseDateFromLong(bean.getCreateTime(), "yyyy-MM-dd"));
		((TextView) convertView.findViewById(R.id.tvQuesContent)).setText(bean.getContent());
		// The listener goes on the whole row, and is set again on each call so a recycled row
		// opens the bean it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, LearningWebPage.class);
				intent.putExtra("title", bean.getTitle());
				intent.putExtra("url", bean.getUrl());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
