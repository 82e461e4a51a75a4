/*
 * Shows the logged-in staff member's bean count for today, their running total, and whether an
 * account is linked, fetching all three from the server once when the activity is created.
 * onCreate queues three Volley GET requests, but only when the network is available. Each success
 * listener parses the JSON into a field and, 500 ms later, posts a bind step to mHandler. The two
 * count binds build a Handler and a worker thread that counts up from zero to the parsed total.
 * Each step is sent back through that Handler, so the TextViews change on the UI thread. The
 * parsed fields and the running flags are shared by the listeners, the workers and the UI thread.
 */
package com.jd.mrd.delivery.page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ja.analytics.MobJaAgent;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.entity.GrandtotalBeans;
import com.jd.mrd.delivery.http.HttpSetting;
import com.jd.mrd.delivery.http.MyJsonRequest;
import com.jd.mrd.delivery.http.RequestManager;
import com.jd.mrd.delivery.http.ServiceProtocol;
import com.jd.mrd.delivery.util.CommonUtil;
import com.jd.mrd.delivery.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBeansActivity extends BaseActivity
{
    private ImageView mybeansLayoutBackIm;

    private TextView mybeansTodayReceiveTv;

    private TextView mybeansGrandtotalReceiveTv;

    private TextView mybeansIsbindingaccountTv;

    private TextView mybeansBindingaccountTv;

    /**
     * Built during field initialisation, so it runs on the looper of the thread that constructs
     * the activity. The delayed bind steps and the loading-dialog show and dismiss calls all go
     * through it.
     */
    private Handler mHandler = new Handler();

    private JDSendApp application = null;

    private Gson gson = new Gson();

    /**
     * Created by initItems and started once by TodayGiftsBeansBindView; a Thread object can be
     * started only once.
     */
    private Thread clockThread = null;

    private Thread GrandtotalclockThread = null;

    /**
     * Loop flag for the grand-total counter. Only the worker itself clears it, once the total is
     * reached or no data was parsed. Nothing in this class sets it back to true.
     */
    private Boolean isRunning = true;

    private Boolean todayisRunning = true;

    private Handler handler;

    private Handler todayhandler;

    private View mybeansTodayReceiveLay;

    private View mybeansGrandtotalReceiveLay;

    /**
     * Parsed running-total response. It is null until parsing succeeds and stays null if "data" is
     * missing or unparsable; the counter thread reads it.
     */
    private GrandtotalBeans grandtotalBeans;

    private GrandtotalBeans grandTodayBeans;

    private TextView mybeanshelpTv;
    
    private String erpName;

    /**
     * Taken from the user info in onCreate and appended to both bean URLs.
     */
    private String StaffNo;
    
    /**
     * The "code" string of the bind query; only "0" changes the account views.
     */
    private String isBind;
    
    private String accountNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mybeans);
        View rootView = this.getWindow().getDecorView();
        rootView.setBackgroundDrawable(JDSendApp.getInstance()
                .getAllPageBgBitmap());
        application = (JDSendApp) getApplication();
        mybeansLayoutBackIm = (ImageView) findViewById(R.id.mybeans_layout_back_im);
        mybeansLayoutBackIm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MyBeansActivity.this.finish();
            }
        });
        // These must be read before the requests below, because the URL builders concatenate them
        // when each request is created.
        StaffNo = application.getUserInfo().getStaffNo();
        erpName = application.getUserInfo().getName();
        mybeanshelpTv = (TextView) findViewById(R.id.mybeanshelp_tv);
        mybeanshelpTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MyBeansActivity.this,
                        AchieveHelpActivity.class);
                MyBeansActivity.this.startActivity(intent);
            }

        });
        mybeansIsbindingaccountTv = (TextView) findViewById(R.id.mybeans_isbindingaccount_tv);
        mybeansBindingaccountTv = (TextView) findViewById(R.id.mybeans_bindingaccount_tv);
        mybeansTodayReceiveTv = (TextView) findViewById(R.id.mybeans_today_receive_tv);
        mybeansGrandtotalReceiveTv = (TextView) findViewById(R.id.mybeans_grandtotal_receive_tv);
        // Both counter TextViews are drawn with synthetic bold through their paint, not through a
        // typeface.
        TextPaint tp1 = mybeansTodayReceiveTv.getPaint();
        tp1.setFakeBoldText(true);
        TextPaint tp2 = mybeansGrandtotalReceiveTv.getPaint();
        tp2.setFakeBoldText(true);
        mybeansTodayReceiveLay = findViewById(R.id.mybeans_today_receive_lay);
        mybeansGrandtotalReceiveLay = findViewById(R.id.mybeans_grandtotal_receive_lay);
        mybeansTodayReceiveLay.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MyBeansActivity.this,
                        MybeansDetailActivity.class);
                MyBeansActivity.this.startActivity(intent);
            }
        });
        mybeansGrandtotalReceiveLay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MyBeansActivity.this,
                        MybeansGrandTotalDetailActivity.class);
                MyBeansActivity.this.startActivity(intent);
            }
        });
        // When offline, a toast is shown and no request is queued, so the counters keep their
        // layout text and no loading dialog appears.
        if (!CommonUtil.isNetworkAvailable(this))
        {
            CommonUtil.showToastLong(this, "当前无网络",
                    R.drawable.exclamation_icon);
            
        } else {
            // The three requests are independent and may finish in any order. Each one writes only
            // its own fields and views.
            TodayGiftsBeans();
            getGrandtotalBeans();
            CheckIsBading();
        }
        MobJaAgent.onEvent(this, "MyBeansActivity");
    }

    /**
     * 从网络得到累计获得京豆的返回值
     */
    public Object GrandtotalBeansparser(JSONObject jsonObject)
    {
        try
        {
            String data = jsonObject.getString("data");
            // The anonymous TypeToken subclass captures GrandtotalBeans as the target type for
            // Gson.
            grandtotalBeans = gson.fromJson(data.toString(),
                    new TypeToken<GrandtotalBeans>()
                    {
                    }.getType());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The path ends with the staff number, so staff "123" gives
     * "deliverier/getTotalGiftResult/123". creatFinalUrl turns this into the request URL.
     */
    protected HttpSetting onCreatGrandtotalBeansHttpSetting()
    {
        return ServiceProtocol
                .getHttpSetting(null, "deliverier/getTotalGiftResult/"
                        + StaffNo);
    }

    /**
     * The argument is ignored. initItems must run before start because GrandtotalclockThread is
     * null until GrandtotalinitItems assigns it.
     */
    private void GrandtotalBeansBindView(final Object object)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                GrandtotalinitItems();
                GrandtotalclockThread.start();
                
            }
        });
    }

    public void GrandtotalinitItems()
    {
        // This Handler is created inside a runnable posted to mHandler, so it belongs to the main
        // looper. handleMessage therefore sets the TextView on the UI thread, not on the worker.
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                mybeansGrandtotalReceiveTv
                        .setText(String.valueOf(msg.obj.toString()));
            }
        };
        GrandtotalclockThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The counter moves in steps of 100, one step about every 10 ms. For a total of
                // 250 it sends 100, 200, then 250; on the next pass the timer is no longer below
                // the total, so the flag is cleared. A total of 0, or no parsed data, clears the
                // flag without sending anything, and the text is left unchanged.
                int timer = 0;
                while (isRunning)
                {     
                    if (grandtotalBeans != null)
                    {
                        if (timer < grandtotalBeans.getBeansCount())
                        {
                            try
                            {
                                Thread.sleep(10);
                                timer = timer + 100;
                                // Clamping makes the last value shown equal the total instead of
                                // overshooting it, for example showing 250 rather than 300.
                                if (timer >= grandtotalBeans.getBeansCount())
                                {
                                    timer = grandtotalBeans.getBeansCount();
                                }
                                Message msg = new Message();
                                msg.obj = timer;
                                handler.sendMessage(msg);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }else{
                            isRunning = false;
                        }
                    }else{
                        isRunning = false;
                    }
                }
            }
        });
    }

    private void getGrandtotalBeans()
    {
        // On success, the response is parsed right away. 500 ms later the counter is started and
        // the loading dialog is dismissed.
        Response.Listener<JSONObject> GrandtotalBeanslistener = new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject jsonObject)
            {
                final Object obj = GrandtotalBeansparser(jsonObject);
                mHandler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        GrandtotalBeansBindView(obj);
                        LoadingDialog.dismiss(MyBeansActivity.this);
                    }
                }, 500);

            }
        };
        // On failure, the loading dialog is dismissed after 100 ms and the running-total counter
        // is never started.
        Response.ErrorListener errorListener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                mHandler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        LoadingDialog.dismiss(MyBeansActivity.this);
                    }
                }, 100);
            }
        };
        MyJsonRequest stringRequest = new MyJsonRequest(Method.GET,
                onCreatGrandtotalBeansHttpSetting().creatFinalUrl(),
                GrandtotalBeanslistener, errorListener);
        RequestManager.addRequest(stringRequest, this);
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                
            }
        }, 100);
    }

    /**
     * 从网络得到今日礼品结果的返回值
     */
    public Object TodayGiftsBeansparser(JSONObject jsonObject)
    {
        try
        {
            String data = jsonObject.getString("data");
            grandTodayBeans = gson.fromJson(data.toString(),
                    new TypeToken<GrandtotalBeans>()
                    {
                    }.getType());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Staff "123" gives the path "deliverier/getTodayGiftResult/123".
     */
    protected HttpSetting onCreatTodayGiftsBeansHttpSetting()
    {
        return ServiceProtocol
                .getHttpSetting(null, "deliverier/getTodayGiftResult/"
                        + StaffNo);
    }

    /**
     * The argument is ignored. clockThread exists only after initItems, which is why the call
     * order is fixed.
     */
    private void TodayGiftsBeansBindView(final Object object)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                initItems();
                clockThread.start();

            }
        });
    }

    public void initItems()
    {
        // Created on the main looper for the same reason as the running-total handler, so setText
        // runs on the UI thread.
        todayhandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                mybeansTodayReceiveTv
                        .setText(String.valueOf(msg.obj.toString()));
            }
        };
        clockThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // This counter steps by 10 rather than 100. A total of 25 shows 10, 20, then 25.
                // Reaching 1000 takes about 100 steps here, against about 10 for the running
                // total.
                int timer = 0;
                while (todayisRunning)
                {
                    if (grandTodayBeans != null)
                    {
                        if (timer < grandTodayBeans.getBeansCount())
                        {
                            try
                            {
                                Thread.sleep(10);
                                timer = timer + 10;
                                if (timer >= grandTodayBeans.getBeansCount())
                                {
                                    timer = grandTodayBeans.getBeansCount();
                                }
                                Message msg = new Message();
                                msg.obj = timer;
                                todayhandler.sendMessage(msg);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }else{
                            todayisRunning = false;
                        }
                    }else{
                        todayisRunning = false;
                    }
                }
            }
        });
    }

    private void TodayGiftsBeans()
    {
        // This success path binds today's counter after 500 ms and does not touch the loading
        // dialog.
        Response.Listener<JSONObject> TodayGiftsBeanslistener = new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject jsonObject)
            {
                final Object obj = TodayGiftsBeansparser(jsonObject);
                mHandler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        TodayGiftsBeansBindView(obj);
                    }
                }, 500);

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                mHandler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        LoadingDialog.dismiss(MyBeansActivity.this);
                    }
                }, 100);
            }
        };
        MyJsonRequest stringRequest = new MyJsonRequest(Method.GET,
                onCreatTodayGiftsBeansHttpSetting().creatFinalUrl(),
                TodayGiftsBeanslistener, errorListener);
        RequestManager.addRequest(stringRequest, this);
        // The loading dialog shows 100 ms after queuing. A response that lands sooner is still
        // applied after its 500 ms delay, and an error dismisses 100 ms after it arrives, so the
        // dismiss comes after the show.
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                 LoadingDialog.show(MyBeansActivity.this);
            }
        }, 100);
    }
    
    
    /**
     * 是否关联账号的返回值
     */
    public Object IsBindAccountNumberparser(JSONObject jsonObject)
    {
        try
        {
           isBind = jsonObject.getString("code");
           accountNumber =jsonObject.getString("data");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The erpName read from the user info is placed directly into the query string.
     */
    protected HttpSetting onCreatIsBindAccountNumberHttpSetting()
    {
        return ServiceProtocol
                .getHttpSetting(null, "coupon/queryBind?erpName="+erpName);
    }

    /**
     * The argument is ignored. Only a code of "0" swaps the label text and shows the account
     * number in orange. Any other code, or null after a failed parse, leaves the layout text, and
     * "0".equals(isBind) does not throw on null.
     */
    private void IsBindAccountNumberBindView(final Object object)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if("0".equals(isBind)){
                    mybeansIsbindingaccountTv.setText("关联京东账号");
                    mybeansBindingaccountTv.setText(accountNumber);
                    mybeansBindingaccountTv.setTextColor(getResources().getColor(R.color.orange));
                }
            }
        });
    }

    /**
     * Follows the same pattern as the other two requests. The views are bound 500 ms after
     * success, the dialog is dismissed 100 ms after an error, and the dialog is shown 100 ms after
     * queueing.
     */
    private void CheckIsBading()
    {
        Response.Listener<JSONObject> IsBindAccountNumberlistener = new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject jsonObject)
            {
                final Object obj = IsBindAccountNumberparser(jsonObject);
                mHandler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        IsBindAccountNumberBindView(obj);
                    }
                }, 500);

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                mHandler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        LoadingDialog.dismiss(MyBeansActivity.this);
                    }
                }, 100);
            }
        };
        MyJsonRequest stringRequest = new MyJsonRequest(Method.GET,
                onCreatIsBindAccountNumberHttpSetting().creatFinalUrl(),
                IsBindAccountNumberlistener, errorListener);
        RequestManager.addRequest(stringRequest, this);
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                 LoadingDialog.show(MyBeansActivity.this);
            }
        }, 100);
    }
}
