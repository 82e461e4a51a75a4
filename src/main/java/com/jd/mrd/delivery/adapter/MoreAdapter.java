/*
 * Lists app entries for MoreActivity; each row has an icon, a name, a description and an
 * add/remove button whose image is taken from opRes by the bean's operation value. Pressing the
 * button flips the bean's state and posts a message to the activity's handler, while tapping the
 * row starts the bean's target activity. The first page holds at most five apps, counted by
 * menuNumber, which the activity keeps current through setMenuNumber. MoreActivity.getFinalZeroIdx
 * decides where the separator block sits and which row has no button.
 */
package com.jd.mrd.delivery.adapter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.entity.IconBean;
import com.jd.mrd.delivery.page.MoreActivity;
import com.jd.mrd.delivery.util.CommonUtil;

import java.util.ArrayList;

/**
 * 更多适配器
 * 
 */
public class MoreAdapter extends BaseAdapter {

	/** 布局 */
	private LayoutInflater mInflater;

	/** 数据源文件夹名称、图标资源标识符、列表标记 */
	private ArrayList<IconBean> arrIconBean;

	/** 操作符资源图片 */
	public int opRes[] = new int[2];

	/** 处理添加或移除的event */
	private Handler mHandler;

	/** 程序分界线的位置 */
	private int linePos;

	/** 上次点击响应的时间 */
	private long clickTime;

	/**
	 * The adapter never changes menuNumber itself; it is read both for the "(n/5)" text and for
	 * the five-app limit, so the activity must update it after each add or removal.
	 */
	public void setMenuNumber(int menuNumber) {
		this.menuNumber = menuNumber;
	}

	/** 当前界面已有的图标个数 */
	private int menuNumber;

	private MoreActivity moreActivity;

	public MoreAdapter(MoreActivity moreActivity, Handler mHandler) {
		mInflater = LayoutInflater.from(moreActivity);
		this.moreActivity = moreActivity;
		this.mHandler = mHandler;
		// Placeholder separator position used until setArrIconBean supplies data.
		this.linePos = 4;
		opRes[0] = R.drawable.more_increase;
		opRes[1] = R.drawable.more_remove;
	}

	public void setArrIconBean(ArrayList<IconBean> arrIconBean) {
		this.arrIconBean = arrIconBean;
		// linePos is computed once, here, so the separator moves only when the list is set again;
		// the button-hiding check in getView instead recomputes its index on every bind.
		this.linePos = moreActivity.getFinalZeroIdx(arrIconBean);
	}

	@Override
	public int getCount() {
		return arrIconBean == null ? 0 : arrIconBean.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.item_more, null);
			holder.relativeItem = (RelativeLayout) convertView
					.findViewById(R.id.relativeItem);
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvDiscribe = (TextView) convertView
					.findViewById(R.id.tvDescribe);
			holder.btnOpertion = (ImageView) convertView
					.findViewById(R.id.btnOpertion);
			holder.viewLine = convertView.findViewById(R.id.viewLine);
			holder.linear_Bottom = (LinearLayout) convertView
					.findViewById(R.id.linear_Bottom);
			holder.tvNumber = (TextView) convertView
					.findViewById(R.id.tvNumber);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		/** 给第一页已添加的程序下方添加分割线 */
		if (position == this.linePos) {
			// The row at linePos shows the bottom block instead of its thin divider line.
			holder.linear_Bottom.setVisibility(View.VISIBLE);
			holder.viewLine.setVisibility(View.GONE);
		} else {
			holder.linear_Bottom.setVisibility(View.GONE);
			holder.viewLine.setVisibility(View.VISIBLE);
		}
		/** 设置操作按钮可见性 */
		if (position == this.moreActivity.getFinalZeroIdx(arrIconBean) + 1) {
			// The row right after getFinalZeroIdx gets no visible operation button.
			holder.btnOpertion.setVisibility(View.INVISIBLE);
		} else {
			holder.btnOpertion.setVisibility(View.VISIBLE);
		}

		final IconBean bean = arrIconBean.get(position);
		final ImageView btnOpertion = holder.btnOpertion;
		holder.imgIcon.setBackgroundResource(bean.getImgRes());
		holder.tvName.setText(bean.getName());
		holder.tvDiscribe.setText(bean.getDescribe());
		// The operation value indexes opRes, so it must be 0 (more_increase) or 1 (more_remove).
		holder.btnOpertion.setBackgroundResource(opRes[bean
				.getOperation()]);
		// For example, menuNumber 3 shows "(3/5)".
		holder.tvNumber.setText("(" + this.menuNumber + "/" + 5 + ")");
		holder.btnOpertion.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Taps less than 500 ms after the last one are ignored and also restart the timer,
				// so a rapid series of taps stays ignored until a 500 ms pause. The timer is
				// shared by every row.
				if (System.currentTimeMillis() - clickTime < 500L) {
					clickTime = System.currentTimeMillis();
					return;
				}
				clickTime = System.currentTimeMillis();

				/** 当第一页已添加5个应用时不允许再添加 */
				if (bean.getOperation() == 0 && menuNumber >= 5) {
					// 提示
					CommonUtil
							.showToastTime(moreActivity,
									"界面已经添加5个应用，如果添加新应用，需要删除已添加的应用。",
									Toast.LENGTH_SHORT, 2000);
					// Only adding (operation 0) is blocked at five apps; removing is always
					// allowed.
					return;
				}
				// 改变操作状态
				bean.changeOperStatus();
				// The icon flips at once. The handler gets the bean, its position and MSG_MORE_ADD
				// to apply the change.
				btnOpertion.setBackgroundResource(opRes[bean
						.getOperation()]);
				Message msg = new Message();
				msg.obj = bean;
				msg.arg1 = position;
				msg.what = MoreActivity.MSG_MORE_ADD;
				mHandler.sendMessage(msg);
			}
		});
		holder.relativeItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The listener captures this bind's bean, so a recycled row opens the activity of
				// the item it currently shows.
				moreActivity.startActivity(new Intent(moreActivity, bean.getGoClass()));
			}
		});
		return convertView;
	}

	private class Holder {
		RelativeLayout relativeItem;
		ImageView imgIcon;
		TextView tvName;
		TextView tvDiscribe;
		ImageView btnOpertion;
		View viewLine;
		TextView tvNumber;
		LinearLayout linear_Bottom;
	}
}
