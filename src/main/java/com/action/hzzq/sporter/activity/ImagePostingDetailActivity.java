/*
 * Full-screen pager over image paths passed in by intent, letting the user page through them and
 * delete images before returning the remaining list. onCreate reads the paths and starting index,
 * builds a FragmentStatePagerAdapter of ImagePostingDetailFragment pages, and keeps an "n/total"
 * indicator in step with the selected page. A deletion rebuilds the adapter over the shortened
 * list; leaving by the left button or the back key returns the list with result 123, while
 * deleting the last image returns 124 with no list. A broadcast receiver registered in onCreate
 * and removed in onDestroy toggles the top bar through a Handler.
 */
package com.action.hzzq.sporter.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.fragment.ImagePostingDetailFragment;
import com.action.hzzq.sporter.view.MessageDialogHelper;

import java.util.ArrayList;

/**
 * 发布帖子使用的图片浏览器。
 */
public class ImagePostingDetailActivity extends FragmentActivity {
	public static final String EXTRA_IMAGE = "extra_image";
	
	/**
	 * Tracks whether topLayout is shown; toggleTopBar changes both together.
	 */
	private boolean topBarVisible = true;
	
	private RelativeLayout topLayout;
	
	private LinearLayout leftButton;
	private LinearLayout rightButton;
	private TextView pageIndicator;
	/**
	 * 当前显示图片在list集合中的位置。
	 */
	private int currentPosition;
	
	private ImagePagerAdapter pagerAdapter;
	private ViewPager viewPager;
	
	private ArrayList<String> imagePaths;
	
	/**
	 * The receiver passes message 291 to this handler, which toggles the top bar.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 291:
					toggleTopBar();
					break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.image_posting_detail_pager);
		
		Intent intent = getIntent();
		if (intent != null) {
			// Paths come from the "Forum_imgs" extra and the starting index from "list_position",
			// which defaults to 0.
			imagePaths = intent.getStringArrayListExtra("Forum_imgs");
			currentPosition = intent.getIntExtra("list_position", 0);
		}
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.action.hzzq.IMAGE_DETAIL_INIT_3");
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(receiver, intentFilter);
		
		topLayout = (RelativeLayout) findViewById(R.id.relativeLayout_image_postinglocal_layout);
		leftButton = (LinearLayout) findViewById(R.id.ib_image_postinglocal_left);
		rightButton = (LinearLayout) findViewById(R.id.ib_image_postinglocal_right);
		pageIndicator = (TextView) findViewById(R.id.textView_image_postinglocal_left);
		pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imagePaths);
		viewPager = (ViewPager) findViewById(R.id.viewpager_postingdetail_pager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentPosition);
		
		// The indicator is 1-based: index 0 of 5 images shows "1/5".
		pageIndicator.setText(currentPosition + 1 + "/" + imagePaths.size());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				Log.i("Icache", "onPageSelected = " + arg0);
				currentPosition = arg0;
				pageIndicator.setText(arg0 + 1 + "/" + imagePaths.size());
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("files", imagePaths);
				intent.putExtras(bundle);
				// Result 123 returns the path list, possibly shortened by deletions, under
				// "files".
				setResult(123, intent);
				
				finish();
			}
		});
		
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MessageDialogHelper dialog = new MessageDialogHelper(ImagePostingDetailActivity.this);
				dialog.setPositiveListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With more than one image, the current one is removed and a new adapter
						// is set, so the pager drops fragments built for the old count.
						if (imagePaths.size() > 1) {
							imagePaths.remove(currentPosition);
							pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imagePaths);
							viewPager.setAdapter(pagerAdapter);
							// Stepping back one keeps the index in range; deleting index 4 of 5
							// shows index 3 as "4/4", while deleting index 0 stays at 0, which now
							// holds the next image.
							if (currentPosition > 0) {
								currentPosition = currentPosition - 1;
							}
							viewPager.setCurrentItem(currentPosition);
							pageIndicator.setText(currentPosition + 1 + "/" + imagePaths.size());
							// Re-attaches a listener with the same body as the one set in
							// onCreate.
							viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
								
								@Override
								public void onPageSelected(int arg0) {
									Log.i("Icache", "onPageSelected = " + arg0);
									currentPosition = arg0;
									pageIndicator.setText(arg0 + 1 + "/" + imagePaths.size());
								}
								
								@Override
								public void onPageScrolled(int arg0, float arg1, int arg2) {
									
								}
								
								@Override
								public void onPageScrollStateChanged(int arg0) {
									
								}
							});
						}
						else if (imagePaths.size() == 1) {
							// Deleting the only image clears the list and finishes with result 124
							// and no extras.
							imagePaths.clear();
							Intent intent = new Intent();
							setResult(124, intent);
							
							finish();
						}
					}
				});
				dialog.show("要删除这张照片吗？");
			}
		});
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the same 123 result as the left button; the method returns false for every
		// key, back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("files", imagePaths);
			intent.putExtras(bundle);
			setResult(123, intent);
			
			finish();
		}
		
		return false;
	}
	
	private void toggleTopBar() {
		if (topBarVisible) {
			topBarVisible = false;
			topLayout.setVisibility(View.GONE);
		}
		else {
			topBarVisible = true;
			topLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.action.hzzq.IMAGE_DETAIL_INIT_3".equals(action)) {
				handler.sendEmptyMessage(291);
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	/**
	 * getCount uses the list given to the constructor, while getItem gives each fragment its index
	 * and the activity's imagePaths; in this class both are the same list object.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		private ArrayList<String> imagePaths;
		
		public ImagePagerAdapter(FragmentManager fm, ArrayList<String> imagePaths) {
			super(fm);
			
			this.imagePaths = imagePaths;
		}
		
		@Override
		public int getCount() {
			return imagePaths.size();
		}
		
		@Override
		public Fragment getItem(int position) {
			return ImagePostingDetailFragment.newInstance(position, ImagePostingDetailActivity.this.imagePaths);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}
}
