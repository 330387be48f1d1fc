/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.entity.MainEntityType:
 * the main entity type of a form, holding its properties.
 */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType extends DynamicObjectType {

	private static final long serialVersionUID = 1L;

	public MainEntityType(String name) {
		super(name);
	}

	/**
	 * The property of that name, or null.
	 */
	public DynamicProperty getProperty(String name) {
		return (DynamicProperty) getProperties().get(name);
	}
}
