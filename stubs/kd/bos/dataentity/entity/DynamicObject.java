/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.entity.DynamicObject:
 * an entity object of a DynamicObjectType whose property values are kept in a map;
 * its primary key is the value of the property "id".
 */
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private final DynamicObjectType type;

	private final Map<String, Object> values = new HashMap<>();

	public DynamicObject(DynamicObjectType type) {
		this.type = type;
	}

	public DynamicObjectType getDataEntityType() {
		return type;
	}

	public DynamicObjectType getDynamicObjectType() {
		return type;
	}

	public Object get(String name) {
		return values.get(name);
	}

	public void set(String name, Object value) {
		values.put(name, value);
	}

	public String getString(String name) {
		Object value = values.get(name);
		return value == null ? null : value.toString();
	}

	public Object getPkValue() {
		return values.get("id");
	}
}
