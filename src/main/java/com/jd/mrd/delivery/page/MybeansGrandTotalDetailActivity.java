/*
 * Shows a gift-beans leaderboard in three swipeable tabs: site, area and nationwide. Each tab is a
 * pull-to-refresh list, and a share action screenshots the screen and opens a share dialog. Every
 * load goes through getBeansRank, which builds a GET URL from the staff number, the tab's rank
 * type and the rank field. On success Mybeansparser merges the returned rows into one list shared
 * by all three tabs, placing them by the push field. Each listener sets rank and push just before
 * calling getBeansRank. Switching tabs clears the shared list and loads the new tab's first page,
 * so only one tab's rows are held at a time.
 */
package com.jd.mrd.delivery.page;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ja.analytics.MobJaAgent;
import com.jd.mrd.common.util.JSONHelper;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.adapter.MybeansAdapter;
import com.jd.mrd.delivery.entity.CheckOutPageBean;
import com.jd.mrd.delivery.entity.MyBeansRankItem;
import com.jd.mrd.delivery.http.HttpSetting;
import com.jd.mrd.delivery.http.MyJsonRequest;
import com.jd.mrd.delivery.http.RequestManager;
import com.jd.mrd.delivery.http.ServiceProtocol;
import com.jd.mrd.delivery.util.CommonUtil;
import com.jd.mrd.delivery.util.DPIUtil;
import com.jd.mrd.delivery.view.PullToRefreshListView;
import com.jd.mrd.delivery.view.ShareDialog;
import com.jd.mrd.delivery.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnItemClickListener so taps on all three lists reach onItemClick, which opens the
 * tapped person's page.
 */
public class MybeansGrandTotalDetailActivity extends JdActivity implements AdapterView.OnItemClickListener {

	private TextView mybeansdetailhelpTv;
	private TextView mybeansDetailTitleTv;
	private ImageView mybeansTopupBt;
	private TextView mybeansDetailSiteTv;
	private TextView mybeansDetailAreaTv;
	private TextView mybeansDetailNationwideTv;
	private View mybeansDetailCenterLine;
	private ViewPager viewpage;
	/**
	 * Screen bounds of the title bar, filled in onWindowFocusChanged and read in
	 * dispatchTouchEvent; a touch that starts outside it marks the next share as needing a new
	 * screenshot.
	 */
	private Rect rect = new Rect();
	private View share_mask;
	private TitleView titleView;
	/**
	 * Page size of every request except the pull-down case near the top of the ranking, which can
	 * ask for fewer rows.
	 */
	private static final int GIFT_HISTORY_LIST_SIZE = 6;
	/**
	 * Rank types sent in the request URL; the same values serve as ViewPager positions, which
	 * holds only because the pages are added to list in site, area, nationwide order.
	 */
	private static final int RANK_TYPE_SITE = 0;
	private static final int RANK_TYPE_AREA = 1;
	private static final int RANK_TYPE_ORG = 2;
	private final int siteIndex = RANK_TYPE_SITE;
	private final int areaIndex = RANK_TYPE_AREA;
	private final int orgIndex = RANK_TYPE_ORG;
	/**
	 * Position of the tab now shown; it starts at 0, the site tab, whose first page is requested
	 * at the end of onCreate.
	 */
	private int pagerViewindex;
	private List<View> list = null;

	/**
	 * Start value placed in the request URL. -1 marks a fresh first page; the refresh and
	 * load-more listeners set it from the ranks already held before each call.
	 */
	private int rank = -1;

	/**
	 * Sent as the last two URL segments of every request; nothing in this class changes them.
	 */
	private int width = 50;
	private int height = 50;

	// 返回图片按钮
	private ImageView mybeansDetailBackIm;

	/**
	 * True while a share dialog is open, so further taps on the share button do nothing until the
	 * dialog is cancelled or dismissed.
	 */
	private boolean isShare;
	private Bitmap bitmap;
	private JDSendApp application = null;
	/**
	 * Merge mode for the next response: 0 appends the returned rows after the held ones, 1 puts
	 * them in front, as a pull-down refresh needs.
	 */
	private int push = 0;
	
	/**
	 * One adapter per tab, but getBeansRank hands each of them the same beansRankItemList, so the
	 * tab on show reads the shared rows.
	 */
	private MybeansAdapter StationMybeansAdapter;
	private MybeansAdapter AreaMybeansAdapter;
	private MybeansAdapter NationwideMybeansAdapter;
	private PullToRefreshListView listStation;
	private PullToRefreshListView listArea;
	private PullToRefreshListView listNationwide;
	/**
	 * Raw rows of the latest response, overwritten by each parse.
	 */
	private MyBeansRankItem[] beansRankItem;
	
	/**
	 * Rows of the tab now shown, in rank order, read by the adapters and by onItemClick; the temp
	 * list below is scratch space used only when prepending.
	 */
	private ArrayList<MyBeansRankItem> beansRankItemList = new ArrayList<MyBeansRankItem>();
	private ArrayList<MyBeansRankItem> beansRankItemListtemp = new ArrayList<MyBeansRankItem>();
	
	private Gson gson = new Gson();
	
	private Handler mHandler = new Handler();
	private String StaffNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mybeans_detail);
		@SuppressWarnings("deprecation")
		View rootView = getWindow().getDecorView();
		rootView.setBackgroundDrawable(JDSendApp.getInstance()
				.getAllPageBgBitmap());
		application = (JDSendApp) getApplication();
		MobJaAgent.onEvent(this, "MybeansGrandTotalDetailActivity");
		// Read once here and used in every request URL, including the first load at the end of
		// this method.
		StaffNo = application.getUserInfo().getStaffNo();
		isLoaded = true;
		share_mask = findViewById(R.id.share_mask);

		titleView = (TitleView) findViewById(R.id.titleView);
		titleView.setTitleName("累计获赠排行榜");
		View backView = titleView.getBackView();
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
		TextView rightShare = titleView.getRightTextButton();
		
		rightShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isShare) {
					isShare = true;
					// A new screenshot is taken only if a touch has landed outside the title bar
					// since the last one; otherwise the dialog is given the file saved earlier.
					if (isOther) {
						isOther = false;
						bitmap = CommonUtil
								.shot(MybeansGrandTotalDetailActivity.this);
						// Writes the screenshot under snapPhoto.png, the same file name that
						// localUrl ends with.
						CommonUtil.savaBitmapToFile("snapPhoto.png", bitmap);
					}
					// The bitmap is released right after saving, since the dialog is given the
					// file path in localUrl and a null third argument rather than the bitmap.
					if (bitmap != null && !bitmap.isRecycled()) {
						// 回收并且置为null
						bitmap.recycle();
						bitmap = null;
						System.gc();
					}
					final ShareDialog dialog = new ShareDialog(
							MybeansGrandTotalDetailActivity.this,
							R.style.dialog_style, null);
					ArrayList<Integer> species = new ArrayList<Integer>();

					species.add(201);
					species.add(201);
					species.add(202);
					species.add(201);
					dialog.setShareTitle("排行榜");
					dialog.setShareSpecies(species);
					dialog.setBitmapLocalUrl(localUrl);
					// Touches outside do not close the dialog, so the mask and isShare are reset
					// only through the cancel and dismiss listeners below.
					dialog.setCanceledOnTouchOutside(false);
					// Both listeners undo the same state, hiding the mask and clearing isShare, so
					// the share button works again however the dialog closes.
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							share_mask.setVisibility(View.GONE);
							isShare = false;
							if (bitmap != null && !bitmap.isRecycled()) {
								// 回收并且置为null
								bitmap.recycle();
								bitmap = null;
							}
							System.gc();
						}
					});
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							share_mask.setVisibility(View.GONE);
							isShare = false;
							if (bitmap != null && !bitmap.isRecycled()) {
								// 回收并且置为null
								bitmap.recycle();
								bitmap = null;
							}
							System.gc();
						}
					});
					dialog.show();
					// The window's params are changed after show(): full screen width and bottom
					// gravity.
					Window win = dialog.getWindow();
					WindowManager.LayoutParams params = dialog.getWindow()
							.getAttributes();
					params.width = DPIUtil.getScreen_width();
					params.gravity = Gravity.BOTTOM;
					win.setAttributes(params);
					// The mask behind the dialog is shown last and hidden again by either
					// listener.
					share_mask.setVisibility(View.VISIBLE);
				}

			}
		});

		Resources resource = getBaseContext().getResources();
		// Text colours for the selected tab header and for the other two; onPageSelected swaps
		// them on each page change.
		final ColorStateList csl = resource.getColorStateList(R.color.mybeans_title);
		final ColorStateList defaultcsl = resource.getColorStateList(R.color.mybeans_title_default);
		mybeansTopupBt = (ImageView) findViewById(R.id.mybeans_top_up_button);

		mybeansTopupBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Scrolls the shown tab's list back to its first row and resets paging; the button
				// hides itself here and is handed to each adapter in getBeansRank.
				if(pagerViewindex == siteIndex){
					mybeansTopupBt.setVisibility(View.GONE);
				    StationMybeansAdapter.notifyDataSetChanged();
				    listStation.setSelection(0);
				    push = 0;
					rank = -1;
				}
				if(pagerViewindex == areaIndex){
					mybeansTopupBt.setVisibility(View.GONE);
					AreaMybeansAdapter.notifyDataSetChanged();
					listArea.setSelection(0);
					push = 0;
					rank = -1;
				}
				if(pagerViewindex == orgIndex){
					mybeansTopupBt.setVisibility(View.GONE);
					NationwideMybeansAdapter.notifyDataSetChanged();	
					listNationwide.setSelection(0);
					push = 0;
					rank = -1;
				}
			}
		});

		mybeansDetailSiteTv = (TextView) findViewById(R.id.mybeans_detail_site_tv);
		mybeansDetailAreaTv = (TextView) findViewById(R.id.mybeans_detail_area_tv);
		mybeansDetailNationwideTv = (TextView) findViewById(R.id.mybeans_detail_nationwide_tv);
		mybeansDetailCenterLine = findViewById(R.id.mybeans_detail_center_line);

		mybeansDetailSiteTv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Tapping another tab's header resets paging and empties the shared list. The
				// matching onPageSelected then performs the reload; the tab on show is left as it is.
				if (pagerViewindex == siteIndex) {
					return;
				}
				// Paging is reset before the page change so the tapped tab starts from its first
				// page.
				push = 0;
				rank = -1;
				beansRankItemList.clear();

				StationMybeansAdapter.notifyDataSetChanged();
				viewpage.setCurrentItem(siteIndex, true);
				
			}
		});
		mybeansDetailAreaTv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (pagerViewindex == areaIndex) {
					return;
				}
				push = 0;
				rank = -1;
				beansRankItemList.clear();
			
				AreaMybeansAdapter.notifyDataSetChanged();		
				viewpage.setCurrentItem(areaIndex, true);
			}
		});
		mybeansDetailNationwideTv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (pagerViewindex == orgIndex) {
					return;
				}
				push = 0;
				rank = -1;
				beansRankItemList.clear();
			
				NationwideMybeansAdapter.notifyDataSetChanged();
				viewpage.setCurrentItem(orgIndex, true);
			}
		});

		// The initial look matches the site tab, the pager's first page, before any page change.
		mybeansDetailSiteTv.setTextColor(csl);
		mybeansDetailCenterLine
				.setBackgroundResource(R.drawable.mybenas_front_angle);

		StationMybeansAdapter = new MybeansAdapter(this);
		AreaMybeansAdapter = new MybeansAdapter(this);
		NationwideMybeansAdapter = new MybeansAdapter(this);

		viewpage = (ViewPager) findViewById(R.id.mybeans_detail_viewpage);
		viewpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageSelected(int position) {
				// The old tab's pending requests are cancelled, the list is cleared and every adapter
				// notified so the old tab's rows do not show on the new tab while its first page loads.
				RequestManager.cancelAll(MybeansGrandTotalDetailActivity.this);
				beansRankItemList.clear();
				
				StationMybeansAdapter.notifyDataSetChanged();
				AreaMybeansAdapter.notifyDataSetChanged();
				NationwideMybeansAdapter.notifyDataSetChanged();
				// Each branch resets paging, hides the back-to-top button, records the new tab and
				// recolours the headers. It then loads that tab's first page of six rows, with
				// rank -1 in the URL.
				if (position == siteIndex) {
					push = 0;
					rank = -1;
					mybeansTopupBt.setVisibility(View.GONE);
					pagerViewindex = siteIndex;
					mybeansDetailSiteTv.setTextColor(csl);
					mybeansDetailAreaTv.setTextColor(defaultcsl);
					mybeansDetailNationwideTv.setTextColor(defaultcsl);
					mybeansDetailCenterLine.setBackgroundResource(R.drawable.mybenas_front_angle);
				    // The 0 passed here does not reach the URL; the start value comes from the
				    // rank field reset just above.
				    getBeansRank(StaffNo, siteIndex, 0, GIFT_HISTORY_LIST_SIZE, StationMybeansAdapter);
				    MobJaAgent.onEvent(MybeansGrandTotalDetailActivity.this, "AllBeansSite");
				}
				if (position == areaIndex) {
					push = 0;
					rank = -1;
					mybeansTopupBt.setVisibility(View.GONE);
					pagerViewindex = areaIndex;
					mybeansDetailAreaTv.setTextColor(csl);
					mybeansDetailSiteTv.setTextColor(defaultcsl);
					mybeansDetailNationwideTv.setTextColor(defaultcsl);
					mybeansDetailCenterLine.setBackgroundResource(R.drawable.mybenas_center_angle);
					getBeansRank(StaffNo, areaIndex, 0, GIFT_HISTORY_LIST_SIZE, AreaMybeansAdapter);
					MobJaAgent.onEvent(MybeansGrandTotalDetailActivity.this, "AllBeansArea");
				}
				if (position == orgIndex) {
					push = 0;
					rank = -1;
					mybeansTopupBt.setVisibility(View.GONE);
					pagerViewindex = orgIndex;

					mybeansDetailNationwideTv.setTextColor(csl);
					mybeansDetailAreaTv.setTextColor(defaultcsl);
					mybeansDetailSiteTv.setTextColor(defaultcsl);
					mybeansDetailCenterLine
							.setBackgroundResource(R.drawable.mybenas_behind_angle);
					getBeansRank(StaffNo, orgIndex, 0, GIFT_HISTORY_LIST_SIZE, NationwideMybeansAdapter);
					MobJaAgent.onEvent(MybeansGrandTotalDetailActivity.this, "AllBeansNation");
				}
			}
		});

		// The three pages are inflated once, each holding its own list under the same view id, and
		// are kept for the life of the activity.
		View MybeansStationDetail_View = LayoutInflater.from(this).inflate(
				R.layout.mybeans_station_detail, null);
		View MybeansAreaDetail_View = LayoutInflater.from(this).inflate(
				R.layout.mybeans_area_detail, null);
		View MybeansNationwideDetail_View = LayoutInflater.from(this).inflate(
				R.layout.mybeans_nationwide_detail, null);

		listStation = (PullToRefreshListView) MybeansStationDetail_View
				.findViewById(R.id.mybeans_detail_lv);
		listStation.setAdapter(StationMybeansAdapter);
		
		listArea = (PullToRefreshListView) MybeansAreaDetail_View
				.findViewById(R.id.mybeans_detail_lv);
		listArea.setAdapter(AreaMybeansAdapter);
		
		listNationwide = (PullToRefreshListView) MybeansNationwideDetail_View
				.findViewById(R.id.mybeans_detail_lv);
		listNationwide.setAdapter(NationwideMybeansAdapter);
		
		listStation.setOnItemClickListener(this);
		listArea.setOnItemClickListener(this);
		listNationwide.setOnItemClickListener(this);
		
		listStation.setonRefreshListener(new PullToRefreshListView.OnHeadRefreshListener() {
			
			@Override
			public void onRefresh() {
				//下拉刷新
				if (beansRankItemList.size() > 0)
				{			
					push = 1;
					// Asks for the rows before the first one held. If the first held rank is 13,
					// this gives 13-6-1 = 6, so the request starts at 6 with six rows. If it is 4,
					// this gives -3, so the request starts at 0 and asks for only 4-1 = 3 rows.
					rank = beansRankItemList.get(0).getRank()-GIFT_HISTORY_LIST_SIZE-1;
					if(rank<0){
						rank = 0;
						int pagesize = beansRankItemList.get(0).getRank()-1;
						getBeansRank(StaffNo,siteIndex,rank,pagesize,StationMybeansAdapter);
					}else{
						getBeansRank(StaffNo,siteIndex,rank,GIFT_HISTORY_LIST_SIZE,StationMybeansAdapter);
					}									
				}else{
					listStation.onHeadRefreshComplete();
				}
			}
		});
		listStation.setFootLoadListener(new PullToRefreshListView.OnContinusLoadListener() {
			
			@Override
			public void nextLoad(int page) {
				//上拉加载更多
				if (beansRankItemList.size() > 0)
				{
					push = 0;
					// Load-more starts from the rank of the last held row. With rows ranked 1 to 6
					// held, the next request sends 6 and its rows are appended.
					rank = beansRankItemList.get(beansRankItemList.size()-1).getRank();
					getBeansRank(StaffNo,siteIndex,rank,GIFT_HISTORY_LIST_SIZE,StationMybeansAdapter);
				}else{
					listStation.onFootContinusComplete();
				}
			}
		});
		
		// The area list repeats the site list's refresh and load-more steps, with its own rank
		// type, adapter and list.
		listArea.setonRefreshListener(new PullToRefreshListView.OnHeadRefreshListener() {
			
			@Override
			public void onRefresh() {
				//下拉刷新
				if (beansRankItemList.size() > 0)
				{			
					push = 1;
					rank = beansRankItemList.get(0).getRank()-GIFT_HISTORY_LIST_SIZE-1;
					if(rank<0){
						rank = 0;
						int pagesize = beansRankItemList.get(0).getRank()-1;
						getBeansRank(StaffNo,areaIndex,rank,pagesize,AreaMybeansAdapter);
					}else{
						getBeansRank(StaffNo,areaIndex,rank,GIFT_HISTORY_LIST_SIZE,AreaMybeansAdapter);
					}									
				}else{
					listArea.onHeadRefreshComplete();
				}
			}
		});
		listArea.setFootLoadListener(new PullToRefreshListView.OnContinusLoadListener() {
			
			@Override
			public void nextLoad(int page) {
				//上拉加载更多
				if (beansRankItemList.size() > 0)
				{
					push = 0;
					rank = beansRankItemList.get(beansRankItemList.size()-1).getRank();
					getBeansRank(StaffNo,areaIndex,rank,GIFT_HISTORY_LIST_SIZE,AreaMybeansAdapter);
				}else{
					listArea.onFootContinusComplete();
				}
			}
		});
		
		// Same refresh and load-more steps again for the nationwide list.
		listNationwide.setonRefreshListener(new PullToRefreshListView.OnHeadRefreshListener() {
			
			@Override
			public void onRefresh() {
				//下拉刷新
				if (beansRankItemList.size() > 0)
				{			
					push = 1;
					rank = beansRankItemList.get(0).getRank()-GIFT_HISTORY_LIST_SIZE-1;
					if(rank<0){
						rank = 0;
						int pagesize = beansRankItemList.get(0).getRank()-1;
						getBeansRank(StaffNo,orgIndex,rank,pagesize,NationwideMybeansAdapter);
					}else{
						getBeansRank(StaffNo,orgIndex,rank,GIFT_HISTORY_LIST_SIZE,NationwideMybeansAdapter);
					}									
				}else{
					listNationwide.onHeadRefreshComplete();
				}
			}
		});
		listNationwide.setFootLoadListener(new PullToRefreshListView.OnContinusLoadListener() {
			
			@Override
			public void nextLoad(int page) {
				//上拉加载更多
				if (beansRankItemList.size() > 0)
				{
					push = 0;
					rank = beansRankItemList.get(beansRankItemList.size()-1).getRank();
					getBeansRank(StaffNo,orgIndex,rank,GIFT_HISTORY_LIST_SIZE,NationwideMybeansAdapter);
				}else{
					listNationwide.onFootContinusComplete();
				}
			}
		});
		
		// Page order here must follow the rank type constants, since onPageSelected treats a page
		// position as a rank type.
		list = new ArrayList<View>();
		list.add(MybeansStationDetail_View);
		list.add(MybeansAreaDetail_View);
		list.add(MybeansNationwideDetail_View);

		viewpage.setAdapter(new MyAdapter());
		// The site tab is shown first, so its first page is requested here, with rank still -1.
		getBeansRank(StaffNo,siteIndex,0,GIFT_HISTORY_LIST_SIZE,StationMybeansAdapter);
	}
	
	/**
	 * Serves the three pre-built pages by position. instantiateItem re-adds the same view object
	 * and isViewFromObject compares by identity, so a page removed by destroyItem comes back with
	 * its list and adapter intact.
	 */
	class MyAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(list.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(list.get(position));
			return list.get(position);
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	@Override
	public Object parser(JSONObject jsonObject) {
		return null;
	}

	@Override
	protected HttpSetting onCreatHttpSetting() {
		return null;
	}

	@Override
	protected void onBindView(Object object) {
		
	}	
	
	/**
	 * Reads the "data" array and merges it into beansRankItemList according to push, copying each
	 * parsed row field by field into a new item. A missing "data" key or bad JSON throws inside
	 * the try and is only printed, and an empty array changes nothing; in those cases the held
	 * list is returned unchanged.
	 */
	public Object Mybeansparser(JSONObject jsonObject) {
		try {
			JSONArray rankListJsonArray = jsonObject.getJSONArray("data") ;
			if (rankListJsonArray != null) {
				beansRankItem = JSONHelper.parseArray(rankListJsonArray, MyBeansRankItem.class);
				if(beansRankItem.length > 0){
				// With push 0 the rows are appended in the order received, after the held ones.
				if(push == 0){
					for(int i = 0;i < beansRankItem.length;i++){
						MyBeansRankItem myBeansRankTempItem = new MyBeansRankItem();
						myBeansRankTempItem.setAreaId(beansRankItem[i].getAreaId());
						myBeansRankTempItem.setAreaName(beansRankItem[i].getAreaName());												
						myBeansRankTempItem.setBeansCount(beansRankItem[i].getBeansCount());
						myBeansRankTempItem.setId(beansRankItem[i].getId());
						myBeansRankTempItem.setOrgId(beansRankItem[i].getOrgId());
						myBeansRankTempItem.setOrgName(beansRankItem[i].getOrgName());
						myBeansRankTempItem.setRank(beansRankItem[i].getRank());
						myBeansRankTempItem.setSiteId(beansRankItem[i].getSiteId());
						myBeansRankTempItem.setSiteName(beansRankItem[i].getSiteName());
						myBeansRankTempItem.setStaffErp(beansRankItem[i].getStaffErp());
						myBeansRankTempItem.setStaffName(beansRankItem[i].getStaffName());
						myBeansRankTempItem.setStaffPhoto(beansRankItem[i].getStaffPhoto());
						myBeansRankTempItem.setSig(beansRankItem[i].getSig());
						beansRankItemList.add(myBeansRankTempItem);
					}
				}else{
					// With push 1 the new rows are built in the scratch list, the held rows are
					// added after them, and the result replaces the held list. Example: held ranks
					// 7 to 12 plus a response of ranks 1 to 6 become 1 to 12.
					beansRankItemListtemp.clear();
					for(int i = 0;i < beansRankItem.length;i++){
						MyBeansRankItem myBeansRankTempItem = new MyBeansRankItem();
						myBeansRankTempItem.setAreaId(beansRankItem[i].getAreaId());
						myBeansRankTempItem.setAreaName(beansRankItem[i].getAreaName());												
						myBeansRankTempItem.setBeansCount(beansRankItem[i].getBeansCount());
						myBeansRankTempItem.setId(beansRankItem[i].getId());
						myBeansRankTempItem.setOrgId(beansRankItem[i].getOrgId());
						myBeansRankTempItem.setOrgName(beansRankItem[i].getOrgName());
						myBeansRankTempItem.setRank(beansRankItem[i].getRank());
						myBeansRankTempItem.setSiteId(beansRankItem[i].getSiteId());
						myBeansRankTempItem.setSiteName(beansRankItem[i].getSiteName());
						myBeansRankTempItem.setStaffErp(beansRankItem[i].getStaffErp());
						myBeansRankTempItem.setStaffName(beansRankItem[i].getStaffName());
						myBeansRankTempItem.setStaffPhoto(beansRankItem[i].getStaffPhoto());
						myBeansRankTempItem.setSig(beansRankItem[i].getSig());
						beansRankItemListtemp.add(myBeansRankTempItem);
					}
					
					beansRankItemListtemp.addAll(beansRankItemList);
					beansRankItemList.clear();								
					beansRankItemList.addAll(beansRankItemListtemp);
				}
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return beansRankItemList;
	}
	
	/**
	 * Builds the request path from the StaffNo and rank fields plus the rank type and page size.
	 * The erpName and listSize arguments do not reach the URL, so callers must set rank first.
	 * Example: rank type 1, rank 12 and page size 6 give /1/12/6/50/50 after the staff number.
	 */
	protected HttpSetting onCreatMybeansHttpSetting(String erpName,int RankType,int listSize,int pageSize) {
		return ServiceProtocol.getHttpSetting(
				null,
				"deliverier/getBeansRankList/"
						+ this.StaffNo + "/" + RankType + "/" + this.rank+"/"+pageSize+"/"+this.width+"/"+this.height);
	}
	
	/** Ends the head and foot loading states of all three lists, whichever one started the request. */
	private void completeListLoading() {
		listStation.onFootContinusComplete();
		listArea.onFootContinusComplete();
		listNationwide.onFootContinusComplete();
		listStation.onHeadRefreshComplete();
		listArea.onHeadRefreshComplete();
		listNationwide.onHeadRefreshComplete();
	}

	/**
	 * Queues a GET for one page of a tab. On success the rows are merged at once, but the shared
	 * list reaches the given adapter one second later, together with the back-to-top button and
	 * the current tab index.
	 */
	private void getBeansRank(String erpName,int RankType,int listSize,int pageSize,final MybeansAdapter mybeansAdapter) {
        // With no network, no request is sent and only a toast is shown and the pull indicators
        // are ended, so paging state set by the caller stays as it was.
        if (!CommonUtil.isNetworkAvailable(this)) {
			CommonUtil.showToastLong(this, "当前无网络", R.drawable.exclamation_icon);
			completeListLoading();
		} else {
			Response.Listener<JSONObject> Mybeanslistener = new Response.Listener<JSONObject>() {
			    @Override
				public void onResponse(final JSONObject jsonObject) {					
					// The shared list changes here at once; the adapter is notified only in the
					// delayed runnable below.
					Mybeansparser(jsonObject);
					mHandler.postDelayed(new Runnable(){
						@Override
						public void run() {						
							mybeansAdapter.setList(beansRankItemList);
							mybeansAdapter.setImgaeview(mybeansTopupBt);
							// pagerViewindex is read when the runnable runs, not when the request
							// was sent.
							mybeansAdapter.setIndex(pagerViewindex);
							mybeansAdapter.notifyDataSetChanged();
							completeListLoading();
							onCloseLoading();
						}
						
					}, 1000);					
				}
			};			
			
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// 100 ms later, so that a fast error comes after the loading indicator's show.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							completeListLoading();
							onCloseLoading();
						}
					}, 100);
				}
			};
			MyJsonRequest stringRequest = new MyJsonRequest(
					Request.Method.GET, onCreatMybeansHttpSetting(erpName,RankType,listSize,pageSize).creatFinalUrl(),
					Mybeanslistener, errorListener);
			// The request is tagged with this activity, which lets onPageSelected drop a tab's
			// pending loads through cancelAll.
			RequestManager.addRequest(stringRequest, this);
			 // The loading indicator appears 100 ms after the request is queued. Both the success
			 // path and the error path close it, later than that.
			 mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						onShowLoading();
					}
				}, 100);
			 
		}	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 回收并且置为null
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
			System.gc();
		}
	}

	//是否是其它地方点击
		private boolean isOther = true;
		// 分享图片地址
		private String localUrl = new StringBuilder(Environment
				.getExternalStorageDirectory().getPath()).append("/JDCoo/share/")
				.append("snapPhoto.png").toString();


		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
			// Refreshes the title bar's bounds on each focus change, so dispatchTouchEvent tests
			// against its current position.
			super.onWindowFocusChanged(hasFocus);
			titleView.getGlobalVisibleRect(rect);
		}
		
		
		
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {

			int action = ev.getAction();
			int x = -1;
			int y = -1;
			// Only ACTION_DOWN is checked. A touch inside the title bar, where the share button
			// sits, leaves isOther as it is, so tapping share does not by itself force a new
			// screenshot. Every event is still passed on to super.
			switch (action) {

			case MotionEvent.ACTION_DOWN:
				x = (int) ev.getX();
				y = (int) ev.getY();
				if (!rect.contains(x, y)) {
					isOther = true;
				}
				break;

			default:

				break;
			}
			return super.dispatchTouchEvent(ev);

		}

		private boolean reOnClick = false;
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (beansRankItemList == null || beansRankItemList.isEmpty()) {
				return;
			}
			// Taps at position 0 are ignored, and a tap at position n opens row n-1 of the shared
			// list.
			if (position < 1) {
				return;
			}
			MyBeansRankItem beansRankItem = beansRankItemList.get(position-1);
			if(beansRankItem != null){
				MobJaAgent.onEvent(this, "ToTal2OtherPage");
				// Only the tapped row's sig, name and staff number are passed on, under the
				// Check_Out_Key extra.
				CheckOutPageBean checkOutPageBean = new CheckOutPageBean();
				checkOutPageBean.setSig(beansRankItem.getSig());
				checkOutPageBean.setStaffName(beansRankItem.getStaffName());
				checkOutPageBean.setStaffNo(beansRankItem.getStaffErp());
				
				Intent intent = new Intent(this, OtherHomePage.class);
				intent.putExtra("Check_Out_Key", checkOutPageBean);
				this.startActivity(intent);
			}
		}

}
