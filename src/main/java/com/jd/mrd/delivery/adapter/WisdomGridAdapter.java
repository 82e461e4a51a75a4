/*
 * Fills a grid with drawable resources given through setImgs, showing each one in a square cell
 * whose side is half the screen width. The side length is computed once in the constructor and
 * written into every cell's layout params in getView, so recycled cells get the same size. Until
 * setImgs is called, the grid is empty.
 */
package com.jd.mrd.delivery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.util.DPIUtil;

/**
 * 类描述：两列正方形图片网格的适配器
 */
public class WisdomGridAdapter extends BaseAdapter
{

    /**
     * Drawable resource ids, one per cell in display order, unboxed when passed to
     * setBackgroundResource.
     */
    Integer[] imgs;
    private LayoutInflater inflater;
    private Context mContext;
    private int itemWidth;

    public WisdomGridAdapter(Context context)
    {
        mContext = context;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Two cells per row with integer division: a 1080-pixel screen gives (1080 - 1) / 2 = 539.
        itemWidth = (DPIUtil.getScreen_width() - 1) / 2;
    }

    public void setImgs(Integer[] imgs)
    {
        this.imgs = imgs;
    }

    @Override
    public int getCount()
    {
        return null == imgs ? 0 : imgs.length;
    }

    @Override
    public Object getItem(int position)
    {

        // Items are not exposed: getItem is always null and getItemId always 0, so only the
        // position identifies a cell.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        GirdHolder holder;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.griditem, null);
            holder = new GirdHolder();
            holder.grid_pic = (ImageView) convertView
                    .findViewById(R.id.grid_pic);
            holder.grid_rela = (RelativeLayout) convertView
                    .findViewById(R.id.grid_rela);
            convertView.setTag(holder);
        }
        else
        {
            holder = (GirdHolder) convertView.getTag();
        }
        holder.grid_pic.setBackgroundResource(imgs[position]);
        // Width and height are set again on every bind, so a cell stays square whether it was just
        // inflated or recycled.
        holder.grid_rela.getLayoutParams().width = itemWidth;
        holder.grid_rela.getLayoutParams().height = itemWidth;

        return convertView;
    }

    private class GirdHolder
    {
        ImageView grid_pic;
        RelativeLayout grid_rela;
    }
}
