/*
 * Stand-in for the Kingdee Cosmic platform interface kd.bos.orm.ORM:
 * queries and deletes an entity's rows in its table over the DB stand-in; each QFilter becomes SQL with bind parameters, and a query reads all its rows before returning.
 */
package kd.bos.orm;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/**
 * Builds SQL from the entity's table and column aliases and binds each filter value as a
 * parameter; a query reads every result row into memory before returning a DataSet whose
 * getRowMeta gives a new RowMeta and whose close does nothing, and delete runs one statement per
 * non-null key and sums the counts.
 */
public interface ORM {

	static ORM create() {
		return new ORM() {
		};
	}

	default DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
		MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
		StringBuilder sql = new StringBuilder("SELECT ");
		for (String field : selectFields.split(",")) {
			sql.append(sql.length() > 7 ? ", " : "").append(column(type, field.trim()));
		}
		sql.append(" FROM ").append(type.getAlias());
		List<Object> params = new ArrayList<>();
		for (int i = 0; filters != null && i < filters.length; i++) {
			sql.append(i == 0 ? " WHERE " : " AND ").append(where(type, filters[i], params));
		}
		List<Object[]> rows = new ArrayList<>();
		try (PreparedStatement statement = DB.getConnection(DBRoute.of(type.getDBRouteKey())).prepareStatement(sql.toString())) {
			for (int i = 0; i < params.size(); i++) {
				statement.setObject(i + 1, params.get(i));
			}
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					Object[] row = new Object[rs.getMetaData().getColumnCount()];
					for (int i = 0; i < row.length; i++) {
						row[i] = rs.getObject(i + 1);
					}
					rows.add(row);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		Iterator<Object[]> it = rows.iterator();
		return new DataSet() {
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public Row next() {
				Object[] values = it.next();
				return index -> values[index];
			}

			@Override
			public RowMeta getRowMeta() {
				return new RowMeta();
			}

			@Override
			public void close() {
			}
		};
	}

	/**
	 * Deletes the rows with those primary keys; null keys match nothing.
	 */
	default int delete(String entityName, Object[] pks) {
		MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
		int count = 0;
		try (PreparedStatement statement = DB.getConnection(DBRoute.of(type.getDBRouteKey())).prepareStatement(
				"DELETE FROM " + type.getAlias() + " WHERE " + type.getPrimaryKey().getAlias() + " = ?")) {
			for (Object pk : pks) {
				if (pk != null) {
					statement.setObject(1, pk);
					count += statement.executeUpdate();
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		return count;
	}

	static String column(MainEntityType type, String propertyName) {
		DynamicProperty prop = type.getProperty(propertyName);
		if (prop == null) {
			throw new IllegalArgumentException("No property " + propertyName + " in " + type.getName());
		}
		return prop.getAlias();
	}

	static String where(MainEntityType type, QFilter filter, List<Object> params) {
		StringBuilder sql = new StringBuilder("(").append(column(type, filter.getProperty())).append(' ')
				.append(filter.getCP()).append(" ?");
		params.add(filter.getValue());
		for (QFilter.QFilterNest nest : filter.getNests(false)) {
			sql.append(' ').append(nest.getOp()).append(' ').append(where(type, nest.getFilter(), params));
		}
		return sql.append(')').toString();
	}
}
