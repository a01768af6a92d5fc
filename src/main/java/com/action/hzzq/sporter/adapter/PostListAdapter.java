/*
 * Binds forum posts into list rows and handles each row's actions: liking, opening the post
 * details, opening the author's profile, viewing images and, for leaders, deleting. getView fills
 * a cached PostViewHolder and attaches click listeners that capture the row position. Like and
 * delete clicks go through sendLikeRequest and deletePost, which post signed requests through
 * RequestManager. A like updates postList, the row and the stored PostInfo at once, without
 * waiting for the reply. A deletion changes them only after the server reports success. The shared
 * fields loginUser and deletePosition are rewritten by the click handlers and read by the response
 * listeners.
 */
package com.action.hzzq.sporter.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.AllPostDetialsActivity;
import com.action.hzzq.sporter.activity.LoginActivity;
import com.action.hzzq.sporter.activity.SearchFriendsMessageActivity;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.greendao.PostInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.manager.PostInfoManager;
import com.action.hzzq.sporter.model.AllPostInfo;
import com.action.hzzq.sporter.view.MessageDialogHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.roger.quickviewpage.ImageDetailActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class PostListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater; 
    private ArrayList<AllPostInfo> postList;
    /**
     * Reassigned from LoginUserInfoManager on each click and in both request methods, so a login
     * made after the adapter was built is picked up.
     */
    private LoginUserInfo loginUser;
    /**
     * Passed with the user guid to PostInfoManager to find a post's stored record, and forwarded
     * to the details screen.
     */
    private String forumType = "";
    /**
     * Flag strings forwarded to the details screen; isLeader equal to "1" shows the delete icon on
     * every row.
     */
    private String isMember;
    private String isLeader;
    
    /**
     * Row chosen for deletion, set in the confirm handler just before deletePost and read by
     * deleteListener to remove that row; stays -1 until a deletion is confirmed.
     */
    private int deletePosition = -1;
    
    
	public PostListAdapter(Context context, ArrayList<AllPostInfo> list, LoginUserInfo loginUser, String isMember, String isLeader, String forum_type){
		this.isMember = isMember;
		this.isLeader = isLeader;
		this.context = context;
		inflater = LayoutInflater.from(context);
		postList = new ArrayList<AllPostInfo>();
		// The adapter keeps the caller's list itself, so a removal after a deletion changes that
		// list too.
		postList = list;
		this.loginUser = loginUser;
		this.forumType = forum_type;
    }
    
    @Override
    public int getCount() {
        return postList.size();
    }

    @Override
    public Object getItem(int position) {
        return postList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
 
    
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {   
        
        PostViewHolder viewHolder = null;     
        
        if (convertView == null) {
            // Inflating against parent without attaching keeps the row's XML layout params.
            convertView = LayoutInflater.from(context).inflate(R.layout.act_all_post_item, parent, false); 
        	viewHolder = new PostViewHolder();
        	
            viewHolder.usernameText = (TextView) convertView.findViewById(R.id.textView_post_item_username);
            viewHolder.postDateText = (TextView) convertView.findViewById(R.id.textView_post_item_postdate);
            viewHolder.userImage = (SimpleDraweeView) convertView.findViewById(R.id.imageView_post_item_userimage);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.textView_post_item_postcontent);
            viewHolder.imageGrid = (GridView) convertView.findViewById(R.id.gridView_post_item_postimage);
            viewHolder.likeIcon = (ImageView) convertView.findViewById(R.id.imageView_post_item_like);
            viewHolder.likeCountText = (TextView) convertView.findViewById(R.id.textView_post_item_like_num);
            viewHolder.followCountText = (TextView) convertView.findViewById(R.id.textView_post_item_follow_num);
            viewHolder.followUser1Text = (TextView) convertView.findViewById(R.id.textView_post_item_follow_username01);
            viewHolder.followDate1Text = (TextView) convertView.findViewById(R.id.textView_post_item_follow_date01);
            viewHolder.followContent1Text = (TextView) convertView.findViewById(R.id.textView_post_item_follow_content01);
            viewHolder.followUser2Text = (TextView) convertView.findViewById(R.id.textView_post_item_follow_username02);
            viewHolder.followDate2Text = (TextView) convertView.findViewById(R.id.textView_post_item_follow_date02);
            viewHolder.followContent2Text = (TextView) convertView.findViewById(R.id.textView_post_item_follow_content02);
            viewHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.imageView_post_item_delete);
            viewHolder.followLayout1 = (LinearLayout) convertView.findViewById(R.id.linearLayout_post_item_follow_layout01);
            viewHolder.followLayout2 = (LinearLayout) convertView.findViewById(R.id.linearLayout_post_item_follow_layout02);
            viewHolder.followLayout3 = (LinearLayout) convertView.findViewById(R.id.linearLayout_post_item_follow_layout03);
            viewHolder.likeClick = (LinearLayout) convertView.findViewById(R.id.linearLayout_post_item_like_click);
            viewHolder.userBackground = (LinearLayout) convertView.findViewById(R.id.linearLayout_post_item_user_background);
            viewHolder.followClick = (LinearLayout) convertView.findViewById(R.id.linearLayout_post_item_follow_click);
            viewHolder.moreRepliesText = (TextView) convertView.findViewById(R.id.textView_post_item_follow_more);
            
            // The holder stored as the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
           viewHolder = (PostViewHolder) convertView.getTag();
        }
        
        // Every field below is rebound on each call, because a recycled row still shows the
        // previous post.
        viewHolder.usernameText.setText(postList.get(position).getNick_name());
        viewHolder.postDateText.setText(postList.get(position).getForum_dtime());
        viewHolder.userImage.setImageURI(Uri.parse(postList.get(position).getUser_logo() + "?imageView2/2/w/100/h/100"));
        viewHolder.contentText.setText(postList.get(position).getForum_content());
        
        //帖子图片
        if (postList.get(position).getForum_imgs().size() != 0) {
            viewHolder.imageGrid.setVisibility(View.VISIBLE);
            // A new PostImageAdapter is made on each bind, since the grid may belong to a recycled
            // row.
            PostImageAdapter imageAdapter = new PostImageAdapter(context, postList.get(position).getForum_imgs());
            viewHolder.imageGrid.setAdapter(imageAdapter);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.imageGrid.getLayoutParams();
            // Grid rows of three: the image count divided by 3, rounded up. Four images give 4 % 3
            // = 1, so 4 / 3 + 1 = 2 rows and a height of 95 * 2 = 190 dp; three images give one
            // row of 95 dp.
            int gridNumX = (postList.get(position).getForum_imgs().size()) % 3 == 0 ? (postList.get(position).getForum_imgs().size()) / 3 : (postList.get(position).getForum_imgs().size()) / 3 + 1; 
            layoutParams.height = AppUtils.dpToPx(context, 95 * gridNumX);
            // The fixed width of 285 dp equals three columns of 95 dp.
            layoutParams.width = AppUtils.dpToPx(context, 285);
            viewHolder.imageGrid.setLayoutParams(layoutParams);

            viewHolder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                    // arg2 is the tapped cell's index in getForum_imgs, so the viewer gets both
                    // the whole list and that index.
                    Intent intent4 = new Intent(context, ImageDetailActivity.class);
                    intent4.putExtra("Forum_imgs", postList.get(position).getForum_imgs());
                    intent4.putExtra("list_position", arg2);
                    context.startActivity(intent4);
                    
                }
                
            });
        } else {
        	 // GONE rather than INVISIBLE, so a post without images takes no space.
        	 viewHolder.imageGrid.setVisibility(View.GONE);
        }
        
        // The flag is the same for all rows, so either every row shows the delete icon or none
        // does.
        if (isLeader.equals("1")){
        	 viewHolder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
        	 viewHolder.deleteIcon.setVisibility(View.GONE);
        }
         
        // The icon reflects the stored is_liked flag, where "1" means liked.
        if (postList.get(position).getIs_liked().equals("1")) {
        	viewHolder.likeIcon.setImageResource(R.drawable.teaminterface_calendar_icon_praise02);
        } else {
        	viewHolder.likeIcon.setImageResource(R.drawable.teaminterface_calendar_icon_praise01);
        }

        viewHolder.likeCountText.setText(postList.get(position).getLikes_num());
        viewHolder.followCountText.setText(postList.get(position).getForum_follows_num());
        // The total reply count arrives as a string; a value that is not a whole number throws
        // NumberFormatException here.
        final int followCount = Integer.parseInt(postList.get(position).getForum_follows_num());
        
        // Choosing the reply preview. With no replies, all three reply areas are hidden. With one,
        // only the first is shown. With two shown and a total of exactly 2, both are shown. With
        // at least two shown and a total above 2, the third area also appears with the count of
        // the rest; for example, 2 shown of 5 in total gives 5 - 2 = 3.
        if (postList.get(position).getFollow_array().size() == 0) {
        	 viewHolder.followLayout1.setVisibility(View.GONE);
             viewHolder.followLayout2.setVisibility(View.GONE);
             viewHolder.followLayout3.setVisibility(View.GONE);
        } else if(postList.get(position).getFollow_array().size() == 1)  {
        	
            viewHolder.followLayout1.setVisibility(View.VISIBLE);
            viewHolder.followLayout2.setVisibility(View.GONE);
            viewHolder.followLayout3.setVisibility(View.GONE);
            // A full-width colon follows the replier's nick name.
            viewHolder.followUser1Text.setText(postList.get(position).getFollow_array().get(0).getNick_name() + "：");
            viewHolder.followDate1Text.setText(postList.get(position).getFollow_array().get(0).getForum_follow_dtime());
            viewHolder.followContent1Text.setText(postList.get(position).getFollow_array().get(0).getForum_follow_content());
        } else if ((postList.get(position).getFollow_array().size() == 2) && followCount == 2){
        	 viewHolder.followLayout1.setVisibility(View.VISIBLE);
             viewHolder.followLayout2.setVisibility(View.VISIBLE);
             viewHolder.followLayout3.setVisibility(View.GONE);
             viewHolder.followUser1Text.setText(postList.get(position).getFollow_array().get(0).getNick_name() + "：");
             viewHolder.followDate1Text.setText(postList.get(position).getFollow_array().get(0).getForum_follow_dtime());
             viewHolder.followContent1Text.setText(postList.get(position).getFollow_array().get(0).getForum_follow_content());
             viewHolder.followUser2Text.setText(postList.get(position).getFollow_array().get(1).getNick_name() + "：");
             viewHolder.followDate2Text.setText(postList.get(position).getFollow_array().get(1).getForum_follow_dtime());
             viewHolder.followContent2Text.setText(postList.get(position).getFollow_array().get(1).getForum_follow_content());
        } else if (postList.get(position).getFollow_array().size() >= 2 && followCount > 2){
        	viewHolder.followLayout1.setVisibility(View.VISIBLE);
            viewHolder.followLayout2.setVisibility(View.VISIBLE);
            viewHolder.followLayout3.setVisibility(View.VISIBLE);
            viewHolder.followUser1Text.setText(postList.get(position).getFollow_array().get(0).getNick_name() + "：");
            viewHolder.followDate1Text.setText(postList.get(position).getFollow_array().get(0).getForum_follow_dtime());
            viewHolder.followContent1Text.setText(postList.get(position).getFollow_array().get(0).getForum_follow_content());
            viewHolder.followUser2Text.setText(postList.get(position).getFollow_array().get(1).getNick_name() + "：");
            viewHolder.followDate2Text.setText(postList.get(position).getFollow_array().get(1).getForum_follow_dtime());
            viewHolder.followContent2Text.setText(postList.get(position).getFollow_array().get(1).getForum_follow_content());
            // The third area reports how many replies lie beyond the two previewed, followCount -
            // 2.
            viewHolder.moreRepliesText.setText("更多" + (followCount - 2) +"条回复..");
        }
     
        
        // Final copy of the holder, so the listener can update this row's icon and count.
        final PostViewHolder holder = viewHolder;
        viewHolder.likeClick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            	
            	// Reloaded on each tap so that a login made since the list was shown counts; an
            	// empty user guid means no one is logged in.
            	loginUser = LoginUserInfoManager.getInstance(context).getLatestLogin();
        		if (!TextUtils.isEmpty(loginUser.getUser_guid())) {
                
            	
                if (postList.get(position).getIs_liked().equals("1")) {
                    sendLikeRequest("cancel", postList.get(position).getForum_id());
                    holder.likeIcon.setImageResource(R.drawable.teaminterface_calendar_icon_praise01);
                    postList.get(position).setIs_liked("0");
                    // The count is kept as a string, so it is parsed, changed and written back;
                    // "7" becomes "6" here, or "8" in the like branch.
                    postList.get(position).setLikes_num(String.valueOf(Integer.parseInt(postList.get(position).getLikes_num()) - 1));
                    holder.likeCountText.setText(postList.get(position).getLikes_num());
                    // The stored record is found by user guid, forum type and forum id, so it
                    // matches the list entry just changed.
                    PostInfo info = PostInfoManager.getInstance(context).findByForumId(loginUser.getUser_guid(), forumType,postList.get(position).getForum_id());
                    info.setIs_liked(postList.get(position).getIs_liked());
                    info.setLikes_num(postList.get(position).getLikes_num());
					PostInfoManager.getInstance(context).update(info);

                } else {
                    sendLikeRequest("likes", postList.get(position).getForum_id());
                    holder.likeIcon.setImageResource(R.drawable.teaminterface_calendar_icon_praise02);
                    postList.get(position).setIs_liked("1");
                    postList.get(position).setLikes_num(String.valueOf(Integer.parseInt(postList.get(position).getLikes_num()) + 1));
                    holder.likeCountText.setText(postList.get(position).getLikes_num());

                    PostInfo info = PostInfoManager.getInstance(context).findByForumId(loginUser.getUser_guid(),forumType, postList.get(position).getForum_id());
                    info.setIs_liked(postList.get(position).getIs_liked());
                    info.setLikes_num(postList.get(position).getLikes_num());
					PostInfoManager.getInstance(context).update(info);
                }
              
				} else {
					
		            // Not logged in: a dialog whose positive button opens LoginActivity and then
		            // closes itself.
		            final MessageDialogHelper messageDialog = new MessageDialogHelper(context);
		            messageDialog.setPositiveListener(new DialogInterface.OnClickListener(){
		                @Override
		                public void onClick(DialogInterface arg0, int arg1) {
		                    Intent loginIntent = new Intent(context, LoginActivity.class);
		                    context.startActivity(loginIntent);
		                    arg0.cancel();
		                }
		            });
		            messageDialog.show(context.getResources().getString(R.string.dialog_login_text));
				}
            }
            
        });
        
        
        
        
        // Opens AllPostDetialsActivity with both flags, the forum type, the row position as a
        // string and the post itself, cast to Serializable for the extra.
        viewHolder.followClick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            	loginUser = LoginUserInfoManager.getInstance(context).getLatestLogin();
        		if (!TextUtils.isEmpty(loginUser.getUser_guid())) {
            	Intent intent = new Intent(context, AllPostDetialsActivity.class);
            	intent.putExtra("is_member", isMember);
            	intent.putExtra("is_leader", isLeader);
                intent.putExtra("position", String.valueOf(position));
                intent.putExtra("info", (Serializable) postList.get(position));
                intent.putExtra("forum_type", forumType);
                context.startActivity(intent);
        		} else {
        			
		            final MessageDialogHelper messageDialog = new MessageDialogHelper(context);
		            messageDialog.setPositiveListener(new DialogInterface.OnClickListener(){
		                @Override
		                public void onClick(DialogInterface arg0, int arg1) {
		                    Intent loginIntent = new Intent(context, LoginActivity.class);
		                    context.startActivity(loginIntent);
		                    arg0.cancel();
		                }
		            });
		            messageDialog.show(context.getResources().getString(R.string.dialog_login_text));
        		}
            }
            
        });
        
        // Tapping the author area only prompts for login when no one is logged in; otherwise it
        // does nothing.
        viewHolder.userBackground.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            	loginUser = LoginUserInfoManager.getInstance(context).getLatestLogin();
        		if (TextUtils.isEmpty(loginUser.getUser_guid())) {
        			final MessageDialogHelper messageDialog = new MessageDialogHelper(context);
                    messageDialog.setPositiveListener(new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent loginIntent = new Intent(context, LoginActivity.class);
                            context.startActivity(loginIntent);
                            arg0.cancel();
                        }
                    });
                    messageDialog.show(context.getResources().getString(R.string.dialog_login_text));
        		}
            }
            
        });
        
        // Deletion asks for confirmation first; only the positive button records the position and
        // sends the request.
        viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
							
								final MessageDialogHelper messageDialog = new MessageDialogHelper(context);
				        		messageDialog.setPositiveListener(new DialogInterface.OnClickListener(){
				        		    @Override
				        		    public void onClick(DialogInterface arg0, int arg1) {
				        		    	
				        		    	// Recorded before the request so that deleteListener knows
				        		    	// which row to remove.
				        		    	deletePosition = position;
				        		    	deletePost(postList.get(position).getForum_id());
				        		    		        		    	
				        		    }
				        		});
				        		messageDialog.show(context.getResources().getString(R.string.dialog_delete_actionpost_text));
								
				      
				         
            }
            
        });
        
        // Opens the same details screen as the reply count area, from the third reply area.
        viewHolder.followLayout3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            	loginUser = LoginUserInfoManager.getInstance(context).getLatestLogin();
        		if (!TextUtils.isEmpty(loginUser.getUser_guid())) {
            	Intent intent = new Intent(context, AllPostDetialsActivity.class);
            	intent.putExtra("is_member", isMember);
            	intent.putExtra("is_leader", isLeader);
            	intent.putExtra("position", String.valueOf(position));
                intent.putExtra("forum_type", forumType);
                intent.putExtra("info", (Serializable) postList.get(position));
                context.startActivity(intent);
        		} else {
        			
		            final MessageDialogHelper messageDialog = new MessageDialogHelper(context);
		            messageDialog.setPositiveListener(new DialogInterface.OnClickListener(){
		                @Override
		                public void onClick(DialogInterface arg0, int arg1) {
		                    Intent loginIntent = new Intent(context, LoginActivity.class);
		                    context.startActivity(loginIntent);
		                    arg0.cancel();
		                }
		            });
		            messageDialog.show(context.getResources().getString(R.string.dialog_login_text));
        		}
            }
            
        });
        
        // The avatar opens SearchFriendsMessageActivity for the post author's user guid, or
        // prompts for login when no one is logged in.
        viewHolder.userImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            	loginUser = LoginUserInfoManager.getInstance(context).getLatestLogin();
        		if (TextUtils.isEmpty(loginUser.getUser_guid())) {
	        			final MessageDialogHelper messageDialog = new MessageDialogHelper(context);
	                    messageDialog.setPositiveListener(new DialogInterface.OnClickListener(){
	                        @Override
	                        public void onClick(DialogInterface arg0, int arg1) {
	                            Intent loginIntent = new Intent(context, LoginActivity.class);
	                            context.startActivity(loginIntent);
	                            arg0.cancel();
	                        }
	                    });
	                    messageDialog.show(context.getResources().getString(R.string.dialog_login_text));
        		}else{
        				Intent intent = new Intent(context, SearchFriendsMessageActivity.class);
        				intent.putExtra("user_id", postList.get(position).getUser_guid());
        				context.startActivity(intent);
        		}
            }
            
        });
        
        return convertView;
    }
    
    /**
     * Caches a row's child views; the fields are public so that getView fills them directly after
     * inflating.
     */
    public class PostViewHolder {
    	 public TextView usernameText;
         public TextView postDateText;
         public SimpleDraweeView userImage;
         public TextView contentText;  
         public GridView imageGrid;
         public ImageView likeIcon;
         public TextView likeCountText;
       
         public TextView followCountText;
         public TextView followUser1Text;
         public TextView followDate1Text;
         public TextView followContent1Text;
         public TextView followUser2Text;
         public TextView followDate2Text;
         public TextView followContent2Text;
         public ImageView deleteIcon;
         public LinearLayout followLayout1;
         public LinearLayout followLayout2;
         public LinearLayout followLayout3;
         public LinearLayout userBackground;
         public TextView moreRepliesText;
         public LinearLayout likeClick;
         public LinearLayout followClick;
    }
      
   
    
    /**
     * Builds the forum_delete request from the action code, the user guid, the forum id, a compact
     * timestamp and a token, then posts it to FORUM_URL with the delete listeners.
     */
    private void deletePost(final String forum_id){
		
    	loginUser = LoginUserInfoManager.getInstance(context).getLatestLogin();
    	HashMap<String, String> params = new HashMap<String, String>();

	    params.put("actioncode", "forum_delete");
	    params.put("user_guid", loginUser.getUser_guid());
	    params.put("forum_id", forum_id);
	    
        
        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);

        // The token is computed by SignUtil from the same timestamp value that is sent, together
        // with the user guid.
        String scrambledKey = SignUtil.scrambleKey(timestamp);
        String token = SignUtil.signWithSalt(scrambledKey, loginUser.getUser_guid());
        params.put("token", token);
        RequestManager.getInstance(context).postJson(params, ApiConstants.FORUM_URL, deleteListener, deleteErrorListener);
        
    }
    
    /**
     * On success, removes the stored record and the list entry at deletePosition, then refreshes
     * the list; on failure, shows the server's error code and message.
     */
    Response.Listener<JSONObject> deleteListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonObject) {
        	
            ApiResponse response = new ApiResponse(jsonObject);
            if (response.isSuccess()) {
            	// Reads the forum id before the entry is removed, because remove shifts later
            	// entries down; loginUser is the value deletePost last set.
            	PostInfoManager.getInstance(context).deleteByForumId(loginUser.getUser_guid(), forumType, postList.get(deletePosition).getForum_id());
            	postList.remove(deletePosition);
            	notifyDataSetChanged();
            } else {
                AppUtils.showToast(context, response.getErrorCode(), response.getErrorMessage());
            }
        }
    };
    
    /**
     * A Volley failure shows a toast with an empty code and the error's message, and leaves the
     * list unchanged.
     */
    Response.ErrorListener deleteErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {

            AppUtils.showToast(context, "", volleyError.getMessage());
        }
    };
    
    
    private void sendLikeRequest(String todo, final String forum_id){
		
    	loginUser = LoginUserInfoManager.getInstance(context).getLatestLogin();
        

        HashMap<String, String> params = new HashMap<String, String>();

	    params.put("actioncode", "forum_likes");
	    params.put("user_guid", loginUser.getUser_guid());
	    params.put("forum_id", forum_id);
	    params.put("todo", todo);
        
        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);

        String scrambledKey = SignUtil.scrambleKey(timestamp);
        String token = SignUtil.signWithSalt(scrambledKey, loginUser.getUser_guid());
        params.put("token", token);
       

        RequestManager.getInstance(context).postJson(params, ApiConstants.FORUM_URL, likeListener, likeErrorListener);
        
    }
    
 
    /**
     * Only failures are reported; on success the row and the stored record already hold the new
     * state.
     */
    Response.Listener<JSONObject> likeListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonObject) {
            ApiResponse response = new ApiResponse(jsonObject);
            if (!response.isSuccess()) {
                AppUtils.showToast(context, response.getErrorCode(), response.getErrorMessage());
            }
        }
    };
    
    
    /**
     * Transport errors show a toast with an empty code and the error's message.
     */
    Response.ErrorListener likeErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {

            AppUtils.showToast(context, "", volleyError.getMessage());
        }
    };
   

}
