/*
 * Activity base for the examples. The field gets the shared JDImageLoader at construction, and
 * onCreate configures the library's ImageLoader once if no earlier screen did.
 */
package com.weltetia.app.util.image.example;

import android.app.Activity;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltetia.app.util.image.JDImageLoader;
import com.weltetia.app.util.image.JDImageLoaderUtil;

/**
 * The examples' base: it holds the loader and sets it up on the first screen, since
 * UILApplication.onCreate leaves that to a caller.
 */
public class BaseActivity extends Activity {
	protected JDImageLoader imageLoader = JDImageLoaderUtil.getJDImageLoader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The check keeps a later activity from configuring the loader a second time.
		if (!ImageLoader.getInstance().isInited()) {
			UILApplication.initImageLoader(getApplicationContext());
		}
	}
}
