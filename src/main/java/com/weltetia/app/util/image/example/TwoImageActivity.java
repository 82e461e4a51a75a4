/*
 * Loads one WebP image from the app's assets into the first view at once. After five seconds it
 * loads a WebP file from external storage into the second view. Both loads share one caching
 * options object. onCreate then logs whether the loader reports WebP support.
 */
package com.weltetia.app.util.image.example;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.jd.mrd.delivery.R;
import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.app.util.image.JDImageLoaderUtil;
import com.nostra13.universalimageloader.utils.L;

public class TwoImageActivity extends BaseActivity {
	public static final String EXTRA_IS_TWO_IMAGE = "EXTRA_IS_TWO_IMAGE";
	public static final String EXTRA_IS_WIFI = "EXTRA_IS_WIFI";
	String imageUrl;
	String imageUrlSmall;
	
	JDDisplayImageOptions options;
	
	ImageView imageView1;
	ImageView imageView2;

	boolean mIsTwoImageUrl = false;
	boolean mIsWifi = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend_layout);

		imageUrl =  "assets://test_webp_image.webp";
		imageUrlSmall = "file:///sdcard/test_webp_image.webp";
		
		options = new JDDisplayImageOptions()
		.showImageOnLoading(R.drawable.achieve_help)
		.showImageForEmptyUri(R.drawable.accountdown)
		.showImageOnFail(R.drawable.achieve_chart)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565);
		
		imageView1 = (ImageView)findViewById(R.id.imageViewPicture);
		imageView2 = (ImageView)findViewById(R.id.imgChange);

		// Only a URL, a view and options are passed, so no progress or failure callback is hooked
		// up for either image.
		imageLoader.displayImage(imageUrl, imageView1, options);
		
		// onCreate runs on the main thread, so this Handler binds to that looper and run()
		// executes on the UI thread about 5000 ms later.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				imageLoader.displayImage(imageUrlSmall, imageView2, options);
			}
		}, 5000);
			
		
		// The result is written at debug level through the loader library's L logger.
		L.d("isSupportWepp = " + JDImageLoaderUtil.getJDImageLoader().isSupportWebp());
	}
	
}
