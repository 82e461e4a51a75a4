package com.baidu.speechsynthesizer.publicutility;

/**
 * Stand-in for the Baidu text-to-speech SDK's SpeechError (text to speech).
 */
public class SpeechError {
	public int errorCode;
	public String errorDescription;

	public static String errorDescription(int errorCode) {
		return "语音合成错误";
	}
}
