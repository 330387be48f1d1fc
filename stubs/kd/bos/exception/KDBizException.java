/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.exception.KDBizException:
 * the unchecked business exception.
 */
package kd.bos.exception;

public class KDBizException extends KDException {

	private static final long serialVersionUID = 1L;

	public KDBizException(String message) {
		super(message);
	}

	public KDBizException(Throwable cause, ErrorCode errorCode, Object... args) {
		super(cause, errorCode, args);
	}
}
