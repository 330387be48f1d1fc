/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.exception.BosErrorCode:
 * the platform's error codes.
 */
package kd.bos.exception;

public class BosErrorCode {

	public static final ErrorCode sQL = new ErrorCode("bos.sql", "SQL error: %s");
}
