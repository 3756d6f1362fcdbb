package com.velrotor.reader.base.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Publication dates are "yyyy-MM-dd" days in the publisher's zone (Europe/Copenhagen), so "today"
 * is the same day on every device.
 */
public final class DateHelper {

    public static final String API_DATE_FORMAT = "yyyy-MM-dd";
    private static final TimeZone ZONE = TimeZone.getTimeZone("Europe/Copenhagen");

    private DateHelper() {
    }

    /**
     * Days are counted in the publisher's zone. For example, at 00:30 in Copenhagen the result is
     * already the new day, while a device in London still shows 23:30 of the day before.
     */
    private static String dayString(int offsetDays) {
        Calendar calendar = Calendar.getInstance(ZONE);
        calendar.add(Calendar.DAY_OF_YEAR, offsetDays);
        SimpleDateFormat format = new SimpleDateFormat(API_DATE_FORMAT, Locale.US);
        // The formatter must use the same zone as the calendar, or the day could come out one off
        // near midnight.
        format.setTimeZone(ZONE);
        return format.format(calendar.getTime());
    }

    public static String getToday() {
        return dayString(0);
    }

    public static String getTodayDate() {
        return getToday();
    }

    public static String getTodayString() {
        return getToday();
    }

    public static String getYesterday() {
        return dayString(-1);
    }

    public static String getYesterdayDate() {
        return getYesterday();
    }

    public static String getTomorrowDate() {
        return dayString(1);
    }

    /**
     * Formats a "yyyy-MM-dd" date (a longer timestamp is read by its date part) with the given
     * pattern in the device's language. Text that is not such a date is returned as it is.
     */
    public static String formatDate(String date, String pattern) {
        if (date == null) {
            return null;
        }
        try {
            SimpleDateFormat in = new SimpleDateFormat(API_DATE_FORMAT, Locale.US);
            // Strict parsing rejects a month 13 or a February 30 instead of rolling it over, so
            // such text is returned unchanged.
            in.setLenient(false);
            // Only the first 10 characters are parsed, the length of "yyyy-MM-dd", so the time
            // part of a timestamp is dropped.
            Date parsed = in.parse(date.length() > 10 ? date.substring(0, 10) : date);
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(parsed);
        } catch (ParseException | IndexOutOfBoundsException e) {
            return date;
        }
    }
}
