/*
 * Shows a delivery staff member's home page: profile, delivery totals with count-up counters and a
 * ring animation, impression labels and recent gifts, plus a share dialog that carries a
 * screenshot. onCreate queues three requests (staff info, impression labels, gift history). Each
 * listener parses the response and binds it on mHandler 100 ms later. The totals come through the
 * JdActivity hooks onCreatHttpSetting, parser and onBindView, sharing the totalInfo field.
 * mHandler also drives the counter ticks (MSG_ANIMATION) and label reshuffles (MSG_CHANGE). The
 * first share captures the page into top and bottom bitmaps, which onDestroy recycles.
 */
package com.jd.mrd.delivery.page;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.ja.analytics.MobJaAgent;
import com.jd.mrd.common.image.AsyncImageLoader;
import com.jd.mrd.common.util.JSONHelper;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.adapter.GiftGridAdapter;
import com.jd.mrd.delivery.entity.DeliveryTotalInfo;
import com.jd.mrd.delivery.entity.GiftBean;
import com.jd.mrd.delivery.entity.ImpressLabel;
import com.jd.mrd.delivery.entity.StaffInfo;
import com.jd.mrd.delivery.http.HttpSetting;
import com.jd.mrd.delivery.http.RequestManager;
import com.jd.mrd.delivery.util.CommonUtil;
import com.jd.mrd.delivery.util.DPIUtil;
import com.jd.mrd.delivery.view.AnimationCircleView;
import com.jd.mrd.delivery.view.FlowLayout;
import com.jd.mrd.delivery.view.ImpressionView;
import com.jd.mrd.delivery.view.ShareDialog;
import com.jd.mrd.delivery.view.TitleView;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHomePage extends JdActivity {

	/**
	 * The max fields are the count-up targets, which onBindView overwrites with the server totals.
	 * The Add fields are per-tick steps set by initTextAnimation.
	 */
	private long maxMiles = 15487589,maxSendTime = 1547,maxSendAmout = 42365,milesAdd,sendTimeAdd,sendAmoutAdd;
	private ScrollView userInfoSorll;
	private TitleView titleView;
	private ImageView imguser;
	private TextView tvStaffname;
	private TextView tvSite_name;
	private TextView tvMilesNum;
	private TextView tvSendTime;
	private TextView tvSendAmout;
	private TextView tvEarthCircle;
	private RatingBar honor_grade_Star;
	private AsyncImageLoader asyncImageLoader;
	private FlowLayout flowImpression;
	private LinearLayout linearChange, linearSeeMore,linearInterScroll;
	private GridView giftGridView;
	private GiftGridAdapter giftAdapter;
	private AnimationCircleView circleview;

	/**
	 * Values the counters currently show. They start at 0 and are only ever increased by ticks.
	 */
	private int milesValue = 0,sendTimeValue = 0,sendAmoutValue = 0;
	private final int MSG_ANIMATION = 0, MSG_CHANGE = 1;
	/**
	 * Upper bound on shown labels; onBindView_impression lowers it to the label count, so
	 * randomSet is never asked for more indices than exist.
	 */
	private int impressCnt = 11;
	/**
	 * Kept by parser_impression so MSG_CHANGE can redraw from the same labels without a new
	 * request.
	 */
	private ImpressLabel[] arrLabel = null;
	/**
	 * Indices of the labels currently shown. initFlowImpress replaces it each time; MSG_CHANGE
	 * clears the old one first.
	 */
	private HashSet<Integer> hashset;
    /**
     * top is the title shot, bottom the scroll-content shot and bitmap their merge. top and bottom
     * live until free runs in onDestroy.
     */
    private Bitmap top,bottom,bitmap;
	private ShareDialog dialog;
	private View share_mask;
	/**
	 * Only used for the delayed scroll to the top; all other posts and messages go through
	 * mHandler.
	 */
	private Handler handler = new Handler();
	/**
	 * Besides telling the dialog a screenshot exists, this gates the single start of thread, since
	 * a Thread object cannot be started twice.
	 */
	private boolean isBitmapOk = false;
	/**
	 * True while the share dialog is open; both dialog listeners reset it so the share button
	 * works again.
	 */
	private boolean isShare;
	/**
	 * Handed to the dialog as the image path; its file name matches the one thread saves under.
	 */
	private String localUrl = Environment.getExternalStorageDirectory()
			.getPath() + "/JDCoo/share/" + "myHomesnapPhoto.png";
	
	/**
	 * Each recycle helper nulls its field after recycling, so a second call, as from free, sees
	 * null and does nothing.
	 */
	private void recyleTopBitmap(){
		if(top != null && !top.isRecycled()){
			top.recycle();
			top = null;
		}
	}
	
	private void recyleBottomBitmap(){
		if(bottom != null && !bottom.isRecycled()){
			bottom.recycle();
			bottom = null;
		}
	}
	
	private void recyleBitmap(){
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
			bitmap = null;
		}
	}
	
	/**
	 * Runs at most once, started from the share click after bottom has been captured on the UI
	 * thread. It takes the title shot, merges it with bottom, saves the result, recycles only the
	 * merged copy and then tells the dialog the image is ready.
	 */
	Thread thread = new Thread(new Runnable() {
		@Override
		public void run() {
			isBitmapOk = true;
			top = CommonUtil.getViewShot(titleView);
			bitmap = CommonUtil.toConformBitmap(MyHomePage.this,top,bottom);// 合并两张图片为一张
			CommonUtil.savaBitmapToFile("myHomesnapPhoto.png", bitmap);
			recyleBitmap();
			if (dialog != null) {
				dialog.setBitmapOk(isBitmapOk);
			}
		}
	});  

	/**
	 * initTitle must run before initView, because initView calls titleView.setRightVisibile and
	 * titleView is only found in initTitle. totalInfo starts empty so the share summary can read
	 * it before any totals arrive. Each of the three requests calls onShowLoading, and each
	 * listener calls onCloseLoading after binding.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myhomepage);
		asyncImageLoader = new AsyncImageLoader(this);
		initTitle();
		initView();
		linearInterScroll.setBackgroundDrawable(JDSendApp.getInstance().getAllPageBgBitmap());
		userInfoSorll.setBackgroundResource(R.drawable.light_bg);
		totalInfo = new DeliveryTotalInfo();
		giftAdapter = new GiftGridAdapter(this);
		// get staff info
		getStaffInfo();
		// get impression
		getImpressionLabel();
		// get gift
		getGift();

		MobJaAgent.onEvent(MyHomePage.this, "MyHomePage");
	}

	private void initView() {
		userInfoSorll = (ScrollView) findViewById(R.id.userInfoSorll);
		linearInterScroll = (LinearLayout) findViewById(R.id.linearInterScroll);
		
		// Scrolls back to the top 300 ms after layout starts, and skips the scroll if the view is
		// missing.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(userInfoSorll!=null){
					userInfoSorll.smoothScrollTo(0, 0);
				}
			}
		}, 300);
		
		titleView.setRightVisibile();
		imguser = (ImageView) findViewById(R.id.imguser);
		tvStaffname = (TextView) findViewById(R.id.tvStaffname);
		tvSite_name = (TextView) findViewById(R.id.tvSite_name);
		honor_grade_Star = (RatingBar) findViewById(R.id.honor_grade_Star);
		tvMilesNum = (TextView) findViewById(R.id.tvMilesNum);
		tvSendTime = (TextView) findViewById(R.id.tvSendTime);
		tvSendAmout = (TextView) findViewById(R.id.tvSendAmout);
		tvEarthCircle = (TextView) findViewById(R.id.tvEarthCircle);
		circleview = (AnimationCircleView) findViewById(R.id.circleview);
		flowImpression = (FlowLayout) findViewById(R.id.flowImpression);
		linearChange = (LinearLayout) findViewById(R.id.linearChange);
		giftGridView = (GridView) findViewById(R.id.giftGridView);
		linearSeeMore = (LinearLayout) findViewById(R.id.linearSeeMore);
		// Opens the full gift list in ReceiveGiftActivity.
		linearSeeMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyHomePage.this,
						ReceiveGiftActivity.class);
				startActivity(intent);
			}
		});
		share_mask = findViewById(R.id.share_mask);
	}

	private void initTitle() {
		titleView = (TitleView) findViewById(R.id.titleView);
		View backView = titleView.getBackView();

		// One dialog is built here and reused for every share; only its text, listeners and flags
		// are set again on each click.
		dialog = new ShareDialog(this, R.style.dialog_style, null);
		dialog.setShareOrginal(1);

		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView rightShare = titleView.getRightTextButton();
		rightShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores clicks while the dialog is already open.
				if(!isShare){
					MobJaAgent.onEvent(MyHomePage.this, "MyHomeShare");
					isShare = true;
					// The summary is built from the current totalInfo, so before the totals arrive
					// it reads the values of an empty DeliveryTotalInfo.
					dialog.setSummaray("没想到已经绕地球跑了"+totalInfo.getFloatDELIVERYROUND()+"圈、送了"+totalInfo.getDELIVERYAMOUNT()+"件包裹了，这是我的主页、我的地盘~");
					ArrayList<Integer> species = new ArrayList<Integer>();
					species.add(201);
					species.add(201);
					species.add(202);
					species.add(201);
					
					dialog.setShareTitle("配送员主页");
					dialog.setBitmapOk(isBitmapOk);
					dialog.setShareSpecies(species);
					dialog.setBitmapLocalUrl(localUrl);
					dialog.setCanceledOnTouchOutside(false);
					// Cancel and dismiss both hide the mask and clear isShare, so the dialog can
					// be reopened either way.
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							share_mask.setVisibility(View.GONE);
							isShare = false;
						}
					});
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							share_mask.setVisibility(View.GONE);
							isShare = false;
						}
					});
					// The window attributes are changed after show: full screen width, pinned to
					// the bottom.
					dialog.show();
					Window win = dialog.getWindow();
					WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
					params.width = DPIUtil.getScreen_width(); 
					params.gravity = Gravity.BOTTOM; 
					win.setAttributes(params);
					share_mask.setVisibility(View.VISIBLE);
					//只有第一次，才需要获取分享的截图
					if (!isBitmapOk){
						// The scroll content is captured here on the UI thread; thread only reads
						// the finished bitmap.
						bottom = CommonUtil.getCompleteViewShot(linearInterScroll);
						thread.start();
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts again the count-up that onStop halted; a tick after the end only shows the totals.
		if (milesAdd > 0 && !mHandler.hasMessages(MSG_ANIMATION)) {
			mHandler.sendEmptyMessage(MSG_ANIMATION);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Removing MSG_ANIMATION on stop halts the ticks that would otherwise reschedule
		// themselves every 10 ms; onResume starts them again.
		mHandler.removeMessages(MSG_ANIMATION);
	}

	@Override
	protected HttpSetting onCreatHttpSetting() {
		HttpSetting setting = new HttpSetting();
		if (JDSendApp.getInstance() != null
				&& JDSendApp.getInstance().getUserInfo() != null) {
			setting.setFunctionId("deliverier/getDelivDistance/"
					+ JDSendApp.getInstance().getUserInfo().getStaffNo());
		}
		return setting;
	}

	@Override
	protected void onBindView(Object object) {
		// Reads the totalInfo field filled by parser rather than the argument. If all three totals
		// are zero, only the ring animates and the counters stay at their initial text.
		if (totalInfo != null) {
			try {
				maxMiles = totalInfo.getDISTANCE();
				maxSendTime = totalInfo.getDELIVERYTIME();
				maxSendAmout = totalInfo.getDELIVERYAMOUNT();
				tvEarthCircle.setText(totalInfo.getDELIVERYROUND());
				if (circleview != null) {
					circleview.setMaxRoundPercent(totalInfo
							.getFloatDELIVERYROUND());
					circleview.beginAnimation();
				}
				if(!(totalInfo.getDELIVERYAMOUNT() == 0 && totalInfo.getDISTANCE()==0 && totalInfo.getDELIVERYTIME()==0)){
					initTextAnimation(60);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private DeliveryTotalInfo totalInfo;

	@Override
	public Object parser(JSONObject response) {
		totalInfo = new DeliveryTotalInfo();
		try {
			totalInfo = JSONHelper.parseObject(
					response.getJSONObject("data"),
					DeliveryTotalInfo.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return totalInfo;
	}

	// --------------------getStaffInfo---------------------------

	private void getStaffInfo() {
		RequestManager.addHttpRequestTask(onCreatHttpSetting_staff(),
				listener_staff, errorListener, this);
		onShowLoading();
	}

	private HttpSetting onCreatHttpSetting_staff() {
		HttpSetting setting = new HttpSetting();
		if (JDSendApp.getInstance() != null
				&& JDSendApp.getInstance().getUserInfo() != null) {
			setting.setFunctionId("deliverier/getStaffInfo/"
					+ JDSendApp.getInstance().getUserInfo().getStaffNo());
		}
		return setting;
	}

	/**
	 * Parsing happens in the callback; the view binding is posted to mHandler with a 100 ms delay.
	 */
	private Response.Listener<JSONObject> listener_staff = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			final Object obj = parser_staff(response);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					onBindView_staff(obj);
					onCloseLoading();
				}
			}, 100);
		}
	};

	/**
	 * Falls back to an empty StaffInfo when the response has no parsable "data", so the bind step
	 * still gets an object.
	 */
	private Object parser_staff(JSONObject response) {
		StaffInfo staffInfo = new StaffInfo();
		try {
			staffInfo = JSONHelper.parseObject(
					response.getJSONObject("data"), StaffInfo.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return staffInfo;
	}

	private void onBindView_staff(Object object) {
		if (object != null) {
			StaffInfo staffInfo = (StaffInfo) object;
			// The photo URL is stored as the view tag before loading, so loadImage's callback can
			// check it still matches.
			honor_grade_Star.setRating(staffInfo.getStaffStar());
			tvStaffname.setText(staffInfo.getStaffName());
			tvSite_name.setText(staffInfo.getSiteName());
			imguser.setTag(staffInfo.getSmallStaffPhoto());
			loadImage(staffInfo.getSmallStaffPhoto(), imguser);
		}
	}

	// --------------------getImpressionLabel---------------------------

	private void getImpressionLabel() {
		RequestManager.addHttpRequestTask(
				onCreatHttpSetting_impression(), listener_impression,
				errorListener, MyHomePage.this);
		onShowLoading();
	}

	private HttpSetting onCreatHttpSetting_impression() {
		HttpSetting setting = new HttpSetting();
		if (JDSendApp.getInstance() != null
				&& JDSendApp.getInstance().getUserInfo() != null) {
			setting.setFunctionId("deliverier/getLabelList/"
					+ JDSendApp.getInstance().getUserInfo().getStaffNo());
		}
		return setting;
	}

	private Response.Listener<JSONObject> listener_impression = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			final Object obj = parser_impression(response);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					onBindView_impression(obj);
					onCloseLoading();
				}
			}, 100);
		}
	};

	/**
	 * On failure arrLabel keeps its earlier value, null on the first call, and the bind step then
	 * skips the labels.
	 */
	private Object parser_impression(JSONObject response) {
		try {
			JSONArray jsonArray = response.getJSONArray("data");
			arrLabel = JSONHelper.parseArray(jsonArray, ImpressLabel.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arrLabel;
	}

	/**
	 * With 5 labels impressCnt drops from 11 to 5; with 20 it stays 11. It never rises again, so
	 * later responses are capped too.
	 */
	private void onBindView_impression(Object object) {
		if (object != null) {
			ImpressLabel[] arrLabel = (ImpressLabel[]) object;
			if (impressCnt > arrLabel.length) {
				impressCnt = arrLabel.length;
			}
			initFlowImpress(arrLabel, impressCnt);
		}
	}

	// --------------------getGift---------------------------

	private void getGift() {
		RequestManager.addHttpRequestTask(onCreatHttpSetting_gifts(),
				listener_gifts, errorListener, MyHomePage.this);
		onShowLoading();
	}

	private HttpSetting onCreatHttpSetting_gifts() {
		HttpSetting setting = new HttpSetting();
		if (JDSendApp.getInstance() != null
				&& JDSendApp.getInstance().getUserInfo() != null) {
			setting.setFunctionId("deliverier/getGiftHistoryList/"
					+ JDSendApp.getInstance().getUserInfo().getStaffNo()
					+ "/0/3");
		}
		return setting;
	}

	private Response.Listener<JSONObject> listener_gifts = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			final Object obj = parser_gifts(response);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					onBindView_gifts(obj);
					onCloseLoading();
				}
			}, 100);
		}
	};

	/**
	 * Returns null when "data" is missing or cannot be parsed.
	 */
	private Object parser_gifts(JSONObject response) {
		GiftBean[] arrGift = null;
		try {
			JSONArray jsonArray = response.getJSONArray("data");
			arrGift = JSONHelper.parseArray(jsonArray, GiftBean.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arrGift;
	}

	/**
	 * Hands the array to the adapter as is, including null from a failed parse.
	 */
	private void onBindView_gifts(Object object) {
		GiftBean[] arrGift = (GiftBean[]) object;
		giftAdapter.setArrGift(arrGift);
		giftGridView.setAdapter(giftAdapter);
	}

	// ------------------------------------------------------------------------
	private void loadImage(final String url, final ImageView imageView) {
		if (url == null || imageView == null) {
			return;
		}
		Drawable cacheImage = asyncImageLoader.loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						if (imageDrawable == null) {
							return;
						}
						if (imageView.getTag().equals(url)) {
							imageView.setBackgroundDrawable(imageDrawable);
						}
					}
				});
		if (cacheImage != null) {
			imageView.setVisibility(View.VISIBLE);
		}
	}

	// ------------------动画---------------------------------------------
	private void initTextAnimation(int showFrequency) {
		try {
			// Integer division gives the step per tick. With the default maxMiles 15487589 and 60,
			// the step is 258126. Tick 60 reaches 15487560, which is still ≤ max and is shown.
			// Tick 61 passes max, so the exact total is shown instead. Each step is at least 1, so
			// the count-up also ends when every total is below 60.
			milesAdd = Math.max(1, maxMiles / showFrequency);
			sendTimeAdd = Math.max(1, maxSendTime / showFrequency);
			sendTimeAdd = Math.max(1, maxSendTime / showFrequency);
			sendAmoutAdd = Math.max(1, maxSendAmout / showFrequency);

			// Shows the starting values, 0 on the first run, before the first tick arrives.
			tvMilesNum.setText(new StringBuilder().append(milesValue)
					.toString());
			tvSendTime.setText(new StringBuilder().append(sendTimeValue)
					.toString());
			tvSendAmout.setText(new StringBuilder().append(sendAmoutValue)
					.toString());
			mHandler.sendEmptyMessage(MSG_ANIMATION);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final int ANIMATION_TIME = 600;// 动画执行的时间
	private final int ANIMATION_DEY = 10;// 每次变化间隔的时间

	/**
	 * Each MSG_ANIMATION tick adds the three steps and either shows them and schedules the next
	 * tick after ANIMATION_DEY ms, or shows the exact totals and stops.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_ANIMATION:
				try {

					// 消息(在这里响应消息并处理，Ui线程)

					milesValue += milesAdd;
					sendTimeValue += sendTimeAdd;
					sendAmoutValue += sendAmoutAdd;
					// Whichever counter passes its max first ends the count-up for all three. With
					// the default values, tick 61 brings send time to 25 × 61 = 1525, still below
					// 1547, but miles pass 15487589, so every counter jumps to its total.
					if (milesValue <= maxMiles && sendTimeValue <= maxSendTime
							&& sendAmoutValue <= maxSendAmout) {
						tvMilesNum.setText(new StringBuilder().append(
								milesValue).toString());
						tvSendTime.setText(new StringBuilder().append(
								sendTimeValue).toString());
						tvSendAmout.setText(new StringBuilder().append(
								sendAmoutValue).toString());
						// The share button is hidden while counting and shown again once the
						// totals are on screen.
						titleView.setRightInVisibile();
						mHandler.sendEmptyMessageDelayed(MSG_ANIMATION,
								ANIMATION_DEY);
					} else {
						tvMilesNum.setText(new StringBuilder().append(
								maxMiles).toString());
						tvSendTime.setText(new StringBuilder().append(
								maxSendTime).toString());
						tvSendAmout.setText(new StringBuilder().append(
								maxSendAmout).toString());
						titleView.setRightVisibile();
						mHandler.removeMessages(MSG_ANIMATION);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Reshuffles the labels: it clears the old index set and views, then draws a new
			// random pick from the stored arrLabel with the clamped impressCnt.
			case MSG_CHANGE:
				hashset.clear();
				flowImpression.removeAllViews();
				initFlowImpress(arrLabel, impressCnt);
				break;
			}
		}
	};

	/**
	 * Asks randomSet for labelNum indices between 0 and length - 1; because they go into a
	 * HashSet, the indices are distinct. Each chosen label shows as "name +count".
	 */
	private void initFlowImpress(ImpressLabel[] arrLabel, int labelNum) {
		hashset = new HashSet<Integer>();
		CommonUtil.randomSet(0, arrLabel.length - 1, labelNum, 0, hashset);// lable
																			// index
																			// min
																			// 0
		int textpx = 70, marginR = 10, marginB = 22;

		for (int pos : hashset) {
			ImpressionView imp = new ImpressionView(this);
			imp.setImpress(arrLabel[pos].getImpressionName() + " +"
					+ arrLabel[pos].getHitsCount());
			// Heights and margins are scaled by DPIUtil.pxToRatio against 720.
			FlowLayout.LayoutParams param = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
					DPIUtil.pxToRatio(textpx, 720));
			param.setMargins(0, 0, DPIUtil.pxToRatio(marginR,
					720), DPIUtil.pxToRatio(marginB,
					720));
			imp.setLayoutParams(param);
			flowImpression.addView(imp);
		}
		// impression passh height
		int passH = DPIUtil.pxToRatio(92, 720);
		int impressCnt = 3;
		int impressH = passH * impressCnt;
		RelativeLayout.LayoutParams imParam = (RelativeLayout.LayoutParams) flowImpression.getLayoutParams();
		imParam.height = impressH;
		flowImpression.setLayoutParams(imParam);

		// The listener is set again on every redraw; each click queues one MSG_CHANGE.
		linearChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(MSG_CHANGE);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		free();
	}

	/**
	 * Recycles the merged, title and content bitmaps; each helper skips a bitmap that is null or
	 * already recycled.
	 */
	private void free() {
		recyleBitmap();
		recyleTopBitmap();
		recyleBottomBitmap();
	}
	/***************************** Activity 生命周期 end ************************************/
}
