/*
 * Computes a span of consecutive weeks, months, quarters, half-years or years relative to a given
 * date. updateCalendarDatePeriod first takes the first day of the date's own period from
 * IDataDateUtil.getPeriodDay. shift then moves that day by whole periods. The end is the last day
 * of the final period in the span. The result can be written into a caller-supplied object so it
 * is reused.
 */
package kd.data.disf.date;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import kd.data.disf.enums.TimePeriodTypeEnum;
import kd.data.disf.utils.IDataDateUtil;

/**
 * 
 *
 *  <br>Details : 
 *  	日历期间，由若干个连续的期间组成，起始时间为首日00:00:00，结束时间为末日23:59:59
 */
public class CalendarDatePeriod implements Serializable {

	private static final long serialVersionUID = 4410253516457329873L;

	private Date startDate;

	private Date endDate;

	/**
	 * 计算日历期间
	 * @param periodType 期间类型
	 * @param periodLength 期间个数
	 * @param offset 相对于日期所在期间的偏移期间数
	 * @param currentDate 当前日期
	 * @param target 结果对象，为null时新建
	 * @return 日历期间
	 */
	public static CalendarDatePeriod updateCalendarDatePeriod(TimePeriodTypeEnum periodType, int periodLength,
			int offset, Date currentDate, CalendarDatePeriod target) {
		// Reusing target overwrites both dates in place, so anyone holding that object sees the
		// new span.
		CalendarDatePeriod result = target == null ? new CalendarDatePeriod() : target;
		Date start = shift(periodType, IDataDateUtil.getPeriodDay(periodType, currentDate, true, true), offset);
		result.startDate = start;
		// The end comes from the start of the last period, periodLength - 1 periods on. For
		// example, Month with length 3 and offset -1 for a day in May starts in April and ends on
		// the last day of June.
		result.endDate = IDataDateUtil.getPeriodDay(periodType, shift(periodType, start, periodLength - 1), false, true);
		return result;
	}

	/**
	 * 按期间类型偏移日期
	 */
	private static Date shift(TimePeriodTypeEnum periodType, Date date, int periods) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		switch (periodType) {
		case Week:
			calendar.add(Calendar.DAY_OF_YEAR, 7 * periods);
			break;
		case Month:
			calendar.add(Calendar.MONTH, periods);
			break;
		case Quarter:
			calendar.add(Calendar.MONTH, 3 * periods);
			break;
		case HalfYear:
			calendar.add(Calendar.MONTH, 6 * periods);
			break;
		// Year falls through to here, as do any other unlisted types.
		default:
			calendar.add(Calendar.YEAR, periods);
			break;
		}
		return calendar.getTime();
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}
}
