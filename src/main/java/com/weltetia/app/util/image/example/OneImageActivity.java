/*
 * Shows one image in a JDUriImageView with a spinner that follows its progress. onCreate reads two
 * intent flags, takes the first two entries of Constants.IMAGES, builds caching display options,
 * and then starts the load. It loads through either the loader's two-URL call or the view's own
 * setBitmap. The listener field shows the spinner when loading starts and hides it when loading
 * fails, completes or is cancelled.
 */
package com.weltetia.app.util.image.example;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.jd.mrd.delivery.R;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.app.util.image.assist.JDFailReason;
import com.weltetia.app.util.image.listener.JDImageLoadingListener;
import com.weltetia.app.util.image.ui.JDUriImageView;

public class OneImageActivity extends BaseActivity {
	public static final String EXTRA_IS_TWO_IMAGE = "EXTRA_IS_TWO_IMAGE";
	public static final String EXTRA_IS_WIFI = "EXTRA_IS_WIFI";
	String imageUrl;
	String imageUrlSmall;
	
	JDDisplayImageOptions options;
	
	JDUriImageView imageView;

	boolean mIsTwoImageUrl = false;
	boolean mIsWifi = true;

	ProgressBar loading;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_location);

		// Both extras default to false when absent, so with no extras the single-URL branch at the
		// end of onCreate runs.
		mIsTwoImageUrl = getIntent().getBooleanExtra(EXTRA_IS_TWO_IMAGE, false);
		mIsWifi = getIntent().getBooleanExtra(EXTRA_IS_WIFI, false);

		imageUrl =  Constants.IMAGES[0];
		imageUrlSmall = Constants.IMAGES[1];
		
		options = new JDDisplayImageOptions()
		.showImageOnLoading(R.drawable.achieve_help)
		.showImageForEmptyUri(R.drawable.accountdown)
		.showImageOnFail(R.drawable.achieve_chart)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565);
		
		imageView = (JDUriImageView)findViewById(R.id.imageViewPicture);
		// Tap-to-retry is switched on before the load starts, so a failed first load can be
		// retried by tapping.
		imageView.reLoadBitmapWithClick(true);
		// The spinner must be looked up before either load call, because the listener's callbacks
		// touch it.
		loading = (ProgressBar)findViewById(R.id.Spinner01);
		if(mIsTwoImageUrl) {
			// The small URL goes first and the full URL second, with the Wi-Fi flag and a null
			// final argument.
			imageLoader.displayImage(imageUrlSmall, imageUrl, mIsWifi, imageView, options, listener, null);
		} else {
			imageView.setBitmap(imageUrl, options, listener);
		}
		
		
	}
	
	/**
	 * Field initializers run before onCreate, so this listener already exists when it is passed to
	 * the loader.
	 */
	JDImageLoadingListener listener = new JDImageLoadingListener() {
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			loading.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, JDFailReason failReason) {
			loading.setVisibility(View.GONE);
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			loading.setVisibility(View.GONE);
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			loading.setVisibility(View.GONE);
		}
	};

}
