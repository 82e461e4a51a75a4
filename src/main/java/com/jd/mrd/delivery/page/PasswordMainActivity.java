/*
 * Gesture-password screen that runs in one of two modes read from shared preferences: creating a
 * pattern or checking one. onCreate binds the views, then installs the listeners, then lets
 * loadData pick the mode, so the views must be found before either later step. Each finished
 * pattern from the LockPatternView goes to onPatternDetected, which either saves it through
 * LockPatternUtils or hands it to inputComplete for checking. A correct pattern starts
 * LoginUtils.login(), while three wrong ones in a session that began in checking mode wipe local
 * data and return to LoginActivity. All preference writes go through the single editor on the
 * gesture-password preferences.
 */
package com.jd.mrd.delivery.page;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.mrd.delivery.JDSendApp;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.login.LoginUtils;
import com.jd.mrd.delivery.util.CommonUtil;
import com.jd.mrd.delivery.util.Configure;
import com.jd.mrd.delivery.util.SharePreUtil;
import com.jd.mrd.delivery.view.LockPatternUtils;
import com.jd.mrd.delivery.view.LockPatternView;

import java.util.List;

public class PasswordMainActivity extends Activity {

	private TextView uesrNameTv = null;

	private TextView tipsTV = null;

	private TextView resetPasswordBut = null;

	private LockPatternUtils lockPatternUtils;

	private LockPatternView lockPatternView;

	private boolean opFLag = false;

	private final int MAX_LOGIN_ERROR_COUNT = 3;

	/**
	 * Retries left before the wipe. It starts at MAX_LOGIN_ERROR_COUNT and is only ever
	 * decremented after a wrong pattern, so with 3 the user sees 2 left, then 1, and the third
	 * wrong pattern triggers the wipe.
	 */
	private int CURRT_LOGIN_ERROR_COUNT = 3;
	int FLAG = Configure.operation;
	int result;
	int isPasswordSet;

	private TextView forgetPwdTxt;

	private SharedPreferences saveLoginData;

	private SharedPreferences.Editor saveLogin_editor;

	/**
	 * Current mode: true means the next finished pattern is saved as the new password, and false
	 * means it is checked. It changes at run time when a pattern is saved, when the reset button
	 * is tapped and when a check returns -1.
	 */
	private boolean isFirstSet = true;

	/**
	 * Mode as loadData found it, never changed afterwards, so wrong patterns in a session that
	 * began in create mode never count toward the lockout.
	 */
	private boolean isFirstSet1 = true;

	private int isFirstResetCount = 0;


	/**
	 * Created while the activity is constructed on the main thread, so the runnables posted to it
	 * run on the UI thread and may touch views.
	 */
	private Handler handler = new Handler();

	/**
	 * 记录第一次进入时是否使用有密码，true：已经设置过手势密码 | false：没有设置过手势密码
	 */
	public static String SP_KEY_ISEXISTGESTUREPWD = "gesturepwd";

	/**
	 * 判断这次进来是否新加进来的key，因为在设置或者修改密码的时候有跳到别的界面，
	 * 为了不影响下次的使用，所以“isFirstSet”会被清空，
	 */
	public static final String EAGLEEYE_INTENT_KEY_ISFIRSTSET = "isFirstSet";

	public static String EAGLEEYE_MAINFRAME_INTENT_KEY_FRISTVIEW = "FristView";

	/**
	 * 用来显示抬头的关键字
	 */
	public static String EAGLEEYE_MAINFRAME_INTENT_KEY_TITLE = "mainframeTitle";



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.officer_gesture_password_layout);

		View decorView = getWindow().getDecorView();

		decorView.setBackgroundDrawable(JDSendApp.getInstance().getAllPageBgBitmap());

		lockPatternUtils = new LockPatternUtils(PasswordMainActivity.this);

		// The editor below is taken once and reused for every write, and each change is committed
		// right after it is made.
		saveLoginData = SharePreUtil.getGesturePasswordSharedPreferences();

		saveLogin_editor = saveLoginData.edit();

		// Remembered login name, shown as the title; it is empty when none was stored.
		String username = SharePreUtil.getLoginRemeberSharedPreferences().getString("username", "");

		// Must run before setText and setListener, which dereference the views it assigns.
		findViews();

		uesrNameTv.setText(username);
		setListener();

		loadData();

	}

	private void findViews(){
		uesrNameTv = (TextView)findViewById(R.id.passwort_title_txt);
		lockPatternView = (LockPatternView)findViewById(R.id.lpv_lock);
		forgetPwdTxt = (TextView)findViewById(R.id.forgetpwd_txt);
		tipsTV = (TextView)findViewById(R.id.gesture_password_tips);
		resetPasswordBut = (TextView)findViewById(R.id.forgetpwd_reset);

	}


	private void loadData() {
		// 由启动参数要求时，清除已保存的首次设置标记
		if(getIntent().getBooleanExtra(EAGLEEYE_INTENT_KEY_ISFIRSTSET, false)){
			saveLogin_editor.remove(EAGLEEYE_INTENT_KEY_ISFIRSTSET).commit();
		}
		// A missing key reads as true, so a first launch, or any launch after the key was removed
		// here or by the forgot-password link, opens in create mode.
		isFirstSet = saveLoginData.getBoolean(EAGLEEYE_INTENT_KEY_ISFIRSTSET, true);
		isFirstSet1 = isFirstSet;
		if(isFirstSet){
			tipsTV.setText("请创建手势密码");
			forgetPwdTxt.setVisibility(View.GONE);
			// The reset button is offered only while creating, and the forgot-password link only
			// while checking.
			resetPasswordBut.setVisibility(View.VISIBLE);
		}else{
			tipsTV.setText("请输入手势密码");
			forgetPwdTxt.setVisibility(View.VISIBLE);
			resetPasswordBut.setVisibility(View.GONE);

		}
	}

	private void setListener() {
		lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {

			@Override
			public void onPatternStart() {

			}

			@Override
			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				// In create mode the pattern is stored and the mode switches to checking, so the
				// user has to draw it again, and that second drawing goes through inputComplete.
				if(isFirstSet){
					lockPatternUtils.saveLockPattern(pattern);
					tipsTV.setText("请输入手势密码");
					lockPatternView.clearPattern();
					saveLogin_editor.putBoolean(SP_KEY_ISEXISTGESTUREPWD, true);
					saveLogin_editor.commit();
					isFirstSet = false;
				}else{
					inputComplete(pattern);

				}
			}

			@Override
			public void onPatternCleared() {
			}

			@Override
			public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
			}
		});

		forgetPwdTxt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				// Removing the mode key makes the next visit open in create mode, and with the
				// remembered password also cleared the user must sign in again in LoginActivity.
				saveLogin_editor.remove(EAGLEEYE_INTENT_KEY_ISFIRSTSET).commit();
				//将记住的密码清空
				SharePreUtil.getLoginRemeberSharedPreferences().edit().remove("password").commit();
				Intent intent = new Intent(PasswordMainActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});

		resetPasswordBut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the in-memory mode changes, so the next drawn pattern overwrites the one
				// saved earlier.
				isFirstSet = true;
				tipsTV.setText("请重新设置手势密码");
				
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	private void resetPwd(List<LockPatternView.Cell> pattern){
		if(isFirstResetCount == 0){
			result = lockPatternUtils.checkPattern(pattern);
			if(result == -1){
				Toast.makeText(PasswordMainActivity.this, "请重新创建手势密码", Toast.LENGTH_SHORT).show();
				saveLogin_editor.putBoolean(SP_KEY_ISEXISTGESTUREPWD, false);
				saveLogin_editor.commit();
				isFirstSet = true;
			}else if(result == 0){
				lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				Toast.makeText(PasswordMainActivity.this, "手势密码错误", Toast.LENGTH_SHORT).show();
				tipsTV.setText("请输入旧手势密码");
				isFirstResetCount = 0;
			}else{
				lockPatternView.clearPattern();
				isFirstResetCount ++;
				tipsTV.setText("请输入新手势密码");
			}
		}else if(isFirstResetCount == 1){
			tipsTV.setText("请确认新手势密码");
			lockPatternUtils.saveLockPattern(pattern);
			lockPatternView.clearPattern();
			isFirstResetCount ++;
		}else{
			result = lockPatternUtils.checkPattern(pattern);
			if(result == -1){
				Toast.makeText(PasswordMainActivity.this, "请重新创建手势密码", Toast.LENGTH_SHORT).show();
				saveLogin_editor.putBoolean(SP_KEY_ISEXISTGESTUREPWD, false);
				saveLogin_editor.commit();
				isFirstSet = true;
			}else if(result == 0){
				lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				Toast.makeText(PasswordMainActivity.this, "手势密码错误", Toast.LENGTH_SHORT).show();
				tipsTV.setText("请确认新手势密码");
				isFirstResetCount ++;
			}else{
				lockPatternUtils.saveLockPattern(pattern);
				isFirstResetCount ++;
				lockPatternView.clearPattern();
				Intent returnIntent = new Intent();
				returnIntent.setClass(PasswordMainActivity.this, MainFragActivity.class);
				setResult(7, returnIntent);
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back key presses are reported as not handled and never reach super.onKeyDown.
		if(KeyEvent.KEYCODE_BACK == event.getKeyCode()){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * 接收到手势输入完成消息后的操作
	 * @param pattern
	 */
	private void inputComplete(List<LockPatternView.Cell> pattern){

		tipsTV.setText("请输入手势密码");
		result = lockPatternUtils.checkPattern(pattern);
		// The mode key is stored as false on every checked attempt, whatever the result, so later
		// launches open in checking mode.
		saveLogin_editor.putBoolean(EAGLEEYE_INTENT_KEY_ISFIRSTSET, false);
		saveLogin_editor.commit();
		// On -1 the existence flag is cleared and the screen falls back to create mode, so the
		// next pattern is saved rather than checked.
		if(result == -1){
			Toast.makeText(PasswordMainActivity.this, "请重新创建手势密码", Toast.LENGTH_SHORT).show();
			saveLogin_editor.putBoolean(SP_KEY_ISEXISTGESTUREPWD, false);
			saveLogin_editor.commit();
			isFirstSet = true;
		}else if(result == 0){
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			// Traced from 3: the first wrong pattern fails both tests and the posted runnable
			// lowers the count to 2. The second lowers it to 1. The third meets <=1 and starts the
			// wipe.
			if((CURRT_LOGIN_ERROR_COUNT>MAX_LOGIN_ERROR_COUNT||CURRT_LOGIN_ERROR_COUNT<=1) && !isFirstSet1)
			{
				CommonUtil.showToast(PasswordMainActivity.this, "超出重试次数,系统即将清除所有数据");
				// The wipe runs 2000 ms after the toast. It clears the mode key and the remembered
				// password, deletes local data through JDSendApp and opens LoginActivity in place
				// of this screen.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						saveLogin_editor.remove(EAGLEEYE_INTENT_KEY_ISFIRSTSET).commit();
						//将记住的密码清空
						SharePreUtil.getLoginRemeberSharedPreferences().edit().remove("password").commit();
						JDSendApp.getInstance().deleteLocalData();
						Intent intent = new Intent(PasswordMainActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					}
				}, 2000);
			
			}
			else
			{
				// The feedback is posted rather than run inline, and the decrement happens inside
				// it, so the count tested above is the value from before this attempt.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(isFirstSet1)
						{
							tipsTV.setText("手势密码错误,请重试");
						}else
						{
							CURRT_LOGIN_ERROR_COUNT --;
							tipsTV.setText("手势密码错误,还剩 "+CURRT_LOGIN_ERROR_COUNT +"次重试机会");
						}
						Animation shake = AnimationUtils.loadAnimation(PasswordMainActivity.this, R.anim.shake);
						tipsTV.startAnimation(shake);
						Vibrator vibrator = (Vibrator) getSystemService(Activity.VIBRATOR_SERVICE);
				        vibrator.vibrate(200);
					}
				});
				// The wrong pattern stays on screen in Wrong mode for 1000 ms before it is
				// cleared.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						lockPatternView.clearPattern();
					}
				}, 1000);
			}
		}else{
			// Any result other than -1 or 0 counts as a match and moves on to the login step.
			new LoginUtils(this).login();
		}
	}

}
