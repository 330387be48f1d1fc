/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.entity.MainEntityType:
 * the main entity type of a form, holding its properties, its table (alias) and database route;
 * its primary key is the property "id".
 */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType extends DynamicObjectType {

	private static final long serialVersionUID = 1L;

	private String alias;

	private String dbRouteKey;

	public MainEntityType(String name) {
		super(name);
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getDBRouteKey() {
		return dbRouteKey;
	}

	public void setDBRouteKey(String dbRouteKey) {
		this.dbRouteKey = dbRouteKey;
	}

	public DynamicProperty getPrimaryKey() {
		return getProperty("id");
	}

	/**
	 * The property of that name, or null.
	 */
	public DynamicProperty getProperty(String name) {
		return (DynamicProperty) getProperties().get(name);
	}
}
