/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.algo.Field:
 * a column of an algo row set, with its name, alias and data type.
 */
package kd.bos.algo;

import java.io.Serializable;

public class Field implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	private final String alias;

	private final DataType dataType;

	public Field(String name, String alias, DataType dataType) {
		this.name = name;
		this.alias = alias;
		this.dataType = dataType;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public DataType getDataType() {
		return dataType;
	}
}
