/*
 * Stand-in for the Kingdee Cosmic platform interface kd.bos.dataentity.metadata.IDataEntityProperty:
 * a property of an entity type, with raw access to its value on an entity object.
 */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {

	String getName();

	LocaleString getDisplayName();

	Class<?> getPropertyType();

	Object getValueFast(Object entity);

	void setValueFast(Object entity, Object value);
}
