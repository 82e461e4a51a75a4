/*
 * Holds the API key and secret key constants used by the speech recognition interface.
 */
package com.jd.mrd.delivery.media;

/**
 * 语音识别参数
 *
 */
public class VoiceRecognizeConstants {
	//接口用
	
	public static final String API_KEY = "YOUR_ASR_API_KEY";  //语音识别申请的API_KEY
	
	public static final String SECRET_KEY = "YOUR_ASR_SECRET_KEY"; //语音识别申请的Secret_KEY
}
