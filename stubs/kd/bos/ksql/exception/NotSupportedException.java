/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.ksql.exception.NotSupportedException:
 * unchecked, thrown for an unsupported case.
 */
package kd.bos.ksql.exception;

public class NotSupportedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NotSupportedException(String message) {
		super(message);
	}
}
