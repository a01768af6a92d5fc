package com.action.hzzq.sporter.calendar;

import java.util.Calendar;

public class CalendarHelper {

    private int daysInMonth = 0;
    private int firstWeekday = 0;

    public boolean isLeapYear(int year) {
        return (year % 100 == 0 && year % 400 == 0)
                || (year % 100 != 0 && year % 4 == 0);
    }

    public int getDaysInMonth(boolean isLeap, int month) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                daysInMonth = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                daysInMonth = 30;
                break;
            case 2:
                if (isLeap)
                    daysInMonth = 29;
                else
                    daysInMonth = 28;
                break;
        }
        return daysInMonth;
    }

    public int getFirstDayOfWeek(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1);
        firstWeekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return firstWeekday;
    }

}
