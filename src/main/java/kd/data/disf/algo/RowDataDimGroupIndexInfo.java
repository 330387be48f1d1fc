/*
 * Serializable holder of three int positions (a data row index, an output start position and a
 * lookup dimension index), set and read through plain accessors, each zero until set.
 */
package kd.data.disf.algo;

import java.io.Serializable;

public class RowDataDimGroupIndexInfo implements Serializable {	

	private static final long serialVersionUID = -1742316390438397558L;

	private int dataRowIndex;
	
	private int outputStartPos;
	private int lookupDimIndex;	

	public int getDataRowIndex() {
		return dataRowIndex;
	}

	public void setDataRowIndex(int dataRowIndex) {
		this.dataRowIndex = dataRowIndex;
	}
	public int getOutputStartPos() {
		return outputStartPos;
	}

	public void setOutputStartPos(int outputStartPos) {
		this.outputStartPos = outputStartPos;
	}

	public int getLookupDimIndex() {
		return lookupDimIndex;
	}

	public void setLookupDimIndex(int lookupDimIndex) {
		this.lookupDimIndex = lookupDimIndex;
	}
}
