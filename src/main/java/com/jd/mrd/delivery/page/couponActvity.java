/*
 * Runs a screen where the user picks how many coupons of eight fixed face values to grant, capped
 * by a remaining balance fetched from the server, and then grants them in one GET request.
 * onCreate wires the views and, if the network is up, starts checkErpBind; a bound account goes on
 * to getSurplusMeony, which stores the balance in SurplusMeony and shows it. The plus and minus
 * images call Modified, which keeps each per-value count and the running total as text in
 * TextViews; those views are the only record of the selection. Submitting goes through checkMeony,
 * a confirmation overlay, conponSubmit (which fills couponJson) and submit, and a success resets
 * the counts and fetches the balance again. Network callbacks post their UI work through mHandler
 * with short delays.
 */
package com.jd.mrd.delivery.page;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ja.analytics.MobJaAgent;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.entity.GrantCoupon;
import com.jd.mrd.delivery.http.HttpSetting;
import com.jd.mrd.delivery.http.MyJsonRequest;
import com.jd.mrd.delivery.http.RequestManager;
import com.jd.mrd.delivery.http.ServiceProtocol;
import com.jd.mrd.delivery.util.CommonUtil;
import com.jd.mrd.delivery.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发放东券 
 */
public class couponActvity extends JdActivity {
    /**
     * Full-page confirmation overlay. Submit shows it; cancel, confirm or a tap on its background
     * hides it.
     */
    private View couponDialogLay;
    private TextView couponDialogMoneyTv;
    private TextView couponDialogCancelTv;
    private TextView couponDialogCnfirmTv;
    private ImageView couponLayoutBackIm;
    /**
     * Shows SurplusMeony once the balance request returns.
     */
    private TextView couponDisSurplusmoneyTv;
    /**
     * Running total of the selected coupons, kept as an integer string. Modified reads and writes
     * it, the limit check compares it with SurplusMeony, and the confirmation and success messages
     * print it.
     */
    private TextView couponDisMoneyTv;
    private ImageView couponSubtractionTenIv;
    private ImageView couponAdditionTenIv;
    private TextView couponTenTv;
    private ImageView couponSubtractionTwentyIv;
    private ImageView couponAdditionTwentyIv;
    private TextView couponTwentyTv;
    private ImageView couponSubtractionFiftyIv;
    private ImageView couponAdditionFiftyIv;
    private TextView couponFiftyTv;
    private ImageView couponSubtractionHundredIv;
    private ImageView couponAdditionHundredIv;
    private TextView couponHundredTv;
    private ImageView couponSubtractionOnehundredfiftyIv;
    private ImageView couponAdditionOnehundredfiftyIv;
    private TextView couponOnehundredfiftyTv;
    private ImageView couponSubtractionTwohundredIv;
    private ImageView couponAdditionTwohundredIv;
    private TextView couponTwohundredTv;
    private ImageView couponSubtractionFourhundredIv;
    private ImageView couponAdditionFourhundredIv;
    private TextView couponFourhundredTv;
    private ImageView couponSubtractionFivehundredIv;
    private ImageView couponAdditionFivehundredIv;
    private TextView couponFivehundredTv;
    private Button couponSubmitBt;

    /**
     * Created while the activity is constructed on the main thread, so the delayed runnables
     * posted from network callbacks run on that thread and may touch views.
     */
    private Handler mHandler = new Handler();

    private Gson gson = new Gson();

    /**
     * Remaining balance as text. It stays "0" until surplusMeonyparser replaces it, and until then
     * Modified rejects every increase because any face value exceeds 0.
     */
    private String SurplusMeony = "0";

    /**
     * Mark value for Modified: 1 means decrease, and any other value, such as plus below, means
     * increase.
     */
    private Integer less = 1;

    private Integer plus = 0;

    /**
     * Face values. Each one is both the amount Modified adds to or subtracts from the total and
     * the coupon string that checkMeony puts into the grant entry.
     */
    private final Integer ten = 10;

    private final Integer twenty = 20;

    private final Integer fifty = 50;

    private final Integer hundred = 100;

    private final Integer oneHundredFifty = 150;

    private final Integer twoHundred = 200;

    private final Integer fourHundred = 400;

    private final Integer fiveHundred = 500;

    /**
     * Gson text of the selected coupons. conponSubmit writes it and onCreatcouponHttpSetting reads
     * it into the grant URL.
     */
    private String couponJson = null;

    /**
     * Only the dialog method creates and dismisses this.
     */
    private AlertDialog myDialog;

    /**
     * The "code" string from the bind query. The value "-1" stops the flow with a prompt to bind
     * an account.
     */
    private String isBind = "";

    /**
     * Login name taken from the user info in onCreate. It is used in both query URLs and in every
     * grant entry.
     */
    private String erpName = "";

    /**
     * Base-class request hooks are left empty; this activity builds its own requests in submit,
     * getSurplusMeony and checkErpBind.
     */
    @Override
    protected HttpSetting onCreatHttpSetting() {
        return null;
    }

    @Override
    protected void onBindView(Object object) {

    }

    @Override
    public Object parser(JSONObject json) {
        return null;
    }

    /**
     * Binds every view and listener first and starts the bind check last, because the check's
     * callbacks eventually write into couponDisSurplusmoneyTv.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon);
        MobJaAgent.onEvent(this, "CouponActvity");

        View view = getWindow().getDecorView();
        view.setBackgroundDrawable(JDSendApp.getInstance().getAllPageBgBitmap());
        isLoaded = true;
        // Read once here, so every later URL and grant entry uses the name of the user who opened
        // the page.
        erpName = JDSendApp.getInstance().getUserInfo().getName();
        couponDialogLay = findViewById(R.id.coupon_dialog_lay);//整个页面

        couponDialogMoneyTv = (TextView)findViewById(R.id.coupon_dialog_money_tv);//领取总金额

        couponDialogCancelTv = (TextView)findViewById(R.id.coupon_dialog_cancel_tv);//取消按钮
        // Cancel only hides the overlay, so the chosen counts stay as they are.
        couponDialogCancelTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                couponDialogLay.setVisibility(View.GONE);
            }
        });

        couponDialogCnfirmTv = (TextView)findViewById(R.id.coupon_dialog_confirm_tv);//确认按钮
        // Hides the overlay before submitting, so a second tap on confirm is not reachable while
        // the request is in flight.
        couponDialogCnfirmTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                couponDialogLay.setVisibility(View.GONE);
                conponSubmit();
            }
        });


        couponLayoutBackIm = (ImageView)findViewById(R.id.coupon_layout_back_im);//返回
        couponLayoutBackIm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Taps on the overlay background close it like cancel does, while the cancel and confirm
        // views handle their own clicks.
        couponDialogLay.setOnClickListener(new OnClickListener() {//点击空白消失
            @Override
            public void onClick(View v) {
                couponDialogLay.setVisibility(View.GONE);
            }
        });

        couponDisSurplusmoneyTv = (TextView)findViewById(R.id.coupon_dis_surplusmoney_tv);//剩余东券金额
        couponDisMoneyTv = (TextView)findViewById(R.id.coupon_dis_money_tv);//已选择东券金额

        //10元
        couponSubtractionTenIv = (ImageView)findViewById(R.id.coupon_subtraction_ten_iv);
        couponAdditionTenIv = (ImageView)findViewById(R.id.coupon_addition_ten_iv);
        couponTenTv = (TextView)findViewById(R.id.coupon_ten_tv);
        // Each face value gets the same pair of handlers: minus passes less and plus passes plus
        // to Modified, together with that value's count view and amount.
        couponSubtractionTenIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Modified(less, couponTenTv,ten);
            }
        });
        couponAdditionTenIv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Modified(plus, couponTenTv,ten);
            }
        });
        //20元
        couponSubtractionTwentyIv = (ImageView)findViewById(R.id.coupon_subtraction_twenty_iv);
        couponAdditionTwentyIv = (ImageView)findViewById(R.id.coupon_addition_twenty_iv);
        couponTwentyTv = (TextView)findViewById(R.id.coupon_twenty_tv);
        couponSubtractionTwentyIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Modified(less, couponTwentyTv,twenty);
            }
        });
        couponAdditionTwentyIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Modified(plus, couponTwentyTv,twenty);
            }
        });
        //50元
        couponSubtractionFiftyIv = (ImageView)findViewById(R.id.coupon_subtraction_fifty_iv);
        couponAdditionFiftyIv = (ImageView)findViewById(R.id.coupon_addition_fifty_iv);
        couponFiftyTv = (TextView)findViewById(R.id.coupon_fifty_tv);
        couponSubtractionFiftyIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Modified(less, couponFiftyTv,fifty);
            }
        });
        couponAdditionFiftyIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Modified(plus, couponFiftyTv,fifty);
            }
        });
        //100元
        couponSubtractionHundredIv = (ImageView)findViewById(R.id.coupon_subtraction_hundred_iv);
        couponAdditionHundredIv = (ImageView)findViewById(R.id.coupon_addition_hundred_iv);
        couponHundredTv = (TextView)findViewById(R.id.coupon_hundred_tv);
        couponSubtractionHundredIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Modified(less, couponHundredTv,hundred);
            }
        });
        couponAdditionHundredIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Modified(plus, couponHundredTv,hundred);
            }
        });
        //150元
        couponSubtractionOnehundredfiftyIv = (ImageView)findViewById(R.id.coupon_subtraction_onehundredfifty_iv);
        couponAdditionOnehundredfiftyIv = (ImageView)findViewById(R.id.coupon_addition_onehundredfifty_iv);
        couponOnehundredfiftyTv = (TextView)findViewById(R.id.coupon_onehundredfifty_tv);
        couponSubtractionOnehundredfiftyIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Modified(less, couponOnehundredfiftyTv,oneHundredFifty);
            }
        });
        couponAdditionOnehundredfiftyIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Modified(plus, couponOnehundredfiftyTv,oneHundredFifty);
            }
        });
        //200元
        couponSubtractionTwohundredIv = (ImageView)findViewById(R.id.coupon_subtraction_twohundred_iv);
        couponAdditionTwohundredIv = (ImageView)findViewById(R.id.coupon_addition_twohundred_iv);
        couponTwohundredTv = (TextView)findViewById(R.id.coupon_twohundred_tv);
        couponSubtractionTwohundredIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Modified(less, couponTwohundredTv,twoHundred);
            }
        });
        couponAdditionTwohundredIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Modified(plus, couponTwohundredTv,twoHundred);
            }
        });
        //400元
        couponSubtractionFourhundredIv = (ImageView)findViewById(R.id.coupon_subtraction_fourhundred_iv);
        couponAdditionFourhundredIv = (ImageView)findViewById(R.id.coupon_addition_fourhundred_iv);
        couponFourhundredTv = (TextView)findViewById(R.id.coupon_fourhundred_tv);
        couponSubtractionFourhundredIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Modified(less, couponFourhundredTv,fourHundred);
            }
        });
        couponAdditionFourhundredIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Modified(plus, couponFourhundredTv,fourHundred);
            }
        });
        //500元
        couponSubtractionFivehundredIv = (ImageView)findViewById(R.id.coupon_subtraction_fivehundred_iv);
        couponAdditionFivehundredIv = (ImageView)findViewById(R.id.coupon_addition_fivehundred_iv);
        couponFivehundredTv = (TextView)findViewById(R.id.coupon_fivehundred_tv);
        couponSubtractionFivehundredIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Modified(less, couponFivehundredTv,fiveHundred);
            }
        });
        couponAdditionFivehundredIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Modified(plus, couponFivehundredTv,fiveHundred);
            }
        });
        //确认提交
        couponSubmitBt = (Button)findViewById(R.id.coupon_submit_bt);
        couponSubmitBt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds the full grant list just to test whether any count is above zero, and
                // refuses to open the overlay when none is.
                if( checkMeony().size()<1 ){
                    PunchToast("请选择东券面额!",R.drawable.exclamation_icon);
                }else{
                    couponDialogLay.setVisibility(View.VISIBLE);
                    // The overlay total is copied from couponDisMoneyTv at the moment it opens.
                    couponDialogMoneyTv.setText("领取总金额 ￥ "+couponDisMoneyTv.getText().toString());
                }
            }
        });

        // With no network the page stays usable but never loads the balance, so SurplusMeony stays
        // "0" and no count can be raised.
        if(!CommonUtil.isNetworkAvailable(couponActvity.this)){
            CommonUtil.showToastLong(couponActvity.this, "当前无网络", R.drawable.exclamation_icon);
        }else{
            checkErpBind();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Pop-up version of the in-page overlay: it shows the same total and its buttons do the same
     * as the overlay's, except that it dismisses the AlertDialog instead of hiding a view.
     */
    protected void dialog() {
        myDialog = new AlertDialog.Builder(this).create();
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.coupon_dialog);
        TextView couponDialogMoneyTv = (TextView)myDialog.getWindow().findViewById(R.id.coupon_dialog_money_tv);
        couponDialogMoneyTv.setText("领取总金额 ￥ "+couponDisMoneyTv.getText().toString());
        myDialog.getWindow().findViewById(R.id.coupon_dialog_cancel_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                myDialog.dismiss();

            }
        });
        myDialog.getWindow().findViewById(R.id.coupon_dialog_confirm_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                conponSubmit();
            }
        });
    }
    /**
     * Puts every count and the total back to "0". It does not touch SurplusMeony, which is
     * refreshed separately after a grant.
     */
    private void ResetTextView(){
        couponTenTv.setText("0");
        couponTwentyTv.setText("0");
        couponFiftyTv.setText("0");
        couponHundredTv.setText("0");
        couponOnehundredfiftyTv.setText("0");
        couponTwohundredTv.setText("0");
        couponFourhundredTv.setText("0");
        couponFivehundredTv.setText("0");
        couponDisMoneyTv.setText("0");
    }
    /**
     * Checks the network again at confirm time, because the page may have lost its connection
     * since it opened.
     */
    private void conponSubmit(){
        if(!CommonUtil.isNetworkAvailable(couponActvity.this)){
            CommonUtil.showToastLong(couponActvity.this, "当前无网络", R.drawable.exclamation_icon);
        }else{
            List<GrantCoupon> list =new ArrayList<GrantCoupon>();
            // couponJson must be set before submit(), because onCreatcouponHttpSetting reads it to build
            // the grant URL.
            list = checkMeony();
            couponJson = gson.toJson(list);
            submit();
        }
    }
    //判断哪个面额有-----
    private List<GrantCoupon> checkMeony(){
        // Turns the count views into grant entries, one per face value whose count is above zero,
        // in ascending value order. The quantity is the view's text, so each count view must hold
        // an integer string. Example: counts of 2 on the 10 view and 1 on the 50 view give two
        // entries, (10, "2") and (50, "1"), both carrying erpName. An empty list means nothing is
        // selected.
        List<GrantCoupon> list =new ArrayList<GrantCoupon>();
        //10元
        if (Integer.valueOf(couponTenTv.getText().toString()) > 0){ 
            GrantCoupon grantCouponTen = new GrantCoupon();
            grantCouponTen.setErpName(erpName);
            grantCouponTen.setCoupon(ten.toString());
            grantCouponTen.setQuantity(couponTenTv.getText().toString());
            // Each face value has a fixed remark text that is sent with its entry.
            grantCouponTen.setRemark("满200返10元");
            list.add(grantCouponTen);

        }

        //20元
        if (Integer.valueOf(couponTwentyTv.getText().toString()) > 0){
            GrantCoupon grantCouponTen = new GrantCoupon();
            grantCouponTen.setErpName(erpName);
            grantCouponTen.setCoupon(twenty.toString());
            grantCouponTen.setQuantity(couponTwentyTv.getText().toString());
            grantCouponTen.setRemark("满500返20元");
            list.add(grantCouponTen);
        }
        //50元
        if (Integer.valueOf(couponFiftyTv.getText().toString()) > 0){
            GrantCoupon grantCouponTen = new GrantCoupon();
            grantCouponTen.setErpName(erpName);
            grantCouponTen.setCoupon(fifty.toString());
            grantCouponTen.setQuantity(couponFiftyTv.getText().toString());
            grantCouponTen.setRemark("满1000返50元");
            list.add(grantCouponTen);
        }
        //100元
        if (Integer.valueOf(couponHundredTv.getText().toString()) > 0){
            GrantCoupon grantCouponTen = new GrantCoupon();
            grantCouponTen.setErpName(erpName);
            grantCouponTen.setCoupon(hundred.toString());
            grantCouponTen.setQuantity(couponHundredTv.getText().toString());
            grantCouponTen.setRemark("满2000返100元");
            list.add(grantCouponTen);
        }
        //150元
        if (Integer.valueOf(couponOnehundredfiftyTv.getText().toString()) > 0){ 
            GrantCoupon grantCouponTen = new GrantCoupon();
            grantCouponTen.setErpName(erpName);
            grantCouponTen.setCoupon(oneHundredFifty.toString());
            grantCouponTen.setQuantity(couponOnehundredfiftyTv.getText().toString());
            grantCouponTen.setRemark("满3000返150元");
            list.add(grantCouponTen);
        }
        //200元
        if (Integer.valueOf(couponTwohundredTv.getText().toString()) > 0){
            GrantCoupon grantCouponTen = new GrantCoupon();
            grantCouponTen.setErpName(erpName);
            grantCouponTen.setCoupon(twoHundred.toString());
            grantCouponTen.setQuantity(couponTwohundredTv.getText().toString());
            grantCouponTen.setRemark("满5000返200元");
            list.add(grantCouponTen);
        }
        //400元
        if (Integer.valueOf(couponFourhundredTv.getText().toString()) > 0){
            GrantCoupon grantCouponTen = new GrantCoupon();
            grantCouponTen.setErpName(erpName);
            grantCouponTen.setCoupon(fourHundred.toString());
            grantCouponTen.setQuantity(couponFourhundredTv.getText().toString());
            grantCouponTen.setRemark("满8000返400元");
            list.add(grantCouponTen);
        }
        //500元
        if (Integer.valueOf(couponFivehundredTv.getText().toString()) > 0){
            GrantCoupon grantCouponTen = new GrantCoupon();
            grantCouponTen.setErpName(erpName);
            grantCouponTen.setCoupon(fiveHundred.toString());
            grantCouponTen.setQuantity(couponFivehundredTv.getText().toString());
            grantCouponTen.setRemark("满10000返500元");
            list.add(grantCouponTen);
        }

        return list;

    }
    /**
     * Queues the grant GET and shows the loading view 100 ms later. The response code decides the
     * outcome: 400 goes to parserError, 0 is success, and anything else is reported as a failure.
     */
    private void submit() {
        Response.Listener<JSONObject> couponlistener = new Response.Listener<JSONObject>() 
        {
            @Override
            public void onResponse(JSONObject jsonObject) 
            {
                // If "code" is missing or not an integer, code becomes -1. 400 and 0 have their own
                // branches; every other value, -1 included, closes the loading view with a failure toast.
                int code = 0;
                try {
                    code = jsonObject.getInt("code");
                } catch (JSONException e) {
                    code = -1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A 400 reply is passed to parserError with the whole JSON object.
                if (code == 400) {
                    parserError(jsonObject);
                } else if (code == 0) {
                    // Success waits 1 s before closing the loading view, then shows the granted
                    // total, resets the counts and fetches the balance again.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            onCloseLoading();
                            // The toast must come before ResetTextView, which sets
                            // couponDisMoneyTv to "0".
                            PunchToast("领取成功 面额为：￥"+couponDisMoneyTv.getText().toString(),R.drawable.toast_top_icon);
                            ResetTextView();
                            //重新请求余额
                            getSurplusMeony();
                        }
                    }, 1000);

                } else {
                    // Posted like the success path, so it runs after the loading view that submit
                    // shows 100 ms after queueing.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onCloseLoading();
                            PunchToast("领取失败,请稍后重试",R.drawable.exclamation_icon);
                        }
                    }, 100);
                }
            }
        };
        // Transport errors close the loading view at once and hand the VolleyError to
        // onShowErrorView.
        Response.ErrorListener errorListener = new Response.ErrorListener() 
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                onCloseLoading();
                onShowErrorView(error);
            }
        };

        // The URL is built at call time, so couponJson must already hold the current selection.
        MyJsonRequest stringRequest = new MyJsonRequest(Method.GET,onCreatcouponHttpSetting().creatFinalUrl(), couponlistener, errorListener);
        RequestManager.addRequest(stringRequest, this);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onShowLoading();
            }
        }, 100);

    }
    /**
     * Appends the Gson text to the query directly. If submit ran before conponSubmit, the string
     * "null" would be sent.
     */
    protected HttpSetting onCreatcouponHttpSetting() {
        return ServiceProtocol.getHttpSetting(null, "coupon/grantCoupon?couponJson="+couponJson);//couponJson
    }

    //增加和减少

    private void Modified(Integer mark,TextView countTv,Integer money){
        // Steps one count by one and moves the total by money. A decrease changes nothing when the
        // count text equals "0". An increase is refused with a toast when the new total would
        // exceed SurplusMeony, which must therefore hold a whole-number string. Example: balance
        // "100", total "60"; plus on 50 gives 110 > 100, so a toast shows and nothing changes;
        // plus on 20 gives 80, so the 20 count goes up by one and the total becomes "80".
        Integer count = null;
        // less is 1, so its handlers take the decrease branch and plus (0) takes the increase
        // branch.
        if (mark == 1) {
            if(!countTv.getText().equals("0")){

                count = Integer.valueOf(countTv.getText().toString()) -1;

                countTv.setText(count.toString());
                // Decrease example: a 50 count of "2" with a total of "120" becomes "1" and "70".
                if( !couponDisMoneyTv.getText().equals(0) ){
                    count = Integer.valueOf(couponDisMoneyTv.getText().toString()) - money;
                    couponDisMoneyTv.setText(count.toString());
                }

            }
        } else {
            if( couponDisMoneyTv.getText().equals(0)){
                count = Integer.valueOf(countTv.getText().toString()) + 1;
                countTv.setText(count.toString());
            }else {
                // The candidate total is computed before anything is written, so a refused
                // increase leaves both views unchanged.
                count = Integer.valueOf(couponDisMoneyTv.getText().toString()) + money;
                //判断是否超出
                if(  count > Integer.valueOf(SurplusMeony)  ){
                    PunchToast("选择金额超出剩余金额!",R.drawable.exclamation_icon);
                }else{
                    // The count is updated before the total, and the total is recomputed from the
                    // view rather than reusing the candidate.
                    count =Integer.valueOf(countTv.getText().toString()) + 1;
                    countTv.setText(count.toString());
                    count = Integer.valueOf(couponDisMoneyTv.getText().toString()) + money;
                    couponDisMoneyTv.setText(count.toString());

                }
            }
        }
    }


    //获取剩余东券金额===========================================================
    // 设置请求地址
    protected HttpSetting onCreatsurplusMeonyHttpSetting() {
        // Balance query for the current erpName.
        return ServiceProtocol.getHttpSetting(null, "coupon/queryRemainCoupon?erpName="+erpName);//erpName
    }

    /**
     * Ignores its argument and shows the SurplusMeony field, which surplusMeonyparser has just
     * set.
     */
    protected void surplusMeonyonBindView(Object object) {
        couponDisSurplusmoneyTv.setText(SurplusMeony);
    }

    /**
     * Stores the reply's "data" value as text. If the key is missing, the earlier SurplusMeony is
     * kept and returned, so the shown balance and the limit stay as before.
     */
    public Object surplusMeonyparser(JSONObject json) {

        try {
            SurplusMeony = json.getString("data").toString();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return SurplusMeony;
    }
    /**
     * Queues the balance GET without showing a loading view of its own. Its reply closes the
     * loading view after 500 ms and binds the balance. It is called after the bind check and after
     * each successful grant.
     */
    private void getSurplusMeony(){
        Response.Listener<JSONObject> surplusMeonylistener = new Response.Listener<JSONObject>() 
        {
            @Override
            public void onResponse(JSONObject jsonObject) 
            {
                // Parsing happens at once in the callback, so SurplusMeony is updated before the
                // delayed view update runs.
                final Object obj = surplusMeonyparser(jsonObject);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onCloseLoading();
                        surplusMeonyonBindView(obj);
                    }
                }, 500);
            }
        };
        // A failed balance request closes the loading view and shows the error view, and
        // SurplusMeony keeps its earlier value.
        Response.ErrorListener errorListener = new Response.ErrorListener() 
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                onCloseLoading();
                onShowErrorView(error);
            }
        };

        MyJsonRequest stringRequest = new MyJsonRequest(Method.GET,onCreatsurplusMeonyHttpSetting().creatFinalUrl(), surplusMeonylistener, errorListener);
        RequestManager.addRequest(stringRequest, this);

    }

    //Http请求是否绑定账号----------------------------------------------------------

    protected HttpSetting onCreatIsBindAccountNumberHttpSetting() {
        // Bind-status query for the current erpName.
        return ServiceProtocol.getHttpSetting(null, "coupon/queryBind?erpName="+erpName);
    }
    /**
     * Asks whether erpName has a bound account and shows LoadingDialog 100 ms after queueing. Any
     * reply code except "-1" continues to the balance request.
     */
    private void checkErpBind(){
        Response.Listener<JSONObject> IsBindAccountNumberlistener = new Response.Listener<JSONObject>() 
        {
            @Override
            public void onResponse(JSONObject jsonObject) 
            {
                try {
                    // If "code" is missing, isBind keeps its earlier value (at first ""), which is
                    // not "-1", so the balance request still runs.
                    isBind = jsonObject.getString("code");

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // An unbound account stops here: the balance is never loaded, so
                        // SurplusMeony stays "0" and every increase is refused.
                        if (isBind.equals("-1")) {
                            onCloseLoading();
                            PunchToast("你还没绑定购物账号,快去ERP绑定!",R.drawable.exclamation_icon);
                        }else{

                            getSurplusMeony();
                        }

                    }
                }, 500);
            }

        };
        // A transport error only dismisses LoadingDialog; no toast or error view follows.
        Response.ErrorListener errorListener = new Response.ErrorListener() 
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialog.dismiss(couponActvity.this);
            }
        };

        MyJsonRequest stringRequest = new MyJsonRequest(Method.GET,onCreatIsBindAccountNumberHttpSetting().creatFinalUrl(), IsBindAccountNumberlistener, errorListener);
        RequestManager.addRequest(stringRequest, this);
        // Loading is shown only after the request is queued, on the same 100 ms delay that submit
        // uses.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.show(couponActvity.this);
            }
        }, 100);
    }


    /**
     * Builds a centered custom toast with the given icon as background and the message in a font
     * loaded from assets. It is used for every prompt on this page.
     */
    private void PunchToast(String info,int resid){
        LayoutInflater inflater = getLayoutInflater();

        View layout = inflater.inflate(R.layout.punch_toast,null);
        TextView text = (TextView) layout.findViewById(R.id.punch_toast_tv);
        ImageView img = (ImageView) layout.findViewById(R.id.punch_toast_iv);
        img.setBackgroundResource(resid);
        // The typeface is created from the asset file on each call rather than cached.
        Typeface type = Typeface.createFromAsset( getAssets(), "font/SIMYOU.TTF" );
        text.setTypeface(type);
        text.setText(info);

        // Uses the application context, so the toast is not tied to this activity's window.
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.show();
    }
}
