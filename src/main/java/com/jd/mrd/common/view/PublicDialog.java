/*
 * Shows an update prompt dialog with either two buttons or one, and reports each click to the
 * Handler passed in before dismissing itself. The left and right buttons send messages 10006 and
 * 10007, each carrying a fresh UpdateBean built from isMustUpdate and apkUrl as they stand at
 * click time; the single button sends an empty 10008. Views are looked up in onCreate, so the text
 * setters only work once the dialog has been created, for example after show().
 */
package com.jd.mrd.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.mrd.delivery.R;
import com.jd.mrd.common.update_apk.UpdateBean;

public class PublicDialog
		extends Dialog {

    public static final int HANDLER_MESSAGE_QUIT = 10;

    private LinearLayout linearTwoBtn;
    private TextView tv_btnLeft;
    private TextView tv_btnRight;
    private LinearLayout linearSingleBtn;
    private TextView tv_btnSingle;
    private TextView tv_content;

    private Handler mHandler;

    public void setMustUpdate(boolean isMustUpdate) {
        this.isMustUpdate = isMustUpdate;
    }

    private boolean isMustUpdate;
    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    private String apkUrl;

    /**
     * handler must be non-null, since every button click sends to it.
     */
    public PublicDialog(Activity act, int theme, Handler handler) {
        super(act, theme);
        mHandler = handler;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.public_dialog_layout);
        tv_content = (TextView) findViewById(R.id.tv_content);

		linearTwoBtn = (LinearLayout) findViewById(R.id.linearTwoBtn);
		tv_btnLeft = (TextView) findViewById(R.id.tv_btnLeft);
		tv_btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = 10006;
                // The bean is built on click, so setMustUpdate and setApkUrl may be called any
                // time before the user taps.
                UpdateBean uBean = new UpdateBean();
                uBean.setMustUpdate(isMustUpdate);
                uBean.setApkUrl(apkUrl);
                msg.obj = uBean;
                    mHandler.sendMessage(msg);
					dismiss();
				}
			});
		tv_btnRight = (TextView) findViewById(R.id.tv_btnRight);
		tv_btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Message msg = new Message();
                msg.what = 10007;

                UpdateBean uBean = new UpdateBean();
                uBean.setMustUpdate(isMustUpdate);
                uBean.setApkUrl(apkUrl);
                msg.obj = uBean;
                mHandler.sendMessage(msg);
					dismiss();
				}
			});

		linearSingleBtn = (LinearLayout) findViewById(R.id.linearSingleBtn);
		tv_btnSingle = (TextView) findViewById(R.id.tv_btnSingle);
		tv_btnSingle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Carries no UpdateBean, so the receiver gets no URL or must-update flag for this
                // button.
                mHandler.sendEmptyMessage(10008);
                dismiss();
            }
        });
	}

	/** 显示双按钮的对应文字
	 * @param LeftText 左按钮的文字
	 * @param rightText 右按钮的文字
	 */
	public void setTwoBntText(String LeftText, String rightText) {
		// Hides the single-button row so only one button layout is visible at a time;
		// setSingleBtnText does the reverse.
		linearTwoBtn.setVisibility(View.VISIBLE);
		linearSingleBtn.setVisibility(View.GONE);

		tv_btnLeft.setText(LeftText);
		tv_btnRight.setText(rightText);
	}

	/** 显示单按钮的显示的文字
	 * @param singleText 按钮文字
	 */
	public void setSingleBtnText(String singleText) {
		linearTwoBtn.setVisibility(View.GONE);
		linearSingleBtn.setVisibility(View.VISIBLE);

		tv_btnSingle.setText(singleText);
    }

    public void setContent(String content) {
        tv_content.setText(content);
    }
}
