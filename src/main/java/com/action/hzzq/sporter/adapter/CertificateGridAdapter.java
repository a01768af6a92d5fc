/*
 * Shows certificate images in a grid and adds one trailing cell that shows an "add" icon. Cells
 * before the last load each record's image URL. The last cell loads a bundled drawable through the
 * same image view. A position passed to the constructor can hide that add cell.
 */
package com.action.hzzq.sporter.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.common.AppConstants;
import com.action.hzzq.sporter.greendao.PersonalFolderInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 证书Grid适配器
 */
public class CertificateGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<PersonalFolderInfo> certificates;
    /**
     * Defaults to -1; only a value above zero that equals the list size has any effect, which is
     * to hide the add cell.
     */
    private int selectedPosition = -1;

    public CertificateGridAdapter(Context context, List<PersonalFolderInfo> list, int position) {
        certificates = list;
        this.context = context;
        this.selectedPosition = position;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // One extra cell for the add button, so an empty list still yields a grid of one.
        return certificates.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no record behind it, so it returns the Integer 0 instead of a
        // PersonalFolderInfo.
        if (position < certificates.size()) {
            return certificates.get(position);
        } else
            return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CertificateHolder holder;
        // Cells are recycled through the view tag, so visibility must be set on every bind; a
        // recycled add cell may have been hidden.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_certificate, null);
            holder = new CertificateHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CertificateHolder) convertView.getTag();
        }

        // Every index below the list size is a certificate. For example, with 3 certificates,
        // index 3 is the add cell, and it is hidden only when selectedPosition is also 3; with
        // selectedPosition 0 or -1 it always shows.
        if (position != certificates.size()) {
            holder.certificateImage.setVisibility(View.VISIBLE);
            holder.certificateImage.setImageURI(Uri.parse(certificates.get(position).getImg_url()));
        } else {
            // 最后一项为添加按钮
            if (selectedPosition > 0 && position == certificates.size() && position == selectedPosition) {
                holder.certificateImage.setVisibility(View.GONE);
            } else {
                holder.certificateImage.setVisibility(View.VISIBLE);
            }
            // Builds the URI from a prefix plus the drawable's integer id, so the drawee view can
            // load a local resource the same way it loads a remote URL.
            holder.certificateImage.setImageURI(Uri.parse(AppConstants.RES_URL_PREFIX + R.drawable.icon_certificate_add));

        }

        return convertView;
    }

    public class CertificateHolder {
        public SimpleDraweeView certificateImage;

        public CertificateHolder(View view) {
            certificateImage = (SimpleDraweeView) view.findViewById(R.id.imageView_item_certificate_image);
        }
    }

}
