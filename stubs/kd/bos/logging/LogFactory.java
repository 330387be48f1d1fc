/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.logging.LogFactory:
 * hands out loggers that write through java.util.logging.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

	public static Log getLog(Class<?> clazz) {
		Logger logger = Logger.getLogger(clazz.getName());
		return new Log() {
			@Override
			public boolean isInfoEnabled() {
				return logger.isLoggable(Level.INFO);
			}

			@Override
			public void info(String message) {
				logger.info(message);
			}

			@Override
			public void error(String message) {
				logger.severe(message);
			}

			@Override
			public void error(String message, Throwable throwable) {
				logger.log(Level.SEVERE, message, throwable);
			}
		};
	}
}
