/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.algo.dataset.InnerRowIterator:
 * the row iterator of a data set, delegating to _hasNext and _next.
 */
package kd.bos.algo.dataset;

import java.util.Iterator;

import kd.bos.algo.Row;

public abstract class InnerRowIterator implements Iterator<Row> {

	protected abstract boolean _hasNext();

	protected abstract Row _next();

	@Override
	public boolean hasNext() {
		return _hasNext();
	}

	@Override
	public Row next() {
		return _next();
	}
}
