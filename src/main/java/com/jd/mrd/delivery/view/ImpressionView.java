package com.jd.mrd.delivery.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.mrd.delivery.R;

/**
 * 主页上的一个印象标签, 如 "敬业 +12"。
 */
public class ImpressionView extends LinearLayout {
	private TextView tvImpress;

	public ImpressionView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.impress_view, this, true);
		tvImpress = (TextView) findViewById(R.id.tvImpress);
	}

	public void setImpress(String impress) {
		tvImpress.setText(impress);
	}
}
