/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.db.tx.TX:
 * opens transaction scopes.
 */
package kd.bos.db.tx;

public class TX {

	public static TXHandle required(String name) {
		return new TXHandle(name);
	}
}
