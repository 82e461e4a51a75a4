/*
 * Shows the orders waiting for dispatch for the logged-in admin and lets the admin assign one to a
 * nearby deliveryman. Orders come from the local database, are sorted, and are shown with a
 * countdown to each order's preTime measured against currSystemTime. That clock starts as device
 * time, is replaced by server time, and is then moved forward one minute per minute by a
 * TimeCountDown thread through startCountDown. Tapping a row's 分配 button opens an overlay, fetches
 * nearby deliverymen over HTTP and lets the admin pick one; confirming sends a forced redispatch
 * request. Socket messages either raise a new-order badge or remove the matching order from the
 * list, and UI changes from callbacks go through the main-thread handler.
 */
package com.jd.mrd.delivery.page;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.ja.analytics.MobJaAgent;
import com.jd.mrd.common.http.HttpError;
import com.jd.mrd.common.http.HttpRequestSetting;
import com.jd.mrd.common.http.HttpResponse;
import com.jd.mrd.common.http.JDHttpRequest;
import com.jd.mrd.common.http.RequestParams;
import com.jd.mrd.common.image.AsyncImageLoader;
import com.jd.mrd.common.util.DateUtil;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.database.DBo2oOp;
import com.jd.mrd.delivery.entity.DeliverymanDTO;
import com.jd.mrd.delivery.entity.MessageListener;
import com.jd.mrd.delivery.entity.OrderDispatchTaskBean;
import com.jd.mrd.delivery.entity.OrderTaskBean;
import com.jd.mrd.delivery.http.StatisticsReportUtil;
import com.jd.mrd.delivery.message.MessageReceiver;
import com.jd.mrd.delivery.message.biz.MessageHandleTypeEnum;
import com.jd.mrd.delivery.util.CommonUtil;
import com.jd.mrd.delivery.util.FontUtil;
import com.jd.mrd.delivery.util.ImageHelper;
import com.jd.mrd.delivery.util.SharePreUtil;
import com.jd.mrd.delivery.view.PullToRefreshListView;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The activity owns both adapters and the selection state, selectOrderTask and selectDeliveryErp;
 * the adapters write that state and the confirm button reads it.
 */
public class AdminDispatchActivity extends BaseActivity{

	public static final String TAG = "AdminDispatchActivity";
	
	private AsyncImageLoader asyncImageLoader; // 异步下载图片
	
	private DBo2oOp dbo2oOP;
	
	private PullToRefreshListView adminDispatchListView = null; //待分配订单列表
	private ListView deliveryDispatchListView = null; //配送员列表
	
	private DispatchOrderAdapter  adminDispatchAdapter = null; //待分配订单适配器
	private DispatchDeliveryAdapter deliveryDispatchAdapter = null; //配送员适配器
	
	private LayoutInflater inflater = null; //布局加载器
	private View deliveryDispatchLayoutView = null; //配送员选择页面
	
	private Button cancelDeliveryBut = null; //页面取消按钮
	private Button confirmDeliveryBut = null; //页面确定按钮
	
	private ImageView deliveryLoadingIv = null; // 加载动画图片
	private View deliveryLoadingLayout = null; //loading 状态图片
	private TextView deliveryLoadingTextview = null; //加载提示信息
	
	private TextView titleTipsTv = null;//通知数量信息
	
	private MessageListener listener = null; //监听器
	
	/**
	 * An empty string means no deliveryman is chosen: confirmDispatchOrder treats empty as
	 * missing, and the delivery adapter compares each row's erp with equals on this value, so it
	 * is kept non-null.
	 */
	private String selectDeliveryErp = ""; //选中的准备就要配送的配送员erp
	/**
	 * Set by a row's 分配 tap in the order adapter, and cleared by the cancel button and right after
	 * a confirm request is queued.
	 */
	private OrderDispatchTaskBean selectOrderTask ; //选中的配送员准备要配送的订单实体类
	
	private JDSendApp application = null; //android application设置为全局变量。
	private AssetManager assetManager = null;//资源管理
	
	/**
	 * Replaced in onCreate by an instance with the timestamp adapter and date format; loadDelivery
	 * uses it to parse the deliveryman list.
	 */
	private Gson gson = new Gson();
	
	/**
	 * True from creation until onDestroy clears it, also for a TimeCountDown that starts later. It
	 * is the only stop condition for the countdown loop.
	 */
	volatile boolean isStartCountDown = true; // 判断订单时间是否开始倒计时
	
	/**
	 * Created while the activity is constructed on the main thread; the network callbacks, the
	 * socket listener and the countdown thread post their view and adapter work through it.
	 */
	private Handler handler = new Handler();
	/**
	 * Counts new-order socket messages since the last manual reload; the title tap and
	 * pull-to-refresh reset it to zero and hide the badge.
	 */
	private int tipNum = 0; //提醒数
	/**
	 * Used only for distances of one kilometre or more, for example 1.5 becomes "1.50".
	 */
	DecimalFormat doubleFormat = new DecimalFormat ("#0.00");
	
	/**
	 * Millisecond clock for the countdown text and the sort. After the server value arrives it is
	 * only moved forward by 60,000 per startCountDown call and is never re-read from the device.
	 */
	private long currSystemTime = 0;  // 当前系统时间
	
	HttpRequestSetting setting = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.o2o_admin_dispatch_activity_layout);
		View view = getWindow().getDecorView();
		view.setBackgroundDrawable(
				JDSendApp.getInstance().getAllPageBgBitmap());
		MobJaAgent.onEvent(this, AdminDispatchActivity.TAG);
		
		inflater = getLayoutInflater();
		//初始化图片加载器
		asyncImageLoader = new AsyncImageLoader(AdminDispatchActivity.this);
		
		//获取全局对象
		application = (JDSendApp)this.getApplication();
		assetManager = this.getAssets();
		this.dbo2oOP=new DBo2oOp();
		
		//初始化gson，用于解析后台返回的json数据
		GsonBuilder gsonBuilder = new GsonBuilder();
		// Applies to java.util.Date fields; Timestamp fields are handled by the adapter registered
		// on the next line instead.
		gsonBuilder.setDateFormat("yyyy-MM-dd hh:mm:ss");
		gsonBuilder.registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter());
		gson = gsonBuilder.create();
		
		// 当页面创建的时候，将所有新分配消息状态置为已读
		dbo2oOP.updateAllO2OOrderToRead("admin-"+application.getUserInfo().getName());
		
		TextView titleTv = (TextView)findViewById(R.id.title);
		titleTv.setText("待分配订单");
		// Gives the first render a clock value before loadServerTime replies.
		currSystemTime = System.currentTimeMillis();
		deliveryDispatchLayoutView = findViewById(R.id.o2o_admin_dispatch_delivery_layout_all);
		cancelDeliveryBut = (Button)findViewById(R.id.o2o_admin_dispatch_delivery_select_cancel_but);
		confirmDeliveryBut = (Button)findViewById(R.id.o2o_admin_dispatch_delivery_select_confirm_but);
		deliveryLoadingIv =(ImageView) findViewById(R.id.o2o_admin_dispatch_delivery_loading_iv);
		deliveryLoadingLayout = findViewById(R.id.o2o_admin_dispatch_delivery_loading_layout);
		deliveryLoadingTextview = (TextView) findViewById(R.id.o2o_admin_dispatch_delivery_loading_tv);
		titleTipsTv = (TextView) findViewById(R.id.title_tip_tv);
		
		findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		titleTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same effect as pull-to-refresh: reload from the database and clear the new-order
				// badge.
				loadLocalData();
				tipNum = 0;
				titleTipsTv.setVisibility(View.GONE);
			}
		});
		
		//配送员取消按钮响应事件处理
		cancelDeliveryBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dropping the selection here means a later confirm cannot reuse this order or
				// deliveryman.
				hidedispatchDeliveryLayout();
				selectOrderTask = null;
				selectDeliveryErp = "";
			}
		});
		
		// 配送员确定分配按钮响应事件处理
		confirmDeliveryBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The overlay stays up while the request runs; confirmDispatchOrder's callbacks
				// hide it.
				deliveryDispatchLayoutView.setVisibility(View.VISIBLE);
				//确定分配订单
				confirmDispatchOrder(selectDeliveryErp,selectOrderTask.getDeliveryId());
			}
		});
		//获取ListView
		adminDispatchListView = (PullToRefreshListView) findViewById(R.id.o2o_admin_dispatch_order_listview);
		deliveryDispatchListView = (ListView)findViewById(R.id.o2o_admin_dispatch_delivery_select_listview);
		
		//给下拉刷新的控件设置监听器
		adminDispatchListView.setonRefreshListener(new PullToRefreshListView.OnHeadRefreshListener() {
			public void onRefresh() {
				loadLocalData();
				tipNum = 0;
				titleTipsTv.setVisibility(View.GONE);
			}
		});
		
		// Row clicks do nothing; dispatching starts only from each row's 分配 button.
		adminDispatchListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		
		// 待配送订单list适配器
		adminDispatchAdapter = new DispatchOrderAdapter();
		adminDispatchListView.setAdapter(adminDispatchAdapter);
		
		// 附近配送员适配器
		deliveryDispatchAdapter = new DispatchDeliveryAdapter();
		// Both adapters must be set before the calls below, because loadLocalData, loadServerTime,
		// the message listener and startCountDown all use adminDispatchAdapter.
		deliveryDispatchListView.setAdapter(deliveryDispatchAdapter);
		
		// 程序第一次启动加载本地数据
		loadLocalData(); 
		// 加载服务器当前时间
		loadServerTime();
		// 注册socket传递的消息
		regO2OMessage();
		// 开始倒计时 更新列表
		startCountDown();        
	}
	
	/**
	 * 注册socket 消息事件 用于监听新消息
	 */
	private void regO2OMessage(){
		// Registered under this screen's TAG and removed again in onDestroy.
		listener = new MessageListener();
		listener.setModeAction(AdminDispatchActivity.TAG);
		listener.setListener(new MessageReceiver.IMessageListener() {
			public void receiver(Object messageBody, boolean isBeforeHandler) {
			// The body is cast to OrderTaskBean, and every view and list change is posted to the
			// main-thread handler.
			final OrderTaskBean orderTaskBean = (OrderTaskBean) messageBody;
				handler.post(new Runnable() {
					public void run() {
						if (MessageHandleTypeEnum.SOCKET_CATEGORY_O2O_READY_ASSIGNING_ORDER.getType() == orderTaskBean
								.getSocketCategory()) { // 新订单
							// The preference defaults to true; vibration and speech happen only
							// when it reads false.
							boolean isOpen = SharePreUtil
									.getBooleanToSharePreference(
											"O2O_SETTING_SWITCH", true); // 是否关闭播放声音
							if (!isOpen) {
								Vibrator vibrator = (Vibrator) application.getSystemService(Service.VIBRATOR_SERVICE); 
								vibrator.vibrate(200);  
								application.getTextToSpeech().toSpeech("您有新到未分配订单");
							}
							// Messages flagged isBeforeHandler still vibrate and speak, but do not
							// raise the badge count.
							if (!isBeforeHandler){
								tipNum += 1;
								titleTipsTv.setText(String.valueOf(tipNum));
								titleTipsTv.setVisibility(View.VISIBLE);
							}
						} else {
							// Reach and refuse messages are matched by waybill code, and the other
							// categories by delivery id; either value is compared with each row's
							// getDeliveryId.
							String deleteId="";
							if(orderTaskBean.getSocketCategory() == MessageHandleTypeEnum.SOCKET_CATEGORY_DELIVERY_O2O_REACH.getType()
									||orderTaskBean.getSocketCategory() == MessageHandleTypeEnum.SOCKET_CATEGORY_DELIVERY_O2O_REFUSE.getType())
								deleteId=orderTaskBean.getWaybillCode();
							else
								deleteId=orderTaskBean.getDeliveryId();
							// The list is null until loadLocalData has found at least one order,
							// and then nothing is removed.
							ArrayList<OrderDispatchTaskBean> dataList = adminDispatchAdapter.getOrderList();
							if (dataList != null) {
								OrderDispatchTaskBean deleteBean = null;
								// Only the first matching row is removed, because the loop breaks
								// on it.
								for (OrderDispatchTaskBean odt : dataList) {
									if (odt.getDeliveryId().equals(deleteId)){
										deleteBean = odt;
										break;
									}
								}
								if (deleteBean != null) {
									dataList.remove(deleteBean);
									adminDispatchAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				});
			}
		});
		application.getMessageReceiver().addMessageListener(listener);
		
	}
	
	/**
	 *  退出页面清空资源
	 */
	@Override
	protected void onDestroy() {
		// The countdown thread checks this flag only after its current one-minute sleep, so it can
		// still post one more startCountDown.
		isStartCountDown= false;
		// Unregisters the listener added in regO2OMessage so socket messages stop reaching this
		// screen.
		application.getMessageReceiver().removceMessageListener(listener);
		super.onDestroy();
		if (asyncImageLoader != null) {
			asyncImageLoader.free();
			asyncImageLoader = null;
		}
	}
	
	/**
	 * 加载附近的配送员
	 */
	private void loadDelivery(final String shopCode,final String customerCode) {
		// 初始化 http请求
		HttpRequestSetting setting = new HttpRequestSetting(
				"/o2o/getNearSenderInfos",
				new JDHttpRequest.IHttpTaskListener() {
					public void onStart() {

					}

					public void onProgress(int currProgress,
							int currDataLength, int maxDataLength) {

					}

					// An empty or missing result leaves the list empty, as the 分配 tap left it.
					public void onSuccess(HttpResponse response) {
						// The response's "data" array is turned back into a string and parsed by
						// gson into DeliverymanDTO objects.
						try {
							JSONArray arrayData = response.getJsonObject()
									.getJSONArray("data");
							final ArrayList<DeliverymanDTO> deliverymanList = gson
									.fromJson(
											arrayData.toString(),
											new TypeToken<List<DeliverymanDTO>>() {

											}.getType());
							if (deliverymanList != null && deliverymanList.size() > 0) {
								handler.post(new Runnable() {
									public void run() {
										deliveryDispatchAdapter.setNearByFriendBeans(deliverymanList);
										deliveryDispatchAdapter.notifyDataSetChanged();
									}
								});
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// This runs after parsing whether it succeeded or threw, and swaps the
						// loading panel for the list.
						handler.post(new Runnable() {
							public void run() {
								deliveryLoadingLayout.setVisibility(View.GONE);
								deliveryDispatchListView.setVisibility(View.VISIBLE);
							}
						});
					}

					public void onError(HttpError error) {
						// Error code 400 is treated as an expired session: open LoginActivity,
						// show a toast and close this screen.
						if (error.getErrorCode() == 400) {
							Intent intent = new Intent(
									AdminDispatchActivity.this,
									LoginActivity.class);
							startActivity(intent);
							CommonUtil.showToast(application, "会话失效,请重新登陆");
							finish();
						} else {
							handler.post(new Runnable() {
								public void run() {
									deliveryLoadingLayout.setVisibility(View.GONE);
									deliveryDispatchListView.setVisibility(View.VISIBLE);
								}
							});
						}
					}
				});
		// shopCode and customerCode come from the tapped order; ticket and clientVersion are added
		// only when the app and its user info exist.
		RequestParams rp = new RequestParams() ;
		rp.addParams("shopCode", shopCode);
		rp.addParams("customerCode", customerCode);
		
		// 用户登录成功后拿ticket
		if (JDSendApp.getInstance() != null
				&& JDSendApp.getInstance().getUserInfo() != null) {
			rp.addParams("ticket", JDSendApp
					.getInstance().getUserInfo().getTicket());
			// 添加客户端版本号
			rp.addParams("clientVersion",
					StatisticsReportUtil.getSoftwareVersionName());
		}
		setting.setRequestParams(rp);
		JDHttpRequest.addTask(setting);
	}
	
	/**
	 * 加载配送员头像图片
	 * 
	 * @param url
	 * @param imageView
	 */
	private void loadImage(String url, final ImageView imageView) {
		// The tag is set to the url first, so the callback can tell whether the ImageView was
		// rebound to another row before the image arrived.
		imageView.setTag(url);
		if (url == null || imageView == null) {
			return;
		}
		Drawable cachedImage = asyncImageLoader.loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						if (imageDrawable != null) {
							// A url that no longer matches the tag means the recycled view now
							// shows another deliveryman, so the image is dropped.
							if (!url.equals(imageView.getTag())) { // 判断tag是否被重用
								return;
							}
							Bitmap bmp = CommonUtil.drawable2Bitmap(
									AdminDispatchActivity.this, imageDrawable);
							// The image is scaled first and then given rounded corners with radius
							// 110.
							bmp = ImageHelper.getBitmapByPix(bmp,
									AdminDispatchActivity.this);
							Bitmap result = ImageHelper
									.getRoundedCornerBitmap(bmp,
											110);
							BitmapDrawable drawable = new BitmapDrawable(result);
							imageView.setBackgroundDrawable(drawable);
						}
					}
				});
		// A non-null return only makes the view visible here; the image itself is applied in the
		// callback.
		if (cachedImage != null) {
			imageView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 确定分配订单
	 * @param deliveryErp 
	 * @param deliveryId
	 */
	private void confirmDispatchOrder(String deliveryErp ,  String deliveryId){
		// Both values are required. Otherwise exactly one toast appears, and the delivery id is
		// checked first, so with both empty only "未选择订单" shows.
		if (!TextUtils.isEmpty(deliveryId) && !TextUtils.isEmpty(deliveryErp)) {
			// 将取消确定按钮设置不可点击
			cancelDeliveryBut.setEnabled(false);
			confirmDeliveryBut.setEnabled(false);
			deliveryLoadingTextview.setText("正在为您分配");
			deliveryLoadingLayout.setVisibility(View.VISIBLE);
			final OrderDispatchTaskBean selectOrderTask = this.selectOrderTask;
			// 初始化 http请求
			HttpRequestSetting setting = new HttpRequestSetting(
					"/mrd/forceRedispatch",
					new JDHttpRequest.IHttpTaskListener() {
						public void onStart() {

						}

						public void onProgress(int currProgress,
								int currDataLength, int maxDataLength) {

						}

						// On success the overlay and loading panel close and a toast is shown; the
						// order list is not changed here.
						public void onSuccess(HttpResponse response) {
							handler.post(new Runnable() {
								public void run() {
									hidedispatchDeliveryLayout();
									deliveryLoadingLayout
											.setVisibility(View.GONE);
									CommonUtil.showToast(application,
											"成功分配");
								}
							});
						}

						public void onError(final HttpError error) {
							if (error.getErrorCode() == 400) {
								Intent intent = new Intent(
										AdminDispatchActivity.this,
										LoginActivity.class);
								startActivity(intent);
								CommonUtil
										.showToast(application, "会话失效,请重新登陆");
								finish();
							} else {
								handler.post(new Runnable() {
									public void run() {
										hidedispatchDeliveryLayout();
										deliveryLoadingLayout
												.setVisibility(View.GONE);
										CommonUtil.showToast(application,
												error.getMessage());
									}
								});
							}
						}
					});
			RequestParams rParams = new RequestParams() ;
			// adminErp is the logged-in user's name, descErp is the chosen deliveryman and
			// deliveryIds carries the single selected order id.
			rParams.addParams("adminErp", application.getUserInfo().getName());
			rParams.addParams("descErp", deliveryErp);
			rParams.addParams("deliveryIds", deliveryId);
	
			// 用户登录成功后拿ticket
			if (JDSendApp.getInstance() != null
					&& JDSendApp.getInstance().getUserInfo() != null) {
				rParams.addParams("ticket", JDSendApp
						.getInstance().getUserInfo().getTicket());
				// 添加客户端版本号
				rParams.addParams("clientVersion",
						StatisticsReportUtil.getSoftwareVersionName());
			}
			setting.setRequestParams(rParams);
			JDHttpRequest.addTask(setting);
			// The selection is cleared as soon as the request is queued, before any response
			// arrives.
			this.selectOrderTask = null;
			selectDeliveryErp = "";
		}else if(TextUtils.isEmpty(deliveryId)){
			CommonUtil.showToast(this,"未选择订单");
		}
		else if(TextUtils.isEmpty(deliveryErp)){
			CommonUtil.showToast(this,"未选择配送员");
		}
	}
	
	/**
	 * 加载本地数据库数据到内存
	 */
	private void loadLocalData(){
	    // Queried with the same "admin-" key that onCreate used to mark orders read.
	    final ArrayList<OrderDispatchTaskBean> orderList=dbo2oOP.queryO2OAdminOrderList("admin-"+application.getUserInfo().getName());
	    if(orderList!=null && orderList.size()>0){
	    	// If the two preTimes fall strictly on both sides of currSystemTime, the earlier
	    	// preTime comes first. Otherwise aging 5 comes first, and preTime breaks ties. Example
	    	// with clock 1000: A(500, aging 1) and B(2000, aging 5) straddle the clock, so A comes
	    	// first. A(1500, aging 1) and B(2000, aging 5) do not, so B comes first. A preTime
	    	// equal to the clock does not count as straddling.
	    	Collections.sort(orderList, new Comparator<OrderDispatchTaskBean>(){
				public int compare(OrderDispatchTaskBean lhs,
						OrderDispatchTaskBean rhs) {
					long lngMinTime ;
					long lngMaxTime ;
					if (lhs.getPreTime() <= rhs.getPreTime()) {
						lngMinTime = lhs.getPreTime();
						lngMaxTime = rhs.getPreTime();
					} else {
						lngMinTime = rhs.getPreTime();
						lngMaxTime = lhs.getPreTime();
					}
					if (lngMinTime<currSystemTime && lngMaxTime>currSystemTime) {
						return Long.valueOf(lhs.getPreTime()).compareTo(rhs.getPreTime());
					} else {
						if(lhs.getAging() == rhs.getAging()){
							return Long.valueOf(lhs.getPreTime()).compareTo(rhs.getPreTime());
						}
						if(lhs.getAging() == 5){//时效为5的订单排在前面
							return -1;
						}else if(rhs.getAging() == 5){
							return 1;
						}else{
							return Long.valueOf(lhs.getPreTime()).compareTo(rhs.getPreTime());
						}
					}
				}
	    	});
	    	// The sorted list replaces the adapter's list through the handler, so the swap happens
	    	// on the main thread.
	    	handler.post(new Runnable() {
				
				@Override
				public void run() {
					adminDispatchAdapter.setOrderList(orderList);
		    		adminDispatchAdapter.notifyDataSetChanged();
				}
			});
	    	
	    }
	    else{
	    	// With no orders the adapter keeps whatever list it already had; only a toast is
	    	// shown.
	    	handler.post(new Runnable() {
				public void run() {
					CommonUtil.showToast(AdminDispatchActivity.this, "当前没有任何停滞的订单,请您放心");
				}
			});
	    }
	    // Runs in both cases, so the pull-to-refresh header always finishes.
	    handler.post(new Runnable() {
			@Override
			public void run() {
				//刷新完毕，下滑刷新数据控件回滚
				adminDispatchListView.onHeadRefreshComplete();
			}
		});
	}
	
	/**
	 * 重写按键响应事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while the overlay is visible hides only the overlay and does not pass the key to
		// super; unlike the cancel button, it does not clear the selection.
		if(keyCode == KeyEvent.KEYCODE_BACK && deliveryDispatchLayoutView.getVisibility() == View.VISIBLE )
		{
			hidedispatchDeliveryLayout();
			return false;
		}
		return super.onKeyDown(keyCode, event);
		
	}
	
	/**
	 * 隐藏配送员选择页面
	 */
	private void hidedispatchDeliveryLayout(){
		// The hide animation is attached first so it plays as the view goes to GONE.
		deliveryDispatchLayoutView.setAnimation(AnimationUtils.loadAnimation(application, R.anim.o2o_admin_dispatch_delivery_hide_anim));
		deliveryDispatchLayoutView.setVisibility(View.GONE);
	}
	
	
	/**
	 *  待分配订单列表适配器
	 */
	class DispatchOrderAdapter extends BaseAdapter{
		/**
		 * The same list object that the socket listener removes rows from; null until
		 * loadLocalData finds orders.
		 */
		ArrayList<OrderDispatchTaskBean> orderList = null;

		public int getCount() {
			return orderList == null ? 0 : orderList.size();
		}

		public ArrayList<OrderDispatchTaskBean> getOrderList() {
			return orderList;
		}

		public void setOrderList(ArrayList<OrderDispatchTaskBean> orderList) {
			this.orderList = orderList;
		}

		public OrderDispatchTaskBean getItem(int position) {
			return orderList == null ? null : orderList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Rows are recycled through CacheView. The countdown is preTime minus currSystemTime: for
		 * preTime 10:30 with the clock at 10:00, 1,800,000 ms goes to DateUtil.getStandardTime,
		 * and zero or less shows 已超时.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater
						.inflate(
								R.layout.o2o_admin_dispatch_listview_item,
								null);
				CacheView cacheView = new CacheView();
				cacheView.orderNumberTv = (TextView) convertView.findViewById(R.id.o2o_item_delivery_order_number_tv);
				cacheView.dispatchBut = (TextView) convertView.findViewById(R.id.o2o_order_admin_dispatch_but);
				cacheView.orderTimeTv = (TextView) convertView.findViewById(R.id.o2o_item_admin_dispatch_ordertime_tv);
				cacheView.countDownTv = (TextView) convertView.findViewById(R.id.o2o_item_delivery_time_left_tv);
				cacheView.oneHourTipTv = (TextView) convertView.findViewById(R.id.o2o_item_delivery_order_one_hour_tip_tv);
				cacheView.sendAddressTv = (TextView) convertView.findViewById(R.id.o2o_item_delivery_address_send_tv);
				cacheView.receiverAddressTv = (TextView) convertView.findViewById(R.id.o2o_item_delivery_address_receiver_tv);
				Typeface tf = FontUtil.getSIMYOU(AdminDispatchActivity.this);
				cacheView.dispatchBut.setTypeface(tf);
				convertView.setTag(cacheView);
			}
			final CacheView cacheView = (CacheView)convertView.getTag();
			// Not guarded for null, because getCount returns 0 when the list is null, so getView
			// is not called then.
			final OrderDispatchTaskBean orderTaskBean = orderList.get(position);
			cacheView.sendAddressTv.setText("发:" + CommonUtil.cutAddress(orderTaskBean.getSendAddress()));
			cacheView.receiverAddressTv.setText("收:" + CommonUtil.cutAddress(orderTaskBean.getReceiveAddress()));
			
			cacheView.orderNumberTv.setText("订单号 : "+ orderTaskBean.getOrderId());
			cacheView.orderTimeTv.setText("下单时间: "+DateUtil.parseDateFromLong(orderTaskBean.getOrderTime(),
					"yyyy-MM-dd HH:mm"));
			if((orderTaskBean.getPreTime() - currSystemTime) <= 0){
				cacheView.countDownTv.setText("剩时\n已超时");
			}else{
				cacheView.countDownTv.setText("剩时\n"+DateUtil.getStandardTime(orderTaskBean.getPreTime() - currSystemTime));
			}
		
			// Aging 5, the same value the sort puts first, shows the time-limit hint.
			if (5 != orderTaskBean.getAging()) {
				cacheView.oneHourTipTv.setVisibility(View.GONE);
			}
			else{
				cacheView.oneHourTipTv.setVisibility(View.VISIBLE);
			}
			
			// 分配按钮
			cacheView.dispatchBut.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The deliveryman list reaches the views only through handler posts, which run
					// after this click handler finishes, so the reset below cannot overwrite it.
					loadDelivery(orderTaskBean.getShopCode(), orderTaskBean.getCustomerCode());
					// The order is selected before any deliveryman loads, and the previous
					// deliveryman choice and list are cleared.
					selectOrderTask =  orderTaskBean;
					// The loading image's background must be an AnimationDrawable; it is set to
					// loop until the panel is hidden.
					AnimationDrawable loadingDrawable = (AnimationDrawable) deliveryLoadingIv.getBackground();
					loadingDrawable.setOneShot(false);
					loadingDrawable.start();
					selectDeliveryErp = "";
					deliveryDispatchAdapter.setNearByFriendBeans(null);
					deliveryDispatchAdapter.notifyDataSetChanged();
					cancelDeliveryBut.setEnabled(true);
					confirmDeliveryBut.setEnabled(true);
					deliveryLoadingTextview.setText("正在为您寻找配送员");
					deliveryLoadingLayout.setVisibility(View.VISIBLE);
					deliveryDispatchListView.setVisibility(View.GONE);
					deliveryDispatchLayoutView.setAnimation(AnimationUtils.loadAnimation(AdminDispatchActivity.this, R.anim.voice_alpha));
					deliveryDispatchLayoutView.setVisibility(View.VISIBLE);
				}
			});
			return convertView;
		}
		
		/**
		 * 布局样式类
		 *
		 */
		class CacheView {
			TextView orderNumberTv = null; // 订单编号
			TextView dispatchBut = null; //分配按钮
			TextView orderTimeTv = null; //下单时间
			TextView countDownTv = null; //倒计时
			TextView oneHourTipTv = null; //时效提示
			TextView sendAddressTv = null; //发件地址
			TextView receiverAddressTv = null; //收件地址 
		}
	}
	
	
	/**
	 * 配送员列表适配器
	 *
	 */
	class DispatchDeliveryAdapter extends BaseAdapter{
		/**
		 * Null until loadDelivery posts a non-empty result; each 分配 tap sets it back to null.
		 */
		ArrayList<DeliverymanDTO> nearByFriendBeans = null;

		@Override
		public int getCount() {
			return nearByFriendBeans == null ? 0 : nearByFriendBeans.size();
		}

		public ArrayList<DeliverymanDTO> getNearByFriendBeans() {
			return nearByFriendBeans;
		}

		public void setNearByFriendBeans(
				ArrayList<DeliverymanDTO> nearByFriendBeans) {
			this.nearByFriendBeans = nearByFriendBeans;
		}

		@Override
		public Object getItem(int position) {
			return nearByFriendBeans == null ? null : nearByFriendBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater
						.inflate(
								R.layout.o2o_admin_dispatch_delivery_listview_item,
								null);
				CacheView cacheView = new CacheView();
				cacheView.selectDeliveryCb = (CheckBox) convertView.findViewById(R.id.o2o_item_delivery_select_cb);
				cacheView.headerImage = (ImageView) convertView.findViewById(R.id.o2o_item_delivery_select_header_image);
				cacheView.nameTv = (TextView) convertView.findViewById(R.id.o2o_item_delivery_select_name);
				cacheView.distanceTv = (TextView) convertView.findViewById(R.id.o2o_item_delivery_select_distance_tv);
				cacheView.orderCountTv = (TextView) convertView.findViewById(R.id.o2o_item_delivery_select_order_count_tv);
				convertView.setTag(cacheView);
			}
			final DeliverymanDTO nearByFriendBean = nearByFriendBeans.get(position);
			final CacheView cacheView = (CacheView) convertView.getTag();
			cacheView.nameTv.setText(nearByFriendBean.getUserName());
			loadImage(nearByFriendBean.getPhoto(), cacheView.headerImage);
			// The distance is taken as kilometres: 0.35 shows "350米" and 1.5 shows "1.50公里". At 0
			// or less the text is not set here.
			if (nearByFriendBean.getDistance() > 0.0) {
				if(nearByFriendBean.getDistance() * 1000 < 1000){
					// The cast truncates, so 0.3456 km becomes 345 m.
					final int distance = (int)(nearByFriendBean.getDistance() * 1000);
					cacheView.distanceTv.setText("距离商家: "+distance+ "米");
				}else {
					cacheView.distanceTv.setText("距离商家: "+doubleFormat.format(nearByFriendBean.getDistance())+"公里");
				}
			}
			
			cacheView.orderCountTv.setText("待配送订单: "+nearByFriendBean.getToReceiveAmount());
			// The checkbox is derived from selectDeliveryErp on each bind, which allows only one
			// checked row.
			if(selectDeliveryErp.equals(nearByFriendBean.getUserErp()))
			{
				cacheView.selectDeliveryCb.setChecked(true);
			}
			else
			{
				cacheView.selectDeliveryCb.setChecked(false);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// notifyDataSetChanged rebinds every row from selectDeliveryErp, so tapping
					// the already selected row leaves it checked and checking another row unchecks
					// the old one.
					cacheView.selectDeliveryCb.setChecked(!cacheView.selectDeliveryCb.isChecked());
					selectDeliveryErp =nearByFriendBean.getUserErp();
					deliveryDispatchAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}
		
		/**
		 * 布局样式类
		 *
		 */
		class CacheView {
			CheckBox selectDeliveryCb = null; // 选择状态
			ImageView headerImage = null;
			TextView nameTv = null; // 用户名称
			TextView distanceTv = null; // 距离商家
			TextView orderCountTv= null; //订单数
		}
	}
	/**
	 * 倒计时线程,每隔1分钟刷新一次列表
	 *
	 */
	class TimeCountDown extends Thread{
		/**
		 * Each pass sleeps 60,000 ms and then posts a one-minute step. Exceptions are printed and
		 * the loop continues; only the cleared flag ends it.
		 */
		public void run(){
			while(isStartCountDown){
	    		try {
					sleep(60000);
					startCountDown();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
	    	}
		}
	}
	
	/**
	 * 加载服务器时间 与服务器的时间 同步
	 */
	@SuppressWarnings("deprecation")
	private void loadServerTime() {
		// 初始化 http请求
		HttpRequestSetting setting = new HttpRequestSetting(
				"/o2o/getO2OServerTime",
				new JDHttpRequest.IHttpTaskListener() {
					public void onStart() {

					}

					public void onProgress(int currProgress,
							int currDataLength, int maxDataLength) {

					}

					public void onSuccess(HttpResponse response) {
						try {
							// The server's "data" value in milliseconds replaces the local clock,
							// undoing any steps startCountDown made before it arrived.
							currSystemTime = response.getJsonObject().getLong("data");
							handler.post(new Runnable() {
								@Override
								public void run() {
									//由于本列表设置了定时刷新机制，只在初始化的时候查询服务器时间，时间不必再置空
									//如果为空 则时间显示都是用服务器1970年开始的计时
									adminDispatchAdapter.notifyDataSetChanged();
								}
							});
						} catch (JSONException e) {
							// If parsing fails the device time is used instead, and no list
							// refresh is posted in this branch.
							currSystemTime = System.currentTimeMillis();
							e.printStackTrace();
						}
						// 获取当前时间后开启 倒计时 启动计时线程
						TimeCountDown timeCountDown = new TimeCountDown();
						timeCountDown.start();
					}

					public void onError(HttpError error) {
						if (error.getErrorCode() == 400) {
							Intent intent = new Intent(
									AdminDispatchActivity.this,
									LoginActivity.class);
							startActivity(intent);
							CommonUtil.showToast(application, "会话失效,请重新登陆");
							finish();
						} else {
							//如果发生异常则获取当前时间为 服务器当前时间
							currSystemTime = System.currentTimeMillis();
							handler.post(new Runnable(){
								@Override
								public void run() {
									adminDispatchAdapter.notifyDataSetChanged();
								}
								
							});
							// 获取当前时间后开启 倒计时 启动计时线程
							TimeCountDown timeCountDown = new TimeCountDown();
							timeCountDown.start();
						}
					}
				});
		RequestParams rp = new RequestParams() ;
		// 用户登录成功后拿ticket
		if (JDSendApp.getInstance() != null
				&& JDSendApp.getInstance().getUserInfo() != null) {
			rp.addParams("ticket", JDSendApp
					.getInstance().getUserInfo().getTicket());
			// 添加客户端版本号
			rp.addParams("clientVersion",
					StatisticsReportUtil.getSoftwareVersionName());
		}
		setting.setRequestParams(rp);
		JDHttpRequest.addTask(setting);
	}
	
	/**
	 * 开始倒计时
	 */
	private void startCountDown(){
		// Each call adds 60,000 ms instead of reading the device clock. onCreate calls it once
		// right away, so a device time of 10:00:00 becomes 10:01:00 until the server time arrives
		// and replaces it.
		handler.post(new Runnable() {
			public void run() {
				// 待分配订单每次刷新更新1分钟
				currSystemTime = currSystemTime + 60 * 1000;
				adminDispatchAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Timestamp 与 yyyy-MM-dd HH:mm:ss 格式字符串互相转换
	 *
	 */
	class TimestampTypeAdapter implements JsonSerializer<Timestamp>, JsonDeserializer<Timestamp> {
		/**
		 * The same pattern is used in both directions, with 24-hour HH.
		 */
		private final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		public JsonElement serialize(Timestamp ts, Type t, JsonSerializationContext jsc) {
			// Formats from the timestamp's millisecond value.
			String dfString = format.format(new Date(ts.getTime()));
			return new JsonPrimitive(dfString);
		}

		public Timestamp deserialize(JsonElement json, Type t, JsonDeserializationContext jsc) throws JsonParseException {
			// Anything other than a primitive, such as an object or array, is rejected.
			if (!(json instanceof JsonPrimitive)) {
				throw new JsonParseException("The date should be a string value");
			}
			try {
				// A string that does not match the pattern is wrapped in a JsonParseException,
				// which gson passes to its caller; in loadDelivery the general catch handles it.
				Date date = format.parse(json.getAsString());
				return new Timestamp(date.getTime());
			} catch (ParseException e) {
				throw new JsonParseException(e);
			}
		}
	}
	
}
