/*
 * Shows the courier's order contacts from a local database and keeps the list current as orders
 * are received, reached or refused. A single background MyDbThread takes queued read modes, runs
 * the database search on its own thread, stores the rows in arrOrderContact and posts the same
 * mode to mHandler, which applies them to the adapter on the main thread. The first resume may
 * first sync from the server and purge invalid deliveries, and only then queue the initial read.
 * The search box, the address drawer and broadcasts all feed that queue. Typing in the box instead
 * searches synchronously on the main thread. Two filters are shared: typed text, and the drawer's
 * mAddressKeyWord, which applies only while the box is empty.
 */
package com.jd.mrd.delivery.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ja.analytics.MobJaAgent;
import com.jd.mrd.common.device.DPIUtil;
import com.jd.mrd.common.util.JDLog;
import com.jd.mrd.common.util.JSONHelper;
import com.jd.mrd.common.view.RefreshableView;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.adapter.CollectAddressSearchAdapter;
import com.jd.mrd.delivery.adapter.OrderContactAdapter;
import com.jd.mrd.delivery.broadcast.ActionId;
import com.jd.mrd.delivery.database.DBOrderContactOp;
import com.jd.mrd.delivery.database.DBSearchAddressOp;
import com.jd.mrd.delivery.database.DBUploadTaskOp;
import com.jd.mrd.delivery.entity.OrderContactBean;
import com.jd.mrd.delivery.entity.SearchAddressBean;
import com.jd.mrd.delivery.entity.TouchOpBean;
import com.jd.mrd.delivery.entity.TouchReceiveMsg;
import com.jd.mrd.delivery.util.CommonUtil;
import com.jd.mrd.delivery.util.HttpResultDo;
import com.jd.mrd.delivery.util.RequestCode;
import com.jd.mrd.delivery.util.SharePreUtil;
import com.jd.mrd.delivery.view.EditTextDialog;
import com.jd.mrd.delivery.view.KeyboardLayout;
import com.jd.mrd.delivery.view.LoadingDialog;
import com.weltetia.lib.zxing.client.android.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the search bar, title and drawer buttons, as its own drawer
 * listener to swap the toggle icon and load saved addresses, and as its own item listener for
 * drawer rows.
 */
public class OrderContactActivity extends BaseActivity implements View.OnClickListener , DrawerLayout.DrawerListener ,AdapterView.OnItemClickListener{
    private RefreshableView refreshView = null;
    private int currStatus = 0;
    /**
     * Search-bar states passed to changeStatus: 0 shows the scan icon with no cancel or cover, 1
     * is focused with empty text, 2 is focused with text typed.
     */
    private static final int status_scan_noFocus = 0;
    private static final int status_key_micro_focus = 1;
    private static final int status_key_del_focus = 2;
    /**
     * Read modes queued to MyDbThread and reused as mHandler message codes, next to
     * get_drawer_menu 4 and add_drawer_menu 5, so any new handler code must avoid these values.
     */
    private static final int readmode_first = 0;
    private static final int readmode_refresh = 1;
    private static final int readmode_reach_refused = 2;
    /**
     * Used only to post the keyboard-hidden handling so it runs after the current keyboard
     * callback returns.
     */
    private Handler handler;
    private KeyboardLayout linearRoot;
    private TextView tvCancel, tv_voiceSearch;
    private EditText etSearch;
    private ImageView imgDelete, imgLeftSearch, imgRightMicro, imgRightScan;
    private View viewNoResultCover;
    private RelativeLayout rela_noResult, relaTitleCenter;
    private ImageView imgBack, imgRedDot, imgOpen;
    private View viewCoverLayer;
    private ListView listView;
    private OrderContactAdapter adapter;
    /**
     * Set when the box gains focus or the keyboard layout reports -3, and cleared on -2;
     * afterTextChanged uses it to decide whether the cover layer shows when the text becomes
     * empty.
     */
    private boolean isKeyBoardShow;
    /**
     * Written by readDataFromDB on the worker thread and by afterTextChanged on the main thread;
     * mHandler hands it to the adapter after each background read.
     */
    private ArrayList<OrderContactBean> arrOrderContact;
    private DBOrderContactOp dbOp;
    /**
     * Allows onDrawerOpened to start an address load; set in initDraw and whenever a
     * received-order broadcast arrives.
     */
    private boolean isUpdata;

    private final int refresh_finish = 3;
    private MyDbThread myDbThread;
    /**
     * Stays false until the first onResume, which goes through reDownUser and sets it, so later
     * resumes only re-read.
     */
    private boolean isFirst;
    private DBSearchAddressOp addressOp;
    private DrawerLayout mDrawerLayout;
    private final int get_drawer_menu = 4;
    private final int add_drawer_menu = 5;
    private ListView mDrawerListView;
    private CollectAddressSearchAdapter collectAddressSearchAdapter;
    /**
     * Drawer rows, null until the first load or add; onItemClick indexes it by list position.
     */
    private ArrayList<SearchAddressBean> mTotalAddressBeans;
    private ImageView mAddAddressIv;
    private EditTextDialog dialog;
    private FrameLayout mAllAddress;
    private DBUploadTaskOp dbUploadTaskOp;

    /**
     * Milliseconds between a background read finishing and mHandler applying its rows.
     */
    private final int DELAY = 300;
    /**
     * Nothing in this class sets it to true, so showMicro and the delete button keep the
     * microphone icon hidden.
     */
    private boolean isShowMicro = false;
    /**
     * Address filter chosen in the drawer; used only while the search box is empty, and reset to
     * "" by the all-addresses row.
     */
    private String mAddressKeyWord = "";

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        // Views are bound before the database helpers are created, and the worker starts last so
        // that every read it runs finds dbOp, addressOp and dbUploadTaskOp set; onResume then
        // queues the first read.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_contact_layout);
        registerReceiver();
        handler = new Handler();
        initView();
        initDraw();
        dbOp = new DBOrderContactOp(this);
        addressOp = DBSearchAddressOp.getInstance();
        dbUploadTaskOp = new DBUploadTaskOp(this);
        MobJaAgent.onEvent(this , "OrderContactActivity");
        myDbThread = new MyDbThread();
        myDbThread.start();
    }

    private void initDraw()
    {
        // The drawer adapter starts with mTotalAddressBeans still null and gets real rows only
        // once a get_drawer_menu or add_drawer_menu message arrives.
        isUpdata = true;
        mDrawerLayout = (DrawerLayout) findViewById(R.id.dl);
        mDrawerLayout.setDrawerListener(this);
        mDrawerListView = (ListView) findViewById(R.id.left_drawer);
        mAddAddressIv = (ImageView) findViewById(R.id.iv_add_address_search);
        mAddAddressIv.setOnClickListener(this);
        mAllAddress = (FrameLayout) findViewById(R.id.collect_all_address);
        mAllAddress.setOnClickListener(this);
        mDrawerListView.setOnItemClickListener(this);
        collectAddressSearchAdapter = new CollectAddressSearchAdapter(this ,
                mHandler);
        collectAddressSearchAdapter.setArrOrderContact(mTotalAddressBeans);
        mDrawerListView.setAdapter(collectAddressSearchAdapter);
    }

    @Override protected void onResume()
    {
        super.onResume();
        // On the first resume reDownUser decides between syncing and reading directly; every later
        // resume queues a readmode_first read.
        if (!isFirst)
        {
            reDownUser();
        }
        else
        {
            refreshData();
        }
    }

    private void refreshData()
    {
        // The loading dialog shown here is dismissed by mHandler once it applies the
        // readmode_first result.
        LoadingDialog.show(this);
        myDbThread.addTask(readmode_first);
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();
        // setCancel wakes the worker so it exits its loop; any queued modes are dropped.
        unRegisterReceiver();
        if (myDbThread != null)
        {
            myDbThread.setCancel();
        }
    }

    private final void registerReceiver()
    {
        // Listens for the three order broadcasts and a location update; onReceive dispatches on
        // the action.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ActionId.ACTION_TOUCH_REACHED);
        intentFilter.addAction(ActionId.ACTION_TOUCH_RECEIVED);
        intentFilter.addAction(ActionId.ACTION_TOUCH_REFUSED);
        intentFilter.addAction(ActionId.ACTION_LOCATION);
        registerReceiver(receiver , intentFilter);
    }

    private final void unRegisterReceiver()
    {
        if (receiver != null)
        {
            try
            {
                // Exceptions here, such as unregistering a receiver that is not registered, are
                // only printed so that onDestroy carries on.
                unregisterReceiver(receiver);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override public void onReceive(Context context , Intent intent)
        {
            String action = intent.getAction();
            if (action.equals(ActionId.ACTION_TOUCH_RECEIVED))
            {// 客户接收信息
                // The dot must be visible before setTitleClick runs, because that method installs
                // the tap-to-refresh listener only while the dot shows.
                imgRedDot.setVisibility(View.VISIBLE);
                isUpdata = true;
                setTitleClick();
            }
            else if (action.equals(ActionId.ACTION_TOUCH_REFUSED))
            {// 拒绝接单
                // readmode_reach_refused re-runs the current search without the reached and
                // refused purges that the other two modes do first.
                myDbThread.addTask(readmode_reach_refused);
            }
            else if (action.equals(ActionId.ACTION_TOUCH_REACHED))
            {// 揽货完成
                myDbThread.addTask(readmode_reach_refused);
            }
            else if (action.equals(ActionId.ACTION_LOCATION))
            {
                // The latitude and longitude are read with 0.00 as the default.
                intent.getDoubleExtra("locationLatitude" , 0.00);
                intent.getDoubleExtra("locationLongitude" , 0.00);
            }
        }
    };

    private void update()
    {
        TouchOpBean touchBean = new TouchOpBean();
        dbOp.updateOrderStatus(touchBean);
    }

    /**
     * Parses the embedded sample, takes its nested message object into a TouchReceiveMsg through
     * JSONHelper and calls setPinyin; any exception is only printed.
     */
    private void json()
    {
        // json转化成对象
        try
        {
            String s = "{\"socketCategory\":30,\"message\":\"{\"recAddress\":\"北京示例区示例路示例公寓1楼101室\",\"recMobile\":\"13900001111\",\"recTel\":\"01000000000\",\"receiver\":\"张三\",\"waybillCode\":\"123456789\"}\",\"senderAppId\":\"com.jd.mrd.delivery\",\"senderId\":\"system\",\"sendTime\":1418803518976,\"receiverAppId\":\"com.jd.mrd.delivery\",\"receiverId\":\"sample_user1\",\"uuid\":\"add6b53e-08c5-47dd-bf08-84118ead89df\"}";
            JSONObject message = new JSONObject(s);
            JSONObject jsonObject1 = message.getJSONObject("message");
            TouchReceiveMsg touchBean = JSONHelper
                    .parseObject(jsonObject1 , TouchReceiveMsg.class);
            touchBean.setPinyin();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only the focus listener calls this; a value other than the three states changes nothing.
     */
    private void changeStatus(int status)
    {
        // 当前所处状态，status_scan_nofocus 状态0,status_key_micro_focuse 状态1,2:已输入文字 状态2
        switch (status)
        {
            case status_scan_noFocus:
                showScan();
                tvCancel.setVisibility(View.GONE);
                viewCoverLayer.setVisibility(View.INVISIBLE);
                break;
            case status_key_micro_focus:
                showMicro();
                tvCancel.setVisibility(View.VISIBLE);
                viewCoverLayer.setVisibility(View.VISIBLE);
                break;
            case status_key_del_focus:
                showDelButton();
                tvCancel.setVisibility(View.VISIBLE);
                viewCoverLayer.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Replaces dbOp with a new instance and seeds ten OrderContactBean rows built from 0 to 9,
     * only when the table is empty, so repeated calls add no duplicates.
     */
    private void insertDataIntoDB()
    {
        // test
        dbOp = new DBOrderContactOp(this);
        if (dbOp.readOrderCount() == 0)
        {
            OrderContactBean o = null;
            for (int i = 0; i < 10; i++)
            {
                o = new OrderContactBean(i);
                dbOp.insertOrderContact(o);
            }
        }
    }

    /**
     * Runs on MyDbThread. It builds a fresh result list, fills it from the current search state
     * and posts readMode to mHandler after DELAY, which applies the rows on the main thread.
     */
    private void readDataFromDB(int readMode)
    {
        // Distances are refreshed before any search, so rows read below come back with updated
        // distances.
        dbOp.upateAllDistance();// 刷新距离
        // The list is replaced before the switch, so a mode outside the three cases leaves an
        // empty list and posts no message.
        arrOrderContact = new ArrayList<OrderContactBean>();
        // The IDs of tasks still waiting to upload are passed to deleteReachedStatus in the first
        // and refresh modes; this is computed for every mode.
        List<String> willUploadTaskIds = dbUploadTaskOp.searchWillUploadTaskIds();
        switch (readMode)
        {
            case readmode_first:
                // The first and refresh modes purge reached and refused rows before searching.
                dbOp.deleteReachedStatus(willUploadTaskIds);
                dbOp.deleteRefuseStatus();
                //搜索词
                String searchKey = etSearch.getText().toString();
                // Typed text takes priority; with an empty box the drawer filter is used, and an
                // empty filter gives searchByKeyAddressWord("").
                if (searchKey.equals(""))
                { // 过滤联系人
                    arrOrderContact = dbOp.searchByKeyAddressWord(mAddressKeyWord);
                }
                else
                { // 搜索词
                    arrOrderContact = dbOp.searchByKeyword(searchKey);
                }

                // The readmode_first branch attaches the adapter to the list and installs the
                // pull-to-refresh listener.
                mHandler.sendEmptyMessageDelayed(readmode_first , DELAY);
                break;
            case readmode_refresh:
                dbOp.deleteReachedStatus(willUploadTaskIds);
                dbOp.deleteRefuseStatus();
                if (etSearch.getText().toString().equals(""))
                { // 过滤联系人
                    arrOrderContact = dbOp.searchByKeyAddressWord(mAddressKeyWord);
                }
                else
                { // 搜索词
                    arrOrderContact = dbOp.searchByKeyword(etSearch.getText().toString());
                }
                // Unlike readmode_first, this mode keeps the current adapter and only swaps its
                // rows and ends the pull-to-refresh.
                mHandler.sendEmptyMessageDelayed(readmode_refresh , DELAY);
                break;
            case readmode_reach_refused:
                if (etSearch.getText().toString().equals(""))
                { // 过滤联系人
                    arrOrderContact = dbOp.searchByKeyAddressWord(mAddressKeyWord);
                }
                else
                { // 搜索词
                    arrOrderContact = dbOp.searchByKeyword(etSearch.getText().toString());
                }
                mHandler.sendEmptyMessageDelayed(readmode_reach_refused , DELAY);
                break;
        }
    }

    /**
     * Created in a field initializer while the activity is built on the main thread, so these
     * messages are handled there; every background read and address load reaches the views only
     * through it.
     */
    private Handler mHandler = new Handler()
    {
        @Override public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Only the first read attaches the adapter and installs the pull listener; the
                // later modes just swap rows and notify.
                case readmode_first:
                    adapter.setArrOrderContact(arrOrderContact);
                    listView.setAdapter(adapter);
                    // 下拉刷新
                    refreshView.setOnRefreshListener(new RefreshableView.PullToRefreshListener()
                    {
                        @Override public void onRefresh()
                        {
                            myDbThread.addTask(readmode_refresh);
                        }
                    } , 0);
                    // Each applied read hides the red dot, and the setTitleClick call after it
                    // then removes the title refresh listener.
                    imgRedDot.setVisibility(View.GONE);
                    LoadingDialog.dismiss(OrderContactActivity.this);
                    setTitleClick();
                    break;
                case readmode_refresh:
                    // Called for every refresh-mode result, including those from a title tap or a
                    // drawer choice where no pull is in progress.
                    refreshView.finishRefreshing();

                    adapter.setArrOrderContact(arrOrderContact);
                    adapter.notifyDataSetChanged();

                    imgRedDot.setVisibility(View.GONE);
                    setTitleClick();
                    LoadingDialog.dismiss(OrderContactActivity.this);
                    break;
                case readmode_reach_refused:
                    adapter.setArrOrderContact(arrOrderContact);
                    adapter.notifyDataSetChanged();

                    imgRedDot.setVisibility(View.GONE);
                    LoadingDialog.dismiss(OrderContactActivity.this);
                    setTitleClick();
                    break;
                case get_drawer_menu:
                    // A null or empty result leaves the drawer adapter with whatever list it
                    // already had.
                    mTotalAddressBeans = ((ArrayList<SearchAddressBean>) msg.obj);
                    if (mTotalAddressBeans != null && !mTotalAddressBeans.isEmpty())
                    {
                        collectAddressSearchAdapter.setArrOrderContact(mTotalAddressBeans);
                    }
                    break;
                case add_drawer_menu:
                    SearchAddressBean searchAddressBean = (SearchAddressBean) msg.obj;
                    // The list is created on demand so an address can be added before the drawer
                    // has ever loaded.
                    if (mTotalAddressBeans == null)
                    {
                        mTotalAddressBeans = new ArrayList<SearchAddressBean>();
                    }
                    if (searchAddressBean != null)
                    {
                        mTotalAddressBeans.add(searchAddressBean);
                        collectAddressSearchAdapter.setArrOrderContact(mTotalAddressBeans);
                    }
                    break;
                // Codes 10006, 10007 and 10010 each dismiss the add-address dialog when one
                // exists.
                case 10006:
                    if (dialog != null)
                    {
                        dialog.dismiss();
                    }
                    break;
                case 10007:
                    if (dialog != null)
                    {
                        dialog.dismiss();
                    }
                    // The address text is inserted on a worker thread together with the current
                    // user's name, and the returned bean comes back as add_drawer_menu to be
                    // appended to the drawer.
                    final String text = (String) msg.obj;
                    new Thread(){
                        @Override
                        public void run()
                        {
                            // This new Message shadows the outer msg, which belongs to the message
                            // currently being handled.
                            Message msg=new Message();
                            msg.obj=addressOp.insertAddressTask(text , dbOp ,
                                    JDSendApp.getInstance().getUserInfo().getName());
                            msg.what=add_drawer_menu;
                            mHandler.sendMessage(msg);
                        }
                    }.start();
                    break;
                case 10010:
                    if (dialog != null)
                    {
                        dialog.dismiss();
                    }
                    // Tells the user that the address to add cannot be empty.
                    CommonUtil.showToastShort(OrderContactActivity.this , "添加地址不能为空" ,
                            R.drawable.exclamation_icon);
                    break;
            }
        }
    };

    /**
     * Each of these three helpers leaves at most one of the delete, scan and microphone icons on
     * the right of the search box.
     */
    private void showDelButton()
    {
        imgDelete.setVisibility(View.VISIBLE);
        imgRightScan.setVisibility(View.GONE);
        imgRightMicro.setVisibility(View.GONE);
    }

    private void showScan()
    {
        imgDelete.setVisibility(View.GONE);
        imgRightMicro.setVisibility(View.GONE);
        imgRightScan.setVisibility(View.VISIBLE);
    }

    private void showMicro()
    {
        imgDelete.setVisibility(View.GONE);
        if (isShowMicro)
        {
            imgRightMicro.setVisibility(View.VISIBLE);
        }
        else
        {
            imgRightMicro.setVisibility(View.GONE);
        }
        imgRightScan.setVisibility(View.GONE);
    }

    /**
     * true means the search found nothing: it shows the no-result cover and panel; false hides
     * both; the search cover layer is hidden in both cases.
     */
    private void showNoResult(boolean isResult)
    {
        if (isResult)
        {
            viewCoverLayer.setVisibility(View.INVISIBLE);
            viewNoResultCover.setVisibility(View.VISIBLE);
            rela_noResult.setVisibility(View.VISIBLE);
        }
        else
        {
            viewNoResultCover.setVisibility(View.INVISIBLE);
            rela_noResult.setVisibility(View.INVISIBLE);
            viewCoverLayer.setVisibility(View.INVISIBLE);
        }
    }

    private void setTitleClick()
    {
        // The title works as a refresh button only while the red dot shows new orders; otherwise
        // its listener is cleared and taps do nothing.
        if (imgRedDot.getVisibility() == View.VISIBLE)
        { // 刷新
            relaTitleCenter.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    // 刷新列表
                    LoadingDialog.show(OrderContactActivity.this);
                    myDbThread.addTask(readmode_refresh);
                }
            });
        }
        else
        {
            relaTitleCenter.setOnClickListener(null);
        }
    }

    private void initView()
    {
        refreshView = (RefreshableView) findViewById(R.id.refreshable_view);
        linearRoot = (KeyboardLayout) findViewById(R.id.linearRoot);
        linearRoot.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener()
        {
            @Override public void onKeyBoardStateChange(int state)
            {
                switch (state)
                {
                    // -3 only sets the shown flag and -2 clears it, and only while the search box
                    // is focusable.
                    case -3:
                        if (etSearch.isFocusable() && !isKeyBoardShow)
                        {
                            isKeyBoardShow = true;
                        }
                        break;
                    case -2:
                        // Posting defers the check and the cover-layer change until the current
                        // keyboard callback has returned.
                        handler.post(new Runnable()
                        {
                            @Override public void run()
                            {
                                if (etSearch.isFocusable() && isKeyBoardShow)
                                { // 输入状态时,隐藏了输入键盘
                                    isKeyBoardShow = false;
                                    viewCoverLayer.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                        break;
                }
            }
        });

        relaTitleCenter = (RelativeLayout) findViewById(R.id.relaTitleCenter);
        imgRedDot = (ImageView) findViewById(R.id.imgRedDot);

        imgOpen = (ImageView) findViewById(R.id.imgRefresh);
        imgOpen.setOnClickListener(this);

        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(this);
        rela_noResult = (RelativeLayout) findViewById(R.id.rela_noResult);
        viewNoResultCover = findViewById(R.id.viewNoResultCover);
        tv_voiceSearch = (TextView) findViewById(R.id.tv_voiceSearch);
        tv_voiceSearch.setOnClickListener(this);
        viewCoverLayer = findViewById(R.id.viewCoverLayer);
        listView = (ListView) findViewById(R.id.listview);
        // The adapter gets mHandler here but is attached to the list only when the first
        // readmode_first result arrives.
        adapter = new OrderContactAdapter(this , mHandler);

        tvCancel = (TextView) findViewById(R.id.tvCancel);
        etSearch = (EditText) findViewById(R.id.etSearch);
        imgDelete = (ImageView) findViewById(R.id.imgDelete);
        imgDelete.setOnClickListener(this);
        imgLeftSearch = (ImageView) findViewById(R.id.imgLeftSearch);
        imgRightMicro = (ImageView) findViewById(R.id.imgRightMicro);
        imgRightScan = (ImageView) findViewById(R.id.imgRightScan);
        imgRightScan.setOnClickListener(this);
        imgRightMicro.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        etSearch.setOnClickListener(this);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override public boolean onEditorAction(TextView v , int actionId ,
                    KeyEvent event)
            {
                // Returning true consumes every editor action, so the keyboard gets no default
                // handling.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH)
                {// 搜索
                    CommonUtil.hideSoftInput(etSearch , OrderContactActivity.this);
                    etSearch.clearFocus();
                    viewCoverLayer.setVisibility(View.INVISIBLE);
                    tvCancel.setVisibility(View.GONE);
                    MobJaAgent.onEvent(OrderContactActivity.this , "ContactSearchButton");
                }
                return true;
            }
        });
        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override public void onFocusChange(View v , boolean hasFocus)
            {
                // Gaining focus with an empty box gives state 1 and with text gives state 2;
                // losing focus always returns to state 0.
                if (hasFocus)
                {
                    isKeyBoardShow = true;
                    if (etSearch.getText().toString().equals(""))
                    {
                        changeStatus(status_key_micro_focus);
                    }
                    else
                    {
                        changeStatus(status_key_del_focus);
                    }
                }
                else
                {
                    changeStatus(status_scan_noFocus);
                }
            }
        });

        etSearch.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s , int start , int before ,
                    int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s , int start , int count ,
                    int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // This search runs synchronously on the main thread for every edit, outside
                // MyDbThread; typing "12" runs searchByKeyword("1") and then
                // searchByKeyword("12").
                if (s.toString().equals(""))
                {
                    arrOrderContact = dbOp.searchByKeyAddressWord(mAddressKeyWord);
                }
                else
                {
                    arrOrderContact = dbOp.searchByKeyword(s.toString());
                }
                // The key is set before the rows so the adapter has the current text when it
                // redraws.
                adapter.setKey(s.toString());
                adapter.setArrOrderContact(arrOrderContact);
                adapter.notifyDataSetChanged();
                // An empty result shows the no-result panel, and any match hides it.
                if (arrOrderContact.size() == 0)
                {
                    showNoResult(true);
                }
                else
                {
                    showNoResult(false);
                }
                if (s.toString().equals(""))
                {
                    if (isKeyBoardShow)
                    {
                        viewCoverLayer.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        viewCoverLayer.setVisibility(View.INVISIBLE);
                    }
                    // A visible cancel button means the box is in search mode: empty text then
                    // shows the microphone slot and typed text shows delete; without cancel the
                    // scan icon always shows.
                    if (tvCancel.getVisibility() == View.VISIBLE)
                    {
                        showMicro();
                    }
                    else
                    {
                        showScan();
                    }
                }
                else
                {
                    if (tvCancel.getVisibility() == View.VISIBLE)
                    {
                        showDelButton();
                    }
                    else
                    {
                        showScan();
                    }
                }
            }
        });
    }

    @Override public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tvCancel:
                // Does the same as the keyboard's search action: hides the keyboard, drops focus,
                // which returns the bar to state 0, and logs the same analytics event.
                CommonUtil.hideSoftInput(etSearch , this);
                etSearch.clearFocus();
                viewCoverLayer.setVisibility(View.INVISIBLE);
                tvCancel.setVisibility(View.GONE);
                MobJaAgent.onEvent(OrderContactActivity.this , "ContactSearchButton");
                break;
            case R.id.iv_add_address_search:
                MobJaAgent.onEvent(OrderContactActivity.this , "AddAaddressOnclick");
                showAddAddressDialog();
                break;
            case R.id.collect_all_address:
                // Clears the drawer filter and re-reads in refresh mode, so with an empty search
                // box every address is listed again.
                mAddressKeyWord = "";
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
                LoadingDialog.show(OrderContactActivity.this);
                myDbThread.addTask(readmode_refresh);
                break;
            case R.id.imgRightScan:// 扫描
                // The scan result comes back in onActivityResult under CODE_BARCODE_SCAN.
                Intent intentScan = new Intent(this , CaptureActivity.class);
                startActivityForResult(intentScan , RequestCode.CODE_BARCODE_SCAN);
                break;
            case R.id.imgRightMicro:
            case R.id.tv_voiceSearch:// 语音
                Intent micro = new Intent(this , VoiceRecogActivity.class);
                startActivityForResult(micro , RequestCode.VOICE_RECOGNIZE);
                break;
            case R.id.imgDelete:// 删除
                // Clearing the text fires afterTextChanged, which reloads the address-filtered
                // list and resets the icons; the microphone line after it applies isShowMicro
                // again.
                etSearch.setText("");
                if (isShowMicro)
                {
                    imgRightMicro.setVisibility(View.VISIBLE);
                }
                else
                {
                    imgRightMicro.setVisibility(View.GONE);
                }
                break;
            case R.id.imgBack:
                finish();
                break;

            case R.id.imgRefresh:
                // The view found by the imgRefresh id is stored in imgOpen and toggles the
                // right-hand drawer.
                if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT))
                {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                }
                else
                {
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                }
                break;
        }
    }

    /**
     * Parses the embedded sample, reads the nested message as a string and maps it with Gson, then
     * sets the derived fields on it.
     */
    private void testJson()
    {
        String s = "{\"socketCategory\":30,\"message\":{\"recAddress\":\"北京示例广场A座3\",\"recMobile\""
                + ":\"01022222234\",\"recTel\":\"01022222234\",\"recTime\":\"2013-05-14 16:07:26\",\"receiver\":\"测试人3183\",\"waybillCode\":\"vc01234142183\"},"
                + "\"senderAppId\":\"com"
                + ".jd.mrd.delivery\",\"senderId\":\"system\",\"sendTime\":1441932521021,\"receiverAppId\":\"com"
                + ".jd"
                + ".mrd.delivery\",\"receiverId\":\"sample_user2\",\"uuid\":\"9f31b710-e65a-4bf9-8d3f-d4c8ad192175\"}";
        try
        {
            JSONObject message = new JSONObject(s);
            s = message.getString("message");
            Gson gson = new Gson();
            TouchReceiveMsg touchBean = gson.fromJson(s , TouchReceiveMsg.class);
            touchBean.setPinyin();
            touchBean.setFinalFourDeliveryId();
            touchBean.setSecretAddress();
            final TouchReceiveMsg touchBean2 = touchBean;
            new Thread()
            {
                @Override public void run()
                {
                    // Inserts 200 rows from a worker thread by changing one bean each time, with
                    // receiver, address and waybill suffixed by the index 0 to 199. It then sends
                    // ACTION_TOUCH_RECEIVED, which this activity's receiver turns into the red
                    // dot.
                    for (int i = 0; i < 200; i++)
                    {
                        touchBean2.setReceiver("一句" + i);
                        touchBean2.setRecAddress("北京时候" + i);
                        touchBean2.setWaybillCode("VA00080108501" + i);
                        dbOp.insertOrderContact(touchBean2);
                    }

                    Intent bintent = new Intent(ActionId.ACTION_TOUCH_RECEIVED);
                    bintent.putExtra("count" , 0);
                    sendBroadcast(bintent);
                }
            }.start();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void showAddAddressDialog()
    {
        // The dialog is built once with mHandler and reused, so its results come back as handler
        // codes.
        if (dialog == null)
        {
            dialog = new EditTextDialog(this , R.style.dialog_style , mHandler);
            dialog.setCancelable(false);
        }

        dialog.jumpDialog();
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Multiplying before dividing keeps integer precision: a 1080 px wide screen gives 1080 *
        // 490 / 720 = 735 px.
        params.width = DPIUtil.getScreen_width(OrderContactActivity.this) * 490 / 720;
        params.gravity = Gravity.CENTER;
        win.setAttributes(params);
    }

    /**
     * The scan result is accepted only with result code 1, voice recognition only with RESULT_OK.
     */
    @Override public void onActivityResult(int requestCode , int resultCode , Intent data)
    {
        super.onActivityResult(requestCode , resultCode , data);
        JDLog.i("lyb","frag requestCode =" +requestCode);
        // The scan branch checks for resultCode 1, not RESULT_OK.
        if (resultCode == 1 && requestCode == RequestCode.CODE_BARCODE_SCAN)
        {// 扫描
            String result = data.getStringExtra(RequestCode.EXTRA_SCAN_NAME);// 返回一个字符串
            String save = "";
            // Only the text before the first hyphen is searched: "AB12-3-4" becomes "AB12", a
            // result with no hyphen is kept whole, and a leading hyphen gives an empty search.
            int index = result.indexOf("-");
            if (index > -1)
            {
                save = result.substring(0 , index);
            }
            else
            {
                save = result;
            }
            // Setting the text fires afterTextChanged, which runs the search at once.
            etSearch.setText(save);
        }
        else if (resultCode == RESULT_OK && requestCode == RequestCode.VOICE_RECOGNIZE)
        {// 语音
            String result = data.getStringExtra("result");
            if (result != null && !result.equals(""))
            {
                // Focus is dropped before the text is set, so the bar is back in state 0 and
                // afterTextChanged shows the scan icon for the new text.
                etSearch.clearFocus();
                // Chinese numerals in the spoken text are turned into Arabic digits so that the
                // search matches the stored digits.
                result = CommonUtil.changeChineseNumberToArbic(result);
                etSearch.setText(result);
            }
        }
    }

    private void reDownUser()
    {
        // Setting this first makes every later onResume skip this check and simply re-read.
        isFirst = true;
        // The DOWN_SUCCESS preference defaults to false, so without a recorded download the sync
        // path runs.
        boolean isDownSuccess = SharePreUtil
                .getBooleanToSharePreference("DOWN_SUCCESS" ,
                        false);
        if (isDownSuccess)
        {
            refreshData();
        }
        else
        {
            LoadingDialog.show(OrderContactActivity.this);
            syncInfoTask();
        }
    }

    /**
     * Chains three steps through HttpResultDo callbacks: sync with the user's name as the first
     * argument, then delete invalid deliveries, then queue readmode_first.
     */
    private void syncInfoTask()
    {
        JDSendApp application = (JDSendApp) getApplication();
        String uuid = application.getUserInfo().getName();
        HttpResultDo httpRequest = new HttpResultDo()
        {
            @Override public void finalDo()
            {
                deleteInvalDelivery();
            }
        };
        CommonUtil.syncInfoTask(uuid , "" , this , dbOp , httpRequest);
    }

    private void deleteInvalDelivery()
    {
        HttpResultDo httpResution = new HttpResultDo()
        {
            @Override public void finalDo()
            {
                myDbThread.addTask(readmode_first);
            }
        };
        // With no database helper the deletion is skipped and the first read is queued directly.
        if (dbOp == null)
        {
            httpResution.finalDo();
        }
        else
        {
            CommonUtil.deleteInvalDelivery(this , dbOp , httpResution);
        }
    }

    /**
     * A worker with a FIFO queue of read modes guarded by its own monitor; addTask and setCancel
     * wake it, and it runs each queued read through readDataFromDB.
     */
    private class MyDbThread extends Thread
    {
        private ArrayList<Integer> arrayList;
        private boolean isRun = true;

        public MyDbThread()
        {
            arrayList = new ArrayList<Integer>();
        }

        public synchronized void addTask(int rule)
        {
            if (arrayList != null)
            {
                // Duplicate modes are all kept, and each one runs a full read and posts its own
                // result.
                arrayList.add(rule);
                notify();
            }
        }

        public synchronized void setCancel()
        {
            // A read already running finishes and still posts its result; the waiting loop ends at
            // its next check.
            isRun = false;
            notify();
        }

        /**
         * Waits, without spinning, until a task is queued; false once cancelled.
         */
        private synchronized boolean hasTask()
        {
            while (isRun && arrayList.isEmpty())
            {
                try
                {
                    wait();
                }
                catch (InterruptedException e)
                {
                    return false;
                }
            }
            return isRun;
        }

        /**
         * Reads the head without removing it; removeTask runs only after the read, so the mode
         * stays queued while it executes and new modes line up behind it.
         */
        private synchronized int nextTask()
        {
            return arrayList.get(0);
        }

        private synchronized void removeTask()
        {
            arrayList.remove(0);
        }

        @Override public void run()
        {
            super.run();
            // If the wait is interrupted, hasTask returns false and the loop checks isRun again
            // instead of exiting.
            while (isRun)
            {
                //循环读取 数据库
                if (hasTask())
                {
                    readDataFromDB(nextTask());
                    removeTask();
                }
            }
        }
    }

    @Override public void onDrawerClosed(View arg0)
    {
        // The toggle icon shows the up image while the drawer is closed and the down image while
        // it is open.
        imgOpen.setBackgroundResource(R.drawable.senddistance_up_button);
    }

    @Override public void onDrawerOpened(View arg0)
    {
        MobJaAgent.onEvent(OrderContactActivity.this , "OrderContactSideslip");
        imgOpen.setBackgroundResource(R.drawable.senddistance_down_button);
        // The saved address list is read off the main thread and sent as get_drawer_menu; isUpdata
        // is false while the worker reads and true again once it has posted.
        if (isUpdata)
        {
            new Thread()
            {
                @Override public void run()
                {
                    isUpdata = false;
                    Message msg = new Message();
                    msg.obj = addressOp.getAllAddressList();
                    msg.what = get_drawer_menu;
                    mHandler.sendMessage(msg);
                    isUpdata = true;
                }
            }.start();
        }
    }

    @Override public void onDrawerSlide(View arg0 , float arg1)
    {
    }

    @Override public void onDrawerStateChanged(int arg0)
    {
    }

    @Override public void onItemClick(AdapterView<?> parent , View view , int position ,
            long id)
    {
        // Clicks are ignored while no addresses are loaded; otherwise the row's address name
        // becomes the filter, which takes effect only when the search box is empty.
        if (mTotalAddressBeans != null && !mTotalAddressBeans.isEmpty())
        {
            MobJaAgent.onEvent(OrderContactActivity.this , "SideslipItemCLick");
            SearchAddressBean searchAddressBean = mTotalAddressBeans.get(position);
            mAddressKeyWord=searchAddressBean.getAddressName();
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            LoadingDialog.show(OrderContactActivity.this);
            // Refresh mode also purges reached and refused rows before applying the new address
            // filter.
            myDbThread.addTask(readmode_refresh);
        }
    }
}
