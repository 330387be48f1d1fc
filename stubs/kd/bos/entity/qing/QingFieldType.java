/*
 * Stand-in for the Kingdee Cosmic platform enum kd.bos.entity.qing.QingFieldType:
 * the Qing analysis field types and their numeric codes.
 */
package kd.bos.entity.qing;

public enum QingFieldType {

	String(1),

	Number(2),

	Int(3),

	Date(4),

	DateTime(5),

	Boolean(6);

	private final int number;

	QingFieldType(int number) {
		this.number = number;
	}

	public int toNumber() {
		return number;
	}
}
