/*
 * An ImageView that loads its own image by URL and can retry a failed load on tap or long press.
 * setBitmap stores the URL, options and caller listener, then loadBitmap asks the shared loader to
 * display into this view. An inner listener records a load status and forwards every callback to
 * the caller. The public click setters are overridden to store the caller's listener. The reLoad
 * switches install either wrapper listeners or the stored ones through super, so a retry wrapper
 * can still reach the caller's handler when the last load did not fail.
 */
package com.weltetia.app.util.image.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.weltetia.app.util.image.JDDisplayImageOptions;
import com.weltetia.app.util.image.JDImageLoaderUtil;
import com.weltetia.app.util.image.assist.JDFailReason;
import com.weltetia.app.util.image.listener.JDImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;

/**
 * 图片加载器
 */
public class JDUriImageView extends ImageView {

	/**
	 * Start and cancel both map to LOADING, so only a reported failure makes a later click retry.
	 */
	private static final int LOAD_STATUS_LOADING = 0;
	private static final int LOAD_STATUS_SUCCESS = 1;
	private static final int LOAD_STATUS_FAILED = 2;
	private JDImageLoadingListener mListener;
	/**
	 * An empty URL is kept until setBitmap replaces it, and the options and listener stay null
	 * until then.
	 */
	private String mUrl = "";
	private JDDisplayImageOptions mOptions;
	private boolean mReLoadBitmapWithClick = false;
	private boolean mReLoadBitmapWithLongClick = false;
	private int mLoadStatus = LOAD_STATUS_LOADING;
	private View.OnLongClickListener mOnLongClickListener;
	private View.OnClickListener mOnClickListener;
	public JDUriImageView(Context context) {
		super(context);
	}

	public JDUriImageView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public JDUriImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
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
	 * Retries call this with the same stored URL, options and listener, so they repeat the last
	 * request. Each call supplies a new inner listener.
	 */
	private void loadBitmap() {
		JDImageLoaderUtil.getJDImageLoader().displayImage(mUrl, this, mOptions, new JDImageLoadingListener() {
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
	
	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		mOnLongClickListener = l;
		if (!mReLoadBitmapWithLongClick)
			super.setOnLongClickListener(l);

	}
	
	private OnLongClickListener mLongClickListener = new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			// Returns true after a retry so the long press is consumed. Otherwise it returns the
			// caller's result, or false if none is set.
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
	
	public void reLoadBitmapWithLongClick(boolean isReload) {
		mReLoadBitmapWithLongClick = isReload;
		if (mReLoadBitmapWithLongClick) {
			// Calling super here bypasses this class's override. Through the override, the wrapper
			// would be saved as mOnLongClickListener and would then call itself.
			super.setOnLongClickListener(mLongClickListener);
		} else if (mOnLongClickListener != null) {
			super.setOnLongClickListener(mOnLongClickListener);
		} else {
			super.setOnLongClickListener(null);
		}
	}
	
	/**
	 * Example: setOnClickListener(a) with retry off installs a directly.
	 * reLoadBitmapWithClick(true) then swaps in mClickListener, and a runs only while the status
	 * is not FAILED.
	 */
	public void reLoadBitmapWithClick(boolean isReload) {
		mReLoadBitmapWithClick = isReload;
		if (mReLoadBitmapWithClick) {
			super.setOnClickListener(mClickListener);
		} else if (mOnClickListener != null) {
			super.setOnClickListener(mOnClickListener);
		} else {
			super.setOnClickListener(null);
		}
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		mOnClickListener = l;
		if (!mReLoadBitmapWithClick)
			super.setOnClickListener(l);
	}

	
	private OnClickListener mClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			L.d("mLoadStatus = " + mLoadStatus);
			L.d("mReLoadBitmapWithClick = " + mReLoadBitmapWithClick);
			// A tap on a failed image only reloads, and the caller's listener does not see that
			// tap.
			if (mLoadStatus == LOAD_STATUS_FAILED && mReLoadBitmapWithClick) {
				loadBitmap();
			} else {
				if (mOnClickListener != null)
					mOnClickListener.onClick(v);
			}
			
		}
	};
}
