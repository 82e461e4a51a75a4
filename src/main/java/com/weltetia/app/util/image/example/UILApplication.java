/*
 * The Application subclass's onCreate only calls the superclass. Loader setup sits in the static
 * initImageLoader, which callers must run with a Context before loading images.
 */
package com.weltetia.app.util.image.example;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.weltetia.app.util.image.JDImageLoaderUtil;

public class UILApplication extends Application {
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onCreate() {
		super.onCreate();
	}

	public static void initImageLoader(Context context) {
		// Passes true as the second argument along with the given Context.
		JDImageLoaderUtil.getAndInitJDImageLoader(context, true);
	}
	
}
