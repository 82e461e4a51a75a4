package com.baidu.voicerecognition.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Baidu speech recognition SDK's VoiceRecognitionClient (speech recognition; no
 * registry serves it). The microphone's stand-in is the system property {@link #WORDS}: a start
 * reports on the main thread the statuses 0 (recording), 4 (speech ended) and 5 (finished, with a
 * list holding one list holding a Candidate of those words). With the property unset or empty it
 * reports status 0 and then onError, as when no speech is heard; with blanks only, 0, 4 and then
 * onError, as when speech was heard but could not be recognised.
 */
public class VoiceRecognitionClient {
	/** The words "heard" by the next recognition. */
	public static final String WORDS = "delivery.voiceWords";

	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface VoiceClientStatusChangeListener {
		void onClientStatusChange(int status, Object obj);

		void onError(int errorType, int errorCode);

		void onNetworkStatusChange(int status, Object obj);
	}

	public static VoiceRecognitionClient getInstance(Context context) {
		return new VoiceRecognitionClient();
	}

	public void setTokenApis(String apiKey, String secretKey) {
	}

	public void startVoiceRecognition(final VoiceClientStatusChangeListener listener, VoiceRecognitionConfig config) {
		final String words = System.getProperty(WORDS, "");
		handler.post(new Runnable() {
			public void run() {
				listener.onClientStatusChange(0, null);
				if (words.length() > 0) {
					listener.onClientStatusChange(4, null);
				}
				if (words.trim().length() == 0) {
					listener.onError(2, 0);
					return;
				}
				List<List<Candidate>> result = new ArrayList<List<Candidate>>();
				result.add(Collections.singletonList(new Candidate(words)));
				listener.onClientStatusChange(5, result);
			}
		});
	}

	/** Ends the recognition: what it has not reported yet is dropped. */
	public void stopVoiceRecognition() {
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Always 0 here; the SDK reports the microphone's current level while recording.
	 */
	public long getCurrentDBLevelMeter() {
		return 0;
	}
}
