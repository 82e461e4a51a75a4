/*
 * Runs one speech recognition session and returns the recognized text to the caller. onCreate
 * starts the recognizer, and its listener callbacks feed two main-thread handlers. mHandler polls
 * the input level every 100 ms while isRecognition is set. handler switches the screen between
 * listening, recognising, and the error, no-network and timeout states. Entering the recognising
 * state starts a Timer that posts a timeout after about 10 s. A result finishes the activity with
 * RESULT_OK and the text in the "result" extra; retry restarts listening with the same listener
 * and config.
 */
package com.jd.mrd.delivery.page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.voicerecognition.android.Candidate;
import com.baidu.voicerecognition.android.VoiceRecognitionClient;
import com.baidu.voicerecognition.android.VoiceRecognitionConfig;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.media.VoiceRecogConfig;
import com.jd.mrd.delivery.util.DPIUtil;
import com.jd.mrd.delivery.util.NetUtils;
import com.jd.mrd.delivery.view.DiffusionRingView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceRecogActivity extends BaseActivity {
	/**
	 * The listener sets and clears this flag; mUpdateVolume keeps polling only while it is true.
	 */
	private boolean isRecognition = false;
	private DiffusionRingView ringView;
	private ProgressBar loading_progressBar;
	private FrameLayout frameMicroWave;
	private LinearLayout linear_center;
	private View viewMicroWave;
	private TextView tvTips;
	private VoiceRecognitionClient mASREngine;
	private MyVoiceRecogListener mListener = new MyVoiceRecogListener();
	private VoiceRecognitionConfig config;
	private Handler mHandler;
	private String mResult;
	private ImageView btnRepeat;
	private ImageView btnQuit;
	
	private final int MSG_VOICE_WAVE=0;
	private final int MSG_VOICE_RECOGING = 1;
	private final int MSG_VOICE_ERROR = 2;
	private final int MSG_VOICE_INIT = 3;
	private final int MSG_VOICE_NO_NET=4;
	private final int MSG_VOICE_TIME_OUT = 5;
	/**
	 * One Timer thread serves the whole activity and is cancelled in onDestroy. task holds the
	 * current TimeoutTask so it can be cancelled and replaced.
	 */
	Timer timer = new Timer();
	private final int MAX_RECOGINE=10;// 10s
	private int time;
	/**
	 * Runs on the Timer thread, so it only posts to handler. The first tick comes 1 s after
	 * scheduling and then one per second, so the timeout message is first sent about 10 s after
	 * MSG_VOICE_RECOGING, which resets time and schedules a new task (a TimerTask can be scheduled
	 * only once).
	 */
	class TimeoutTask extends TimerTask {
		
		@Override
		public void run() {
			time++;
			if(time>=MAX_RECOGINE){
				handler.sendEmptyMessage(MSG_VOICE_TIME_OUT);
			}
		}
	}
	TimerTask task = new TimeoutTask();
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every case uses the micro wave view's layout params and changes only their height.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewMicroWave.getLayoutParams();

			switch (msg.what) {
			case MSG_VOICE_WAVE:
				// The network is checked on every level update, so losing the connection
				// mid-session switches to the no-network state.
				if(!NetUtils.isNetworkAvailable()){
					handler.sendEmptyMessage(MSG_VOICE_NO_NET);
					return;
				}
				// Levels are capped at 20 and scaled to 0–80 dp with integer math. A level of 10
				// gives 40 dp, 3 gives 12 dp, and 25 is capped to 20 and gives 80 dp.
				if (msg.arg1 > 20) {
					msg.arg1 = 20;
				}
				params.height = DPIUtil.dip2px(msg.arg1 * 80 / 20);
				viewMicroWave.setLayoutParams(params);
				break;
			case MSG_VOICE_RECOGING:
				params.height = DPIUtil.dip2px(80);
				viewMicroWave.setLayoutParams(params);
				ringView.setVisibility(View.INVISIBLE);
				loading_progressBar.setVisibility(View.VISIBLE);
				tvTips.setText("识别中，请稍等");
				// Cancels any earlier timeout task and starts a fresh count from zero. A fresh
				// task is needed because a cancelled TimerTask cannot be scheduled again.
				task.cancel();
				time = 0;
				task = new TimeoutTask();
				timer.schedule(task, 1000, 1000);
				break;
			// The error, no-network and timeout cases share one layout, and only the tip text
			// differs. Each hides the wave and spinner, shows the error background and retry
			// button, and stops the timeout task.
			case MSG_VOICE_ERROR:
				frameMicroWave.setVisibility(View.INVISIBLE);
				linear_center.setBackgroundResource(R.drawable.voice_error);
				viewMicroWave.setVisibility(View.INVISIBLE);
				btnRepeat.setVisibility(View.VISIBLE);
				ringView.setVisibility(View.INVISIBLE);
				loading_progressBar.setVisibility(View.INVISIBLE);
				tvTips.setText("未听到任何声音，请重试");
				task.cancel();
				break;
			case MSG_VOICE_INIT:
				if(!NetUtils.isNetworkAvailable()){
					handler.sendEmptyMessage(MSG_VOICE_NO_NET);
					return;
				}
				frameMicroWave.setVisibility(View.VISIBLE);
				linear_center.setBackgroundResource(R.drawable.mic_bottom);
				viewMicroWave.setVisibility(View.VISIBLE);
				params.height = DPIUtil.dip2px(0);
				viewMicroWave.setLayoutParams(params);
				btnRepeat.setVisibility(View.INVISIBLE);
				ringView.setVisibility(View.VISIBLE);
				loading_progressBar.setVisibility(View.INVISIBLE);
				tvTips.setText("请说话，语音接收中");
				// Restarts the recognizer with the same listener and config that initConfig built.
				mASREngine.startVoiceRecognition(mListener, config);
				break;
			case MSG_VOICE_NO_NET:
				frameMicroWave.setVisibility(View.INVISIBLE);
				linear_center.setBackgroundResource(R.drawable.voice_error);
				viewMicroWave.setVisibility(View.INVISIBLE);
				btnRepeat.setVisibility(View.VISIBLE);
				ringView.setVisibility(View.INVISIBLE);
				loading_progressBar.setVisibility(View.INVISIBLE);
				tvTips.setText("没有网络，请重试");
				task.cancel();
				break;
			case MSG_VOICE_TIME_OUT:
				frameMicroWave.setVisibility(View.INVISIBLE);
				linear_center.setBackgroundResource(R.drawable.voice_error);
				viewMicroWave.setVisibility(View.INVISIBLE);
				btnRepeat.setVisibility(View.VISIBLE);
				ringView.setVisibility(View.INVISIBLE);
				loading_progressBar.setVisibility(View.INVISIBLE);
				tvTips.setText("识别超时，请重试或检查你的网络");
				task.cancel();
				break;
			default:
				break;
			}
		};
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_recog_layout);
		initView();
		// mHandler must exist before initConfig starts recognition, because the listener posts
		// mUpdateVolume on it when recognition reports status 0.
		mHandler = new Handler();
		initVoceRecognize();
		// initConfig must follow initVoceRecognize because it calls startVoiceRecognition on
		// mASREngine.
		initConfig();
		// Recognition has already been started at this point; without a network the screen still
		// switches to the no-network state.
		if (!NetUtils.isNetworkAvailable()) {
			handler.sendEmptyMessage(MSG_VOICE_NO_NET);
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the recognizer, drops messages queued on handler and ends the timer thread, so no
		// pending timeout or state message is handled after destruction.
		mASREngine.stopVoiceRecognition();
		handler.removeCallbacksAndMessages(null);
		timer.cancel();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		linear_center = (LinearLayout) findViewById(R.id.linear_center);
		frameMicroWave = (FrameLayout) findViewById(R.id.frameMicroWave);
		viewMicroWave = findViewById(R.id.viewMicroWave);
		loading_progressBar = (ProgressBar) findViewById(R.id.loading_progressBar);
		ringView = (DiffusionRingView) findViewById(R.id.ringView);
		tvTips = (TextView) findViewById(R.id.tvTips);
		btnRepeat = (ImageView) findViewById(R.id.btnRepeat);
		btnRepeat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(MSG_VOICE_INIT);
			}
		});
		btnQuit = (ImageView) findViewById(R.id.btnQuit);
		btnQuit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initVoceRecognize() {
		mASREngine = VoiceRecognitionClient.getInstance(this);
		mASREngine.setTokenApis("YOUR_API_KEY", "YOUR_SECRET_KEY");
	}

	private void initConfig() {
		mResult = "";
		config = new VoiceRecognitionConfig();
		config.setProp(VoiceRecogConfig.CURRENT_PROP);
		config.setLanguage(VoiceRecogConfig.CURRENT_LANGUAGE);
		config.enableVoicePower(VoiceRecogConfig.SHOW_VOL);
		config.setSampleRate(8000);
		mASREngine.startVoiceRecognition(mListener, config);
	
	}

	class MyVoiceRecogListener implements VoiceRecognitionClient.VoiceClientStatusChangeListener {

		@Override
		public void onClientStatusChange(int status, Object obj) {
			// Status 0 starts the level polling loop and status 4 moves to the recognising state
			// and starts the timeout. Status 5 hands the result to updateRecognitionResult, and
			// 61440 only stops the polling.
			switch (status) {
			case 0:
				isRecognition = true;
				// Removing the callback before posting keeps a single polling loop even if this
				// status arrives more than once.
				mHandler.removeCallbacks(mUpdateVolume);
				mHandler.postDelayed(mUpdateVolume, 100);
				break;
			case 4:
				handler.sendEmptyMessage(MSG_VOICE_RECOGING);
				break;
			case 5:
				isRecognition = false;
				updateRecognitionResult(obj);
				break;
			case 61440:
				isRecognition = false;
				break;
			default:
				break;
			}
		}

		@Override
		public void onError(int errorType, int errorCode) {
			// Any error stops level polling and shows the "no sound heard" error state.
			isRecognition = false;
			handler.sendEmptyMessage(MSG_VOICE_ERROR);
		}

		@Override
		public void onNetworkStatusChange(int status, Object obj) {

		}

	}

	private void updateRecognitionResult(Object result) {
		// A list of lists is read as sentences of Candidate lists, and the first candidate of each
		// non-empty sentence is joined. For example, [[a, b], [c]] gives a's word followed by c's
		// word. Any other list uses its first element's toString. A null, non-list or empty result
		// returns nothing, and the activity stays open.
		if (result != null && result instanceof List) {
			List results = (List) result;
			if (results.size() > 0) {
				if (results.get(0) instanceof List) {
					List<List<Candidate>> sentences = (List<List<Candidate>>) result;
					StringBuffer sb = new StringBuffer();
					for (List<Candidate> candidates : sentences) {
						if (candidates != null && candidates.size() > 0) {
							Candidate firstCadidate = candidates.get(0);
							sb.append(firstCadidate.getWord());
						}
					}
					mResult = sb.toString();
				} else {
					mResult = results.get(0).toString();
				}
				returnResult();
			}
		}
	}

	private String cutChineseSign(String result) {
		int len = result.length();
		// A single character is returned unchanged even if it is punctuation. Longer text loses
		// one trailing full-width full stop, exclamation mark, question mark or comma, so "你好。"
		// becomes "你好".
		if (result.length() > 1) {
			String sign = result.substring(len - 1);
			if (sign.equals("。") || sign.equals("！") || sign.equals("？") || sign.equals("，")) {
				result = result.substring(0, len - 1);
			}
		}
		return result;
	}

	private Runnable mUpdateVolume = new Runnable() {
		public void run() {
			// Once isRecognition turns false the runnable stops reposting itself, which ends the
			// loop.
			if (isRecognition) {
				final long vol = mASREngine.getCurrentDBLevelMeter();
				Message msg = new Message();
				msg.what = MSG_VOICE_WAVE;
				// The level is cast from long to int and carried in arg1; the MSG_VOICE_WAVE case
				// caps it at 20.
				msg.arg1 = (int) vol;
				handler.sendMessage(msg);
				mHandler.removeCallbacks(mUpdateVolume);
				mHandler.postDelayed(mUpdateVolume, 100);
			}
		}
	};

	private void returnResult() {

		mResult = cutChineseSign(mResult);
		Intent intent = new Intent();
		intent.putExtra("result", mResult);
		// The result must be set before finishing for the calling activity to receive the text.
		this.setResult(RESULT_OK, intent);
		super.finish();
	}

	private void showToast(String text) {
		Toast.makeText(VoiceRecogActivity.this, text, Toast.LENGTH_SHORT).show();
	}

	public interface OnEventListener {

		boolean onStartListening();

		boolean onStopListening();

		boolean onCancel();
	}
}
