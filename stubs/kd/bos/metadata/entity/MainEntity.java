/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.entity.MainEntity:
 * the main entity of an entity's metadata: its table, route and operations.
 */
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.entity.operation.Operation;

public class MainEntity extends AbstractElement {

	private static final long serialVersionUID = 1L;

	private String tableName;

	private String dbRoute;

	private final List<Operation> operations = new ArrayList<>();

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getdbRoute() {
		return dbRoute;
	}

	public void setdbRoute(String dbRoute) {
		this.dbRoute = dbRoute;
	}

	public List<Operation> getOperations() {
		return operations;
	}
}
