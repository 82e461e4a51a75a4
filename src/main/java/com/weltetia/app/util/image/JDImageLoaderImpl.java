/*
 * Wraps the Universal Image Loader singleton behind the JDImageLoader interface as a lazily
 * created singleton, converting JD options and listeners into library types. init must run first:
 * it stores the Context and screen size, configures or reconfigures the library, then starts an
 * asynchronous WebP decode test that sets the WebP flag. Overloads funnel into one full-argument
 * display or load method; the small/big variants use the only non-empty URI when just one is given
 * and, when both are, off Wi-Fi try the big image from cache before falling back to the small one.
 * markWebp and isWebpServiceEnable share a SharedPreferences counter, and loadImageSync blocks on
 * an asynchronous load with a timeout.
 */
package com.weltetia.app.util.image;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.ConditionVariable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.weltetia.app.util.image.assist.JDFailReason;
import com.weltetia.app.util.image.listener.JDImageLoadingListener;
import com.weltetia.app.util.image.listener.JDImageLoadingProgressListener;
import com.weltetia.app.util.image.listener.JDSimpleImageLoadingListener;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.List;

public class JDImageLoaderImpl implements JDImageLoader {
	private static final String TAG = "JDImageLoaderImpl";
	/**
	 * 单例实例
	 */
	private static JDImageLoader instance;

	/**
	 * Double-checked locking creates the single instance on the first call, and later calls return
	 * it without taking the lock. The instance is not initialised here, so init still has to run
	 * before loading.
	 */
	protected static JDImageLoader getInstance() {
		if (instance == null) {
			synchronized (JDImageLoaderImpl.class) {
				if (instance == null) {
					instance = new JDImageLoaderImpl();
				}
			}
		}
		return instance;
	}

	/**
	 * Set only by init; isWebpServiceEnable and markWebp dereference it, so they need init to have
	 * run with a non-null context.
	 */
	private Context mContext;
	private ImageLoader mLoader;
	/**
	 * Display size in pixels captured by init; cancelLoadTask and getScreenWidth depend on it
	 * being set.
	 */
	private ImageSize mMaxImageSize;
	/**
	 * Cached result of getScreenWidth; zero means not yet computed.
	 */
	private int screenWidth = 0;
	private boolean mIsLog = false;

	/**
	 * Binds to the library's own singleton, so every ImageLoader call here shares that instance's
	 * configuration and caches.
	 */
	private JDImageLoaderImpl() {
		if (mLoader == null) {
			mLoader = ImageLoader.getInstance();
		}
	}

	@Override
	public boolean isSupportWebp() {
		// Starts true and is changed only by the WebP test callbacks started in init, so it reads
		// true until that test finishes.
		return isSupprtWebp;
	}

	@Override
	public boolean isWebpServiceEnable() {
		boolean result = true;
		// markWebp reads and writes the same file and keys.
		SharedPreferences sf = mContext.getSharedPreferences("jd_imageloader_webp", Context.MODE_PRIVATE);
		int number = sf.getInt("number", 0);
		// Below five recorded marks the service counts as enabled, with no time check.
		if(number < 5){
			return true;
		}
		long time = sf.getLong("time", 0);
		long currentTime = System.currentTimeMillis();
		// At five or more marks the window is two days (172,800,000 ms, within int range) since
		// the stored stamp. After it the count resets to zero with a fresh stamp and true is
		// returned; inside it false is returned. Example: with the fifth mark at time T, a call at
		// T plus one day returns false, and one at T plus three days returns true and clears the
		// count.
		if(currentTime - time > 1000 * 60 * 60 * 24 * 2){
			number = 0;
			SharedPreferences.Editor edt = sf.edit();
			edt.putInt("number", number);
			edt.putLong("time", System.currentTimeMillis());
			edt.commit();
		}else {
			result = false;
		}
		return result;
	}

	/**
	 * Records one mark. Below five it increments the count and restamps the time, so each of the
	 * first five marks moves the two-day window. At five or more it changes nothing unless two
	 * days have passed since the stamp, in which case it restarts the count at one.
	 */
	public void markWebp() {
		SharedPreferences sf = mContext.getSharedPreferences("jd_imageloader_webp", Context.MODE_PRIVATE);
		int number = sf.getInt("number", 0);
		if(number < 5){
			number++;
			SharedPreferences.Editor edt = sf.edit();
			edt.putInt("number", number);
			edt.putLong("time", System.currentTimeMillis());
			edt.commit();
		}else {
			long time = sf.getLong("time", 0);
			long currentTime = System.currentTimeMillis();
			if(currentTime - time > 1000 * 60 * 60 * 24 * 2){
				number = 1;
				SharedPreferences.Editor edt = sf.edit();
				edt.putInt("number", number);
				edt.putLong("time", System.currentTimeMillis());
				edt.commit();
			}
		}
	}

	private DisplayImageOptions getDisplayImageOptions(
			JDDisplayImageOptions options) {
		// A null options argument becomes createSimple's defaults before conversion, so the
		// library never receives null options from here.
		if (options == null) {
			options = JDDisplayImageOptions.createSimple();
		}
		return options.toDisplayImageOptions();
	}

	/**
	 * Adapts the JD listener to the library interface by forwarding each callback; a null listener
	 * yields null, so the library runs without callbacks. A library FailReason is copied into a
	 * JDFailReason with the same type and cause, and a null reason is passed on as null.
	 */
	private ImageLoadingListener getImageListener(
			final JDImageLoadingListener listener) {
		if (listener == null) {
			return null;
		}
		return new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				listener.onLoadingStarted(imageUri, view);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				JDFailReason jdFailReason = null;
				if (failReason != null) {
					jdFailReason = new JDFailReason(failReason.getType(),
							failReason.getCause());
				}
				listener.onLoadingFailed(imageUri, view, jdFailReason);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				listener.onLoadingComplete(imageUri, view, loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				listener.onLoadingCancelled(imageUri, view);
			}
		};
	}

	@Override
	public void cancelDisplayTask(ImageView imageView) {
		mLoader.cancelDisplayTask(imageView);
	}

	@Override
	public void cancelLoadTask(String imageUri) {
		// Does nothing until init has set mMaxImageSize; otherwise it cancels through a view-less
		// NonViewAware built from the URI and the screen size, with crop scaling.
		if (mMaxImageSize != null)
			mLoader.cancelDisplayTask(new NonViewAware(imageUri, mMaxImageSize, ViewScaleType.CROP));
	}

	/**
	 * The cache methods catch any exception and log its message only when logging was enabled in
	 * init, so callers never see a failure.
	 */
	protected void clearDiskCache() {
		try {
			mLoader.clearDiskCache();
		} catch (Exception e) {
			if (mIsLog) {
				Log.d(TAG, e.getMessage());
			}
		}
	}

	protected MemoryCache getMemoryCache() {
		MemoryCache memoryCache = null;
		try {
			memoryCache = mLoader.getMemoryCache();
		} catch (Exception e) {
			if (mIsLog) {
				Log.d(TAG, e.getMessage());
			}
		}

		return memoryCache;

	}

	protected void clearMemoryCache() {
		try {
			mLoader.clearMemoryCache();
		} catch (Exception e) {
			if (mIsLog) {
				Log.d(TAG, e.getMessage());
			}
		}
	}

	protected void clearMemoryCache(List<String> urls) {
		try {
			// Removes each URL's entries from the memory cache in order. An exception, including
			// one from a null list, ends the loop early and is swallowed like the others.
			for (String url : urls) MemoryCacheUtils.removeFromCache(url, mLoader.getMemoryCache());
		} catch (Exception e) {
			if (mIsLog) {
				Log.d(TAG, e.getMessage());
			}
		}
	}

	protected void destroy() {
		try {
			// The memory cache is cleared before the library shuts down; if clearing throws, the
			// library's destroy is skipped.
			clearMemoryCache();
			mLoader.destroy();
		} catch (Exception e) {
			if (mIsLog) {
				Log.d(TAG, e.getMessage());
			}
		}
	}

	@Override
	public void displayImage(String uri, ImageView imageView) {
		displayImage(uri, imageView, null, null, null);
	}

	@Override
	public void displayImage(String uri, ImageView imageView,
			JDDisplayImageOptions options) {
		displayImage(uri, imageView, options, null, null);
	}

	@Override
	public void displayImage(String uri, ImageView imageView,
			JDDisplayImageOptions options, JDImageLoadingListener listener) {
		displayImage(uri, imageView, options, listener, null);
	}

	@Override
	public void displayImage(String uri, ImageView imageView,
			JDDisplayImageOptions options, JDImageLoadingListener listener,
			JDImageLoadingProgressListener progressListener) {
		// Every display overload ends here, with null options replaced by defaults and the
		// listener adapted; the progress listener goes to the library unchanged.
		mLoader.displayImage(uri, imageView, getDisplayImageOptions(options),
				getImageListener(listener), progressListener);
	}

	@Override
	public void displayImage(String uri, ImageView imageView,
			JDImageLoadingListener listener) {
		displayImage(uri, imageView, null, listener, null);
	}

	@Override
	public void displayImageOnlyCache(String uri, ImageView imageView,
			JDDisplayImageOptions options, JDImageLoadingListener listener) {
		if (options == null) {
			options = JDDisplayImageOptions.createSimple();
		}
		// Applies onlyCache(true) to a new options object built from the given one, rather than to
		// the given one, so the request is served from cache.
		options = new JDDisplayImageOptions(options).onlyCache(true);
		displayImage(uri, imageView, options, listener);
	}

	@Override
	public void displayImage(final String uriSmall, final String uriBig,
			final boolean isWifi, final ImageView imageView,
			final JDDisplayImageOptions options, final JDImageLoadingListener listener,
			final JDImageLoadingProgressListener progressListener) {
		// Both URIs empty (null or zero length) is rejected. With exactly one non-empty URI, that
		// one is shown directly and isWifi is ignored.
		if (TextUtils.isEmpty(uriSmall) && TextUtils.isEmpty(uriBig)) {
			throw new IllegalArgumentException(
					"UriSmall and UriBig cannot be null!");
		} else if (!TextUtils.isEmpty(uriSmall) && TextUtils.isEmpty(uriBig)) {
			displayImage(uriSmall, imageView, options, listener,
					progressListener);
		} else if (TextUtils.isEmpty(uriSmall) && !TextUtils.isEmpty(uriBig)) {
			displayImage(uriBig, imageView, options, listener, progressListener);
		} else {
			if (!isWifi) {
				// 非WiFi下先只从缓存取大图，失败再加载小图
				JDDisplayImageOptions onlyCacheOptions = options;
				if (onlyCacheOptions == null) {
					onlyCacheOptions = JDDisplayImageOptions.createSimple();
				}
				// The cache attempt uses a copy with the on-fail image cleared, while the
				// small-image fallback below reuses the caller's original options.
				onlyCacheOptions = new JDDisplayImageOptions(onlyCacheOptions)
						.showImageOnFail(null).showImageOnFail(0);

				// The caller's listener sees only completion and cancellation of this cache
				// attempt. A failure is not forwarded; it starts the small-image request, which
				// then reports to the listener itself. The progress listener is not attached to
				// this attempt.
				displayImageOnlyCache(uriBig, imageView, onlyCacheOptions,
						new JDImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								L.i("onLoadingStarted imageUri = " + imageUri);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, JDFailReason failReason) {
								L.d("onLoadingFailed imageUri = " + imageUri);
								ImageView iv = (ImageView) view;
								// A null view starts no fallback; otherwise the small image goes
								// into the same view with the original options and listeners.
								if (iv != null) {
									displayImage(uriSmall, iv, options,
											listener, progressListener);
								}
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								L.d("onLoadingComplete imageUri = " + imageUri);
								if (listener != null) {
									listener.onLoadingComplete(imageUri, view, loadedImage);
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								if (listener != null) {
									listener.onLoadingCancelled(imageUri, view);
								}
							}
						});
			} else {
				// On Wi-Fi the big image is requested directly with the caller's options.
				displayImage(uriBig, imageView, options, listener,
						progressListener);
			}
		}
	}

	/**
	 * A null context returns before anything is set, leaving mContext and mMaxImageSize null and
	 * the library unconfigured.
	 */
	protected void init(Context context, boolean isLog) {
		if (context == null) {
			return;
		}
		mContext = context;
		mIsLog = isLog;
		if (mLoader == null) {
			mLoader = ImageLoader.getInstance();
		}
		try {
			mMaxImageSize = getMaxImageSize(context);
			// Four threads at two below normal priority, one cached size per image in memory,
			// MD5-named disk files, the JD downloader, and last-in-first-out ordering, so the
			// newest request is served first.
			ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
					context)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.threadPoolSize(4)
					.denyCacheImageMultipleSizesInMemory()
					.diskCacheFileNameGenerator(new Md5FileNameGenerator())
					.imageDownloader(new JDDisplayImageOptions.Downloader(context))
					.tasksProcessingOrder(QueueProcessingType.LIFO);

			if (isLog) {
				builder.writeDebugLogs();
			}
			// Destroying first lets a new configuration take effect when init is called again.
			if (isInited()) {
				mLoader.destroy();
			}
			mLoader.init(builder.build());
		} catch (Exception e) {
			L.d("Init with exception " + e.getMessage());
		}
		// Runs after the try even if configuration threw, so the WebP test is still attempted.
		checkWebpImage();
	}

	/*
	 * 这个变量表示是否支持Webp图片，默认为true
	 */
	private boolean isSupprtWebp = true;

	/**
	 * Decodes a bundled WebP asset asynchronously. A completed load with a bitmap keeps support
	 * on, while a failure or a null bitmap turns it off.
	 */
	private void checkWebpImage() {
		loadImage("assets://test_webp_image.webp",
				new JDSimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						isSupprtWebp = loadedImage != null;
						L.d("isSupportWebp = " + isSupprtWebp);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							JDFailReason failReason) {
						isSupprtWebp = false;
						L.d("isSupportWebp = " + isSupprtWebp);
					}

				});
	}

	ImageSize getMaxImageSize(Context context) {
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();

		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;

		return new ImageSize(width, height);
	}

	/**
	 * Returns the shorter display side, cached after the first call. Example: a 1080x1920 display
	 * gives 1080 in either orientation. It falls back to 1280 when init has stored no size or the
	 * shorter side is zero or less. Because 1280 is cached too, a call before init fixes the
	 * result at 1280.
	 */
	public int getScreenWidth() {
		if (screenWidth > 0) {
			return screenWidth;
		}
		screenWidth = 1280;
		if (mMaxImageSize != null) {
			int tempWidth;
			if (mMaxImageSize.getHeight() > mMaxImageSize.getWidth()) {
				tempWidth = mMaxImageSize.getWidth();
			} else {
				tempWidth = mMaxImageSize.getHeight();
			}
			if (tempWidth <= 0)
				tempWidth = screenWidth;

			screenWidth = tempWidth;
		}
		return screenWidth;
	}

	protected boolean isInited() {
		return mLoader.isInited();
	}

	@Override
	public void loadImage(String uri, JDDisplayImageOptions options,
			JDImageLoadingListener listener) {
		loadImage(uri, 0, 0, options, listener, null);
	}

	@Override
	public void loadImage(String uri, JDImageLoadingListener listener) {
		loadImage(uri, 0, 0, null, listener, null);
	}

	@Override
	public void loadImage(String uri, JDDisplayImageOptions options,
			JDImageLoadingListener listener,
			JDImageLoadingProgressListener progressListener) {
		loadImage(uri, 0, 0, options, listener, progressListener);
	}

	@Override
	public void loadImage(String uri, int width, int height,
			JDDisplayImageOptions options, JDImageLoadingListener listener) {
		loadImage(uri, width, height, options, listener, null);
	}

	@Override
	public void loadImage(String uri, int width, int height,
			JDImageLoadingListener listener) {
		loadImage(uri, width, height, null, listener, null);
	}

	@Override
	public void loadImage(String uri, int width, int height,
			JDDisplayImageOptions options, JDImageLoadingListener listener,
			JDImageLoadingProgressListener progressListener) {
		ImageSize targetImageSize = null;
		// A target size is used only when both dimensions are positive; otherwise null is passed
		// and the library picks the size. Example: 200x0 is treated like 0x0.
		if (width > 0 && height > 0) {
			targetImageSize = new ImageSize(width, height);
		}
		mLoader.loadImage(uri, targetImageSize,
				getDisplayImageOptions(options), getImageListener(listener),
				progressListener);
	}

	@Override
	public void loadImage(final String uriSmall, String uriBig, final boolean isWifi,
			final JDDisplayImageOptions options, final JDImageLoadingListener listener) {
		if (TextUtils.isEmpty(uriSmall) && TextUtils.isEmpty(uriBig)) {
			throw new IllegalArgumentException(
					"UriSmall and UriBig cannot be null!");
		} else if (!TextUtils.isEmpty(uriSmall) && TextUtils.isEmpty(uriBig)) {
			loadImage(uriSmall, options, listener);
		} else if (TextUtils.isEmpty(uriSmall) && !TextUtils.isEmpty(uriBig)) {
			loadImage(uriBig, options, listener);
		} else {
			if (!isWifi) {
				JDDisplayImageOptions onlyCacheOptions = options;
				if (onlyCacheOptions == null) {
					onlyCacheOptions = JDDisplayImageOptions.createSimple();
				}

				// The cache-only attempt runs with the caller's options and no size limit. A
				// failure loads the small image with the same options and listener, while
				// completion and cancellation are forwarded.
				loadImageOnlyCache(uriBig, 0, 0, options, new JDImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						L.d("id = " + new Md5FileNameGenerator().generate(imageUri) + " onLoadingFailed imageUri = " + imageUri);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, JDFailReason failReason) {
						L.d("id = " + new Md5FileNameGenerator().generate(imageUri) + "onLoadingFailed imageUri = " + imageUri);
						loadImage(uriSmall, options, listener);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						L.d("id = " + new Md5FileNameGenerator().generate(imageUri) + "onLoadingComplete imageUri = " + imageUri);
						if (listener != null) {
							listener.onLoadingComplete(imageUri, view, loadedImage);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						if (listener != null) {
							listener.onLoadingCancelled(imageUri, view);
						}
					}

				});
			} else {
				loadImage(uriBig, options, listener);
			}
		}
	}

	@Override
	public void loadImageOnlyCache(String uri, int width, int height,
			JDDisplayImageOptions options, JDImageLoadingListener listener) {
		if (options == null) {
			options = JDDisplayImageOptions.createSimple();
		}
		// Uses the same only-cache copy as displayImageOnlyCache, here for a view-less load.
		options = new JDDisplayImageOptions(options).onlyCache(true);

		loadImage(uri, width, height, options, listener);
	}

	public Bitmap loadImageSync(String uri) {
		return loadImageSync(uri, 0, 0, null);
	}

	@Override
	public Bitmap loadImageSync(String uri, int width, int height,
			JDDisplayImageOptions options) {
		// Starts closed, so block waits until a failure, completion or cancellation callback opens
		// it.
		final ConditionVariable conditionV = new ConditionVariable(false);
		SyncJDImageLoadingListener listener = new SyncJDImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					JDFailReason failReason) {
				conditionV.open();
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// The bitmap is stored before the condition opens, so the waiting thread can read
				// it once block returns.
				super.onLoadingComplete(imageUri, view, loadedImage);
				conditionV.open();
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				conditionV.open();
			}
		};

		loadImage(uri, width, height, options, listener);

		// Waits at most 30,000 ms. On timeout, failure or cancellation the stored bitmap is still
		// null, so null is returned, and the load is not cancelled on timeout.
		int maxWaitingTime = 30 * 1000;
		conditionV.block(maxWaitingTime);
		return listener.getLoadedBitmap();
	}

	/**
	 * Keeps the completed bitmap for loadImageSync to read after waiting.
	 */
	private static class SyncJDImageLoadingListener extends
			JDSimpleImageLoadingListener {

		private Bitmap loadedImage;

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			this.loadedImage = loadedImage;
		}

		public Bitmap getLoadedBitmap() {
			return loadedImage;
		}
	}

	@Override
	public File getImageDiskCacheFile(String imageUri) {
		// Null when the library reports no disk cache; otherwise whatever file the library's disk
		// cache returns for the URI.
		return mLoader.getDiskCache() != null ? mLoader.getDiskCache()
				.get(imageUri) : null;
	}

	@Override
	public File getDiskCacheDirectory() {
		return mLoader.getDiskCache() != null ? mLoader.getDiskCache()
				.getDirectory() : null;
	}

	/**
	 * The lifecycle and network switches pass straight to the library, without the exception guard
	 * used by the cache methods.
	 */
	protected void pause() {
		mLoader.pause();
	}

	protected void resume() {
		mLoader.resume();
	}

	protected void stop() {
		mLoader.stop();
	}

	protected void denyNetworkDownloads(boolean denyNetworkDownloads) {
		mLoader.denyNetworkDownloads(denyNetworkDownloads);
	}

	protected void handleSlowNetwork(boolean handleSlowNetwork) {
		mLoader.handleSlowNetwork(handleSlowNetwork);
	}
}
