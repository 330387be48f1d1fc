/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.db.DBRoute:
 * a value object for a database route key.
 */
package kd.bos.db;

import java.io.Serializable;

public class DBRoute implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final DBRoute meta = of("meta");

	private final String routeKey;

	private DBRoute(String routeKey) {
		this.routeKey = routeKey;
	}

	public static DBRoute of(String routeKey) {
		return new DBRoute(routeKey);
	}

	public String getRouteKey() {
		return routeKey;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DBRoute && routeKey.equals(((DBRoute) obj).routeKey);
	}

	@Override
	public int hashCode() {
		return routeKey.hashCode();
	}

	@Override
	public String toString() {
		return routeKey;
	}
}
