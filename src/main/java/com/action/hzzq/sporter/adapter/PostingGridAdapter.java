/*
 * Backs the image grid used while writing a post. The cells show the chosen local images followed
 * by one trailing add-photo cell, capped at nine cells. getCount sets the cell count, and getView
 * decides for each position whether to draw a chosen image or the add icon. Cells are reused
 * through a holder kept in the tag.
 */
package com.action.hzzq.sporter.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.common.AppConstants;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 发帖时填写图片时的网格控件
 */
public class PostingGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<String> imagePaths;

    public PostingGridAdapter(Context context, List<String> imagePaths) {

        this.context = context;
        this.imagePaths = imagePaths;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Three images give four cells, the last being the add cell, and eight images give nine. With
     * nine images the count stays at nine, so position nine, the add cell, is never requested.
     */
    @Override
    public int getCount() {

        // 图片数量加末尾一格，最多9格
        return imagePaths.size() + 1 <= 9 ? imagePaths.size() + 1 : 9;
    }

    @Override
    public Object getItem(int position) {
        return this.imagePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GridImageViewHolder viewHolder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.act_gridview_posting_item, null);

            viewHolder = new GridImageViewHolder(convertView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GridImageViewHolder) convertView.getTag();
        }

        // The position just past the last image is the add cell. It loads a bundled drawable by
        // adding its resource id to the app's resource URI prefix.
        if (imagePaths.size() == position) {
            viewHolder.photo.setImageURI(Uri.parse(AppConstants.RES_URL_PREFIX + R.drawable.icon_posting_add_photo));
        } else {
            // Every other position loads its stored path under a fixed file URI prefix.
            viewHolder.photo.setImageURI(Uri.parse("file://com.action.hzzq.sporter/" + this.imagePaths.get(position)));
        }

        return convertView;
    }




    /**
     * Holds the cell's one photo view so it can be reused across getView calls.
     */
    public class GridImageViewHolder {

        SimpleDraweeView photo;

        public GridImageViewHolder(View rootView) {
            this.photo = (SimpleDraweeView) rootView.findViewById(R.id.imageView_gridviewposting_photo);
        }
    }
}
