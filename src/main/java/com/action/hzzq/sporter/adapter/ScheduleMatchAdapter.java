/*
 * Backs a list of schedule rounds (matches) that the user edits in place: each row shows a round's
 * time, home team, away team and address, and can delete the round. Every row click records the
 * row index in selectedIndex, then opens a date wheel, a team-picker grid or an address dialog.
 * That picker's callback writes into rounds.get(selectedIndex) and calls notifyDataSetChanged. The
 * team grid is filled from the local participant store when it has rows for this user and
 * activity, and otherwise from a signed server request that also refills that store. A deletion
 * removes the round, then reports the removed index to the caller's Handler.
 */
package com.action.hzzq.sporter.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.AppConstants;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.fragment.EditAddressDialogFragment;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.greendao.ParticipantsInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.manager.ParticipantsInfoManager;
import com.action.hzzq.sporter.model.RoundDataInfo;
import com.action.hzzq.sporter.view.MessageDialogHelper;
import com.action.hzzq.sporter.view.SchedulePopupWindow;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mimefen.dateselector.widget.DateSelectorDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the date wheel's listener, so showDateSelector registers this instance and
 * onDateSelected receives the chosen time.
 */
public class ScheduleMatchAdapter extends BaseAdapter
    implements DateSelectorDialog.OnDateSelectedListener {
  /**
   * Message.what sent to the caller's Handler after a round is removed; arg1 carries the index it
   * had before removal.
   */
  private static final int MSG_ROUND_DELETED = 101;

  /**
   * Row views cached on each inflated row through setTag, so a recycled row skips the findViewById
   * lookups.
   */
  public class ViewHolder {
    public RelativeLayout timeLayout;
    public TextView timeText;
    public Button timeButton;
    public RelativeLayout deleteLayout;
    public LinearLayout homeLayout;
    public LinearLayout awayLayout;
    public SimpleDraweeView homeImage;
    public SimpleDraweeView awayImage;
    public TextView homeName;
    public TextView awayName;
    public LinearLayout addressLayout;
    public TextView addressText;
  }

  private LayoutInflater inflater = null;
  private Activity activity;
  private Context context;
  /**
   * The caller's list, changed in place here (edits, removals), so the caller sees every change
   * without a copy.
   */
  private ArrayList<RoundDataInfo> rounds;
  private String activityId;
  private Handler handler;
  /**
   * Row the next picker callback writes to; -1 until a row is clicked, so the date, team and
   * address callbacks assume a row click has set it first.
   */
  private int selectedIndex = -1;
  /**
   * Created on first use in showDateSelector and reused for later rows.
   */
  private DateSelectorDialog dateSelector;

  // address popup var
  private SchedulePopupWindow addressPopup;
  private EditAddressDialogFragment addressDialog;
  private Button addressCancelButton;
  private Button addressOkButton;
  private EditText addressEdit;

  // team popup var
  private SchedulePopupWindow teamPopup;
  private Button teamCancelButton;
  private Button teamOkButton;
  private GridView teamGrid;
  private ParticipantListAdapter teamAdapter;
  private RelativeLayout emptyLayout;
  /**
   * Set by the home or away row click just before the shared team popup opens; decides which side
   * onItemClick fills.
   */
  private boolean selectingHome = false;

  /**
   * Builds both popups before loading teams, because the load paths call
   * teamAdapter.notifyDataSetChanged and teamAdapter is created in initTeamPopup. The teams field
   * is non-null here even though it is declared further down, since Java runs field initializers
   * before the constructor body.
   */
  public ScheduleMatchAdapter(Activity activity, Context context,
      ArrayList<RoundDataInfo> rounds, String activityId, Handler handler) {
    super();
    inflater = LayoutInflater.from(context);
    this.context = context;
    this.rounds = rounds;
    this.activity = activity;
    this.activityId = activityId;
    this.handler = handler;

    initTeamPopup();
    initAddressPopup();
    LoginUserInfo user = LoginUserInfoManager.getInstance(activity).getLatestLogin();
    // Uses cached participants when any exist for this user and activity; only otherwise does it
    // go to the network, whose response fills teams later and asynchronously.
    if (ParticipantsInfoManager.getInstance(activity).existsByLoginUserGuidAndActivityId(user.getUser_guid(), activityId)) {
      teams.addAll(
          ParticipantsInfoManager.getInstance(activity).findByLoginUserGuidAndActivityId(user.getUser_guid(), activityId));
      teamAdapter.notifyDataSetChanged();
    } else {
      requestMembers();
    }
  }

  @Override
  public int getCount() {
    return rounds.size();
  }

  @Override
  public Object getItem(int position) {
    return rounds.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is just the position, so ids shift after a round is removed.
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final ViewHolder holder;
    // Inflates only when no recycled view is given; otherwise it reuses the holder stored in the
    // view's tag.
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = inflater
          .inflate(R.layout.scheduleaddgroup_list_item, parent, false);
      holder.timeLayout = (RelativeLayout) convertView
          .findViewById(R.id.relativeLayout_scheduleaddgroup_item_time);
      holder.timeText = (TextView) convertView
          .findViewById(R.id.textView_scheduleaddgroup_item_time);
      holder.homeLayout = (LinearLayout) convertView
          .findViewById(R.id.linearLayout_scheduleaddgroup_item_home);
      holder.awayLayout = (LinearLayout) convertView
          .findViewById(R.id.linearLayout_scheduleaddgroup_item_away);
      holder.homeImage = (SimpleDraweeView) convertView
          .findViewById(R.id.imageView_scheduleaddgroup_item_home);
      holder.awayImage = (SimpleDraweeView) convertView
          .findViewById(R.id.imageView_scheduleaddgroup_item_away);
      holder.homeName = (TextView) convertView
          .findViewById(R.id.textView_scheduleaddgroup_item_homename);
      holder.awayName = (TextView) convertView
          .findViewById(R.id.textView_scheduleaddgroup_item_awayname);
      holder.timeButton = (Button) convertView
          .findViewById(R.id.button_scheduleaddgroup_item_time);
      holder.addressLayout = (LinearLayout) convertView
          .findViewById(R.id.linearLayout_scheduleaddgroup_item_address);
      holder.addressText = (TextView) convertView
          .findViewById(R.id.textView_scheduleaddgroup_item_address);
      holder.deleteLayout = (RelativeLayout) convertView
          .findViewById(R.id.relativeLayout_scheduleaddgroup_item_delete);

      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // time
    if (TextUtils.isEmpty(rounds.get(position).getMatch_time())) {
      holder.timeText.setVisibility(View.GONE);
    } else {
      holder.timeText.setVisibility(View.VISIBLE);
      // Each '-' becomes '/', so "a-b-c" shows as "a/b/c"; the stored value keeps its dashes.
      holder.timeText.setText(
          rounds.get(position).getMatch_time().replace("-", "/"));
    }
    // Listeners are reset on every bind because a recycled row may now show a different position.
    holder.timeButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        selectedIndex = position;
        // Passes the current time, possibly empty, so the wheel can start from it.
        showDateSelector(rounds.get(position).getMatch_time());
      }
    });

    // home
    if (TextUtils.isEmpty(rounds.get(position).getMatch_home_guid())) {
      holder.homeImage.setImageURI(
          Uri.parse(AppConstants.RES_URL_PREFIX + R.drawable.icon_team_default));
      holder.homeName.setText(
          R.string.PhoneContactsActivity_imageButton_newsfriend_list_add);
    } else {
      holder.homeImage.setImageURI(
          Uri.parse(rounds.get(position).getMatch_home_logo()));
      holder.homeName.setText(rounds.get(position).getMatch_home_name());
    }
    holder.homeLayout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        selectedIndex = position;
        selectingHome = true;
        // The popup is anchored to this row's time layout but centered on screen; the anchor only
        // provides a window token.
        teamPopup.showAtLocation(holder.timeLayout, Gravity.CENTER, 0, 0);
      }
    });

    // Away
    if (TextUtils.isEmpty(rounds.get(position).getMatch_away_guid())) {
      holder.awayImage.setImageURI(
          Uri.parse(AppConstants.RES_URL_PREFIX + R.drawable.icon_team_default));
      holder.awayName.setText(
          R.string.PhoneContactsActivity_imageButton_newsfriend_list_add);
    } else {
      holder.awayImage.setImageURI(
          Uri.parse(rounds.get(position).getMatch_away_logo()));
      holder.awayName.setText(rounds.get(position).getMatch_away_name());
    }
    holder.awayLayout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        selectedIndex = position;
        selectingHome = false;
        teamPopup.showAtLocation(holder.timeLayout, Gravity.CENTER, 0, 0);
      }
    });

    // address
    if (TextUtils.isEmpty(rounds.get(position).getMatch_address())) {
      holder.addressText.setText(R.string.click_to_address);
    } else {
      holder.addressText.setText(rounds.get(position).getMatch_address());
    }
    // Opens the address dialog seeded with the current address, or "" when there is none; the
    // dialog's callback writes to selectedIndex rather than the captured position.
    holder.addressLayout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        selectedIndex = position;
        String addressStr = "";
        if (TextUtils.isEmpty(rounds.get(position).getMatch_address())) {
          addressEdit.setText("");
        } else {
          addressEdit.setText(rounds.get(position).getMatch_address());
          addressStr = rounds.get(position).getMatch_address();
        }
        showAddressDialog(addressStr, new EditAddressDialogFragment.AddressSelectListener() {

          @Override
          public void onAddressSelected(String address) {
            rounds.get(selectedIndex).setMatch_address(address);
            notifyDataSetChanged();
          }
        });
      }
    });

    // delete
    holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // A round with no match id is removed locally after confirmation; one with an id must
        // first be deleted on the server.
        if (TextUtils.isEmpty(rounds.get(position).getMatch_id())) {
          MessageDialogHelper dialog = new MessageDialogHelper(context);
          dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // The list shrinks before the message is sent, so arg1 names the index the round had
              // before removal.
              rounds.remove(position);
              notifyDataSetChanged();
              Message msg = new Message();
              msg.arg1 = position;
              msg.what = MSG_ROUND_DELETED;
              handler.sendMessage(msg);
              dialog.cancel();
            }
          });
          dialog.show("确定删除赛事？");
        } else {
          MessageDialogHelper dialog = new MessageDialogHelper(context);
          dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Recorded for the response listener, though deleteMatch's wrapper overwrites it
              // with the round's index at response time.
              pendingPosition = position;
              deleteMatch(position);
              dialog.cancel();
            }
          });
          dialog.show("确定删除赛事？");
        }
      }
    });
    return convertView;
  }

  /**
   * Lazily creates the dialog once. The wheel starts at the given time, or at the current time
   * when that is empty.
   */
  private void showDateSelector(String time) {
    if (dateSelector == null) {
      dateSelector = DateSelectorDialog.create(activity);
      dateSelector.setOnDateSelectedListener(this);
    }
    if (!TextUtils.isEmpty(time)) {
      dateSelector.getDateSelectorWheelView().setDateSelectorWheelViewTime(time);
    } else {
      dateSelector.getDateSelectorWheelView().setDateSelectorWheelViewTime(AppUtils.getCurrentDateTimeMinutes());
    }
    dateSelector.show();
  }

  @Override
  public void onDateSelected(String format) {
    rounds.get(selectedIndex).setMatch_time(format);
    notifyDataSetChanged();
  }

  /**
   * Index deleteResponseListener removes and reports; set right before that listener runs.
   */
  private int pendingPosition;
  /**
   * On success it removes the round, tells the Handler, refreshes the rows and sends two local
   * broadcasts so other screens reload their lists. On failure it shows the server's error code
   * and message.
   */
  Response.Listener<JSONObject> deleteResponseListener = new Response.Listener<JSONObject>() {

    @Override
    public void onResponse(JSONObject response) {
      ApiResponse resp = new ApiResponse(response);
      if (resp.isSuccess()) {
        rounds.remove(pendingPosition);
        Message msg = new Message();
        msg.arg1 = pendingPosition;
        msg.what = MSG_ROUND_DELETED;
        handler.sendMessage(msg);
        notifyDataSetChanged();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.action.hzzq.UPDATE_ACTION_MATCH_LIST"));
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.action.hzzq.UPDATE_VIEW_FRAGMENT_AGENDA_LIST"));
      } else {
        AppUtils.showToast(activity, resp.getErrorCode(), resp.getErrorMessage());
      }
    }
  };
  Response.ErrorListener deleteErrorListener = new Response.ErrorListener() {

    @Override
    public void onErrorResponse(VolleyError error) {
      AppUtils.showToast(activity, "", error.getMessage());
    }
  };

  /**
   * Posts a signed delete request for the round at this position. The token is built from the same
   * timestamp sent in the params, so both must come from one call.
   */
  private void deleteMatch(int position) {
    LoginUserInfo user = LoginUserInfoManager.getInstance(activity).getLatestLogin();
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("actioncode", "activity_delete_match");
    params.put("user_guid", user.getUser_guid());
    params.put("match_id", rounds.get(position).getMatch_id());
    // Keeps the round object, not the index, because rows may be added or removed while the
    // request is in flight.
    final RoundDataInfo round = rounds.get(position);
    String timestamp = AppUtils.getCompactDateTime();
    params.put("timestamp", timestamp);
    params.put("token",
        SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), user.getUser_guid()));

    RequestManager.getInstance(activity).postJson(params, ApiConstants.ACTIVITY_URL,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            // Finds the round's current index when the response arrives; if the round has already
            // left the list (-1), the response is dropped so nothing else is removed.
            pendingPosition = rounds.indexOf(round);
            if (pendingPosition >= 0) {
              deleteResponseListener.onResponse(response);
            }
          }
        }, deleteErrorListener);
  }

  private void showAddressDialog(String address,
      EditAddressDialogFragment.AddressSelectListener listener) {
    // A new fragment each time; the current address and the callback reach it through its
    // arguments Bundle.
    addressDialog = new EditAddressDialogFragment();
    Bundle bundle = new Bundle();
    bundle.putString("EditAddressText", address);
    // putSerializable only accepts a Serializable value, so the listener type passed here must be
    // Serializable.
    bundle.putSerializable("EditAddressListener", listener);
    addressDialog.setArguments(bundle);
    addressDialog.show(activity.getFragmentManager(), "EditAddressDialog");
  }

  /**
   * Builds a popup with an edit box. OK copies its text into the selected round and refreshes;
   * both buttons dismiss the popup and hide the keyboard.
   */
  private void initAddressPopup() {
    View popView = inflater.inflate(R.layout.pop_select_schedule_address, null,
        false);
    addressCancelButton = (Button) popView
        .findViewById(R.id.button_selectaddress_schedule_cancel);
    addressOkButton = (Button) popView
        .findViewById(R.id.button_selectaddress_schedule_ok);
    addressEdit = (EditText) popView
        .findViewById(R.id.editText_selectaddress_schedule_content);
    addressCancelButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        addressPopup.dismiss();
        hideKeyboard();
      }
    });
    addressOkButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        rounds.get(selectedIndex)
            .setMatch_address(addressEdit.getText().toString());
        addressPopup.dismiss();
        hideKeyboard();
        notifyDataSetChanged();
      }
    });

    addressPopup = new SchedulePopupWindow(popView, activity);
    addressPopup.setOutsideTouchable(true);
    // Lets the soft keyboard resize the popup instead of covering the edit box.
    addressPopup.setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    addressPopup.setTouchable(true);
    addressPopup.setFocusable(true);
  }

  /**
   * Hides the soft keyboard using the decor view's token when a decor view exists, and otherwise
   * the token of the currently focused view.
   */
  public void hideKeyboard() {
    View v = activity.getWindow().peekDecorView();
    if (null != v) {
      InputMethodManager imm = (InputMethodManager) activity
          .getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    } else {
      InputMethodManager imm = (InputMethodManager) activity
          .getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(
          activity.getCurrentFocus().getApplicationWindowToken(),
          InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  /**
   * The team grid and the cancel button share the teams list; tapping a grid item assigns that
   * team and closes the popup.
   */
  private void initTeamPopup() {
    View popView = inflater.inflate(R.layout.pop_select_schedule_team, null,
        false);
    teamCancelButton = (Button) popView
        .findViewById(R.id.button_selectteam_schedule_cancel);
    teamOkButton = (Button) popView
        .findViewById(R.id.button_selectteam_schedule_ok);
    teamGrid = (GridView) popView
        .findViewById(R.id.gridView_selectteam_schedule_list);
    emptyLayout = (RelativeLayout) popView
        .findViewById(R.id.relativeLayout_selectteam_schedule_fragment);
    teamAdapter = new ParticipantListAdapter(activity, teams);
    teamGrid.setAdapter(teamAdapter);
    // The OK button stays hidden, so a choice is made by tapping a grid item or closed with
    // cancel.
    teamOkButton.setVisibility(View.GONE);
    teamCancelButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        teamPopup.dismiss();
      }
    });
    teamOkButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        teamPopup.dismiss();
      }
    });
    teamGrid.setOnItemClickListener(new OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int teamPosition,
          long id) {
        // Copies guid, name and logo of the tapped participant into the home or away fields of the
        // selected round, as selectingHome decides.
        if (selectingHome) {
          rounds.get(selectedIndex)
              .setMatch_home_guid(teams.get(teamPosition).getParticipants_guid());
          rounds.get(selectedIndex)
              .setMatch_home_name(teams.get(teamPosition).getParticipants_nickname());
          rounds.get(selectedIndex)
              .setMatch_home_logo(teams.get(teamPosition).getParticipants_logo());
        } else {
          rounds.get(selectedIndex)
              .setMatch_away_guid(teams.get(teamPosition).getParticipants_guid());
          rounds.get(selectedIndex)
              .setMatch_away_logo(teams.get(teamPosition).getParticipants_logo());
          rounds.get(selectedIndex)
              .setMatch_away_name(teams.get(teamPosition).getParticipants_nickname());
        }
        teamPopup.dismiss();
        notifyDataSetChanged();
      }
    });

    teamPopup = new SchedulePopupWindow(popView, activity);
    teamPopup.setOutsideTouchable(true);
    teamPopup.setTouchable(true);
    teamPopup.setFocusable(true);
  }

  /**
   * Participants shown in the team grid; the grid adapter holds this same list, so changes show
   * after notifyDataSetChanged.
   */
  private List<ParticipantsInfo> teams = new ArrayList<ParticipantsInfo>();
  
  /**
   * Asks the server for this activity's members, signed the same way as deleteMatch; the listeners
   * below handle the reply.
   */
  private void requestMembers() {
    LoginUserInfo user = LoginUserInfoManager.getInstance(activity).getLatestLogin();
    HashMap<String, String> params = new HashMap<>();
    params.put("actioncode", "activity_members_list");
    params.put("user_guid", user.getUser_guid());
    params.put("activity_id", activityId);
    String timestamp = AppUtils.getCompactDateTime();
    params.put("timestamp", timestamp);
    params.put("token",
        SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), user.getUser_guid()));

    RequestManager.getInstance(activity).postJson(params, ApiConstants.ACTIVITY_URL,
        membersResponseListener, membersErrorListener);
  }

  /**
   * On success it replaces both teams and the stored participants for this user and activity with
   * the server's list, then updates the empty view. Only this path toggles emptyLayout.
   */
  Response.Listener<JSONObject> membersResponseListener = new Response.Listener<JSONObject>() {

    @Override
    public void onResponse(JSONObject response) {
      ApiResponse resp = new ApiResponse(response);
      if (resp.isSuccess()) {
        // Clears the in-memory list and the stored rows first, so the stored rows are removed even
        // if parsing fails later.
        teams.clear();
        try {
          LoginUserInfo user = LoginUserInfoManager.getInstance(activity).getLatestLogin();
          ParticipantsInfoManager.getInstance(activity).deleteByLoginUserGuidAndActivityId(user.getUser_guid(),
              activityId);

          // Taken once so every member of this batch shares the same rounds timestamp, while
          // add_timestamp is read per member.
          String roundsTimestamp = AppUtils.getCurrentDateTime();
          // Only the first element of data is read; its activity_type is applied to every member.
          JSONObject data = resp.getData().getJSONObject(0);
          String type = data.getString("activity_type");
          JSONArray list;
          // the server sends "[[]]" when there are no members
          if (data.getJSONArray("list").toString()
              .equals("[[]]")) {
            list = new JSONArray();
          } else {
            list = data.getJSONArray("list");
          }

          // Maps id, logo, name and city_name onto each participant; any missing key throws
          // JSONException and stops the loop.
          for (int i = 0; i < list.length(); i++) {
            JSONObject member = list.getJSONObject(i);
            ParticipantsInfo roundMember = new ParticipantsInfo();
            roundMember.setActivity_type(type);
            roundMember.setParticipants_guid(
                member.getString("id"));
            roundMember.setParticipants_logo(
                member.getString("logo"));
            roundMember.setParticipants_nickname(
                member.getString("name"));
            roundMember.setParticipants_loaction(
                member.getString("city_name"));
            // Local primary id, generated apart from the server's member id, which goes into the
            // participants guid.
            roundMember.setParticipants_id(AppUtils.buildShortUniqueId());
            roundMember.setLogin_user_guid(user.getUser_guid());
            roundMember.setFrom_activity_id(activityId);
            roundMember.setAdd_timestamp(AppUtils.getCurrentDateTime());
            roundMember.setRounds_timestamp(roundsTimestamp);
            ParticipantsInfoManager.getInstance(activity).insert(roundMember);
            teams.add(roundMember);
          }
          teamAdapter.notifyDataSetChanged();
          // Shows the empty view when the list is empty, for example when the server sent "[[]]".
          if (teams.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
          } else {
            emptyLayout.setVisibility(View.GONE);
          }
        } catch (JSONException e) {
          // Members parsed before the failure stay in teams and in the store, and the grid is not
          // refreshed.
          e.printStackTrace();
        }
      } else {
        AppUtils.showToast(activity, resp.getErrorCode(), resp.getErrorMessage());
      }
    }
  };

  Response.ErrorListener membersErrorListener = new Response.ErrorListener() {

    @Override
    public void onErrorResponse(VolleyError error) {
      // Network errors have no server code, so an empty code is passed with the error message.
      AppUtils.showToast(activity, "", error.getMessage());
    }
  };
}
