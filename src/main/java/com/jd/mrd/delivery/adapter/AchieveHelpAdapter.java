/*
 * Feeds a list of question rows whose answers open and close on tap. setTitles sets the rows and
 * sizes the expanded flags to match, setContents supplies answers by the same index, and getView
 * reads both plus the row's flag. A tap flips that flag and notifyDataSetChanged redraws every
 * visible row. setTitles must run before the list draws, because getView indexes expanded
 * directly.
 */
package com.jd.mrd.delivery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jd.mrd.delivery.R;

/**
 * 战绩帮助(问答)列表的适配器:点击问题展开或收起答案
 */
public class AchieveHelpAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private String[] titles;
	private String[] contents;
	/** 已展开的行 */
	private boolean[] expanded = new boolean[0];

	public AchieveHelpAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setTitles(String[] titles) {
		this.titles = titles;
		// Any new title set collapses every row; a null array gives zero flags, matching the zero
		// rows getCount reports.
		expanded = new boolean[titles == null ? 0 : titles.length];
	}

	public void setContents(String[] contents) {
		this.contents = contents;
	}

	@Override
	public int getCount() {
		return titles == null ? 0 : titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_achieve_help, null);
		}
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
		tvTitle.setText(titles[position]);
		// The arrow points up while a row is open. A row with no answer at its index shows empty
		// text: with 5 titles and 3 contents, rows 3 and 4 are blank.
		tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				expanded[position] ? R.drawable.data_arrow_up : R.drawable.data_arrow_right, 0);
		((TextView) convertView.findViewById(R.id.tvContent))
				.setText(contents != null && position < contents.length ? contents[position] : "");
		convertView.findViewById(R.id.linearLine).setVisibility(
				expanded[position] ? View.VISIBLE : View.GONE);
		// The listener is set again on every call because a recycled view arrives carrying the
		// listener of the row it showed last.
		convertView.findViewById(R.id.linearTitle).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				expanded[position] = !expanded[position];
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
