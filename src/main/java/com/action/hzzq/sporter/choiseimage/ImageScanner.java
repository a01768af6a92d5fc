/*
 * Reads the paths of images in the device's external media store, highest id first, and groups
 * them by the name of the folder that directly holds each file. groupByFolder runs the query once
 * and collects the distinct folder names in sorted order. It then fills each group with the
 * matching paths, keeping query order. getExifRotation separately turns a file's EXIF orientation
 * tag into a rotation in degrees.
 */
package com.action.hzzq.sporter.choiseimage;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ImageScanner {
    private Context context;

    public ImageScanner(Context Context){

        this.context=Context;
    }
    public ArrayList<String> queryImagePaths(){
        // The intent only carries the external images URI, which getData returns for the query.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Uri data=intent.getData();
        //用来存储所有图片路径
        ArrayList<String> imagePaths = new ArrayList<String>();

        // The loop reads the path by index 0, so DATA has to stay the first column.
        String[] proj = {MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID};
        //获取全部图片
        Cursor mCursor = context.getContentResolver().query(data, proj, null,  null,
                MediaStore.Images.Media._ID + " DESC");

        while (mCursor.moveToNext()) {
            String path = mCursor.getString(0);
            // Rows with no stored path are skipped.
            if (path == null) {
                continue;
            }
            File file=new File(path);
            imagePaths.add(file.getAbsolutePath());
        }

        mCursor.close();//关闭游标
        return imagePaths;
    }
    public List<FileTraversal> groupByFolder(){
        List<FileTraversal> fileTraversals=new ArrayList<>();
        final List<String> imagePaths = queryImagePaths();//获取所有的图片路径
        List<String> folderPaths=new ArrayList<>();
        if(imagePaths != null){
            // The TreeSet drops duplicate folder names and keeps them in String order, so groups
            // come out sorted by name.
            Set<String> sets = new TreeSet<>();
            for (int i=0;i<imagePaths.size();i++){
                folderPaths.add(getParentFolder(imagePaths.get(i)));
            }
            for (int i=0;i<folderPaths.size();i++){
                sets.add(folderPaths.get(i));
            }
            //转换成数组
            String[] dirPaths = sets.toArray(new String[]{});
            for(int i=0;i<dirPaths.length;i++){
                String dirPath=dirPaths[i];
                FileTraversal fileTraversal=new FileTraversal();
                fileTraversal.filePath=dirPath;
                fileTraversals.add(fileTraversal);
            }
            // Each group scans every path, so the work grows as groups times images; a path whose
            // parent name matches joins that group, keeping the newest-first query order.
            for(int i=0;i<fileTraversals.size();i++){
                for (int j=0;j<imagePaths.size();j++){
                    String path=imagePaths.get(j);
                    if(fileTraversals.get(i).filePath.equals(getParentFolder(path))){
                        fileTraversals.get(i).filePaths.add(imagePaths.get(j));
                    }
                }
            }
        }
        return fileTraversals;
    }
    /**
     * Only the 90, 180 and 270 degree tags map to a rotation; normal, flipped, transposed or
     * missing tags and unreadable files all give 0.
     */
    public  int getExifRotation(String imageUrl) {
        try {
            ExifInterface exifInterface = new ExifInterface(imageUrl);
            // We only recognize a subset of orientation tag values.
            switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // Return if we cannot extract the orientation.
            e.printStackTrace();
            return 0;
        }
    }
    /**
     * Returns the second-to-last '/'-separated segment, which is the parent folder's name rather
     * than its full path; for /sdcard/DCIM/Camera/a.jpg that is Camera.
     */
    public String getParentFolder(String path){
        String[] array = path.split("/");
        if(array != null)
            return array[array.length - 2];
        return null;
    }
}
