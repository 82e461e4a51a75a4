/*
 * Shows the logged-in staff member's gift history as a list that grows one page at a time.
 * onCreatHttpSetting builds the request path from the staff number, the running offset load_idx
 * and a page size one larger than ITEM_NUM. parser appends at most ITEM_NUM parsed records to
 * arrGift, advances load_idx and returns whether a further page exists. onBindView takes that flag
 * to keep or stop footer loading, then rebinds the adapter to the whole accumulated list.
 */
package com.jd.mrd.delivery.page;

import android.os.Bundle;
import android.view.View;

import com.jd.mrd.common.util.JSONHelper;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.adapter.ReceiveGiftAdapter;
import com.jd.mrd.delivery.entity.GiftBean;
import com.jd.mrd.delivery.http.HttpSetting;
import com.jd.mrd.delivery.view.PullToRefreshListView;
import com.jd.mrd.delivery.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveGiftActivity extends JdActivity {
	
	private int currPage = 0;
	private List<GiftBean>arrGift;
	private PullToRefreshListView listview;
	private ReceiveGiftAdapter adapter;
	private final int ITEM_NUM = 6; //加载6个，请求7个，返回7个说明还有下一页，否则已到末尾
	/**
	 * Offset of the next record to request; starts at 0 and grows only by the rows parser keeps.
	 */
	private int load_idx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receivegift);
		View view = getWindow().getDecorView();
		view.setBackgroundDrawable(JDSendApp.getInstance().getAllPageBgBitmap());
		this.initView();
		arrGift = new ArrayList<GiftBean>();
		adapter = new ReceiveGiftAdapter(this);
	}

	private void initView(){
		TitleView titleView = (TitleView) this.findViewById(R.id.titleView);
		View v = titleView.getBackView();
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		listview = (PullToRefreshListView)this.findViewById(R.id.listview);
	}
	
	private void loadPageData(){
		this.loadData();
	}
	
	protected HttpSetting onCreatHttpSetting() {
		HttpSetting hs = new HttpSetting();
		if (JDSendApp.getInstance() != null
				&& JDSendApp.getInstance().getUserInfo() != null) {
			// With load_idx 6 and ITEM_NUM 6 the path ends "/6/7". Without app or user info no
			// function id is set.
			hs.setFunctionId("deliverier/getGiftHistoryList/" + JDSendApp.getInstance().getUserInfo().getStaffNo() + "/" + load_idx + "/" + (ITEM_NUM+1));
		}
		return hs;
	}

	@Override
	protected void onBindView(Object obj) {
		// obj is the Boolean that parser returned.
		boolean isNext = (Boolean)obj;
		if(isNext){
			listview.setFootLoadListener(new PullToRefreshListView.OnContinusLoadListener(){
				@Override
				public void nextLoad(int currPage) {
					ReceiveGiftActivity.this.loadPageData();
				}});
			listview.onFootContinusComplete();
		}else{
			listview.setFootContinuable(false);
			listview.onFootContinusComplete();
		}
		// The adapter always receives the full accumulated list, not just the latest page.
		adapter.setArrGift(arrGift);
		listview.setAdapter(adapter);
	}

	@Override
	public Object parser(JSONObject jsonObj) {
		ArrayList<GiftBean> tempArray = new ArrayList<GiftBean>();
		boolean isNext = false;
		try {
			JSONArray array = jsonObj.getJSONArray("data");
			int realCnt = array.length();
			// 7 rows returned: isNext true, realCnt 6. 4 rows returned: isNext false, realCnt 4.
			if (array.length()>ITEM_NUM) {
				isNext = true;
				realCnt = ITEM_NUM;
			}
			for (int i = 0; i < realCnt; i++) {
				JSONObject obj = array.getJSONObject(i);
				GiftBean bean = JSONHelper.parseObject(obj, GiftBean.class);
				tempArray.add(bean);
			}
			// Only kept rows advance the offset, so the extra probe row is fetched again as the
			// first row of the next page.
			load_idx += realCnt;
			arrGift.addAll(tempArray);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}
		return isNext;
	}

	
}
