/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.util.ConfigurationUtil:
 * settings read from the JVM's system properties.
 */
package kd.bos.util;

public class ConfigurationUtil {

	public static int getInteger(String key, int defaultValue) {
		return Integer.getInteger(key, defaultValue);
	}
}
