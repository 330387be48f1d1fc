/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType:
 * a named entity type that holds its properties.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

	public DynamicObjectType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public DataEntityPropertyCollection getProperties() {
		return properties;
	}

	public void addProperty(IDataEntityProperty property) {
		properties.add(property);
	}
}
