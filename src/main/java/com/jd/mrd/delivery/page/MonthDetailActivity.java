/*
 * Shows the logged-in deliverer's delivery figures for the current month: total deliveries,
 * missed-call count and percentage, rejection count and percentage, and reassignment count. It
 * plugs into JdActivity through three overrides. onCreatHttpSetting names the endpoint with the
 * staff number, parser turns the response's "data" object into the deliveryAmout field and
 * computes both percentages, and onBindView writes that field into the text views. onCreate only
 * builds the layout, the title bar and an analytics event.
 */
package com.jd.mrd.delivery.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ja.analytics.MobJaAgent;
import com.jd.mrd.common.util.JSONHelper;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.entity.DeliveryAmount;
import com.jd.mrd.delivery.http.HttpSetting;
import com.jd.mrd.delivery.util.DPIUtil;
import com.jd.mrd.delivery.view.TitleView;

import org.json.JSONException;
import org.json.JSONObject;

public class MonthDetailActivity extends JdActivity {

    private TextView tvDeliveryAmout;
    private TextView tvHurlCnt;// 呼损个数
    private TextView tvHurlPercent;
    private TextView tvRejectCnt;
    private TextView tvRejectPercent;
    private TextView tvReCastCnt;// 改派个数
    private RelativeLayout relaLeft;
    private RelativeLayout relaRight;

    private DeliveryAmount deliveryAmout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.day_detail_layout);
        View decorView = getWindow().getDecorView();
        decorView.setBackgroundDrawable(JDSendApp.getInstance()
                .getAllPageBgBitmap());
        initTitle();
        initView();

        // 数据统计
        MobJaAgent.onEvent(this, "MonthDetailActivity");
    }

    private void initTitle() {
        final TitleView titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setTitleName("本月配送详情");
        View backView = titleView.getBackView();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MonthDetailActivity.this.finish();
            }
        });

        // The title's right button opens AchieveHelpActivity.
        titleView.getRightTextButton().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MonthDetailActivity.this,
                                AchieveHelpActivity.class);
                        MonthDetailActivity.this.startActivity(intent);
                    }
                });

    }

    private void initView() {
        relaLeft = (RelativeLayout) findViewById(R.id.relaLeft);
        relaRight = (RelativeLayout) findViewById(R.id.relaRight);
        // The two panels split the screen evenly by integer division, e.g. 1080 px gives 540 each.
        relaLeft.getLayoutParams().width = DPIUtil.getScreen_width() / 2;
        relaRight.getLayoutParams().width = DPIUtil.getScreen_width() / 2;

        tvDeliveryAmout = (TextView) findViewById(R.id.tvDeliveryAmout);
        tvHurlCnt = (TextView) findViewById(R.id.tvHurlCnt);
        tvHurlPercent = (TextView) findViewById(R.id.tvHurlPercent);
        tvRejectCnt = (TextView) findViewById(R.id.tvRejectCnt);
        tvRejectPercent = (TextView) findViewById(R.id.tvRejectPercent);
        tvReCastCnt = (TextView) findViewById(R.id.tvReCastCnt);
    }

    @Override
    protected HttpSetting onCreatHttpSetting() {
        HttpSetting httpSetting = new HttpSetting();

        // Without the app or the user info, no function id is set, and the setting is returned
        // without an endpoint path. With a user, the staff number becomes the last path segment,
        // e.g. staff number 123 gives deliverier/getDelivDetailOfCurrMonth/123.
        if (JDSendApp.getInstance() != null
                && JDSendApp.getInstance().getUserInfo() != null) {
            // 接口
            httpSetting.setFunctionId("deliverier/getDelivDetailOfCurrMonth/"
                    + JDSendApp.getInstance().getUserInfo().getStaffNo());
        }

        return httpSetting;
    }

    @Override
    protected void onBindView(Object obj) {
        // Reads the deliveryAmout field rather than obj, so parser must have set that field first.
        // The percentages get a "%" suffix appended.
        tvDeliveryAmout.setText(deliveryAmout.getDELIVAMOUNT() + "");
        tvHurlCnt.setText(deliveryAmout.getHURLAMOUNT() + "");
        tvHurlPercent.setText(deliveryAmout.getHurlPercent() + "%");
        tvRejectCnt.setText(deliveryAmout.getREJECTAMOUNT() + "");
        tvRejectPercent.setText(deliveryAmout.getRejectpercent() + "%");
        tvReCastCnt.setText(deliveryAmout.getRECASTAMOUNT() + "");

    }

    @Override
    public Object parser(JSONObject jsonObject) {
        // A fresh empty instance comes first, so if parseObject throws, the field holds an empty
        // object rather than null. The percentages are computed only after a successful parse.
        deliveryAmout = new DeliveryAmount();
        try {
            deliveryAmout = JSONHelper.parseObject(
                    jsonObject.getJSONObject("data"), DeliveryAmount.class);
            deliveryAmout.setHurlPercent();
            deliveryAmout.setRejectpercent();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The parsed result lives in deliveryAmout, not in this return value.
        return null;
    }
}
