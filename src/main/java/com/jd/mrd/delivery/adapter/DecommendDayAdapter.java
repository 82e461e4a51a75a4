/*
 * Binds a list of daily recommendation items, each row showing an image loaded through a Volley
 * ImageLoader and a QR-code icon. The holder keeps each row's current image request so that a
 * recycled row can cancel it before starting a new one. Tapping the QR icon reads the QR URL
 * stored in that icon's tag and passes it to CommonUtil.openQRCode.
 */
package com.jd.mrd.delivery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.entity.DecommendDayItem;
import com.jd.mrd.delivery.util.CommonUtil;

import java.util.ArrayList;

/**<p>Title: 每日推荐适配器类</p>
 * 
 * <p>Description: 每日推荐适配器类</p>
 */
public class DecommendDayAdapter extends BaseAdapter implements OnClickListener{
	
	/**列表数据*/
	private ArrayList<DecommendDayItem> mDecommendDayItems;
	/**布局*/
	private LayoutInflater mInflater;
	/**上下文*/
	private Context mContext;
	/**图片加载器*/
	private ImageLoader mAsyncImageLoader;
	
	/**
	 * Replaces the list and refreshes at once; a null or empty list makes the adapter report no
	 * rows.
	 */
	public void setDecommendDayList(ArrayList<DecommendDayItem> decommendDayItem) {
		this.mDecommendDayItems = decommendDayItem;
		this.notifyDataSetChanged();
	}
	
	public DecommendDayAdapter(ArrayList<DecommendDayItem> decommendDayItem, Context context, ImageLoader asyncImageLoader) {
		this.mDecommendDayItems = decommendDayItem;
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mAsyncImageLoader = asyncImageLoader;
	}
	
	@Override
	public int getCount() {
		// Null and empty lists both count as zero rows, so getItem and getView are not asked for
		// positions.
		if (null == mDecommendDayItems || mDecommendDayItems.isEmpty()) {
            return 0;
        }
		return mDecommendDayItems.size();
	}
	
	@Override
	public Object getItem(int position) {
		if (null == mDecommendDayItems || mDecommendDayItems.isEmpty()) {
            return null;
        }
		return mDecommendDayItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == mDecommendDayItems || mDecommendDayItems.isEmpty()) {
            return null;
        }
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.decommend_item_layout, null);
			holder.decommend_item_image = (ImageView) convertView.findViewById(R.id.iv_decommend_item);
			holder.decommend_code_image = (ImageView) convertView.findViewById(R.id.iv_decommend_code);
			// The listener is attached once, at inflation; because onClick reads the tag on each
			// tap, it always opens the QR URL of the item currently bound.
			holder.decommend_code_image.setOnClickListener(this);
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		final DecommendDayItem decommendDayItem = mDecommendDayItems.get(position);
		// The QR URL tag feeds onClick; the item URL is stored on the image view's tag for other
		// code to read.
		holder.decommend_code_image.setTag(decommendDayItem.getQrCodeUrl());
		holder.decommend_item_image.setTag(decommendDayItem.getUrl());
		// A recycled row drops its earlier item's image request, so a late reply cannot draw over it.
		if (holder.imageRequest != null) {
			holder.imageRequest.cancelRequest();
		}
		holder.imageRequest = loadItemImage(decommendDayItem.getImgSrc(), holder.decommend_item_image);
		return convertView;
	}

	/**
     * 加载图片
     */
    private ImageLoader.ImageContainer loadItemImage(final String url, final ImageView imageView) {
        // With no URL no request starts and null is stored, so the next bind of this row has
        // nothing to cancel.
        if (null == url || null == imageView) {
            return null;
        }
        // home_top serves as both the placeholder while loading and the image shown on error.
        return mAsyncImageLoader.get(url, ImageLoader.getImageListener(imageView,
                R.drawable.home_top, R.drawable.home_top));
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_decommend_code:
			final String decommendDayUrl = (String) v.getTag();
			CommonUtil.openQRCode(decommendDayUrl, mContext);
			break;

		default:
			break;
		}
		
	}
	
	
	private class Holder {
		ImageView decommend_item_image, decommend_code_image;
		ImageLoader.ImageContainer imageRequest;
	}

}
