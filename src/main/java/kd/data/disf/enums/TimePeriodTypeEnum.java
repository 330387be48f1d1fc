/*
 * Period lengths that CalendarDatePeriod uses to find boundaries and shift dates.
 */
package kd.data.disf.enums;

/**
 * 
 *
 *  <br>Details : 
 *  	时间期间类型
 */
public enum TimePeriodTypeEnum {

	Week,

	Month,

	Quarter,

	HalfYear,

	Year
}
