/*
 * Lists the eight menu operations and lets the user move each one between two groups that
 * MenuOpsUtils supplies as index lists. allMenu joins the invisible group and then the visible
 * group, and initBeans turns it into rows: rows in the invisible block get operation 0, the rest
 * operation 1. The adapter receives the handler and posts MSG_MORE_ADD with the row position in
 * arg1. The handler moves that row, updates both index lists, saves them to shared preferences as
 * comma-separated strings, rebuilds allMenu and refreshes the adapter.
 */
package com.jd.mrd.delivery.page;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.adapter.MoreAdapter;
import com.jd.mrd.delivery.entity.IconBean;
import com.jd.mrd.delivery.util.MenuOpsUtils;
import com.jd.mrd.delivery.util.SharePreUtil;
import com.jd.mrd.delivery.view.TitleView;

import java.util.ArrayList;

public class MoreActivity extends BaseActivity {
	private MoreAdapter moreAdapter;
	private ListView listview;
	private ArrayList<IconBean> arrIconBean;
	/**
	 * Always the invisible indices followed by the visible ones, so row order matches allMenu
	 * order.
	 */
	private ArrayList<Integer> allMenu;// 图标的位置集合
	private ArrayList<Integer> visibleMenu;// 可见图标的位置集合
	private ArrayList<Integer> invisibleMenu;// 不可见图标的位置集合
	/**
	 * Last row of the invisible block, e.g. 3 invisible items give 2. An empty invisible list
	 * gives -1, so every row gets operation 1.
	 */
	private int linePos;// 分隔
	private Integer[] allImgs;// 所有图片
	private Class[] allClass;// 所有Class
	/**
	 * descrbies, imgs and names are parallel arrays indexed by menu index 0 to 7. Every index in
	 * allMenu must stay in that range.
	 */
	private final String[] descrbies = { "快速抢单接单,线上线下同步",
			"有任何意见与建议，请告诉我们", "您的答案将让我们更好的了解实际工作情况", "好好学习，天天向上，跟上时代的步伐",
			"向用户推荐热门商品", "拨打电话更简单，查询订单更快捷", "每日每夜工作忙，工作成绩看的见", "一键打卡，要得就是快" };
	private final int[] imgs = { R.drawable.more_o2o_icon,
			R.drawable.more_suggest_icon, R.drawable.more_research_icon,
			R.drawable.more_study_icon, R.drawable.more_day_recommend,
			R.drawable.more_contact_customer_icon,
			R.drawable.more_myrecord_icon, R.drawable.more_sign_icon };

	private String saveOps = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_layout);

		listview = (ListView) findViewById(R.id.listview);
		initTitle();
		initListValues();
		initMoreList();
	}

	private void initListValues() {
		visibleMenu = MenuOpsUtils.getVisibleOpsList();
		invisibleMenu = MenuOpsUtils.getInvisibleOpsList();
		allMenu = new ArrayList<Integer>();
		allMenu.addAll(invisibleMenu);
		allMenu.addAll(visibleMenu);
		linePos = invisibleMenu.size() - 1;
		allImgs = JDSendApp.getInstance().getMenuOpUtils().getAllImgs();
		allClass = JDSendApp.getInstance().getMenuOpUtils().getAllClass();
	}

	private void initTitle() {
		final TitleView titleView = (TitleView) findViewById(R.id.titleView);
		View backView = titleView.getBackView();
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MoreActivity.this.finish();
			}
		});
	}

	private final String[] names = { "O2O接单", "建议与投诉", "问卷调查", "掌上学习",
			"每日一荐", "联系客户", "我的战绩", "打卡" };

	/**
	 * Row i takes its text, icon and target class from menu index allMenu.get(i). For example,
	 * allMenu [4, 0, 2] with linePos 0 gives row 0 operation 0 and rows 1 and 2 operation 1.
	 */
	private void initBeans() {
		arrIconBean = new ArrayList<IconBean>();
		for (int i = 0; i < allMenu.size(); i++) {
			int idx = allMenu.get(i);

			IconBean bean = new IconBean();

			bean.setDescribe(descrbies[idx]);
			bean.setImgRes(imgs[idx]);
			bean.setName(names[idx]);
			if (i <= linePos) {
				bean.setOperation(0);// 收藏
			} else {
				bean.setOperation(1);
			}
			bean.setId(idx);
			bean.setGoClass(allClass[idx]);
			arrIconBean.add(bean);

		}
	}

	public static final int MSG_MORE_ADD = 10020;
	public static final int MSG_MORE_DEL = 10021;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_MORE_ADD: {
				int pos = msg.arg1;
				IconBean bean = arrIconBean.get(pos);
				arrIconBean.remove(pos);
				// An operation-0 row goes back in just after the last operation-0 row. For
				// example, ops [0, 0, 1, 1] minus row 0 leave [0, 1, 1], getFinalZeroIdx gives 0,
				// and the insert at 1 restores [0, 0, 1, 1].
				if (bean.getOperation() == 0) {// 改变操作
					arrIconBean
							.add(getFinalZeroIdx(arrIconBean) + 1
									, bean);
					// allMenu still has its old order here, because it is rebuilt only below, so
					// pos maps to the tapped row's menu index. remove(Integer.valueOf(idx))
					// removes by value; remove(idx) would remove by position.
					int idx = allMenu.get(pos);
					visibleMenu.remove(Integer.valueOf(idx));
					invisibleMenu.add(idx);
				} else if (bean.getOperation() == 1) {
					arrIconBean.add( bean);
					int idx = allMenu.get(pos);
					invisibleMenu.remove(Integer.valueOf(idx));
					visibleMenu.add(idx);
				}
				saveVisbileMenu();
				saveInvisbileMenu();

				allMenu.clear();
				allMenu.addAll(invisibleMenu);
				allMenu.addAll(visibleMenu);
				moreAdapter.setMenuNumber(visibleMenu.size());
				moreAdapter.setArrIconBean(arrIconBean);
				moreAdapter.notifyDataSetChanged();

			}
				break;
			}
		}
	};

	private void initMoreList() {
		moreAdapter = new MoreAdapter(this, handler);
		initBeans();
		moreAdapter.setMenuNumber(visibleMenu.size());
		moreAdapter.setArrIconBean(arrIconBean);
		listview.setAdapter(moreAdapter);
	}

	/**
	 * Joins the indices with commas and no trailing comma, e.g. [2, 5, 7] gives "2,5,7" and an
	 * empty list gives "". saveOps is reset first because both save methods share it.
	 */
	private void saveVisbileMenu() {
		saveOps = "";
		for (int i = 0; i < visibleMenu.size(); i++) {
			if (i < visibleMenu.size() - 1) {
				saveOps += visibleMenu.get(i) + ",";
			} else {
				saveOps += visibleMenu.get(i) + "";
			}
		}
		SharePreUtil.saveStringToSharePreference("MENU_VISIBLE", saveOps);

	}

	private void saveInvisbileMenu() {
		saveOps = "";
		for (int i = 0; i < invisibleMenu.size(); i++) {
			if (i < invisibleMenu.size() - 1) {
				saveOps += invisibleMenu.get(i) + ",";
			} else {
				saveOps += invisibleMenu.get(i) + "";
			}
		}
		SharePreUtil.saveStringToSharePreference("MENU_INVISIBLE", saveOps);
	}

	/**
	 * Returns the index just before the first operation-1 row. For example, ops [0, 0, 1, 1] -> 1
	 * and [1, 0] -> -1. If no row has operation 1, the result is the last index. This assumes every
	 * operation-0 row comes before every operation-1 row.
	 */
	public   int  getFinalZeroIdx(ArrayList<IconBean> arrIconBean){
		int result =arrIconBean.size()-1;
		for(int i=0;i<arrIconBean.size();i++){
			if(arrIconBean.get(i).getOperation()==1){
				result = i-1;
				break;
			}
		}
		return result;
	}
}
