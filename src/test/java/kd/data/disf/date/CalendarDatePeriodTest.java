/*
 * Checks windows of calendar periods around 14 Aug 2024 for month, quarter, week and half-year
 * types, given a count of periods and an offset from the period holding the date.
 */
package kd.data.disf.date;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

import kd.data.disf.enums.TimePeriodTypeEnum;
import kd.data.disf.utils.IDataDateUtil;

public class CalendarDatePeriodTest {

	@Test
	public void windowOfPeriodsShiftedByOffset() {
		Date d = IDataDateUtil.getDateTime(2024, 8, 14, 10, 0, 0);
		CalendarDatePeriod month = CalendarDatePeriod.updateCalendarDatePeriod(TimePeriodTypeEnum.Month, 1, 0, d, null);
		assertEquals(IDataDateUtil.getDateTime(2024, 8, 1, 0, 0, 0), month.getStartDate());
		assertEquals(IDataDateUtil.getDateTime(2024, 8, 31, 23, 59, 59), month.getEndDate());

		// The current quarter is Jul to Sep; offset -1 starts at Apr, and two quarters end on 30
		// Sep. Passing month in as the last argument gives a result equal to it.
		CalendarDatePeriod quarters = CalendarDatePeriod.updateCalendarDatePeriod(TimePeriodTypeEnum.Quarter, 2, -1, d, month);
		assertEquals(month, quarters);
		assertEquals(IDataDateUtil.getDateTime(2024, 4, 1, 0, 0, 0), quarters.getStartDate());
		assertEquals(IDataDateUtil.getDateTime(2024, 9, 30, 23, 59, 59), quarters.getEndDate());

		CalendarDatePeriod weeks = CalendarDatePeriod.updateCalendarDatePeriod(TimePeriodTypeEnum.Week, 2, 1, d, null);
		// 14 Aug 2024 is a Wednesday in the Sunday-started week of 11 Aug; offset 1 starts on 18
		// Aug, and two weeks end on Saturday 31 Aug.
		assertEquals(IDataDateUtil.getDateTime(2024, 8, 18, 0, 0, 0), weeks.getStartDate());
		assertEquals(IDataDateUtil.getDateTime(2024, 8, 31, 23, 59, 59), weeks.getEndDate());

		CalendarDatePeriod years = CalendarDatePeriod.updateCalendarDatePeriod(TimePeriodTypeEnum.HalfYear, 3, 1, d, null);
		// The date lies in the second half of 2024; offset 1 starts on 1 Jan 2025, and three
		// half-years end on 30 Jun 2026.
		assertEquals(IDataDateUtil.getDateTime(2025, 1, 1, 0, 0, 0), years.getStartDate());
		assertEquals(IDataDateUtil.getDateTime(2026, 6, 30, 23, 59, 59), years.getEndDate());
	}
}
