/*
 * Shows a team's schedule as a one-month calendar grid above a list of that team's activities for
 * the chosen day. It is opened with team_id, is_member and is_leader extras. On start it builds
 * the current month, requests today's activities and the month's day marks, and draws the grid.
 * Tapping a marked day fetches that day's activities. The prev and next arrows rebuild the grid
 * for the new month and fetch its marks again. The grid adapter shares the calendarDays and
 * dayMarks lists, and the list adapter shares activityList, so each adapter reads those lists in
 * place and is told to refresh after they change.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.adapter.CalendarAdapter;
import com.action.hzzq.sporter.adapter.MineActivityAdapter;
import com.action.hzzq.sporter.calendar.CalendarHelper;
import com.action.hzzq.sporter.calendar.LunarCalendar;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.model.ClandarInfo;
import com.action.hzzq.sporter.model.MineActivityInfo;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamsScheduleActivity extends BaseActivity implements OnClickListener{

	private View headView;
	private View noDataView;
	private LoadingPopupWindow waitingPopup;
	
	private Activity activity;
	private LinearLayout backButton;
	private TextView dateText;
	private ImageView prevButton;
	private ImageView nextButton;
	private GridView dateGrid;
	private CalendarAdapter dateAdapter;
	private MineActivityAdapter activityAdapter;
	private ListView scheduleList;
	private RelativeLayout emptyView;
	private LoginUserInfo loginUser;
	private String teamId ;
	private String isMember;
	private String isLeader;
	
	/**
	 * Filled by initToday from an unpadded "yyyy-M-d" string, so a month or day such as 3 is held
	 * as "3". That form matches the String.valueOf(int) comparisons in fillCalendarDays.
	 */
	private String today ="";
	private String todayYear = "";
	private String todayMonth = "";
	private String todayDay = "";
	/**
	 * The month and year the grid shows now, moved by changeMonth and sent by loadMarks.
	 */
	private String currentMonth = "";
	private String currentYear = "";
	/**
	 * Index into calendarDays of the highlighted cell. It is set by fillCalendarDays when the
	 * built month contains today, and by tapping a day.
	 */
	private int todayPosition = -1;
	
	/**
	 * Holds only the days of the shown month, so grid position p is day p+1. For example, position
	 * 0 is the 1st.
	 */
	private ArrayList<ClandarInfo> calendarDays = new ArrayList<ClandarInfo>();
	/**
	 * Parallel to the grid positions. The entry for a day is "1" when it has marked activities,
	 * and the list is filled from the server's comma-separated days string.
	 */
	private ArrayList<String> dayMarks = new ArrayList<String>();
	private ArrayList<MineActivityInfo> activityList = new ArrayList<MineActivityInfo>();
	
	private OnItemClickListener activityClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent activityIntend = new Intent(activity,ActionDetailsActivity.class);
			// the list has two header views before the first activity
			activityIntend.putExtra("activity_id",activityList.get(position-2).getActivity_id() );
			startActivity(activityIntend);
		}
		
	};
	/**
	 * Moves the highlight from the old cell to the tapped one. Then it loads that day's activities
	 * only if the day is marked; otherwise it empties the list and shows the no-data header.
	 */
	private OnItemClickListener dayClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(todayPosition <calendarDays.size() ){	
			calendarDays.get(todayPosition).setToDayFlag(false);
			} 
			calendarDays.get(position).setToDayFlag(true);
			todayPosition = position;
			dateAdapter.notifyDataSetChanged();
			// The size check covers marks that have not arrived yet, or a marks string shorter
			// than the month, and treats such a day as unmarked.
			if(dayMarks.size()>position && dayMarks.get(position).equals("1")){
				waitingPopup.showAtLocation(scheduleList, Gravity.CENTER, 0, 0);
				// Builds the date unpadded from the cell's fields, in the same form as today, e.g.
				// year-3-7.
				String date = calendarDays.get(position).getYear()+"-"+calendarDays.get(position).getMonth()+"-"+calendarDays.get(position).getDate();
				loadActivities(date);
			}else{
				activityList.clear();
				activityAdapter.notifyDataSetChanged();
				emptyView.setVisibility(View.VISIBLE);
				waitingPopup.dismiss();
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_team_schedule);
		activity = this;
		loginUser = LoginUserInfoManager.getInstance(activity).getLatestLogin();
		Intent teamScheduleIntend = getIntent();
		// The extras stay null when absent, and are then sent as null team_id values in later
		// requests.
		if(null!= teamScheduleIntend){
			 teamId = teamScheduleIntend.getStringExtra("team_id");
			 isMember = teamScheduleIntend.getStringExtra("is_member");
			 isLeader = teamScheduleIntend.getStringExtra("is_leader");
		}
		initViews();
		initPopup();
		// Runs after initViews so that marksListener can refresh the grid adapter, which initViews
		// has already created.
		loadMarks();
	}

	private void initViews(){
		backButton = (LinearLayout) findViewById(R.id.ib_teamschedule_left);
		headView = getLayoutInflater().inflate(R.layout.team_schedule_head, null);
		noDataView = getLayoutInflater().inflate(R.layout.no_data_head, null);
		
		dateText = (TextView) headView.findViewById(R.id.textView_team_chedule_date);
		prevButton = (ImageView) headView.findViewById(R.id.imageView_team_chedule_last);
		nextButton = (ImageView) headView.findViewById(R.id.imageView_team_chedule_next);
		dateGrid = (GridView) headView.findViewById(R.id.gridView_team_chedule_datelist);
		emptyView = (RelativeLayout) noDataView.findViewById(R.id.relativeLayout_schedule_management_networkerror);
		scheduleList = (ListView) findViewById(R.id.listView_team_chedule_datalist);
		// Passing false makes both headers unselectable; they shift the activity rows down by two
		// positions.
		scheduleList.addHeaderView(headView, null, false);
		scheduleList.addHeaderView(noDataView, null, false);
		activityAdapter = new MineActivityAdapter(activity,activityList);
		scheduleList.setAdapter(activityAdapter);
		// Must run before the grid adapter is created, because it fills calendarDays and sets the
		// field values the date header and the first request use.
		initToday();
		dateAdapter = new CalendarAdapter(activity,calendarDays,dayMarks);
		dateGrid.setAdapter(dateAdapter);
		if(currentMonth.length()==1){
			dateText.setText("0"+ currentMonth+"  "+currentYear);
		}else{
			dateText.setText(currentMonth+"  "+currentYear);
		}
		// Loads today's activities before any day is tapped.
		loadActivities(today);
	    dateGrid.setOnItemClickListener(dayClickListener);
	    scheduleList.setOnItemClickListener(activityClickListener);
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}
	private void initPopup(){
		View view = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null,false);
		
		waitingPopup = new LoadingPopupWindow(view, activity);
	}
	
	/**
	 * Rebuilds activityList from the response's data array. It reads each activity's fields with
	 * getString, which throws JSONException if a key is missing. The no-data header is shown only
	 * when the array is empty.
	 */
	private Listener<JSONObject> activitiesListener = new Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			ApiResponse r = new ApiResponse(response);
			if(r.isSuccess()){
				activityList.clear();
				 try {
					JSONArray data = r.getData();
					for(int i = 0;i<data.length();i++){
						JSONObject activityObj = (JSONObject) data.get(i);
						MineActivityInfo af = new MineActivityInfo();
						af.setActivity_id(activityObj.getString("activity_id"));
						af.setActivity_name(activityObj.getString("activity_name"));
						af.setActivity_start_time(activityObj.getString("activity_start_time"));
						af.setActivity_status_title(activityObj.getString("activity_status_title"));
						af.setMatch_day(activityObj.getString("match_day"));
				
						af.setActivity_type(activityObj.getString("activity_type"));
						af.setAway_score(activityObj.getString("away_score"));
						af.setAway_team_name(activityObj.getString("away_team_name"));
						af.setHome_score(activityObj.getString("home_score"));
						af.setHome_team_name(activityObj.getString("home_team_name"));

						activityList.add(af);
					}
					if(activityList.size() == 0 ){
						emptyView.setVisibility(View.VISIBLE);
					}else{
						emptyView.setVisibility(View.GONE);
					}
					activityAdapter.notifyDataSetChanged();
					waitingPopup.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					activityAdapter.notifyDataSetChanged();
					waitingPopup.dismiss();
				}
			}else{
				((BaseActivity) activity).showErrorMessage(r.getErrorCode(), r.getErrorMessage());
				waitingPopup.dismiss();
			}
		}
		
	};
	
	/**
	 * Shared by both requests. It shows the Volley error text and closes the popup.
	 */
	private ErrorListener errorListener = new ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			((BaseActivity) activity).showErrorMessage("", error.getMessage());
			waitingPopup.dismiss();
		}
		
	};
	
	/**
	 * Posts the team_activity_list_with_day request for one date; the reply arrives in
	 * activitiesListener or errorListener.
	 */
	private void loadActivities(String day){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actioncode", "team_activity_list_with_day");
        params.put("team_id", teamId);
        params.put("user_guid", loginUser.getUser_guid());
        params.put("date", day);
        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);
        // The token is derived from the same timestamp sent alongside it and from the user guid,
        // so both must come from the same call.
        params.put("token", SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), loginUser.getUser_guid()));
        RequestManager.getInstance(activity).postJson(params,ApiConstants.TEAM_URL,activitiesListener,errorListener);
		
	}
	private void initToday(){
		Date date = new Date();
		SimpleDateFormat sf1 = new SimpleDateFormat("yyyy-M-d");
		today = sf1.format(date);
	    todayYear = today.split("-")[0];
	    todayMonth = today.split("-")[1];
		todayDay = today.split("-")[2];
		
		currentMonth = todayMonth;
		currentYear = todayYear;
		buildCalendar(Integer.parseInt(todayYear),Integer.parseInt(todayMonth));
	}
	
	/**
	 * Works out the leap-year flag, the month length, the starting weekday and the previous
	 * month's length, then lays out the month.
	 */
	private void buildCalendar(int year,int month){
		CalendarHelper h = new CalendarHelper();
		LunarCalendar lunarCalendar = new LunarCalendar();
		boolean isleapyear = h.isLeapYear(year); 
		fillCalendarDays(year,month,h.getDaysInMonth(isleapyear,month),h.getFirstDayOfWeek(year, month),h.getDaysInMonth(isleapyear,month-1),isleapyear,h,lunarCalendar); // 得到当月的日历
	}
    
	/**
	 * Lays out 42 cells (six weeks, Sunday first). Only current-month cells are added to
	 * calendarDays; the arr strings for all cells are used only for the log. Example: 31 days,
	 * first weekday 3 and a previous month of 30 days. Cells 0–2 get days 28–30 of the previous
	 * month, cells 3–33 get days 1–31, and cells 34–41 get days 1–8 of the next month.
	 */
	private void fillCalendarDays(int year, int month, int days, int firstDayofWeek, int prevDays, Boolean isleapyear,CalendarHelper h,LunarCalendar lunarCalendar) {  
		String[] arr = new String[42];
		int nextDays = 1;
	        for (int i = 0; i < arr.length; i++) {  
	        	String week = "";
	        	// Column i%7 picks the weekday label: 0 is Sunday, through 6, which is Saturday.
	        	if((i+1)%7== 1){
	        		week = "周日";
	        	}else if((i+1)%7== 2){
	        		week = "周一";
	        	}else if((i+1)%7== 3){
	        		week ="周二";
	        	}else if((i+1)%7== 4){
	        		week ="周三";
	        	}else if((i+1)%7== 5){
	        		week ="周四";
	        	}else if((i+1)%7== 6){
	        		week ="周五";
	        	}else  if((i+1)%7== 0){
	        		week ="周六";
	        	}
	            if (i < firstDayofWeek) {// 上个月  
	                // Counts back from the previous month's last day: cell i maps to prevDays -
	                // firstDayofWeek + 1 + i.
	                String lunar = lunarCalendar.getLunarDate(year, month-1, prevDays - firstDayofWeek + 1+ i, false);
	                arr[i] = (prevDays - firstDayofWeek + 1 + i) + "."+ lunar;
	            } else if (i < days + firstDayofWeek) {// 本月  
	            	ClandarInfo ci = new ClandarInfo();
	                String day =  String.valueOf(i - firstDayofWeek + 1);
		                String lunar = lunarCalendar.getLunarDate(year, month, i - firstDayofWeek + 1, false);  
		                arr[i] = (i - firstDayofWeek + 1) + "."+ lunar;  
	                // Compares strings, which works only because the today fields are unpadded
	                // like String.valueOf.
	                if ((todayYear.equals(String.valueOf(year))) && (todayMonth.equals(String.valueOf(month))) && (todayDay.equals(day))) {  
	                    // Taken before the add, so it is the index the new cell will have.
	                    todayPosition = calendarDays.size();
	                    ci.setToDayFlag(true);
	                } else {
	                	 ci.setToDayFlag(false);
	                } 
	                ci.setDate(day);
	                ci.setLunar(lunar);
	                ci.setWeek(week);
	                ci.setYear(String.valueOf(year));
	                ci.setMonth(String.valueOf(month));
	                calendarDays.add(ci);
	            } else {// 下个月
	            	arr[i] = nextDays + "."+ lunarCalendar.getLunarDate(year, month+1, nextDays, false);
	                nextDays++;
	                
	            }  
	        }
	        String s = "";
	        for (int i = 0; i < arr.length; i++) {  
	        	s += arr[i] +":";
	        }
	        Log.d("DAYNUMBER",s);
	        // The grid gets 60 dp per week row, counting only the current month's days. For
	        // example, 31 days gives 31/7 = 4 with 3 left over, so 5 rows and 300 dp.
	        int count = calendarDays.size();
	        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) dateGrid.getLayoutParams();
	        p.height = AppUtils.dpToPx(activity,60* (count%7 == 0?count/7:(count/7+1)));
	        dateGrid.setLayoutParams(p);
	    }  
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ib_teamschedule_left:
			this.finish();
			break;
		case R.id.imageView_team_chedule_last:
			// changeMonth wraps 0 to December of the previous year.
			changeMonth(Integer.parseInt(currentMonth) -1);
			activityList.clear();
			activityAdapter.notifyDataSetChanged();
			// Today's activities are fetched again only when the arrows return to today's month;
			// in other months the list stays empty until a day is tapped.
			if(currentMonth.equals(todayMonth) && currentYear.equals(todayYear)){
				loadActivities(today);
			}
			break;
		case R.id.imageView_team_chedule_next:
			changeMonth(Integer.parseInt(currentMonth)+1);
			activityList.clear();
			activityAdapter.notifyDataSetChanged();
			if(currentMonth.equals(todayMonth) && currentYear.equals(todayYear)){
				loadActivities(today);
			}
			break;
		}
	}
	
    /**
     * Takes a month that may be 0 or 13, wraps it into the year before or after, redraws the
     * header, rebuilds the grid and requests that month's marks. The year stays within 1900–2099.
     */
    private void changeMonth(int month){
    	if(month<1){
    		currentMonth = "12";
    		int nextyear = Integer.parseInt(currentYear)-1;
    		// At the lower bound the month returns to 1 and the method stops before rebuilding, so
    		// the grid and marks stay as they were. The upper bound at 355 does the same with
    		// month 12.
    		if(nextyear<1900){
    			currentMonth = "1";
    			return;
    		}else{
    			currentYear = String.valueOf(nextyear);
    		}
    			
    	}else if(month>12){
    		currentMonth = "1";
    		int nextyear = Integer.parseInt(currentYear)+1;
    		if(nextyear>2099){
    			currentMonth = "12";
    			return;
    		}else{
    			currentYear = String.valueOf(nextyear);
    		}
    	}else{
    		currentMonth = String.valueOf(month);
    		}
    	if(currentMonth.length()==1){
			dateText.setText("0"+ currentMonth+"  "+currentYear);
		}else{
			dateText.setText(currentMonth+"  "+currentYear);
		}
    	// Both lists are cleared before rebuilding because fillCalendarDays only appends. Old
    	// marks would otherwise line up with the wrong days.
    	calendarDays.clear();
		dayMarks.clear();
		buildCalendar(Integer.parseInt(currentYear),Integer.parseInt(currentMonth));
		dateAdapter.notifyDataSetChanged();
		loadMarks();
    }
    
    /**
     * Reads only the first element of data. Its days value is split on commas into dayMarks, so
     * entry j belongs to day j+1.
     */
    private Listener<JSONObject> marksListener = new Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			ApiResponse r = new ApiResponse(response);
			if(r.isSuccess()){
				 try {
					JSONArray data = r.getData();
					
					JSONObject activityMarks = (JSONObject) data.get(0);
						String day = activityMarks.getString("days");
						String [] daysArr = day.split(",");
						dayMarks.clear();
						for(int j = 0;j<daysArr.length;j++){
							dayMarks.add(daysArr[j]);
						}
					dateAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				((BaseActivity) activity).showErrorMessage(r.getErrorCode(), r.getErrorMessage());
			}
		}
		
	};
    
	/**
	 * Posts the team_activity_marks_of_month request for currentYear and currentMonth. It shares
	 * errorListener with the activity request.
	 */
	private void loadMarks(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actioncode", "team_activity_marks_of_month");
        params.put("user_guid", loginUser.getUser_guid());
        params.put("year", currentYear);
        params.put("month", currentMonth);
        params.put("team_id", teamId);
        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);
        params.put("token", SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), loginUser.getUser_guid()));
        RequestManager.getInstance(activity).postJson(params,ApiConstants.TEAM_URL,marksListener,errorListener);
		
	}
	
}
