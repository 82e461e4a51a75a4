/*
 * Re-declares the universal image loader's progress callback under this package, so callers depend
 * on a local listener type.
 */
package com.weltetia.app.util.image.listener;

import android.view.View;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public interface JDImageLoadingProgressListener extends
		ImageLoadingProgressListener {
	  @Override
	  public void onProgressUpdate(String imageUri, View view, int current, int total);

}
