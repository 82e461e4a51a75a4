/*
 * Shows one notice passed in the intent extra "message" as a NoticeMessageBean. It displays the
 * notice's title, its update time formatted as "yyyy-MM-dd HH:mm" and its content in a scrollable
 * view. A back button closes the screen.
 */
package com.jd.mrd.delivery.page;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.entity.NoticeMessageBean;
import com.jd.mrd.delivery.util.CommonUtil;
import com.jd.mrd.delivery.view.TitleView;

public class TextMessageActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_textmessage_layout);
		initView();
	}

	private void initView() {
		initTitle();
		TextView title = (TextView) findViewById(R.id.tv_message_title);
		TextView time = (TextView) findViewById(R.id.tv_message_time);
		TextView content = (TextView) findViewById(R.id.tv_message_content);
		// Any failure here, such as a missing extra or an update time that is not a number, is
		// swallowed. Views set before the failure keep their new text, and the rest keep their
		// layout text.
		try {
			NoticeMessageBean messageBean = (NoticeMessageBean) getIntent().getSerializableExtra("message");
			title.setText(messageBean.getTitle());
			time.setText(CommonUtil.dateToString(Long.valueOf(messageBean.getUpdateTime()), "yyyy-MM-dd HH:mm"));
			content.setText(messageBean.getContent());
			// Lets content longer than the view scroll inside the TextView itself.
			content.setMovementMethod(ScrollingMovementMethod.getInstance());
		} catch (Exception e) {
		}

	}
	private void initTitle(){
		TitleView titleView = (TitleView) findViewById(R.id.titleView);
		View backView = titleView.getBackView();
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextMessageActivity.this.finish();				
			}
		});
	}
}
