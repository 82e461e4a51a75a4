/*
 * Shows another staff member's home page, built from a CheckOutPageBean passed as an intent extra.
 * initTitle turns that bean into urlContact, which is appended to the staff-info,
 * impression-label, distance and gift request paths, so it must run before those requests are
 * built. Each request listener parses its JSON response and then posts the binding onto mHandler
 * 100 ms later, closing the loading indicator once it has bound. Delivery totals drive a counting
 * animation: initTextAnimation computes per-step increments, and MSG_ANIMATION messages on
 * mHandler advance three counters until one passes its target. mHandler also reshuffles the
 * impression labels on MSG_CHANGE and handles the delete-friend result, and the snapshot bitmaps
 * are recycled in onDestroy.
 */
package com.jd.mrd.delivery.page;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.ja.analytics.MobJaAgent;
import com.jd.mrd.common.image.AsyncImageLoader;
import com.jd.mrd.common.util.CommonUtils;
import com.jd.mrd.common.util.JDLog;
import com.jd.mrd.common.util.JSONHelper;
import com.jd.mrd.common.view.PublicDialog;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.adapter.GiftGridAdapter;
import com.jd.mrd.delivery.database.DBContactListOp;
import com.jd.mrd.delivery.entity.CheckOutPageBean;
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

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherHomePage extends JdActivity {

	protected static final String TAG = "OtherHomePage";
	private AsyncImageLoader asyncImageLoader;
	private DBContactListOp dbContastList;
	private GiftGridAdapter giftAdapter;
	private CheckOutPageBean mCheckOutPageBean;
	private TitleView titleView;
	private Bitmap top, bottom, bitmap;
	private DeliveryTotalInfo totalInfo;
	/**
	 * 600 / 10 gives 60 animation steps, and each step is rescheduled 10 ms after the last, so the
	 * counters take roughly 600 ms to reach their totals.
	 */
	private final int ANIMATION_TIME = 600, ANIMATION_DEY = 10;
	/**
	 * The max values are defaults that onBindView overwrites from totalInfo; the *Add fields are
	 * per-step increments filled in by initTextAnimation.
	 */
	private long milesAdd, maxMiles = 15487589, sendTimeAdd,
			maxSendTime = 1547, sendAmoutAdd, maxSendAmout = 42365;
	/**
	 * These are the running counter values shown during the animation; they start at zero and only
	 * grow in MSG_ANIMATION.
	 */
	private int milesValue = 0, sendTimeValue = 0, sendAmoutValue = 0;
	private final int MSG_ANIMATION = 0, MSG_CHANGE = 1;
	public static final String Check_Out_Key = "Check_Out_Key";
	/**
	 * This is the upper bound on labels shown; onBindView_impression lowers it to the array
	 * length, and MSG_CHANGE reshuffles reuse the lowered value.
	 */
	private int impressCnt = 11;
	/**
	 * parser_impression assigns this field and MSG_CHANGE reads it again; if parsing throws, the
	 * previous value (initially null) is returned.
	 */
	private ImpressLabel[] arrLabel = null;
	private HashSet<Integer> hashset;
	private ScrollView userInfoSorll;
	private LinearLayout linearInterScroll;
	private ImageView imguser;
	private TextView tvStaffname, tvSite_name,tvMilesNum, tvSendTime,tvSendAmout;
	private RatingBar honor_grade_Star;
	private AnimationCircleView circleview;
	private TextView tvEarthCircle;
	private FlowLayout flowImpression;
	private LinearLayout linearSeeMore, linearChange;

	private Handler handler = new Handler();

	private boolean isBitmapOk = false;
	private GridView giftGridView;
	private ShareDialog dialog;

	private View share_mask;
	private String localUrl = new StringBuilder(Environment.getExternalStorageDirectory().getPath())
			.append("/JDCoo/share/").append("myHomesnapPhoto.png").toString();
	
	private  boolean isShare;
	/**
	 * urlContact stays empty unless initTitle finds a staff name, sig and staff number, in which
	 * case every request path ends with the bare prefix.
	 */
	private String urlContact = "";

	/**
	 * This thread captures the title view, merges it with bottom into one bitmap and saves that as
	 * myHomesnapPhoto.png. It then recycles the merged bitmap and tells the share dialog the image
	 * is ready; isBitmapOk is set true before any of this work runs.
	 */
	Thread thread = new Thread(new Runnable() {

		@Override
		public void run() {
			isBitmapOk = true;
			top = CommonUtil.getViewShot(titleView);
			bitmap = CommonUtil.toConformBitmap(OtherHomePage.this, top, bottom);
			CommonUtil.savaBitmapToFile("myHomesnapPhoto.png", bitmap);
			recyleBitmap();
			if (dialog != null) {
				dialog.setBitmapOk(isBitmapOk);
			}
		}
	});

	/**
	 * The recycle helpers return early on null or already-recycled bitmaps and null the field
	 * afterwards, so calling them again is a no-op.
	 */
	private void recyleTopBitmap() {
		if ((top == null) || (top.isRecycled()))
			return;
		top.recycle();
		top = null;
	}

	private void recyleBottomBitmap() {
		if ((bottom == null) || (bottom.isRecycled()))
			return;
		bottom.recycle();
		bottom = null;
	}

	private void recyleBitmap() {
		if ((bitmap == null) || (bitmap.isRecycled()))
			return;
		bitmap.recycle();
		bitmap = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.otherhomepage);
		asyncImageLoader = new AsyncImageLoader(this);
		// initData must precede initTitle because initTitle reads mCheckOutPageBean, and initTitle
		// must precede the requests because it builds urlContact.
		initData();
		initTitle();
		initView();
		linearInterScroll.setBackgroundDrawable(JDSendApp.getInstance().getAllPageBgBitmap());
		userInfoSorll.setBackgroundResource(R.drawable.light_bg);
		// This gives onBindView a non-null totalInfo before parser replaces it.
		totalInfo = new DeliveryTotalInfo();
		getStaffInfo();
		getImpressionLabel();
		MobJaAgent.onEvent(this,"MyHomePage");
	}


	private void initData() {
		if (getIntent() != null) {
			// When the extra is absent this stays null, so the title keeps its default text, the
			// delete button gets no handler and urlContact stays empty.
			mCheckOutPageBean = (CheckOutPageBean) getIntent().getSerializableExtra("Check_Out_Key");
		}
		dbContastList = new DBContactListOp();
	}

	private void initView() {
		userInfoSorll = (ScrollView) findViewById(R.id.userInfoSorll);
		linearInterScroll = (LinearLayout) findViewById(R.id.linearInterScroll);
		// The scroll to the top is delayed 300 ms so it runs after the first layout pass has
		// positioned the content.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(userInfoSorll!=null){
					userInfoSorll.smoothScrollTo(0, 0);
				}
			}
		}, 300);
		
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
	}

	private void initTitle() {
		titleView = (TitleView) findViewById(R.id.titleView);
		View tvTitleBack = titleView.getBackView();
		tvTitleBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		if (mCheckOutPageBean != null) {
			if (!TextUtils.isEmpty(mCheckOutPageBean.getStaffName())) {
				titleView.setTitleName(mCheckOutPageBean.getStaffName());
				if(!TextUtils.isEmpty(mCheckOutPageBean.getSig())&&!TextUtils.isEmpty(mCheckOutPageBean.getStaffNo())){
					// For staff number 123 and sig abc this yields "123?sig=abc&staffName="
					// followed by the name encoded by toUrlEncode as UTF-8; it runs only when the
					// staff name is also non-empty.
					urlContact = String.format("%s?sig=%s&staffName=%s", mCheckOutPageBean.getStaffNo(), mCheckOutPageBean.getSig(), CommonUtils.toUrlEncode(mCheckOutPageBean.getStaffName(), "utf-8"));
				}
			}
			ImageView deleteFriendBtn = titleView.getRightImgButton();
			// Local contacts cannot be deleted here, so the button is both hidden and disabled.
			if(mCheckOutPageBean.isLocal()){
				deleteFriendBtn.setVisibility(View.GONE);
				deleteFriendBtn.setEnabled(false);
			}else{
				deleteFriendBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						JDLog.d(TAG, "Deleting friend.");
						// Without a sig or staff number, a click on the delete button does
						// nothing.
						if(!TextUtils.isEmpty(mCheckOutPageBean.getSig())&&!TextUtils.isEmpty(mCheckOutPageBean.getStaffNo())){
							PublicDialog dialog = new PublicDialog(OtherHomePage.this, R.style.dialog_style,mHandler);
							dialog.setCancelable(false);
							dialog.show();
							dialog.setContent("\u662f\u5426\u5220\u9664\u597d\u53cb\""
									 + mCheckOutPageBean.getStaffName() 
									 + "\"?\n\u5220\u9664\u540e\u5c06\u65e0\u6cd5\u67e5\u770b\u4ed6\u7684\u4e3b\u9875\uff0c\n\u62e8\u6253\u4ed6\u7684\u7535\u8bdd\u3002");
							
							dialog.setTwoBntText("\u53d6\u6d88", "\u5220\u9664");
		
							Window win = dialog.getWindow();
							WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
							// Multiplying before dividing keeps the precision: on a 1080 px
							// screen, 1080 * 500 / 720 = 750 px wide.
							params.width = DPIUtil.getScreen_width() * 500 / 720;
							params.gravity = Gravity.CENTER;
							win.setAttributes(params);
						}
					}
				});
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Pending animation ticks are dropped while the screen is stopped, leaving the counters at
		// their last shown values.
		mHandler.removeMessages(MSG_ANIMATION);
	};

	@Override
	protected HttpSetting onCreatHttpSetting() {
		HttpSetting setting = new HttpSetting();
		if (JDSendApp.getInstance() != null && JDSendApp.getInstance().getUserInfo() != null) {
			// The function id is only set when a user is signed in; otherwise the setting goes out
			// without one.
			setting.setFunctionId("deliverier/getDelivDistance/" + urlContact);
		}
		return setting;
	}

	@Override
	protected void onBindView(Object object) 
	{
		// The argument is ignored; the values come from the totalInfo field that parser assigns.
		if (totalInfo!=null) 
		{
			try 
			{
				maxMiles = totalInfo.getDISTANCE();
				maxSendTime = totalInfo.getDELIVERYTIME();
				maxSendAmout = totalInfo.getDELIVERYAMOUNT();
				tvEarthCircle.setText(totalInfo.getDELIVERYROUND());

				if (circleview != null) {
					circleview.setMaxRoundPercent(totalInfo.getFloatDELIVERYROUND());
					circleview.beginAnimation();
				}

				// When all three totals are zero the counting animation is skipped and the
				// counters keep their current text.
				if (!(totalInfo.getDELIVERYAMOUNT() == 0
						&& totalInfo.getDISTANCE() == 0
						&& totalInfo.getDELIVERYTIME() == 0)) 
				{
					// number of animation steps
					initTextAnimation(ANIMATION_TIME / ANIMATION_DEY);
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public Object parser(JSONObject jsonObject) 
	{
		// If "data" is missing, the JSONException is caught and the empty DeliveryTotalInfo
		// created here is returned.
		totalInfo = new DeliveryTotalInfo();
		try
		{
			totalInfo = JSONHelper.parseObject(jsonObject.getJSONObject("data"), DeliveryTotalInfo.class);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return totalInfo;
	}

	private void getStaffInfo(){
		RequestManager.addHttpRequestTask(onCreatHttpSetting_staff(), listener_staff, errorListener, OtherHomePage.this);
		// Each request shows the loading indicator, and its success listener closes it after
		// binding.
		onShowLoading();
	}

	private HttpSetting onCreatHttpSetting_staff() {
		HttpSetting setting = new HttpSetting();
		if (JDSendApp.getInstance() != null && JDSendApp.getInstance().getUserInfo() != null) {
			setting.setFunctionId("deliverier/getStaffInfo/" + urlContact);
		}
		return setting;
	}
	
	private Response.Listener<JSONObject> listener_staff = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject jsonObject) {
			final Object obj = parser_staff(jsonObject);
			// Binding runs on mHandler 100 ms after parsing, so the views are touched on the
			// handler's thread.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					onBindView_staff(obj);
					onCloseLoading();
				}
			},100);
		}
	};
	
	private Object parser_staff(JSONObject jsonObject){
		// When parsing fails this empty StaffInfo is returned and bound instead.
		StaffInfo staffInfo = new StaffInfo();
		try 
		{
			staffInfo = JSONHelper.parseObject(jsonObject.getJSONObject("data"), StaffInfo.class);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return staffInfo;
	}
	
	private void onBindView_staff(Object object){
		if (object != null) {
			StaffInfo staffInfo = (StaffInfo) object;
			
			honor_grade_Star.setRating(staffInfo.getStaffStar());
			tvStaffname.setText(staffInfo.getStaffName());
			tvSite_name.setText(staffInfo.getSiteName());
			// The URL is stored as the view's tag so loadImage's callback can drop a drawable that
			// arrives for a different URL.
			imguser.setTag(staffInfo.getSmallStaffPhoto());
			loadImage(staffInfo.getSmallStaffPhoto(), imguser);
			
		}
		
	}

	private void getImpressionLabel(){
		RequestManager.addHttpRequestTask(onCreatHttpSetting_impression(), listener_impression, errorListener, OtherHomePage.this);
		onShowLoading();
	}

	private HttpSetting onCreatHttpSetting_impression() {
		HttpSetting setting = new HttpSetting();
		if (JDSendApp.getInstance() != null && JDSendApp.getInstance().getUserInfo() != null) {
			setting.setFunctionId("deliverier/getLabelList/" + urlContact);
		}
		return setting;
	}
	
	private Response.Listener<JSONObject> listener_impression = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject jsonObject) {
			final Object obj = parser_impression(jsonObject);
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					onBindView_impression(obj);
					onCloseLoading();
				}
			},100);
			
		}
	};
	
	private Object parser_impression(JSONObject jsonObject){
		try 
		{
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			arrLabel = JSONHelper.parseArray(jsonArray, ImpressLabel.class);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return arrLabel;
	}
	
	private void onBindView_impression(Object object){
		if (object != null) 
		{
			ImpressLabel[] arrLabel = (ImpressLabel[]) object;
			// With 5 labels, impressCnt becomes 5; with 20 labels it stays 11.
			if (impressCnt > arrLabel.length) 
			{
				impressCnt = arrLabel.length;
			}
			initFlowImpress(arrLabel, impressCnt);
		}
		
	}

	private void getGift() {
		RequestManager.addHttpRequestTask(onCreatHttpSetting_gifts(), listener_gifts, errorListener, OtherHomePage.this);
		onShowLoading();
	}

	private HttpSetting onCreatHttpSetting_gifts() {
		HttpSetting setting = new HttpSetting();
		if (JDSendApp.getInstance() != null&& JDSendApp.getInstance().getUserInfo() != null) 
		{
			// The path is the signed-in user's own staff number, then the literal "/0/3", then
			// urlContact appended directly.
			setting.setFunctionId("deliverier/getGiftHistoryList/"
					+ JDSendApp.getInstance().getUserInfo().getStaffNo() + "/0/3" + urlContact);
		}
		return setting;
	}
	
	private Response.Listener<JSONObject> listener_gifts = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject jsonObject) {
			final Object obj = parser_gifts(jsonObject);
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					onBindView_gifts(obj);
					onCloseLoading();
				}
			},100);
			
		}
	};
	
	private Object parser_gifts(JSONObject jsonObject){
		GiftBean[] arrGift = null;
		try 
		{
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			arrGift = JSONHelper.parseArray(jsonArray, GiftBean.class);

		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

		return arrGift;
	}
	
	private void onBindView_gifts(Object object){

		// The response is cast to GiftBean[], handed to the adapter, and the adapter is then
		// attached to the grid.
		GiftBean[] arrGift = (GiftBean[]) object;
		giftAdapter.setArrGift(arrGift);
		giftGridView.setAdapter(giftAdapter);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ANIMATION:
				try 
				{
					// Worked trace: maxMiles 15487589 / 60 gives a step of 258126, so after 60
					// ticks the counter is 15487560, still not over; tick 61 exceeds the target
					// and the branch below shows the exact totals, making up the remainder lost to
					// truncation.
					milesValue += milesAdd;
					sendTimeValue += sendTimeAdd;
					sendAmoutValue += sendAmoutAdd;

					// stop once a counter passes its target, or when no counter can advance
					if ((milesValue > maxMiles) || (sendTimeValue > maxSendTime)
							|| (sendAmoutValue > maxSendAmout)
							|| (milesAdd == 0 && sendTimeAdd == 0 && sendAmoutAdd == 0)) 
					{
						tvMilesNum.setText(String.valueOf(maxMiles));
						tvSendTime.setText(String.valueOf(maxSendTime));
						tvSendAmout.setText(String.valueOf(maxSendAmout));
						mHandler.removeMessages(MSG_ANIMATION);
						return;
					}

					tvMilesNum.setText(String.valueOf(milesValue));
					tvSendTime.setText(String.valueOf(sendTimeValue));
					tvSendAmout.setText(String.valueOf(sendAmoutValue));

					// The next tick is scheduled 10 ms later; only the stop branch ends the chain.
					mHandler.sendEmptyMessageDelayed(MSG_ANIMATION, ANIMATION_DEY);

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_CHANGE:
				// The old labels are cleared and a fresh random pick is drawn from arrLabel with
				// the same count.
				hashset.clear();
				flowImpression.removeAllViews();
				initFlowImpress(arrLabel, impressCnt);
				break;
				
			// sent by the delete-friend dialog when deletion is confirmed
			case 10007:
				// On a successful delete the page closes; on failure a short toast is shown and
				// the page stays open.
				if(dbContastList.deleteFriend(mCheckOutPageBean.getStaffNo(), mCheckOutPageBean.getUserStaffNo()))
				{
					finish();
				}
				else
				{
					CommonUtil.showToastTime(OtherHomePage.this, "\u597d\u53cb\u5220\u9664\u5931\u8d25", Toast.LENGTH_SHORT, 500);
				}
				break;

			default:
				break;
			}
		}
	};

	private void loadImage(final String imageUrl,final ImageView imageView ) {
		if(imageUrl==null||imageView==null){
			return;
		}
		
		// loadDrawable may return a cached drawable; a non-null return only makes the view
		// visible. The drawable itself is applied in the callback, and only if the view's tag
		// still matches this URL.
		Drawable cacheImage = asyncImageLoader.loadDrawable(imageUrl,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable) {
						if(imageDrawable!=null&&imageView.getTag().equals(imageUrl)){
							imageView.setBackgroundDrawable(imageDrawable);
						}
					}
		});
		if (cacheImage != null) {
			imageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Integer division truncates, so any total smaller than showFrequency gets a step of zero and
	 * that counter stays at zero until the final totals are shown.
	 */
	private void initTextAnimation(int showFrequency) {
		try {
			milesAdd = maxMiles / showFrequency;
			sendTimeAdd = maxSendTime / showFrequency;
			sendTimeAdd = maxSendTime / showFrequency;
			sendAmoutAdd = maxSendAmout / showFrequency;

			tvMilesNum.setText(String.valueOf(milesValue));
			tvSendTime.setText(String.valueOf(sendTimeValue));
			tvSendAmout.setText(String.valueOf(sendAmoutValue));
         
			// The first tick is sent at once; each later tick reschedules itself from
			// handleMessage.
			mHandler.sendEmptyMessage(MSG_ANIMATION);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a random selection of impression labels in the flow layout.
	 */
	private void initFlowImpress(ImpressLabel[] itemLabel, int count) {
		hashset = new HashSet<Integer>();
		// The requested indices lie in 0 to length - 1 and are collected in a HashSet, so no label
		// index appears twice.
		CommonUtil.randomSet(0, itemLabel.length - 1, count, 0, hashset);
		ImpressionView itemImp;
		// These sizes are in pixels of a 720-wide design and are scaled to the screen by
		// pxToRatio.
		int box_h = 70, box_margin_R = 10, box_margin_B = 22, box = 0;
		for (Integer i : hashset) {
			box = i.intValue();
			itemImp = new ImpressionView(this);
			// The label text is the name, " +" and the hit count, for example "Fast +12"; a null
			// name is rendered as "null" by String.valueOf.
			itemImp.setImpress(new StringBuilder(String.valueOf(itemLabel[box].getImpressionName())).append(" +")
					.append(itemLabel[box].getHitsCount()).toString());

			FlowLayout.LayoutParams itemParam = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DPIUtil.pxToRatio(box_h, 720));
			itemParam.setMargins(0, 0, DPIUtil.pxToRatio(box_margin_R, 720), DPIUtil.pxToRatio(box_margin_B, 720));
			itemImp.setLayoutParams(itemParam);
			flowImpression.addView(itemImp);
		}
		// fixed height of three rows
		int h = DPIUtil.pxToRatio(92, 720) * 3;
		// The cast requires flowImpression's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams imp_lp = (RelativeLayout.LayoutParams) flowImpression.getLayoutParams();
		imp_lp.height = h;
		flowImpression.setLayoutParams(imp_lp);

		// The click listener is set again on every call; each click posts MSG_CHANGE, which
		// redraws the labels.
		linearChange.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mHandler.sendEmptyMessage(MSG_CHANGE);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any snapshot bitmaps still held are recycled once the activity is destroyed.
		free();
	}
	
	private void free(){
		recyleBitmap();
		recyleTopBitmap();
		recyleBottomBitmap();
	}

}
