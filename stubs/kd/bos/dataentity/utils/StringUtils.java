/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.utils.StringUtils:
 * a null-safe emptiness check.
 */
package kd.bos.dataentity.utils;

public class StringUtils {

	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}
}
