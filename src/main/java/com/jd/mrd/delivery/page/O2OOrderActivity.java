/*
 * Shows the courier's unclaimed on-demand orders in two swipeable tabs: one for ordinary orders
 * (type 1) and one for assigned orders (admin dispatch value 3). Each tab is backed by an
 * OrderAdapter that reads its rows from the local database. onCreate marks the stored orders as
 * read, builds the pager and tabs (which also creates both adapters), registers a push-message
 * listener, and then fetches server time. Push messages, grab requests and pull-to-refresh change
 * the adapters' lists, and most redraws are posted to the main-thread handler. A background thread
 * moves the shared clock currSystemTime forward one minute per minute, so each row's remaining
 * time counts down until onDestroy clears isStartCountDown.
 */
package com.jd.mrd.delivery.page;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ja.analytics.MobJaAgent;
import com.jd.mrd.common.http.HttpError;
import com.jd.mrd.common.http.HttpRequestSetting;
import com.jd.mrd.common.http.HttpResponse;
import com.jd.mrd.common.http.JDHttpRequest;
import com.jd.mrd.common.http.RequestParams;
import com.jd.mrd.common.util.DateUtil;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.database.DBo2oOp;
import com.jd.mrd.delivery.entity.MessageListener;
import com.jd.mrd.delivery.entity.OrderTaskBean;
import com.jd.mrd.delivery.http.StatisticsReportUtil;
import com.jd.mrd.delivery.message.MessageReceiver;
import com.jd.mrd.delivery.message.biz.MessageHandleTypeEnum;
import com.jd.mrd.delivery.util.CommonUtil;
import com.jd.mrd.delivery.util.FontUtil;
import com.jd.mrd.delivery.util.MapHelp;
import com.jd.mrd.delivery.util.SharePreUtil;
import com.jd.mrd.delivery.view.PullToRefreshListView;
import com.jd.mrd.delivery.view.SlidePagerSwitch;

import java.util.ArrayList;

import org.json.JSONException;

public class O2OOrderActivity extends BaseActivity {

    /**
     * The list view whose pull-to-refresh started most recently. GetDataTask reads it after its
     * delay to close the refresh header and to find the adapter through the view's tag.
     */
    private PullToRefreshListView orderList = null;

    private LayoutInflater inflater = null;

    private ViewPager viewPager = null;

    private O2OPageAdapter o2oPageAdapter = null;

    /**
     * Tab strip above the pager. It also supplies the per-tab badge views used by showTips and
     * refresh: tab 0 is for ordinary orders and tab 1 for assigned orders.
     */
    private SlidePagerSwitch slidePagerSwitch = null;

    private AssetManager assetManager = null;

    /**
     * Created while the activity is constructed on the main thread, so each Runnable posted to it
     * runs on the UI thread. Network callbacks, push messages and the timer thread use it to touch
     * views.
     */
    private Handler handler = new Handler();

    private JDSendApp application = null;

    /**
     * The tab view currently drawn in the highlight colour, kept so the next selection can reset
     * it to white.
     */
    private View slidePagerSwitchlastSelectView = null;

    /**
     * Both adapters are created inside O2OPageAdapter's constructor, so they stay null until
     * initWindow has run. Every method that notifies them depends on that order.
     */
    private OrderAdapter orderAdminDispatchAdapter = null;

    private OrderAdapter orderDefaultAdapter = null;

    private DBo2oOp dbo2oOP;

    /**
     * Reference clock in epoch milliseconds for the remaining-time column. It starts as the device
     * clock, is replaced by server time when that request succeeds, and then advances by 60000
     * each minute through TimeCountDown.
     */
    private long currSystemTime = 0;

    /**
     * Badge on the title's right button. It is shown after a successful grab and hidden when the
     * user opens the grabbed-orders screen.
     */
    private View titleRightTipsTv = null;

    /**
     * Volatile because the UI thread clears it in onDestroy while the TimeCountDown thread reads
     * it in its loop condition.
     */
    volatile boolean isStartCountDown = true;

    /**
     * Kept so onDestroy can unregister the same listener instance it registered.
     */
    private MessageListener listener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.o2o_activity_layout);
        View rootView = getWindow().getDecorView();
        rootView.setBackgroundDrawable(JDSendApp.getInstance().getAllPageBgBitmap());
        inflater = this.getLayoutInflater();
        assetManager = this.getAssets();
        application = (JDSendApp) getApplication();
        dbo2oOP = new DBo2oOp();
        // Seeded with the device time so rows show a countdown even before server time arrives.
        currSystemTime = System.currentTimeMillis();
        MobJaAgent.onEvent(this, "O2OOrderActivity");
        // Order matters here. updateStatus needs dbo2oOP and application, and initWindow creates
        // both adapters, which query the database with them. initMessage and the server-time
        // callbacks notify those adapters, so both must come after initWindow.
        updateStatus();
        initWindow();
        initMessage();
        loadServerTime();
    }

    /**
     * 倒计时
     */
    private void startCountDown() {
        // Called from the TimeCountDown thread. The increment and both redraws run on the main
        // thread through the handler. Example: a clock at 10:00:00 becomes 10:01:00, and a row due
        // at 10:30 drops from 30 to 29 minutes left.
        handler.post(new Runnable() {

            @Override
            public void run() {
                currSystemTime += 60000;
                orderDefaultAdapter.notifyDataSetChanged();
                orderAdminDispatchAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 查询服务器时间
     */
    private void loadServerTime()
    {
        // Fetches server time so countdowns do not depend on the phone clock. Every outcome except
        // a session error ends by starting exactly one TimeCountDown thread.
        HttpRequestSetting setting = new HttpRequestSetting("/o2o/getO2OServerTime", new JDHttpRequest.IHttpTaskListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int currProgress, int currDataLength, int maxDataLength) {
            }

            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    // Expects the JSON "data" field to hold epoch milliseconds. If parsing fails,
                    // the catch below falls back to the device clock without posting a redraw.
                    currSystemTime = response.getJsonObject().getLong("data");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            orderAdminDispatchAdapter.notifyDataSetChanged();
                            orderDefaultAdapter.notifyDataSetChanged();
                        }
                    });
                } catch (JSONException e) {
                    currSystemTime = System.currentTimeMillis();
                    e.printStackTrace();
                }
                // Started after the clock is set, so the first minute tick adds to the final clock
                // value rather than to the seed.
                TimeCountDown timeCountDown = new TimeCountDown();
                timeCountDown.start();
            }

            @Override
            public void onError(HttpError error) {
                // Status 400 is treated as an expired session: the user is sent to login and this
                // screen closes. No countdown thread is started in this case.
                if (error.getErrorCode() == 400){
                    Intent intent = new Intent(O2OOrderActivity.this, LoginActivity.class);
                    startActivity(intent);
                    CommonUtil.showToast(O2OOrderActivity.this, "会话失效,请重新登陆");
                    O2OOrderActivity.this.finish();
                }else {
                    //网络出错,使用手机时间做为系统时间
                    currSystemTime = System.currentTimeMillis();
                    // Any other error falls back to the device clock, but still redraws and starts
                    // the countdown.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            orderAdminDispatchAdapter.notifyDataSetChanged();
                            orderDefaultAdapter.notifyDataSetChanged();
                        }
                    });
                    TimeCountDown timeCountDown = new TimeCountDown();
                    timeCountDown.start();
                }
            }
        });
        RequestParams rParams = new RequestParams();
        // Ticket and client version are sent only when the app instance and its user info exist;
        // otherwise the request goes out without them.
        if (JDSendApp.getInstance() != null){
            if (JDSendApp.getInstance().getUserInfo() != null){
                rParams.addParams("ticket",JDSendApp.getInstance().getUserInfo().getTicket());
                rParams.addParams("clientVersion", StatisticsReportUtil.getSoftwareVersionName());
            }
        }
        // The request is queued with JDHttpRequest, and the listener above handles its result.
        setting.setRequestParams(rParams);
        JDHttpRequest.addTask(setting);
    }

    private void updateStatus() {
        // Marks every stored order of the logged-in user as read before the lists load. This
        // depends on user info being present.
        dbo2oOP.updateAllO2OOrderToRead(application.getUserInfo().getName());
    }

    private void initMessage() {

        //添加消息监听器
        listener = new MessageListener();
        // Mode key under which the receiver routes order messages to this listener.
        listener.setModeAction("O2OOrderMessageHandle");
        listener.setListener(new MessageReceiver.IMessageListener() {
            @Override
            public void receiver(Object messageBody, boolean isExies) {
                // Dispatches on socket category. New orders bump a tab badge, a cancellation marks
                // the row with status 2, and taken, reached or refused messages mark it with
                // status 1, which getView renders as a fixed label.
                OrderTaskBean orderTaskBean = (OrderTaskBean) messageBody;
                if (orderTaskBean.getSocketCategory() == MessageHandleTypeEnum.SOCKET_CATEGORY_O2O_READY_ORDER.getType() ||
                        orderTaskBean.getSocketCategory() == MessageHandleTypeEnum.SOCKET_CATEGORY_O2O_READY_PC_ASSIGNING_ORDER.getType()
                        ) {
                    // Only messages the receiver flags as not already known (isExies false) are
                    // announced.
                    if (!isExies) {
                        boolean isOpen = SharePreUtil.getBooleanToSharePreference("O2O_SETTING_SWITCH", true);
                        if (!isOpen) {
                            ((Vibrator) application.getSystemService(VIBRATOR_SERVICE)).vibrate(200);
                            application.getTextToSpeech().toSpeech("您有新到订单");
                        }
                        // The new order is not inserted into the list; the badge prompts the user
                        // to refresh instead. Any row with the same delivery id is dropped from
                        // memory while its database row is kept, so a reload can bring it back.
                        showTips(orderTaskBean.getAdminDispatch());
                        deleteItemNotUpdateDatabase(orderTaskBean.getDeliveryId());
                    }
                }else if (orderTaskBean.getSocketCategory() == MessageHandleTypeEnum.SOCKET_CATEGORY_O2O_CANCEL_ORDER.getType()){
                    changeDataStatus(2, orderTaskBean.getDeliveryId());
                }else if (orderTaskBean.getSocketCategory() == MessageHandleTypeEnum.SOCKET_CATEGORY_O2O_GETED_ORDER.getType()
                        || orderTaskBean.getSocketCategory() == MessageHandleTypeEnum.SOCKET_CATEGORY_DELIVERY_O2O_REACH.getType()
                        || orderTaskBean.getSocketCategory() == MessageHandleTypeEnum.SOCKET_CATEGORY_DELIVERY_O2O_REFUSE.getType()
                        ){//修改状态
                    // Reach and refuse messages are matched by waybill code, and the other status
                    // messages by delivery id. Either value is compared against each row's
                    // delivery id.
                    if(orderTaskBean.getSocketCategory() == MessageHandleTypeEnum.SOCKET_CATEGORY_DELIVERY_O2O_REACH.getType()
                            ||orderTaskBean.getSocketCategory() == MessageHandleTypeEnum.SOCKET_CATEGORY_DELIVERY_O2O_REFUSE.getType())
                        changeDataStatus(1, orderTaskBean.getWaybillCode());
                    else
                        changeDataStatus(1, orderTaskBean.getDeliveryId());
                }
            }
        });
        application.getMessageReceiver().addMessageListener(listener);
    }

    @Override
    protected void onDestroy() {
        // Unregisters first so no push message reaches the adapters of a destroyed screen.
        // Clearing the flag lets the timer thread exit after its current sleep, up to a minute
        // later.
        application.getMessageReceiver().removceMessageListener(listener);
        isStartCountDown = false;
        super.onDestroy();
    }

    /**
     * 更新状态
     * @param type
     * @param deliveryId
     */
    private void changeDataStatus(int type, String  deliveryId){
        // Marks each row in both lists whose delivery id equals the given id. With type 1 or 2,
        // getView then hides the grab button and shows an inactive label. The lists are changed in
        // place, so the redraw posted below is what makes the change visible.
        ArrayList<OrderTaskBean> orderList = orderDefaultAdapter.getOrderTaskList();
        if (orderList != null) {
            for (OrderTaskBean oTaskBean : orderList){
                if (oTaskBean.getDeliveryId().equals(deliveryId)){
                    oTaskBean.setOperatingType(type);
                }
            }
        }
        orderList = orderAdminDispatchAdapter.getOrderTaskList();
        if (orderList != null){
            for (OrderTaskBean oTaskBean : orderList){
                if (oTaskBean.getDeliveryId().equals(deliveryId)){
                    oTaskBean.setOperatingType(type);
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                orderDefaultAdapter.notifyDataSetChanged();
                orderAdminDispatchAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 显示tips
     */
    private void showTips(int isadminDispatch) {
        // Assigned orders (admin dispatch 3) badge the second tab; any other value badges the
        // first.
        int index = 0;
        if (isadminDispatch == 3) {//分配单
            index = 1;
        }

        final TextView tv = (TextView) slidePagerSwitch.getViewTips(index, R.id.o2o_title_item_new_message_tips);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The badge text is parsed as a counter. Empty or non-numeric text throws, is
                // caught and counts as 0, so "" becomes "1" and "2" becomes "3".
                int num = 0;
                try {
                    num = Integer.parseInt(tv.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                num++;
                tv.setText(String.valueOf(num));
                tv.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 刷新数据
     */
    private void refresh(OrderAdapter orderAdapter) {
        // Order type 1 maps to tab 0's badge and every other type to tab 1. The badge is cleared
        // and hidden because the reload below shows the orders it counted.
        TextView tv = null;
        if (orderAdapter.getOrderType() == 1) {
            tv = (TextView) slidePagerSwitch.getViewTips(0, R.id.o2o_title_item_new_message_tips);
        } else {
            tv = (TextView) slidePagerSwitch.getViewTips(1, R.id.o2o_title_item_new_message_tips);
        }
        tv.setText("");
        tv.setVisibility(View.GONE);
        // Replaces the adapter's list with a fresh database query. It runs on the caller's thread,
        // which is the main thread both for tab clicks and for the posted GetDataTask step.
        orderAdapter.loadOrderData();
        orderAdapter.notifyDataSetChanged();
    }

    private void initWindow() {
        TextView titleRightBut = (TextView) findViewById(R.id.title_right_button);
        titleRightTipsTv = findViewById(R.id.title_right_tip_tv);
        titleRightBut.setText("待送");
        titleRightBut.setVisibility(View.VISIBLE);
        // Opens the grabbed-orders screen and clears the success badge.
        findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleRightTipsTv.setVisibility(View.GONE);
                Intent intent = new Intent(O2OOrderActivity.this, GrabordersActivity.class);
                startActivity(intent);
            }
        });
        ((TextView) findViewById(R.id.title)).setText("待抢订单");
        findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.o2o_order_viewpage);
        // Two pages built from the same layout. The adapter's constructor inflates both, creating
        // orderDefaultAdapter for page 0 and orderAdminDispatchAdapter for page 1.
        o2oPageAdapter = new O2OPageAdapter(this, new int[]{R.layout.o2o_view_page_item_listview, R.layout.o2o_view_page_item_listview});
        viewPager.setAdapter(o2oPageAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // Swiping only moves the tab highlight. Unlike a tab click, it neither reloads
                // data nor clears the badge.
                slidePagerSwitch.select(index);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        LinearLayout titleLayout = (LinearLayout) findViewById(R.id.o2o_order_tabtitle_layout_content);
        View moveView = findViewById(R.id.o2o_order_slide_cursor);
        slidePagerSwitch = new SlidePagerSwitch(this, R.layout.o2o_title_item_layout, new String[]{"普通订单", "分配订单"}, titleLayout, moveView, new SlidePagerSwitch.SelectListener() {
            @Override
            public void selectToItem(View view) {
                // Restores the previous tab's text colour before highlighting the new one.
                if (slidePagerSwitchlastSelectView != null) {
                    TextView tv = (TextView) slidePagerSwitchlastSelectView.findViewById(R.id.o2o_title_item_tv);
                    tv.setTextColor(Color.WHITE);
                }
                slidePagerSwitchlastSelectView = view;
                TextView tv = (TextView) view.findViewById(R.id.o2o_title_item_tv);
                tv.setTextColor(Color.parseColor("#ff9c43"));
            }

            @Override
            public void generateView(View view, String title, final int index, final SlidePagerSwitch slideSwitch) {
                TextView tv = (TextView) view.findViewById(R.id.o2o_title_item_tv);
                // Tab 0 starts highlighted and is recorded as the selected view, so the first
                // switch can un-highlight it.
                if (index == 0) {
                    tv.setTextColor(Color.parseColor("#ff9c43"));
                    slidePagerSwitchlastSelectView = view;
                }
                tv.setText(title);
                view.setBackgroundColor(Color.parseColor("#99404040"));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tab click switches the page, highlights the tab and reloads that tab's
                        // list from the database.
                        viewPager.setCurrentItem(index, true);
                        slideSwitch.select(index);
                        if (index == 0) {
                            refresh(orderDefaultAdapter);
                        } else if (index == 1) {
                            refresh(orderAdminDispatchAdapter);
                        }
                    }
                });
            }
        });
    }

    /**
     * 点击抢单按钮
     *
     * @param taskBean
     */
    private void grabOrder(final OrderTaskBean taskBean) {
        // Marks the row busy and redraws at once, so getView shows the loading overlay while the
        // request runs.
        taskBean.setLoading(true);
        loadingStatusChange();
        HttpRequestSetting orderSetting = new HttpRequestSetting("/mrd/snatchOrder", new JDHttpRequest.IHttpTaskListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int currProgress, int currDataLength, int maxDataLength) {

            }

            @Override
            public void onSuccess(HttpResponse response) {
                //移除
                deleteItem(taskBean.getDeliveryId());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        titleRightTipsTv.setVisibility(View.VISIBLE);
                        CommonUtil.showToast(O2OOrderActivity.this, "抢单成功");
                    }
                });
            }

            @Override
            public void onError(HttpError error) {
                // Reset before branching, so any row that stays in the list stops showing the
                // overlay once it is redrawn.
                taskBean.setLoading(false);
                if (error.getErrorCode() == 400){
                    Intent intent = new Intent(O2OOrderActivity.this, LoginActivity.class);
                    startActivity(intent);
                    CommonUtil.showToast(O2OOrderActivity.this, "会话失效,请重新登陆");
                    O2OOrderActivity.this.finish();
                }else if (error.getErrorCode() == -1){
                    //该订单已被抢
                    deleteItem(taskBean.getDeliveryId());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.showToastShort(O2OOrderActivity.this, "该订单已被抢", R.drawable.exclamation_icon);
                        }
                    });
                }else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // For other errors the row stays, and only this redraw clears its
                            // overlay.
                            loadingStatusChange();
                            CommonUtil.showToastShort(O2OOrderActivity.this, "连接超时,请稍后再试", R.drawable.exclamation_icon);
                        }
                    });
                }
            }
        });
        RequestParams rp = new RequestParams();
        // erpid is the logged-in user's name and staffNo their staff number; together they
        // identify who is grabbing the delivery.
        rp.addParams("erpid", application.getUserInfo().getName());
        rp.addParams("staffNo", application.getUserInfo().getStaffNo());
        rp.addParams("deliveryId", taskBean.getDeliveryId());
        if (JDSendApp.getInstance() != null) {
            if (JDSendApp.getInstance().getUserInfo() != null) {
                rp.addParams("ticket", JDSendApp.getInstance().getUserInfo().getTicket());
                rp.addParams("clientVersion", StatisticsReportUtil.getSoftwareVersionName());
            }
        }
        orderSetting.setRequestParams(rp);
        JDHttpRequest.addTask(orderSetting);
    }

    /**
     * Notifies both adapters directly, so callers must be on the main thread.
     */
    private void loadingStatusChange() {
        orderDefaultAdapter.notifyDataSetChanged();
        orderAdminDispatchAdapter.notifyDataSetChanged();
    }

    /**
     * 删除item 但不删除数据库数据
     *
     * @param deliveryId
     */
    private void deleteItemNotUpdateDatabase(String deliveryId) {
        // Removes a matching row from each list in memory only. The stored order stays, so a later
        // database reload shows it again.
        ArrayList<OrderTaskBean> orderList = orderDefaultAdapter.getOrderTaskList();
        OrderTaskBean orderRemove = null;
        if (orderList != null) {
            for (OrderTaskBean oTaskBean : orderList) {
                if (oTaskBean.getDeliveryId().equals(deliveryId)) {
                    orderRemove = oTaskBean;
                }
            }
            if (orderRemove != null) {
                orderList.remove(orderRemove);
            }
        }
        orderList = orderAdminDispatchAdapter.getOrderTaskList();
        if (orderList != null) {
            for (OrderTaskBean oTaskBean : orderList) {
                if (oTaskBean.getDeliveryId().equals(deliveryId)) {
                    orderRemove = oTaskBean;
                }
            }
            if (orderRemove != null) {
                orderList.remove(orderRemove);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                orderDefaultAdapter.notifyDataSetChanged();
                orderAdminDispatchAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 删除订单
     *
     * @param deliveryId
     */
    private void deleteItem(String deliveryId) {
        // Same list removal as deleteItemNotUpdateDatabase, plus deletion of the stored order, so
        // the row stays gone after a refresh. Used for a won or lost grab and for the ignore
        // button.
        ArrayList<OrderTaskBean> orderList = orderDefaultAdapter.getOrderTaskList();
        OrderTaskBean orderRemove = null;
        if (orderList != null) {
            for (OrderTaskBean oTaskBean : orderList) {
                if (oTaskBean.getDeliveryId().equals(deliveryId)) {
                    orderRemove = oTaskBean;
                }
            }
            if (orderRemove != null) {
                orderList.remove(orderRemove);
            }
        }
        orderList = orderAdminDispatchAdapter.getOrderTaskList();
        if (orderList != null) {
            for (OrderTaskBean oTaskBean : orderList) {
                if (oTaskBean.getDeliveryId().equals(deliveryId)) {
                    orderRemove = oTaskBean;
                }
            }
            if (orderRemove != null) {
                orderList.remove(orderRemove);
            }
        }
        dbo2oOP.deleteO2OOrder(deliveryId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                orderDefaultAdapter.notifyDataSetChanged();
                orderAdminDispatchAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Ticks once a minute while the flag is set. An interrupt only skips that tick, and the loop
     * keeps running.
     */
    class TimeCountDown extends Thread {
        @Override
        public void run() {
            while (isStartCountDown) {
                try {
                    this.sleep(60000);
                    startCountDown();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Keeps each page view alive for the activity's lifetime and hands the same instance back on
     * instantiate, so each list view and its adapter survive page changes.
     */
    class O2OPageAdapter extends PagerAdapter {
        /**
         * 上下文对像
         */
        private Context context = null;
        /**
         * 布局填充器
         */
        private LayoutInflater inflater = null;

        /**
         * 页面布局集合
         */
        private View[] pageViews = null;

        private int[] resIds = null;

        @SuppressWarnings("deprecation")
        public O2OPageAdapter(Context context, int[] resIds) {
            this.resIds = resIds;
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each page is inflated once here. instantiateItem and destroyItem only add or remove
            // these cached views.
            pageViews = new View[resIds.length];
            for (int i = 0; i < resIds.length; i++) {
                pageViews[i] = inflater.inflate(resIds[i], null);
                final PullToRefreshListView o2oListView = (PullToRefreshListView) pageViews[i].findViewById(R.id.o2o_order_listview);
                o2oListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    }
                });
                o2oListView.setonRefreshListener(new PullToRefreshListView.OnHeadRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Remembers which list is refreshing, so GetDataTask can finish it and
                        // reload its tagged adapter.
                        orderList = o2oListView;
                        new GetDataTask().execute();
                    }
                });

                // Only indexes 0 and 1 get adapters. The tag lets later code recover the adapter
                // from the list view.
                if (i == 0) {
                    orderDefaultAdapter = new OrderAdapter(1);
                    o2oListView.setAdapter(orderDefaultAdapter);
                    o2oListView.setTag(orderDefaultAdapter);
                } else if (i == 1) {
                    orderAdminDispatchAdapter = new OrderAdapter(3);
                    o2oListView.setAdapter(orderAdminDispatchAdapter);
                    o2oListView.setTag(orderAdminDispatchAdapter);
                }
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the view itself as the page key, which isViewFromObject compares by
            // identity.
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
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView(pageViews[position]);
        }

    }

    /**
     * Pull-to-refresh has no network step. It waits 1.5 seconds in the background, then closes the
     * header on the main thread and reloads the pulled list from the database.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
            }
            return new String[]{""};
        }

        @Override
        protected void onPostExecute(String[] result) {
            // onPostExecute already runs on the main thread; posting just defers the work to a
            // later message-loop pass.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    orderList.onHeadRefreshComplete();
                    refresh((OrderAdapter) orderList.getTag());
                }
            });
            super.onPostExecute(result);
        }
    }

    /**
     * 配送单适配器
     */
    class OrderAdapter extends BaseAdapter {


        /**
         * Replaced wholesale by loadOrderData. The activity's delete and status methods edit this
         * list in place through getOrderTaskList.
         */
        ArrayList<OrderTaskBean> orderTaskList = new ArrayList<OrderTaskBean>();

        /**
         * 1 for ordinary orders and 3 for assigned orders. It is passed to the database query and
         * used by refresh to pick the tab badge.
         */
        private int orderType = 0;

        public OrderAdapter(int orderType) {
            this.orderType = orderType;
            // Loads at construction, so dbo2oOP and application must already be set when the pager
            // adapter is built.
            loadOrderData();
        }

        public ArrayList<OrderTaskBean> getOrderTaskList() {
            return orderTaskList;
        }

        public void setOrderTaskList(ArrayList<OrderTaskBean> orderTaskList) {
            this.orderTaskList = orderTaskList;
        }

        public int getOrderType() {
            return orderType;
        }

        public void setOrderType(int orderType) {
            this.orderType = orderType;
        }

        @Override
        public int getCount() {
            return orderTaskList != null ? orderTaskList.size() : 0;
        }

        public void addNewOrder(OrderTaskBean orderTaskBean){
            // Inserts at the top so the newest order shows first; the caller must notify
            // afterwards.
            orderTaskList.add(0, orderTaskBean);
        }

        private void loadOrderData() {
            // Queries the stored orders of this type for the logged-in user.
            orderTaskList = dbo2oOP.queryO2OOrderList(orderType, application.getUserInfo().getName());
        }

        @Override
        public OrderTaskBean getItem(int position) {
            // Returns null only when the list reference itself is null.
            return orderTaskList != null ? orderTaskList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their CacheView in the tag, so view lookups and font setup happen
            // once per row view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.o2o_activity_listview_item, null);
            }
            final OrderTaskBean orderTaskBean = orderTaskList.get(position);
            CacheView cacheView = (CacheView) convertView.getTag();
            if (cacheView == null) {
                cacheView = new CacheView();
                cacheView.grabBut = (TextView) convertView.findViewById(R.id.o2o_order_grab_but);
                cacheView.ignoreBut = (TextView) convertView.findViewById(R.id.o2o_order_ignore_but);
                cacheView.orderNumberTv = (TextView) convertView.findViewById(R.id.o2o_item_order_number_tv);
                cacheView.agreementTimeTv = (TextView) convertView.findViewById(R.id.o2o_item_agreement_time_tv);
                cacheView.deliveryTimeTv = (TextView) convertView.findViewById(R.id.o2o_item_delivery_time_left_tv);
                cacheView.oneHourTipIv = convertView.findViewById(R.id.o2o_item_order_one_hour_tip_tv);
                cacheView.addressSendTv = (TextView) convertView.findViewById(R.id.o2o_item_address_send_tv);
                cacheView.addressReceiverTv = (TextView) convertView.findViewById(R.id.o2o_item_address_receiver_tv);
                cacheView.loadingLayoutView = convertView.findViewById(R.id.o2o_item_loading_shadow_layer_layout);
                cacheView.deliveryTimeTipsLayout = convertView.findViewById(R.id.o2o_item_delivery_time_tips_layout);
                cacheView.deliveryLoadingLayout = convertView.findViewById(R.id.o2o_item_delivery_loading_layout);
                Typeface tf = FontUtil.getSIMYOU(O2OOrderActivity.this);

                cacheView.grabBut.setTypeface(tf);
                cacheView.ignoreBut.setTypeface(tf);
                convertView.setTag(cacheView);
            }

            // Status checks come first, so a row marked taken (1) or cancelled (2) shows a black
            // label with no click action even if it is an assigned order. Each branch resets
            // visibility and the ignore button's text and listener, because a recycled view still
            // carries the previous row's state.
            if (orderTaskBean.getOperatingType() == 1){
                cacheView.grabBut.setVisibility(View.INVISIBLE);
                cacheView.ignoreBut.setVisibility(View.VISIBLE);
                cacheView.ignoreBut.setText("已被抢");
                cacheView.ignoreBut.setTextColor(getResources().getColor(R.color.o2o_white));
                cacheView.ignoreBut.setBackgroundResource(R.drawable.o2o_listview_item_but_default_black);
                cacheView.ignoreBut.setOnClickListener(null);
            }else if(orderTaskBean.getOperatingType() == 2){
                cacheView.grabBut.setVisibility(View.INVISIBLE);
                cacheView.ignoreBut.setVisibility(View.VISIBLE);
                cacheView.ignoreBut.setText("已取消");
                cacheView.ignoreBut.setTextColor(getResources().getColor(R.color.o2o_white));
                cacheView.ignoreBut.setBackgroundResource(R.drawable.o2o_listview_item_but_default_black);
                cacheView.ignoreBut.setOnClickListener(null);
            }else if (orderTaskBean.getAdminDispatch().intValue() == 3) {//分配单
                cacheView.grabBut.setVisibility(View.INVISIBLE);
                cacheView.ignoreBut.setVisibility(View.VISIBLE);
                cacheView.ignoreBut.setText("确认接单");
                cacheView.ignoreBut.setTextColor(getResources().getColor(R.color.o2o_black));
                cacheView.ignoreBut.setBackgroundResource(R.drawable.o2o_order_but_bg_1);
                cacheView.ignoreBut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        grabOrder(orderTaskBean);
                    }
                });
            } else {
                // Ordinary orders show both grab and ignore. Ignore deletes the order from the
                // lists and the database without sending a request.
                cacheView.grabBut.setVisibility(View.VISIBLE);
                cacheView.grabBut.setBackgroundResource(R.drawable.o2o_order_but_bg_1);
                cacheView.grabBut.setText("抢 单");
                cacheView.ignoreBut.setTextColor(getResources().getColor(R.color.o2o_black));
                cacheView.grabBut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        grabOrder(orderTaskBean);
                    }
                });
                cacheView.ignoreBut.setVisibility(View.VISIBLE);
                cacheView.ignoreBut.setText("忽 略");
                cacheView.ignoreBut.setTextColor(getResources().getColor(R.color.o2o_white));
                cacheView.ignoreBut.setBackgroundResource(R.drawable.o2o_order_but_bg_2);
                cacheView.ignoreBut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteItem(orderTaskBean.getDeliveryId());
                    }
                });
            }

            // The loading state hides the time tips and shows the overlay. grabOrder sets it and
            // its error path clears it.
            if (orderTaskBean.isLoading()) {
                cacheView.loadingLayoutView.setVisibility(View.VISIBLE);
                cacheView.deliveryTimeTipsLayout.setVisibility(View.GONE);
                cacheView.deliveryLoadingLayout.setVisibility(View.VISIBLE);
            } else {
                cacheView.loadingLayoutView.setVisibility(View.GONE);
                cacheView.deliveryTimeTipsLayout.setVisibility(View.VISIBLE);
                cacheView.deliveryLoadingLayout.setVisibility(View.GONE);
            }
            // An aging value of 5 shows the one-hour icon.
            if (5 == orderTaskBean.getAging()) {
                cacheView.oneHourTipIv.setVisibility(View.VISIBLE);
            } else {
                cacheView.oneHourTipIv.setVisibility(View.GONE);
            }
            cacheView.orderNumberTv.setText("订单号: " + orderTaskBean.getOrderId());
            if (orderTaskBean.getPreTime() > 0) {
                String preDate = DateUtil.parseDateFromLong(orderTaskBean.getPreTime(), "MM月dd日 HH:mm");
                // Strips one leading zero from the month, so "03月05日 14:20" becomes "3月05日 14:20".
                if (preDate.startsWith("0") && preDate.length() > 2) {
                    preDate = preDate.substring(1);
                }
                cacheView.agreementTimeTv.setText("承诺 " + preDate + " 前完成");
            } else {
                cacheView.agreementTimeTv.setText("暂时未获得时间");
            }

            // The saved location feeds the distance shown after the sender address.
            String localLatitube = CommonUtil.getSavedLocation().getLocationLatitude();
            String localLongitube = CommonUtil.getSavedLocation().getLocationLongitude();

            cacheView.addressSendTv.setText("发 : " + CommonUtil.cutAddress(orderTaskBean.getSendAddress()) + "["
                    + MapHelp.computDistance(localLatitube, localLongitube, orderTaskBean) + "]");
            cacheView.addressReceiverTv.setText("收 : " + CommonUtil.cutAddress(orderTaskBean.getReceiveAddress()));
            // Remaining time is preTime minus the shared clock, shown only when both are positive
            // and the difference is positive. Example: due at 10:30 with the clock at 10:00 gives
            // 1,800,000 ms to format. Otherwise, including when preTime is 0, the row shows the
            // overdue label.
            if (orderTaskBean.getPreTime() > 0 && currSystemTime > 0 &&
                    (orderTaskBean.getPreTime() - currSystemTime) > 0) {
                cacheView.deliveryTimeTv.setText("剩时\n" + DateUtil.getStandardTime(orderTaskBean.getPreTime() - currSystemTime));
            } else {
                cacheView.deliveryTimeTv.setText("剩时\n已超时");
            }
            return convertView;
        }

        /**
         * Holds the row's child views so getView can skip findViewById on recycled rows.
         */
        class CacheView {
            TextView grabBut = null;
            TextView ignoreBut = null;
            TextView orderNumberTv = null;//订单号
            TextView addressSendTv = null;//发货人地址
            TextView addressReceiverTv = null;//收货人地址
            View oneHourTipIv = null;//一小时内要送达 提醒图标
            TextView deliveryTimeTv = null;//配送剩余时间
            TextView agreementTimeTv = null;//承诺时间

            /**
             * This layer, deliveryTimeTipsLayout and deliveryLoadingLayout are toggled together by
             * the row's loading flag.
             */
            View loadingLayoutView = null;
            View deliveryTimeTipsLayout = null;
            View deliveryLoadingLayout = null;//拣货中的显示
        }
    }
}
