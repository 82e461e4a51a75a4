/*
 * Shows a courier's performance screen, with a profile, day and month delivery counts, bean counts
 * and a weekly line chart. It builds request settings for three calls: staff profile, delivery
 * amounts and bean amounts. Each response is parsed into an entity and bound to views, and the
 * delivery and bean bindings are posted 100 ms later on mHandler. The delivery binding sets the
 * day and month targets and starts a count-up driven by message 0 on the local handler. When the
 * count-up ends it calls showChart, which plots weekLiverys and writes its date range. The fields
 * counting, dayMount and monthMount carry the count-up across onStop and onResume.
 */
package com.jd.mrd.delivery.page;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.ja.analytics.MobJaAgent;
import com.jd.mrd.common.image.AsyncImageLoader;
import com.jd.mrd.common.util.JSONHelper;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.entity.DeliveryAmount;
import com.jd.mrd.delivery.entity.JdBeanAmout;
import com.jd.mrd.delivery.entity.StaffInfo;
import com.jd.mrd.delivery.entity.WeekdliveryAmout;
import com.jd.mrd.delivery.http.HttpSetting;
import com.jd.mrd.delivery.http.RequestManager;
import com.jd.mrd.delivery.util.DPIUtil;
import com.jd.mrd.delivery.view.TitleView;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.LineChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.chart.XYChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的业绩
 */
public class MyAchieveActivity extends JdActivity
{
	/**
	 * Created in onCreate before any request is queued, so loadImage always finds it set.
	 */
	private AsyncImageLoader asyncImageLoader;

	private RelativeLayout relaDayAmout;
	private RelativeLayout relaMonthAmout;
	private TitleView titleView;
	private TextView tvMyPage, tvStaffName, tvSiteName;// 我的首页
	private LinearLayout linear_help;
	private TextView tvDayBeans, tvToalBeans; // 今日金豆，金豆总数
	private TextView tvDayAmount, tvMonthAmout; // 每日，每月配送量
	private RatingBar honor_grade_star; // 荣耀等级星星
	private LinearLayout linearGoldBeans;
	private ImageView imgUser;
	private TextView tvDate;
	private LinearLayout layout;

	// achartengine 周配送量
	private GraphicalView mChartView1;
	private XYMultipleSeriesRenderer mRenderer;
	private XYMultipleSeriesDataset mDataset;
	private XYSeriesRenderer mCurrentRenderer;
	private XYSeries mCurrentSeries;

	/**
	 * Filled by parser_delivery from the response's week array and read later by showChart and
	 * addPoint on the main thread.
	 */
	private WeekdliveryAmout weekLiverys[];

	// 文字动画
	private final int ANIMATION_TIME = 600;
	/**
	 * Milliseconds between count-up ticks; with ANIMATION_TIME of 600 the count-up is split into
	 * 600 / 10 = 60 steps.
	 */
	private final int ANIMATION_DEY = 10;
	/**
	 * Targets the count-up climbs to; onBindView_delivery overwrites both with the response, and
	 * the day value is also handed to DayDetailActivity.
	 */
	private int maxDayAmout = 436;
	private int maxMonthAmout = 636;
	/**
	 * Values currently shown; showTextAnimation does not reset them, so a later count-up continues
	 * from where the last one stopped.
	 */
	private int dayMount = 0;
	private int monthMount = 0;
	/**
	 * Step added per tick, worked out in showTextAnimation from the targets.
	 */
	private int dayAdd, monthAdd;

	private int currIdx;
	// A count that has started and not yet drawn its chart.
	private boolean counting;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		/**
		 * 异步加载对象
		 */
		asyncImageLoader = new AsyncImageLoader(this);

		// Screens 480 pixels wide or narrower get the compact layout; both layouts must hold the
		// same view ids that initView looks up.
		if (DPIUtil.getScreen_width() <= 480)
		{
			setContentView(R.layout.myachieve_480);
		} else
			setContentView(R.layout.myachieve);

		View rootView = getWindow().getDecorView();
		rootView.setBackgroundDrawable(JDSendApp.getInstance().getAllPageBgBitmap());

		MobJaAgent.onEvent(MyAchieveActivity.this, "MyAchieveActivity");

		// 设置策略的对象
		mRenderer = new XYMultipleSeriesRenderer();
		// 显示数据的对象
		mDataset = new XYMultipleSeriesDataset();
		// The chart view is bound to the renderer and dataset objects themselves, so series and
		// styles added later by initSeries and addPoint show up on the next invalidate.
		mChartView1 = ChartFactory.getLineChartView(this, mDataset, mRenderer);
		layout = (LinearLayout) findViewById(R.id.chart);
		layout.addView(mChartView1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		// Views must be looked up before the requests go out, because the bind methods and
		// initSeries write into them; initSeries must also run before addPoint, which uses
		// mCurrentSeries.
		initView();

		initTitle();

		initSeries();

		getDeliveryAmount();

		getJdBean();

	}

	/**
	 * Replaces weekLiverys with seven WeekdliveryAmout objects built from the values 0 through 6.
	 */
	private void createWeekData()
	{
		weekLiverys = new WeekdliveryAmout[] { new WeekdliveryAmout(0), new WeekdliveryAmout(1),
				new WeekdliveryAmout(2), new WeekdliveryAmout(3), new WeekdliveryAmout(4), new WeekdliveryAmout(5),
				new WeekdliveryAmout(6) };
	}

	/*
	 * 延时绘制，用于界面出现的时候
	 */
	private void refreshChartDelay(long delayTime)
	{
		// Shows the loading state and redraws the chart after delayTime; the loading state is
		// closed even if the redraw throws.
		if (mChartView1 != null)
		{
			onShowLoading();
			handler.postDelayed(new Runnable()
			{
				public void run()
				{
					try
					{
						mChartView1.postInvalidate();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					onCloseLoading();
				}
			}, delayTime);
		}
	}

	/*
	 * 显示图表
	 */
	private void showChart()
	{
		if (mChartView1 != null)
		{
			if (weekLiverys != null)
			{
				// Posted to the handler so the view changes run on the main thread after the tick
				// that called this.
				handler.post(new Runnable()
				{
					public void run()
					{
						// Cleared first so onResume no longer restarts a count-up that has already
						// finished.
						counting = false;
						// Removes whatever the chart container holds and adds the chart view back
						// filling it, before the points are added.
						layout.removeAllViews();
						layout.addView(mChartView1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));
						addPoint(mChartView1, weekLiverys);
						// The date range comes from the first and last entries, so the array has
						// to be in date order. An empty week leaves the date as it is.
						if (weekLiverys.length > 0)
						{
							String datestr = weekLiverys[0].getCURRDELIVDATE() + " ~ "
									+ weekLiverys[weekLiverys.length - 1].getCURRDELIVDATE();
							tvDate.setText(datestr);
						}
						onCloseLoading();
					}
				});
			}
		}
	}

	// ///////////////////////////个人信息/////////////////////////////
	/**
	 * HTTP SETTING
	 */
	@Override
	protected HttpSetting onCreatHttpSetting()
	{
		// The function id ends with the staff number; without an app instance or user info the
		// setting goes out with no function id.
		HttpSetting httpSetting = new HttpSetting();
		if (JDSendApp.getInstance() != null)
		{
			if (JDSendApp.getInstance().getUserInfo() != null)
			{
				httpSetting.setFunctionId("deliverier/getStaffInfo/"
						+ JDSendApp.getInstance().getUserInfo().getStaffNo());
			}
		}
		return httpSetting;
	}

	/**
	 * BIND VIEW
	 */
	@Override
	protected void onBindView(Object obj)
	{
		if (obj != null)
		{
			try
			{
				// The object comes from parser, so it is a StaffInfo; any failure while binding is
				// only logged.
				StaffInfo staffInfo = (StaffInfo) obj;
				this.honor_grade_star.setRating(staffInfo.getStaffStar());
				this.tvStaffName.setText(staffInfo.getStaffName());
				this.tvSiteName.setText(staffInfo.getSiteName());

				// The photo URL is stored as the tag even when empty, so a late image callback for
				// an earlier URL fails the tag check in loadImage.
				this.imgUser.setTag(staffInfo.getSmallStaffPhoto());
				if (!TextUtils.isEmpty(staffInfo.getSmallStaffPhoto()))
				{
					loadImage(staffInfo.getSmallStaffPhoto(), imgUser);
				}

			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * PARSER
	 */
	@Override
	public Object parser(JSONObject jsonObject)
	{
		// Starts from an empty StaffInfo, so a response without a data object binds default fields
		// instead of null.
		StaffInfo staffInfo = new StaffInfo();
		try
		{
			JSONObject data = jsonObject.getJSONObject("data");
			staffInfo = JSONHelper.parseObject(data, StaffInfo.class);
		} catch (JSONException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return staffInfo;
	}

	/**
	 * 异步加载头像
	 * 
	 * @param url
	 * @param imageView
	 */
	private void loadImage(final String url, final ImageView imageView)
	{
		if (url == null || imageView == null)
		{
			return;
		}
		// The callback only applies the drawable if the view's tag still equals this URL; a
		// non-null return here only makes the view visible.
		Drawable cacheImage = asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback()
		{
			public void imageLoaded(Drawable imageDrawable)
			{
				if (imageDrawable != null && imageView.getTag().equals(url))
				{
					imageView.setBackgroundDrawable(imageDrawable);
				}
			}
		});
		if (cacheImage != null)
		{
			imageView.setVisibility(View.VISIBLE);
		}
	}

	// ///////////////////////////获取配送量/////////////////////////////
	/**
	 * 得到配送量
	 */
	private void getDeliveryAmount()
	{
		// The loading indicator is shown once the request is queued.
		RequestManager.addHttpRequestTask(onCreatHttpSetting_delivery(), listener_delivery, errorListener, this);
		onShowLoading();
	}

	/**
	 * 解析配送量
	 * 
	 * @param jsonObject
	 * @return
	 */
	private Object parser_delivery(JSONObject jsonObject)
	{
		DeliveryAmount deliveryAmout = new DeliveryAmount();
		try
		{
			JSONObject data = jsonObject.getJSONObject("data");

			// The week array and the day and month totals are read from the same data object; if
			// the array is missing, the totals are not parsed either.
			JSONArray weekArray = data.getJSONArray("WEEKDELIVAMOUNT");
			weekLiverys = JSONHelper.parseArray(weekArray, WeekdliveryAmout.class);// 周配送量
			deliveryAmout = JSONHelper.parseObject(data, DeliveryAmount.class);// 获取月和日的数字
		} catch (JSONException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// weekLiverys stays set from an earlier response if parsing this one fails, so the chart
		// setup below can use old data. An empty week sets nothing up.
		if (weekLiverys != null && weekLiverys.length > 0)
		{
			// Both checks test the concrete chart type, so a chart that is neither leaves the
			// final value and the x labels untouched.
			if (mChartView1.getmChart() instanceof LineChart)
			{
				LineChart lineChart = (LineChart) mChartView1.getmChart();
				// Takes the last entry of the week array, which the check above makes sure of.
				lineChart.pointsChart.setFinalYValue(weekLiverys[weekLiverys.length - 1].getCURRDAYAMOUNT() + "");
			}
			if (mChartView1.getmChart() instanceof XYChart)
			{
				// Appends one x label per day of the week array, taken from each entry's day
				// value.
				for (int i = 0; i < weekLiverys.length; i++)
				{
					((XYChart) mChartView1.getmChart()).xLabels.add(new Double(weekLiverys[i].getDay()));
				}
			}
		}
		return deliveryAmout;
	}

	/**
	 * HTTP SETTING
	 */
	private HttpSetting onCreatHttpSetting_delivery()
	{
		HttpSetting httpSetting = new HttpSetting();
		if (JDSendApp.getInstance() != null)
		{
			if (JDSendApp.getInstance().getUserInfo() != null)
			{
				httpSetting.setFunctionId("deliverier/getHomePageInfo/"
						+ JDSendApp.getInstance().getUserInfo().getStaffNo());
			}
		}
		return httpSetting;
	}

	private Response.Listener<JSONObject> listener_delivery = new Response.Listener<JSONObject>()
	{
		@Override
		public void onResponse(JSONObject jsonObject)
		{
			// Parsing runs inside the response callback; binding is posted to mHandler 100 ms
			// later.
			final Object obj = parser_delivery(jsonObject);
			MyAchieveActivity.this.mHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					onBindView_delivery(obj);
				}
			}, 100);
		}
	};

	/**
	 * BIND VIEW 显示文字动画
	 */
	private void onBindView_delivery(Object obj)
	{
		if (null != obj)
		{
			try
			{
				DeliveryAmount deliveryAmount = (DeliveryAmount) obj;
				// The response totals become the count-up targets, replacing the defaults.
				this.maxDayAmout = deliveryAmount.getDAYDELIVAMOUNT();
				this.maxMonthAmout = deliveryAmount.getMONTHDELIVAMOUNT();
				// Passes 600 / 10 = 60 as the number of ticks.
				showTextAnimation(ANIMATION_TIME / ANIMATION_DEY);// 显示文字动画,传入显示次数
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	// ///////////////////////////显示金豆数量/////////////////////////////
	private void getJdBean()
	{
		// Queued the same way as the delivery request and shares its error listener.
		RequestManager.addHttpRequestTask(onCreatHttpSetting_jdBean(), listener_jdBean, errorListener, this);
		onShowLoading();
	}

	private Object parser_jdBean(JSONObject jsonObject)
	{
		// A parse failure returns the empty JdBeanAmout, so onBindView_jdBean still runs.
		JdBeanAmout jdBeanAmout = new JdBeanAmout();
		try
		{
			JSONObject data = jsonObject.getJSONObject("data");
			jdBeanAmout = JSONHelper.parseObject(data, JdBeanAmout.class);
		} catch (JSONException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return jdBeanAmout;
	}

	private HttpSetting onCreatHttpSetting_jdBean()
	{
		HttpSetting httpSetting = new HttpSetting();
		if (JDSendApp.getInstance() != null)
		{
			if (JDSendApp.getInstance().getUserInfo() != null)
			{
				httpSetting.setFunctionId("deliverier/getGiftResult/"
						+ JDSendApp.getInstance().getUserInfo().getStaffNo());
			}
		}
		return httpSetting;
	}

	private Response.Listener<JSONObject> listener_jdBean = new Response.Listener<JSONObject>()
	{
		@Override
		public void onResponse(JSONObject jsonObject)
		{
			final Object obj = parser_jdBean(jsonObject);
			MyAchieveActivity.this.mHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					onBindView_jdBean(obj);
				}
			}, 100);
		}
	};

	private void onBindView_jdBean(Object obj)
	{
		if (obj != null)
		{
			try
			{
				JdBeanAmout jdBeanAmout = (JdBeanAmout) obj;
				tvDayBeans.setText(jdBeanAmout.getTodayBeanCounts() + "");
				tvToalBeans.setText(jdBeanAmout.getTotalBeanCounts() + "");
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	// ///////////////////////////////////////////////////////////////////
	/*
	 * 添加点
	 */

	private void addPoint(GraphicalView graphView, WeekdliveryAmout week[])
	{
		for (int i = 0; i < week.length; i++)
		{
			WeekdliveryAmout deliv = week[i];
			// Each entry becomes one point, with its day as x and that day's delivery amount as y.
			mCurrentSeries.add(deliv.getDay(), deliv.getCURRDAYAMOUNT());
		}
		graphView.postInvalidate();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Takes up a count that onStop cut short.
		if (counting && !handler.hasMessages(0))
		{
			handler.sendEmptyMessage(0);
		}
		// Waits 600 + 900 = 1500 ms before redrawing, longer than the nominal count-up time.
		refreshChartDelay(ANIMATION_TIME + 900);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Stops any pending counting tick while the screen is hidden; onResume takes the count up again.
		handler.removeMessages(0);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Example with the defaults and both counts at 0: the steps are 436 / 60 = 7 and 636 / 60 =
	 * 10, and the handler then runs the ticks.
	 */
	private void showTextAnimation(int frequency)
	{
		try
		{
			// 至少每次加 1，否则数量小于次数时动画永远不会结束
			this.dayAdd = Math.max(1, maxDayAmout / frequency);
			this.monthAdd = Math.max(1, maxMonthAmout / frequency);
			// Shows the starting values before the first tick changes them.
			this.tvDayAmount.setText(dayMount + "");
			this.tvMonthAmout.setText(monthMount + "");
			counting = true;
			// The first tick runs as soon as the main thread handles it; later ticks are spaced
			// ANIMATION_DEY apart.
			handler.sendEmptyMessage(0);
			onShowLoading();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Continuing the example, tick 63 brings the day count to 441, past 436, while the
			// month count is 630. The count-up ends there, and the month figure jumps straight to
			// 636.
			dayMount += dayAdd;
			monthMount += monthAdd;
			// Ticks continue only while both counts are below their targets, so whichever target
			// is reached first ends the count-up for both.
			if (dayMount < maxDayAmout && monthMount < maxMonthAmout)
			{
				tvDayAmount.setText(dayMount + "");
				tvMonthAmout.setText(monthMount + "");
				handler.sendEmptyMessageDelayed(0, ANIMATION_DEY);
			} else
			{
				// Snaps both texts to the exact targets, because the last step usually overshoots
				// one of them.
				tvDayAmount.setText(maxDayAmout + "");
				tvMonthAmout.setText(maxMonthAmout + "");
				// Drops any queued tick before drawing the chart, so the count-up cannot run on.
				handler.removeMessages(0);
				showChart(); // 显示图表
			}
		}
	};

	/**
	 * 初始化 Title
	 */
	private void initTitle()
	{
		titleView = (TitleView) findViewById(R.id.titleView);
		View backView = titleView.getBackView();
		backView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// The right text button opens MyHomePage; the staff-name click reuses this listener
		// through performClick.
		tvMyPage = titleView.getRightTextButton();
		tvMyPage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(MyAchieveActivity.this, MyHomePage.class);
				startActivity(intent);
				MobJaAgent.onEvent(MyAchieveActivity.this, "AchieveTitleToMyHomePage");
			}
		});
	}

	private void initView()
	{
		imgUser = (ImageView) findViewById(R.id.imgUser); // 会员头像
		tvStaffName = (TextView) findViewById(R.id.tvStaffName); // 姓名
		tvStaffName.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// performClick runs the title button's listener, which opens the page and logs its
				// own event; this line then logs a second event.
				tvMyPage.performClick();
				MobJaAgent.onEvent(MyAchieveActivity.this, "DeliveryNameToMyHomePage");
			}
		});
		tvSiteName = (TextView) findViewById(R.id.tvSiteName); // 站点
		linear_help = (LinearLayout) findViewById(R.id.linear_help);
		linear_help.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(MyAchieveActivity.this, AchieveHelpActivity.class);
				startActivity(intent);
			}
		});

		tvDayBeans = (TextView) findViewById(R.id.tvDayBeans);
		tvToalBeans = (TextView) findViewById(R.id.tvToalBeans);

		relaDayAmout = (RelativeLayout) findViewById(R.id.relaDayAmout);
		relaMonthAmout = (RelativeLayout) findViewById(R.id.relaMonthAmout);
		relaDayAmout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(MyAchieveActivity.this, DayDetailActivity.class);
				// Hands over the current day target, which is still the default until the delivery
				// response has been bound.
				intent.putExtra("maxDayAmout", maxDayAmout);
				startActivity(intent);

			}
		});
		relaMonthAmout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(MyAchieveActivity.this, MonthDetailActivity.class);
				startActivity(intent);
			}
		});
		tvDayAmount = (TextView) findViewById(R.id.tvDayAmount);
		tvMonthAmout = (TextView) findViewById(R.id.tvMonthAmount);

		honor_grade_star = (RatingBar) findViewById(R.id.honor_grade_star);

		linearGoldBeans = (LinearLayout) findViewById(R.id.linearGoldBeans);
		linearGoldBeans.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(MyAchieveActivity.this, MyBeansActivity.class);
				startActivity(intent);
			}
		});

		tvDate = (TextView) findViewById(R.id.tvDate);

	}

	/*
	 * 设置策略的对象
	 */
	private void initSeries()
	{

		// The dataset is empty on the only call, so the title is "Series 1".
		String seriesTitle = "Series " + (mDataset.getSeriesCount() + 1);
		// 设置半透明背景
		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setBackgroundColor(Color.argb(100, 50, 50, 50));
		mRenderer.setAxisTitleTextSize(16); // x轴，y轴标题大小
		mRenderer.setChartTitleTextSize(20); // 表格标题大小
		mRenderer.setLabelsTextSize(15); // x轴，y轴标签文字大小
		mRenderer.setLegendTextSize(15);
		// In achartengine order these are the top, left, bottom and right margins in pixels.
		mRenderer.setMargins(new int[] { 20, 30, 15, 0 });
		mRenderer.setZoomButtonsVisible(false); // 缩小或者是放大
		mRenderer.setPointSize(DPIUtil.dip2px(5));// 点的大小

		// One series and one series renderer are added at matching indexes, which is how
		// achartengine pairs a renderer with its series.
		mCurrentSeries = new XYSeries(seriesTitle);
		// XYSeries是每条曲线上所有点的集合（用XYSeries的add方法一点点添加各个点（x，y坐标），
		mDataset.addSeries(mCurrentSeries);
		// 你的XYSeries可以有多条，然后（通过dataset.addSeries(series)）把这些XYSeries集合放到XYMultipleSeriesDataset
		mCurrentRenderer = new XYSeriesRenderer();
		// 你的mRenderer的作用就是把这些曲线的格式设定了（颜色，填充，点的大小...）
		mRenderer.addSeriesRenderer(mCurrentRenderer);
		mCurrentRenderer.setPointStyle(PointStyle.CIRCLE); // 显示点，圆形
		mCurrentRenderer.setFillPoints(true);
		// Draws each point's value next to it, at the distance set on the next line.
		mCurrentRenderer.setDisplayChartValues(true); // 显示点数值
		mCurrentRenderer.setDisplayChartValuesDistance(10);
	}
}
