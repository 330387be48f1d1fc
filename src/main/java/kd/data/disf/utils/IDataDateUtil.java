/*
 * Converts between Date, yyyyMMdd strings and integers, trims a time to local midnight or pads it
 * to the start or end of the day, and finds the first or last day of the week, month, quarter,
 * half-year or year that holds a date. Every format or parse builds a fresh SimpleDateFormat, so
 * no formatter state is shared between threads. The Calendar-based helpers use the default time
 * zone from Calendar.getInstance. The protected overloads take a caller's Calendar, so one
 * instance can serve several truncations in a row, as isDateInRange does.
 */
package kd.data.disf.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import kd.bos.ksql.exception.NotSupportedException;
import kd.data.disf.enums.TimePeriodTypeEnum;

public class IDataDateUtil {
    
    public static final String yyyyMMddHHmmssSSS = "yyyyMMddHHmmssSSS";
    
    public static final String yyyyMMdd = "yyyyMMdd";
    
    private static final SimpleDateFormat getDateFormat(){
        return getDateFormat(yyyyMMdd);
    }
    
    /**
     * A new formatter is returned on each call because SimpleDateFormat keeps mutable parse state,
     * and one shared instance could mix up results across threads.
     */
    private static final SimpleDateFormat getDateFormat(String pattern){
        return new SimpleDateFormat(pattern);
    }
    
    public static Integer dateToInteger(Date sourceDate){
    	if (sourceDate == null) {
    		return null;
    	}
    	// Formats as yyyyMMdd and reads the text as a number, giving year*10000 + month*100 + day
    	// with a 1-based month.
    	return Integer.valueOf(getDateFormat().format(sourceDate));
    }
    
    /**
     * 指定格式, 将日期转换为字符串形式
     * @param sourceDate
     * @param pattern
     * @return
     */
    public static String dateToString(Date sourceDate, String pattern){
    	if (sourceDate == null) {
    		return null;
    	}
        return getDateFormat(pattern).format(sourceDate);
    }
    
    
    /**
     * 按yyyyMMdd格式, 将日期转换为字符串形式
     * @param sourceDate
     * @return
     */
    public static String dateToString(Date sourceDate) {
        return dateToString(sourceDate, yyyyMMdd);
    }
    
    /**
     * 指定格式, 将字符串转换为日期形式
     * @param source
     * @param pattern
     * @return
     */
    public static Date stringToDate(String source, String pattern){
    	if (source == null) {
    		return null;
    	}
    	// An unparseable string gives null, the same as a null input, so callers cannot tell the
    	// two cases apart.
    	try {
			return getDateFormat(pattern).parse(source);
		} catch (ParseException e) {
		}
    	return null;
    }
    
    /**
     * 按yyyyMMdd格式, 将字符串转换为日期形式
     * @param source
     * @return
     */
    public static Date stringToDate(String source) {
        return stringToDate(source, yyyyMMdd);
    }
    
    /**
     * 将时间转换成午夜 00:00:00.000
     * @param source
     * @return
     */
    public static Date truncateDateTime(Date source) {
    	if(source == null){
    		return source;
    	}
    	// Round-trips through yyyyMMdd: formatting drops the time of day, and parsing rebuilds the
    	// date at local midnight with zero milliseconds.
    	try {
    		SimpleDateFormat formatter = getDateFormat();
			return formatter.parse(formatter.format(source));
		} catch (ParseException e) {}
    	// Reached only if the round-trip fails to parse; truncateDate reaches the same midnight
    	// through Calendar fields.
    	return truncateDate(source);
    }
    
    /**
     * 获取当天时间(毫秒数)
     * @param sourceDt
     * @return
     */
    public static long getTimeInDay(Date sourceDt){
        if(sourceDt == null){
            return -1;
        }
        // Gives the milliseconds since local midnight, normally 0 to 86399999; -1 marks a null
        // input.
        return sourceDt.getTime() - truncateDateTime(sourceDt).getTime();
    }
    
    /**
     * 根据指定的年月日, 获取当天午夜(00:00:00 000)的日期
     * @param year
     * @param month
     * @param day
     * @return
     */
    public static Date getDate(int year, int month, int day){
        Calendar calendar = Calendar.getInstance();
        // Calendar months are 0-based, so a caller's month 3 becomes index 2 (March). The time of
        // day is still the current time until truncateDateTime drops it.
        calendar.set(year, month - 1, day); 
        return truncateDateTime(calendar.getTime());
    }
    
    /**
     * 获取当前 日期, 将时间置为当天午夜
     * @return
     */
    public static Date getCurrentDate(){
        return truncateDateTime(new Date());
    }

    /**
     * 清除时分秒、毫秒及时区偏移字段
     * @param calendar
     * @return
     */
    public static Calendar truncateCalendarTime(Calendar calendar){
        // Changes and returns the caller's calendar itself rather than a copy.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
        calendar.clear(Calendar.ZONE_OFFSET);
        calendar.clear(Calendar.DST_OFFSET);
        return calendar;
    }
    
    /**
     * 指定日期的年月日时分秒
     * @param year
     * @param month
     * @param day
     * @param hour
     * @param min
     * @param sec
     * @return
     */
    public static Date getDateTime(int year, int month, int day, int hour, int min, int sec){
        Calendar calendar = Calendar.getInstance();
        // The hour is set as HOUR_OF_DAY (0-23), and the month is shifted to 0-based as in
        // getDate.
        calendar.set(year, month - 1, day, hour, min, sec);
        // 清除毫秒
        calendar.clear(Calendar.MILLISECOND);
        return calendar.getTime();
    }
    
    /**
     * 获取当前date中指定属性值(Calendar 中定义的field)
     * @param field
     * @param sourceDate
     * @return
     */
    public static int getDateValue(int field, Date sourceDate){
    	Calendar calendar = GregorianCalendar.getInstance();
    	calendar.setTime(sourceDate);
        // Field constants follow Calendar, so MONTH comes back 0-based and DAY_OF_WEEK counts from
        // Sunday = 1.
        return calendar.get(field);
    }
    
    /**
     * fill default time part to target date
     * @param sourceDate
     * @param maxTime: set max time for fill
     * @return
     */
    public static Date appendtTime(Date sourceDate, boolean maxTime){
    	return appendtTime(Calendar.getInstance(), sourceDate, maxTime);
    }
    
    /**
     * fill default time part to target date
     * @param sourceDate
     * @param maxTime: set max time for fill
     * @return
     */
    public static Date appendtTime(Calendar calendar, Date sourceDate, boolean maxTime) {
    	// With a null date the calendar keeps its own time, which for the two-argument overload is
    	// the current moment.
    	if (sourceDate != null) {
    		calendar.setTime(sourceDate);
    	}
    	// maxTime gives 23:59:59 and otherwise 00:00:00. Milliseconds are cleared in both cases,
    	// so the end of day is 23:59:59.000, not .999.
    	calendar.set(Calendar.HOUR_OF_DAY,  maxTime ? 23 : 0);
    	calendar.set(Calendar.MINUTE,  maxTime ? 59 : 0);
    	calendar.set(Calendar.SECOND, maxTime ? 59 : 0);
    	calendar.clear(Calendar.MILLISECOND);
    	return calendar.getTime();
    }
    
    /**
     * fill default time part to target date
     * @param sourceDate
     * @return
     */
    public static Date appendtTime(Date sourceDate){
    	return appendtTime(sourceDate, false);
    }
    
    
    /**
     * 指定date时间午夜(00:00:00 000)数据值
     * @param sourceDate
     * @return
     */
    public static Date truncateDate(Date sourceDate){
    	Calendar calendar = GregorianCalendar.getInstance();
        return truncateDate(calendar, sourceDate);
    }
    
    /**
     * 指定date时间午夜(00:00:00 000)数据值
     * @param calendar
     * @param sourceDate
     * @return
     */
    protected static Date truncateDate(Calendar calendar, Date sourceDate){
        // Overwrites the caller's calendar; only the time fields are reset, and the date part
        // keeps the source date.
        calendar.setTime(sourceDate);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
        return calendar.getTime();
    }
    
    /**
     * 获取日期午夜(00:00:00 000)的毫秒数值
     * @param calendar
     * @param sourceDate
     * @return
     */
    protected static long truncateDateTime(Calendar calendar, Date sourceDate){
        return IDataDateUtil.truncateDate(calendar, sourceDate).getTime();
    }
    
    /**
     * 判断日期是否在日期范围内
     * 
     * @param checkDate 待检查日期
     * @param startRange 范围起始日期
     * @param endRange 范围结束日期
     * @return
     */
    public static boolean isDateInRange(Date checkDate, Date startRange, Date endRange){
        if(checkDate == null) return false;
        Calendar calendar = GregorianCalendar.getInstance();
        // Compares by day: all three dates are cut to midnight, so any time on the start or end
        // day counts and both ends are inclusive. The one calendar can be reused because each call
        // resets it with setTime.
        long checkTime = truncateDateTime(calendar, checkDate);
        long startTime = truncateDateTime(calendar, startRange);
        long endTime = truncateDateTime(calendar, endRange);
        return checkTime >= startTime && checkTime <= endTime;
    }
    
    /**
     * 获取日期所在期间的起始/结束时间(日历期间: 每月1号到最后一天)
     * @param sourceDate
     * @param firstDay
     * @param resetTime
     * @return
     */
    public static Date getFirstOrLastDayOfMonth(Date sourceDate, boolean firstDay, boolean resetTime) {
		return getPeriodDay(TimePeriodTypeEnum.Month, sourceDate, firstDay, resetTime);
	}
    
    /**
     * 获取date所在月的天数
     * @param sourceDate
     * @return
     */
    public static int getMonthPeriodDayCnt(Date sourceDate){
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(sourceDate);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
    
    /**
     * 获取date在月中的日期
     * @param sourceDate
     * @return
     */
    public static int getDayOfMonth(Date sourceDate){
    	Calendar calendar = GregorianCalendar.getInstance();
    	calendar.setTime(sourceDate);
    	return calendar.get(Calendar.DAY_OF_MONTH);
    }
    
    /**
     * 获取日期所在期间的起始/结束时间
     * @param periodType 
     * @param sourceDate
     * @param firstDay
     * @param resetTime
     * @return
     */
    public static Date getPeriodDay(TimePeriodTypeEnum periodType, Date sourceDate, boolean firstDay, boolean resetTime) {
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTime(sourceDate);
    	// These defaults describe the source date itself. Each period branch below overrides only
    	// the fields it needs, and months stay 0-based throughout.
    	int startDay = 1, endDay, currentMonth = calendar.get(Calendar.MONTH);
    	int endYear = calendar.get(Calendar.YEAR);
    	int startYear = endYear;
    	int startMonth = currentMonth, endMonth = currentMonth;
    	int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
    	endDay = currentDay;
    	switch (periodType) {
		case Week:
			// Steps back DAY_OF_WEEK - 1 days to Sunday, then forward 6 days to Saturday; a
			// Wednesday (4) moves back 3 days. Start and end can fall in different months or
			// years, so each is read separately.
			calendar.add(Calendar.DAY_OF_YEAR, -1 * (calendar.get(Calendar.DAY_OF_WEEK) - 1));
			startDay = calendar.get(Calendar.DAY_OF_MONTH);
			startMonth = calendar.get(Calendar.MONTH);
			startYear = calendar.get(Calendar.YEAR);
			calendar.add(Calendar.DAY_OF_YEAR, 6);
			endMonth = calendar.get(Calendar.MONTH);
			endDay = calendar.get(Calendar.DAY_OF_MONTH);
			endYear = calendar.get(Calendar.YEAR);
			break;
		case Month:
			// The actual minimum and maximum follow the month's length, e.g. 29 for February in a
			// leap year.
			startDay = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
			endDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			break;
		case Quarter:
			// Integer division groups the 0-based months by three. Month index 7 gives quarter 2,
			// which covers months 6 to 8 and ends on a 30-day month; quarters 0 and 3 end on a
			// 31-day month.
			int quarter = currentMonth / 3;
			startMonth = quarter * 3;
			endMonth = quarter * 3 + 2;
			switch (quarter) {
			case 0:
			case 3:
				endDay = 31;
				break;
			default:
				endDay = 30;
				break;
			}
			break;
		case HalfYear:
			// Month indexes 0-5 map to start 0 and 6-11 map to start 6. The first half ends on a
			// 30-day month and the second on a 31-day month.
			startMonth = currentMonth / 6 * 6;
			endMonth = startMonth + 5;
			switch (startMonth) {
			case 6:
				endDay = 31;
				break;
			default:
				endDay = 30;
				break;
			}
			break;
		case Year:
			startMonth = 0;
			endMonth = 11;
			endDay = 31;
			break;
		default:
			throw new NotSupportedException(String.format("CalendarDatePeriod Not Support [%s] Period Type", periodType));
		}
    	// With resetTime, the start gets 00:00:00 and the end gets 23:59:59. Without it, the
    	// three-argument set keeps the source's time of day. Milliseconds are cleared either way.
    	if (firstDay) {
    		if (resetTime) {
    			calendar.set(startYear, startMonth, startDay, 0, 0, 0);
			} else {
				calendar.set(startYear, startMonth, startDay);
			}
		} else {
			if (resetTime) {
				calendar.set(endYear, endMonth, endDay, 23,  59, 59);
			} else {
				calendar.set(endYear, endMonth, endDay);
			}
		}
    	calendar.clear(Calendar.MILLISECOND);
    	return calendar.getTime();
    }

    
    /** 两日期相差【时:分:秒:毫秒】 */
    public static String getTimeDiff(Date endDate, Date nowDate) {
        return getTimeDiff(endDate.getTime() - nowDate.getTime());
    }
    
    /** 两日期相差【时:分:秒:毫秒】 */
    public static String getTimeDiff(long diff) {
        // Splits a millisecond span into units by subtracting each larger unit already counted.
        // For example, 3723004 ms gives 0 days, 1 hour, 2 minutes, 3 seconds and 4 ms, and prints
        // 01:02:03:004.
        long day = diff / (24 * 60 * 60 * 1000);
        long hour = (diff / (60 * 60 * 1000) - day * 24);
        long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
        long s = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
        long ms = (diff - day * 24 * 60 * 60 * 1000 - hour * 60 * 60 * 1000 - min * 60 * 1000 - s * 1000);
        StringBuilder executeTime = new StringBuilder();
        // Pads hours, minutes and seconds to two digits and milliseconds to three.
        executeTime.append(hour <= 9 ? "0" + hour : hour).append(':');
        executeTime.append(min <= 9 ? "0" + min : min).append(':');
        executeTime.append(s <= 9 ? "0" + s : s).append(':');
        executeTime.append(ms <= 9 ? "00" + ms : ms <= 99 ? "0" + ms : ms);
        return executeTime.toString();
    }

}
