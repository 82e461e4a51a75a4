/*
 * Wraps a speech synthesizer so the app can read text aloud on the music stream, while a
 * phone-state listener stops speech during calls. The constructor builds the synthesizer with this
 * object as its listener and registers the call-state listener. toSpeech applies fixed voice
 * parameters, stops whatever is playing and starts the new text, unless a call is ringing or
 * active. The synthesizer callbacks and the error helper keep isWorking current, and isPhoneHook
 * is the state shared between the call listener and toSpeech.
 */
package com.jd.mrd.delivery.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.baidu.speechsynthesizer.SpeechSynthesizerListener;
import com.baidu.speechsynthesizer.publicutility.SpeechError;
import com.jd.mrd.common.util.JDLog;

public class TextToSpeech_baidu implements SpeechSynthesizerListener{

	private Context context = null;
	private String TAG = "TTS";

	private SpeechSynthesizer speechSynthesizer;
	/**
	 * Set true while the phone rings or is off-hook and false when it goes idle; toSpeech reads it
	 * to drop requests during a call.
	 */
	private boolean isPhoneHook;
	/**
	 * True after the start, speech-start or resume callbacks; false after pause, finish, cancel or
	 * error, or when speak returns an error code.
	 */
	private boolean isWorking;

	public TextToSpeech_baidu(Context context) {
		this.context=context;

		speechSynthesizer = new SpeechSynthesizer(this.context, "holder", this);

		speechSynthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");

		speechSynthesizer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Call-state changes arrive in PhoneListener, which updates isPhoneHook and cancels
		// speech.
		telephonyManager.listen(new PhoneListener(), PhoneStateListener.LISTEN_CALL_STATE);
	}

	public boolean isWorking() {
		return this.isWorking;
	}


	/**
	 * These parameters are reapplied before every utterance in toSpeech.
	 */
	private void setParams() {
		// 发音人
		speechSynthesizer.setParam("per", "0");
		// 音量
		speechSynthesizer.setParam("vol", "5");
		// 语速
		speechSynthesizer.setParam("spd", "5");

		speechSynthesizer.setParam("pit", "5");
		speechSynthesizer.setParam("aue", "1");
		speechSynthesizer.setParam("rate", "4");
	}
	/**
	 * 语音播放
	 */

	public void toSpeech(Activity activity, String txt) {
		if (isPhoneHook == false){
			setParams();
			// Stops any utterance still playing before the new text is started.
			speechSynthesizer.cancel();
			int resultCode = speechSynthesizer.speak(txt);
			// A nonzero code means the synthesizer did not start; the helper formats it as
			// "description(code)" and also clears isWorking.
			if(resultCode!=0){
				JDLog.v("tts", "开始合成器失败：" + errorCodeAndDescription(resultCode));
			}
			// The activity's hardware volume keys then adjust the music stream that speech plays
			// on.
			activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
	}

	/**
	 * 取消当前的语音播放
	 */
	public void cancel() {
		try {
			if (speechSynthesizer != null) {
				speechSynthesizer.cancel();
			}
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}
	}
	
	/**
	 * 暂停当前的语音播放
	 */
	public void pause() {
		if (speechSynthesizer != null)
			speechSynthesizer.pause();
	}

	@Override
	public void onStartWorking(SpeechSynthesizer synthesizer) {
		JDLog.v("tts", "开始工作，请等待数据...");
		isWorking=true;
	}

	@Override
	public void onSpeechStart(SpeechSynthesizer synthesizer) {
		JDLog.v("tts", "朗读开始");
		isWorking=true;
	}

	@Override
	public void onSpeechResume(SpeechSynthesizer synthesizer) {
		JDLog.v("tts", "朗读继续");
		isWorking=true;
	}
	@Override
	public void onSpeechProgressChanged(SpeechSynthesizer synthesizer, int progress) {
	}

	@Override
	public void onSpeechPause(SpeechSynthesizer synthesizer) {
		JDLog.v("tts", "朗读已暂停");
		isWorking=false;
	}

	@Override
	public void onSpeechFinish(SpeechSynthesizer synthesizer) {
		JDLog.v("tts", "朗读已停止");
		isWorking=false;
	}

	@Override
	public void onNewDataArrive(SpeechSynthesizer synthesizer, byte[] dataBuffer, int dataLength) {
		JDLog.v("tts", "新的音频数据：" + dataLength);
	}
	
	@Override
	public void onError(SpeechSynthesizer synthesizer, SpeechError error) {
		JDLog.e("tts", "发生错误：" + error.errorDescription + "(" + error.errorCode + ")");
		isWorking=false;
	}
	@Override
	public void onCancel(SpeechSynthesizer synthesizer) {
		JDLog.v("tts", "已取消");
		isWorking=false;
	}
	@Override
	public void onBufferProgressChanged(SpeechSynthesizer synthesizer, int progress) {

	}

	/**
	 * Besides formatting, this clears isWorking, since it is only called when speak has returned
	 * an error code.
	 */
	private String errorCodeAndDescription(int errorCode) {
		String descr = SpeechError.errorDescription(errorCode);
		isWorking = false;
		return descr + "(" + errorCode + ")";
	}

	class PhoneListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			// Ringing and off-hook both cancel current speech and block new speech, and only idle
			// lifts the block; any other state value is ignored.
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE: {
				isPhoneHook = false;
				JDLog.i(TAG, "[Listener]电话挂断.");
				break;
			}
			case TelephonyManager.CALL_STATE_RINGING: {
				isPhoneHook = true;
				speechSynthesizer.cancel();
				JDLog.i(TAG, "[Listener]等待接电话:" + incomingNumber);
				break;
			}
			case TelephonyManager.CALL_STATE_OFFHOOK: {
				speechSynthesizer.cancel();
				isPhoneHook = true;
				JDLog.i(TAG, "[Listener]通话中:" + incomingNumber);
				break;
			}
			}
		}
	}
}
