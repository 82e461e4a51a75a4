/*
 * Shows the guide images in a ViewPager whose adapter builds one TextView per image. Only the last
 * page gets a caption and click handler, and tapping it saves the NEWBIEHELP_FIRST_NEW flag as
 * false before moving to the login page.
 */
package com.jd.mrd.delivery.page;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.util.SharePreUtil;

/**
 * 新手引导: 首次运行时由欢迎页打开, 左右滑动浏览引导图, 点击最后一张后不再显示并进入登录页。
 */
public class NewbieHelpActivity extends BaseActivity {
	private final int[] pages = { R.drawable.newbiehelp_1, R.drawable.newbiehelp_2, R.drawable.newbiehelp_3,
			R.drawable.newbiehelp_4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newbie_layout);
		ViewPager pager = (ViewPager) findViewById(R.id.newbie_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page is its own TextView, and instantiateItem returns that view as the page
				// key, so an identity check is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(NewbieHelpActivity.this);
				page.setBackgroundResource(pages[position]);
				// With four images the last index is 3; only that page gets the white caption at
				// the bottom, 120 px bottom padding, and the click handler.
				if (position == pages.length - 1) {
					page.setText("开始使用");
					page.setTextColor(Color.WHITE);
					page.setTextSize(22);
					page.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
					page.setPadding(0, 0, 0, 120);
					page.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							gotoLogin();
						}
					});
				}
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// ViewPager destroys pages that leave its offscreen window, so removing the view
				// here stops the container from keeping stale pages.
				container.removeView((View) object);
			}
		});
	}

	private void gotoLogin() {
		// The flag is saved before leaving so it already reads false on the next start; finish
		// drops this guide from the back stack.
		SharePreUtil.saveBooleanToSharePreference("NEWBIEHELP_FIRST_NEW", false);
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
}
