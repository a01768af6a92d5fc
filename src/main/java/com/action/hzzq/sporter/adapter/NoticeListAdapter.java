/*
 * Shows a list of activity notices, each row split into a date part, a time part and the content,
 * with an optional delete button. Deleting asks for confirmation, then posts a signed delete
 * request through RequestManager. When the server answers, the notice is found again by its id; on
 * success it is removed from the local notice store, from the list and from the screen. When the
 * last notice is removed, a local broadcast tells listeners that the list is now empty.
 */
package com.action.hzzq.sporter.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.ActionNoticeInfo;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.ActionNoticeInfoManager;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.view.MessageDialogHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 约战公告ListView的Adapter
 * 
 */
public class NoticeListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Held by reference and not copied; a successful delete removes the row from this same list,
	 * so the caller's list loses it too.
	 */
	private List<ActionNoticeInfo> notices;
	/**
	 * Fixed for the adapter's lifetime; it decides both whether the delete button is shown and
	 * whether tapping it does anything.
	 */
	private boolean deletable;
	/**
	 * Set when a deletion is confirmed, and set again from the notice id when the server answers,
	 * just before the answer is handled.
	 */
	private int selectedPosition;

	public NoticeListAdapter(Context context, List<ActionNoticeInfo> notices,
			boolean deletable) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.notices = notices;
		this.deletable = deletable;
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public Object getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh holder is made on every call but is kept only when a new row is inflated; reused
		// rows replace it with the holder from their tag.
		NoticeViewHolder noticeViewHolder = new NoticeViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.act_action_messagenotifcation_item, parent, false);
			noticeViewHolder.titleView = (TextView) convertView
					.findViewById(R.id.textView_action_message_notification_data);
			noticeViewHolder.timeView = (TextView) convertView
					.findViewById(R.id.textView_action_message_notification_time);
			noticeViewHolder.contentView = (TextView) convertView
					.findViewById(R.id.textView_action_message_notification_notice);
			noticeViewHolder.deleteButton = (ImageView) convertView
					.findViewById(R.id.imageView_action_message_notification_delete);
			convertView.setTag(noticeViewHolder);
		} else {
			noticeViewHolder = (NoticeViewHolder) convertView.getTag();
		}
		noticeViewHolder.contentView.setText(notices.get(position)
				.getNotice_content());
		// notice_time must contain a space: the text before the first space goes to the title view
		// and the next piece to the time view, so "A B" shows "A" and "B". A value with no space
		// leaves time[1] out of range.
		String[] time = notices.get(position).getNotice_time().split(" ");
		noticeViewHolder.titleView.setText(time[0]);
		noticeViewHolder.timeView.setText(time[1]);
		if (deletable) {
			noticeViewHolder.deleteButton.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the button's space in the row layout.
			noticeViewHolder.deleteButton.setVisibility(View.INVISIBLE);
		}
		// The listener is set again on every bind, so a reused row's button always acts on its
		// current position rather than the one it had before.
		noticeViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checked again here because the listener is attached even when the button is
				// hidden.
				if (deletable) {
					final MessageDialogHelper m = new MessageDialogHelper(
							context);
					m.setPositiveListener(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteNotice(String.valueOf(notices.get(position)
									.getNotice_id()));
							// Recorded after the request is sent. Volley delivers the response on
							// the main thread later, which sets it again from the notice id.
							selectedPosition = position;
							dialog.cancel();
						}
					});
					m.show("确定删除公告吗？");
				}
			}
		});
		return convertView;
	}

	/**
	 * Builds the request parameters: action code, user guid, notice id, a compact timestamp, and a
	 * token derived from that timestamp and the user guid through SignUtil. The server's answer
	 * goes to the listener below and failures go to errorListener.
	 */
	private void deleteNotice(String notice_id) {
		LoginUserInfo loginUserInfo = LoginUserInfoManager.getInstance(context)
				.getLatestLogin();
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("actioncode", "activity_delete_notice");
		param.put("user_guid", loginUserInfo.getUser_guid());
		param.put("notice_id", notice_id);
		String timeStamp = AppUtils.getCompactDateTime();
		param.put("timestamp", timeStamp);
		String sign = SignUtil.scrambleKey(timeStamp);
		param.put("token",
				SignUtil.signWithSalt(sign, loginUserInfo.getUser_guid()));
		// The id is kept so the answer can be matched to a row by value rather than by the
		// position it had when tapped.
		final String id = notice_id;
		RequestManager.getInstance(context).postJson(param,
				ApiConstants.ACTIVITY_URL, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Searches by id because the list may have changed while the request was
						// in flight; if no row has that id any more, the answer is dropped with no
						// toast.
						for (int i = 0; i < notices.size(); i++) {
							if (String.valueOf(notices.get(i).getNotice_id()).equals(id)) {
								selectedPosition = i;
								deleteListener.onResponse(response);
								return;
							}
						}
					}
				}, errorListener);
	}

	/**
	 * Relies on selectedPosition already pointing at the row for the answered notice, which the
	 * loop above sets just before calling this.
	 */
	Response.Listener<JSONObject> deleteListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			ApiResponse apiResponse = new ApiResponse(response);
			if (apiResponse.isSuccess()) {
				// The local store is cleared first, reading the id from the list while the row is
				// still in it.
				ActionNoticeInfoManager
						.getInstance(context)
						.deleteById(
								notices.get(
										selectedPosition).getNotice_id());
				notices.remove(selectedPosition);
				notifyDataSetChanged();
				Toast.makeText(context, R.string.tip_delete_notice_success,
						Toast.LENGTH_LONG).show();
				// Fires only when this delete left the list empty, so listeners for this action
				// string hear about it once per emptying.
				if (notices.size() == 0) {
					LocalBroadcastManager lcManager = LocalBroadcastManager
							.getInstance(context);
					Intent intent = new Intent();
					intent.setAction("com.action.hzzq.UPDATE_ACTION_NOTICE_LINE");
					lcManager.sendBroadcast(intent);
				}
			} else {
				AppUtils.showToast(context,
						apiResponse.getErrorCode(), apiResponse.getErrorMessage());
			}
		}
	};

	/**
	 * Network or protocol failures show a toast with an empty error code and Volley's message; the
	 * list is left unchanged.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			AppUtils.showToast(context,
					"", error.getMessage());
		}
	};

	public class NoticeViewHolder {
		public TextView titleView;
		public TextView timeView;
		public TextView contentView;
		public ImageView deleteButton;
	}

}
