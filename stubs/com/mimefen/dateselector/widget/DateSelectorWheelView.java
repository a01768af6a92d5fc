// Stand-in for the mimefen date selector's DateSelectorWheelView: year, month and day wheels, plus hour and
// minute wheels when the time it is set to has them ("yyyy-MM-dd" or "yyyy-MM-dd HH:mm"). The title line shows
// the selection, which getSelectedDate() returns in the same form.
package com.mimefen.dateselector.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimefen.dateselector.utils.WheelValueFormatter;
import com.mimefen.dateselector.wheelview.ArrayWheelAdapter;
import com.mimefen.dateselector.wheelview.OnWheelChangedListener;
import com.mimefen.dateselector.wheelview.WheelView;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateSelectorWheelView extends LinearLayout implements OnWheelChangedListener {

    private static final int FIRST_YEAR = 1900;
    private static final int LAST_YEAR = 2100;
    private static final Pattern TIME = Pattern.compile(
            "(\\d{4})\\D(\\d{1,2})\\D(\\d{1,2})(?:\\D+(\\d{1,2})\\D(\\d{1,2}))?.*");

    private final TextView titleView;
    private final WheelView yearWheel;
    private final WheelView monthWheel;
    private final WheelView dayWheel;
    private final WheelView hourWheel;
    private final WheelView minuteWheel;
    private boolean withTime;

    public DateSelectorWheelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(18);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(HORIZONTAL);
        addView(wheels, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        yearWheel = addWheel(wheels, items(FIRST_YEAR, LAST_YEAR - FIRST_YEAR + 1, "%04d 年"));
        monthWheel = addWheel(wheels, items(1, 12, "%02d 月"));
        dayWheel = addWheel(wheels, items(1, 31, "%02d 日"));
        hourWheel = addWheel(wheels, items(0, 24, "%02d"));
        minuteWheel = addWheel(wheels, items(0, 60, "%02d"));

        Calendar now = Calendar.getInstance();
        show(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), 0, 0, false);
    }

    private WheelView addWheel(LinearLayout parent, String[] items) {
        WheelView wheel = new WheelView(getContext());
        wheel.setAdapter(new ArrayWheelAdapter(items));
        wheel.setCyclic(true);
        wheel.addChangedListener(this);
        parent.addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    private static String[] items(int first, int count, String format) {
        String[] items = new String[count];
        for (int i = 0; i < count; i++) {
            items[i] = String.format(Locale.US, format, first + i);
        }
        return items;
    }

    /** Shows the given time; anything that is not a date leaves the wheels as they are, without time. */
    public void setDateSelectorWheelViewTime(String time) {
        Matcher m = time == null ? null : TIME.matcher(time.trim());
        if (m == null || !m.matches()) {
            show(value(yearWheel), value(monthWheel), value(dayWheel), 0, 0, false);
            return;
        }
        boolean hasTime = m.group(4) != null;
        show(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
                hasTime ? Integer.parseInt(m.group(4)) : 0, hasTime ? Integer.parseInt(m.group(5)) : 0, hasTime);
    }

    public String getSelectedDate() {
        String date = String.format(Locale.US, "%04d-%02d-%02d", value(yearWheel), value(monthWheel), value(dayWheel));
        if (withTime) {
            date += String.format(Locale.US, " %02d:%02d", value(hourWheel), value(minuteWheel));
        }
        return date;
    }

    private void show(int year, int month, int day, int hour, int minute, boolean withTime) {
        this.withTime = withTime;
        hourWheel.setVisibility(withTime ? View.VISIBLE : View.GONE);
        minuteWheel.setVisibility(withTime ? View.VISIBLE : View.GONE);
        yearWheel.setCurrentItem(Math.max(0, Math.min(LAST_YEAR, year) - FIRST_YEAR));
        monthWheel.setCurrentItem(Math.max(1, Math.min(12, month)) - 1);
        fitDays();
        dayWheel.setCurrentItem(Math.max(1, Math.min(daysInMonth(), day)) - 1);
        hourWheel.setCurrentItem(Math.max(0, Math.min(23, hour)));
        minuteWheel.setCurrentItem(Math.max(0, Math.min(59, minute)));
        titleView.setText(getSelectedDate());
    }

    private static int value(WheelView wheel) {
        String number = WheelValueFormatter.extractNumber(wheel.getCurrentItemValue());
        return number.length() == 0 ? 0 : Integer.parseInt(number);
    }

    private int daysInMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(value(yearWheel), value(monthWheel) - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Gives the day wheel as many days as the chosen month has, keeping the day where it fits. */
    private void fitDays() {
        int days = daysInMonth();
        int day = Math.min(dayWheel.getCurrentItem() + 1, days);
        dayWheel.setAdapter(new ArrayWheelAdapter(items(1, days, "%02d 日")));
        dayWheel.setCurrentItem(day - 1);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == yearWheel || wheel == monthWheel) {
            fitDays();
        }
        titleView.setText(getSelectedDate());
    }
}
