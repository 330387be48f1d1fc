/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.util.StringUtils:
 * null-safe emptiness checks and a split on any of several separators.
 */
package kd.bos.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	/**
	 * Splits on any of the separators; never returns null.
	 */
	public static String[] split(String source, boolean skipEmpty, char... separators) {
		List<String> result = new ArrayList<>();
		if (source != null) {
			int start = 0;
			for (int i = 0; i <= source.length(); i++) {
				if (i == source.length() || new String(separators).indexOf(source.charAt(i)) >= 0) {
					String part = source.substring(start, i);
					if (!skipEmpty || !part.isEmpty()) {
						result.add(part);
					}
					start = i + 1;
				}
			}
		}
		return result.toArray(new String[0]);
	}
}
