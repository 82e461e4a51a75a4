/*
 * Adds tap or long-press retry of failed image loads to a plain ImageView it wraps. setBitmap
 * stores the URL, options and caller listener, then loadBitmap asks the shared loader to display
 * into the view. An inner listener records a load status and forwards each callback to the caller.
 * The two reLoad switches decide whether the view holds the helper's wrapper handlers or the
 * caller's own. The caller's handler is stored either way, so it still runs through the wrapper
 * unless the last load failed. The setters return this for chaining.
 */
package com.weltetia.app.util.image.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.app.util.image.JDImageLoaderUtil;
import com.weltetia.app.util.image.assist.JDFailReason;
import com.weltetia.app.util.image.listener.JDImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;

public class JDImageViewHelper {

	/**
	 * Start and cancel both map to LOADING, so only a reported failure turns a later click into a
	 * retry.
	 */
	private static final int LOAD_STATUS_LOADING = 0;
	private static final int LOAD_STATUS_SUCCESS = 1;
	private static final int LOAD_STATUS_FAILED = 2;
	private JDImageLoadingListener mListener;
	private String mUrl;
	private JDDisplayImageOptions mOptions;
	private ImageView mImageView;
	private boolean mReLoadBitmapWithClick = false;
	private boolean mReLoadBitmapWithLongClick = false;
	/**
	 * Starting at LOADING means a click made before any load has finished goes to the caller's
	 * listener.
	 */
	private int mLoadStatus = LOAD_STATUS_LOADING;
	private View.OnLongClickListener mOnLongClickListener;
	private View.OnClickListener mOnClickListener;

	public JDImageViewHelper(ImageView imageView) {
		// The URL starts empty, and the options and caller listener stay null until setBitmap is
		// called.
		mUrl = "";
		mImageView = imageView;
	}
	
	public void setBitmap(String url) {
		setBitmap(url, null);
	}
	
	public void setBitmap(String url, JDDisplayImageOptions options) {
		setBitmap(url, options, null);
	}
	
	public void setBitmap(String url, JDDisplayImageOptions options, JDImageLoadingListener listener) {
		mUrl = url;
		mOptions = options;
		mListener = listener;
		loadBitmap();
	}
	
	/**
	 * Reuses the stored URL, options and listener, so a retry repeats exactly the last request.
	 * Each call passes a fresh inner listener.
	 */
	private void loadBitmap() {
		JDImageLoaderUtil.getJDImageLoader().displayImage(mUrl, mImageView, mOptions, new JDImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				L.d("onLoadingStarted");
				mLoadStatus = LOAD_STATUS_LOADING;
				if (mListener != null) {
					mListener.onLoadingStarted(imageUri, view);
				}
			}
			@Override
			public void onLoadingFailed(String imageUri, View view,
					JDFailReason failReason) {
				L.d("onLoadingFailed");
				mLoadStatus = LOAD_STATUS_FAILED;
				if (mListener != null) {
					mListener.onLoadingFailed(imageUri, view, failReason);
				}
			}
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				L.d("onLoadingComplete");
				mLoadStatus = LOAD_STATUS_SUCCESS;
				if (mListener != null) {
					mListener.onLoadingComplete(imageUri, view, loadedImage);
				}
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				L.d("onLoadingCancelled");
				mLoadStatus = LOAD_STATUS_LOADING;
				if (mListener != null) {
					mListener.onLoadingCancelled(imageUri, view);
				}
			}
			
		});
	}
	
	public JDImageViewHelper setOnLongClickListener(View.OnLongClickListener l) {
		mOnLongClickListener = l;
		// While long-press retry is on, the view keeps mLongClickListener, which calls l itself.
		// Installing l directly would bypass retry.
		if (!mReLoadBitmapWithLongClick) {
			mImageView.setOnLongClickListener(l);
		}
		return this;
	}
	
	private View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			// Returns true after a retry so the press counts as handled. Otherwise it returns the
			// caller's result, or false when no caller listener exists.
			if (mLoadStatus == LOAD_STATUS_FAILED && mReLoadBitmapWithLongClick) {
				loadBitmap();
				return true;
			} else {
				if (mOnLongClickListener != null)
					return mOnLongClickListener.onLongClick(v);
				else {
					return false;
				}
			}
		}
	};
	
	/**
	 * Example: setOnLongClickListener(a) then reLoadBitmapWithLongClick(true) installs the
	 * wrapper, which calls a unless the status is FAILED. A later reLoadBitmapWithLongClick(false)
	 * puts a back directly.
	 */
	public JDImageViewHelper reLoadBitmapWithLongClick(boolean isReload) {
		mReLoadBitmapWithLongClick = isReload;
		if (mReLoadBitmapWithLongClick) {
			mImageView.setOnLongClickListener(mLongClickListener);
		} else if (mOnLongClickListener != null) {
			mImageView.setOnLongClickListener(mOnLongClickListener);
		} else {
			mImageView.setOnLongClickListener(null);
		}
		return this;
	}
	
	public JDImageViewHelper reLoadBitmapWithClick(boolean isReload) {
		mReLoadBitmapWithClick = isReload;
		if (mReLoadBitmapWithClick) {
			mImageView.setOnClickListener(mClickListener);
		} else if (mOnClickListener != null) {
			mImageView.setOnClickListener(mOnClickListener);
		} else {
			mImageView.setOnClickListener(null);
		}
		return this;
	}
	
	public JDImageViewHelper setOnClickListener(View.OnClickListener l) {
		mOnClickListener = l;
		if (!mReLoadBitmapWithClick) {
			mImageView.setOnClickListener(l);
		}
		return this;
	}

	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			L.d("mLoadStatus = " + mLoadStatus);
			L.d("mReLoadBitmapWithClick = " + mReLoadBitmapWithClick);
			// A tap on a failed image only retries, and the caller's click listener is skipped for
			// that tap.
			if (mLoadStatus == LOAD_STATUS_FAILED && mReLoadBitmapWithClick) {
				loadBitmap();
			} else {
				if (mOnClickListener != null)
					mOnClickListener.onClick(v);
			}
			
		}
	};
}
