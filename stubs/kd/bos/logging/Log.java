/*
 * Stand-in for the Kingdee Cosmic platform interface kd.bos.logging.Log: a logger.
 */
package kd.bos.logging;

public interface Log {

	boolean isInfoEnabled();

	void info(String message);

	void error(String message);

	void error(String message, Throwable throwable);
}
