/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.algo.dataset.AbstractDataSet:
 * a data set whose rows come, on first read, from createIterator() and whose row meta comes, on first use,
 * from createTargetRowMeta(); closing it calls realClose().
 */
package kd.bos.algo.dataset;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public abstract class AbstractDataSet implements DataSet {

	private final String name;

	private final Object environment;

	private RowMeta rowMeta;

	private InnerRowIterator rows;

	protected AbstractDataSet(String name, Object environment, AbstractDataSet... inputs) {
		this.name = name;
		this.environment = environment;
	}

	protected abstract InnerRowIterator createIterator();

	protected abstract RowMeta createTargetRowMeta();

	public abstract void realClose();

	public Object getEnvironment() {
		return environment;
	}

	@Override
	public RowMeta getRowMeta() {
		if (rowMeta == null) {
			rowMeta = createTargetRowMeta();
		}
		return rowMeta;
	}

	@Override
	public boolean hasNext() {
		if (rows == null) {
			rows = createIterator();
		}
		return rows.hasNext();
	}

	@Override
	public Row next() {
		return hasNext() ? rows.next() : null;
	}

	@Override
	public void close() {
		realClose();
	}

	@Override
	public String toString() {
		return name;
	}
}
