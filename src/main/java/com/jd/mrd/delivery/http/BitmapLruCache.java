/*
 * Lets Volley's ImageLoader keep decoded bitmaps in memory, keyed by URL, and evicts the least
 * recently used ones once their summed byte counts pass the limit.
 */
package com.jd.mrd.delivery.http;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley's image cache, holding at most maxBytes of bitmaps.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	public BitmapLruCache(int maxBytes) {
		super(maxBytes);
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		// Sizing by getByteCount makes maxBytes a byte budget; for example, a 100x100 ARGB_8888
		// bitmap counts as 40000.
		return bitmap.getByteCount();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
