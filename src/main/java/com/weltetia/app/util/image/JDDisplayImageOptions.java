/*
 * Wraps a DisplayImageOptions.Builder whose chain methods forward to the library. It adds
 * onlyCache, which toDisplayImageOptions turns into a marker extra that Downloader checks before
 * any network fetch. The marker has an effect only when the loader is configured with this
 * Downloader.
 */
package com.weltetia.app.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Display options: a chain over the library's DisplayImageOptions.Builder, plus onlyCache, which
 * keeps a load off the network so that the image comes from the memory or disk cache alone.
 */
public class JDDisplayImageOptions {

	/** Marks an onlyCache load for the Downloader that init installs. */
	private static final Object ONLY_CACHE = new Object();

	private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
	/**
	 * Kept apart from the builder until toDisplayImageOptions writes it as the extra.
	 */
	private boolean onlyCache;

	public JDDisplayImageOptions() {
	}

	public JDDisplayImageOptions(JDDisplayImageOptions options) {
		// Building and then cloning copies every builder setting, including any extra, into this
		// new builder.
		builder.cloneFrom(options.builder.build());
		onlyCache = options.onlyCache;
	}

	/** The library's defaults: no placeholders, no caching. */
	public static JDDisplayImageOptions createSimple() {
		// A new instance on each call, so chaining never alters another caller's options.
		return new JDDisplayImageOptions();
	}

	public JDDisplayImageOptions onlyCache(boolean onlyCache) {
		this.onlyCache = onlyCache;
		return this;
	}

	public JDDisplayImageOptions showImageOnFail(Drawable drawable) {
		builder.showImageOnFail(drawable);
		return this;
	}

	public JDDisplayImageOptions showImageOnFail(int imageRes) {
		builder.showImageOnFail(imageRes);
		return this;
	}

	public JDDisplayImageOptions showImageOnLoading(int imageRes) {
		builder.showImageOnLoading(imageRes);
		return this;
	}

	public JDDisplayImageOptions showImageForEmptyUri(int imageRes) {
		builder.showImageForEmptyUri(imageRes);
		return this;
	}

	public JDDisplayImageOptions cacheInMemory(boolean cacheInMemory) {
		builder.cacheInMemory(cacheInMemory);
		return this;
	}

	public JDDisplayImageOptions cacheOnDisk(boolean cacheOnDisk) {
		builder.cacheOnDisk(cacheOnDisk);
		return this;
	}

	public JDDisplayImageOptions bitmapConfig(Bitmap.Config bitmapConfig) {
		builder.bitmapConfig(bitmapConfig);
		return this;
	}

	public DisplayImageOptions toDisplayImageOptions() {
		// Overwrites any earlier extra on each call. With onlyCache false the extra becomes null,
		// so network loads are allowed.
		return builder.extraForDownloader(onlyCache ? ONLY_CACHE : null).build();
	}

	/**
	 * The loader's downloader: it refuses http and https for onlyCache loads, which the library
	 * reports as FailType.NETWORK_DENIED; cached files, assets and local files still load.
	 */
	static class Downloader extends BaseImageDownloader {
		Downloader(Context context) {
			super(context);
		}

		@Override
		protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
			// Identity check: only the exact marker object blocks, so any other extra falls
			// through to the network.
			if (extra == ONLY_CACHE) {
				throw new IllegalStateException("onlyCache: " + imageUri);
			}
			return super.getStreamFromNetwork(imageUri, extra);
		}
	}
}
