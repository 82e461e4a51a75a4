/*
 * Declares the contract for an image loader: locating disk cache files, loading images by URI with
 * optional target size, options and listeners, showing them in an ImageView, cancelling work, and
 * reporting WebP support. Every load and display method returns void, so its outcome can reach the
 * caller only through the listener arguments, except loadImageSync, which returns a Bitmap
 * directly.
 */
package com.weltetia.app.util.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.weltetia.app.util.image.listener.JDImageLoadingListener;
import com.weltetia.app.util.image.listener.JDImageLoadingProgressListener;

import java.io.File;

public interface JDImageLoader {
	/**
	 * Interface fields are implicitly public, static and final, so every implementation shares
	 * this one constant.
	 */
	String TAG = "JDImageLoader";
	public File getDiskCacheDirectory();
	/**
	 * Maps an image URI to a File, letting callers find a cached copy without starting a load.
	 */
	public File getImageDiskCacheFile(String imageUri);
	public void loadImage(String uri, JDImageLoadingListener listener);
	public void loadImageOnlyCache(String uri, int width, int height, JDDisplayImageOptions options, JDImageLoadingListener listener);
	public void loadImage(String uri, int width, int height, JDImageLoadingListener listener);
	public void loadImage(String uri, int width, int height, JDDisplayImageOptions options, JDImageLoadingListener listener, JDImageLoadingProgressListener progressListener);
	public void loadImage(String uri, int width, int height, JDDisplayImageOptions options, JDImageLoadingListener listener);
	public void loadImage(String uri, String optimizePath, boolean isOptimization, JDDisplayImageOptions options, JDImageLoadingListener listener);
	public void loadImage(String uri, JDDisplayImageOptions options, JDImageLoadingListener listener);
	public void loadImage(String uri, JDDisplayImageOptions options, JDImageLoadingListener listener, JDImageLoadingProgressListener progressListener);
	/**
	 * The only loading method with a result type, so callers receive the Bitmap from the call
	 * itself rather than through a listener.
	 */
	public Bitmap loadImageSync(String uri, int width, int height, JDDisplayImageOptions options);
	
	public void displayImage(String uri, ImageView imageView);
	public void displayImage(String uri, ImageView imageView, JDDisplayImageOptions options);
	public void displayImageOnlyCache(String uri, ImageView imageView, JDDisplayImageOptions options, JDImageLoadingListener listener);
	public void displayImage(String uri, ImageView imageView, JDImageLoadingListener listener);
	public void displayImage(String uri, ImageView imageView, JDDisplayImageOptions options, JDImageLoadingListener listener);
	public void displayImage(String uri, ImageView imageView, JDDisplayImageOptions options, JDImageLoadingListener listener, JDImageLoadingProgressListener progressListener);
	public void displayImage(String uri, String optimizePath, boolean isOptimization, ImageView imageView, JDDisplayImageOptions options, JDImageLoadingListener listener, JDImageLoadingProgressListener progressListener);

	/**
	 * Cancellation is keyed two ways: by URL string here, and by the target ImageView in the next
	 * method.
	 */
	public void cancelLoadTask(String url);
	public void cancelDisplayTask(ImageView imageView);
	
	/**
	 * Two separate boolean queries whose results are left to each implementation.
	 */
	public boolean isWebpServiceEnable();
	public boolean isSupportWebp();
}
