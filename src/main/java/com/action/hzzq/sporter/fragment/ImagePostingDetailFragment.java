/*
 * Shows one local image, chosen by index from a list of file paths, in a PhotoView. newInstance
 * stores the index and the whole path list in the fragment arguments. onCreate reads them back and
 * builds the loader options, and onCreateView loads the file at that index and sends a broadcast
 * whenever the image is tapped.
 */
package com.action.hzzq.sporter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.action.hzzq.sporter.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.roger.quickviewpage.photoview.PhotoView;
import com.roger.quickviewpage.photoview.PhotoViewAttacher;

import java.util.ArrayList;

/**
 * Description:动态图片显示用的Fragment
 */
public class ImagePostingDetailFragment extends Fragment {

    /**
     * Argument key for the index into the path list.
     */
    private static final String KEY_RES_ID="resId";

    /**
     * Index into imageList, or -1 when there are no arguments.
     */
    private int position;//当前页面

    private PhotoView photoView;

    private DisplayImageOptions displayOptions;

    private ArrayList<String> imageList;

    public ImagePostingDetailFragment() {
        // Required empty public constructor
    }

    /**
     * The index and the full list are stored as arguments, so they are restored when the system
     * recreates the fragment.
     */
    public static ImagePostingDetailFragment newInstance(int resId, ArrayList<String> list) {
        ImagePostingDetailFragment fragment = new ImagePostingDetailFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_RES_ID, resId);
        args.putStringArrayList("list", list);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        position=getArguments()!=null?getArguments().getInt(KEY_RES_ID):-1;
        // Holds file paths, not URIs; onCreateView adds the file scheme.
        imageList=getArguments().getStringArrayList("list");

        //设置图像加载方式
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.imgbg)
                .showImageForEmptyUri(R.drawable.imgbg)
                .showImageOnFail(R.drawable.imgbg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView=inflater.inflate(R.layout.image_local_detail_fragment, container, false);

        photoView =(PhotoView) rootView.findViewById(R.id.imageView_local_detail_photo);

        // Sent through the activity's sendBroadcast, a system-wide broadcast rather than a
        // LocalBroadcastManager one.
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                getActivity().sendBroadcast(new Intent("com.action.hzzq.IMAGE_DETAIL_INIT_3"));
            }
        });

        //保证每次都能加载当前Fragment指定的图像
        String imageUrl= ImageDownloader.Scheme.FILE.wrap(imageList.get(position));
        // The same placeholder covers loading, an empty URI and a failed load; results are cached
        // in memory and on disk. position must be a valid index into imageList.
        ImageLoader.getInstance().displayImage(imageUrl,photoView,displayOptions);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

}
