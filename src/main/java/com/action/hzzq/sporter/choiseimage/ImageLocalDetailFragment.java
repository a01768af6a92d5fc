/*
 * Shows one local image in a zoomable PhotoView, as a single page of the detail pager. newInstance
 * packs the page index and the image list into the fragment arguments. onCreate reads them back
 * and builds Universal Image Loader options with one placeholder for loading, empty and failed
 * states, plus memory and disk caching. onCreateView loads the image's path as a file URI and
 * turns a tap into a global broadcast, which the hosting activity uses to show or hide its top
 * bar.
 */
package com.action.hzzq.sporter.choiseimage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.action.hzzq.sporter.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.roger.quickviewpage.photoview.PhotoView;
import com.roger.quickviewpage.photoview.PhotoViewAttacher;

import java.util.ArrayList;

public class ImageLocalDetailFragment extends Fragment{
	private static final String KEY_RES_ID = "resId";
	private int position;
	private PhotoView photoView;
	private ArrayList<ChosenImage> images;
	private DisplayImageOptions displayOptions;


	public static ImageLocalDetailFragment newInstance(int resId,ArrayList<ChosenImage> images) {
		ImageLocalDetailFragment fragment = new ImageLocalDetailFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_RES_ID, resId);
		// Storing the list in the arguments lets the state adapter recreate the page after its
		// fragment is dropped.
		args.putSerializable("list",images);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The index is stored under KEY_RES_ID by newInstance, and images.get uses it in
		// onCreateView.
		position = getArguments() != null ? getArguments().getInt(KEY_RES_ID) : -1;
		images = (ArrayList<ChosenImage>) getArguments().getSerializable("list");

		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.imgbg)
				.showImageForEmptyUri(R.drawable.imgbg)
				.showImageOnFail(R.drawable.imgbg)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
						 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_local_detail_fragment, container, false);
		photoView = (PhotoView) v.findViewById(R.id.imageView_local_detail_photo);
		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View arg0, float arg1, float arg2) {
				// This is a plain context broadcast, not LocalBroadcastManager, to match the
				// activity's registerReceiver; both sides must use the same mechanism.
				getActivity().sendBroadcast(new Intent("com.action.hzzq.IMAGE_DETAIL_INIT_2"));
			}

		});

		// The local path is wrapped with the file scheme, because the image loader resolves
		// sources by URI scheme.
		String url = ImageDownloader.Scheme.FILE.wrap(images.get(position).getPath());
		ImageLoader.getInstance().displayImage(url, photoView, displayOptions);

		return v;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

}
