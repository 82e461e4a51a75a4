/*
 * Callbacks for one image load, each given the image URI and its target view. Failures carry a
 * JDFailReason with the library's failure type and cause.
 */
package com.weltetia.app.util.image.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.weltetia.app.util.image.assist.JDFailReason;

/**
 * The events of one load, called on the main thread for display tasks.
 */
public interface JDImageLoadingListener {
	public void onLoadingStarted(String imageUri, View view);

	public void onLoadingFailed(String imageUri, View view, JDFailReason failReason);

	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

	public void onLoadingCancelled(String imageUri, View view);
}
