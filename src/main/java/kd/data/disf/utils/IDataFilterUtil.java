/*
 * Builds and inspects ORM query filters. It chains QFilter objects with AND or OR, and turns a
 * stored filter condition (JSON text or a FilterCondition) into a QFilter for an entity type. It
 * also lists the property names a filter refers to and makes an inclusive date-range filter for a
 * calendar period. JSON parsing goes through the supplied IDataJsonUtil, so any builders
 * registered there apply.
 */
package kd.data.disf.utils;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.orm.query.QFilter;
import kd.data.disf.date.CalendarDatePeriod;
import kd.data.disf.enums.TimePeriodTypeEnum;

/**
 * <h1>kd.data.disf.utils.IDataFilterUtil</h1>
 * <p>QFilter Process Util</p>
 */
public class IDataFilterUtil {
	
	/**
	 * add qfilter(s) into rootFilter
	 * @param rootFilter
	 * @param andMode
	 * @param newFilters
	 * @return
	 */
	public static QFilter addQFilters(QFilter rootFilter, boolean andMode, QFilter... newFilters) {
		// Returns null only when there is no root and nothing to add.
		if (rootFilter == null && (newFilters == null || newFilters.length <= 0)) {
			return null;
		}
		int i = 0;
		// Example: with a null root, filters [null, A, B] and andMode, the loop skips index 0,
		// takes A as the root and leaves i at 2, so A.and(B) follows.
		if (rootFilter == null) {
			// use the first non-null filter as root
			for (; i < newFilters.length; i++) {
				if (newFilters[i] != null) {
					rootFilter = newFilters[i++];
					break;
				}
			}
		}
		// The remaining entries, nulls included, are passed to and/or. Their return values are not
		// kept, so the result is whatever rootFilter holds after the calls.
		if (rootFilter != null && newFilters != null && i < newFilters.length) {
			for (; i < newFilters.length; i++) {
				if (andMode) {
					rootFilter.and(newFilters[i]);
				} else {
					rootFilter.or(newFilters[i]);
				}
			}
		}
		return rootFilter;
	}
	
	public static QFilter addAndQFilters(QFilter rootFilter, QFilter... newFilters) {
		return addQFilters(rootFilter, true, newFilters);
	}
	
	public static QFilter addOrQFilters(QFilter rootFilter, QFilter... newFilters) {
		return addQFilters(rootFilter, false, newFilters);
	}
	
	public static QFilter getFilterFromFilterCondition(MainEntityType entityType, Object filterConditionValue, IDataJsonUtil jsonUtil) {
		if (filterConditionValue == null) {
			return null;
		}
		FilterCondition filterCondition = null;
		if (filterConditionValue instanceof String) {
			String strBuf = ((String)filterConditionValue);
			// Text counts only if it is enclosed in braces and contains filterRow; any other
			// string or value type gives null.
			if (IDataJsonUtil.isJSonFormat(strBuf, "filterRow")) {
				filterCondition = jsonUtil.parseObject(strBuf, FilterCondition.class);
			}
		} else if (filterConditionValue instanceof FilterCondition) {
			filterCondition = (FilterCondition) filterConditionValue;
		}
		QFilter resultFilter = null;
		if (filterCondition != null) {
			FilterBuilder builder = new FilterBuilder(entityType, filterCondition);
			// buildFilter must run before getQFilter reads the built filter.
			builder.buildFilter();
			resultFilter = builder.getQFilter();
		}
		return resultFilter;
	}
	
	public static QFilter getFilterFromFilterCondition(String entityTypeName, Object filterConditionValue, IDataJsonUtil jsonUtil) {
		return getFilterFromFilterCondition(EntityMetadataCache.getDataEntityType(entityTypeName), filterConditionValue, jsonUtil);
	}
	
	public static Set<String> parseFilterFileds(QFilter filter){
		if (filter == null) {
			return new HashSet<String>(0);
		}
		List<QFilter.QFilterNest> nestFilters = filter.getNests(true);
		if (nestFilters != null && !nestFilters.isEmpty()) {
			Set<String> result = new LinkedHashSet<String>(nestFilters.size() + 1);
			// The root property goes first in the LinkedHashSet, then each nested filter's
			// property; a repeated name is kept once.
			result.add(filter.getProperty());
			for (QFilter.QFilterNest nest : nestFilters) {
				if (nest == null) {
					continue;
				}
				result.add(nest.getFilter().getProperty());
			}
			return result;
		}
		return new HashSet<String>(Collections.singleton(filter.getProperty()));
	}
	
	public static Set<String> parseFilterFileds(MainEntityType entityType, String filterConditionValue, IDataJsonUtil jsonUtil) {
		if (entityType == null || StringUtils.isEmpty(filterConditionValue)) {
			return new HashSet<String>(0);
		}
		// A condition that does not parse comes back as a null filter, and so as an empty set.
		return parseFilterFileds(getFilterFromFilterCondition(entityType, filterConditionValue, jsonUtil));
	}
	
	/**
	 * QFilter: >= [startDate] and <= [endDate]
	 * @param timeFieldName
	 * @param currentDate
	 * @param periodType
	 * @param periodLength
	 * @param offset
	 * @return
	 */
	public static QFilter buildTimePeriodFilter(String timeFieldName, Date currentDate, TimePeriodTypeEnum periodType, int periodLength, Integer offset) { 
		if(offset == null) {
			offset = 0;
		}
		// Offset defaults to 0. The resulting filter keeps values between the period's start and
		// end, both inclusive.
		CalendarDatePeriod datePeriod = CalendarDatePeriod.updateCalendarDatePeriod(periodType, periodLength, offset, currentDate, null);
		return new QFilter(timeFieldName, "<=", datePeriod.getEndDate()).and(new QFilter(timeFieldName, ">=", datePeriod.getStartDate()));
	}
}
