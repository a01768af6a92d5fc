/*
 * Binds one list row per image folder from a list of string maps keyed filecount, filename and
 * imgpath, showing the folder name, its count text and a cover image. Rows are inflated once and
 * reused through a ViewHolder kept in the view's tag. When the camera flag is set, row 0 is the
 * camera entry: it shows a bundled drawable and hides the count, while every other row shows its
 * folder's first image.
 */
package com.action.hzzq.sporter.choiseimage;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;

public class ImgFileAdapter extends BaseAdapter {
	/**
	 * Held by reference from the constructor; its order is the row order, and the row index
	 * doubles as the item id.
	 */
	private List<HashMap<String, String>> dirs;
	private String countKey = "filecount";
	private String nameKey = "filename";
	private String pathKey = "imgpath";
	private Context context;
	private boolean ShowCamera=true;

	class ViewHolder {// view控件对象
		public SimpleDraweeView photo;
		public TextView countText;
		public TextView nameText;
	}

	public ImgFileAdapter(Context c, List<HashMap<String, String>> fileTraversals,boolean show) {

		this.context = c;
		this.dirs = fileTraversals;
		this.ShowCamera=show;
	}

	public int getCount() {
		return dirs.size();
	}

	public Object getItem(int position) {
		return dirs.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.imgfileadapter, null);
			holder.photo = (SimpleDraweeView) view
					.findViewById(R.id.filephoto_imgview);
			holder.countText = (TextView) view
					.findViewById(R.id.filecount_textview);
			holder.nameText = (TextView) view
					.findViewById(R.id.filename_textview);
			 view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		view.setBackgroundResource(R.drawable.btn_team_detial_main_selector);
		holder.nameText.setText(dirs.get(position).get(nameKey));
		holder.countText.setText(dirs.get(position).get(countKey));
		// Reset on every bind because a recycled view may come from row 0, where the count was
		// hidden.
		holder.countText.setVisibility(View.VISIBLE);
		if(ShowCamera){
		  if(position==0){
		       holder.photo.setImageURI(Uri.parse("res://com.action.hzzq.sporter/"+R.drawable.ic_imgfile_photograph));
		       holder.countText.setVisibility(View.GONE);
		   }else{
			   holder.photo
				.setImageURI(Uri.parse("file://com.action.hzzq.sporter/" + dirs.get(position).get(pathKey)));
		   }
		}else{
			holder.photo
			.setImageURI(Uri.parse("file://com.action.hzzq.sporter/" + dirs.get(position).get(pathKey)));
		}
		return view;
	}
}
