/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.entity.filter.FilterCondition:
 * a saved filter condition: its rows, each with fieldName, compareType (an SQL operator), value and logic (and/or with the rows before).
 */
package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class FilterCondition implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Map<String, Object>> filterRow;

	public List<Map<String, Object>> getFilterRow() {
		return filterRow;
	}

	public void setFilterRow(List<Map<String, Object>> filterRow) {
		this.filterRow = filterRow;
	}
}
