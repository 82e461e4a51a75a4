/*
 * Shows a contact list in which rows before dividePosition form one block headed "本站点", while rows
 * from dividePosition on are grouped under the upper-case first letter of their sort key, or "#".
 * indexLetters records, for each letter, the first row at or after dividePosition. It fills the
 * same map that the constructor hands to the QuickAlphabeticBar, and notifyDataSetChanged rebuilds
 * it. getView binds the name, a site-role line, an asynchronously loaded rounded avatar and a call
 * button. Tapping a row's inner layout opens OtherHomePage for that contact.
 */
package com.jd.mrd.delivery.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ja.analytics.MobJaAgent;
import com.jd.mrd.common.image.AsyncImageLoader;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.entity.CheckOutPageBean;
import com.jd.mrd.delivery.entity.ContactListBean;
import com.jd.mrd.delivery.page.OtherHomePage;
import com.jd.mrd.delivery.util.CommonUtil;
import com.jd.mrd.delivery.util.DPIUtil;
import com.jd.mrd.delivery.util.ImageHelper;
import com.jd.mrd.delivery.view.QuickAlphabeticBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 联系人列表适配器
 * 
 */
public class ContactListAdapter extends BaseAdapter implements OnClickListener {
	private ArrayList<ContactListBean> beans;
	private LayoutInflater inflater;
	private Context context;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Index of the first letter-grouped row; rows 0 to dividePosition-1 belong to the "本站点" block
	 * and get no letter headers.
	 */
	private int dividePosition; // 分隔位置
	private String[] sections; // 用来存储所有A B C D E 等字母的数组
	private HashMap<String, Integer> alphaIndexer; // 用来储存字母和listview的索引位置，字母为key

	public ArrayList<ContactListBean> getBeans() {
		return beans;
	}

	/**
	 * Neither this nor setDividePosition rebuilds the letter index, so call notifyDataSetChanged
	 * afterwards to keep the bar and the headers in step with the new data.
	 */
	public void setBeans(ArrayList<ContactListBean> beans) {
		this.beans = beans;
	}

	public int getDividePosition() {
		return dividePosition;
	}

	public void setDividePosition(int dividePosition) {
		this.dividePosition = dividePosition;
	}

	public ContactListAdapter(Context context, QuickAlphabeticBar alpha,
			ArrayList<ContactListBean> beans, int dividePosition) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.beans = beans;
		this.dividePosition = dividePosition;
		alphaIndexer = new HashMap<String, Integer>();
		asyncImageLoader = new AsyncImageLoader(context);
		// The index is built before the map reaches the bar, so the bar receives it already
		// filled; later rebuilds clear and refill this same map object rather than replacing it.
		indexLetters();
		alpha.setAlphaIndexer(alphaIndexer);
	}

	/** Rebuilt on every change as well, so that after a search the bar still finds the right rows. */
	@Override
	public void notifyDataSetChanged() {
		indexLetters();
		super.notifyDataSetChanged();
	}

	/**
	 * Only the first occurrence of each letter is kept. With dividePosition 2 and sort keys "Ann",
	 * "Amy", "Bob" at rows 2 to 4, the map becomes A→2 and B→4, and sections becomes ["A", "B"].
	 */
	private void indexLetters() {
		alphaIndexer.clear();
		sections = new String[beans.size()];
		// 从分隔位置开始，记录每个首字母第一次出现的位置
		for (int i = dividePosition; i < beans.size(); i++) {
			String name = getAlpha(beans.get(i).getSortKey());
			if (!alphaIndexer.containsKey(name)) { // 如果这个map中不包含，则添加进去
				alphaIndexer.put(name, i);
			}
		}
		Set<String> sectionLetters = alphaIndexer.keySet();// 获取所有的key值，及A B C
															// D E
		// set转换为list，为了排序
		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
		// Plain String ordering puts "#" before "A", because '#' has a lower char value than any
		// letter.
		Collections.sort(sectionList);
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	/**
	 * Whole rows never act as list items; clicks come only from the contact layout and call button
	 * listeners set in getView.
	 */
	@Override
	public boolean isEnabled(int position) {
		/* 关闭点击事件 */
		return false;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contact_list_item, null);
			holder = new ViewHolder();
			holder.headIcon = (ImageView) convertView.findViewById(R.id.qcb);
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.job = (TextView) convertView.findViewById(R.id.job);
			holder.call = (ImageView) convertView
					.findViewById(R.id.btn_contact_phone);
			holder.line = convertView.findViewById(R.id.line);
			holder.contactLayout = convertView.findViewById(R.id.rl_contact);
			holder.alpha.getBackground().setAlpha(30);
			holder.line.getBackground().setAlpha(30);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ContactListBean contact = beans.get(position);
		String name = contact.getRealName();
		// A missing site or role name is concatenated as the text "null", for example "null-司机".
		String job = contact.getSiteName() + "-" + contact.getRoleName();
		holder.name.setText(name);
		holder.job.setText(job);
		// 加载头像
		holder.headIcon.setBackgroundResource(R.drawable.default_pic);
		int imgW = DPIUtil.dip2px(50);
		String photoUrl = ImageHelper.changePhotoUrl(contact.getPhoto(), imgW,
				imgW);
		// The URL tag is what loadImage's callback compares against before it draws, so a late
		// reply for an earlier contact is dropped.
		holder.headIcon.setTag(photoUrl);
		loadImage(photoUrl, holder.headIcon);
		// 加载电话
		holder.call.setBackgroundResource(R.drawable.contact_list_item_phone);
		String phoneNO = contact.getPhone();
		// A phone counts as absent when it is null, empty or the literal text "null"; the button
		// then shows nophone_icon and is made unclickable.
		if (phoneNO == null || "".equals(phoneNO) || "null".equals(phoneNO)) {
			holder.call.setBackgroundResource(R.drawable.nophone_icon);
			holder.call.setTag(contact);
			holder.call.setFocusable(false);
			holder.call.setClickable(false);
		} else {
			holder.call.setTag(contact);
			holder.call.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MobJaAgent.onEvent(context,
							"ContactListFragmentCallPhone");
					ContactListBean con = (ContactListBean) v.getTag();
					CommonUtil.call(context, con.getPhone());
				}
			});
		}

		// 点击进入个人主页
		holder.contactLayout.setTag(contact);
		// The adapter's own onClick handles this view by its rl_contact id, reading the contact
		// from the tag.
		holder.contactLayout.setOnClickListener(this);
		// 如果当前和上一个相等则不显示首字母
		String currentStr = getAlpha(contact.getSortKey());
		String previousStr = " ";
		if (position - 1 >= 0) {
			previousStr = getAlpha(beans.get(position - 1).getSortKey());
		}

		holder.alpha.setVisibility(View.GONE);
		// A letter header appears only where the letter changes from the row above. For example,
		// rows with keys "Amy" and "Ann" show "A" on the first row only; the row at dividePosition
		// always shows its letter, whatever precedes it.
		if (position > dividePosition) {

			if (!previousStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
		} else if (position == dividePosition) {
			holder.alpha.setVisibility(View.VISIBLE);
			holder.alpha.setText(currentStr);
		} else if (position == 0) {
			holder.alpha.setVisibility(View.VISIBLE);
			holder.alpha.setText("本站点");
		}

		holder.line.setVisibility(View.GONE);
		// The thin divider is hidden whenever a header sits on the row, so the two never appear
		// together.
		if (holder.alpha.getVisibility() == View.VISIBLE) {
			holder.line.setVisibility(View.GONE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView alpha;
		TextView name;
		TextView job;
		ImageView headIcon;
		ImageView call;
		View line;
		View contactLayout;
	}

	/**
	 * Uses the first non-blank character: an ASCII letter is upper-cased (" zhang" gives "Z"),
	 * while null, blank text or any other character, such as a Chinese one, gives "#".
	 */
	private String getAlpha(String str) {
		String sortStr;
		if (str == null) {
			sortStr = "#";
		} else if (str.trim().length() == 0) {
			sortStr = "#";
		} else {
			char c = str.trim().substring(0, 1).charAt(0);
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(c + "").matches()) {
				sortStr = (c + "").toUpperCase();
			} else {
				sortStr = "#";
			}

		}
		return sortStr;
	}

	/**
	 * A cache hit is drawn at once from the returned drawable; otherwise the callback draws later,
	 * only if the view's tag still equals this URL.
	 */
	private void loadImage(final String url, final ImageView imageView) {
		if (url == null || "".equals(url) || imageView == null)
			return;
		Drawable cacheImage = asyncImageLoader.loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						try {
							// The tag check keeps a recycled ImageView from showing a photo
							// requested for the contact it displayed before.
							if (imageDrawable != null
									&& imageView.getTag().equals(url)) {
								// 加载圆角图片
								Bitmap bitmap = com.jd.mrd.common.image.ImageHelper
										.getRoundedCornerBitmap(CommonUtil
												.drawable2Bitmap(context,
														imageDrawable), 110);
								imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		if (cacheImage != null) {
			// 加载圆角图片
			Bitmap bitmap = com.jd.mrd.common.image.ImageHelper.getRoundedCornerBitmap(
					CommonUtil.drawable2Bitmap(context, cacheImage), 110);
			imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_contact:
			if (v.getTag() != null) {
				ContactListBean con = (ContactListBean) v.getTag();
				if (con != null) {
					MobJaAgent.onEvent(context, "Contact2OtherPage");
					CheckOutPageBean checkOutPageBean = new CheckOutPageBean();
					checkOutPageBean.setSig(con.getSig()); // 其他人的signature
					checkOutPageBean.setStaffName(con.getRealName()); // 其他人昵称
					checkOutPageBean.setStaffNo(con.getStaffNo());
					checkOutPageBean.setLocal(con.isLocal());
					checkOutPageBean.setUserStaffNo(con.getUserStaffNo());

					// 跳转至相应网点人员个人主页
					Intent intent = new Intent(context,
							OtherHomePage.class);
					intent.putExtra("Check_Out_Key",
							checkOutPageBean);
					context.startActivity(intent);
				}
			}
			break;
		}
	}
}
