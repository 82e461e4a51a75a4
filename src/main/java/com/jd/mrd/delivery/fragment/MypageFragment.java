/*
 * Builds the personal-center menu and routes taps on it to other pages. onCreateView inflates the
 * layout, reads the current user info from the application singleton and fills the ListView from
 * the parallel icons and names arrays, leaving out the last entry when the unbind flag is false. A
 * tap is handled by switching on the list position to open the matching activity; position 2
 * checks the network first and shows a toast instead when offline. When the test-location switch
 * is on, a long press on the title view opens the location-change page. The activity saved in
 * onAttach is used by some tap branches and toasts, and free(), run from onDestroy, clears it
 * along with the list fields.
 */
package com.jd.mrd.delivery.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ja.analytics.MobJaAgent;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.entity.UserInfoBean;
import com.jd.mrd.delivery.page.CancelBindingPhoneNumberActivity;
import com.jd.mrd.delivery.page.ChangeLocation;
import com.jd.mrd.delivery.page.InsideSoldWebPage;
import com.jd.mrd.delivery.page.JDRecommendActivity;
import com.jd.mrd.delivery.page.MyDeliveryAddressActivity;
import com.jd.mrd.delivery.page.MyHomePage;
import com.jd.mrd.delivery.page.OrderContactPictureUploadActivity;
import com.jd.mrd.delivery.page.SelfSettingActivity;
import com.jd.mrd.delivery.page.couponActvity;
import com.jd.mrd.delivery.util.CommonUtil;
import com.jd.mrd.delivery.util.NetUtils;
import com.jd.mrd.delivery.util.TestConfig;
import com.jd.mrd.delivery.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 移动配送端个人中心界面
 */
public class MypageFragment extends BaseFragment {

    private Activity activity;
    private SimpleAdapter adapter;
    private List<HashMap<String, Object>> data;
    private ListView listview;
    /**
     * icons and names are parallel arrays indexed by menu position, with eight entries each;
     * adding or reordering an entry means changing both arrays and the case numbers in the click
     * switch together.
     */
    private final int[] icons = new int[] { R.drawable.my_homepage_icon, R.drawable.my_coupon,R.drawable.inside_sold,
    	    R.drawable.my_jdcode,R.drawable.my_setup,R.drawable.my_setup,R.drawable.my_address,R.drawable.my_manager_icon};
    private final String[] names = {"我的主页", "福利券","京东内销平台","掌上京东推广二维码","设置","订单照片上传","我的配送地址","京牛管理"};

    private String TAG = SelfSettingActivity.class.getSimpleName();
	private TitleView titleView;

	public static final int MSG_JD_BINDING = 0;
	private UserInfoBean userinfobean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mypage, container, false);
        // The shared page background bitmap comes from the application singleton, so this page
        // matches the other pages.
        view.setBackgroundDrawable(JDSendApp.getInstance().getAllPageBgBitmap());
        listview = (ListView) view.findViewById(R.id.listview);
		// The user info must be loaded before setList, because its unbind flag decides the row
		// count; a null result would throw on the next line.
		userinfobean = JDSendApp.getInstance().getUserInfo();
		// setList needs listview from the lookup above, because it sets the adapter and click
		// listener on it.
		setList(userinfobean.getisUnBindFlag());
		titleView = (TitleView) view.findViewById(R.id.mypage_child_lay);
		// titleView has to be looked up before this call, because changeLocationForTest attaches
		// its long-click listener to it.
		if(TestConfig.isUseTestLocation) {
			changeLocationForTest();
		}
        return view;
    }
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so the tap branches for positions 2, 3, 4 and 7 and the offline toast can use the
		// host activity; free() sets it back to null.
		this.activity = activity;
		
	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        free();
    }

    /**
     * Drops the references to the activity, data, adapter and list view so the fragment no longer
     * holds them after destruction; nothing rebuilds them until onCreateView runs again.
     */
    public void free() {
        activity = null;
        data = null;
        adapter = null;
        listview = null;
    }

    @SuppressWarnings("unchecked")
    private void setList(boolean isUnBindFlag) {
        List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        // With all 8 icons, a true flag gives 8 rows and a false flag gives 7, so case 7 in the
        // switch below can only be reached when the flag is true.
        int len = icons.length ;
        // 未绑定时不显示最后一项（京牛管理）
		if(!isUnBindFlag)
			len = icons.length - 1;
        for (int i = 0; i < len ; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("icon", icons[i]);
            map.put("name", names[i]);
            data.add(map);
        }
        // SimpleAdapter copies the "icon" value into imgIcon and the "name" value into tvName for
        // each item_mypage row, so the map keys set above must match these strings.
        adapter = new SimpleAdapter(getCurrActivity(), data,
                R.layout.item_mypage, new String[] { "icon", "name" },
                new int[] { R.id.imgIcon, R.id.tvName });

		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The case numbers follow the order of the names array, so each row opens the page
				// its label names.
				switch (position) {
				case 0:
					// 我的主页
					Intent intentHome = new Intent(getCurrActivity(),
							MyHomePage.class);
					startActivity(intentHome);
					MobJaAgent.onEvent(getCurrActivity(), "MyPageToMyHomePage");
					break;
				case 1:
					// 福利券
					Intent intentCoupon = new Intent(getCurrActivity(),
							couponActvity.class);
					startActivity(intentCoupon);
					break;
				case 2:
					// 京东内销
					
					if (!NetUtils.isNetworkAvailable()) {
                        CommonUtil.showToastLong(activity, "网络在开小差", 0);
                    }else {
                    	 Intent intentInsideSold = new Intent(
            					activity,
            					InsideSoldWebPage.class);     					
        				startActivity(intentInsideSold);  
					}	
					break;
				case 3:
					// 我的推广链接
					Intent intentJDReCmd = new Intent(activity,
	                    JDRecommendActivity.class);
					startActivity(intentJDReCmd);      					
					break;
				case 4:
					// 个人设置
					Intent intentSet = new Intent(activity,
							SelfSettingActivity.class);
					startActivity(intentSet);
					break;
				case 5:
					// 订单照片上传
					Intent intentPictureUpload = new Intent(getCurrActivity(),
							OrderContactPictureUploadActivity.class);
					startActivity(intentPictureUpload);
					break;
				case 6:
					// 我的配送地址
					Intent intentAddress = new Intent(getCurrActivity(),
							MyDeliveryAddressActivity.class);
					startActivity(intentAddress);
					break;
				case 7:
					// 京牛管理
					Intent intentSetCancelBind = new Intent(activity, CancelBindingPhoneNumberActivity.class);
					startActivity(intentSetCancelBind);
					break;
				default:
					break;
	            }
            }
        });
    }

	private void changeLocationForTest(){
		titleView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent(getCurrActivity(),
						ChangeLocation.class);
				startActivity(intent);
				// Returning false leaves the long click unconsumed, so the framework may still run
				// its own long-press handling after the page is opened.
				return false;
			}
		});
	}
}
