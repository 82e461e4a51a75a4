/*
 * Lists study resources fetched page by page from a remote JSF service and opens a chosen one in
 * LearningWebPage. onCreate picks the organisation id, builds the list and adapter, then makes the
 * first request. Each footer pull advances startIdx by PAGE_SIZE and calls loadBeansFromServer
 * again. The success callback appends parsed beans to learningRecourcesBeans, the list handed to
 * the adapter, and turns off footer loading once a page comes back short. The failure callback
 * rolls the offset back.
 */
package com.jd.mrd.delivery.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.ja.analytics.MobJaAgent;
import com.jd.mrd.common.util.JDLog;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.adapter.LearningRecourcesAdapter;
import com.jd.mrd.delivery.entity.LearningRecourcesBean;
import com.jd.mrd.delivery.jsf.JSFRequest;
import com.jd.mrd.delivery.jsf.JSFUtils;
import com.jd.mrd.delivery.util.CommonUtil;
import com.jd.mrd.delivery.util.TestConfig;
import com.jd.mrd.delivery.view.LoadingDialog;
import com.jd.mrd.delivery.view.PullToRefreshListView;
import com.jd.mrd.delivery.view.TitleView;
import com.jd.mrd.network_common.Interface.IHttpCallBack;
import com.jd.mrd.network_common.Management.BaseManagment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LearningRecourcesActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "LearningRecourcesActivity";
	private PullToRefreshListView learningRecourcesList;
	private LearningRecourcesAdapter adapter;
	/**
	 * Passed to the adapter, which is notified after each append; items are only appended here,
	 * never removed or cleared.
	 */
	private ArrayList<LearningRecourcesBean> learningRecourcesBeans = new ArrayList<LearningRecourcesBean>();
	/**
	 * Fixed page size sent with every request; a reply with fewer items than this ends footer
	 * loading.
	 */
	private final int PAGE_SIZE = 6;
	/**
	 * Offset of the next page to request: 0 for the first load, then 6, 12 and so on as footer
	 * loads proceed.
	 */
	private int startIdx = 0;
	private int orgId = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learning_recources_layout);
		MobJaAgent.onEvent(this, "LearningRecourcesActivity");
		
		//判断使用测试数据还是使用组织id获取数据
		if(!TestConfig.isUseTestData){
			orgId = JDSendApp.getInstance().getUserInfo().getOrgId();
		}else {
			orgId = 0;
		}
		
		
		// Views must exist before initAdapter sets the adapter on the list, and both before the
		// first load's callback touches them.
		initViews();
		initAdapter();
		loadBeansFromServer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean parserError(JSONObject jobj) {
		return super.parserError(jobj);
	}

	@Override
	public void onClick(View view) {
		
	}
	
	private void initViews(){
		initTitle();
		learningRecourcesList = (PullToRefreshListView) findViewById(R.id.learning_recources_list);
		
		learningRecourcesList.setFootLoadListener(new PullToRefreshListView.OnContinusLoadListener() {

			@Override
			public void nextLoad(int maxPage) {
				// The offset is advanced before the request is sent; onFailureCallBack undoes this
				// step.
				startIdx += PAGE_SIZE;
				LoadingDialog.show(LearningRecourcesActivity.this);
				loadBeansFromServer();
			}
		});
	}
	
	private void initAdapter(){
        adapter = new LearningRecourcesAdapter(this, learningRecourcesBeans);
      	learningRecourcesList.setAdapter(adapter);
      	
      	learningRecourcesList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapterView,
					View itemView, int position, long id) {
				JDLog.d(TAG , Integer.valueOf(position).toString());
				Intent  intent = new Intent(LearningRecourcesActivity.this, LearningWebPage.class);
				// Click positions are one ahead of bean indices, so position 1 reads bean 0.
				intent.putExtra("title", learningRecourcesBeans.get(position - 1).getTitle());
				intent.putExtra("url", learningRecourcesBeans.get(position - 1).getUrl());
				startActivity(intent);
			}
      		
      	});
	}
	
	private void initTitle(){
		TitleView titleView = (TitleView) findViewById(R.id.titleView);
		titleView.setTitleName("掌上学习");
		titleView.getBackView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	public void loadBeansFromServer(){
		
		Gson gson = new Gson();
		
		
		final String RS_TAG = "getStudyResource";
		
		JSFRequest<String> rq = new JSFRequest<String>();
		HashMap<String,String> jsfParam = new HashMap<String,String>();
		jsfParam.put("service", "com.jd.etms.mrd.delivery.jsf.MrdDeliveryJsfService");
		jsfParam.put("method", "getStudyResources");
		jsfParam.put("alias", "etms_mrd_delivery_dev");
		
		JSFUtils jsfUtils = new JSFUtils();
		// orgId, the offset and the page size are turned into the single param string the service
		// receives.
		String str = jsfUtils.changeParamToString(orgId, startIdx, PAGE_SIZE);
		
		jsfParam.put("param", str);

		
		rq.setBodyMap(jsfParam);
		
		rq.setCallBack(new IHttpCallBack() {
			@Override public void onStartCallBack(String tag) {}
			@Override public void onCancelCallBack(String tag) {}
			
			@Override
			public <T> void onSuccessCallBack(T object, String tag) {
				// Footer state and the dialog are released first, so they clear even if parsing
				// below throws.
				learningRecourcesList.onFootContinusComplete();
				LoadingDialog.dismiss(LearningRecourcesActivity.this);
				String rs = (String) object;
				try {
					JSONObject resultObject = new JSONObject(rs);
					String code = "0";
					JDLog.d(TAG, rs);
					
					// Only code "0" counts as success; any other code shows a toast and leaves the
					// list unchanged.
					if(resultObject.getString("code").equals(code)){
						String data = resultObject.getString("data");
						
						JSONArray dataArray = new JSONArray(data);
						
						if(dataArray.length() > 0){
							
							for(int index = 0; index < dataArray.length(); index++){
								LearningRecourcesBean bean = new LearningRecourcesBean();
								JSONObject temp = dataArray.getJSONObject(index);

								bean.setId(temp.getInt("id"));
								bean.setTitle(temp.getString("title"));
								bean.setPostedTime(temp.getLong("createTime"));
								
								// "comments" is optional, so the introduction is set only when
								// the item has that key.
								if(temp.has("comments"))
									bean.setIntroduction(temp.getString("comments"));
								bean.setUrl(temp.getString("linkUrl"));
								bean.setArea(temp.getInt("area"));
								bean.setYn(temp.getInt("yn"));
								learningRecourcesBeans.add(bean);
							}
							
							adapter.notifyDataSetChanged();
							// Example: a reply of 4 items is below 6, so no further footer load is
							// offered; exactly 6 items keeps footer loading on.
							if( dataArray.length() < PAGE_SIZE)
								learningRecourcesList.setFootContinuable(false);

						}else{
							// An empty page also ends footer loading.
							adapter.notifyDataSetChanged();
							learningRecourcesList.setFootContinuable(false);
						}
						
					}else{
						CommonUtil.showToastTime(LearningRecourcesActivity.this,
								"数据未获取成功。",0, 2000L);
						return ;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailureCallBack(String failureMsg, String tag) {
				// A failed footer load gives its offset back, so the next load asks for the same page.
				learningRecourcesList.onFootContinusComplete();
				LoadingDialog.dismiss(LearningRecourcesActivity.this);
				// Example: after two footer loads startIdx is 12; a failure sets it to 6, so the
				// next pull asks for 12 again. When the failure is the first load at 0, the guard
				// keeps the offset from going negative.
				if (startIdx > 0) {
					startIdx -= PAGE_SIZE;
				}
			}
		});
		rq.setTag(RS_TAG);
		BaseManagment.perHttpRequest(rq, this);
	}
}
