/*
 * Stand-in for the Kingdee Cosmic platform interface kd.bos.algo.DataSet:
 * a closeable set of rows, read once as an iterator.
 */
package kd.bos.algo;

import java.util.Iterator;

public interface DataSet extends Iterable<Row>, Iterator<Row>, AutoCloseable {

	RowMeta getRowMeta();

	@Override
	default Iterator<Row> iterator() {
		return this;
	}

	@Override
	void close();
}
