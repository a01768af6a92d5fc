/*
 * Lets the user pick a start, an end and a closing date-time and returns them to the caller as
 * "yyyy-MM-dd HH:mm" strings. onCreate reads the "start", "end" and "closing" intent extras.
 * initViews wires the three collapsible rows, and initPickers seeds a Calendar plus hour and
 * minute fields for each time from those extras or from the current time, then fills a day, hour
 * and minute picker for each. Picker changes go through per-time listeners into notify methods,
 * which merge the hour and minute into the Calendar and rewrite the row's summary text.
 * confirmSelection reads those summary texts back, checks start against end and closing, and
 * returns them with result code 9.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.view.DateNumberPicker;
import com.mimefen.dateselector.widget.DateSelectorDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as the click listener for the rows, the arrows and the two header buttons, and tells them
 * apart by view id in onClick.
 */
public class PublishActionSelectDateActivity extends BaseActivity implements
		View.OnClickListener, DateSelectorDialog.OnDateSelectedListener {

	/**
	 * Passed to setResult on confirm, so the launching activity sees 9 as its resultCode rather
	 * than RESULT_OK.
	 */
	private final static int RESULT_CODE = 9;
	private Activity activity;
	private DateSelectorDialog dateDialog;
	private RelativeLayout startRow, closingRow, endRow;
	private LinearLayout startSectionLayout, endSectionLayout, closingSectionLayout, backButton, confirmButton;
	private ImageView startArrow, closingArrow, endArrow;
	private TextView startText, endText, closingText;
	private DateNumberPicker startDayPicker, startHourPicker, startMinutePicker;
	private DateNumberPicker endDayPicker, endHourPicker, endMinutePicker;
	private DateNumberPicker closingDayPicker, closingHourPicker, closingMinutePicker;
	/**
	 * Holds the chosen start date. Its hour and minute are brought in line with startHour and
	 * startMinute only when notifyStartChanged or toggleSection calls set, so in between the two
	 * can differ.
	 */
	private Calendar startCalendar;
	/**
	 * Hour (0–23) and minute (0–59) copied from the start pickers; these fields, not the Calendar,
	 * hold the current time of day for start.
	 */
	private int startHour, startMinute;
	/**
	 * Optional observer set through setStartTimeListener; while it is null, notifyStartChanged
	 * only updates the Calendar and the text.
	 */
	private StartTimeListener startTimeListener;
	private Calendar endCalendar;
	private int endHour, endMinute;
	private EndTimeListener endTimeListener;
	private Calendar closingCalendar;
	private int closingHour, closingMinute;
	private ClosingTimeListener closingTimeListener;
	/**
	 * Seven labels, one for each day-picker slot 0..6. Slot 3 is always the Calendar's own day,
	 * and the other slots are the three days before and the three days after it.
	 */
	private String[] startDayLabels = new String[7];
	private String[] endDayLabels = new String[7];
	private String[] closingDayLabels = new String[7];
	/**
	 * Filled from the intent extras in onCreate. A missing or empty value makes initPickers use
	 * the current time for start and leaves the end and closing text untouched.
	 */
	private String startTime = "", endTime = "", closingTime = "";
	/**
	 * Expansion flags for each row. They must match the visibility set in initViews, where only
	 * the start section begins open, because onClick chooses between opening and closing from
	 * these flags alone.
	 */
	private boolean startExpanded = true, closingExpanded = false;
	private boolean endExpanded = false;

	/**
	 * Called before each start change is merged. The month comes from Calendar.MONTH and so is
	 * zero-based, with January as 0.
	 */
	public interface StartTimeListener {
		public void onStartTimeChanged(Context context, int year, int month, int day, int hour, int minute);
	}

	/**
	 * Same contract as StartTimeListener, fed from endCalendar and endHour/endMinute.
	 */
	public interface EndTimeListener {
		public void onEndTimeChanged(Context context, int year, int month, int day, int hour, int minute);
	}

	/**
	 * Same contract as StartTimeListener, fed from closingCalendar and closingHour/closingMinute.
	 */
	public interface ClosingTimeListener {
		public void onClosingTimeChanged(Context context, int year, int month, int day, int hour, int minute);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_publish_action_select_date);

		// Kept as the Context for toasts and for the dpToPx conversions.
		activity = this;
		Intent intent = getIntent();
		// An extra missing from the intent comes back as null, which initPickers treats like an
		// empty string through TextUtils.isEmpty.
		if (intent != null) {
			startTime = intent.getStringExtra("start");
			endTime = intent.getStringExtra("end");
			closingTime = intent.getStringExtra("closing");
		}

		// Must run after the extras are read, because initPickers parses startTime, endTime and
		// closingTime.
		initViews();
	}

	private void initViews() {

		backButton = (LinearLayout) findViewById(R.id.ib_selecttime_left);
		confirmButton = (LinearLayout) findViewById(R.id.ib_selecttime_right);

		startSectionLayout = (LinearLayout) findViewById(R.id.linearLayout_selecttime_starttime);
		endSectionLayout = (LinearLayout) findViewById(R.id.linearLayout_selecttime_endtime);
		closingSectionLayout = (LinearLayout) findViewById(R.id.linearLayout_selecttime_closingtime);

		startArrow = (ImageView) findViewById(R.id.imageView_selecttime_starttime);
		closingArrow = (ImageView) findViewById(R.id.imageView_selecttime_closingtime);
		endArrow = (ImageView) findViewById(R.id.imageView_selecttime_endtime);

		startRow = (RelativeLayout) findViewById(R.id.relativeLayout_selecttime_starttime);
		closingRow = (RelativeLayout) findViewById(R.id.relativeLayout_selecttime_closingtime);
		endRow = (RelativeLayout) findViewById(R.id.relativeLayout_selecttime_endtime);

		startText = (TextView) findViewById(R.id.textView_selecttime_starttime_date);
		closingText = (TextView) findViewById(R.id.textView_selecttime_closingtime_date);
		endText = (TextView) findViewById(R.id.textView_selecttime_endtime_date);

		// In the initial state only the start section is open, so its summary text is hidden while
		// the end and closing summaries show.
		startSectionLayout.setVisibility(View.VISIBLE);
		endSectionLayout.setVisibility(View.GONE);
		closingSectionLayout.setVisibility(View.GONE);
		startText.setVisibility(View.GONE);
		closingText.setVisibility(View.VISIBLE);
		endText.setVisibility(View.VISIBLE);

		startArrow.setImageResource(R.drawable.launchactivity_choosetime_dropdown_off);
		closingArrow.setImageResource(R.drawable.launchactivity_choosetime_dropdown);
		endArrow.setImageResource(R.drawable.launchactivity_choosetime_dropdown);

		// Rows and arrows share this activity as their click listener, and onClick routes each tap
		// by view id.
		startRow.setOnClickListener(this);
		closingRow.setOnClickListener(this);
		endRow.setOnClickListener(this);
		startArrow.setOnClickListener(this);
		closingArrow.setOnClickListener(this);
		endArrow.setOnClickListener(this);
		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		// initPickers writes into startText, endText and closingText, so it must come after those
		// lookups.
		initPickers();
		bindLongClickClear();
	}

	/**
	 * A long press writes the marker string that confirmSelection treats as "no value". For end
	 * and closing this skips their validation and returns the marker. For start it makes
	 * confirmation stop with a toast.
	 */
	private void bindLongClickClear() {
		startRow.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				startText.setText("空");
				return true;
			}
		});
		closingRow.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				closingText.setText("空");
				return true;
			}
		});
		endRow.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				endText.setText("空");
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Tapping a row only opens its section, while tapping its arrow toggles it. Each branch
		// flips the matching flag before calling toggleSection with 1 for start, 2 for closing or
		// 3 for end.
		switch (v.getId()) {
		case R.id.ib_selecttime_left:
			finish();
			break;
		case R.id.ib_selecttime_right:
			confirmSelection();
			break;
		case R.id.relativeLayout_selecttime_starttime:
			if (!startExpanded) {
				startExpanded = true;
				toggleSection(true, 1);
			}
			break;
		case R.id.imageView_selecttime_starttime:
			if (startExpanded) {
				startExpanded = false;
				toggleSection(false, 1);
			} else {
				startExpanded = true;
				toggleSection(true, 1);
			}
			break;
		case R.id.relativeLayout_selecttime_endtime:
			if (!endExpanded) {
				endExpanded = true;
				toggleSection(true, 3);
			}
			break;
		case R.id.imageView_selecttime_endtime:
			if (endExpanded) {
				endExpanded = false;
				toggleSection(false, 3);
			} else {
				endExpanded = true;
				toggleSection(true, 3);
			}
			break;
		case R.id.relativeLayout_selecttime_closingtime:
			if (!closingExpanded) {
				closingExpanded = true;
				toggleSection(true, 2);
			}
			break;
		case R.id.imageView_selecttime_closingtime:
			if (closingExpanded) {
				closingExpanded = false;
				toggleSection(false, 2);
			} else {
				closingExpanded = true;
				toggleSection(true, 2);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Validates and returns the three summary texts rather than the Calendars, so whatever a row
	 * displays, the empty marker included, is what the caller receives.
	 */
	private void confirmSelection() {
		String startValue = startText.getText().toString();
		String endValue = endText.getText().toString();
		String closingValue = closingText.getText().toString();

		// Start is mandatory. The marker here stops confirmation with a toast and leaves the
		// activity open.
		if (startValue.equals("空")) {
			Toast.makeText(activity, "请选择活动开始时间", Toast.LENGTH_LONG).show();
			return;
		}

		// End is checked only when it is set. Both strings are parsed as "yyyy-MM-dd HH:mm", and
		// an end earlier than start aborts, while equal times pass. If parsing throws, the stack
		// trace is printed and the check is passed over.
		if (!endValue.equals("空")) {
			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date startDate = dateFormat.parse(startValue);
				Date endDate = dateFormat.parse(endValue);
				if (startDate.getTime() > endDate.getTime()) {
					Toast.makeText(activity, "开始时间不可大于结束时间", Toast.LENGTH_LONG).show();
					return;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// The closing time may not fall after start. For example, start 10:00 with closing 11:00
		// on the same day is rejected, while closing at 10:00 or earlier passes. A parse failure
		// skips the check, as above.
		if (!closingValue.equals("空")) {
			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date startDate = dateFormat.parse(startValue);
				Date closingDate = dateFormat.parse(closingValue);
				if (startDate.getTime() < closingDate.getTime()) {
					Toast.makeText(activity, "截止时间不可大于开始时间", Toast.LENGTH_LONG).show();
					return;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// Results go back under the same keys that onCreate reads, so the texts can be passed
		// straight back in as extras.
		Intent intent = new Intent();
		intent.putExtra("start", startValue);
		intent.putExtra("end", endValue);
		intent.putExtra("closing", closingValue);
		setResult(RESULT_CODE, intent);
		finish();
	}

	private void showDateDialog() {
		if(dateDialog == null) {
			dateDialog = DateSelectorDialog.create(activity);
			dateDialog.setOnDateSelectedListener((DateSelectorDialog.OnDateSelectedListener) null);
		}
		dateDialog.show();
	}

	@Override
	public void onDateSelected(String s) {}

	/**
	 * Each Calendar begins at the current time and its hour and minute are copied to the int
	 * fields. Both are then replaced from the matching extra when that extra parses.
	 */
	private void initPickers() {
		startCalendar = Calendar.getInstance();
		endCalendar = Calendar.getInstance();
		closingCalendar = Calendar.getInstance();

		startHour = startCalendar.get(Calendar.HOUR_OF_DAY);
		startMinute = startCalendar.get(Calendar.MINUTE);

		endHour = endCalendar.get(Calendar.HOUR_OF_DAY);
		endMinute = endCalendar.get(Calendar.MINUTE);

		closingHour = closingCalendar.get(Calendar.HOUR_OF_DAY);
		closingMinute = closingCalendar.get(Calendar.MINUTE);

		// Start always gets a summary text: the extra itself, or the current time when the extra
		// is absent or fails to parse.
		if (!TextUtils.isEmpty(startTime)) {
			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date date = dateFormat.parse(startTime);
				startCalendar.setTime(date);
				startHour = startCalendar.get(Calendar.HOUR_OF_DAY);
				startMinute = startCalendar.get(Calendar.MINUTE);
				startText.setText(startTime);
			} catch (ParseException e) {
				e.printStackTrace();
				startText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(startCalendar.getTime()));
			}
		} else {
			// Sets the date and time to the values just read from the same Calendar, so nothing
			// moves; seconds and milliseconds are kept as they were.
			startCalendar.set(startCalendar.get(Calendar.YEAR),
					startCalendar.get(Calendar.MONTH),
					startCalendar.get(Calendar.DAY_OF_MONTH),
					startHour,
					startMinute);

			Date date = startCalendar.getTime();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			startText.setText(dateFormat.format(date));
		}

		// Unlike start, end and closing get no text when the extra is missing or unparsable, and
		// their Calendars stay at the current time.
		if (!TextUtils.isEmpty(endTime)) {
			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date date = dateFormat.parse(endTime);
				endCalendar.setTime(date);
				endHour = endCalendar.get(Calendar.HOUR_OF_DAY);
				endMinute = endCalendar.get(Calendar.MINUTE);
				endText.setText(endTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		if (!TextUtils.isEmpty(closingTime)) {
			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date date = dateFormat.parse(closingTime);
				closingCalendar.setTime(date);
				closingHour = closingCalendar.get(Calendar.HOUR_OF_DAY);
				closingMinute = closingCalendar.get(Calendar.MINUTE);
				closingText.setText(closingTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// Day pickers span indices 0..6 to match the seven labels. FOCUS_BLOCK_DESCENDANTS keeps
		// the picker's inner text field from taking focus, so the value is changed only by
		// scrolling.
		startDayPicker = (DateNumberPicker) findViewById(R.id.np_selecttime_starttime_date);
		startDayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		startDayPicker.setMinValue(0);
		startDayPicker.setMaxValue(6);
		// updateStartDays needs startCalendar already set from the extra. The listener is attached
		// only after the labels are built and the value is set to 3.
		updateStartDays();
		startDayPicker.setOnValueChangedListener(startDayListener);

		startHourPicker = (DateNumberPicker) findViewById(R.id.np_selecttime_starttime_hour);
		startHourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// The hour picker covers 0..23 and opens on startHour, which is the parsed hour or the
		// current one.
		startHourPicker.setMaxValue(23);
		startHourPicker.setMinValue(0);
		startHourPicker.setValue(startHour);
		startHourPicker.setOnValueChangedListener(startHourListener);

		startMinutePicker = (DateNumberPicker) findViewById(R.id.np_selecttime_starttime_minute);
		startMinutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		startMinutePicker.setMaxValue(59);
		startMinutePicker.setMinValue(0);
		startMinutePicker.setValue(startMinute);
		startMinutePicker.setOnValueChangedListener(startMinuteListener);

		endDayPicker = (DateNumberPicker) findViewById(R.id.np_selecttime_endtime_date);
		endDayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		endDayPicker.setMinValue(0);
		endDayPicker.setMaxValue(6);
		updateEndDays();
		endDayPicker.setOnValueChangedListener(endDayListener);

		endHourPicker = (DateNumberPicker) findViewById(R.id.np_selecttime_endtime_hour);
		endHourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		endHourPicker.setMaxValue(23);
		endHourPicker.setMinValue(0);
		endHourPicker.setValue(endHour);
		endHourPicker.setOnValueChangedListener(endHourListener);

		endMinutePicker = (DateNumberPicker) findViewById(R.id.np_selecttime_endtime_minute);
		endMinutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		endMinutePicker.setMaxValue(59);
		endMinutePicker.setMinValue(0);
		endMinutePicker.setValue(endMinute);
		endMinutePicker.setOnValueChangedListener(endMinuteListener);

		closingDayPicker = (DateNumberPicker) findViewById(R.id.np_selecttime_closingtime_date);
		closingDayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		closingDayPicker.setMinValue(0);
		closingDayPicker.setMaxValue(6);
		updateClosingDays();
		closingDayPicker.setOnValueChangedListener(closingDayListener);

		closingHourPicker = (DateNumberPicker) findViewById(R.id.np_selecttime_closingtime_hour);
		closingHourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		closingHourPicker.setMaxValue(23);
		closingHourPicker.setMinValue(0);
		closingHourPicker.setValue(closingHour);
		closingHourPicker.setOnValueChangedListener(closingHourListener);

		closingMinutePicker = (DateNumberPicker) findViewById(R.id.np_selecttime_closingtime_minute);
		closingMinutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		closingMinutePicker.setMaxValue(59);
		closingMinutePicker.setMinValue(0);
		closingMinutePicker.setValue(closingMinute);
		closingMinutePicker.setOnValueChangedListener(closingMinuteListener);
	}

	/**
	 * Rebuilds the seven labels around startCalendar. Stepping back four days and then adding one
	 * before each label gives days −3 to +3, so index 3 is the chosen day. For example, a chosen
	 * day of the 10th gives labels for the 7th through the 13th.
	 */
	private void updateStartDays() {
		Calendar selection = Calendar.getInstance();
		selection.setTimeInMillis(startCalendar.getTimeInMillis());
		selection.add(Calendar.DAY_OF_YEAR, -4);

		startDayPicker.setDisplayedValues(null);
		for (int i = 0; i < 7; i++) {
			selection.add(Calendar.DAY_OF_YEAR, 1);
			// Formats the month, day and full weekday name, then rewrites the dot, the space and
			// the weekday prefix; each replace changes only text that contains those characters.
			startDayLabels[i] = (String) DateFormat.format("MM.dd EEEE", selection);
			startDayLabels[i] = startDayLabels[i].replace(".", "月");
			startDayLabels[i] = startDayLabels[i].replace(" ", "日 ");
			startDayLabels[i] = startDayLabels[i].replace("星期", "周");
		}
		// Resetting the picker to 3 after every rebuild keeps the chosen day in the centre, so the
		// next scroll starts from 3 and newValue − oldValue is the day offset.
		startDayPicker.setDisplayedValues(startDayLabels);
		startDayPicker.setValue(3);
		startDayPicker.invalidate();
	}

	/**
	 * Same seven-day window as updateStartDays, centred on endCalendar.
	 */
	private void updateEndDays() {
		Calendar selection = Calendar.getInstance();
		selection.setTimeInMillis(endCalendar.getTimeInMillis());
		selection.add(Calendar.DAY_OF_YEAR, -4);

		endDayPicker.setDisplayedValues(null);
		for (int i = 0; i < 7; i++) {
			selection.add(Calendar.DAY_OF_YEAR, 1);
			endDayLabels[i] = (String) DateFormat.format("MM.dd EEEE", selection);
			endDayLabels[i] = endDayLabels[i].replace(".", "月");
			endDayLabels[i] = endDayLabels[i].replace(" ", "日 ");
			endDayLabels[i] = endDayLabels[i].replace("星期", "周");
		}
		endDayPicker.setDisplayedValues(endDayLabels);
		endDayPicker.setValue(3);
		endDayPicker.invalidate();
	}

	/**
	 * Same seven-day window as updateStartDays, centred on closingCalendar.
	 */
	private void updateClosingDays() {
		Calendar selection = Calendar.getInstance();
		selection.setTimeInMillis(closingCalendar.getTimeInMillis());
		selection.add(Calendar.DAY_OF_YEAR, -4);

		closingDayPicker.setDisplayedValues(null);
		for (int i = 0; i < 7; i++) {
			selection.add(Calendar.DAY_OF_YEAR, 1);
			closingDayLabels[i] = (String) DateFormat.format("MM.dd EEEE", selection);
			closingDayLabels[i] = closingDayLabels[i].replace(".", "月");
			closingDayLabels[i] = closingDayLabels[i].replace(" ", "日 ");
			closingDayLabels[i] = closingDayLabels[i].replace("星期", "周");
		}
		closingDayPicker.setDisplayedValues(closingDayLabels);
		closingDayPicker.setValue(3);
		closingDayPicker.invalidate();
	}

	/**
	 * Shifts the date by the picker's step, then rebuilds the labels around the new day before
	 * merging in the hour and minute. A move from 3 to 4 adds one day, a move from 3 to 2 removes
	 * one, and add rolls over month and year ends.
	 */
	private NumberPicker.OnValueChangeListener startDayListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
			startCalendar.add(Calendar.DATE, (newValue - oldValue));
			updateStartDays();
			notifyStartChanged();
		}
	};

	private NumberPicker.OnValueChangeListener startHourListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
			// Reads the picker rather than newValue; both hold the same number here.
			// notifyStartChanged then merges the stored hour into startCalendar.
			startHour = startHourPicker.getValue();
			notifyStartChanged();
		}
	};

	private NumberPicker.OnValueChangeListener startMinuteListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
			// Same pattern for the minute: store it, then let notifyStartChanged merge it and
			// refresh the text.
			startMinute = startMinutePicker.getValue();
			notifyStartChanged();
		}
	};

	/**
	 * Replaces any earlier listener; passing null stops the callbacks.
	 */
	public void setStartTimeListener(StartTimeListener listener) {
		startTimeListener = listener;
	}

	/**
	 * The listener runs before the merge. It therefore gets the date from startCalendar but the
	 * hour and minute from the fields, which already hold the new values.
	 */
	private void notifyStartChanged() {
		if (startTimeListener != null) {
			startTimeListener.onStartTimeChanged(this,
					startCalendar.get(Calendar.YEAR),
					startCalendar.get(Calendar.MONTH),
					startCalendar.get(Calendar.DAY_OF_MONTH),
					startHour,
					startMinute);
		}

		// Keeps the same date with the new time of day. The original seconds and milliseconds
		// stay, and the minute-level text format does not show them.
		startCalendar.set(startCalendar.get(Calendar.YEAR),
				startCalendar.get(Calendar.MONTH),
				startCalendar.get(Calendar.DAY_OF_MONTH),
				startHour,
				startMinute);

		// startText is what confirmSelection returns, so this rewrite is how a picker change
		// reaches the result.
		Date date = startCalendar.getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		startText.setText(dateFormat.format(date));
	}

	/**
	 * Same day-step logic as startDayListener, applied to endCalendar and its labels.
	 */
	private NumberPicker.OnValueChangeListener endDayListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
			endCalendar.add(Calendar.DATE, (newValue - oldValue));
			updateEndDays();
			notifyEndChanged();
		}
	};

	/**
	 * Stores the end hour, and notifyEndChanged merges it into endCalendar.
	 */
	private NumberPicker.OnValueChangeListener endHourListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
			endHour = endHourPicker.getValue();
			notifyEndChanged();
		}
	};

	private NumberPicker.OnValueChangeListener endMinuteListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
			endMinute = endMinutePicker.getValue();
			notifyEndChanged();
		}
	};

	public void setEndTimeListener(EndTimeListener listener) {
		endTimeListener = listener;
	}

	/**
	 * Same order as notifyStartChanged: listener first, then the merge into endCalendar and the
	 * rewrite of endText. The rewrite also replaces any empty marker left by a long press.
	 */
	private void notifyEndChanged() {
		if (endTimeListener != null) {
			endTimeListener.onEndTimeChanged(this,
					endCalendar.get(Calendar.YEAR),
					endCalendar.get(Calendar.MONTH),
					endCalendar.get(Calendar.DAY_OF_MONTH),
					endHour,
					endMinute);
		}

		endCalendar.set(endCalendar.get(Calendar.YEAR),
				endCalendar.get(Calendar.MONTH),
				endCalendar.get(Calendar.DAY_OF_MONTH),
				endHour,
				endMinute);

		Date date = endCalendar.getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		endText.setText(dateFormat.format(date));
	}

	/**
	 * Same day-step logic as startDayListener, applied to closingCalendar and its labels.
	 */
	private NumberPicker.OnValueChangeListener closingDayListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
			closingCalendar.add(Calendar.DATE, (newValue - oldValue));
			updateClosingDays();
			notifyClosingChanged();
		}
	};

	/**
	 * Stores the closing hour, and notifyClosingChanged merges it into closingCalendar.
	 */
	private NumberPicker.OnValueChangeListener closingHourListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
			closingHour = closingHourPicker.getValue();
			notifyClosingChanged();
		}
	};

	private NumberPicker.OnValueChangeListener closingMinuteListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
			closingMinute = closingMinutePicker.getValue();
			notifyClosingChanged();
		}
	};

	public void setClosingTimeListener(ClosingTimeListener listener) {
		closingTimeListener = listener;
	}

	/**
	 * Same order as notifyStartChanged, working on closingCalendar and closingText. Like the end
	 * variant, it overwrites an empty marker with the picked value.
	 */
	private void notifyClosingChanged() {
		if (closingTimeListener != null) {
			closingTimeListener.onClosingTimeChanged(this,
					closingCalendar.get(Calendar.YEAR),
					closingCalendar.get(Calendar.MONTH),
					closingCalendar.get(Calendar.DAY_OF_MONTH),
					closingHour,
					closingMinute);
		}

		closingCalendar.set(closingCalendar.get(Calendar.YEAR),
				closingCalendar.get(Calendar.MONTH),
				closingCalendar.get(Calendar.DAY_OF_MONTH),
				closingHour,
				closingMinute);

		Date date = closingCalendar.getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		closingText.setText(dateFormat.format(date));
	}

	/**
	 * toggleSection:type[1 for start,  2 for closing, 3 for end]
	 * @param isOpen
	 * @param type
	 */
	private void toggleSection(Boolean isOpen, int type) {
		// Opening grows the row to 160dp and shows its pickers, while closing shrinks it to 45dp
		// and shows the summary text instead. Type 1 is start, 2 is closing and 3 is end; any
		// other value changes nothing.
		if (isOpen) {
			if (type == 1) {
				startRow.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						AppUtils.dpToPx(activity, 160.0F)));
				startArrow.setImageResource(R.drawable.launchactivity_choosetime_dropdown_off);
				startSectionLayout.setVisibility(View.VISIBLE);
				startText.setVisibility(View.GONE);
				// retrieve time
				startCalendar.set(startCalendar.get(Calendar.YEAR),
						startCalendar.get(Calendar.MONTH),
						startCalendar.get(Calendar.DAY_OF_MONTH),
						startHour,
						startMinute);
				// Rewriting startText on open replaces an empty marker from a long press with the
				// pickers' current value.
				Date date = startCalendar.getTime();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				startText.setText(dateFormat.format(date));
			} else if (type == 2) {
				closingRow.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						AppUtils.dpToPx(activity, 160.0F)));
				closingArrow.setImageResource(R.drawable.launchactivity_choosetime_dropdown_off);
				closingSectionLayout.setVisibility(View.VISIBLE);
				closingText.setVisibility(View.GONE);
				// retrieve time
				closingCalendar.set(closingCalendar.get(Calendar.YEAR),
						closingCalendar.get(Calendar.MONTH),
						closingCalendar.get(Calendar.DAY_OF_MONTH),
						closingHour,
						closingMinute);
				// As for start, opening the closing section turns an empty marker back into the
				// pickers' value.
				Date date = closingCalendar.getTime();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				closingText.setText(dateFormat.format(date));
			} else if (type == 3) {
				endRow.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						AppUtils.dpToPx(activity, 160.0F)));
				endArrow.setImageResource(R.drawable.launchactivity_choosetime_dropdown_off);
				endSectionLayout.setVisibility(View.VISIBLE);
				endText.setVisibility(View.GONE);
				// retrieve time
				endCalendar.set(endCalendar.get(Calendar.YEAR),
						endCalendar.get(Calendar.MONTH),
						endCalendar.get(Calendar.DAY_OF_MONTH),
						endHour,
						endMinute);
				// As for start, opening the end section turns an empty marker back into the
				// pickers' value.
				Date date = endCalendar.getTime();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				endText.setText(dateFormat.format(date));
			}
		} else {
			// Collapsing leaves the Calendar and text as they were and simply makes the summary
			// visible.
			if (type == 1) {
				startRow.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						AppUtils.dpToPx(activity, 45.0F)));
				startArrow.setImageResource(R.drawable.launchactivity_choosetime_dropdown);
				startSectionLayout.setVisibility(View.GONE);
				startText.setVisibility(View.VISIBLE);
			} else if (type == 2) {
				closingRow.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						AppUtils.dpToPx(activity, 45.0F)));
				closingArrow.setImageResource(R.drawable.launchactivity_choosetime_dropdown);
				closingSectionLayout.setVisibility(View.GONE);
				closingText.setVisibility(View.VISIBLE);
			} else if (type == 3) {
				endRow.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						AppUtils.dpToPx(activity, 45.0F)));
				endArrow.setImageResource(R.drawable.launchactivity_choosetime_dropdown);
				endSectionLayout.setVisibility(View.GONE);
				endText.setVisibility(View.VISIBLE);
			}
		}
	}

}
