/*
 * Title bar inflated from titleview into itself. It is configured once from XML attributes and
 * changed later through setters that show, hide or recolour its parts. The right text and the
 * right image are separate views whose visibility the setters switch independently.
 */
package com.jd.mrd.delivery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.mrd.delivery.R;

/**
 * 页面标题栏: 返回按钮、标题、右侧文字或图片按钮。
 * XML 属性 (attrsTitleView): title_name 标题; right_button_type 0 无, 1 右侧文字, 2 右侧图片;
 * right_text 右侧文字; rightImgResid 右侧图片; leftButonVisible 返回按钮是否显示 (默认显示); bg_color 背景色。
 */
public class TitleView extends RelativeLayout {
	private View relaMain, linearBack;
	private TextView tvTitleName, tvRight;
	private ImageView imgRight;

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot true makes the layout's views children of this view, so the findViewById
		// calls below find them.
		LayoutInflater.from(context).inflate(R.layout.titleview, this, true);
		relaMain = findViewById(R.id.relaMain);
		linearBack = findViewById(R.id.linearBack);
		tvTitleName = (TextView) findViewById(R.id.tvTitleName);
		tvRight = (TextView) findViewById(R.id.tvRight);
		imgRight = (ImageView) findViewById(R.id.imgRight);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.attrsTitleView);
		// Applied only when set, so the layout's own background stays otherwise instead of being
		// replaced by 0.
		if (a.hasValue(R.styleable.attrsTitleView_bg_color)) {
			setMainBackColor(a.getColor(R.styleable.attrsTitleView_bg_color, 0));
		}
		tvTitleName.setText(a.getString(R.styleable.attrsTitleView_title_name));
		tvRight.setText(a.getString(R.styleable.attrsTitleView_right_text));
		int imgRes = a.getResourceId(R.styleable.attrsTitleView_rightImgResid, 0);
		if (imgRes != 0) {
			imgRight.setImageResource(imgRes);
		}
		int type = a.getInt(R.styleable.attrsTitleView_right_button_type, 0);
		// Type 0, or any value other than 1 and 2, hides both. The text and the image are set even
		// when hidden.
		tvRight.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
		imgRight.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
		// INVISIBLE rather than GONE keeps the back area's space when it is hidden.
		linearBack.setVisibility(a.getBoolean(R.styleable.attrsTitleView_leftButonVisible, true) ? View.VISIBLE : View.INVISIBLE);
		// Recycling returns the TypedArray, so it must not be read afterwards.
		a.recycle();
	}

	/** 返回按钮区域, 内含 R.id.imgBack */
	public View getBackView() {
		return linearBack;
	}

	public void setTitleName(String name) {
		tvTitleName.setText(name);
	}

	public TextView getRightTextButton() {
		return tvRight;
	}

	public ImageView getRightImgButton() {
		return imgRight;
	}

	public void setRightVisibile() {
		tvRight.setVisibility(View.VISIBLE);
	}

	public void setRightInVisibile() {
		tvRight.setVisibility(View.GONE);
	}

	public void setRightImgVisibile() {
		imgRight.setVisibility(View.VISIBLE);
	}

	public void setRightImgInVisibile() {
		imgRight.setVisibility(View.GONE);
	}

	public void setMainBackColor(int color) {
		relaMain.setBackgroundColor(color);
	}

	/** alpha: 0..255 */
	public void setMainBackAlpha(int alpha) {
		// relaMain must have a background or this throws. mutate keeps the alpha change off other
		// views that share the same drawable state.
		relaMain.getBackground().mutate().setAlpha(alpha);
	}
}
