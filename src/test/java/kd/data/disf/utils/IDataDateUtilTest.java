/*
 * Tests for IDataDateUtil: parsing and formatting, truncating to the day, range checks that ignore
 * the time of day, and the first and last instant of week, month, quarter, half-year and year
 * periods. at is a short form of getDateTime, and assertPeriod checks both bounds of one period
 * for a given date.
 */
package kd.data.disf.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

import kd.data.disf.enums.TimePeriodTypeEnum;

public class IDataDateUtilTest {

	private static Date at(int y, int m, int d, int h, int mi, int s) {
		return IDataDateUtil.getDateTime(y, m, d, h, mi, s);
	}

	@Test
	public void convertsAndTruncates() {
		// Without a pattern, an 8-digit yyyyMMdd string is expected; unparsable text gives null.
		Date afternoon = IDataDateUtil.stringToDate("20240305153045", "yyyyMMddHHmmss");
		assertEquals(Integer.valueOf(20240305), IDataDateUtil.dateToInteger(afternoon));
		assertEquals(IDataDateUtil.getDate(2024, 3, 5), IDataDateUtil.stringToDate("20240305"));
		assertNull(IDataDateUtil.stringToDate("bad"));
		assertEquals(IDataDateUtil.getDate(2024, 3, 5), IDataDateUtil.truncateDateTime(afternoon));
		assertEquals(IDataDateUtil.getDate(2024, 3, 5), IDataDateUtil.truncateDate(afternoon));
		// appendtTime with no flag drops the time; with true it sets 23:59:59.
		assertEquals(IDataDateUtil.getDate(2024, 3, 5), IDataDateUtil.appendtTime(afternoon));
		assertEquals("2024-03-05 23:59:59", IDataDateUtil.dateToString(IDataDateUtil.appendtTime(afternoon, true), "yyyy-MM-dd HH:mm:ss"));
		// 3661005 ms splits as 1 h (3600000) + 1 min (60000) + 1 s (1000) + 5 ms, formatted as
		// hours:minutes:seconds:millis.
		assertEquals("01:01:01:005", IDataDateUtil.getTimeDiff(3661005L));
	}

	@Test
	public void rangeComparesWholeDays() {
		Date morning = at(2024, 3, 5, 8, 0, 0);
		// Only the day counts: an 08:00 date falls in a range starting at 14:00 the same day, and
		// a 20:00 date in a range ending at 08:00 that day.
		assertTrue(IDataDateUtil.isDateInRange(morning, at(2024, 3, 5, 14, 0, 0), at(2024, 3, 6, 0, 0, 0)));
		assertTrue(IDataDateUtil.isDateInRange(at(2024, 3, 5, 20, 0, 0), at(2024, 3, 1, 0, 0, 0), morning));
		assertFalse(IDataDateUtil.isDateInRange(morning, at(2024, 3, 6, 0, 0, 0), at(2024, 3, 7, 0, 0, 0)));
		// A null date is never in range.
		assertFalse(IDataDateUtil.isDateInRange(null, morning, morning));
	}

	@Test
	public void periodBounds() {
		Date d = at(2024, 8, 14, 10, 30, 0);
		// Weeks run Sunday to Saturday, so a Wednesday maps back to the 11th and forward to the
		// 17th.
		assertPeriod(TimePeriodTypeEnum.Week, d, at(2024, 8, 11, 0, 0, 0), at(2024, 8, 17, 23, 59, 59));
		assertPeriod(TimePeriodTypeEnum.Month, d, at(2024, 8, 1, 0, 0, 0), at(2024, 8, 31, 23, 59, 59));
		assertPeriod(TimePeriodTypeEnum.Quarter, d, at(2024, 7, 1, 0, 0, 0), at(2024, 9, 30, 23, 59, 59));
		assertPeriod(TimePeriodTypeEnum.HalfYear, d, at(2024, 7, 1, 0, 0, 0), at(2024, 12, 31, 23, 59, 59));
		assertPeriod(TimePeriodTypeEnum.Year, d, at(2024, 1, 1, 0, 0, 0), at(2024, 12, 31, 23, 59, 59));
		assertPeriod(TimePeriodTypeEnum.Month, at(2024, 2, 29, 12, 0, 0), at(2024, 2, 1, 0, 0, 0), at(2024, 2, 29, 23, 59, 59));
		// A week may cross the year end: the last Tuesday of the year falls in a week ending on
		// the following Saturday.
		assertPeriod(TimePeriodTypeEnum.Week, at(2024, 12, 31, 12, 0, 0), at(2024, 12, 29, 0, 0, 0), at(2025, 1, 4, 23, 59, 59));
	}

	private static void assertPeriod(TimePeriodTypeEnum type, Date d, Date first, Date last) {
		// The third argument picks the start (true) or the end (false) of the period.
		assertEquals(first, IDataDateUtil.getPeriodDay(type, d, true, true));
		assertEquals(last, IDataDateUtil.getPeriodDay(type, d, false, true));
	}
}
