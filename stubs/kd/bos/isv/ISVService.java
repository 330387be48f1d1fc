/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.isv.ISVService:
 * the current developer (ISV) information; here a fixed local developer id.
 */
package kd.bos.isv;

public class ISVService {

	private static final ISVService LOCAL = new ISVService("local-isv");

	private final String id;

	private ISVService(String id) {
		this.id = id;
	}

	public static ISVService getISVInfo() {
		return LOCAL;
	}

	public String getId() {
		return id;
	}
}
