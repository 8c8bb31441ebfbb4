/*
 * Turns the age of a date into one localized phrase, "before" plus a count plus a single unit,
 * using the largest unit (days, hours, minutes, seconds) whose count is nonzero. It returns the
 * literal "error" when the date is null, at least 8 whole days old, under one second old or in the
 * future, and callers compare against that string.
 */
package ch.nth.news.common.utils;

import android.content.Context;

import ch.nth.news.common.R;

import java.util.Date;

public class DateTimeUtils {
    public static String getTimeDifference(Context context, Date publishDate) {
        Date dateCurrent = new Date();
        String s = "error";
        if (publishDate != null) {
            // A future date gives a negative difference, which fails every > 0 test below and ends
            // in "error".
            long different = dateCurrent.getTime() - publishDate.getTime();
            long secondsInMilli = 1000;
            long minutesInMilli = secondsInMilli * 60;
            long hoursInMilli = minutesInMilli * 60;
            long daysInMilli = hoursInMilli * 24;

            // Example: 26 hours is 93,600,000 ms, giving elapsedDays 1 and "before 1 days"; the
            // remaining 2 hours are dropped. 90 minutes gives 0 days and then 1 hour.
            long elapsedDays = different / daysInMilli;
            different = different % daysInMilli;

            // 7 days 23 hours still gives elapsedDays 7 and is shown; 8 whole days or more is
            // "error".
            if (elapsedDays > 7) {
                s = "error";
            } else if (elapsedDays > 0) {
                s = context.getResources().getString(R.string.before) + String.valueOf(elapsedDays) + context.getResources().getString(R.string.days);
            } else {
                long elapsedHours = different / hoursInMilli;
                different = different % hoursInMilli;
                if (elapsedHours > 0) {
                    s = context.getResources().getString(R.string.before) + String.valueOf(elapsedHours) + context.getResources().getString(R.string.hours);
                } else {
                    long elapsedMinutes = different / minutesInMilli;
                    different = different % minutesInMilli;
                    if (elapsedMinutes > 0) {
                        s = context.getResources().getString(R.string.before) + String.valueOf(elapsedMinutes) + context.getResources().getString(R.string.minutes);
                    } else {
                        long elapsedSeconds = different / secondsInMilli;
                        if (elapsedSeconds > 0) {
                            s = context.getResources().getString(R.string.before) + String.valueOf(elapsedSeconds) + context.getResources().getString(R.string.seconds);
                        } else {
                            s = "error";
                        }
                    }
                }
            }

        }
        return s;
    }
}
