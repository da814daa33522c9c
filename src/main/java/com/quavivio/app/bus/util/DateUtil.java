/*
 * Static helpers that convert between date strings, Date objects, epoch milliseconds and epoch
 * seconds, and render them as display text, absolute or relative to now. Most methods build a
 * fresh SimpleDateFormat or Calendar per call and share no state; isSameDay and isHourAtLeast
 * reuse the static formatters dateFormat and hourFormat. Many methods catch exceptions, log them
 * through LogUtil and return null, -1 or the raw input instead of throwing. The relative-text
 * methods rest on dayDiff, which counts calendar-day boundaries between two instants in the
 * device's default zone, while several formatters pin the calendar or formatter to GMT+8. Some
 * text comes from Android string resources through a Context.
 */
package com.quavivio.app.bus.util;

import android.content.Context;
import android.text.TextUtils;

import com.quavivio.app.bus.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateUtil {
    /**
     * Pattern strings for SimpleDateFormat; FULL_DATE_TIME_PATTERN is also the fixed input layout
     * that dayStartMillis, dayEndMillis and formatDisplayTime parse.
     */
    public static final String FULL_DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String SHORT_DATE_TIME_PATTERN = "MM-dd HH:mm";
    public static final String CN_MONTH_DAY_TIME_PATTERN = "MM月dd日 HH:mm";

    public static final String CN_FULL_DATE_TIME_PATTERN = "yyyy年MM月dd日 HH:mm";

    public static final String DATE_PATTERN = "yyyy-MM-dd";

    public static final String MONTH_PATTERN = "yyyy-MM";

    /**
     * The single M prints the month without a leading zero, for example 2017年7月 rather than
     * 2017年07月.
     */
    public static final String CN_YEAR_MONTH_PATTERN = "yyyy年M月";

    public static final String MINUTE_PATTERN = "yyyy-MM-dd HH:mm";

    public static final String SLASH_DATE_PATTERN = "MM/dd";

    /**
     * Day, month and two-digit year, chosen by formatRelativeTimeOpt when isFullDate is true.
     */
    public static final String  DAY_MONTH_YEAR_TIME_PATTERN  = "dd/MM/yy HH:mm";

    public static final String TIME_PATTERN = "HH:mm:ss";
    public static final String HOUR_MINUTE_PATTERN = "HH:mm";
    /**
     * Results of amOrPm.
     */
    public static final String AM_STRING = "AM";
    public static final String PM_STRING = "PM";

    public static final int SECONDS_PER_HOUR = 3600;
    public static final int SECONDS_PER_MINUTE = 60;
    /**
     * 86,400,000 ms; the int product stays below Integer.MAX_VALUE before it is widened to long.
     */
    private static final long MILLIS_PER_DAY = 1000 * 60 * 60 * 24;


    /**
     * Returns null when the text does not match the pattern, after logging the ParseException.
     * Parsing uses the default zone and is lenient, so out-of-range fields roll over, which
     * dayEndMillis relies on.
     */
    public static Date parseDate(String dateString, String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        Date date = null;

        try {
            date = formatter.parse(dateString);
        } catch (ParseException pe) {
            LogUtil.logException(pe);
        }

        return date;
    }

    /**
     * interval is a Calendar field constant such as Calendar.DATE and offset a signed amount. If
     * setTime or add throws, the error is logged and the calendar's initial value, the current
     * time, is returned.
     */
    public static Date addToDate(Date date, int interval, int offset) {
        Calendar myCalendar = new GregorianCalendar();

        try {
            myCalendar.setTime(date);
            myCalendar.add(interval, offset);
        } catch (Exception e) {
            LogUtil.logException(e);
        }


        return myCalendar.getTime();
    }

    /**
     * Parses, shifts and reformats with the same pattern; for example "2020-01-31", DATE_PATTERN,
     * Calendar.MONTH, 1 gives "2020-02-29" because add clamps to the month's last day. Only
     * ParseException is caught, in which case null is returned.
     */
    public static String shiftDateString(String dateString, String pattern, int interval, int offset) {
        String returnDate = null;

        try {
            GregorianCalendar myCalendar = new GregorianCalendar();
            SimpleDateFormat formatter = new SimpleDateFormat(pattern);
            myCalendar.setTime(formatter.parse(dateString));
            myCalendar.add(interval, offset);
            returnDate = formatter.format(myCalendar.getTime());
        } catch (ParseException pe) {
            LogUtil.logException(pe);
        }

        return returnDate;
    }

    /**
     * Same shift as shiftDateString but starting from a Date; any exception is logged and yields
     * null.
     */
    public static String shiftDateFormatted(Date date, String pattern, int interval, int offset) {
        String returnDate = null;

        try {
            GregorianCalendar myCalendar = new GregorianCalendar();
            SimpleDateFormat formatter = new SimpleDateFormat(pattern);
            myCalendar.setTime(date);
            myCalendar.add(interval, offset);
            returnDate = formatter.format(myCalendar.getTime());
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        return returnDate;
    }


    /**
     * Returns null if formatting throws, for example on a null date.
     */
    public static String formatDate(Date date, String pattern) {
        String formattedDate = null;
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);

        try {
            formattedDate = formatter.format(date);
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        return formattedDate;
    }


    /**
     * The input must be in yyyy-MM-dd HH:mm:ss; "2020-03-05 14:07:00" with HOUR_MINUTE_PATTERN
     * gives "14:07". Any failure gives null.
     */
    public static String convertDateFormat(String inputDate, String outputFormat) {
        String returnDate = null;

        try {
            GregorianCalendar myCalendar = new GregorianCalendar();
            SimpleDateFormat formatterIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            myCalendar.setTime(formatterIn.parse(inputDate));

            SimpleDateFormat formatterOut = new SimpleDateFormat(outputFormat);
            returnDate = formatterOut.format(myCalendar.getTime());
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        return returnDate;
    }

    public static String formatMillis(long millis, String pattern) {
        String long2str = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            // SimpleDateFormat.format accepts a Number as epoch milliseconds, so the autoboxed
            // long is formatted in the default zone.
            long2str = sdf.format(millis);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return long2str;
    }

    public static String formatNow(String pattern) {
        String formatedNowDate = null;

        try {
            SimpleDateFormat formatter = new SimpleDateFormat(pattern);
            GregorianCalendar xcal = new GregorianCalendar();
            Date nowDate = xcal.getTime();
            formatedNowDate = formatter.format(nowDate);
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        return formatedNowDate;
    }

    /**
     * Uses the caller's formatter as is, keeping its zone and locale; unlike formatNow nothing is
     * caught here.
     */
    public static String formatNowWith(SimpleDateFormat formatter) {
        GregorianCalendar xcal = new GregorianCalendar();
        Date nowDate = xcal.getTime();
        return formatter.format(nowDate);
    }

    /**
     * Equivalent to formatNow(FULL_DATE_TIME_PATTERN).
     */
    public static String currentDateTime() {
        String formatedNowDate = null;

        try {
            SimpleDateFormat formatter = new SimpleDateFormat(FULL_DATE_TIME_PATTERN);
            GregorianCalendar xcal = new GregorianCalendar();
            Date nowDate = xcal.getTime();
            formatedNowDate = formatter.format(nowDate);
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        return formatedNowDate;
    }

    /**
     * Formats now shifted by offset units of interval; Calendar.DATE with -1 gives the same time
     * yesterday.
     */
    public static String formatShiftedNow(String pattern, int interval, int offset) {
        String formatedNowDate = null;

        try {
            SimpleDateFormat formatter = new SimpleDateFormat(pattern);
            GregorianCalendar xcal = new GregorianCalendar();
            xcal.add(interval, offset);
            Date nowDate = xcal.getTime();
            formatedNowDate = formatter.format(nowDate);
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        return formatedNowDate;
    }


    /**
     * Returns the number of calendar days from begin to compared in the default zone, positive
     * when compared is later. Both instants are brought to the same time of day before
     * subtracting, so the difference is whole days and the division only strips rounding.
     */
    public static int dayDiff(long compared, long begin) {

        Calendar calendarcompared = Calendar.getInstance();
        calendarcompared.setTimeInMillis(compared);
        Calendar calendarbegin = Calendar.getInstance();
        calendarbegin.setTimeInMillis(begin);

        // Copying begin's time of day onto compared removes the partial day: begin Mar 1 23:50 and
        // compared Mar 2 00:10 become 23:50 on both dates, giving 1 instead of the 0 that 20
        // minutes of raw difference would give.
        calendarcompared.set(Calendar.HOUR_OF_DAY, calendarbegin.get(Calendar.HOUR_OF_DAY));
        calendarcompared.set(Calendar.MINUTE, calendarbegin.get(Calendar.MINUTE));
        calendarcompared.set(Calendar.SECOND, calendarbegin.get(Calendar.SECOND));
        calendarcompared.set(Calendar.MILLISECOND, calendarbegin.get(Calendar.MILLISECOND));

        long timeDiff = calendarcompared.getTimeInMillis()
                - calendarbegin.getTimeInMillis();
        return (int) (timeDiff / MILLIS_PER_DAY);
    }

    /**
     * Hour-of-day difference plus 24 per day from dayDiff; minutes are ignored, so 10:59 to 11:01
     * on the same day counts as 1 hour.
     */
    public static int hourDiff(long compared, long begin) {

        Calendar calendarcompared = Calendar.getInstance();
        calendarcompared.setTimeInMillis(compared);
        Calendar calendarbegin = Calendar.getInstance();
        calendarbegin.setTimeInMillis(begin);

        return calendarcompared.get(Calendar.HOUR_OF_DAY)
                - calendarbegin.get(Calendar.HOUR_OF_DAY)
                + dayDiff(compared, begin) * 24;
    }

    /**
     * Minute-of-hour difference plus 60 per hour from hourDiff; seconds are ignored, so 10:59:59
     * to 11:00:00 gives 0 - 59 + 60 = 1.
     */
    public static int minuteDiff(long compared, long begin) {

        Calendar calendarcompared = Calendar.getInstance();
        calendarcompared.setTimeInMillis(compared);
        Calendar calendarbegin = Calendar.getInstance();
        calendarbegin.setTimeInMillis(begin);

        return calendarcompared.get(Calendar.MINUTE)
                - calendarbegin.get(Calendar.MINUTE)
                + hourDiff(compared, begin) * 60;
    }

    /**
     * Formats the Monday of the current week, taking the week as running Monday to Sunday.
     */
    public static String mondayOfWeek(String pattern) {
        return weekDayOfWeek(pattern, Calendar.MONDAY);
    }

    /**
     * Formats the Sunday that ends the current Monday-to-Sunday week, today when today is Sunday.
     */
    public static String sundayOfWeek(String pattern) {
        return weekDayOfWeek(pattern, Calendar.SUNDAY);
    }

    /**
     * Handles weekDay values of Calendar.MONDAY and Calendar.SUNDAY; the date is moved by whole
     * days from today, keeping the current time of day.
     */
    private static String weekDayOfWeek(String pattern, int weekDay) {
        String returnDate = null;

        try {
            GregorianCalendar myCalendar = new GregorianCalendar();
            SimpleDateFormat formatter = new SimpleDateFormat(pattern);
            int currentDayOfWeek = myCalendar.get(Calendar.DAY_OF_WEEK);
            if (currentDayOfWeek == weekDay) {
                returnDate = formatter.format(myCalendar.getTime());
            } else {
                // Calendar numbers Sunday 1 through Saturday 7; for Monday (2) the difference is
                // zero or negative on Tuesday through Saturday, stepping back to this week's
                // Monday.
                int offset = weekDay - currentDayOfWeek;
                // For Sunday from day d between 2 and 7, 7 - |1 - d| equals 8 - d, so Wednesday
                // (4) moves forward 4 days to the coming Sunday.
                if (weekDay == Calendar.SUNDAY) {
                    offset = 7 - Math.abs(offset);
                } else if (offset > 0) {
                    // On Sunday this week's Monday lies six days back.
                    offset -= 7;
                }
                myCalendar.add(Calendar.DATE, offset);
                returnDate = formatter.format(myCalendar.getTime());
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        return returnDate;
    }

    /**
     * Sets the day to 1 while keeping the current time of day.
     */
    public static String firstDayOfMonth(String pattern) {
        String returnDate = null;

        try {
            GregorianCalendar myCalendar = new GregorianCalendar();
            SimpleDateFormat formatter = new SimpleDateFormat(pattern);
            myCalendar.set(Calendar.DAY_OF_MONTH, 1);
            returnDate = formatter.format(myCalendar.getTime());
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        return returnDate;
    }

    public static String lastDayOfMonth(String pattern) {
        String returnDate = null;

        try {
            GregorianCalendar myCalendar = new GregorianCalendar();
            SimpleDateFormat formatter = new SimpleDateFormat(pattern);
            myCalendar.set(Calendar.DAY_OF_MONTH, 1);
            // roll wraps within the month without touching the month field, so stepping back from
            // day 1 lands on the month's last day, for example the 29th in February 2024.
            myCalendar.roll(Calendar.DAY_OF_MONTH, -1);
            returnDate = formatter.format(myCalendar.getTime());
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        return returnDate;
    }

    /**
     * Builds today's date at 00:00:00 in the default zone and parses it; any failure, including a
     * null from parseDate, leaves -1.
     */
    public static long todayStartMillis(){
        long millis = -1;
        try{
            millis = DateUtil.parseDate(DateUtil.formatNow(DATE_PATTERN)+" 00:00:00", FULL_DATE_TIME_PATTERN).getTime();
        }catch(Exception e){}
        return millis;
    }

    /**
     * dayStr is expected as yyyy-MM-dd; -1 is returned if it cannot be parsed.
     */
    public static long dayStartMillis(String dayStr){
        long millis = -1;
        try{
            millis = DateUtil.parseDate(dayStr+" 00:00:00", FULL_DATE_TIME_PATTERN).getTime();
        }catch(Exception e){}
        return millis;
    }

    public static long dayEndMillis(String dayStr){
        long millis = -1;
        try{
            // Lenient parsing turns 24:00:00 into 00:00:00 of the next day, so the result is the
            // start of the following day, normally 86,400,000 ms after dayStartMillis.
            millis = DateUtil.parseDate(dayStr+" 24:00:00", FULL_DATE_TIME_PATTERN).getTime();
        }catch(Exception e){}
        return millis;
    }

    public static long todayEndMillis(){
        long millis = -1;
        try{
            millis = DateUtil.parseDate(DateUtil.formatNow(DATE_PATTERN)+" 24:00:00", FULL_DATE_TIME_PATTERN).getTime();
        }catch(Exception e){}
        return millis;
    }

    // 输入为毫秒，要求使用东八区时间
    public static String formatGmt8(long millis) {
        String ret = "";

        // Clearing resets every field before the zone and instant are set; only the instant from
        // c.getTime(), equal to millis, is used afterwards.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        c.setTimeInMillis(millis);

        // The calendar's GMT+8 zone affects only fields read through c.get and only the instant
        // reaches the formatter, so the formatter itself is set to GMT+8.
        SimpleDateFormat gmt8Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        gmt8Format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        ret = gmt8Format.format(c.getTime());

        return ret;
    }

    // 输入为秒，要求使用东八区时间
    public static String formatTimestamp(String timeStr) {
        // The text is read as epoch seconds; a parsed value of zero or less returns the input
        // unchanged, otherwise it is scaled to milliseconds for formatRelativeDay.
        String ret = timeStr;

        long temp = AppUtils.parseLongSafe(timeStr);
        if (temp > 0) {
            ret = formatRelativeDay(temp * 1000l);
        }

        return ret;
    }

    // 将输入的毫秒时间戳，格式化为相对今天的时分，格式如“昨天 15:00”
    public static String formatRelativeDay(long millis) {
        String ret = "";

        String dateStr = "";
        // Positive for past days: a timestamp from yesterday at 15:00 gives 1 and the text "昨天
        // 15:00"; dates three or more days back, and future dates with negative dayDiff, fall to
        // the MM-dd HH:mm layout.
        int dayDiff = dayDiff(System.currentTimeMillis(), millis);
        String format = "HH:mm";
        if (dayDiff == 0) {
            dateStr = "";
        } else if (dayDiff == 1) {
            dateStr = "昨天 ";
        } else if (dayDiff == 2) {
            dateStr = "前天 ";
        } else {
            format = "MM-dd HH:mm";
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        c.setTimeInMillis(millis);

        ret = dateStr + new SimpleDateFormat(format).format(c.getTime());

        return ret;
    }

    // 取今天00:00:00的秒数
    public static long todayStartSeconds() {
        // Midnight today in the default zone; milliseconds are zeroed so the division by 1000 is
        // exact.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c.getTimeInMillis() / 1000l;
    }

    /**
     * 将服务器上的时间戳（秒值）转为较容易理解的表示
     * ，格式参考如下：
     * 刚刚
     * 2分钟前
     * 23小时前
     * 昨天
     * 2012-12-29
     */

    public static String relativeTime(String timeMillis) {
        // The parsed value is used as epoch seconds: it is multiplied by 1000 for dayDiff and
        // compared with now / 1000. A negative parse result returns the input unchanged.
        String ret = timeMillis;

        long millis = AppUtils.parseLongSafe(timeMillis);
        if (millis >= 0) {
            long dateTime = millis * 1000;
            long now = System.currentTimeMillis();
            long duration = now / 1000 - millis;// 单位：秒
            int dayDiff = dayDiff(now, dateTime);

            // The seconds thresholds are tested before the day checks, so something 20 hours ago
            // on yesterday's date shows as hours; 150 seconds gives "2分钟前" and 7,300 seconds
            // "2小时前". Future times have negative duration and show "刚刚".
            if (duration <= 60) {
                ret = "刚刚";
            } else if (duration < 3600) {// 小于1个小时（60分钟）
                ret = (duration / 60) + "分钟前";
            } else if (duration < 86400) {// 大于1小时，小于1天
                ret = (duration / 3600) + "小时前";
            } else if (dayDiff == 1) {// 昨天
                ret = "昨天";
            } else if (dayDiff == 2) {// 前天
                ret = "前天";
            } else {// 以天为单位
                ret = formatMillis(dateTime, "yyyy-MM-dd");
            }
        }

        return ret;
    }

    /**
     * 将服务器上的时间戳（秒值）转为较容易理解的表示
     * ，格式参考如下：
     * 10:35
     * 昨天 10:35
     * 周日 10:35
     * 07月07日 10:35
     * 2017年07月07日 10:35
     */
    public static String formatSmartTime(String timeSeconds) {
        String ret = timeSeconds;

        long seconds = AppUtils.parseLongSafe(timeSeconds);
        // Non-negative values are passed on as seconds; formatSmartTimeMillis itself takes
        // seconds.
        if (seconds >= 0) {
            ret = formatSmartTimeMillis(seconds);
        }
        return ret;
    }

    /**
     * 将服务器上的时间戳（秒值）转为较容易理解的表示
     * ，格式参考如下：
     * 10:35
     * 昨天 10:35
     * 周日 10:35
     * 07月07日 10:35
     * 2017年07月07日 10:35
     */
    public static String formatSmartTimeMillis(long seconds) {
        String ret = "";
        // The parameter holds seconds and is scaled to milliseconds here.
        long dateTime = seconds * 1000;
        long now = System.currentTimeMillis();
        int dayDiff = dayDiff(now, dateTime);

        // Future timestamps also give dayDiff below 1 and print only HH:mm.
        if (dayDiff < 1) {// 小于1天
            ret = formatMillis(dateTime, HOUR_MINUTE_PATTERN);// 10:35
        } else if (dayDiff == 1) {// 昨天
            ret = "昨天 " + formatMillis(dateTime, HOUR_MINUTE_PATTERN);// 昨天 10:35
        } else {// 以天为单位
            if (isSameYear(dateTime, now)) {
                if (isSameWeek(dateTime, now)) {
                    // weekdayName returns Chinese characters, which SimpleDateFormat copies
                    // literally because only ASCII letters are pattern letters, so "周日 HH:mm"
                    // prints as "周日 10:35".
                    ret = formatMillis(dateTime, weekdayName(dateTime) + " " + HOUR_MINUTE_PATTERN);// 周日 10:35
                } else {
                    ret = formatMillis(dateTime, CN_MONTH_DAY_TIME_PATTERN);// 07月07日 10:35
                }
            } else {
                ret = formatMillis(dateTime, CN_FULL_DATE_TIME_PATTERN);// 2017年07月07日 10:35
            }
        }
        return ret;
    }

    // 返回对应的中文的星期几
    public static String weekdayName(long dateTime) {
        String ret = "";

        Calendar c = Calendar.getInstance();
        c.clear();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        c.setTimeInMillis(dateTime);
        // DAY_OF_WEEK minus one maps Sunday to 0 through Saturday to 6, read in GMT+8.
        switch (c.get(Calendar.DAY_OF_WEEK) - 1) {
            case 0:
                ret = "周日";
                break;
            case 1:
                ret = "周一";
                break;
            case 2:
                ret = "周二";
                break;
            case 3:
                ret = "周三";
                break;
            case 4:
                ret = "周四";
                break;
            case 5:
                ret = "周五";
                break;
            case 6:
                ret = "周六";
                break;
        }
        return ret;
    }

    // 将输入的毫秒时间戳，格式化为“yyyy-MM-dd HH:mm:ss”
	public static String formatFullDateTime(String timeStr){
		// The text is epoch milliseconds, formatted in GMT+8 through formatTimestampWith.
		return formatTimestampWith(timeStr, FULL_DATE_TIME_PATTERN);
	}

    // 输入为毫秒，要求使用东八区时间
	public static String formatTimestampWith(String timeStr, String format){
        String ret = timeStr;

		long temp = AppUtils.parseLongSafe(timeStr);
		// A parsed value of zero or less returns the input text unchanged. Both calendar and
		// formatter use GMT+8, so 3,600,000 with FULL_DATE_TIME_PATTERN gives "1970-01-01
		// 09:00:00".
		if(AppUtils.parseLongSafe(timeStr) > 0){            
	        Calendar c = Calendar.getInstance();
	        c.clear();
	        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
	        c.setTimeInMillis(temp);
	        SimpleDateFormat gmt8Format = new SimpleDateFormat(format);
	        gmt8Format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
	        ret = gmt8Format.format(c.getTime());
		}
        return ret;
	}

    // 输入为毫秒，要求使用东八区时间
	public static String formatMillisGmt8(long millis, String pattern){
		// The formatter is pinned to GMT+8, so 0 with DATE_PATTERN gives "1970-01-01" whatever the
		// device zone.
		String ret = "";
		
        Calendar c = Calendar.getInstance();
        c.clear();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        c.setTimeInMillis(millis);
        SimpleDateFormat gmt8Format = new SimpleDateFormat(pattern);
        gmt8Format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        ret = gmt8Format.format(c.getTime());
		
		return ret;
	}
	
	/**
	 * Same steps and result as formatMillisGmt8.
	 */
	public static String formatMillisGmt8Pattern(long millis, String pattern){
		String ret = "";
		
        Calendar c = Calendar.getInstance();
        c.clear();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        c.setTimeInMillis(millis);
        SimpleDateFormat gmt8Format = new SimpleDateFormat(pattern);
        gmt8Format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        ret = gmt8Format.format(c.getTime());
		
		return ret;
	}

    // 是否为闰年
    public static boolean isLeapYear(int year) {
        // Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
        return ((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0);
    }

    /**
     * Parses a yyyy-MM-dd HH:mm:ss string; times earlier today become "今天HH:mm", "N分钟前" or "刚刚",
     * and every other case, including unparseable relative steps, uses outputFormat via
     * convertDateFormat. Text that cannot be parsed is returned unchanged from the catch.
     */
    public static String formatDisplayTime(String strDateTime, String outputFormat) {

        SimpleDateFormat inputDateFormat = new SimpleDateFormat(FULL_DATE_TIME_PATTERN);
        Calendar comparedCalendar = Calendar.getInstance();

        Calendar beginCalendar = Calendar.getInstance();

            try {
                comparedCalendar.setTime(inputDateFormat.parse(strDateTime));
                beginCalendar.setTime(new Date());

                // Arguments are now then input, so past times give positive differences.
                int dayDiff = DateUtil.dayDiff(beginCalendar.getTimeInMillis(), comparedCalendar.getTimeInMillis());

                if (dayDiff == 0) {

                    int hourDiff = DateUtil.hourDiff(beginCalendar.getTimeInMillis(), comparedCalendar.getTimeInMillis());
                    // Hours compare hour fields only: at 14:05 an input of 13:50 gives hourDiff 1
                    // and "今天13:50" although only 15 minutes passed.
                    if (hourDiff > 0) {
                        return "今天" + DateUtil.convertDateFormat(strDateTime, HOUR_MINUTE_PATTERN);
                    } else if (hourDiff >= 0) {
                        // Within the same hour, at 14:05 an input of 14:01 gives minuteDiff 4 and
                        // "4分钟前"; a later input on the same day gives a negative diff and falls
                        // through to outputFormat.
                        if (hourDiff == 0) {
                            int minuteDiff = DateUtil.minuteDiff(beginCalendar.getTimeInMillis(), comparedCalendar.getTimeInMillis());
                            if (minuteDiff > 0) {
                                return minuteDiff + "分钟前";
                            } else if (minuteDiff >= 0) {
                                return "刚刚";
                            }
                        }
                    }
                }

                return DateUtil.convertDateFormat(strDateTime, outputFormat);
            } catch (Exception e) {
                return strDateTime;
            }

    }

    /**
     * Same as formatRelativeTimeOpt with isFullDate false.
     */
    public static String formatRelativeTime(Context context, long time) {
        return formatRelativeTimeOpt(context, time, false);
    }
    /**
     * time is epoch seconds; today yields now, minutes or hours text from string resources,
     * yesterday and the day before their own strings, and older or future days a GMT+8 date.
     */
    public static String formatRelativeTimeOpt(Context context, long time, boolean isFullDate) {
        String ret = time+"";

        long dateTime = time * 1000;
        int dayDiff = dayDiff(System.currentTimeMillis(), dateTime);
        if (dayDiff == 0) {// 今天
            // 分
            int duration = (int) ((System.currentTimeMillis() - dateTime) / (60 * 1000));

            if (duration < 1) {// 小于1分钟
                // Future times on the same day give a negative duration and also show
                // R.string.now.
                ret = context.getString(R.string.now);
            } else {
                if (duration < 60) {// 小于1小时
                    ret = String.format(context.getString(R.string.before_min), duration);
                } else {
                    if (duration / 60 < 24) {// 大于1小时 小于1天
                        ret = String.format(context.getString(R.string.before_hour), duration / 60);
                    } else {
                        ret = formatMillisGmt8(dateTime, "mm");
                    }
                }
            }
        } else {
            if (dayDiff == 1) {// 昨天
                ret = context.getString(R.string.yesterday);
            } else {
                if (dayDiff == 2) {// 前天
                    ret = context.getString(R.string.the_day_before_yesterday);
                } else {// 以天为单位
                    // isFullDate picks dd/MM/yy HH:mm over yyyy-MM-dd.
                    ret = formatMillisGmt8(dateTime, isFullDate? DAY_MONTH_YEAR_TIME_PATTERN : DATE_PATTERN);
                }
            }
        }

        return ret;
    }

    public static String amOrPm(String timestamp,String pattern){
        // parseDate returns null for text that does not match, so such input makes the getHours
        // call throw NullPointerException. Hours come from the default zone; 12:00 and later count
        // as PM.
        Date date = parseDate(timestamp, pattern);
        int hour = date.getHours();
        return hour >= 12 ? PM_STRING : AM_STRING;
    }

    // 格式化时长，根据时长是否大于1s，有时会用“秒”字，有时会用“毫秒”字
    public static String formatDuration(long times){
        if(times > 1000){
            long duration = times / 1000 / 60;
            if (duration > 1){
                return (times / 1000 / 60) + "分" + times / 1000 % 60 + "秒";
            }else{
                return times / 1000 + "秒";
            }
        }else{
            return times + "毫秒";
        }
    }

    /**
     * Pads each part to two digits: 125 gives "02:05"; hours are not wrapped at 24, so 1,500 gives
     * "25:00".
     */
    public static String formatHourMinute(int minutes) {
        String hour = (minutes/60)+ "";
        String minute = (minutes%60) +"";
        if (hour.length() == 1){
            hour = "0" + hour;
        }
        if (minute.length() == 1){
            minute = "0" + minute;
        }
        return hour+":"+minute;
    }

    public static int parseMinutes(String hourMinute) {
        // "08:30" gives 510; text without a colon makes split[1] throw
        // ArrayIndexOutOfBoundsException.
        String[] split = hourMinute.split(":");
        return AppUtils.parseIntSafe(split[0]) * 60 + AppUtils.parseIntSafe(split[1]);
    }

    //用MM.dd格式化日期 04.03(周一) 如果dayStr没有值，则使用该日期对应的星期
    public static String formatDateWithWeekCustom(Context context, long seconds, String dayStr, boolean needTime) {
        String result = "";

        // Zero or negative seconds give an empty string.
        if (seconds <= 0) {
            return result;
        }

        Calendar c = Calendar.getInstance();
        c.clear();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        c.setTimeInMillis(seconds * 1000L);
        result = new SimpleDateFormat("MM.dd").format(c.getTime());

        if (TextUtils.isEmpty(dayStr)) {
            // An empty dayStr is replaced by the localized weekday of the GMT+8 date.
            dayStr = weekdayString(context, c.get(Calendar.DAY_OF_WEEK) - 1);
        }
        // With needTime the time follows the closing parenthesis directly, as in "04.03(周一)09:30".
        result += "(" + dayStr + ")" + (needTime ? new SimpleDateFormat("HH:mm").format(c.getTime()) : "");
        
        return result;
    }

    //用MM.dd格式化日期 04.03(周一)
    public static String formatDateWithWeek(Context context, long seconds, boolean needTime) {
        String result = "";

        if (seconds <= 0) {
            return result;
        }

        Calendar c = Calendar.getInstance();
        c.clear();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        c.setTimeInMillis(seconds * 1000L);
        result = new SimpleDateFormat("MM.dd").format(c.getTime())
                + "(" + weekdayString(context, c.get(Calendar.DAY_OF_WEEK) -1) +")"
                + (needTime ? new SimpleDateFormat("HH:mm").format(c.getTime()) : "");
        return result;
    }

    // 星期国际化
    public static String weekdayString(Context context, int weekday) {
        String result;

        switch (weekday) {
            case 1:
                result = context.getString(R.string.monday);
                break;
            case 2:
                result = context.getString(R.string.tuesday);
                break;
            case 3:
                result = context.getString(R.string.wednesday);
                break;
            case 4:
                result = context.getString(R.string.thursday);
                break;
            case 5:
                result = context.getString(R.string.friday);
                break;
            case 6:
                result = context.getString(R.string.saturday);
                break;
            default:
                result = context.getString(R.string.sunday);
                break;
        }

        return result;
    }

    // 比较两天的日期是否相同
    public static boolean isSameDay(long currentMillis, long nextMillis) {
        boolean isSameDay = false;

        // Either value zero or less gives false; otherwise the two instants' yyyy-MM-dd strings
        // are compared.
        if (currentMillis > 0 && nextMillis > 0) {
            Calendar c = Calendar.getInstance();

            c.clear();
            c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            c.setTimeInMillis(currentMillis);
            // dateFormat is shared across calls and created lazily if it is still null.
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            }
            String currentDateString = dateFormat.format(c.getTime());

            if (!TextUtils.isEmpty(currentDateString)) {
                c.clear();
                c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                c.setTimeInMillis(nextMillis);
                String nextDateString = dateFormat.format(c.getTime());

                if (currentDateString.equals(nextDateString)) {
                    isSameDay = true;
                }
            }
        }

        return isSameDay;
    }

    /**
     * Initialized when the class loads and reused by isSameDay.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    // 格式化日期区间（秒），同一天只显示开始日期
    public static String formatDateRange(Context context, long startSeconds, long endSeconds, boolean needTime) {
        // Seconds are scaled to milliseconds for isSameDay; a range within one day shows only the
        // start, otherwise "start - end".
        return isSameDay(startSeconds * 1000L, 1000L * endSeconds) ? formatDateWithWeek(context, startSeconds, needTime)
                : formatDateWithWeek(context, startSeconds, needTime) + " - " + formatDateWithWeek(context, endSeconds, needTime);
    }

    // 格式化日期区间（秒），可指定开始和结束的星期文字，同一天只显示开始日期
    public static String formatDateRangeCustom(Context context, long startSeconds, long endSeconds, String startDayStr, String endDayStr, boolean needTime) {
        // Same rule as formatDateRange, with startDayStr and endDayStr replacing the computed
        // weekday when they are not empty.
        return isSameDay(startSeconds * 1000L, 1000L * endSeconds) ? formatDateWithWeekCustom(context, startSeconds, startDayStr, needTime)
                : formatDateWithWeekCustom(context, startSeconds, startDayStr, needTime) + " - " + formatDateWithWeekCustom(context, endSeconds, endDayStr, needTime);
    }

    // 判断毫秒时间（东八区）的小时数是否不小于hour
    public static boolean isHourAtLeast(long millis, int hour) {
        boolean isAtLeast = false;

        // Non-positive millis or negative hour give false.
        if (millis > 0 && hour >= 0) {
            Calendar c = Calendar.getInstance();

            c.clear();
            c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            c.setTimeInMillis(millis);
            // hourFormat is created once in GMT+8 and reused; 3,600,000 ms reads as "09", so
            // isHourAtLeast(3600000, 8) is true.
            if (hourFormat == null) {
                hourFormat = new SimpleDateFormat("HH");
                hourFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            }
            String hourString = hourFormat.format(c.getTime());

            try {
                isAtLeast = Integer.parseInt(hourString) >= hour;
            } catch (Exception e) {}
        }

        return isAtLeast;
    }

    /**
     * Null until the first isHourAtLeast call, then shared.
     */
    private static DateFormat hourFormat;

    // 将秒数转成**小时**分钟
    public static String formatHoursMinutes(int seconds, String hourString, String minuteString) {
        String result = "";

        // Leftover seconds round the minute up, with carry: 3,599 gives 59 minutes plus 59
        // seconds, so 60 minutes, then 1 hour 0 minutes and only the hour text; 3,661 gives 1 hour
        // 2 minutes; 0 gives an empty string.
        int hour = seconds/3600;
        int minute = (seconds%3600)/60;
        if (((seconds%3600)%60) > 0) {
            minute += 1;
        }

        if (minute >= 60) {
            minute -= 60;
            hour += 1;
        }

        if (hour > 0) {
            result += hour + hourString;
        }

        if (minute > 0) {
            result += minute + minuteString;
        }

        return result;
    }

    // 是否为当年
    public static boolean isSameYear(long timestamp1, long timestamp2) {
        Calendar c1 = Calendar.getInstance();
        c1.clear();
        c1.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        c1.setTimeInMillis(timestamp1);

        Calendar c2 = Calendar.getInstance();
        c2.clear();
        c2.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        c2.setTimeInMillis(timestamp2);

        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
    }

    // 是否为当周
    public static boolean isSameWeek(long timestamp1, long timestamp2) {
        int dayDiff = DateUtil.dayDiff(timestamp1, timestamp2);
        Calendar c1 = Calendar.getInstance();
        c1.clear();
        c1.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        c1.setTimeInMillis(timestamp1);

        Calendar c2 = Calendar.getInstance();
        c2.clear();
        c2.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        c2.setTimeInMillis(timestamp2);

        // Equal year and WEEK_OF_YEAR in GMT+8; week boundaries follow the Calendar's
        // locale-dependent first day of week.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.WEEK_OF_YEAR) == c2.get(Calendar.WEEK_OF_YEAR);
    }

    // 格式化出***时**分的时间差，allowNegative：是否允许负数（如有负数是否要在前面添加负号）
    public static String formatTimeDelta(Context context, long delta, boolean allowNegative) {
        String result = "";

        // When negatives are not allowed, any negative delta shows R.string.late instead of a
        // number.
        if (!allowNegative && delta < 0) {
            result = context.getString(R.string.late);
        } else {
            int hour = 0;
            int minute = 0;

            if (delta >= 0 && delta <= SECONDS_PER_MINUTE) {
                minute = 1;
            } else if (delta < 0 && delta >= -SECONDS_PER_MINUTE) {
                minute = -1;
            } else {
                hour = (int)(delta/SECONDS_PER_HOUR);
                minute = (int)((delta%SECONDS_PER_HOUR)/SECONDS_PER_MINUTE);
            }

            if (Math.abs(hour) > 0) {
                result += hour + context.getString(R.string.hour);
                if (Math.abs(minute) > 0) {
                    result += Math.abs(minute) + context.getString(R.string.minute);
                }
            } else if (Math.abs(minute) > 0) {
                result += minute + context.getString(R.string.minute);
            }
        }

        return result;
    }

    // 格式化出提前*分钟
    public static String formatAdvanceMinutes(Context context, int advanceSeconds) {
        String result = "";

        // 负数，不显示
        if (advanceSeconds >= 0) {
            // The value is in whole minutes, truncated. For example, 150 seconds gives 2, and
            // anything under 60 seconds shows as 1.
            int minute = advanceSeconds < SECONDS_PER_MINUTE? 1: advanceSeconds/SECONDS_PER_MINUTE;// 1到59秒之间的，作为1分钟处理
            result = String.format(context.getString(R.string.advance_min), minute);
        }

        return result;
    }

    // 格式化出**分钟，不要求有提前最小值（休息时长）
    public static String formatMinutesText(Context context, int seconds) {
        String result = "";

        // 负数，不显示
        if (seconds >= 0) {
            // The value is in whole minutes, truncated. For example, 150 seconds gives 2, and
            // anything under 60 seconds shows as 1.
            int minute = seconds < SECONDS_PER_MINUTE? 1: seconds/SECONDS_PER_MINUTE;// 1到59秒之间的，作为1分钟处理
            result = String.format(context.getString(R.string.x_min), minute);
        }

        return result;
    }

    // 格式化出**:**（小时：分钟）
    public static String formatClock(long seconds) {
        String result = "";

        // 负数，不显示
        if (seconds >= 0) {
            int hour = (int)(seconds/SECONDS_PER_HOUR);
            int minute = (int)((seconds%SECONDS_PER_HOUR)/SECONDS_PER_MINUTE);
            result = String.format("%02d:%02d", hour, minute);
        }

        return result;
    }

    public static String formatCheckinDate(Context context, long seconds) {
        String result = "";

        // Zero or negative seconds give an empty string.
        if (seconds <= 0) {
            return result;
        }

        long milliseconds = seconds * 1000L;

        Calendar c = Calendar.getInstance();
        c.clear();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        c.setTimeInMillis(milliseconds);
        // Weekday text from the GMT+8 calendar; replaced below for yesterday and the day before.
        String weekdayString = weekdayString(context, c.get(Calendar.DAY_OF_WEEK) - 1);

        int dayDiff = dayDiff(System.currentTimeMillis(), milliseconds);
        if (dayDiff == 0) {// 今天
            result = context.getString(R.string.today);
        } else {
            if (dayDiff == 1) {// 昨天
                weekdayString = context.getString(R.string.yesterday);
            } else if (dayDiff == 2) {// 前天
                weekdayString = context.getString(R.string.the_day_before_yesterday);
            }
            // Calendar.MONTH is zero-based, hence the +1; the month, day and weekday text fill
            // R.string.checkin_date_string, and future dates keep the weekday text.
            result = String.format(context.getString(R.string.checkin_date_string),
                    c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), weekdayString);
        }

        return result;
    }

}
