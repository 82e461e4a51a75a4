package com.jd.mrd.delivery.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.jd.mrd.common.view.HeaderGridView;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.adapter.GridAdapter;
import com.jd.mrd.delivery.adapter.HomeViewpagerAdapter;
import com.jd.mrd.delivery.broadcast.ActionId;
import com.jd.mrd.delivery.database.DBo2oOp;
import com.jd.mrd.delivery.entity.DecommendDayItem;
import com.jd.mrd.delivery.entity.MessageListener;
import com.jd.mrd.delivery.http.RequestManager;
import com.jd.mrd.delivery.jsf.JsfDecommend;
import com.jd.mrd.delivery.message.MessageReceiver;
import com.jd.mrd.delivery.page.LearningWebPage;
import com.jd.mrd.delivery.page.MoreActivity;
import com.jd.mrd.delivery.page.MyAchieveActivity;
import com.jd.mrd.delivery.util.CommonUtil;
import com.jd.mrd.delivery.util.MenuOpsUtils;
import com.jd.mrd.delivery.util.RequestCode;
import com.jd.mrd.delivery.util.SharePreUtil;
import com.jd.mrd.delivery.util.TestConfig;

import java.util.ArrayList;

public class HomePageFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener,View.OnClickListener {
	private DBo2oOp dbo2oOp;
	private int achieveIdx;
	private ArrayList<DecommendDayItem> mDecommendDayList;
	private HomeViewpagerAdapter homeViewAdapter;
	private ViewPagerThread pagerThread;
	private ViewPager pager;
	private ImageLoader loader;
	private ImageView[] pointViews;
	private int curPosition;
	private View headView;
	private View rootView;// 当前根布局
	private ImageView imgTopBar; 
	private Handler handler = new Handler();
	private boolean isTouched = false;
	private ArrayList<Integer> menuImgs;
	private GridAdapter gridAdapter;
	private ArrayList<Class> menuClass;
	private String[] visibleMenuInOrder;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		dbo2oOp = new DBo2oOp();
		rootView = inflater.inflate(R.layout.activity_homepage, container, false);
		rootView.setBackgroundDrawable(JDSendApp.getInstance().getAllPageBgBitmap());
		initVisibleMenu();
		
		HeaderGridView gridview = (HeaderGridView) rootView.findViewById(R.id.gridview);
		gridview.setGridNumColumns(2);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 设置gridview的点击背景色为透明

		headView = inflater.inflate(R.layout.head_home_top, null, false);
		gridview.addHeaderView(headView);
		// 初始化图片
		
		initDayRecommend();

		gridAdapter = new GridAdapter(getCurrActivity());
		int orderCount =getOrderCount();
		gridAdapter.setOrderNum(orderCount);
		gridAdapter.setImgs(menuImgs);
		gridAdapter.setAchieveIdx(achieveIdx);
		initAdminMessage();
		initDeliveryMessage();

		gridview.setAdapter(gridAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				int pos = position-2;
				if (pos>=0) {
					Class goClass = menuClass.get(pos);
					Intent intent = new Intent(getCurrActivity(), goClass);
					if (goClass.equals(MyAchieveActivity.class)) {
						SharePreUtil.saveLongtToSharePreference(
								"ACHIEVEMENT_REFRESH_TIME", -1l);
					}
					 if(goClass.equals(MoreActivity.class)){
						 startActivityForResult(intent, RequestCode.CODE_MENU_MORE);
					 }else{
						 startActivity(intent);
					 }
				}

			}
		});
		if (TestConfig.isSaveDataOpen) {
			gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					switch (position) {
					case 0:
						CommonUtil.copyAllDataBase(getActivity());
						break;

					default:
						break;
					}
					return false;
				}
			});
		}
		return rootView;
	}
	private void initVisibleMenu() {
		visibleMenuInOrder = MenuOpsUtils.getVisibleOps();
		achieveIdx = MenuOpsUtils.getAchieveIdxInMenu(visibleMenuInOrder);
		menuImgs = new ArrayList<Integer>();
		menuClass=new ArrayList<Class>();
		for(int i=0;i<visibleMenuInOrder.length;i++){
			int idx=Integer.parseInt(visibleMenuInOrder[i]);
			menuImgs.add(JDSendApp.getInstance().getMenuOpUtils().getAllImgs()[idx]);
			menuClass.add(JDSendApp.getInstance().getMenuOpUtils().getAllClass()[idx]);
		}
		menuImgs.add(R.drawable.home_icon_more);
		menuClass.add(MoreActivity.class);
	}
	private void initDayRecommend() {
		if (mDecommendDayList == null) {
			// 获取数据
			JsfDecommend.getJNActivityList(getActivity(),
					new JsfDecommend.JsfDecommendListener() {
						@Override
						public void onSuccessCallBack(
								ArrayList<DecommendDayItem> data) {
							mDecommendDayList = data;
							initTopViewPager();
						}
					});
		} else {
			initTopViewPager();
		}
	}

	private void updateRedHot() {
		long time = SharePreUtil.getLongToSharePreference(
				"ACHIEVEMENT_REFRESH_TIME", -1l);
		boolean isRefresh = (time == -1) ? false : true;
		gridAdapter.setAchieveRefresh(isRefresh);
		//已经提示过了
		SharePreUtil.saveBooleanToSharePreference("ACHIEV_REFRESH_TIPED",true);
	}
	

	MessageListener deliveryListener = null;
	MessageListener adminListener = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver();
	}
	@Override
	public void onDestroy() {
		JDSendApp.getInstance().getMessageReceiver().removceMessageListener(
				deliveryListener);
		JDSendApp.getInstance().getMessageReceiver().removceMessageListener(
				 adminListener);
		super.onDestroy();
		unRegisterReceiver();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateRedHot();
		final int orderCount =getOrderCount();
		handler.post(new Runnable() {
			@Override
			public void run() {
				gridAdapter.setOrderNum(orderCount);
				gridAdapter.notifyDataSetChanged();
			}

		});

	}

	private int getOrderCount() {
		int val = 0;
		if (JDSendApp.getInstance() != null
				&& JDSendApp.getInstance().getUserInfo() != null) {
			String erpId = JDSendApp.getInstance().getUserInfo().getName();
			if (JDSendApp.getInstance().getUserInfo().isAdmin()) {
				erpId = "admin-" + erpId;
			}
			val = dbo2oOp.getNoReadO2OOrder(erpId);
		}
		return val;
	}

	private void initAdminMessage() {
		JDSendApp.getInstance().getMessageReceiver().removceMessageListener(
				adminListener);
		adminListener = new MessageListener();
		 adminListener.setModeAction("AdminDispatchActivity");
		adminListener
				.setListener(new MessageReceiver.IMessageListener() {
					@Override
					public void receiver(Object messageBody, boolean isBeforeHandler) {
						final int orderCount =getOrderCount();
						handler.post(new Runnable() {
							@Override
							public void run() {
								gridAdapter.setOrderNum(orderCount);
								gridAdapter.notifyDataSetChanged();
							}

						});

					}
				});
		JDSendApp.getInstance().getMessageReceiver().addMessageListener(
				adminListener);
	}

	private void initDeliveryMessage() {
		JDSendApp.getInstance().getMessageReceiver().removceMessageListener(
				deliveryListener);
		deliveryListener = new MessageListener();
		deliveryListener.setModeAction("O2OOrderMessageHandle");
		deliveryListener.setListener(new MessageReceiver.IMessageListener() {
					@Override
					public void receiver(Object messageBody, boolean isBeforeHandler) {
						final int orderCount =getOrderCount();
						handler.post(new Runnable() {
							@Override
							public void run() {
								gridAdapter.setOrderNum(orderCount);
								gridAdapter.notifyDataSetChanged();
							}

						});

					}
				});
		JDSendApp.getInstance().getMessageReceiver().addMessageListener(
				deliveryListener);
	}

	private final void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction(ActionId.ACTION_ACHIEVEMENT_REFRESH);// 拦截广播
		getCurrActivity().registerReceiver(receiver, intentFilter);
	}

	private final void unRegisterReceiver() {
		if (receiver != null) {
			try {
				getCurrActivity().unregisterReceiver(receiver);
			} catch (Exception e) {
			}
		}
	}
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					ActionId.ACTION_ACHIEVEMENT_REFRESH)) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateRedHot();
						gridAdapter.notifyDataSetChanged();
					}
				});
			}
		}
	};
	private void initTopViewPager() {
		if (mDecommendDayList == null || mDecommendDayList.isEmpty()) {
			return;
		}
		loader = RequestManager.getImageLoader();
		pager=(ViewPager) headView.findViewById(R.id.view_pager);
		pager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				switch (ev.getAction()) { // 根据动作来执行代码
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					isTouched = true; // 当按钮被按下的时候，则停止轮播
					break;
				case MotionEvent.ACTION_UP:
					isTouched = false; // 回复滚动
					break;
				default:
					break;
				}
				return false;
			}

		});
		ArrayList<View> mList = new ArrayList<View>();
		
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < mDecommendDayList.size(); i++) {
			final DecommendDayItem item = mDecommendDayList.get(i);
			ImageView mImageView = new ImageView(getActivity());
			mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mImageView.setLayoutParams(mParams);
		    loader.get(item.getImgSrc(), ImageLoader.getImageListener(mImageView, R.drawable.home_top,
		    		R.drawable.home_top));
		    mImageView.setTag(item);
		    mImageView.setOnClickListener(this);
			mList.add(mImageView);
		}
		homeViewAdapter = new HomeViewpagerAdapter(mList);
		pager.setAdapter(homeViewAdapter);
		if (mDecommendDayList != null && mDecommendDayList.size() > 1) {
			if (pagerThread != null) {
				pagerThread.isRoll = false;
			}
			pagerThread = new ViewPagerThread();
			pagerThread.isRoll = true;
			pagerThread.start();
		}
		pager.setOnPageChangeListener(this);
		initPointView();

	}

	private void initPointView() {
		View v = headView.findViewById(R.id.indicator);
		pointViews = new ImageView[mDecommendDayList.size()];
		for (int i = 0; i < mDecommendDayList.size(); i++) {
			ImageView imgView = new ImageView(getActivity());
			LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(24, 24);
			params_linear.setMargins(12, 10, 12, 20);
			imgView.setLayoutParams(params_linear);
			pointViews[i] = imgView;
			if (i == 0) {
				pointViews[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				pointViews[i]
						.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			((ViewGroup) v).addView(pointViews[i]);
		}
		headView.findViewById(R.id.home_top_image).setVisibility(View.GONE);
		headView.findViewById(R.id.home_top_layout).setVisibility(View.VISIBLE);
	}
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	private class ViewPagerThread extends Thread {
		public boolean isRoll = true;

		public void run() {
			while (isRoll) {
				try {
					sleep(5000);// 设置暂停的时间
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!isTouched) { // 检测是否按在ViewPager上
					curPosition++;
					mHandler.sendEmptyMessage(0);
				}
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (pager != null && mDecommendDayList != null) {
				if (curPosition > mDecommendDayList.size() - 1) {
					curPosition = 0;
				}
				pager.setCurrentItem(curPosition);
			}
		};
	};

	@Override
	public void onPageSelected(int position) {
		curPosition = position;
		if (mDecommendDayList != null && !mDecommendDayList.isEmpty()) {
			for (int i = 0; i < mDecommendDayList.size(); i++) {
				if (i == position % mDecommendDayList.size()) {
					pointViews[i]
							.setBackgroundResource(R.drawable.page_indicator_focused);
				} else {
					pointViews[i]
							.setBackgroundResource(R.drawable.page_indicator_unfocused);
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		Object object = v.getTag();
		if (object != null && object instanceof DecommendDayItem) {
			//开始跳转了
			Intent intent = new Intent(getActivity(),LearningWebPage.class);
			intent.putExtra("url", ((DecommendDayItem)object).getUrl());
			intent.putExtra("title",((DecommendDayItem)object).getActivityName());
			intent.putExtra("codeurl", ((DecommendDayItem)object).getQrCodeUrl());
			intent.putExtra("type", 1);
			startActivity(intent);
		}
	}
	/**
	 * 停止适配器轮播
	 * */
	@Override
	public void onDetach() {
		super.onDetach();
		if (pagerThread != null) {
			pagerThread.isRoll = false;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RequestCode.CODE_MENU_MORE) {
			// 更新数据
			initVisibleMenu();
			gridAdapter.setImgs(menuImgs);
			gridAdapter.setAchieveIdx(achieveIdx);
			gridAdapter.notifyDataSetChanged();
		}
	}
}
