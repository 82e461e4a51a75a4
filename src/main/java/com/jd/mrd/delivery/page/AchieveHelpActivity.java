/*
 * Shows a help list of questions and answers about delivery statistics, such as delivered counts,
 * rejection rates and gifted beans. onCreate applies the shared page background, wires the back
 * button to finish the screen, and gives two fixed string arrays to an AchieveHelpAdapter bound to
 * the list view.
 */
package com.jd.mrd.delivery.page;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.adapter.AchieveHelpAdapter;
import com.jd.mrd.delivery.view.TitleView;

public class AchieveHelpActivity extends BaseActivity{
	
	private String[] titles;
	private String[] contents;
	private AchieveHelpAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.achieve_help);
		
		View viewRoot = getWindow().getDecorView();
		Drawable drawable = JDSendApp.getInstance().getAllPageBgBitmap();
		viewRoot.setBackgroundDrawable(drawable);
		
		initTitle();
		initListView();
	}
	
	/**
	 * 初始化头部
	 */
	private void initTitle() {
		TitleView title = (TitleView)findViewById(R.id.titleView);
		View back = title.getBackView();
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AchieveHelpActivity.this.finish();
			}
		});
	}
	
	/**
	 * 初始化ListView布局
	 */
	private void initListView() {
		// titles and contents are parallel arrays: entry i of contents answers question i of
		// titles, so both must keep the same length (8 here) and the same order.
		titles = new String[] {"什么是配送单量？", "为什么会有获赠京豆？", "被消费了的获赠京豆，会记在累计获赠京豆里吗？", "什么是妥投单量？", "什么是妥投率？", "什么是拒收单量？", "什么是拒收率？", "什么是再投单量？" };
		// Several answers state formulas, for example rejection rate = rejected orders / orders
		// received by the courier.
		contents = new String[] {"配送单量(配送员收货单量)=妥投单量+拒收单量+再投单量", "为客户提供优质服务后，客户赠送的虚拟礼品所折现的京豆。", "会。累计获赠京豆统计的是一个配送员历史上获赠的所有京豆数量的总和。", 
				"配送员操作妥投的单量。", "妥投率=妥投单量/配送员收货单量", "客户拒收的订单总量。", "拒收率=拒收订单/配送员收货单量", "操作再投的单量。"};
		adapter = new AchieveHelpAdapter(this);
		adapter.setTitles(titles);
		adapter.setContents(contents);
		
		ListView listview = (ListView)findViewById(R.id.listview);
		listview.setAdapter(adapter);
		
	}
}
