package com.baidu.voicerecognition.android;

/**
 * Stand-in for the Baidu speech recognition SDK's Candidate (no registry serves the SDK): one
 * recognised phrase.
 */
public class Candidate {
	private final String word;

	Candidate(String word) {
		this.word = word;
	}

	public String getWord() {
		return word;
	}
}
