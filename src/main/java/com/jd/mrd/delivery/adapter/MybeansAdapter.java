/*
 * Fills a list of bean ranking rows from MyBeansRankItem entries. setList supplies the data,
 * setIndex picks which of the site and area columns show, and setImgaeview hands in an outside
 * ImageView whose visibility getView toggles. getView reuses rows through a Holder kept on the row
 * tag, styles the rank number, and starts a portrait load through loadImage. loadImage rounds the
 * image and uses the ImageView tag to drop results meant for a row that has since been rebound.
 * The adapter keeps the list as given and never calls notifyDataSetChanged itself.
 */
package com.jd.mrd.delivery.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mrd.common.image.AsyncResizeImageLoader;
import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.entity.MyBeansRankItem;
import com.jd.mrd.delivery.util.CommonUtil;
import com.jd.mrd.delivery.util.DPIUtil;
import com.jd.mrd.delivery.util.ImageHelper;

import java.util.List;

public class MybeansAdapter extends BaseAdapter
{
    private Context                      context;
    /**
     * Outside view set through setImgaeview; getView dereferences it on every call, so it must be
     * set before the list draws any row.
     */
    private ImageView                    imgaeview;
    /**
     * Column mode read by getView: 0 hides site and area, 1 fills the site and hides the area, 2
     * fills both. It stays 0 until setIndex is called.
     */
    private int                          index;
    private LayoutInflater               mInflater;
    private List<MyBeansRankItem>        list;
    private AsyncResizeImageLoader       asyncImageLoader;
    
    /**
     * @param context
     */
    public MybeansAdapter(Context context){
        mInflater=LayoutInflater.from(context);
        this.context=context;
        // Portraits are requested at 55dp square, converted to pixels through DPIUtil.
        asyncImageLoader = new AsyncResizeImageLoader(context,DPIUtil.dip2px(55),DPIUtil.dip2px(55));
    }
    
    /**
     * 设置列表内容
     * @param list
     */
    public void setList(List<MyBeansRankItem> list) {
        // Keeps the caller's list itself rather than a copy of its items; the caller must call
        // notifyDataSetChanged for the rows to redraw.
        this.list = list;
    }
    
    public int getCount()
    {
        // A null list counts as empty, so the ListView draws no rows and getView is not reached.
        return list==null?0:list.size();
    }
    
    public Object getItem(int position)
    {
        // Always null whatever the position, and getItemId always returns 0, so items can only be
        // reached through the list passed to setList.
        return null;
    }
    
    public long getItemId(int position)
    {
        return 0;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        Holder holder = null;
        // New rows are inflated once and their child views cached in a Holder on the row tag;
        // recycled rows take that Holder back instead of calling findViewById again.
        if (convertView == null)
        {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.mybeans_detail_adapter, null);
            holder.mybeansRank = (TextView) convertView.findViewById(R.id.mybeans_rank_tv);
            holder.mybeansUsername = (TextView) convertView.findViewById(R.id.mybeans_username_tv);
            holder.mybeansSite = (TextView) convertView.findViewById(R.id.mybeans_site_tv);
            holder.mybeansBeansCount = (TextView) convertView.findViewById(R.id.mybeans_beanscount_tv);
            holder.mybeansHeadportrait = (ImageView) convertView.findViewById(R.id.mybeans_headportrait_iv);
            convertView.setTag(holder);
            holder.mybeansOrgTv = (TextView) convertView.findViewById(R.id.mybeans_org_tv);
        }
        else
        {
            holder = (Holder) convertView.getTag();
        }
        
        // Each branch reads the row's own item. With any index other than 0, 1 or 2, the site and
        // area views keep whatever text and visibility they already had.
        if(this.index==0)
        {
            holder.mybeansSite.setVisibility(View.GONE);
            holder.mybeansOrgTv.setVisibility(View.GONE);
        }
        if(this.index==1)
        {
            holder.mybeansOrgTv.setVisibility(View.GONE);
            holder.mybeansSite.setText(list.get(position).getSiteName());
        }
        if(this.index==2)
        {
            holder.mybeansOrgTv.setText(list.get(position).getAreaName());
            holder.mybeansSite.setText(list.get(position).getSiteName());
        }
        
            holder.mybeansRank.setText("");                
        // Ranks 1 to 3 are drawn orange at 24sp with fake bold. Every other rank is white at 16sp
        // with no background and no bold.
        if (list.get(position).getRank() == 1){
            holder.mybeansRank.setText(String.valueOf(list.get(position).getRank()));
            holder.mybeansRank.setTextColor(context.getResources().getColor(R.color.orange));
            holder.mybeansRank.setTextSize(24);
            TextPaint tp = holder.mybeansRank.getPaint();  
            tp.setFakeBoldText(true);    
        }else if (list.get(position).getRank() == 2){
            holder.mybeansRank.setText(String.valueOf(list.get(position).getRank()));
            holder.mybeansRank.setTextColor(context.getResources().getColor(R.color.orange));
            holder.mybeansRank.setTextSize(24);
            TextPaint tp = holder.mybeansRank.getPaint();  
            tp.setFakeBoldText(true);
        }else if (list.get(position).getRank() == 3){
            holder.mybeansRank.setText(String.valueOf(list.get(position).getRank()));
            holder.mybeansRank.setTextColor(context.getResources().getColor(R.color.orange));
            holder.mybeansRank.setTextSize(24);
            TextPaint tp = holder.mybeansRank.getPaint();  
            tp.setFakeBoldText(true);
        }else{
            holder.mybeansRank.setTextSize(16);
            holder.mybeansRank.setTextColor(Color.WHITE);
            holder.mybeansRank.getPaint().setFakeBoldText(false);
            holder.mybeansRank.setBackgroundDrawable(null);
            holder.mybeansRank.setText(String.valueOf(list.get(position).getRank()));
        }
        
        holder.mybeansUsername.setText(list.get(position).getStaffName());
        
        // The count is followed by the 京豆 suffix, so a count of 120 shows as "120京豆".
        holder.mybeansBeansCount
                .setText(new StringBuilder().append(list.get(position).getBeansCount())
                        .append("京豆").toString());
        String url= list.get(position).getStaffPhoto();
        // The tag records which URL this view currently wants. A null or empty URL skips loading
        // and shows the default portrait, with a tag that no pending load matches.
        if(url!=null&&!TextUtils.isEmpty(list.get(position).getStaffPhoto()))
        {
            holder.mybeansHeadportrait.setTag(url);
            loadImage(url, holder.mybeansHeadportrait);
        }
        else
        {
            holder.mybeansHeadportrait.setTag("");
            holder.mybeansHeadportrait.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.default_headportrait));
        }
        // Rows at position 14 and up show the outside view, and drawing a row at 13 or lower hides
        // it again. Its state therefore follows whichever row was drawn last.
        if (position>13)
        {
            imgaeview.setVisibility(View.VISIBLE);
        }
        else
        {
            imgaeview.setVisibility(View.GONE);
        }
        return convertView;
    }
    
    /**
     * Decodes image bytes into a Bitmap. An empty array returns null without calling
     * BitmapFactory.
     */
    private Bitmap Bytes2Bimap(byte[] b) {
        Bitmap bitmap = null;
        if (b.length != 0) {
            bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
        }
        return bitmap;
    }
    
    /**
     * A null URL or view returns at once. A drawable returned directly by loadDrawable is used
     * immediately; otherwise the default portrait is shown until the callback delivers the image.
     */
    private void loadImage(final String url, final ImageView imageView) {
        if(url==null||imageView==null){
            return;
        }
        // Falls back to a loader built without the 55dp size if the field is null.
        if(asyncImageLoader==null){
            asyncImageLoader=new AsyncResizeImageLoader(context);
        }
        if (asyncImageLoader != null) {
            Drawable cacheImage = asyncImageLoader.loadDrawable(
                    url, new AsyncResizeImageLoader.ImageCallback() {

                        @Override
                        public void imageLoaded(Drawable imageDrawable) {
                            // The tag check drops a late result if this view has since been
                            // rebound to another row's URL.
                            if (imageDrawable != null
                                    && imageView.getTag().equals(url)) {
                                Bitmap bitmap = CommonUtil.drawable2Bitmap(context, imageDrawable);
                                // Both the callback and the direct path convert the drawable to a
                                // bitmap and round its corners with radius 110 before setting it
                                // as the background.
                                bitmap =ImageHelper.getRoundedCornerBitmap(bitmap, 110);
                                imageView.setBackgroundDrawable(
                                        new BitmapDrawable(bitmap));
                            }
                        }
                    });
            if (cacheImage != null) {
                if(imageView.getTag().equals(url)){
                    Bitmap bitmap = CommonUtil.drawable2Bitmap(context, cacheImage);
                    bitmap =ImageHelper.getRoundedCornerBitmap(bitmap, 110) ;
                    imageView.setBackgroundDrawable(
                            new BitmapDrawable(bitmap));
                }
                
            } else {
                imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.default_headportrait));
            }
        }
    }
    
    /**
     * Cached child views of one row, looked up once when the row is inflated.
     */
    public final class Holder
    {
        TextView   mybeansRank;
        
        TextView   mybeansRanktextTv;
        
        TextView   mybeansUsername;
        
        TextView   mybeansSite;
        
        TextView   mybeansOrgTv;
        
        TextView   mybeansBeansCount;
        
        ImageView  mybeansHeadportrait;
    }
    
    public void setIndex(int index)
    {
        // Applies only to rows bound after this call; rows already on screen are not refreshed
        // here.
        this.index = index;
    }
    
    public void setImgaeview(ImageView imgaeview)
    {
        this.imgaeview = imgaeview;
    }
    
}
