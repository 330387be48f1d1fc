/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.entity.filter.FilterBuilder:
 * turns a filter condition's rows into one QFilter over the entity's fields.
 */
package kd.bos.entity.filter;

import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/**
 * buildFilter joins the rows in order and throws on unknown fields; getQFilter is null before it
 * runs or after zero rows.
 */
public class FilterBuilder {

	private final MainEntityType entityType;

	private final FilterCondition condition;

	private QFilter qFilter;

	public FilterBuilder(MainEntityType entityType, FilterCondition condition) {
		this.entityType = entityType;
		this.condition = condition;
	}

	public void buildFilter() {
		qFilter = null;
		for (Map<String, Object> row : condition.getFilterRow()) {
			String fieldName = (String) row.get("fieldName");
			if (!entityType.getProperties().containsKey(fieldName)) {
				throw new IllegalArgumentException("No field " + fieldName + " in " + entityType.getName());
			}
			QFilter filter = new QFilter(fieldName, (String) row.get("compareType"), row.get("value"));
			if (qFilter == null) {
				qFilter = filter;
			} else if ("or".equals(row.get("logic"))) {
				qFilter.or(filter);
			} else {
				qFilter.and(filter);
			}
		}
	}

	public QFilter getQFilter() {
		return qFilter;
	}
}
