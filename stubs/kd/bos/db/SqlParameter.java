/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.db.SqlParameter:
 * a bind parameter; the parameters are bound to the ? placeholders in order.
 */
package kd.bos.db;

public class SqlParameter {

	private final String name;

	private final int sqlType;

	private final Object value;

	public SqlParameter(String name, int sqlType, Object value) {
		this.name = name;
		this.sqlType = sqlType;
		this.value = value;
	}

	public int getSqlType() {
		return sqlType;
	}

	public Object getValue() {
		return value;
	}
}
