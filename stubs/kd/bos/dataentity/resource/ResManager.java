/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.resource.ResManager:
 * localized texts; here the given text itself.
 */
package kd.bos.dataentity.resource;

public class ResManager {

	public static String loadKDString(String text, String resId, String project, Object... args) {
		return text;
	}
}
