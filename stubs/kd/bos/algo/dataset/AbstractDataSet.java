/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.algo.dataset.AbstractDataSet:
 * a data set whose rows come from createIterator() and whose row meta comes, on first use,
 * from createTargetRowMeta(); closing it calls realClose().
 */
package kd.bos.algo.dataset;

import java.util.Iterator;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public abstract class AbstractDataSet implements DataSet {

	private final String name;

	private final Object environment;

	private RowMeta rowMeta;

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
	public Iterator<Row> iterator() {
		return createIterator();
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
