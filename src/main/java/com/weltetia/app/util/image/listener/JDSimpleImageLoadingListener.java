/*
 * Empty implementation of all four callbacks, so a listener can extend it and override only the
 * events it handles. Events that are not overridden are ignored.
 */
package com.weltetia.app.util.image.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.weltetia.app.util.image.assist.JDFailReason;

/**
 * Does nothing on each event; subclasses override the ones they need.
 */
public class JDSimpleImageLoadingListener implements JDImageLoadingListener {
	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	/**
	 * Failures are dropped silently unless this is overridden.
	 */
	@Override
	public void onLoadingFailed(String imageUri, View view, JDFailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
