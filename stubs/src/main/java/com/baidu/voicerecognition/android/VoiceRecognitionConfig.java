package com.baidu.voicerecognition.android;

/**
 * Stand-in for the Baidu speech recognition SDK's VoiceRecognitionConfig. The settings change
 * nothing here: the words come from the system property VoiceRecognitionClient.WORDS.
 */
public class VoiceRecognitionConfig {
	public void setProp(int prop) {
	}

	public void setLanguage(String language) {
	}

	public void enableVoicePower(boolean enable) {
	}

	public void setSampleRate(int rate) {
	}
}
