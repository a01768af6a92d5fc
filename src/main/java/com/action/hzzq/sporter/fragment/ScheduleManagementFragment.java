/*
 * Shows a one-month strip of day cells and, below it, the signed-in user's activities for a chosen
 * day, both filled from server requests. initToday builds the current month into dayCells before
 * the adapters wrap that list. onActivityCreated then asks for the month's per-day marks and for
 * today's activities. Tapping a day loads that day's activities only if its mark is "1". The month
 * buttons rebuild the strip and fetch new marks. Every view change works by mutating the shared
 * lists (dayCells, markedDays, activities) and calling notifyDataSetChanged on the adapter that
 * wraps them.
 */
package com.action.hzzq.sporter.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.ActionDetailsActivity;
import com.action.hzzq.sporter.adapter.CalendarAdapter;
import com.action.hzzq.sporter.adapter.MineActivityAdapter;
import com.action.hzzq.sporter.calendar.CalendarHelper;
import com.action.hzzq.sporter.calendar.LunarCalendar;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.model.ClandarInfo;
import com.action.hzzq.sporter.model.MineActivityInfo;
import com.action.hzzq.sporter.view.HorizontalListView;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleManagementFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	/**
	 * Holds only the days of the displayed month, added in order, so the cell at position p is day
	 * p+1; the leading and trailing days of other months are never added here.
	 */
	private ArrayList<ClandarInfo> dayCells=new ArrayList<ClandarInfo>();               // 日历
	private ArrayList<MineActivityInfo> activities = new ArrayList<MineActivityInfo>();

	private ImageView lastMonthButton;            //上一月按钮
	private ImageView nextMonthButton;            //下一月按钮


	private TextView dateText;                    //日期文本
	private Activity activity;

	private View rootView;
	
	/**
	 * Today in "yyyy-M-d" form with no zero padding; it is the date sent in the first
	 * day-activities request.
	 */
	private String fullDate="";
	private String todayYear="",todayMonth="",todayDay="";
	private String displayMonth="",displayYear="";
	
	/**
	 * Position in dayCells of the highlighted cell; set to today's cell by fillCalendar and moved
	 * to the tapped cell by dayClickListener. Stays -1 if the built month never contained today.
	 */
	private int todayIndex=-1;
	
	
	private HorizontalListView dateListView;
	private ListView activityListView;

	private CalendarAdapter dateAdapter;
	private MineActivityAdapter activityAdapter;
	
	private LoadingPopupWindow loadingPopup;
	
	private RelativeLayout networkErrorView;
	
	/**
	 * Per-day flags from the server, indexed like dayCells; a value of "1" at position p means day
	 * p+1 has activities worth loading.
	 */
	private ArrayList<String> markedDays=new ArrayList<String>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity=getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fra_schedule_management, container, false);

		dateListView=(HorizontalListView) rootView.findViewById(R.id.horizontallistview_schedule_management_datelist);	
		activityListView = (ListView) rootView.findViewById(R.id.listView_schedule_management_datalist);

		dateText=(TextView) rootView.findViewById(R.id.textView_schedule_management_date);
		lastMonthButton=(ImageView) rootView.findViewById(R.id.imageView_schedule_management_last);
		nextMonthButton=(ImageView) rootView.findViewById(R.id.imageView_schedule_management_next);
		
		networkErrorView=(RelativeLayout) rootView.findViewById(R.id.relativeLayout_schedule_management_networkerror);


		// 初始化当前日期
		initToday();

		// Both adapters keep references to the fragment's lists, so later clear/add calls followed
		// by notifyDataSetChanged refresh the views without new adapters.
		dateAdapter=new CalendarAdapter(activity, dayCells, markedDays);
		dateListView.setAdapter(dateAdapter);
		
		activityAdapter = new MineActivityAdapter(activity, activities);
		activityListView.setAdapter(activityAdapter);
		
		// Pads a one-digit month, so month "3" shows as "03" followed by two spaces and the year;
		// shiftMonth applies the same format.
		if(displayMonth.length()==1)
		{
			dateText.setText("0"+displayMonth+"  "+displayYear);
		}
		else
		{
			dateText.setText(displayMonth+"  "+displayYear);
		}
		
		// 初始化监听
		dateListView.setOnItemClickListener(dayClickListener);
		activityListView.setOnItemClickListener(this);
		lastMonthButton.setOnClickListener(this);
		nextMonthButton.setOnClickListener(this);



		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState); 

		// The popup must exist before either request goes out, because errorListener and
		// dayActivitiesListener call dismiss on it.
		initLoadingPopup();


		// The two requests are independent and their responses may arrive in either order; each
		// listener touches only its own list and adapter.
		loadMonthMarks();
		loadDayActivities(fullDate);
	}

	private void initLoadingPopup()
	{
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.pop_waitting_for, null, false);

		loadingPopup = new LoadingPopupWindow(layout, activity);
	}


	/**
	 * Requests the day marks for displayYear/displayMonth as they are at call time; the reply goes
	 * to monthMarksListener.
	 */
	private void loadMonthMarks() {
		LoginUserInfo loginUserInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();

		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("actioncode", "mine_activity_marks_of_month");
		hashMap.put("user_guid", loginUserInfo.getUser_guid());
		hashMap.put("year", displayYear);
		hashMap.put("month", displayMonth);
		String timestamp = AppUtils.getCompactDateTime();
		hashMap.put("timestamp", timestamp);
		// The token is computed from this same timestamp value and the user guid, so the timestamp
		// sent and the one signed must match.
		String token = SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), loginUserInfo.getUser_guid());
		hashMap.put("token", token);

		RequestManager.getInstance(activity).postJson(hashMap, ApiConstants.MINE_URL, monthMarksListener, errorListener);
	}
	/**
	 * dateString is sent as given, so callers pass the unpadded year-month-day form used by
	 * fullDate and by the tap handler.
	 */
	private void loadDayActivities(String dateString)
	{
		LoginUserInfo loginUserInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();

		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("actioncode", "mine_activity_list_with_day");
		hashMap.put("user_guid", loginUserInfo.getUser_guid());
		hashMap.put("date", dateString);
		String timestamp = AppUtils.getCompactDateTime();
		hashMap.put("timestamp", timestamp);
		String token = SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), loginUserInfo.getUser_guid());
		hashMap.put("token", token);

		RequestManager.getInstance(activity).postJson(hashMap, ApiConstants.MINE_URL, dayActivitiesListener, errorListener);

	}
	/**
	 * Shared by both requests: shows the error text and hides the loading popup.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError arg0) {
			AppUtils.showToast(activity, "", arg0.getMessage());
			loadingPopup.dismiss();
		}
	};
	Response.Listener<JSONObject> monthMarksListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject jsonObject) {
			ApiResponse apiResponse = new ApiResponse(jsonObject);
			if(apiResponse.isSuccess())
			{
				JSONArray jsonArray;
				try {
					jsonArray = apiResponse.getData();
					// Only the first element of the data array is read; its "days" field is a
					// comma-separated list of flags.
					JSONObject jsonObject2 = (JSONObject) jsonArray.get(0);
					String markString=jsonObject2.getString("days");
					// For example, "0,1,0,1" gives markedDays ["0","1","0","1"], which marks days
					// 2 and 4. On a JSONException thrown before the clear, the previous flags stay
					// in place.
					String[] mark=markString.split(",");
					markedDays.clear();
					for(int i=0;i<mark.length;i++)
					{
						markedDays.add(mark[i]);
					}
					
					dateAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			else
			{
				AppUtils.showToast(activity, apiResponse.getErrorCode(), apiResponse.getErrorMessage());
			}
		}
	};
	
	Response.Listener<JSONObject> dayActivitiesListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject jsonObject) {
			ApiResponse apiResponse = new ApiResponse(jsonObject);
			if(apiResponse.isSuccess())
			{
				// Cleared before parsing, so the list reflects only this response.
				activities.clear();
				
				try {
					JSONArray jsonArray = apiResponse.getData();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) jsonArray.get(i);
						MineActivityInfo mineActivityInfo = new MineActivityInfo();
						mineActivityInfo.setActivity_id(jsonObject2.getString("activity_id"));
						mineActivityInfo.setActivity_name(jsonObject2.getString("activity_name"));
						mineActivityInfo.setActivity_start_time(jsonObject2.getString("activity_start_time"));
						mineActivityInfo.setActivity_status_title(jsonObject2.getString("activity_status_title"));
						mineActivityInfo.setMatch_day(jsonObject2.getString("match_day"));
						mineActivityInfo.setActivity_type(jsonObject2.getString("activity_type"));
						mineActivityInfo.setAway_score(jsonObject2.getString("away_score"));
						mineActivityInfo.setAway_team_name(jsonObject2.getString("away_team_name"));
						mineActivityInfo.setHome_score(jsonObject2.getString("home_score"));
						mineActivityInfo.setHome_team_name(jsonObject2.getString("home_team_name"));

						activities.add(mineActivityInfo);

					}

					// The same overlay doubles as the "no activities" indicator whenever the
					// parsed list is empty.
					if(activities.size()==0)
					{
						networkErrorView.setVisibility(View.VISIBLE);
					}
					else
					{
						networkErrorView.setVisibility(View.GONE);
					}

					activityAdapter.notifyDataSetChanged();
					loadingPopup.dismiss();
				} catch (JSONException e) {
					// Entries parsed before the failing one stay in the list and are still shown.
					e.printStackTrace();
					activityAdapter.notifyDataSetChanged();
					loadingPopup.dismiss();
				}
			}
			else
			{
				AppUtils.showToast(activity, apiResponse.getErrorCode(), apiResponse.getErrorMessage());
			}
		}
	};

	/**
	 * Moves the highlight to the tapped cell, then either loads that day's activities or clears
	 * the list, depending on its mark.
	 */
	private AdapterView.OnItemClickListener dayClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// Skips un-highlighting when the stored index is past the end of the current list, for
			// example index 30 after switching to a 28-day month.
			if(todayIndex<dayCells.size())
			{
				dayCells.get(todayIndex).setToDayFlag(false);
			}
			dayCells.get(arg2).setToDayFlag(true);
			todayIndex=arg2;
			dateAdapter.notifyDataSetChanged();
			
			// Positions beyond the marks list, including all positions while marks are still
			// loading after a month change, count as unmarked.
			if(markedDays.size()>arg2 && markedDays.get(arg2).equals("1"))
			{
				loadingPopup.showAtLocation(dateListView, Gravity.CENTER, 0, 0);

				// Builds the unpadded form, so day 7 of month 3 is sent as Y-3-7, matching the
				// fullDate format.
				String day=dayCells.get(arg2).getYear()+"-"+dayCells.get(arg2).getMonth()+"-"
						+dayCells.get(arg2).getDate();
				loadDayActivities(day);
			}
			else
			{
				//无赛事
				activities.clear();
				// No request is made for unmarked days; the list is emptied locally and the empty
				// overlay is shown.
				activityAdapter.notifyDataSetChanged();
				networkErrorView.setVisibility(View.VISIBLE);
				loadingPopup.dismiss();
			}
			
			

		}
	};


	/**
	 * 初始化当前日期
	 */
	private void initToday() {
		Date today = new Date();
		// "M" and "d" yield unpadded numbers, which fillCalendar compares as strings against the
		// unpadded values it formats itself.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		fullDate = sdf.format(today);
		todayYear = fullDate.split("-")[0];
		todayMonth = fullDate.split("-")[1];
		todayDay = fullDate.split("-")[2];

		displayMonth = todayMonth;
		displayYear = todayYear;

		// 直接显示当前日历。
		buildMonth(Integer.parseInt(todayYear), Integer.parseInt(todayMonth));

	}

	/**
	 * 改变月份
	 */
	@Override
	public void onClick(View v) {
		// Passes the raw month plus or minus one; shiftMonth handles wrapping past 1 or 12.
		switch (v.getId()) {
		case R.id.imageView_schedule_management_last:
			// 上一月
			int lastMonth = Integer.parseInt(displayMonth) - 1;
			shiftMonth(lastMonth);
			break;
		case R.id.imageView_schedule_management_next:
			// 下一月
			int nextMonth = Integer.parseInt(displayMonth) + 1;
			shiftMonth(nextMonth);
			break;
		default:
			break;
		}
		
	}

	/**
	 * Wraps month 0 to December of the previous year and month 13 to January of the next. Going
	 * below 1900 or above 2099 resets displayMonth and returns early, so the text, grid and marks
	 * stay as they were. Otherwise it redraws the label, rebuilds dayCells and requests the new
	 * month's marks.
	 */
	private void shiftMonth(int month) {
		if (month < 1) {
			displayMonth = 12 + "";
			int nextYear = Integer.parseInt(displayYear) - 1;
			if (nextYear < 1900) {
				displayMonth = 1 + "";
				return;
			} else {
				displayYear = nextYear + "";
			}

		} else if (month > 12) {
			displayMonth = "1";
			int nextYear = Integer.parseInt(displayYear) + 1;
			if (nextYear > 2099) {
				displayMonth = 12 + "";
				return;
			} else {
				displayYear = nextYear + "";
			}
		} else {
			displayMonth = month + "";
		}
		if (displayMonth.length() == 1) {
			// 格式化成06,07月这种情况
			dateText.setText("0" + displayMonth+ "  "+displayYear);
		} else {
			dateText.setText(displayMonth + "  "+displayYear);
		}
		// Marks are cleared together with the cells so that the old month's flags never line up
		// with the new month's days before monthMarksListener refills them.
		dayCells.clear();
		markedDays.clear();
		buildMonth(Integer.parseInt(displayYear), Integer.parseInt(displayMonth));
		dateAdapter.notifyDataSetChanged();
		loadMonthMarks();
	}

	/**
	 * 生成指定月份的日历数据
	 * 
	 * @param Y
	 * @param M
	 */
	private void buildMonth(int Y, int M) {
		// Gathers the month length, the weekday of the 1st and the previous month's length from
		// CalendarHelper, then hands them to fillCalendar.
		CalendarHelper calendarHelper = new CalendarHelper();
		LunarCalendar lt = new LunarCalendar();
		boolean leapyear = false;  // 是否为闰年
		leapyear = calendarHelper.isLeapYear(Y); // 判断是否为闰年
		// 获取当月日历数据
		fillCalendar(Y, M,
				calendarHelper.getDaysInMonth(leapyear, M),  // 获取当月天数
				calendarHelper.getFirstDayOfWeek(Y, M),     // 获取当月1号星期几
				calendarHelper.getDaysInMonth(leapyear, M - 1),  // 上月天数
				leapyear,   // 是否为闰年
				calendarHelper,
				lt);
	}

	/**
	 * 填充新的一个月的日历数据。
	 * 
	 * @param Y
	 * @param M
	 * @param dayOfMonth
	 * @param dayOfWeek
	 * @param lastMonthDays
	 * @param leapyear
	 * @param calendarHelper
	 * @param lt
	 */
	private void fillCalendar(int Y, int M, int dayOfMonth, int dayOfWeek,
			int lastMonthDays, Boolean leapyear, CalendarHelper calendarHelper,
			LunarCalendar lt) {
		// A 6×7 grid of label strings, used only for the debug log at the end; only current-month
		// days feed dayCells.
		String[] dayNumber = new String[42];// 日历空间是6×7 = 42格子
		String week = "";
		// 依次填入上月、本月、下月的数据
		for (int i = 0; i < dayNumber.length; i++) {
			// The weekday label comes from the grid column, so column 0 is Sunday and dayOfWeek is
			// the column of the 1st.
			if ((i + 1) % 7 == 1) {
				week = "周日";
			} else if ((i + 1) % 7 == 2) {
				week = "周一";
			} else if ((i + 1) % 7 == 3) {
				week = "周二";
			} else if ((i + 1) % 7 == 4) {
				week = "周三";
			} else if ((i + 1) % 7 == 5) {
				week = "周四";
			} else if ((i + 1) % 7 == 6) {
				week = "周五";
			} else if ((i + 1) % 7 == 0) {
				week = "周六";
			}
			if (i < dayOfWeek) { // 前一个月
				// Example: with the 1st in column 3 and a 30-day previous month, temp = 28, so
				// columns 0–2 hold 28, 29 and 30.
				int temp = lastMonthDays - dayOfWeek + 1;
				dayNumber[i] = (temp + i) + "."
						+ lt.getLunarDate(Y, M-1, temp + i, false);

			} else if (i < dayOfMonth + dayOfWeek) { // 本月
				// Continuing the example, column 3 gives day 3 - 3 + 1 = 1.
				String day = String.valueOf(i - dayOfWeek + 1); // 得到的日期
				String lunarDay = lt.getLunarDate(Y, M, i - dayOfWeek + 1,
						false);
				dayNumber[i] = (i - dayOfWeek + 1) + "." + lunarDay; // 赋值对应日期
				
				ClandarInfo clandarInfo = new ClandarInfo();
				// Marks the cell whose year, month and day strings equal today's, recording its
				// position before it is added.
				if (todayYear.equals(String.valueOf(Y))
						&& todayMonth.equals(String.valueOf(M))
						&& todayDay.equals(day)) {
					todayIndex=dayCells.size();
					clandarInfo.setToDayFlag(true);
				}
				else
				{
					clandarInfo.setToDayFlag(false);
				}

				clandarInfo.setDate(day);
				clandarInfo.setLunar(lunarDay);
				clandarInfo.setWeek(week);
				clandarInfo.setYear(String.valueOf(Y));
				clandarInfo.setMonth(String.valueOf(M));

				dayCells.add(clandarInfo);

			} else { // 下一个月
				// With a 31-day month starting at column 3, column 34 gives 34 - 31 - 3 + 1 = 1,
				// the first day of the next month.
				dayNumber[i] = (i - dayOfMonth - dayOfWeek + 1)
						+ "."
						+ lt
								.getLunarDate(Y, M + 1, i - dayOfMonth
										- dayOfWeek + 1,
												false);

			}

		}
		// Joins all 42 labels with ":" for a debug log line; nothing else reads dayNumber.
		String day = "";
		for (int j = 0; j < dayNumber.length; j++) {
			day = day + dayNumber[j] + ":";
		}
		Log.d("DAYNUMBER", day);

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View arg1, int arg2,
			long arg3) {
		Intent intent = new Intent(activity, ActionDetailsActivity.class);
		// Positions map directly to activities because this list has no header view.
		intent.putExtra("activity_id", activities.get(arg2).getActivity_id());
		startActivity(intent);
	}


	@Override
	public void onResume() {
		super.onResume();

		// Page start and end are reported in pairs, keyed by this class name, in onResume and
		// onPause.
		StatService.onPageStart(activity, ScheduleManagementFragment.class.getName());
	}

	@Override
	public void onPause() {
		super.onPause();

		StatService.onPageEnd(activity, ScheduleManagementFragment.class.getName());
	}
}
