/*
 * Stand-in for the Kingdee Cosmic platform interface kd.bos.algo.DataSet:
 * a closeable set of rows that is iterated once.
 */
package kd.bos.algo;

public interface DataSet extends Iterable<Row>, AutoCloseable {

	RowMeta getRowMeta();

	@Override
	void close();
}
