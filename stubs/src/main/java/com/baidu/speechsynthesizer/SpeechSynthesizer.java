package com.baidu.speechsynthesizer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Baidu text-to-speech SDK's SpeechSynthesizer (text to speech; no registry
 * serves it). speak() plays nothing: it keeps the text in {@link #spoken} and reports start and
 * finish to the listener at once.
 */
public class SpeechSynthesizer {
	/** Every text spoken in this process, oldest first. */
	public static final List<String> spoken = Collections.synchronizedList(new ArrayList<String>());

	private final SpeechSynthesizerListener listener;

	public SpeechSynthesizer(Context context, String holder, SpeechSynthesizerListener listener) {
		this.listener = listener;
	}

	public void setApiKey(String apiKey, String secretKey) {
	}

	public void setAudioStreamType(int streamType) {
	}

	public void setParam(String key, String value) {
	}

	public int speak(String text) {
		spoken.add(text);
		listener.onStartWorking(this);
		listener.onSpeechStart(this);
		listener.onSpeechFinish(this);
		return 0;
	}

	/**
	 * Does nothing here; the SDK's cancel stops speech under way, but speak has already finished
	 * by then.
	 */
	public void cancel() {
	}

	public void pause() {
	}
}
