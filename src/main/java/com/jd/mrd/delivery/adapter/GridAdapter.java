/*
 * Builds a grid of square icon cells, each side half the screen width, from a list of drawable
 * resource ids. Cell 1 carries a pending-order badge driven by orderNum, and the cell at
 * achieveIdx shows a red dot while isAchieveRefresh is true. The setters only store values; the
 * caller refreshes the grid afterwards.
 */
package com.jd.mrd.delivery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.util.DPIUtil;

import java.util.ArrayList;

public class GridAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<Integer> imgs;
	private int orderNum = 0;
	/**
	 * grid图片容器的宽高
	 */
	private int itemWidth;
	/**
	 * 达成率索引
	 */
	private int achieveIdx;
	private boolean isAchieveRefresh;

	public void setAchieveIdx(int achieveIdx) {
		this.achieveIdx = achieveIdx;
	}

	public void setAchieveRefresh(boolean isAchieveRefresh) {
		this.isAchieveRefresh = isAchieveRefresh;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public void setImgs(ArrayList<Integer> imgs) {
		this.imgs = imgs;
	}

	public GridAdapter(Context c) {
		mContext = c;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 获取容器宽高
		itemWidth = (DPIUtil.getScreen_width() - 1) / 2;
	}

	@Override
	public int getCount() {
		return imgs == null ? 0 : imgs.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GirdHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.griditem, null);
			holder = new GirdHolder();
			holder.grid_pic = (ImageView) convertView
					.findViewById(R.id.grid_pic);
			holder.grid_rela = (RelativeLayout) convertView
					.findViewById(R.id.grid_rela);
			holder.rela_orderNum = (RelativeLayout) convertView
					.findViewById(R.id.rela_orderNum);
			holder.tvOrderNum = (TextView) convertView
					.findViewById(R.id.tvOrderNum);
			holder.tvPlus = (TextView) convertView.findViewById(R.id.tvPlus);
			holder.red_point = (ImageView) convertView.findViewById(R.id.red_point);
			convertView.setTag(holder);

		} else
			holder = (GirdHolder) convertView.getTag();
		// Each entry of imgs is a drawable resource id, not an index.
		holder.grid_pic.setBackgroundResource(this.imgs.get(position));
		// 给grid图片容器设置宽高
		holder.grid_rela.getLayoutParams().width = itemWidth;
		holder.grid_rela.getLayoutParams().height = itemWidth;
		// 代办订单
		if (position == 1) {
			// Only position 1 shows the badge; every other cell gets GONE, so any view recycled
			// from cell 1 loses it.
			setOrderNum(holder, orderNum);
		} else {
			holder.rela_orderNum.setVisibility(View.GONE);
		}
		// 达成率更新红点
		if(position == achieveIdx && isAchieveRefresh) {
			// INVISIBLE rather than GONE keeps the dot's space, so icons stay aligned whether or
			// not the dot shows.
			holder.red_point.setVisibility(View.VISIBLE);
		}else {
			holder.red_point.setVisibility(View.INVISIBLE);
		}
		return convertView;

	}

	/**
	 * 显示代办订单数，三位数及以上显示为99+
	 */
	private void setOrderNum(GirdHolder holder, int orderNumber) {
		// A zero count hides the badge but keeps its space. A count of three or more digits shows
		// "99" with the "+" view, so 150 displays as 99+, while 42 displays as 42 with no plus.
		if (orderNumber == 0) {
			holder.rela_orderNum.setVisibility(View.INVISIBLE);
		} else {
			holder.rela_orderNum.setVisibility(View.VISIBLE);
			String num = orderNumber + "";
			if (num.length() >= 3) {
				num = "99";
				holder.tvPlus.setVisibility(View.VISIBLE);
			} else {
				holder.tvPlus.setVisibility(View.GONE);
			}
			holder.tvOrderNum.setText(num);
		}
	}

	private class GirdHolder {
		ImageView grid_pic; // 图标
		RelativeLayout grid_rela; // 图片容器
		private ImageView red_point; // 红点
		private RelativeLayout rela_orderNum; // 代办订单数量及背景
		private TextView tvOrderNum; // 代办订单数
		private TextView tvPlus; // 如果大于两位数要加"+"
	}
}
