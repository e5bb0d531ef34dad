package com.melmevel.utils;

import android.content.Context;

import com.melmevel.news.malaysia.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers for the backend's UTC timestamp strings, such as "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", and
 * their display forms.
 */
public class TimeUtils {

    public static final String ATTIC_TV_BACKEND_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static final String COVER_TIME_FORMAT = "MMM dd, h:mm a";

    //Time Intervals in minutes
    private static long minute = 1, hour = 60, day = 1440, week = 10080, month = 43200, year = 518400;


    /***
     * Returns current date in eumakh time format
     * @return Eumakh time format
     */
    public static String getCurrentDate() {
        SimpleDateFormat df = new SimpleDateFormat(ATTIC_TV_BACKEND_TIME_FORMAT);
        // The 'Z' in the pattern is a literal. The UTC zone is what makes that suffix true.
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        String currentDateandTime = df.format(new Date());
        return currentDateandTime;
    }

    /***
     * Compares if the given datetime is on or before the current time.
     * @return true if the given datetime is on or before now.
     */
    public static boolean compareDatetimeBeforeNow(String datetime) {
        // An unparseable datetime becomes 0 ms and so compares as on or before now.
        long datetimeMillis = dateStringToMilliseconds(datetime);
        long currMillis = dateStringToMilliseconds(getCurrentDate());
        return datetimeMillis <= currMillis;
    }
    /***
     * Converts melmevel backend datetime format string to long milliseconds
     * @return Long milliseconds format
     */
    public static long dateStringToMilliseconds(String datetime){
        // Stays 0 when parsing fails, including for null input.
        long millis = 0;
        try {
            SimpleDateFormat df = new SimpleDateFormat(ATTIC_TV_BACKEND_TIME_FORMAT);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date input = df.parse(datetime);
            millis = input.getTime();
        } catch (Exception e){
            e.printStackTrace();
        }
        return millis;
    }

    /***
     * Convert milliseconds to date string
     * @return Attic TV backend datetime format string
     */
    public static String millisecondsToDateString(long milliSeconds){
        DateFormat formatter = new SimpleDateFormat(ATTIC_TV_BACKEND_TIME_FORMAT);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
         // Create a calendar object that will convert the date and time value in milliseconds to date.
         Calendar calendar = Calendar.getInstance();
         calendar.setTimeInMillis(milliSeconds);
         return formatter.format(calendar.getTime());
    }


    /***
     * Converts datetime string and compares it with the current time and returns the time difference
     * for example 2 hours ago, 1 day ago, 5 months ago.
     * @param datetime string datetime.
     * @return relative time string, or null if the datetime is empty or invalid
     */
    public static String getRelativeTimeFormat(String datetime, Context context) {
        String result = null;
        try {
            SimpleDateFormat df = new SimpleDateFormat(ATTIC_TV_BACKEND_TIME_FORMAT);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));


            //if it is a valid string date, attempt to convert it to a relative time
            if(datetime != null && datetime.length() > 0) {
            // A datetime in the future gives negative millis, and getTimeStr returns "just now"
            // for it.
            Date input = df.parse(datetime);

            Date now = new Date();

            long millis = now.getTime()-input.getTime();

            result = getTimeStr(millis, context);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }


    /***
     * Helper function to return appropriate "__ minutes/hours/days/months/years ago" for any input
     * @return relative time string for the given elapsed milliseconds
     */
    private static String getTimeStr(long millis, Context context) {

        //Convert the time to minutes
        int minutes = (int)(millis/1000/60);

        String result = "";

        if(minutes<minute) {
            //Just now
            result = context.getString(R.string.just_now);
        } else {
            int quantity = 0;
            String perspective = "";
            // The intervals are in minutes: hour 60, day 1440 (24×60), week 10080 (7 days), month
            // 43200 (30 days), year 518400 (12 months of 30 days).
            if (minutes < hour) {
                // Each unit floors, e.g. 90 minutes gives 1 hour and 3000 minutes gives 2 days.
                quantity = (int)(minutes/minute);
                perspective = context.getString(R.string.minute_singular);
            } else if (minutes < day) {
                quantity = (int)(minutes/hour);
                perspective = context.getString(R.string.hour_singular);
            } else if (minutes < week) {
                quantity = (int)(minutes/day);
                perspective = context.getString(R.string.day_singular);
            } else if (minutes < month) {
                quantity = (int)(minutes/week);
                perspective = context.getString(R.string.week_singular);
            } else if (minutes < year) {
                quantity = (int)(minutes/month);
                perspective = context.getString(R.string.month_singular);
            } else {
                quantity = (int)(minutes/year);
                perspective = context.getString(R.string.year_singular);
            }
            // The plural "s" is added only for English content and a quantity above 1.
            if (quantity > 1 && SettingsUtils.getInstance().getCurrentContentLanguage().equals("en")) {
                perspective += "s";
            }

            result = quantity + perspective;
            // No spaces are inserted, so any spacing must come from the string resources.
            result = context.getString(R.string.ago_prefix) + result;
        }

        //Return the string
        return result;
    }

    /**
     * Returns the time of the message if it is within the same day, or the date of the message if it's earlier than today.
     * @param input date of the message.
     * @return  Returns the time of the message if it is within the same day, or the date of the message if it's earlier than today.
     */
    public static String getChatMessageTimeFormat(Date input) {
        String ret = "";
        try {
            Date now = new Date();
            String nowLocal = getLocalTimeString(now, COVER_TIME_FORMAT);
            String inputLocal = getLocalTimeString(input, COVER_TIME_FORMAT);

            // if day is the same, show only time
            int dayEnd = inputLocal.indexOf(", ");
            // The text up to and including ", " is the local month and day. When the current time
            // shares that prefix and the local year, only the time part is kept. A failed format
            // gives no ", ", and the full string is used.
            if (dayEnd > 0 && nowLocal.startsWith(inputLocal.substring(0, dayEnd + 2))
                    && getLocalTimeString(now, "yyyy").equals(getLocalTimeString(input, "yyyy"))) {
                ret = inputLocal.substring(dayEnd + 2);
            } else {
                ret = inputLocal;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return ret;
    }

    public static String getChatMessageTimeFormat(String datetime) {
        SimpleDateFormat df = new SimpleDateFormat(ATTIC_TV_BACKEND_TIME_FORMAT);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        String chatMessageTimeFormat = "";
        try {
            // A ParseException leaves the result as an empty string.
            chatMessageTimeFormat = getChatMessageTimeFormat(df.parse(datetime));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return chatMessageTimeFormat;
    }

    public static String getLocalTimeString(Date date, String format) {
        String ret = "";

        try {
            // Uses the device's locale and time zone, not UTC.
            SimpleDateFormat df = new SimpleDateFormat(format, Locale.getDefault());
            df.setTimeZone(TimeZone.getDefault());
            ret = df.format(date);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return ret;
    }

    public static String getLocalTimeString(String date, String format) {

        String time = "";
        try {
            // stringToDate returns null for bad input. Formatting null then throws inside the
            // callee and yields an empty string.
            Date d = stringToDate(date);
            time = getLocalTimeString(d, format);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    public static boolean getIsTimeFuture(String datetime) {

        boolean isFuture = false;
        try {
            SimpleDateFormat df = new SimpleDateFormat(ATTIC_TV_BACKEND_TIME_FORMAT);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date input = df.parse(datetime);
            Date now = new Date();

            long millis = now.getTime() - input.getTime();

            // True only when the datetime is strictly after now. Equal times and parse failures
            // give false.
            if (millis < 0)
                isFuture = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFuture;
    }

    /**
     * Returns null when the string does not parse.
     */
    public static Date stringToDate(String dateString){
        Date date = null;
        try {
            SimpleDateFormat df = new SimpleDateFormat(ATTIC_TV_BACKEND_TIME_FORMAT);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));

            date = df.parse(dateString);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Formats the timestamp in UTC in the backend pattern. Returns an empty string on failure.
     */
    public static String getDateCurrentTimeZone(long timestamp) {
        try{
            final SimpleDateFormat sdf = new SimpleDateFormat(ATTIC_TV_BACKEND_TIME_FORMAT);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            final Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timestamp);
            Date currenTimeZone = (Date) cal.getTime();
            return sdf.format(currenTimeZone);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The caller's pattern is always rendered in UTC, not the device zone.
     */
    public static String getDateFormat(long timestamp, String dateFormat) {
        try{
            final SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            final Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timestamp);
            Date currenTimeZone = (Date) cal.getTime();

            //date format out put
            return sdf.format(currenTimeZone);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reorders "MM/dd/yyyy" into "yyyy-MM-dd". Both formats use the default zone, so the day is
     * unchanged. Returns null when parsing fails.
     */
    public static String facebookDateToISOdate(String input){
        String output = null;
        try{
            //input date as given by Facebook, Ex: MM/dd/yyyy
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
            Date date = format.parse(input);

            //convert to ISO date format: "yyyy-MM-dd"
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
            output = format1.format(date);

        }catch (Exception e){e.printStackTrace();}

        return output;
    }
}
