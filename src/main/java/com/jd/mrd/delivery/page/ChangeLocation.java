/*
 * Test screen for overriding the map location. The two text fields are saved as latitude and
 * longitude strings in the app's shared preferences, and a second button flips the static
 * TestConfig.isUseTestLocation flag. That button's label is set from the flag when the page opens
 * and again after every flip.
 */
package com.jd.mrd.delivery.page;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.util.SharePreUtil;
import com.jd.mrd.delivery.util.TestConfig;

/**
 * 地图Location测试页面
 *
 */
public class ChangeLocation extends BaseActivity {

	private SharedPreferences sharedPreferences;
	Button btnCloseTest;

	Button btnSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreferences=SharePreUtil.getJdSharedPreferences();
		setContentView(R.layout.change_location);
		View rootView = getWindow().getDecorView();
		rootView.setBackgroundDrawable(JDSendApp.getInstance()
				.getAllPageBgBitmap());
		btnSave = (Button) findViewById(R.id.btnSave);
		final EditText etLat = (EditText) findViewById(R.id.etLat);
		final EditText etLnt = (EditText) findViewById(R.id.etLnt);

		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Text is stored exactly as typed, empty or not, with no number check. Each key is
				// committed separately before the page closes.
				sharedPreferences.edit().putString("locationLatitude",
						etLat.getText().toString()).commit();
				sharedPreferences.edit().putString("locationLongitude",
						etLnt.getText().toString()).commit();			
				finish();
			}
		});
		btnCloseTest = (Button) findViewById(R.id.btnCloseTest);
		setTestLocButton();
		btnCloseTest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setTestButton();
			}
		});
	}
	
	/**
	 * The label offers the opposite action: turn the test location off when the flag is on, and on
	 * when it is off.
	 */
	private void setTestLocButton() {
		if (TestConfig.isUseTestLocation) {
			btnCloseTest.setText("关闭测试定位");
		} else {
			btnCloseTest.setText("打开测试定位");
		}
	}

	/**
	 * The flag lives only in the static field; this page never writes it to preferences.
	 */
	private void setTestButton() {
		if (TestConfig.isUseTestLocation) {
			TestConfig.isUseTestLocation = false;
		} else {
			TestConfig.isUseTestLocation = true;
		}
		setTestLocButton();
	}

}
