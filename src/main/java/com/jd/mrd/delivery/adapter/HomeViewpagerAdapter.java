/*
 * Pages the home banner through a fixed list of ready-made views. instantiateItem attaches the
 * view at a position and returns that view as the page key, and isViewFromObject matches by
 * identity. destroyItem detaches the view so it can be attached again later.
 */
package com.jd.mrd.delivery.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 首页顶部轮播图的适配器
 */
public class HomeViewpagerAdapter extends PagerAdapter {
	private ArrayList<View> views;

	public HomeViewpagerAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
