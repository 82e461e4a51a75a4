/*
 * Shows a courier's unfinished orders on two swipeable tabs, one for status 2 and one for status
 * 3, and lets the courier cancel recent orders or phone the sender or receiver. onCreate asks the
 * server for its clock and for the order list. It then builds the pager, whose two pages each hold
 * a pull-to-refresh list backed by an OrdersMyAdapter. The order reply is sorted, split by status
 * into two shared lists, and handed to those adapters. The clock value is moved forward once a
 * minute by a MyCount timer, so each row's remaining-time label can be redrawn without a new
 * request.
 */
package com.jd.mrd.delivery.page;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ja.analytics.MobJaAgent;
import com.jd.mrd.common.http.HttpError;
import com.jd.mrd.common.http.HttpRequestSetting;
import com.jd.mrd.common.http.HttpResponse;
import com.jd.mrd.common.http.JDHttpRequest;
import com.jd.mrd.common.http.RequestParams;
import com.jd.mrd.common.util.DateUtil;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.entity.OrderTaskDTO2;
import com.jd.mrd.delivery.http.StatisticsReportUtil;
import com.jd.mrd.delivery.util.CommonUtil;
import com.jd.mrd.delivery.util.FontUtil;
import com.jd.mrd.delivery.util.MapHelp;
import com.jd.mrd.delivery.view.LoadingDialog;
import com.jd.mrd.delivery.view.PullToRefreshListView;
import com.jd.mrd.delivery.view.SlidePagerSwitch;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GrabordersActivity extends BaseActivity {
	/**
	 * The activity's inflater, set in onCreate; OrdersMyAdapter.getView inflates rows with this
	 * one, not with the pager adapter's own inflater field.
	 */
	private LayoutInflater inflater = null;
	private Handler handler = new Handler();
	private Gson gson = new Gson();
	/**
	 * Per-minute timer, created once after the first successful order load and cancelled in
	 * onDestroy.
	 */
	private MyCount myCount = null;
	private SharedPreferences sp = null;
	/**
	 * Full-screen overlay that offers the choice between a mobile and a landline number; callPhone
	 * shows it and any tap on it hides it.
	 */
	private View phoneFillLayout = null;
	private View loadingView = null;

	/**
	 * Orders with status 2 (first tab). After the first load these same list objects are held by
	 * the adapters, so clearing or removing from them changes what the lists show.
	 */
	private ArrayList<OrderTaskDTO2> noGetProductList = new ArrayList<OrderTaskDTO2>();
	/**
	 * Orders with status 3 (second tab), shared with pendingDeliveryAdapter in the same way.
	 */
	private ArrayList<OrderTaskDTO2> pendingDeliveryList = new ArrayList<OrderTaskDTO2>();
	/**
	 * The tab title view now drawn in the highlight colour; selectToItem turns it back to white
	 * before highlighting the next one.
	 */
	private View slidePagerSwitchlastSelectView = null;

	/**
	 * Index of the visible page; the item-click listener uses it to pick which adapter a tapped
	 * row comes from.
	 */
	private int currSelectIndex = 0;

	/**
	 * Starts as the device clock in onCreate, is replaced by the server value when that arrives,
	 * and gains one minute per MyCount tick; the sort comparator and every row's remaining-time
	 * label read it.
	 */
	private long currSystemTime = 0l; // 系统当前时间,从服务器上同步
	private PullToRefreshListView orderList = null; // 订单列表
	private ViewPager viewPager = null;
	private O2OPageAdapter o2oPageAdapter = null;
	private SlidePagerSwitch slidePagerSwitch = null;
	private AssetManager assetManager = null;
	private HttpRequestSetting getOrderSetting = null;
	private JDSendApp mainApplication;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graborders_activity_layout);
		View rootView = getWindow().getDecorView();
		rootView.setBackgroundDrawable(JDSendApp.getInstance().getAllPageBgBitmap()); // 主页面背景
		// 设置全局背景
		mainApplication = (JDSendApp) getApplication();
		this.assetManager = this.getAssets();
		// Device time is used until the server time arrives, so rows drawn earlier still get a
		// remaining time.
		this.currSystemTime = System.currentTimeMillis();

		// Private preferences file where each successful order reply is stored as raw JSON under
		// "grabOrderArray".
		sp = getSharedPreferences("graborder", Context.MODE_PRIVATE);

		MobJaAgent.onEvent(this, "GrabordersActivity");// 埋点

		phoneFillLayout = findViewById(R.id.graborders_phone_fill_layout);
		loadingView = findViewById(R.id.loading_rlayout);
		// A clickable view consumes touches, so taps on the loading layer don't reach the views
		// beneath it.
		loadingView.setClickable(true);
		phoneFillLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneFillLayout.setVisibility(View.GONE);
			}
		});

		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("待配送订单");
		// 左侧返回按钮
		Button leftMenuButton = (Button) findViewById(R.id.title_left_button);
		leftMenuButton.setVisibility(View.VISIBLE);

		leftMenuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The order of the three calls matters: both requests post their UI updates through the
		// handler, and those runnables use o2oPageAdapter, which initWindow creates before
		// onCreate returns.
		this.inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadServerTime(); // 加载服务器时间
		initWindow();
		getOrderInfo(null, true); // 获取订单信息
	}

	// 从List中删除项
	private void deleteItem(String deliveryId) {
		// 如果在待接货列表中删除
		OrderTaskDTO2 deleteOrder = null;
		// Only the first order with a matching deliveryId is removed from each list; getDeliveryId
		// must not return null here.
		for (OrderTaskDTO2 orderTaskDTO2 : noGetProductList) {
			if (orderTaskDTO2.getDeliveryId().equals(deliveryId)) {
				deleteOrder = orderTaskDTO2;
				break;
			}
		}
		if (deleteOrder != null) {
			noGetProductList.remove(deleteOrder);
		}
		// 如果在待送货列表中删除
		deleteOrder = null;
		for (OrderTaskDTO2 orderTaskDTO2 : pendingDeliveryList) {
			if (orderTaskDTO2.getDeliveryId().equals(deliveryId)) {
				deleteOrder = orderTaskDTO2;
				break;
			}
		}
		if (deleteOrder != null) {
			pendingDeliveryList.remove(deleteOrder);
		}

		// The adapters hold these same list objects, so a notify is enough to redraw both tabs
		// without a new request.
		handler.post(new Runnable() {

			@Override
			public void run() {
				o2oPageAdapter.getNoGetProductAdapter().notifyDataSetChanged();
				o2oPageAdapter.getPendingDeliveryAdapter().notifyDataSetChanged();
			}
		});
	}

	/**
	 * 取消订单
	 * 
	 * @param deliveryId
	 */
	private void cancelOrder(final String deliveryId, String orderID) {
		// Posts deliveryId, an empty reason, orderId and the user's name as erpid to
		// "/mrd/redistribute". A success toasts and drops the order from the local lists instead
		// of reloading from the server.
		HttpRequestSetting setting = new HttpRequestSetting("/mrd/redistribute", new JDHttpRequest.IHttpTaskListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(HttpResponse httpResponse) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						CommonUtil.showToast(getApplicationContext(), "成功取消");
						deleteItem(deliveryId);
					}
				});
			}

			@Override
			public void onProgress(int currProgress, int currDataLength, int maxDataLength) {

			}

			@Override
			public void onError(HttpError httpError) {
				// Code 400 is treated as an expired session: the login screen opens and this
				// activity closes.
				if (httpError.getErrorCode() == 400) {
					Intent intent = new Intent(GrabordersActivity.this, LoginActivity.class);
					startActivity(intent);
					CommonUtil.showToast(GrabordersActivity.this, "会话失效,请重新登陆");
					finish();
				} else if (httpError.getErrorCode() == -100) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							CommonUtil.showToast(getApplicationContext(), "管理员分配给您的订单不能取消");
						}
					});
				} else {
					handler.post(new Runnable() {

						@Override
						public void run() {
							CommonUtil.showToast(getApplicationContext(), "取消失败");
						}
					});
				}
			}
		});
		RequestParams rParams = new RequestParams();
		rParams.addParams("deliveryId", deliveryId);
		rParams.addParams("reason", "");
		rParams.addParams("orderId", orderID);
		// getUserInfo() must be non-null here; ticket and clientVersion are added only when the
		// app instance and user info exist.
		rParams.addParams("erpid", mainApplication.getUserInfo().getName().toString());
		if (JDSendApp.getInstance() != null && JDSendApp.getInstance().getUserInfo() != null) {
			rParams.addParams("ticket", JDSendApp.getInstance().getUserInfo().getTicket());
			rParams.addParams("clientVersion", StatisticsReportUtil.getSoftwareVersionName());
		}
		setting.setRequestParams(rParams);
		JDHttpRequest.addTask(setting);
	}

	// 初始化窗口
	private void initWindow() {
		viewPager = (ViewPager) this.findViewById(R.id.o2o_order_viewpage);
		// Both pages inflate the same list layout; which adapter each gets is decided by page
		// index inside O2OPageAdapter.
		o2oPageAdapter = new O2OPageAdapter(GrabordersActivity.this, new int[] {
				R.layout.o2o_view_page_item_listview,
				R.layout.o2o_view_page_item_listview });
		viewPager.setAdapter(o2oPageAdapter);
		// Swiping keeps the tab highlight and currSelectIndex in step with the page but does not
		// reload, unlike a tab tap.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				slidePagerSwitch.select(index);
				currSelectIndex = index;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		LinearLayout titleLayout = (LinearLayout) this.findViewById(R.id.o2o_order_tabtitle_layout_content);
		View moveView = this.findViewById(R.id.o2o_order_slide_cursor);
		// Builds one title view per string, in order, so index 0 is "待接货" and index 1 is "待送货",
		// matching pager pages 0 and 1.
		slidePagerSwitch = new SlidePagerSwitch(this, R.layout.o2o_title_item_layout, new String[] { "待接货", "待送货" },
				titleLayout, moveView, new SlidePagerSwitch.SelectListener() {

					@Override
					public void generateView(final View view, final String title, final int index, final SlidePagerSwitch slidePagerSwitch) {
						TextView titleView = (TextView) view.findViewById(R.id.o2o_title_item_tv);
						// generateView runs for every tab, and only index 0 starts highlighted and
						// recorded as the last selection, so the first tab looks selected before
						// any tap.
						if (index == 0) {// 默认选中第一项
							titleView.setTextColor(Color.parseColor("#ff9c43"));
							slidePagerSwitchlastSelectView = view;
						}
						TextView titleTipView = (TextView) view.findViewById(R.id.o2o_title_item_new_message_tips);
						titleTipView.setVisibility(View.GONE);
						titleView.setText(title);
						view.setBackgroundColor(Color.parseColor("#99404040"));
						// A tab tap moves the pager, highlights the tab, and reloads the orders
						// with the loading dialog shown.
						view.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								viewPager.setCurrentItem(index, true);
								slidePagerSwitch.select(index);
								currSelectIndex = index;
								getOrderInfo(null, true);
							}
						});
					}

					@Override
					public void selectToItem(View view) {
						if (slidePagerSwitchlastSelectView != null) {
							TextView titleView = (TextView) slidePagerSwitchlastSelectView.findViewById(R.id.o2o_title_item_tv);
							titleView.setTextColor(Color.WHITE);
						}
						slidePagerSwitchlastSelectView = view;
						TextView titleView = (TextView) view.findViewById(R.id.o2o_title_item_tv);
						titleView.setTextColor(Color.parseColor("#ff9c43"));

					}
				});
	}

	// 加载服务器时间,承诺时间需要用到服务器开始计时
	private void loadServerTime() {
		// Fetches the server's current time in milliseconds from the reply's "data" field;
		// remaining times and the sort are computed against this value.
		HttpRequestSetting setting = new HttpRequestSetting("/o2o/getO2OServerTime", new JDHttpRequest.IHttpTaskListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(HttpResponse httpResponse) {
				try {
					// On success, both lists are redrawn so the remaining-time labels use the
					// server clock.
					currSystemTime = httpResponse.getJsonObject().getLong("data");
					handler.post(new Runnable() {

						@Override
						public void run() {
							o2oPageAdapter.getNoGetProductAdapter().notifyDataSetChanged();
							o2oPageAdapter.getPendingDeliveryAdapter().notifyDataSetChanged();
						}
					});
				} catch (JSONException e) {
					// A reply without a usable "data" long falls back to the device clock; in this
					// branch no redraw is posted.
					currSystemTime = System.currentTimeMillis();
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onProgress(int currProgress, int currDataLength, int maxDataLength) {

			}

			@Override
			public void onError(HttpError httpError) {
				// Any network or server error also falls back to the device clock, then redraws
				// both lists.
				currSystemTime = System.currentTimeMillis();
				handler.post(new Runnable() {

					@Override
					public void run() {
						o2oPageAdapter.getNoGetProductAdapter().notifyDataSetChanged();
						o2oPageAdapter.getPendingDeliveryAdapter().notifyDataSetChanged();
					}
				});
			}
		});

		RequestParams rParams = new RequestParams();
		if (JDSendApp.getInstance() != null && JDSendApp.getInstance().getUserInfo() != null) {
			rParams.addParams("ticket", JDSendApp.getInstance().getUserInfo().getTicket());
			rParams.addParams("clientVersion", StatisticsReportUtil.getSoftwareVersionName());
		}
		setting.setRequestParams(rParams);
		JDHttpRequest.addTask(setting);
	}

	/**
	 * 获取订单信息
	 * 
	 * @param pullView
	 */
	private void getOrderInfo(final PullToRefreshListView pullView, final boolean isshowLoadingView) {
		// Pull-to-refresh passes false, so the list header is the only indicator; first load and
		// tab taps pass true.
		if (isshowLoadingView) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					LoadingDialog.show(GrabordersActivity.this);
				}
			});
		}
		// The stored setting doubles as an in-flight marker. It is reset to null on success and on
		// non-400 errors, so a call made while a request is pending queues nothing new: that
		// request's answer completes every list's pull header and closes the loading dialog.
		if (getOrderSetting == null) {
			this.getOrderSetting = new HttpRequestSetting("/o2o/getUnfinishOrderList", new JDHttpRequest.IHttpTaskListener() {

				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(HttpResponse httpResponse) {
					// Cleared before parsing so any later call can send a new request, even if
					// this reply fails to parse.
					getOrderSetting = null;
					try {
						// If the activity is closing, this returns before the lists, dialog or
						// headers are touched.
						if (GrabordersActivity.this.isFinishing()) {
							return;
						}
						JSONArray orderArray = httpResponse.getJsonObject().getJSONArray("data");
						// 保存待接货界面数据至sharepreferences
						sp.edit().putString("grabOrderArray", orderArray.toString()).commit();
						// The TypeToken gives Gson the generic List<OrderTaskDTO2> type, so the
						// array maps to typed objects rather than raw maps.
						List<OrderTaskDTO2> orderTaskDTOList = gson.fromJson(orderArray.toString(), new TypeToken<List<OrderTaskDTO2>>() {
						}.getType());
						// A null or empty result empties both lists and shows a toast.
						noGetProductList.clear();
						pendingDeliveryList.clear();
						if (orderTaskDTOList != null && orderTaskDTOList.size() > 0) {
							// The sort runs on the whole reply before the split by status, so each
							// tab keeps this order.
							Collections.sort(orderTaskDTOList, new Comparator<OrderTaskDTO2>() {

								@Override
								public int compare(OrderTaskDTO2 lhs, OrderTaskDTO2 rhs) {

									int res = 0;
									long lngMinTime = 0;
									long lngMaxTime = 0;

									// lngMinTime and lngMaxTime are the earlier and later of the
									// two promised times, whichever side they come from.
									if (lhs.getPreTime() <= rhs.getPreTime()) {

										lngMinTime = lhs.getPreTime();
										lngMaxTime = rhs.getPreTime();
									} else {
										lngMinTime = rhs.getPreTime();
										lngMaxTime = lhs.getPreTime();
									}
									// When the current time lies strictly between the two promised
									// times, one order is overdue and the other isn't, so the
									// earlier one wins whatever its aging. Example: now 100, lhs
									// preTime 50 aging 1, rhs preTime 150 aging 5 gives res -1, so
									// lhs comes first. With lhs preTime 120 aging 1 and rhs 150
									// aging 5, both are ahead of now, so the aging-5 rule returns
									// 1 and rhs comes first.
									if (lngMinTime < currSystemTime && lngMaxTime > currSystemTime) {
										res = Long.valueOf(lhs.getPreTime()).compareTo(Long.valueOf(rhs.getPreTime()));
									} else if (lhs.getAging() == rhs.getAging()) { // 件效相同,按预计送货时间升序排列
										res = Long.valueOf(lhs.getPreTime()).compareTo(Long.valueOf(rhs.getPreTime()));
									} else if (lhs.getAging() == 5) { // 如果左面的是一小时达商品,则排在前面
										res = -1;
									} else if (rhs.getAging() == 5) { // 如果右面的是一小时达商品,则排在前面
										res = 1;
									} else { // 其他情况按预计送货时间升序排列
										res = Long.valueOf(lhs.getPreTime()).compareTo(Long.valueOf(rhs.getPreTime()));
									}

									return res;

								}
							});
							// 分类
							for (OrderTaskDTO2 orderTask : orderTaskDTOList) {
								// 待接货
								if (orderTask.getStatusId() == 2) {
									noGetProductList.add(orderTask);
								} else if (orderTask.getStatusId() == 3) {
									pendingDeliveryList.add(orderTask);
								}
							}
							// The lists now hold the sorted reply split by status 2 and 3; orders
							// with any other status are in neither. Handing over the list objects
							// themselves lets later clears and deleteItem removals show up through
							// a plain notify.
							handler.post(new Runnable() {

								@Override
								public void run() {
									o2oPageAdapter.getNoGetProductAdapter().setGrabOrdersAdapter(noGetProductList);
									o2oPageAdapter.getPendingDeliveryAdapter().setGrabOrdersAdapter(pendingDeliveryList);
									o2oPageAdapter.getNoGetProductAdapter().notifyDataSetChanged();
									o2oPageAdapter.getPendingDeliveryAdapter().notifyDataSetChanged();
								}
							});
						} else {
							handler.post(new Runnable() {

								@Override
								public void run() {
									o2oPageAdapter.getNoGetProductAdapter().notifyDataSetChanged();
									o2oPageAdapter.getPendingDeliveryAdapter().notifyDataSetChanged();
									CommonUtil.showToast(GrabordersActivity.this, "您当前没有订单");
								}
							});
						}

						// Posted so the check and the creation run on the handler's thread. Only
						// the first successful load starts the timer, and later loads reuse it.
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (myCount == null) {
									// 1000 * 3600 * 24 = 86,400,000 ms, one day, which still fits
									// in an int; ticks come every 60,000 ms.
									myCount = new MyCount(1000 * 3600 * 24, 1000 * 60);
									myCount.start();
								}
							}
						});

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// These two posts are outside the try, so they also run after a JSONException.
					// Every page's pull header is completed, not just the one that triggered the
					// refresh.
					handler.post(new Runnable() {

						@Override
						public void run() {
							for (int i = 0; i < o2oPageAdapter.getCount(); i++) {
								((PullToRefreshListView) o2oPageAdapter.getItemView(i).findViewById(R.id.o2o_order_listview)).onHeadRefreshComplete();
							}
						}
					});
					handler.post(new Runnable() {

						@Override
						public void run() {
							LoadingDialog.dismiss(GrabordersActivity.this);
						}
					});
				}

				@Override
				public void onProgress(int currProgress, int currDataLength, int maxDataLength) {

				}

				@Override
				public void onError(HttpError httpError) {
					// As in cancelOrder, 400 sends the user to login. On this path getOrderSetting
					// is not reset.
					if (httpError.getErrorCode() == 400) {
						Intent intent = new Intent(GrabordersActivity.this, LoginActivity.class);
						startActivity(intent);
						CommonUtil.showToast(GrabordersActivity.this, "会话失效,请重新登陆");
						finish();
					} else {
						handler.post(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.dismiss(GrabordersActivity.this);
							}
						});
						// Reset so the next pull or tab tap can send a new request after a
						// failure.
						getOrderSetting = null;
						if (!GrabordersActivity.this.isFinishing()) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									CommonUtil.showToastLong(GrabordersActivity.this, "连接超时,请稍后再试", R.drawable.exclamation_icon);
								}
							});
							handler.post(new Runnable() {

								@Override
								public void run() {
									for (int i = 0; i < o2oPageAdapter.getCount(); i++) {
										((PullToRefreshListView) o2oPageAdapter.getItemView(i).findViewById(R.id.o2o_order_listview)).onHeadRefreshComplete();
									}
								}
							});
						}
					}
				}
			});

			// The request is queued only when user info exists, and it sends the user's name as
			// erpid.
			if (mainApplication.getUserInfo() != null) {
				RequestParams rParams = new RequestParams();
				rParams.addParams("erpid", mainApplication.getUserInfo().getName().toString());
				if (JDSendApp.getInstance() != null && JDSendApp.getInstance().getUserInfo() != null) {
					rParams.addParams("ticket", JDSendApp.getInstance().getUserInfo().getTicket());
					rParams.addParams("clientVersion", StatisticsReportUtil.getSoftwareVersionName());
				}
				this.getOrderSetting.setRequestParams(rParams);
				JDHttpRequest.addTask(getOrderSetting);
			}
		}
	}

	/**
	 * Each tick moves the shared clock forward one minute and redraws both lists, so the
	 * remaining-time labels count down without new requests. onFinish does nothing, so updates
	 * stop a day after start.
	 */
	public class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The clock moves by a fixed 60,000 ms per tick rather than being read again from the
			// device or server.
			currSystemTime = currSystemTime + (1000 * 60);
			handler.post(new Runnable() {

				@Override
				public void run() {
					o2oPageAdapter.getNoGetProductAdapter().notifyDataSetChanged();
					o2oPageAdapter.getPendingDeliveryAdapter().notifyDataSetChanged();
				}
			});

		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further ticks from posting redraws for a destroyed activity.
		if (myCount != null) {
			myCount.cancel();
			myCount = null;
		}
		super.onDestroy();
	}

	/**
	 * 
	 * @param view
	 *            通过View设置事件监听，点击发送
	 * 
	 * @param mobile
	 *            手机号
	 * @param tel
	 *            座机号
	 */
	private void callPhone(View view, final String mobile, final String tel) {
		// The four branches cover both numbers present, neither present, only tel, or only mobile.
		// Example: mobile "" and tel set fails the first two tests and lands in the third, which
		// calls tel directly. The listener is replaced on every call, so a recycled row never
		// keeps an older order's numbers.
		if (!TextUtils.isEmpty(tel) && !TextUtils.isEmpty(mobile)) {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// With both numbers present, the chooser overlay is filled and its two options
					// rebound on each tap, so they always dial this order's numbers.
					phoneFillLayout.setVisibility(View.VISIBLE);
					View phoneView = findViewById(R.id.graborders_phone_select_layout);
					View mobileLayout = findViewById(R.id.graborders_phone_select_mobile_layout);
					View telLayout = findViewById(R.id.graborders_phone_select_tel_layout);
					mobileLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							phoneFillLayout.setVisibility(View.GONE);
							MobJaAgent.onEvent(GrabordersActivity.this, "Businessphone");
							// ACTION_CALL starts the call directly rather than opening the dialer,
							// and it needs the call-phone permission.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
							startActivity(intent);
						}
					});
					telLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							phoneFillLayout.setVisibility(View.GONE);
							MobJaAgent.onEvent(GrabordersActivity.this, "Businessphone");
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
							startActivity(intent);
						}
					});
					TextView mobileTv = (TextView) phoneView.findViewById(R.id.graborders_phone_select_mobile_tv);
					TextView telTv = (TextView) phoneView.findViewById(R.id.graborders_phone_select_tel_tv);
					mobileTv.setText(mobile);
					telTv.setText(tel);
				}
			});
		} else if (TextUtils.isEmpty(tel) && TextUtils.isEmpty(mobile)) {
			// With no number at all, the tap only shows a toast.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					CommonUtil.showToast(GrabordersActivity.this, "额,Ta没填电话");
				}
			});
		} else if (!TextUtils.isEmpty(tel)) {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					MobJaAgent.onEvent(GrabordersActivity.this, "Businessphone");
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
					startActivity(intent);
				}
			});
		} else if (!TextUtils.isEmpty(mobile)) {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					MobJaAgent.onEvent(GrabordersActivity.this, "Businessphone");
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
					startActivity(intent);
				}
			});
		}

	}

	/**
	 * Inflates every page once in the constructor and keeps them in pageViews. instantiateItem and
	 * destroyItem only attach and detach those same views, so each list and its adapter survive
	 * being swiped away.
	 */
	class O2OPageAdapter extends PagerAdapter {
		private int resIds[];
		private Context context = null;
		private LayoutInflater inflater = null;
		private View pageViews[] = null;

		private OrdersMyAdapter noGetProductAdapter = new OrdersMyAdapter();
		private OrdersMyAdapter pendingDeliveryAdapter = new OrdersMyAdapter();

		public O2OPageAdapter(Context context, int resIds[]) {
			this.resIds = resIds;
			this.context = context;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			pageViews = new View[resIds.length];
			for (int i = 0; i < resIds.length; i++) {
				// A null parent means the page is inflated without layout params from a container;
				// the pager supplies them when instantiateItem adds it.
				pageViews[i] = this.inflater.inflate(resIds[i], null);
				// 待接货、待送货
				final PullToRefreshListView o2oListView = (PullToRefreshListView) pageViews[i].findViewById(R.id.o2o_order_listview);
				o2oListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						OrderTaskDTO2 orderTaskDTO2 = null;

						// 列表带下拉刷新头部,位置需减1
						if (currSelectIndex == 0) {
							// The list is chosen by currSelectIndex rather than by which page's
							// list was tapped, so it relies on that index matching the visible
							// page. The minus one skips the header row.
							orderTaskDTO2 = noGetProductAdapter.getItem(position - 1);
						} else {
							orderTaskDTO2 = pendingDeliveryAdapter.getItem(position - 1);
						}
						Intent intent = new Intent();
						intent.putExtra("DeliveryId", orderTaskDTO2.getDeliveryId()); // 运单号
						intent.setClass(GrabordersActivity.this, OrderDetailActivity.class);
						startActivity(intent);
					}
				});
				// Pull-to-refresh reloads both tabs, not just the pulled one, and shows no loading
				// dialog.
				o2oListView.setonRefreshListener(new PullToRefreshListView.OnHeadRefreshListener() {

					@Override
					public void onRefresh() {
						getOrderInfo(o2oListView,false);
					}
				});
				// Page 0 gets the status-2 adapter and page 1 the status-3 adapter, matching the
				// tab titles' order.
				if (i == 0) {
					o2oListView.setAdapter(noGetProductAdapter);
				} else {
					o2oListView.setAdapter(pendingDeliveryAdapter);
				}
			}
		}

		public OrdersMyAdapter getNoGetProductAdapter() {
			return noGetProductAdapter;
		}

		public void setNoGetProductAdapter(OrdersMyAdapter noGetProductAdapter) {
			this.noGetProductAdapter = noGetProductAdapter;
		}

		public OrdersMyAdapter getPendingDeliveryAdapter() {
			return pendingDeliveryAdapter;
		}

		public void setPendingDeliveryAdapter(OrdersMyAdapter pendingDeliveryAdapter) {
			this.pendingDeliveryAdapter = pendingDeliveryAdapter;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returns the cached view itself as the page key, which is why isViewFromObject can
			// compare by identity.
			View itemView = pageViews[position];
			container.addView(itemView);
			return itemView;
		}

		public View getItemView(int position) {
			return pageViews[position];
		}

		@Override
		public int getCount() {
			return pageViews.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews[position]);
		}
	}

	/**
	 * 主页面适配
	 */
	public class OrdersMyAdapter extends BaseAdapter {
		/**
		 * Stays null until the first successful order load hands in one of the activity's shared
		 * lists; getCount reports 0 meanwhile, so getItem and getView are not called on it.
		 */
		private List<OrderTaskDTO2> grabOrdersAdapterList = null;

		@Override
		public int getCount() {
			return grabOrdersAdapterList == null ? 0 : grabOrdersAdapterList.size();
		}

		public List<OrderTaskDTO2> getGrabOrdersAdapter() {
			return grabOrdersAdapterList;
		}

		public void setGrabOrdersAdapter(List<OrderTaskDTO2> grabOrdersAdapter) {
			this.grabOrdersAdapterList = grabOrdersAdapter;
		}

		@Override
		public OrderTaskDTO2 getItem(int position) {
			// No bounds or null check: callers must pass a position already adjusted for the
			// header row.
			return grabOrdersAdapterList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled: child lookups and font setup happen only when a new row is
			// inflated, and the CacheView tag carries the looked-up views to later binds.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.o2o_activity_order_listview_item, null);
				final CacheView cacheView = new CacheView();
				Typeface tf = FontUtil.getSIMYOU(GrabordersActivity.this);
				cacheView.orderNumberTv = (TextView) convertView.findViewById(R.id.o2o_item_delivery_order_number_tv);
				cacheView.addressSendTv = (TextView) convertView.findViewById(R.id.o2o_item_delivery_address_send_tv);
				cacheView.addressReceiverTv = (TextView) convertView.findViewById(R.id.o2o_item_delivery_address_receiver_tv);
				cacheView.cancelBut = convertView.findViewById(R.id.o2o_order_delivery_cancel_layout);
				cacheView.sendPhoneBut = convertView.findViewById(R.id.o2o_order_delivery_send_phone_layout);
				cacheView.receiverPhoneBut = convertView.findViewById(R.id.o2o_order_delivery_receiver_phone_layout);
				cacheView.oneHourTipIv = convertView.findViewById(R.id.o2o_item_delivery_order_one_hour_tip_tv);
				cacheView.agreementTimeTv = (TextView) convertView.findViewById(R.id.o2o_item_agreement_time_tv);
				TextView cancelTv = (TextView) convertView.findViewById(R.id.o2o_order_delivery_cancel_but);
				TextView sendPhoneTv = (TextView) convertView.findViewById(R.id.o2o_order_delivery_send_phone_but);
				TextView receiverPhoneTv = (TextView) convertView.findViewById(R.id.o2o_order_delivery_receiver_phone_but);

				cacheView.deliveryTimeTv = (TextView) convertView.findViewById(R.id.o2o_item_delivery_time_left_tv);

				cancelTv.setTypeface(tf);
				sendPhoneTv.setTypeface(tf);
				receiverPhoneTv.setTypeface(tf);

				convertView.setTag(cacheView);
			}
			// The last saved device location is read on every bind and used for the distance
			// label.
			String localLatitube = CommonUtil.getSavedLocation().getLocationLatitude();
			String localLongitube = CommonUtil.getSavedLocation().getLocationLongitude();
			// Everything below is reset on every bind, including visibilities and click listeners,
			// because a recycled row may still show another order's state.
			final CacheView cacheView = (CacheView) convertView.getTag();
			final OrderTaskDTO2 orderTaskDTO = grabOrdersAdapterList.get(position);
			if (orderTaskDTO.getOrderId().endsWith("672")) {
				long currentTime = System.currentTimeMillis();
			}
			// For status 2 the distance is measured to the shop and shown on the sender line; for
			// any other status it is measured to the receiver and shown on the receiver line.
			if (orderTaskDTO.getStatusId() == 2) {
				// 算出距离
				String distanceStr = MapHelp.computDistance(localLatitube, localLongitube, orderTaskDTO.getShopLatitude(),
						orderTaskDTO.getShopLongitude());
				cacheView.addressSendTv.setText("发 : " + CommonUtil.cutAddress(orderTaskDTO.getSendAddress()) + "[" + distanceStr + "]");
				cacheView.addressReceiverTv.setText("收 : " + CommonUtil.cutAddress(orderTaskDTO.getReceiveAddress()));
			} else {
				// 算出距离
				String distanceStr = MapHelp.computDistance(localLatitube, localLongitube, orderTaskDTO.getReceiveLatitude(),
						orderTaskDTO.getReceiveLongitude());
				cacheView.addressSendTv.setText("发 : " + CommonUtil.cutAddress(orderTaskDTO.getSendAddress()));
				cacheView.addressReceiverTv.setText("收 : " + CommonUtil.cutAddress(orderTaskDTO.getReceiveAddress()) + "[" + distanceStr + "]");
			}
			// 设置内容
			cacheView.orderNumberTv.setText("订单号 : " + orderTaskDTO.getOrderId());
			// A preTime of 0 or less is treated as not yet known.
			if (orderTaskDTO.getPreTime() > 0) {
				String preDate = DateUtil.parseDateFromLong(orderTaskDTO.getPreTime(), "MM月dd日 HH:mm");
				// Drops one leading zero from the month. Example: "03月05日 14:30" becomes "3月05日
				// 14:30", while the day's zero stays.
				if (preDate.startsWith("0") && preDate.length() > 2) {
					preDate = preDate.substring(1);
				}
				cacheView.agreementTimeTv.setText("承诺 " + preDate + " 前完成");
			} else {
				cacheView.agreementTimeTv.setText("暂时未获得时间");
			}

			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			// Aging 5 rows get the tip view, the same value the comparator sorts ahead.
			if (5 != orderTaskDTO.getAging()) {
				cacheView.oneHourTipIv.setVisibility(View.GONE);
			} else {
				cacheView.oneHourTipIv.setVisibility(View.VISIBLE);
			}
			// Cancel shows only within 15 minutes of snatchTime, for aging other than 5, status
			// other than 3, and adminDispatch other than 3. The minutes are whole after integer
			// division: 14 min 59 s gives 14, still visible, and 15 min gives 15, hidden.
			if (((cal.getTimeInMillis() - orderTaskDTO.getSnatchTime()) / (60 * 1000) < 15 && 5 != orderTaskDTO.getAging())
					&& orderTaskDTO.getStatusId() != 3 && orderTaskDTO.getAdminDispatch()!=3) {
				cacheView.cancelBut.setVisibility(View.VISIBLE);
			} else {
				cacheView.cancelBut.setVisibility(View.GONE);
			}
			// Listeners are set on both phone buttons on every bind so they follow this row's
			// order.
			callPhone(cacheView.sendPhoneBut, orderTaskDTO.getSendMobile(), orderTaskDTO.getSendTel());
			callPhone(cacheView.receiverPhoneBut, orderTaskDTO.getReceiveMobile(), orderTaskDTO.getReceiveTel());
			if (orderTaskDTO.getAdminDispatch() == 3) {
				cacheView.cancelBut.setVisibility(View.GONE);
			}

			// 设置剩余时间
			if ((orderTaskDTO.getPreTime() - currSystemTime) <= 0) {
				// Measured against the shared clock rather than the device clock. Example: preTime
				// 5,400,000 ms past currSystemTime passes 5,400,000 to getStandardTime, while any
				// value at or before it shows as overdue.
				cacheView.deliveryTimeTv.setText("剩时\n已超时");
			} else {
				cacheView.deliveryTimeTv.setText("剩时\n" + DateUtil.getStandardTime(orderTaskDTO.getPreTime() - currSystemTime));
			}
			// Rebound on every bind so a recycled row cancels its current order. cancelOrder
			// removes the order from the local lists when it succeeds.
			cacheView.cancelBut.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cancelOrder(orderTaskDTO.getDeliveryId(), orderTaskDTO.getOrderId());
				}
			});

			return convertView;
		}

		/**
		 * View holder kept in the row's tag, so binds skip findViewById after a row is first
		 * inflated.
		 */
		class CacheView {
			TextView orderNumberTv = null;
			TextView addressSendTv = null;
			TextView addressReceiverTv = null;
			View cancelBut = null;
			View oneHourTipIv = null;
			View sendPhoneBut = null;
			View receiverPhoneBut = null;
			TextView deliveryTimeTv = null;
			TextView agreementTimeTv = null;
		}
	}
}
