/*
 * Shows a grid of dashboard tiles whose selection and order come from the SHOW_ITEM_KEY extra, and
 * opens the tapped dashboard in WisdomMPageActivity. The extra is a comma-separated list of codes
 * 0–5. The same states array picks each tile's image when the view is built and, by grid position,
 * picks the title and URL path on click, so images and destinations stay aligned. Each URL is the
 * configured smart host plus a path plus a query carrying the user's ticket, orgId, device IP and
 * IMEI.
 */
package com.jd.mrd.delivery.page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.jd.mrd.common.msg.ClientConfig;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.adapter.WisdomGridAdapter;
import com.jd.mrd.delivery.util.DPIUtil;

public class WisdomActivity extends Activity {

    private final String TAG = "WisdomActivity";

    private ImageView wisdom_imgTopBar;
    private GridView wisdom_gridview;
    private WisdomGridAdapter gridAdapter;
    /**
     * Extra key for the comma-separated tile codes. Callers must supply it, and each code indexes
     * both imgs and the click switch.
     */
    public static final String SHOW_ITEM_KEY = "show_item_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wisdom_home_layout);
        initView();
    }

    private void initView() {
        wisdom_imgTopBar = (ImageView) findViewById(R.id.wisdom_imgTopBar);
        wisdom_imgTopBar.setBackgroundResource(R.drawable.home_top);
        // Scales the top bar to 220/1280 of the screen height, e.g. 330 px on a screen 1920 px
        // tall.
        wisdom_imgTopBar.getLayoutParams().height = DPIUtil.getScreen_height() * 220 / 1280;

        // Index order is fixed: 0 is the nationwide monitor tile and 5 is contact us, matching the
        // cases in the click switch.
        final Integer[] imgs = {R.drawable.quanguoshishijiankong, R.drawable.quyushishijiankong,
                R.drawable.danliangqushifenxi, R.drawable.waidandanliangfenbu, R.drawable.hexinkpi,
                R.drawable.lianxiwomen};
        final String[] states = getIntent().getStringExtra(SHOW_ITEM_KEY).split(",");
        
        Integer[] newImgs = new Integer[states.length];
        // Example: "0,2,5" gives three tiles using imgs[0], imgs[2] and imgs[5]. An entry that is
        // not an integer, or lies outside 0–5, throws while the view is being built.
        for(int i=0;i<states.length;i++){
            newImgs[i] = imgs[Integer.parseInt(states[i])];
        }
        
        wisdom_gridview = (GridView) findViewById(R.id.wisdom_gridview);
        // A transparent selector hides the default highlight the grid draws on press.
        wisdom_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridAdapter = new WisdomGridAdapter(this);
        gridAdapter.setImgs(newImgs);
        wisdom_gridview.setAdapter(gridAdapter);
        wisdom_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(WisdomActivity.this, WisdomMPageActivity.class);

                String ticket;
                // A missing ticket, IMEI or IP becomes an empty string, so the query never
                // contains the text "null".
                if (JDSendApp.getInstance().getUserInfo().getTicket() == null) {
                    ticket = "";
                } else {
                    ticket = JDSendApp.getInstance().getUserInfo().getTicket();
                }
                int orgId = JDSendApp.getInstance().getUserInfo().getOrgId();
                
                String imei;
                if (JDSendApp.getInstance().getDeviceInfoMap().get("deviceImei") == null) {
                    imei = "";
                } else {
                    imei = JDSendApp.getInstance().getDeviceInfoMap().get("deviceImei");
                }
                String ip;
                if (JDSendApp.getInstance().getDeviceInfoMap().get("deviceIp") == null) {
                    ip = "";
                } else {
                    ip = JDSendApp.getInstance().getDeviceInfoMap().get("deviceIp");
                }

                String perams = "?ticket=" + ticket + "&orgId=" + orgId + "&ip=" + ip + "&imei=" + imei;
                
                String host = "https://smart-host.example/smart/";
                // The literal is only a default; ClientConfig may substitute a configured host.
                host = ClientConfig.getSmartHost(host);
                // Maps the tapped grid position back to its code, since position n shows the tile
                // for states[n], not imgs[n].
                switch (Integer.parseInt(states[position])) {
                case 0:
                    //全国实时监控
                    intent.putExtra("titleName", "全国实时监控");
                    intent.putExtra("hasRightButton", true);
                    intent.putExtra("url", host + "nationwideMonitor/queryNationwideMonitor" + perams);
                    startActivity(intent);
                    break;
                case 1:
                    //区域实时监控
                    intent.putExtra("titleName", "区域实时监控");
                    intent.putExtra("hasRightButton", true);
                    intent.putExtra("url", host + "areaActualMonitor/indexPage" + perams);
                    startActivity(intent);
                    break;
                case 2:
                    //单量趋势分析
                    intent.putExtra("titleName", "单量趋势分析");
                    intent.putExtra("hasRightButton", true);
                    intent.putExtra("url", host + "orderTrend/indexPage" + perams);
                    startActivity(intent);
                    break;
                case 3:
                    //外单单量分布
                    intent.putExtra("titleName", "外单单量分布");
                    intent.putExtra("hasRightButton", true);
                    intent.putExtra("url", host + "outOrderDistribution/toIndex" + perams);
                    startActivity(intent);
                    break;
                case 4:
                    //核心KPI考核
                    intent.putExtra("titleName", "核心KPI考核");
                    intent.putExtra("hasRightButton", true);
                    intent.putExtra("url", host + "/CoreKPI/index" + perams);
                    startActivity(intent);
                    break;
                case 5:
                    //联系我们
                    intent.putExtra("titleName", "联系我们");
                    intent.putExtra("hasRightButton", true);
                    intent.putExtra("url", host + "ContactUs/index" + perams);
                    startActivity(intent);
                    break;
                default:
                    break;
                }
            }
        });
    }

}
