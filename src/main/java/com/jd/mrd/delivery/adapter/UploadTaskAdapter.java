/*
 * Supplies the rows of a list of upload tasks, each showing the last four characters of the task's
 * waybill code and a status icon. The list passed to the constructor is kept by reference, so
 * changes the caller makes to it appear once the list view is refreshed. getView reuses recycled
 * rows through a ViewHolder kept in the view's tag, so findViewById runs only when a row is first
 * inflated.
 */
package com.jd.mrd.delivery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.entity.UploadTaskBean;

import java.util.List;

/**
 * 联系人图片上传任务列表的适配器
 */
public class UploadTaskAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<UploadTaskBean> uploadTaskBeans; // 上传任务列表数据
    private Context context;

    public UploadTaskAdapter(Context context, List<UploadTaskBean> uploadTaskBeans) {
        this.uploadTaskBeans = uploadTaskBeans;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view never asks getView, which indexes the list
        // without a null check, for any row.
        return uploadTaskBeans == null ? 0 : uploadTaskBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return uploadTaskBeans == null ? null : uploadTaskBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        UploadTaskBean uploadTaskBean = uploadTaskBeans.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.order_contact_picture_upload_item, null);
            holder.uploadTaskItemWaybillCode = (TextView) convertView.findViewById(R.id.uploadTaskItemWaybillCode);
            holder.uploadTaskItemStatus = (ImageView) convertView.findViewById(R.id.uploadTaskItemStatus);
            // Keeping the holder in the tag sends a recycled convertView through the else branch,
            // where its child views are reused without another lookup.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The code must have at least four characters or substring throws; for "JD0012345678" the
        // row shows "5678".
        String waybillCode = uploadTaskBean.getWaybillCode();
        // 仅显示运单号后四位
        holder.uploadTaskItemWaybillCode.setText(waybillCode.substring(waybillCode.length() - 4, waybillCode.length()));

        // Statuses 0 and 1 both select the loading drawable; any other status sets no background,
        // so a recycled row keeps the icon of the task it showed before.
        switch (uploadTaskBean.getStatus()) {
            case 0:
                holder.uploadTaskItemStatus.setBackgroundResource(R.drawable.picture_upload_loading_icon);
                break;
            case 1:
                holder.uploadTaskItemStatus.setBackgroundResource(R.drawable.picture_upload_loading_icon);
                break;
        }
        return convertView;
    }

    private static class ViewHolder {
        private TextView uploadTaskItemWaybillCode;
        private ImageView uploadTaskItemStatus;
    }
}
