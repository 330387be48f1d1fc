/*
 * Collects QFilter query conditions in an ordered list, where each entry is a separate condition
 * and the entries together are meant to be joined by and. The add methods append entries, while
 * the and/or methods attach a condition to the last entry instead of adding one. buildSingleFilter
 * folds the whole list into its first entry, and toFilterString renders that result.
 */
package kd.data.disf.utils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import kd.bos.orm.query.QFilter;

@SuppressWarnings("DuplicatedCode")
public class QFilterBuilder implements Serializable {
	private static final long serialVersionUID = 2607013596458482545L;

	/**
	 * Entries added through add are never null; the and/or methods change the last entry rather
	 * than the list's length.
	 */
	private LinkedList<QFilter> filters = new LinkedList<>();

	public QFilterBuilder() {
		super();
	}

	public QFilterBuilder(String field, String dbOperator, Object value) {
		add(new QFilter(field, dbOperator, value));
	}

	public QFilterBuilder add(String field, String dbOperator, Object value) {
		add(new QFilter(field, dbOperator, value));
		return this;
	}

	public QFilterBuilder add(List<QFilter> ls) {
		for (QFilter filter : ls) {
			add(filter);
		}
		return this;
	}

	@SuppressWarnings("UnusedReturnValue")
	public final QFilterBuilder add(QFilter f) {
		if (f != null) {
			filters.add(f);
		}
		return this;
	}

    /**
     * With an empty list the condition becomes the first entry; otherwise it is joined onto the
     * last one, so new QFilterBuilder(a).add(b).and(c) holds two entries: a, and b joined with c.
     */
    public QFilterBuilder and(QFilter f) {
        if (filters.isEmpty()){
            add(f);
        }else if (f != null){
            filters.getLast().and(f);
        }
        return this;
    }

    public QFilterBuilder and(String field, String qc, Object val) {
        return and(new QFilter(field, qc, val));
    }

    /**
     * Each of the other builder's entries is and-ed onto this builder's last entry in turn; when
     * this list is empty, the same QFilter objects are shared rather than duplicated.
     */
    public QFilterBuilder and(QFilterBuilder qfBuilder) {
        if (filters.isEmpty()) {
            filters.addAll(qfBuilder.filters);
        }else {
            for (QFilter qFilter : qfBuilder.filters) {
                filters.getLast().and(qFilter);
            }
        }
        return this;
    }

    public QFilterBuilder or(QFilter f) {
        if (filters.isEmpty()){
            add(f);
        }else if (f != null){
            filters.getLast().or(f);
        }
        return this;
    }

    public QFilterBuilder or(String field, String qc, Object val) {
        return or(new QFilter(field, qc, val));
    }

    public QFilterBuilder or(QFilterBuilder qfBuilder) {
        if (filters.isEmpty()) {
            filters.addAll(qfBuilder.filters);
        }else {
            // 另一构建器的条件之间为and关系，合并为一个条件后再or
            QFilter otherFilter = qfBuilder.buildSingleFilter();
            if (otherFilter != null) {
                filters.getLast().or(otherFilter);
            }
        }
        return this;
    }

	public int size() {
		return filters.size();
	}

	public boolean isEmpty() {
		return filters.isEmpty();
	}

	public void clear() {
		filters.clear();
	}

	@SuppressWarnings("RedundantArrayCreation")
	public QFilter[] toArray() {
		// Gives null, not an empty array, when there are no conditions.
		return filters.isEmpty() ? null : filters.toArray(new QFilter[0]);
	}

	/**
	 * Returns the live list, so changes made through it affect this builder.
	 */
	public LinkedList<QFilter> getFilters() {
		return filters;
	}

	public void setFilters(LinkedList<QFilter> filters) {
		this.filters = filters;
	}

	/**
	 * 合并多个QFilter为一个（以 and 连接到第一个QFilter上）
	 */
	public QFilter buildSingleFilter() {
		// The first entry itself is extended and returned, so after this call the list's head
		// holds the combined condition.
		if (filters.isEmpty())
			return null;

		Iterator<QFilter> filterIterator = filters.iterator();
		QFilter filter = filterIterator.next();
		QFilter buf;
		while (filterIterator.hasNext()) {
			// Null entries, which add rejects but setFilters may bring in, are skipped.
			if ((buf = filterIterator.next()) == null)
				continue;

			filter.and(buf);
		}

		return filter;
	}

	public String toFilterString() {
		QFilter filter = buildSingleFilter();
		// Null when the builder has no conditions.
		return filter != null ? filter.toString() : null;
	}
}
