/*
 * Shows the signed-in user's feedback replies as a paged pull-to-refresh list. currentPage is the
 * shared cursor: onCreate requests page 1, pulling down resets it to 1, and the footer load adds
 * one before getData posts the user name, page and page size. The success callback replaces the
 * list on page 1 and appends to it on later pages, then hands the whole list to the adapter. Both
 * callbacks clear the header, footer and loading indicators.
 */
package com.jd.mrd.delivery.page;

import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.adapter.ComplaintAdapter;
import com.jd.mrd.delivery.entity.ComplaintInfo;
import com.jd.mrd.delivery.http.HttpSetting;
import com.jd.mrd.delivery.http.RequestManager;
import com.jd.mrd.delivery.view.LoadingDialog;
import com.jd.mrd.delivery.view.PullToRefreshListView;
import com.jd.mrd.delivery.view.TitleView;

import java.util.ArrayList;

import org.json.JSONObject;

/** 
 * @ClassName: ComplaintDetailsList 
 * @Description: 反馈记录
 *  
 */
public class ComplaintDetailsList extends BaseActivity {

	/**
	 * 	反馈信息列表
	 */
	private ArrayList<ComplaintInfo> totalComplaintInfoList;
	
	/**
	 * 反馈信息列表 PullToRefreshListView
	 */
	private PullToRefreshListView pullToRefreshListView;
	
	/**
	 * 反馈信息 adapter
	 */
	private ComplaintAdapter complaintAdapter;
	
	/**
	 * 当前页
	 */
	private int currentPage = 1;
	
	/**
	 * 每页条数
	 */
	private final String PAGE_SIZE = "10";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complaint_details_layout);
		initView();
		getData();
		// Both request callbacks dismiss this dialog.
		LoadingDialog.show(this);
	}
	
	/**
	 * 初始化控件
	 */ 
	private void initView() {
		initTitle();
		this.pullToRefreshListView = (PullToRefreshListView) this.findViewById(R.id.prl_complaint_list);
		// The list is still null at this point; the adapter receives real data through
		// setComplaintList once a response arrives.
		complaintAdapter = new ComplaintAdapter(totalComplaintInfoList,this);
		pullToRefreshListView.setAdapter(complaintAdapter);
		
		pullToRefreshListView.setonRefreshListener(new PullToRefreshListView.OnHeadRefreshListener() {
			
			@Override
			public void onRefresh() {
				currentPage = 1;
				getData();
			}
		});
		
		pullToRefreshListView.setFootLoadListener(new PullToRefreshListView.OnContinusLoadListener() {
			
			@Override
			public void nextLoad(int page) {
				// The page argument is ignored; this class keeps its own count.
				ComplaintDetailsList.this.currentPage ++;
				getData();
			}
		});
	}

	/** 
	 * @Title: initTitle 
	 * @Description: 初始化标题
	 */
	private void initTitle() {
		TitleView title = (TitleView) this.findViewById(R.id.titleView);
		title.setTitleName("反馈记录");
		View backView = title.getBackView();
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	/** 
	 * @Title: getData 
	 * @Description: 获取反馈数据
	 */
	private void getData() {
		String erpName = ((JDSendApp) getApplication()).getUserInfo().getName();
		HttpSetting setting = new HttpSetting();
		setting.setFunctionId("feedBack/queryFeedBackReply");
		setting.putMapParams("erpName", erpName);
		setting.putMapParams("currentPage", currentPage + "");
		setting.putMapParams("pageSize", PAGE_SIZE);
		RequestManager.addHttpRequestTask(setting, new Response.Listener<JSONObject>() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(JSONObject response) {
				try {
					String message = response.getString("data");
					Gson gson = new Gson();
					ArrayList<ComplaintInfo> curComplaintInfoList = gson
							.fromJson(message, new TypeToken<ArrayList<ComplaintInfo>>() {}.getType());
					// Page 1, or a total that is still null, replaces the list, which drops old
					// rows on a refresh; later pages are added to it.
					if (currentPage != 1 && totalComplaintInfoList != null) {
						totalComplaintInfoList.addAll(curComplaintInfoList);
					} else {
						totalComplaintInfoList = curComplaintInfoList;
					}
					
					// A full page signals that more may follow. With PAGE_SIZE 10, page 1
					// returning 10 items keeps the footer loadable, while page 2 returning 4 items
					// (14 in total) turns it off. A null page also turns it off.
					if (curComplaintInfoList != null 
							&& (curComplaintInfoList.size() >= Integer.parseInt(PAGE_SIZE))) {
						pullToRefreshListView.setFootContinuable(true);
					} else {
						pullToRefreshListView.setFootContinuable(false);
					}
					complaintAdapter.setComplaintList(totalComplaintInfoList);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					pullToRefreshListView.onHeadRefreshComplete();
					pullToRefreshListView.onFootContinusComplete();
					LoadingDialog.dismiss(ComplaintDetailsList.this);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				// The error path resets the same three indicators as the success path, and steps a
				// failed footer load back so the next load asks for the same page again.
				LoadingDialog.dismiss(ComplaintDetailsList.this);
				if (currentPage > 1) {
					currentPage--;
				}
				pullToRefreshListView.onHeadRefreshComplete();
				pullToRefreshListView.onFootContinusComplete();
			}
		}, ComplaintDetailsList.this);
	}
}
