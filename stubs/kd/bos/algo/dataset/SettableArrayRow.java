/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.algo.dataset.SettableArrayRow:
 * a row over an array of values that can be replaced.
 */
package kd.bos.algo.dataset;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public class SettableArrayRow implements Row {

	private final RowMeta rowMeta;

	private Object[] values;

	public SettableArrayRow(RowMeta rowMeta) {
		this.rowMeta = rowMeta;
	}

	public void setValues(Object[] values) {
		this.values = values;
	}

	@Override
	public Object get(int index) {
		return values[index];
	}
}
