/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.db.DB:
 * runs SQL over one in-memory H2 database per route key (jdbc:h2:mem:<key>), in auto-commit mode.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DB {

	private static final Map<String, Connection> CONNECTIONS = new ConcurrentHashMap<>();

	/**
	 * The connection to the route's database, opened on first use and kept open.
	 */
	public static Connection getConnection(DBRoute route) {
		return CONNECTIONS.computeIfAbsent(route.getRouteKey(), key -> {
			try {
				return DriverManager.getConnection("jdbc:h2:mem:" + key + ";DB_CLOSE_DELAY=-1");
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	public static boolean execute(DBRoute route, String sql) {
		try (Statement statement = getConnection(route).createStatement()) {
			return statement.execute(sql);
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public static boolean exitsIndex(DBRoute route, String tableName, String indexName) {
		return query(route, "SELECT 1 FROM INFORMATION_SCHEMA.INDEXES WHERE UPPER(TABLE_NAME) = ? AND UPPER(INDEX_NAME) = ?",
				new SqlParameter[] { new SqlParameter("table", java.sql.Types.VARCHAR, tableName.toUpperCase()),
						new SqlParameter("index", java.sql.Types.VARCHAR, indexName.toUpperCase()) },
				ResultSet::next);
	}

	public static <T> T query(DBRoute route, String sql, SqlParameter[] params, ResultSetHandler<T> handler) {
		try (PreparedStatement statement = getConnection(route).prepareStatement(sql)) {
			for (int i = 0; params != null && i < params.length; i++) {
				statement.setObject(i + 1, params[i].getValue(), params[i].getSqlType());
			}
			try (ResultSet rs = statement.executeQuery()) {
				return handler.handle(rs);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
