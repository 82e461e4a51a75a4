/*
 * Fills a gift grid from a GiftBean array; each cell shows the sender's user pin, a "送您N份礼物" line
 * and the send date in yyyy-MM-dd form. getItem and getItemId return null and 0, so callers can
 * work only with positions.
 */
package com.jd.mrd.delivery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mrd.common.util.DateUtil;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.entity.GiftBean;

/**
 * 礼物gridview适配器
 *
 */
public class GiftGridAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    // 礼物列表
    private GiftBean[] arrGift; 

    /**
     * Only stores the array; call notifyDataSetChanged afterwards. A null array gives zero cells.
     */
    public void setArrGift(GiftBean[] arrGift) {
        this.arrGift = arrGift;
    }

    public GiftGridAdapter(Context c) {
        mContext = c;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return arrGift == null ? 0 : arrGift.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GirdHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gift_view_layout, null);
            holder = new GirdHolder();
            holder.imgUser = (ImageView) convertView.findViewById(R.id.imgUser);
            holder.tvGiftSender = (TextView) convertView.findViewById(R.id.tvGiftSender);
            holder.tvSenderMsg = (TextView) convertView.findViewById(R.id.tvSenderMsg);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            convertView.setTag(holder);
        } else
            holder = (GirdHolder) convertView.getTag();
        GiftBean gift = arrGift[position];
        holder.tvGiftSender.setText(gift.getUserPin());
        // The gift count is placed inside the sentence, so a count of 17 reads "送您17份礼物".
        holder.tvSenderMsg.setText("送您" + gift.getGiftCount() + "份礼物");
        holder.tvDate.setText(DateUtil.parseDateFromLong(gift.getSendTime(), "yyyy-MM-dd"));
        return convertView;
    }

    /**
     * After this the inflater is null, so call it only once the grid will build no further cells.
     */
    public void free() {
        mContext = null;
        inflater = null;
    }

    private class GirdHolder {
        ImageView imgUser; // 用户头像图片
        TextView tvGiftSender; // 送礼人
        TextView tvSenderMsg; // 送礼内容 如：送您17份礼物
        TextView tvDate; // 送礼日期
    }
}
