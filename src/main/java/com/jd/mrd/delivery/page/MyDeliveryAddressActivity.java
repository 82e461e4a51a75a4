/*
 * Lists saved addresses and lets the user add new ones through a text dialog, with the database
 * work done off the UI thread. onCreate loads every address on a background thread and delivers
 * the list to mHandler as get_list_info. The adapter and the EditTextDialog both receive mHandler,
 * and the codes 10007, 10010 and 10006 handle adding an address, showing the empty-address toast,
 * and closing the dialog. Accepted text is inserted on another background thread, and the result
 * comes back as add_list_menu, which appends it to mTotalAddressBeans and refreshes the adapter.
 */
package com.jd.mrd.delivery.page;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.ja.analytics.MobJaAgent;
import com.jd.mrd.common.device.DPIUtil;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.adapter.CollectAddressSearchAdapter;
import com.jd.mrd.delivery.database.DBOrderContactOp;
import com.jd.mrd.delivery.database.DBSearchAddressOp;
import com.jd.mrd.delivery.entity.SearchAddressBean;
import com.jd.mrd.delivery.util.CommonUtil;
import com.jd.mrd.delivery.view.EditTextDialog;
import com.jd.mrd.delivery.view.TitleView;

import java.util.ArrayList;

public class MyDeliveryAddressActivity extends BaseActivity implements
        View.OnClickListener
{
    /**
     * 新增地址
     */
    private ImageView mAddAddressIv;

    /**
     * 列表显示
     */
    private ListView mDrawerListView;

    private CollectAddressSearchAdapter collectAddressSearchAdapter;

    /**
     * 数据源address data
     */
    private ArrayList<SearchAddressBean> mTotalAddressBeans;

    private DBOrderContactOp dbOp;

    private DBSearchAddressOp addressOp;

    /**
     * 弹出新增地址输入框
     */
    private EditTextDialog dialog;

    /**
     * Internal message codes. They must stay distinct from 10006, 10007 and 10010, because every
     * code passes through the same handler.
     */
    private final int get_list_info = 0x4;

    private final int add_list_menu = 0x5;

    TitleView titleView;

    /**
     * Created during field initialisation on the UI thread, so messages from the background
     * threads are handled there and can safely update the adapter and the dialog.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case get_list_info:
                    // The field is replaced even when the loaded list is null or empty. The
                    // adapter is refreshed only for a non-empty list, so an empty result leaves
                    // the adapter holding the null it got in initView.
                    mTotalAddressBeans = (ArrayList<SearchAddressBean>) msg.obj;
                    if ((mTotalAddressBeans != null)
                            && (!mTotalAddressBeans.isEmpty()))
                    {
                        collectAddressSearchAdapter
                                .setArrOrderContact(mTotalAddressBeans);
                    }
                    break;
                case add_list_menu:
                    SearchAddressBean addressBean = (SearchAddressBean) msg.obj;
                    // A list is created on demand when loading returned null, so the first added
                    // address still appears.
                    if (mTotalAddressBeans == null)
                    {
                        mTotalAddressBeans = new ArrayList<SearchAddressBean>();
                    }
                    // If the insert returned null, the list and the adapter are left untouched.
                    if (addressBean != null)
                    {
                        mTotalAddressBeans.add(addressBean);
                        collectAddressSearchAdapter
                                .setArrOrderContact(mTotalAddressBeans);
                    }
                    break;
                // The dialog is dismissed before the insert. The insert runs on a new thread
                // because it hits the database, and it is tagged with the user name from the app's
                // user info.
                case 10007:
                {
                    if(dialog != null){
                        dialog.dismiss();
                    }
                    final String text = (String) msg.obj;
                    new Thread()
                    {
                        public void run()
                        {
                            Message msg = new Message();
                            msg.obj = addressOp
                                    .insertAddressTask(
                                            text,
                                            dbOp,
                                            JDSendApp.getInstance()
                                                    .getUserInfo().getName());
                            msg.what = add_list_menu;
                            mHandler.sendMessage(msg);
                        }
                    }.start();
                    break;
                }
                // The dialog is closed before the long toast is shown.
                case 10010:
                    if (dialog != null)
                    {
                        dialog.dismiss();
                    }
                    CommonUtil.showToastLong(MyDeliveryAddressActivity.this,
                            "添加地址不能为空", R.drawable.exclamation_icon);
                    break;
                case 10006:
                    if (dialog != null)
                    {
                        dialog.dismiss();
                    }
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collect_address_layout);
        // addressOp and dbOp must be set before the load thread starts and before any 10007
        // message arrives, because both are used there.
        addressOp = DBSearchAddressOp.getInstance();
        dbOp = new DBOrderContactOp(this);
        initView();
        MobJaAgent.onEvent(this, "MyDeliveryAddressActivity");
        // This thread is started after initView, so the adapter already exists when get_list_info
        // is handled.
        new Thread()
        {
            public void run()
            {
                Message msg = new Message();
                msg.obj = addressOp.getAllAddressList();
                msg.what = get_list_info;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 初始化控件
     */
    private void initView()
    {
        mDrawerListView = (ListView) findViewById(R.id.left_drawer);
        mAddAddressIv = (ImageView) findViewById(R.id.iv_add_address_search);
        mAddAddressIv.setOnClickListener(this);
        collectAddressSearchAdapter = new CollectAddressSearchAdapter(this,
                mHandler);
        // mTotalAddressBeans is still null at this point; the real list arrives later through
        // get_list_info.
        collectAddressSearchAdapter.setArrOrderContact(mTotalAddressBeans);
        mDrawerListView.setAdapter(collectAddressSearchAdapter);

        initTitle();
    }
    
    private void initTitle(){
        titleView = (TitleView) findViewById(R.id.titleView);
        View backImg = titleView.getBackView();
        backImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    /**
     * 新增地址跳出一个EditText对话框
     */
    public void showAddAddressDialog()
    {
        // The dialog is created once and reused on later clicks. Because it is not cancelable, the
        // back key does not close it; the handler codes dismiss it.
        if (null == dialog)
        {
            dialog = new EditTextDialog(this, R.style.dialog_style, mHandler);
            dialog.setCancelable(false);
        }

        dialog.jumpDialog();
        Window win = dialog.getWindow();
        WindowManager.LayoutParams param = dialog.getWindow().getAttributes();
        // The dialog width is 490/720 of the screen width, so a 1080 px screen gives 1080 * 490 /
        // 720 = 735 px. Multiplying before dividing avoids losing precision in integer division.
        param.width = DPIUtil.getScreen_width(this) * 490 / 720;
        param.gravity = Gravity.CENTER;
        win.setAttributes(param);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_add_address_search:
                MobJaAgent.onEvent(this, "MyDeliveryAddAddressOnclick");
                showAddAddressDialog();
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
