/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.orm.query.QFilter:
 * a condition "property compareOp value" with and/or conditions nested into it in place.
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * and and or append to this filter's own nest list and return the same object, so chained calls
 * change it in place; toString quotes only String values.
 */
public class QFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	public static class QFilterNest implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String op;

		private final QFilter filter;

		QFilterNest(String op, QFilter filter) {
			this.op = op;
			this.filter = filter;
		}

		public String getOp() {
			return op;
		}

		public QFilter getFilter() {
			return filter;
		}
	}

	private final String property;

	private final String cp;

	private final Object value;

	private final List<QFilterNest> nests = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp;
		this.value = value;
	}

	public QFilter and(QFilter filter) {
		nests.add(new QFilterNest("and", filter));
		return this;
	}

	public QFilter or(QFilter filter) {
		nests.add(new QFilterNest("or", filter));
		return this;
	}

	public String getProperty() {
		return property;
	}

	public String getCP() {
		return cp;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * The nested conditions, with their own nests too when withChildren is true.
	 */
	public List<QFilterNest> getNests(boolean withChildren) {
		List<QFilterNest> result = new ArrayList<>();
		for (QFilterNest nest : nests) {
			result.add(nest);
			if (withChildren) {
				result.addAll(nest.getFilter().getNests(true));
			}
		}
		return result;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder("(").append(property).append(' ').append(cp).append(' ');
		result.append(value instanceof String ? "'" + value + "'" : String.valueOf(value)).append(')');
		for (QFilterNest nest : nests) {
			result.append(' ').append(nest.getOp()).append(' ').append(nest.getFilter());
		}
		return result.length() > 0 && !nests.isEmpty() ? "(" + result + ")" : result.toString();
	}
}
