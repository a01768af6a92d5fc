/*
 * Shows a post's images in an adapter view, one cell per entry of the caller's path list. getView
 * loads each path into a drawee view and recycles cells through a holder kept in the view's tag.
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
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * 帖子图片适配器
 */
public class PostImageAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, so getCount and getView read the caller's list directly.
     */
    private ArrayList<String> imagePaths;

    public PostImageAdapter(Context context, ArrayList<String> imagePaths) {

        this.context = context;
        this.imagePaths = imagePaths;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return this.imagePaths.size();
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

        ImageViewHolder viewHolder;

        if (convertView == null) {
            // Passing the parent with attachToRoot set to false lets the inflated root take layout
            // params from the parent without being added to it here.
            convertView = inflater.inflate(R.layout.act_post_image_item, parent, false);
            viewHolder = new ImageViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ImageViewHolder) convertView.getTag();
        }

        // A fixed query suffix is appended to each path string before it is parsed, so the paths
        // are used as URLs that carry that query.
        viewHolder.photo.setImageURI(Uri.parse(this.imagePaths.get(position)+"?imageView2/2/w/250/h/250"));
        return convertView;
    }

    /**
     * Keeps the single photo view of a cell, so it is looked up only once per inflated cell.
     */
    public class ImageViewHolder {

        SimpleDraweeView photo;

        public ImageViewHolder(View rootView) {
            this.photo = (SimpleDraweeView) rootView.findViewById(R.id.imageView_postimage_item_photo);
        }
    }
}
