/*
 * Full-screen pager over a list of chosen local images, where the user can page through them, tick
 * or untick each one under a selection limit, and finish. The caller passes the list, start
 * position, limit, current count, mode flags and a source tag as intent extras. The checkbox
 * reports changes through LocalBroadcastManager, in a form that depends on the source tag. Taps on
 * a page come back through a global broadcast and then a Handler message, which shows or hides the
 * top bar. Back hands over the edited list with code 110, and done finishes with code 111.
 */
package com.action.hzzq.sporter.choiseimage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageLocalDetailActivity extends FragmentActivity {
    private static final String TAG = "ImageLocalDetailActivity";
    public static final String EXTRA_IMAGE = "extra_image";
    private static final String IMAGES_KEY = "images";

    private ImagePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private RelativeLayout topBar;
    private LinearLayout leftButton;
    private TextView titleText;
    private Button doneButton;
    private RelativeLayout bottomBar;
    private LinearLayout checkLayout;
    private ImageView checkImage;

    /**
     * Shared with every page fragment and edited in place when the user ticks or unticks, so the
     * back result carries the updated checked flags.
     */
    private ArrayList<ChosenImage> images;
    /**
     * Kept in step with the pager by onPageSelected; the checkbox and done button act on the image
     * at this index.
     */
    private int currentPosition;
    private int maxCount;
    private int selectedCount;
    private boolean multiChoice=true;
    private boolean cropPicture=true;
    private String source="";
    /**
     * Starts true because the top bar is visible when the layout is first shown; toggleBars flips
     * it.
     */
    private boolean barsVisible = true;
    private  Activity activity;

    private LocalBroadcastManager broadcastManager;
    private static final  int RESULT_IMAGES_CHANGED=110;
    private static final  int RESULT_DONE=111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_local_detail_pager);

        activity=this;
        broadcastManager=LocalBroadcastManager.getInstance(activity);
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.action.hzzq.IMAGE_DETAIL_INIT_2");
        // Registered on the whole context rather than with broadcastManager, because the fragments
        // send the tap action with a plain sendBroadcast; it is unregistered in onDestroy.
        registerReceiver(receiver, intentFilter);

        // 获取参数
        Intent intent = getIntent();
        if(null != intent)
        {
            // The list, start index, limit, count, flags and source tag must be supplied by the
            // caller; the adapter size, title and first check icon are all read from this list.
            images = (ArrayList<ChosenImage>) intent.getSerializableExtra("Forum_imgs");
            currentPosition = intent.getIntExtra("list_position", 0);
            maxCount=intent.getIntExtra("max_lenght",0);
            selectedCount=intent.getIntExtra("img_count",0);
            multiChoice=intent.getBooleanExtra("choiseMore", true);
            cropPicture=intent.getBooleanExtra("cropPicture", true);
            source=intent.getStringExtra("from");
        }

        // 初始化布局
        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), images.size(),handler);
        viewPager = (ViewPager) findViewById(R.id.viewpager_image_local_pager);
        topBar = (RelativeLayout)findViewById(R.id.relativeLayout_image_local_layout);
        leftButton = (LinearLayout)findViewById(R.id.ib_image_local_left);
        titleText = (TextView)findViewById(R.id.textView_image_local_left);
        doneButton = (Button)findViewById(R.id.button_image_local_right);
        checkLayout = (LinearLayout)findViewById(R.id.linearLayout_image_local_bottom);
        checkImage = (ImageView)findViewById(R.id.imageView_image_local_bottom_check);
        bottomBar = (RelativeLayout)findViewById(R.id.relativeLayout_image_local_bottom);

        // The bottom checkbox bar is hidden only for a single pick without cropping, where ticking
        // is meaningless; INVISIBLE keeps its space in the layout.
        if(!cropPicture && !multiChoice)
        {
            bottomBar.setVisibility(View.INVISIBLE);
        }else {
            bottomBar.setVisibility(View.VISIBLE);

        }

        viewPager.setAdapter(pagerAdapter);
        // The page is selected before the change listener is attached, so onPageSelected does not
        // fire for the first page, and the title and check icon below are set by hand.
        viewPager.setCurrentItem(currentPosition);
        // set title
        titleText.setText((currentPosition+1 + "/"+images.size()));
        // set done button
        if(selectedCount == 0) {
            // With no selection the button reads plainly; otherwise it shows count over limit,
            // e.g. 2 chosen of 9 gives "完成(2/9)".
            doneButton.setText("完成");
        }else{
            doneButton.setText("完成("+selectedCount+"/"+maxCount+")");
        }
        // set check image
        if(images.get(currentPosition).isChecked()) {
            checkImage.setImageResource(R.drawable.checked);
        }else {
            checkImage.setImageResource(R.drawable.unchecked);
        }
        // pager listener
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            public void onPageSelected(int position) {
                currentPosition = position;
                Log.i("Icache","onPageSelected = "+position);
                // set title
                titleText.setText((position+1 + "/"+images.size()));
                // set check image
                if(images.get(position).isChecked()) {
                    checkImage.setImageResource(R.drawable.checked);
                }else {
                    checkImage.setImageResource(R.drawable.unchecked);
                }
            }

            public void onPageScrollStateChanged(int state) {

            }
        });
        // back button listener
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the edited list and count with code 110 so the caller can sync its own
                // selection; the back key below does the same.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("Forum_imgs",
                        (Serializable) images);
                bundle.putInt("img_count", selectedCount);
                intent.putExtras(bundle);
                setResult(RESULT_IMAGES_CHANGED, intent);
                finish();
            }
        });
        // check/unchecked listener
        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The source tag chooses how changes are reported: "localdetail" sends one add or
                // delete broadcast per image, while "browse" sends the whole checked subset. Any
                // other tag makes the click do nothing.
                if(source.equals("localdetail")){
                    // 判断当前图片是否被选取
                    if(images.get(currentPosition).isChecked())
                    {// 已经被选取,去掉
                        images.get(currentPosition).setChecked(false);
                        checkImage.setImageResource(R.drawable.unchecked);
                        selectedCount--;
                        if(selectedCount == 0) {
                            doneButton.setText("完成");
                        }else{
                            doneButton.setText("完成("+selectedCount+"/"+maxCount+")");
                        }
                        //发送广播，通知添加完成取消选中图片刷新界面
                        Intent intent = new Intent();
                        intent.setAction("choose_image_detail_delete");
                        // The ChosenImage object itself is sent under "path", so receivers get the
                        // whole object and not just a path string.
                        intent.putExtra("path", (Serializable) images.get(currentPosition));
                        broadcastManager.sendBroadcast(intent);

                    }else {// 还未被选取，显示到屏幕上
                        // The limit is checked before ticking, e.g. with a limit of 9 and 9
                        // already chosen the toast appears and nothing changes. With the default
                        // limit of 0, every tick is refused.
                        if(selectedCount >= maxCount) {
                            Toast.makeText(ImageLocalDetailActivity.this, "用户最多选择"+maxCount+"张图片", Toast.LENGTH_LONG).show();
                        }else {
                            images.get(currentPosition).setChecked(true);
                            checkImage.setImageResource(R.drawable.checked);
                            selectedCount++;
                            doneButton.setText("完成("+selectedCount+"/"+maxCount+")");

                            //发送广播，通知添加完成选中图片刷新界面
                            Intent intent = new Intent();
                            intent.setAction("choose_image_detail_add");
                            intent.putExtra("path", (Serializable) images.get(currentPosition));
                            broadcastManager.sendBroadcast(intent);

                        }
                    }
                }else if(source.equals("browse")){
                    // 判断当前图片是否被选取
                    if(images.get(currentPosition).isChecked())
                    {// 已经被选取,去掉
                        images.get(currentPosition).setChecked(false);
                        checkImage.setImageResource(R.drawable.unchecked);
                        selectedCount--;
                        if(selectedCount == 0) {
                            doneButton.setText("完成");
                        }else{
                            doneButton.setText("完成("+selectedCount+"/"+maxCount+")");
                        }
                    }else {// 还未被选取，显示到屏幕上
                        if(selectedCount >= maxCount) {
                            Toast.makeText(ImageLocalDetailActivity.this, "用户最多选择"+maxCount+"张图片", Toast.LENGTH_LONG).show();
                            // Returning here skips the full-list broadcast below, since nothing
                            // changed.
                            return;
                        }else {
                            images.get(currentPosition).setChecked(true);
                            checkImage.setImageResource(R.drawable.checked);
                            selectedCount++;
                            doneButton.setText("完成("+selectedCount+"/"+maxCount+")");
                        }
                    }
                    //发送广播，通知添加完成选中图片刷新界面
                    ArrayList<ChosenImage> temp=new ArrayList<>();
                    for(int i=0;i<images.size();i++){
                        if(images.get(i).isChecked()){
                            temp.add(images.get(i));
                        }
                    }
                    Intent intent = new Intent();
                    intent.setAction("choose_image_detail_all");
                    intent.putExtra("path", temp);
                    broadcastManager.sendBroadcast(intent);
                }
            }
        });
        // done button listener
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When ticking is enabled and nothing is ticked, or when it is a single pick
                // without cropping, the image on screen is sent as an add so finishing still
                // yields a choice. Otherwise the earlier add broadcasts already carry the
                // selection.
                if(cropPicture || multiChoice)
                {
                    if(selectedCount == 0)
                    {
                        Intent intent = new Intent();
                        intent.setAction("choose_image_detail_add");
                        intent.putExtra("path", (Serializable) images.get(currentPosition));
                        broadcastManager.sendBroadcast(intent);
                    }
                }else {
                    Intent intent = new Intent();
                    intent.setAction("choose_image_detail_add");
                    intent.putExtra("path", (Serializable) images.get(currentPosition));
                    broadcastManager.sendBroadcast(intent);

                }
                Intent intent = new Intent();
                // The result carries no data; the selection reaches listeners only through the
                // broadcasts.
                setResult(RESULT_DONE, intent);
                finish();

            }

        });

    }

    /**
     * Turns a page tap from any fragment into message 291 on the handler, which toggles the bar.
     */
    private BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("com.action.hzzq.IMAGE_DETAIL_INIT_2".equals(intent.getAction())) {

                handler.sendEmptyMessage(291);
            }

        }
    };

    /**
     * Built during activity construction, so it binds to the main thread's looper and toggleBars
     * runs on the UI thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // 291: a photo was tapped, show or hide the top bar
                case 291:
                    toggleBars();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same result as the top-left button, so both ways out report the edited list.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("Forum_imgs",
                    (Serializable) images);
            bundle.putInt("img_count", selectedCount);
            intent.putExtras(bundle);
            setResult(RESULT_IMAGES_CHANGED, intent);
            finish();
        }
        return false;
    }
    /**
     * Only the top bar is toggled; the bottom checkbox bar keeps the visibility chosen in
     * onCreate.
     */
    private void toggleBars() {
        if (barsVisible) {
            barsVisible = false;
            topBar.setVisibility(View.GONE);
        } else {
            barsVisible = true;
            topBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);

    }

    /**
     * Pages are fragments that the state adapter drops when off screen and rebuilds through
     * getItem.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private Handler handler;
        public ImagePagerAdapter(FragmentManager fragmentManager, int size,Handler handler) {
            super(fragmentManager);
            this.count=size;
            this.handler=handler;

        }

        /**
         * Fixed at construction from the list size, so the pager does not follow later changes in
         * the list's length.
         */
        private final int count;

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets the shared list and its own index, and loads the image at that index.
            return ImageLocalDetailFragment.newInstance(position,images);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

        }
    }
}
