/*
 * Speaks text aloud through the Baidu SpeechSynthesizer, and this object is also the synthesizer's
 * own listener. The constructor sets the synthesizer to play on the music stream and registers a
 * call-state listener. That listener sets isPhoneHook and stops speech while the phone rings or a
 * call is active, and both toSpeech overloads do nothing while the flag is set. Each speak request
 * reapplies the parameters and cancels the current utterance first, so a new message replaces the
 * old one rather than queuing behind it. isWorking is driven by the synthesizer callbacks and by a
 * failed speak call.
 */
package com.jd.mrd.delivery.media;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.baidu.speechsynthesizer.SpeechSynthesizerListener;
import com.baidu.speechsynthesizer.publicutility.SpeechError;
import com.jd.mrd.common.util.JDLog;

/**
 * 文字转语音工具类
 */
public class TextToSpeech_baidu implements SpeechSynthesizerListener {
	/**
	 * isWorking becomes true on the start, speech-start and resume callbacks and false on pause,
	 * finish, cancel, error or a failed speak; isPhoneHook is written only by PhoneListener and
	 * blocks speaking while true.
	 */
	private boolean isWorking,isPhoneHook;
	private Context context = null;
	private SpeechSynthesizer speechSynthesizer;
	private String TAG = "TTS";// 日志标记

	public TextToSpeech_baidu(Context ctxt) {
		context = ctxt;
		speechSynthesizer = new SpeechSynthesizer(context, "holder", this );
		// 请替换为语音开发者平台上注册应用得到的apikey和secretkey
		speechSynthesizer.setApiKey( "YOUR_TTS_API_KEY","YOUR_TTS_SECRET_KEY");
		// Speech plays on the music stream, which is the same stream toSpeech(Activity, String)
		// assigns to the activity's volume keys.
		speechSynthesizer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Call-state changes are delivered to PhoneListener, which controls isPhoneHook and
		// cancels speech when a call starts.
		TelephonyManager telephony = (TelephonyManager) ctxt.getSystemService(Context.TELEPHONY_SERVICE); //TelephonyManager
        // 设置一个监听器
        telephony.listen(new PhoneListener(), PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	public boolean isWorking(){
		return isWorking;
	}
	
	/**
	 * 设置语音合成参数
	 */
	private void setParams() {
	    // 发音人
	    speechSynthesizer.setParam("per", "0");
	    // 设置合成的音量
	    speechSynthesizer.setParam("vol", "5");
	    // 设置合成的语速
	    speechSynthesizer.setParam("spd", "5");
	    // 设置合成的语调
	    speechSynthesizer.setParam("pit", "5");

	    speechSynthesizer.setParam("aue", "1");
	    speechSynthesizer.setParam("rate", "4");
	}
	
	/**
	 * 合成音频，播音
	 * @param activity 
	 * @param msg 合成的话
	 */
	public void toSpeech(Activity activity,String msg) {
		// While a call is ringing or active the message is dropped, not queued, and nothing is
		// played later.
		if (!isPhoneHook) {
			setParams();
			   // 先停止当前合成器
	        speechSynthesizer.cancel();
			// A non-zero result means synthesis did not start; errorCodeAndDescription builds the
			// log text and also clears isWorking.
			int result = speechSynthesizer.speak(msg);
			if (result != 0){
	            JDLog.v("tts", "开始合成器失败：" + errorCodeAndDescription(result));
	        }
			// Makes the activity's hardware volume keys adjust the music stream that speech plays
			// on.
			activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
	}
	
	
	/**
	 * Behaves like the Activity overload but leaves every screen's volume-key stream unchanged.
	 */
	public void toSpeech(String msg) {
		if (!isPhoneHook) {
			setParams();
			   // 先停止当前合成器
	        speechSynthesizer.cancel();
			int result = speechSynthesizer.speak(msg);
			if (result != 0){
	            JDLog.v("tts", "开始合成器失败：" + errorCodeAndDescription(result));
	        }
			
		}
	}
	
	
	/**
	 * 取消当前的语音合成
	 */
	public void cancel() {
		// Exceptions from the synthesizer are printed and swallowed, so callers can cancel without
		// handling errors.
		try {
			if (speechSynthesizer != null) {
				speechSynthesizer.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 暂停当前的语音合成
	 */
	public void pause(){
		if (speechSynthesizer != null) {
			speechSynthesizer.pause();			
		}
	}

	@Override
	public void onStartWorking(SpeechSynthesizer synthesizer) {
		JDLog.v("tts", "开始工作，请等待数据...");
		isWorking = true;
	}

	
	@Override
	public void onSpeechStart(SpeechSynthesizer synthesizer) {
		JDLog.v("tts", "朗读开始");
		isWorking = true;
	}

	
	@Override
	public void onSpeechResume(SpeechSynthesizer synthesizer) {
		JDLog.v("tts", "朗读继续");
		isWorking = true;
	}

	
	@Override
	public void onSpeechProgressChanged(SpeechSynthesizer synthesizer,
			int progress) {
	}

	
	@Override
	public void onSpeechPause(SpeechSynthesizer synthesizer) {
		JDLog.v("tts", "朗读已暂停");
		isWorking = false;
	}

	
	/**
	 * Finish, pause, cancel and error all clear isWorking, so isWorking() reports false once
	 * speech stops for any of these reasons.
	 */
	@Override
	public void onSpeechFinish(SpeechSynthesizer synthesizer) {
		JDLog.v("tts", "朗读已停止");
		isWorking = false;
	}

	
	@Override
	public void onNewDataArrive(SpeechSynthesizer synthesizer, byte[] dataBuffer, int dataLength) {
		JDLog.v("tts", "新的音频数据：" + dataLength);
	}

	
	@Override
	public void onError(SpeechSynthesizer synthesizer, SpeechError error) {
		JDLog.e("tts", "发生错误：" + error.errorDescription + "(" + error.errorCode + ")");
		isWorking = false;
	}

	
	@Override
	public void onCancel(SpeechSynthesizer synthesizer) {
		JDLog.v("tts", "已取消");
		isWorking = false;
	}

	
	@Override
	public void onBufferProgressChanged(SpeechSynthesizer synthesizer,
			int progress) {
	}
	
	 /**
     * 根据错误码返回错误描述
     */
    private String errorCodeAndDescription(int errorCode) {
        // Has a side effect: it clears isWorking, because it is only called after a speak call has
        // failed.
        String errorDescription = SpeechError.errorDescription(errorCode);
        isWorking = false;
        return errorDescription + "(" + errorCode + ")";
    }
    
    class PhoneListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Ringing and off-hook both set isPhoneHook and stop current speech; only the idle
            // state clears the flag and lets toSpeech speak again.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    isPhoneHook = false;
                    JDLog.i(TAG, "[Listener]电话挂断.");
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                	isPhoneHook = true;
                	speechSynthesizer.cancel();
                    JDLog.i(TAG, "[Listener]等待接电话:" + incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // 去话或通话
                	speechSynthesizer.cancel();
                	isPhoneHook = true;
                    JDLog.i(TAG, "[Listener]通话中:" + incomingNumber);
                    break;
            }
        }

    }
}
