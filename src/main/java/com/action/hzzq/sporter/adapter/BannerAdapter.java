/*
 * Feeds a list of advertisement entries to an AdapterView as banner rows, each showing a title and
 * an image loaded from the entry's image URL. getView inflates a row only when no recycled view is
 * given, caches its two child views in a BannerViewHolder kept as the view's tag, and then rebinds
 * both from bannerList on every call.
 */
package com.action.hzzq.sporter.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.model.AdvertisementInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class BannerAdapter extends BaseAdapter {
    
    private Context context;
    private LayoutInflater inflater;
    /**
     * Kept by reference from the constructor, so the caller's later changes show after
     * notifyDataSetChanged; getCount expects it to be non-null.
     */
    private List<AdvertisementInfo> bannerList = null;
    
    private Activity activity;
    
    public BannerAdapter(Activity activity, List<AdvertisementInfo> list) {
        context = activity;
        bannerList = list;
        inflater = LayoutInflater.from(this.context);
        this.activity = activity;
    }


    @Override
    public int getCount() {
        return bannerList.size();
    }

    @Override
    public Object getItem(int position) {
        return bannerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BannerViewHolder viewHolder = null;
        
        if (convertView == null) {
            // With a null parent, the root's layout attributes from the XML are not applied.
            convertView = inflater.inflate(R.layout.fra_new_home_banner_item, null);
            viewHolder = new BannerViewHolder(convertView);
            
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BannerViewHolder) convertView.getTag();
        }
        
        viewHolder.titleText.setText(bannerList.get(position).getTitle());
        // A TextView with marquee ellipsizing scrolls only while it is selected.
        viewHolder.titleText.setSelected(true);
        viewHolder.logoImage.setImageURI(Uri.parse(bannerList.get(position).getImg()));
        
        return convertView;
    }
    
    public class BannerViewHolder {
        private SimpleDraweeView logoImage;
        private TextView titleText;
        
        public BannerViewHolder(View convertView) {
            logoImage = (SimpleDraweeView) convertView.findViewById(R.id.imageView_fra_banner_item_logo);
            titleText = (TextView) convertView.findViewById(R.id.textView_fra_banner_item_title);
        }
    }
}
