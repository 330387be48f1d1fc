/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection:
 * the ordered properties of an entity type, looked up by name.
 */
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {

	private static final long serialVersionUID = 1L;

	/**
	 * The property of that name, or null.
	 */
	public IDataEntityProperty get(String name) {
		for (IDataEntityProperty prop : this) {
			if (prop.getName().equals(name)) {
				return prop;
			}
		}
		return null;
	}

	public boolean containsKey(String name) {
		return get(name) != null;
	}
}
