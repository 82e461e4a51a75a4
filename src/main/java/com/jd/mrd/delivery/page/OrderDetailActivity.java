/*
 * Shows the details of one delivery order, whose id arrives as the intent extra "DeliveryId".
 * onCreate stores that id and looks up the views. onCreatHttpSetting builds a signed query URL
 * from the id and the logged-in user. parser turns the response's "data" field into an OrderDetail
 * and keeps it in a field, and onBindView copies that field into the views. The id must be read
 * before the request is built, and parser must run before onBindView, because the views are filled
 * only from the stored field.
 */
package com.jd.mrd.delivery.page;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ja.analytics.MobJaAgent;
import com.jd.mrd.common.util.DateUtil;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.entity.OrderDetail;
import com.jd.mrd.delivery.entity.UserInfoBean;
import com.jd.mrd.delivery.http.HttpSetting;
import com.jd.mrd.delivery.http.ServiceProtocol;
import com.jd.mrd.delivery.util.MD5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情页面
 */

public class OrderDetailActivity extends JdActivity {

    private Gson gson = new Gson();
    /**
     * Set only by parser and read by onBindView; it stays null until a parse succeeds.
     */
    private OrderDetail orderDetail;
    private String DeliveryId;
    private TextView DeliveryIdTv, ReceiveNameTv, ReceiveAddressTv, ReceivePhoneTv, OrderIdTv, OrderAgingTv, OrderTimeTv, OrderMoneyTv, OrderRemarkTv, ShopperNameTv, ShopperAddressTv, ShopperPhoneTv;
    private ImageView orderDetailBackIm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail_layout);
        getWindow().getDecorView().setBackgroundDrawable(JDSendApp.getInstance().getAllPageBgBitmap());
        // The id must be set here because onCreatHttpSetting uses it in both the URL and the
        // signature.
        DeliveryId = this.getIntent().getStringExtra("DeliveryId");
        MobJaAgent.onEvent(this, "OrderDetailActivity");

        DeliveryIdTv = (TextView) findViewById(R.id.tv_deliveryId);
        ReceiveNameTv = (TextView) findViewById(R.id.tv_receiveName);
        ReceiveAddressTv = (TextView) findViewById(R.id.tv_receiveAddress);
        ReceivePhoneTv = (TextView) findViewById(R.id.tv_receivePhone);
        OrderIdTv = (TextView) findViewById(R.id.tv_orderId);
        OrderAgingTv = (TextView) findViewById(R.id.tv_orderAging);
        OrderTimeTv = (TextView) findViewById(R.id.tv_orderTime);
        OrderMoneyTv = (TextView) findViewById(R.id.tv_orderMoney);
        OrderRemarkTv = (TextView) findViewById(R.id.tv_orderRemark);
        ShopperNameTv = (TextView) findViewById(R.id.tv_shopperName);
        ShopperAddressTv = (TextView) findViewById(R.id.tv_shopperAddress);
        ShopperPhoneTv = (TextView) findViewById(R.id.tv_shopperPhone);
        orderDetailBackIm = (ImageView) findViewById(R.id.order_detail_layout_back_im);
        // The back image only closes this screen.
        orderDetailBackIm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected HttpSetting onCreatHttpSetting() {
        JDSendApp jdapp = JDSendApp.getInstance();
        UserInfoBean userBean = jdapp.getUserInfo();

        // Without a logged-in user both values become empty strings, so a request is still built,
        // with a blank erpid.
        String erpId = userBean == null ? "" : userBean.getName();
        String staffNo = userBean == null ? "" : userBean.getStaffNo();
        MD5 md5 = new MD5();
        // The signature hashes erpId, staffNo, the id, then erpId and staffNo again; for erpId
        // "a", staffNo "1" and id "D9" the hashed text is "a1D9a1".
        String sig = md5.getMD5ofStr(erpId + staffNo + DeliveryId + erpId + staffNo);

        // staffNo is not sent as its own parameter and enters the request only through sig.
        String url = "/mrd/queryOrderInfo?deliveryId=" + DeliveryId
                + "&erpid=" + erpId
                + "&sig=" + sig;

        return ServiceProtocol.getHttpSetting(null, url);
    }

    @Override
    protected void onBindView(Object object) {

        // The method ignores its argument and reads the stored field; if it is null, every view
        // keeps its layout text.
        if (orderDetail != null) {
            DeliveryIdTv.setText("运单号:" + orderDetail.getDeliveryId());
            ReceiveNameTv.setText(orderDetail.getReceiveName());
            ReceiveAddressTv.setText(orderDetail.getReceiveAddress());
            ReceivePhoneTv.setText(orderDetail.getReceiveMobile());
            OrderIdTv.setText(orderDetail.getOrderId());
            // Appending an empty string turns the value into a String, whatever type the getter
            // returns.
            OrderAgingTv.setText(orderDetail.getAginStr() + "");
            String time = "";
            try {
                // The order time arrives as a string of digits; a null or non-numeric value
                // throws, and the time view is left empty.
                time = DateUtil.parseDateFromLong(Long.parseLong(orderDetail.getOrderTime()), "yyyy-MM-dd HH:mm");
            } catch (Exception e) {
                e.printStackTrace();
            }
            OrderTimeTv.setText(time);
            OrderMoneyTv.setText(orderDetail.getCollectionMoney() + "元");
            // A missing remark shows the placeholder instead.
            if (orderDetail.getOrderMark() != null) {
                OrderRemarkTv.setText(orderDetail.getOrderMark());
            } else {
                OrderRemarkTv.setText("暂无 ");
            }

            ShopperNameTv.setText(orderDetail.getShopName());
            ShopperAddressTv.setText(orderDetail.getShopAddress());
            ShopperPhoneTv.setText(orderDetail.getShopTel());
        }
    }

    @Override
    public Object parser(JSONObject data) {
        try {
            // The "data" value is read as a JSON string, and Gson then maps it onto OrderDetail.
            String content = data.getString("data");
            orderDetail = gson.fromJson(content, new TypeToken<OrderDetail>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On any failure the field is not reassigned, so this returns the earlier value, which is
        // null if no parse has succeeded.
        return orderDetail;
    }

}
