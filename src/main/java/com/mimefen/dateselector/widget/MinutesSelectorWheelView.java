/*
 * A date-and-time picker view built from five scrolling wheels (year, month, day, hour, minute)
 * and three labels that show the chosen year, month and day. Construction inflates the layout,
 * registers this view as change listener on every wheel, fills the label arrays and points the
 * year, month and day wheels at today. Each wheel change reaches onChanged, which copies the
 * picked value into a label or into the hour/minute fields. On a year or month change it also
 * swaps the day wheel among 28-, 29-, 30- and 31-entry adapters, clamping a day that no longer
 * fits. getSelectedDate reads the labels and the hour/minute fields, not the wheels, and
 * setDateSelectorWheelViewTime sets both from a "yyyy-MM-dd HH:mm" string.
 */
package com.mimefen.dateselector.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.mimefen.dateselector.utils.WheelValueFormatter;
import com.mimefen.dateselector.wheelview.ArrayWheelAdapter;
import com.mimefen.dateselector.wheelview.OnWheelChangedListener;
import com.mimefen.dateselector.wheelview.WheelView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MinutesSelectorWheelView extends RelativeLayout implements OnWheelChangedListener {
    /**
     * Log tag, used by setCurrentYear when the requested year is not in yearItems.
     */
    private final String TAG = "PfpsDateWheelView";
    /**
     * Selected hour and minute as two-digit strings, written by onChanged and
     * setDateSelectorWheelViewTime and read by getSelectedDate; they start at "00" so the result
     * is complete before either wheel moves.
     */
    private String hour = "00";
    private String minute = "00";
    private TextView subtitleView;
    private RelativeLayout titleLayout;

    /**
     * getSelectedDate takes year, month and day from these labels' text, so whatever they show is
     * what it returns.
     */
    private TextView yearView;
    private TextView monthView;
    private TextView dayView;

    private LinearLayout wheelViewsLayout;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;

    /**
     * The hour wheel; initWheels gives it hourAdapter.
     */
    private WheelView pointWheel;
    private WheelView minuteWheel;

    /**
     * Year labels such as "1970 年"; 60 entries cover 1970 through 2029, so wheel index i is year
     * 1970 + i.
     */
    private String[] yearItems = new String[60];
    private String[] monthItems = new String[12];
    /**
     * Four day lists let the day wheel match the month length; in each, entry i is day i + 1, so
     * the same index means the same day in all four.
     */
    private String[] dayOf28Items = new String[28];
    private String[] dayOf29Items = new String[29];
    private String[] dayOf30Items = new String[30];
    private String[] dayOf31Items = new String[31];

    /**
     * Bare two-digit strings with no unit suffix, so lookups compare them directly with the hour
     * and minute parts of a time string.
     */
    private String[] hourItems = new String[24];
    private String[] minuteItems = new String[60];

    /**
     * Built once in initWheels and reused; the day wheel is re-pointed among the four day adapters
     * instead of rebuilding one.
     */
    private ArrayWheelAdapter yearAdapter;
    private ArrayWheelAdapter monthAdapter;
    private ArrayWheelAdapter dayOf28Adapter;
    private ArrayWheelAdapter dayOf29Adapter;
    private ArrayWheelAdapter dayOf30Adapter;
    private ArrayWheelAdapter dayOf31Adapter;

    private ArrayWheelAdapter hourAdapter;
    private ArrayWheelAdapter minuteAdapter;

    /**
     * Month number 1 to 12 last read from the month wheel in onChanged; the year branch uses it to
     * pick February, 30 or 31 days. It starts at 1 whatever month initWheels selects, and only a
     * month-wheel change updates it.
     */
    int currentMonth = 1;

    public MinutesSelectorWheelView(Context context) {
        super(context);
        initView(context);
    }

    public MinutesSelectorWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MinutesSelectorWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // All three constructors end here; the inflated layout must contain every id looked up
        // below, because a missing one leaves a null field and the addChangedListener calls then
        // throw.
        LayoutInflater.from(context).inflate(R.layout.dete_minutes_layout, this, true);

        titleLayout = (RelativeLayout) findViewById(R.id.rl_date_time_title);
        wheelViewsLayout = (LinearLayout) findViewById(R.id.ll_wheel_views);
        subtitleView = (TextView) findViewById(R.id.tv_date_time_subtitle);

        yearView = (TextView) findViewById(R.id.tv_date_time_year);
        monthView = (TextView) findViewById(R.id.tv_date_time_month);
        dayView = (TextView) findViewById(R.id.tv_date_time_day);

        yearWheel = (WheelView) findViewById(R.id.wv_date_of_year);
        monthWheel = (WheelView) findViewById(R.id.wv_date_of_month);
        dayWheel = (WheelView) findViewById(R.id.wv_date_of_day);

        pointWheel = (WheelView) findViewById(R.id.wv_date_of_point);
        minuteWheel = (WheelView) findViewById(R.id.wv_date_of_minute);

        // Listeners are attached before initWheels sets adapters and positions.
        yearWheel.addChangedListener(this);
        monthWheel.addChangedListener(this);
        dayWheel.addChangedListener(this);

        pointWheel.addChangedListener(this);
        minuteWheel.addChangedListener(this);

        initWheels();
    }

    /**
     * 初始化滚轮
     */
    private void initWheels() {
        // Index 0 gives "1970 年", index 59 gives "2029 年".
        for (int i = 0; i < yearItems.length; i++) {
            yearItems[i] = (i + 1970) + " 年";
        }

        for (int i = 0; i < monthItems.length; i++) {
            // Labels show i + 1, so padding applies while i < 9: index 8 becomes "09 月", index 9
            // becomes "10 月".
            if (i < 9) {
                monthItems[i] = "0" + (i + 1) + " 月";
            } else {
                monthItems[i] = (i + 1) + " 月";
            }
        }

        for (int i = 0; i < dayOf28Items.length; i++) {
            if (i < 9) {
                dayOf28Items[i] = "0" + (i + 1) + " 日";
            } else {
                dayOf28Items[i] = (i + 1) + " 日";
            }
        }

        for (int i = 0; i < dayOf29Items.length; i++) {
            if (i < 9) {
                dayOf29Items[i] = "0" + (i + 1) + " 日";
            } else {
                dayOf29Items[i] = (i + 1) + " 日";
            }
        }

        for (int i = 0; i < dayOf30Items.length; i++) {
            if (i < 9) {
                dayOf30Items[i] = "0" + (i + 1) + " 日";
            } else {
                dayOf30Items[i] = (i + 1) + " 日";
            }
        }

        for (int i = 0; i < dayOf31Items.length; i++) {
            if (i < 9) {
                dayOf31Items[i] = "0" + (i + 1) + " 日";
            } else {
                dayOf31Items[i] = (i + 1) + " 日";
            }
        }

        for (int i = 0; i < hourItems.length; i++) {
            // Hours and minutes show i itself, so the padding bound is i < 10: index 9 is "09",
            // index 10 is "10".
            if (i < 10) {
                hourItems[i] = "0" + String.valueOf(i);
            } else {
                hourItems[i] = "" + String.valueOf(i);
            }
        }

        for (int i = 0; i < minuteItems.length; i++) {
            if (i < 10) {
                minuteItems[i] = "0" + String.valueOf(i);
            } else {
                minuteItems[i] = "" + String.valueOf(i);
            }
        }

        yearAdapter = new ArrayWheelAdapter(yearItems);
        monthAdapter = new ArrayWheelAdapter(monthItems);

        dayOf28Adapter = new ArrayWheelAdapter(dayOf28Items);
        dayOf29Adapter = new ArrayWheelAdapter(dayOf29Items);
        dayOf30Adapter = new ArrayWheelAdapter(dayOf30Items);
        dayOf31Adapter = new ArrayWheelAdapter(dayOf31Items);

        hourAdapter = new ArrayWheelAdapter(hourItems);
        minuteAdapter = new ArrayWheelAdapter(minuteItems);

        yearWheel.setAdapter(yearAdapter);
        // getTodayYear falls back to index 0, i.e. 1970, when the current year is outside the
        // list.
        yearWheel.setCurrentItem(getTodayYear());
        yearWheel.setCyclic(true);

        monthWheel.setAdapter(monthAdapter);
        monthWheel.setCurrentItem(getTodayMonth());
        monthWheel.setCyclic(true);

        // getTodayMonth is a 0-based index, so + 1 turns it into the month number hasThirtyOneDays
        // expects, while February is tested below as index 1. The leap test reads the first four
        // characters of the selected year label, e.g. "2016 年" gives "2016".
        if (hasThirtyOneDays(getTodayMonth() + 1)) {
            dayWheel.setAdapter(dayOf31Adapter);
        } else if (getTodayMonth() == 1 && isLeapYear(yearWheel.getCurrentItemValue().subSequence(0, 4).toString().trim())) {
            dayWheel.setAdapter(dayOf29Adapter);
        } else if (getTodayMonth() == 1) {
            dayWheel.setAdapter(dayOf28Adapter);
        } else {
            dayWheel.setAdapter(dayOf30Adapter);
        }
        // Today's day index is always inside the adapter chosen above, since that adapter was
        // picked from today's own month.
        dayWheel.setCurrentItem(getTodayDay());
        dayWheel.setCyclic(true);

        // Minute and hour wheels get no current item here; the hour and minute fields stay "00"
        // until those wheels change or a time string is applied.
        minuteWheel.setAdapter(minuteAdapter);
        minuteWheel.setCyclic(true);

        pointWheel.setAdapter(hourAdapter);
        pointWheel.setCyclic(true);
    }

    public void setDateSelectorWheelViewTime(String str) {
        // Acts only on a 16-character string; other lengths are ignored. Spaces and colons become
        // hyphens, so a "yyyy-MM-dd HH:mm" value splits into five parts: year, month, day, hour,
        // minute. Any part not found in its list leaves that wheel at index 0.
        int times = 0;
        if (str.length() == 16) {
            String time = str.replace(" ", "-").replace(":", "-");
            // A 16-character string of another shape still enters this block; if split yields
            // fewer than five parts, the array reads below throw ArrayIndexOutOfBoundsException.
            String[] myDate = time.split("-");

            // Labels and hour/minute take the raw parts, so getSelectedDate returns them even when
            // a wheel lookup below falls back to index 0.
            yearView.setText(myDate[0]);
            monthView.setText(myDate[1]);
            dayView.setText(myDate[2]);
            hour = myDate[3];
            minute = myDate[4];

            yearWheel.setAdapter(yearAdapter);
            for (int i = 0; i < yearItems.length; i++) {
                if ((myDate[0] + " 年").equals(yearItems[i])) {
                    times = i;
                    break;
                }
            }
            yearWheel.setCurrentItem(times);
            yearWheel.setCyclic(true);

            monthWheel.setAdapter(monthAdapter);
            times = 0;
            for (int i = 0; i < monthItems.length; i++) {
                if ((myDate[1] + " 月").equals(monthItems[i])) {
                    times = i;
                    break;
                }
            }
            monthWheel.setCurrentItem(times);
            monthWheel.setCyclic(true);

            // times now holds the month index, so times + 1 is the month number and times == 1 is
            // February; the leap test reads the year wheel just positioned above. E.g. month "02"
            // in a leap year selects the 29-day adapter.
            if (hasThirtyOneDays(times + 1)) {
                dayWheel.setAdapter(dayOf31Adapter);
            } else if (times == 1 && isLeapYear(yearWheel.getCurrentItemValue().subSequence(0, 4).toString().trim())) {
                dayWheel.setAdapter(dayOf29Adapter);
            } else if (times == 1) {
                dayWheel.setAdapter(dayOf28Adapter);
            } else {
                dayWheel.setAdapter(dayOf30Adapter);
            }

            times = 0;
            // The day is looked up in the 31-day list whatever adapter was chosen; this works
            // because entry i is day i + 1 in every list.
            for (int i = 0; i < dayOf31Items.length; i++) {
                if ((myDate[2] + " 日").equals(dayOf31Items[i])) {
                    times = i;
                    break;
                }
            }
            dayWheel.setCurrentItem(times);
            dayWheel.setCyclic(true);

            pointWheel.setAdapter(hourAdapter);
            times = 0;
            for (int i = 0; i < hourItems.length; i++) {
                // Parts must be two digits: "08" matches index 8, while "8" matches nothing and
                // leaves index 0.
                if (myDate[3].equals(hourItems[i])) {
                    times = i;
                    break;
                }
            }
            pointWheel.setCurrentItem(times);
            pointWheel.setCyclic(true);

            minuteWheel.setAdapter(minuteAdapter);
            times = 0;
            for (int i = 0; i < minuteItems.length; i++) {
                if (myDate[4].equals(minuteItems[i])) {
                    times = i;
                    break;
                }
            }
            minuteWheel.setCurrentItem(times);
            minuteWheel.setCyclic(true);
        }
    }

    /**
     * 从数组中获取今天的号数对应的所在下标
     */
    private int getTodayDay() {
        // getToday yields "yyyy年MM月dd日", so characters 8–9 are the day; e.g. "09" becomes "09 日"
        // and returns index 8.
        String today = getToday().substring(8, 10) + " 日";
        for (int i = 0; i < dayOf31Items.length; i++) {
            if (today.equals(dayOf31Items[i])) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 从数组中获取今天的月份对应的所在下标
     */
    private int getTodayMonth() {
        // Characters 5–6 of getToday's result are the month; "05" matches "05 月" at index 4.
        String currentMonth = getToday().substring(5, 7) + " 月";
        for (int i = 0; i < monthItems.length; i++) {
            if (currentMonth.equals(monthItems[i])) {
                return i;
            }
        }
        return 0;

    }

    /**
     * 从数组中获取今年对应的所在下标
     */
    private int getTodayYear() {
        // Characters 0–3 are the year; a year outside 1970–2029 returns 0.
        String todayOfyear = getToday().substring(0, 4) + " 年";
        for (int i = 0; i < yearItems.length; i++) {
            if (todayOfyear.equals(yearItems[i])) {
                return i;
            }
        }
        return 0;

    }

    /**
     * 设置当前年，并让数字轮落到正当中
     */
    public void setCurrentYear(String year) {
        // Moves only the year wheel; the year label is not written here. The year must be four
        // digits to match a label.
        boolean hasOne = false;
        String currentYear = year + " 年";
        for (int i = 0; i < yearItems.length; i++) {
            if (currentYear.equals(yearItems[i])) {
                yearWheel.setCurrentItem(i);
                hasOne = true;
                break;
            }
        }

        if (!hasOne) {
            Log.e(TAG, "设置的年份超出了数组的范围");
        }
    }

    /**
     * 设置当前月，并让数字轮当前月，滚到正中间
     */
    public void setCurrentMonth(String month) {
        // Expects a two-digit month such as "05"; "5" matches no label and the wheel is left
        // unchanged without any log.
        String currentMonth = month + " 月";
        for (int i = 0; i < monthItems.length; i++) {
            if (currentMonth.equals(monthItems[i])) {
                monthWheel.setCurrentItem(i);
                break;
            }
        }
    }

    /**
     * 设置当前日，并让数字轮当前日，滚到正中间
     */
    public void setCurrentDay(String day) {
        String currentDay = day + " 日";
        // Searches the 29-day list, so "30" and "31" find no match and the wheel is left
        // unchanged; days below 10 need a leading zero.
        for (int i = 0; i < dayOf29Items.length; i++) {
            if (currentDay.equals(dayOf29Items[i])) {
                dayWheel.setCurrentItem(i);
                break;
            }
        }
    }

    /**
     * 返回当前选择日期
     */
    public String getSelectedDate() {
        // Produces "yyyy-MM-dd HH:mm" from the trimmed label texts plus the hour and minute
        // fields.
        String date = yearView.getText().toString().trim() + "-" + monthView.getText().toString().trim() + "-" + dayView.getText().toString().trim() + " " + hour + ":" + minute;
        return date;
    }

    /**
     * 当标题内容区域被点击的时候
     * @param l OnClickListener
     */
    public void setTitleClick(View.OnClickListener l) {
        // The listener goes on the title area, not on the wheels.
        titleLayout.setOnClickListener(l);
    }

    /**
     * 设置滚轮可见性
     *
     * @param visibility ViewGroup.VISIBLE || ViewGroup.GONE
     */
    public void setDateSelectorVisiblility(int visibility) {
        // Hides or shows only the container of the wheels; the title area stays as it is.
        wheelViewsLayout.setVisibility(visibility);
    }

    /**
     * 获取滚轮可见性
     *
     * @return visibility ViewGroup.VISIBLE || ViewGroup.GONE
     */
    public int getDateSelectorVisibility() {
        return wheelViewsLayout.getVisibility();
    }


    /**
     * 是否是闰年
     *
     * @param year （2016 这样的）
     */
    private boolean isLeapYear(String year) {
        // Gregorian rule: divisible by 4 but not by 100, or divisible by 400; 2016 and 2000 are
        // leap years, 1900 is not. Integer.parseInt throws NumberFormatException for a non-numeric
        // year.
        int intYear = Integer.parseInt(year);
        return intYear % 4 == 0 && intYear % 100 != 0 || intYear % 400 == 0;
    }

    /**
     * 是否是三十一天
     *
     * @param month （ 几月，而不是月对应的数组下标）
     */
    private boolean hasThirtyOneDays(int month) {
        // Takes a month number 1 to 12, not an array index; February and months 4, 6, 9 and 11
        // return false.
        switch (month) {
            case 1:
                return true;
            case 3:
                return true;
            case 5:
                return true;
            case 7:
                return true;
            case 8:
                return true;
            case 10:
                return true;
            case 12:
                return true;
            default:
                return false;
        }
    }

    /**
     * 当年、月时候，月的天数会变化
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Wheels are told apart by their layout ids, so the ids checked here must match those used
        // in initView.
        switch (wheel.getId()) {
            case R.id.wv_date_of_year:
                // The year label text comes from WheelValueFormatter.extractNumber, trimmed;
                // isLeapYear below parses it, so it must be numeric.
                String currentYear = WheelValueFormatter.extractNumber(yearWheel.getCurrentItemValue()).trim();
                yearView.setText(currentYear);

                // 1-based day held before the adapter swap, so it can be clamped to the new
                // month's length.
                int currentLocation = this.dayWheel.getCurrentItem() + 1;

                if (isLeapYear(currentYear)) {
                    if (currentMonth == 2) {
                        this.dayWheel.setAdapter(dayOf29Adapter);

                        // When the wheel reports null for its current index under the new adapter,
                        // the loop lowers the day to the list length: day 31 into the 29-day list
                        // becomes 29 and index 28.
                        if (this.dayWheel.getCurrentItemValue() == null) {
                            while (this.dayOf29Items.length < currentLocation) {
                                currentLocation--;
                            }
                            this.dayWheel.setCurrentItem(currentLocation - 1);
                        }
                    } else if (hasThirtyOneDays(currentMonth)) {//   1 3 5 7 8 10 12
                        // 31-day months hold every index, so the null check finds nothing to clamp
                        // unless the wheel reports null anyway.
                        this.dayWheel.setAdapter(dayOf31Adapter);

                        if (this.dayWheel.getCurrentItemValue() == null) {
                            while (dayOf31Items.length < currentLocation) {
                                currentLocation--;
                            }
                            this.dayWheel.setCurrentItem(currentLocation - 1);
                        }

                    } else {
                        // Months 4, 6, 9 and 11 in a leap year; day 31 clamps to 30, index 29.
                        this.dayWheel.setAdapter(dayOf30Adapter);
                        if (this.dayWheel.getCurrentItemValue() == null) {
                            while (dayOf30Items.length < currentLocation) {
                                currentLocation--;
                            }
                            this.dayWheel.setCurrentItem(currentLocation - 1);
                        }
                    }

                } else {
                    if (currentMonth == 2) {
                        // Non-leap February: day 30 clamps to 28, index 27.
                        this.dayWheel.setAdapter(dayOf28Adapter);
                        if (this.dayWheel.getCurrentItemValue() == null) {
                            while (dayOf28Items.length < currentLocation) {
                                currentLocation--;
                            }
                            this.dayWheel.setCurrentItem(currentLocation - 1);
                        }
                    } else if (hasThirtyOneDays(currentMonth)) {//   1 3 5 7 8 10 12
                        this.dayWheel.setAdapter(dayOf31Adapter);

                        if (this.dayWheel.getCurrentItemValue() == null) {
                            while (dayOf31Items.length < currentLocation) {
                                currentLocation--;
                            }
                            this.dayWheel.setCurrentItem(currentLocation - 1);
                        }

                    } else {
                        this.dayWheel.setAdapter(dayOf30Adapter);
                        if (this.dayWheel.getCurrentItemValue() == null) {
                            while (dayOf30Items.length < currentLocation) {
                                currentLocation--;
                            }
                            this.dayWheel.setCurrentItem(currentLocation - 1);
                        }
                    }
                }

                break;
            case R.id.wv_date_of_month:
                String currentMonth = WheelValueFormatter.extractNumber(monthWheel.getCurrentItemValue()).trim();
                // The local String currentMonth shadows the field, hence this.currentMonth; the
                // field is set before the switch so later year changes see the new month.
                this.currentMonth = Integer.parseInt(currentMonth);
                monthView.setText(currentMonth);

                switch (this.currentMonth) {
                    case 1:
                        // Every 31-day month takes the full list with no clamping, since any day
                        // index fits.
                        this.dayWheel.setAdapter(dayOf31Adapter);
                        break;
                    case 3:
                        this.dayWheel.setAdapter(dayOf31Adapter);
                        break;
                    case 5:
                        this.dayWheel.setAdapter(dayOf31Adapter);
                        break;
                    case 7:
                        this.dayWheel.setAdapter(dayOf31Adapter);
                        break;
                    case 8:
                        this.dayWheel.setAdapter(dayOf31Adapter);
                        break;
                    case 10:
                        this.dayWheel.setAdapter(dayOf31Adapter);
                        break;
                    case 12:
                        this.dayWheel.setAdapter(dayOf31Adapter);
                        break;

                    case 2:
                        // February needs the year to choose 28 or 29 days; it is read from the
                        // year wheel's current label.
                        String year = WheelValueFormatter.extractNumber(yearWheel.getCurrentItemValue()).trim();
                        int currentLocation2 = this.dayWheel.getCurrentItem() + 1;

                        if (isLeapYear(year)) {
                            this.dayWheel.setAdapter(dayOf29Adapter);

                            if (this.dayWheel.getCurrentItemValue() == null) {
                                while (this.dayOf29Items.length < currentLocation2) {
                                    currentLocation2--;
                                }
                                this.dayWheel.setCurrentItem(currentLocation2 - 1);
                            }
                        } else {
                            this.dayWheel.setAdapter(dayOf28Adapter);
                            if (this.dayWheel.getCurrentItemValue() == null) {
                                while (dayOf28Items.length < currentLocation2) {
                                    currentLocation2--;
                                }
                                this.dayWheel.setCurrentItem(currentLocation2 - 1);
                            }
                        }
                        break;
                    default:
                        // Months 4, 6, 9 and 11; the day is read before the swap so day 31 can
                        // drop to 30.
                        int currentLocation1 = this.dayWheel.getCurrentItem() + 1;

                        this.dayWheel.setAdapter(dayOf30Adapter);
                        if (this.dayWheel.getCurrentItemValue() == null) {
                            while (dayOf30Items.length < currentLocation1) {
                                currentLocation1--;
                            }
                            this.dayWheel.setCurrentItem(currentLocation1 - 1);
                        }
                }
                break;
            case R.id.wv_date_of_day:
                // Only the label changes; the day index itself is not stored elsewhere.
                String currentDay = WheelValueFormatter.extractNumber(this.dayWheel.getCurrentItemValue()).trim();
                this.dayView.setText(currentDay);
                break;
            case R.id.wv_date_of_point:
                String currentHour = WheelValueFormatter.extractNumber(pointWheel.getCurrentItemValue()).trim();
                // Stores the hour as extractNumber returns it, trimmed, for getSelectedDate.
                this.hour = (currentHour);
                break;
            case R.id.wv_date_of_minute:
                // The local minute shadows the field, so the assignment below must use
                // this.minute.
                String minute = WheelValueFormatter.extractNumber(minuteWheel.getCurrentItemValue()).trim();
                this.minute = (minute);
                break;
            default:
                break;
        }
    }

    /**
     * 获取今天的时间
     */
    @SuppressLint("SimpleDateFormat")
    private String getToday() {
        // Fixed-width pattern; the substring offsets in getTodayDay, getTodayMonth and
        // getTodayYear depend on it.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        Date curDate = new Date(System.currentTimeMillis());
        String todayString = format.format(curDate);
        return todayString;
    }

}
