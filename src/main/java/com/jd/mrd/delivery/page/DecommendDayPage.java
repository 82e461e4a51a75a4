/*
 * Lists recommended activities fetched through JsfDecommend and opens the tapped one in
 * LearningWebPage. The list is requested once, from initView. A non-empty result is stored and
 * bound through a new adapter that also gets the shared image loader. Item clicks index into that
 * stored list to pass the item's url, name, QR code url and the recommend type.
 */
package com.jd.mrd.delivery.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.toolbox.ImageLoader;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.adapter.DecommendDayAdapter;
import com.jd.mrd.delivery.entity.DecommendDayItem;
import com.jd.mrd.delivery.http.RequestManager;
import com.jd.mrd.delivery.jsf.JsfDecommend;
import com.jd.mrd.delivery.view.TitleView;

import java.util.ArrayList;

public class DecommendDayPage extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView decommendListView;

	private DecommendDayAdapter decommendDayAdapter;

	private ArrayList<DecommendDayItem> mDecommendDayList;

	private ImageLoader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.decommend_layout);
		initTitle();
		// The loader is fetched before initView starts the request, because the callback drops the
		// result while loader is null.
		loader = RequestManager.getImageLoader();
		initView();
	}

	private void initTitle() {
		TitleView titleView = (TitleView) this.findViewById(R.id.titleView);
		View backView = titleView.getBackView();
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		decommendListView = (ListView) this.findViewById(R.id.lv_decommend);
		decommendListView.setOnItemClickListener(this);
		getDecommend();
	}

	/**
	 * 获取推荐数据
	 */
	private void getDecommend() {
		JsfDecommend.getJNActivityList(this,
				new JsfDecommend.JsfDecommendListener() {

					@Override
					public void onSuccessCallBack(
							ArrayList<DecommendDayItem> result) {
						// A null or empty result leaves the list without an adapter, so there is
						// nothing to tap.
						if (result != null && !result.isEmpty()) {
							if (loader != null) {
								mDecommendDayList = result;
								decommendDayAdapter = new DecommendDayAdapter(
										mDecommendDayList,
										DecommendDayPage.this, loader);
								decommendListView
										.setAdapter(decommendDayAdapter);
							}
						}
					}
				});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Guards against taps made before any data was stored.
		if (mDecommendDayList == null || mDecommendDayList.isEmpty()) {
			return;
		}
		DecommendDayItem item = mDecommendDayList.get(position);
		Intent it = new Intent(this, LearningWebPage.class);
		it.putExtra("url", item.getUrl());
		it.putExtra("title", item.getActivityName());
		it.putExtra("codeurl", item.getQrCodeUrl());
		it.putExtra("type", LearningWebPage.TYPE_DECOMMEND);
		startActivity(it);
	}
}
