/*
 * Binds a list of ChosenImage entries to square grid cells, loading each file through Fresco at
 * the cell size and showing a checked or unchecked badge that follows the entry's flag. The
 * cropPicture and multiSelect flags passed to the constructor decide where taps go. A tap either
 * reaches the caller's OnItemClickListener with the cell's position and badge view, or opens
 * ImageLocalDetailActivity for a result. The adapter holds the caller's list object itself, so
 * changes made to that list show in the grid.
 */
package com.action.hzzq.sporter.choiseimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.action.hzzq.sporter.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ChosenImage> images;
    private OnItemClickListener itemClickListener;
    /**
     * Edge length used both for the cell's layout width and height and for the decode size passed
     * to Fresco; the constructor always replaces the zero default.
     */
    int thumbnailSize = 0;
    private boolean multiSelect=true;
    private boolean cropPicture=true;
    private int maxLength;
    private Activity activity;
    /**
     * Nothing in this class changes it except setImgCount; whatever value it holds at tap time is
     * sent to the detail activity as "img_count".
     */
    private int imgCount=0;
    public ImageGridAdapter(Activity activity, ArrayList<ChosenImage> images
            ,OnItemClickListener itemClickListener,int thumbnailSize,boolean multiSelect,boolean cropPicture,int maxLength) {
        // context and activity refer to the same object; the Activity type is kept because
        // startActivityForResult needs it.
        this.activity=activity;
        this.context=activity;
        this.images = images;
        this.thumbnailSize=thumbnailSize;
        this.multiSelect=multiSelect;
        this.cropPicture=cropPicture;
        this.itemClickListener=itemClickListener;
        this.maxLength=maxLength;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getImgCount(){
        return imgCount;
    }
    public void setImgCount(int imgCount){
        this.imgCount=imgCount;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflation, view lookup and sizing run only for a new cell; a recycled cell takes the
        // holder from its tag and keeps the size set when it was created.
        if (convertView ==null) {
            holder=new ViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.imgsitem,null);
            holder.imageView= (SimpleDraweeView) convertView.findViewById(R.id.imageView_imageitem_img);
            holder.checkView= (ImageView) convertView.findViewById(R.id.imageView_imageitem_check);
            // Resize the image to fit in the grid cell.
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
                p.height = thumbnailSize;
                p.width = thumbnailSize;
            holder.imageView.setLayoutParams(p);
            convertView.setTag(holder);
        }else {
            holder= (ViewHolder) convertView.getTag();
        }
        // ResizeOptions asks the pipeline to downsample each decoded image toward thumbnailSize by
        // thumbnailSize instead of keeping the full-size bitmap for a small cell.
        ResizeOptions resizeOptions = new ResizeOptions(thumbnailSize, thumbnailSize);
        ImageRequest request =
                ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://com.action.hzzq.sporter/"+images.get(position)
                        .getPath()))
                        .setResizeOptions(resizeOptions)
                        .build();

        // Passing the cell's previous controller lets Fresco reuse it when a recycled cell is
        // bound to a new position.
        AbstractDraweeController controller =
                Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setOldController(holder.imageView.getController())
                        .setAutoPlayAnimations(true)
                        .build();
        holder.imageView.setController(controller);
        // The badge is set on every bind because a recycled cell still shows the state of the
        // position it held before.
        if(images.get(position).isChecked()){
            holder.checkView.setImageResource(R.drawable.checked);
        }else{
            holder.checkView.setImageResource(R.drawable.unchecked);
        }
        // Three modes. With crop and single selection, the badge is hidden and a tap anywhere on
        // the cell goes to the listener. With crop and multi-select, this method attaches no
        // listeners. Without crop, a tap on the badge goes to the listener and a tap on the image
        // opens the detail screen.
        if(cropPicture){
            if(!multiSelect){
                holder.checkView.setVisibility(View.GONE);
                convertView.setOnClickListener(new CheckClickListener(position,holder.checkView));
            }
        }else{
            holder.checkView.setOnClickListener(new CheckClickListener(position,holder.checkView));
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Any reader of these extras must use these exact key strings, including
                    // "max_lenght"; the result for request code 0 comes back to the hosting
                    // activity's onActivityResult.
                    Intent intent = new Intent(context, ImageLocalDetailActivity.class);
                    intent.putExtra("Forum_imgs", images);
                    intent.putExtra("list_position", position);
                    intent.putExtra("max_lenght", maxLength);
                    intent.putExtra("img_count", imgCount);
                    intent.putExtra("choiseMore", multiSelect);
                    intent.putExtra("cropPicture", cropPicture);
                    intent.putExtra("from", "localdetail");
                    activity.startActivityForResult(intent, 0);
                }
            });
        }
        return convertView;
    }
    class ViewHolder {
        SimpleDraweeView imageView;
        ImageView checkView;
    }
    /**
     * Captures the position and badge view at bind time and passes them, along with the tapped
     * view, to the OnItemClickListener; it does nothing when the list or the listener is null.
     */
    class CheckClickListener implements  View.OnClickListener{
        int position;
        ImageView checkView;
        public CheckClickListener(int position ,ImageView checkView){
            this.position=position;
            this.checkView=checkView;
        }
        @Override
        public void onClick(View v) {
            if(images == null || itemClickListener == null)
                return;
            itemClickListener.onItemClick(v,position,checkView);
        }
    }
    public static interface OnItemClickListener {
        public void onItemClick(View view, int postion, ImageView selectView);
    }
}
