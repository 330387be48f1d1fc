/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.algo.DataType:
 * the column data types of an algo row set, one constant per Java type.
 */
package kd.bos.algo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class DataType implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final DataType StringType = new DataType(String.class);

	public static final DataType BigDecimalType = new DataType(BigDecimal.class);

	public static final DataType DateType = new DataType(Date.class);

	public static final DataType BooleanType = new DataType(Boolean.class);

	public static final DataType LongType = new DataType(Long.class);

	private final Class<?> javaType;

	private DataType(Class<?> javaType) {
		this.javaType = javaType;
	}

	@Override
	public String toString() {
		return javaType.getSimpleName();
	}
}
