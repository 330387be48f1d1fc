/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.utils.Uuid8:
 * short unique ids.
 */
package kd.bos.dataentity.utils;

import java.util.UUID;

public class Uuid8 {

	public static String generateShortUuid() {
		UUID uuid = UUID.randomUUID();
		return Long.toString(uuid.getMostSignificantBits() & Long.MAX_VALUE, 36)
				+ Long.toString(uuid.getLeastSignificantBits() & Long.MAX_VALUE, 36);
	}
}
