package com.action.hzzq.sporter.choiseimage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.action.hzzq.sporter.R;
import com.h.a.b.c_2;
import com.h.a.b.d_2;
import com.roger.quickviewpage.photoview.PhotoView;

import java.util.ArrayList;

public class ImageLocalDetailFragment extends Fragment{
	private static final String KEY_RES_ID = "resId";
	private int position;
	private PhotoView photoView;
	private ArrayList<ChosenImage> images;
	private c_2 displayOptions;


	/**
	 * The index is stored under "resId", and the full list is stored in the arguments of every
	 * page.
	 */
	public static ImageLocalDetailFragment newInstance(int resId,ArrayList<ChosenImage> images) {
		ImageLocalDetailFragment fragment = new ImageLocalDetailFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_RES_ID, resId);
		args.putSerializable("list",images);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments() != null ? getArguments().getInt(KEY_RES_ID) : -1;
		// The list and index from the arguments together pick the image this page shows.
		images = (ArrayList<ChosenImage>) getArguments().getSerializable("list");

		displayOptions = new c_2.a_2()
				.b(R.drawable.imgbg)
				.c(R.drawable.imgbg)
				.d(R.drawable.imgbg)
				.b(true)
				.d(true)
				.d();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
						 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_local_detail_fragment, container, false);
		photoView = (PhotoView) v.findViewById(R.id.imageView_local_detail_photo);
		photoView.setOnViewTapListener(new com.roger.quickviewpage.photoview.c.e() {
			@Override
			public void a(View arg0, float arg1, float arg2) {
				// This is a context broadcast, so the activity's context-registered receiver gets
				// it and toggles the top bar.
				getActivity().sendBroadcast(new Intent("com.action.hzzq.IMAGE_DETAIL_INIT_2"));
			}

		});

		// position must be a valid index into the list. The value -1 from missing arguments would
		// fail here.
		String url = com.h.a.b.d.b.a_2.FILE.b(images.get(position).getPath());
		d_2.a().a(url, photoView, displayOptions);

		return v;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

}
