/*
 * Static entry points over the single JDImageLoaderImpl instance. Each method fetches it through
 * getJDImageLoader and forwards, passing null or zero for omitted options, listeners and sizes.
 * Operations outside the JDImageLoader interface, such as init, cache clearing and network
 * switches, cast the instance to JDImageLoaderImpl to reach its protected methods, which works
 * because both classes share a package. getAndInitJDImageLoader has to run before loading, since
 * the implementation needs the Context and library configuration it sets.
 */
package com.weltetia.app.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.weltetia.app.util.image.listener.JDImageLoadingListener;
import com.weltetia.app.util.image.listener.JDImageLoadingProgressListener;

import java.io.File;
import java.util.List;

public class JDImageLoaderUtil {

	public static boolean isUseDomainName;

	public static int getScreenWidth() {
		 // Casts because getScreenWidth is not on the interface. The implementation caches the
		 // value, so a call before init fixes it at its 1280 fallback.
		 return ((JDImageLoaderImpl) JDImageLoaderUtil.getJDImageLoader()).getScreenWidth();
	}

	/**获取单例的ImageLoader实现类*/
	public static final JDImageLoader getJDImageLoader() {
		// Returns the one implementation instance, created on first use but not initialised.
		return JDImageLoaderImpl.getInstance();
	}

	/**初始化建议在程序启动时初始化*/
	public static final void getAndInitJDImageLoader(Context context,boolean isLog) {
		((JDImageLoaderImpl) getJDImageLoader()).init(context,isLog);
	}

	/**清除内存缓存*/
	public static final void clearMemoryCache() {
		((JDImageLoaderImpl) getJDImageLoader()).clearMemoryCache();
	}

	/**根据KEY清除图片的内存缓存*/
	public static final void clearMemoryCache(List<String> urls) {
		((JDImageLoaderImpl) getJDImageLoader()).clearMemoryCache(urls);
	}

	/**清除磁盘缓存*/
	public static final void clearDiskCache() {
		((JDImageLoaderImpl) getJDImageLoader()).clearDiskCache();
	}

	/**销毁*/
	public static final void destroy() {
		((JDImageLoaderImpl) getJDImageLoader()).destroy();
	}

	/**控制是否允许加载网络图片*/
	public static void denyNetworkDownloads(boolean denyNetworkDownloads) {
		((JDImageLoaderImpl) getJDImageLoader()).denyNetworkDownloads(denyNetworkDownloads);
	}

	/**当网速慢时，用来处理是否显示图片*/
	public static void handleSlowNetwork(boolean handleSlowNetwork) {
		((JDImageLoaderImpl) getJDImageLoader()).handleSlowNetwork(handleSlowNetwork);
	}

	public static void cancelDisplayTask(ImageView imageView) {
		getJDImageLoader().cancelDisplayTask(imageView);
	}

	public static void cancelLoadTask(String imageUri) {
		// Has no effect until init has recorded the screen size.
		getJDImageLoader().cancelLoadTask(imageUri);
	}
	
	public static void displayImage(String uri, ImageView imageView) {
		// These overloads fill the omitted arguments with null and forward to the five-argument
		// version, where the implementation substitutes default options.
		displayImage(uri, imageView, null, null, null);
	}

	public static void displayImage(String uri, ImageView imageView, JDDisplayImageOptions options) {
		displayImage(uri, imageView, options, null, null);
	}
	
	public static void displayImage(String uri, ImageView imageView, JDDisplayImageOptions options, JDImageLoadingListener listener) {
		displayImage(uri, imageView, options, listener, null);
	}
	
	public static void displayImage(String uri, ImageView imageView, JDDisplayImageOptions options, JDImageLoadingListener listener
			,JDImageLoadingProgressListener progressListener) {
		getJDImageLoader().displayImage(uri, imageView, options, listener, progressListener);
	}

	public static void displayImage(String uri, ImageView imageView, JDImageLoadingListener listener) {
		displayImage(uri, imageView, null, listener, null);
	}
	
	public static void displayImageOnlyCache(String uri, ImageView imageView, JDDisplayImageOptions options, JDImageLoadingListener listener) {
		getJDImageLoader().displayImageOnlyCache(uri, imageView, options, listener);
	}

	public static void displayImage(String uriSmall,
			String uriBig, boolean isWifi, ImageView imageView,
			JDDisplayImageOptions options, JDImageLoadingListener listener,
			JDImageLoadingProgressListener progressListener) {
		// Throws IllegalArgumentException when both URIs are empty. When both are given and isWifi
		// is false, the big image is tried from cache before the small one is loaded.
		getJDImageLoader().displayImage(uriSmall, uriBig, isWifi, imageView, options, listener, progressListener);
	}

	public static void loadImage(String uri, JDDisplayImageOptions options,
			JDImageLoadingListener listener) {
		// A width and height of 0 mean no target size, so the library chooses one.
		loadImage(uri, 0, 0, options, listener, null);
	}

	public static void loadImage(String uri, JDImageLoadingListener listener) {
		loadImage(uri, 0, 0, null, listener, null);
	}

	public static void loadImage(String uri, JDDisplayImageOptions options,
			JDImageLoadingListener listener,
			JDImageLoadingProgressListener progressListener) {
		loadImage(uri, 0, 0, options, listener, progressListener);
	}

	public static void loadImage(String uri, int width, int height,
			JDDisplayImageOptions options, JDImageLoadingListener listener) {
		loadImage(uri, width, height, options, listener, null);
	}

	public static void loadImage(String uri, int width, int height,
			JDImageLoadingListener listener) {
		loadImage(uri, width, height, null, listener, null);
	}

	public static void loadImage(String uri, int width, int height,
			JDDisplayImageOptions options, JDImageLoadingListener listener,
			JDImageLoadingProgressListener progressListener) {
		getJDImageLoader().loadImage(uri, width, height, options, listener, progressListener);
	}

	public static void loadImageOnlyCache(String uri, int width, int height,
			JDDisplayImageOptions options, JDImageLoadingListener listener) {
		getJDImageLoader().loadImageOnlyCache(uri, width, height, options, listener);
	}

	public static Bitmap loadImageSync(String uri){
		return loadImageSync(uri, 0, 0, null);
	}
	
	public static Bitmap loadImageSync(String uri, JDDisplayImageOptions options){
		return loadImageSync(uri, 0, 0, options);
	}
	
	public static Bitmap loadImageSync(String uri, int width, int height) {
		return loadImageSync(uri, width, height, null);
	}

	public static Bitmap loadImageSyncOnlyCache(String uri, int width, int height, JDDisplayImageOptions options) {
		// Null options become defaults before a copy marked onlyCache is handed to the blocking
		// load.
		if (options == null) {
			options = JDDisplayImageOptions.createSimple();
		}
		return loadImageSync(uri, width, height, new JDDisplayImageOptions(options).onlyCache(true));
	}

	public static Bitmap loadImageSync(String uri, int width, int height, JDDisplayImageOptions options) {
		// Blocks the calling thread until the load ends or 30 seconds pass, returning null on
		// failure, cancellation or timeout.
		return getJDImageLoader().loadImageSync(uri, width, height, options);
	}

	public static File getImageDiskCacheFile(String imageUri) {
		return getJDImageLoader().getImageDiskCacheFile(imageUri);
	}

	public static File getDiskCacheDirectory() {
		return getJDImageLoader().getDiskCacheDirectory();
	}

	/**
	 * Private so the class, which holds only static members, is never instantiated.
	 */
	private JDImageLoaderUtil() {}
}
