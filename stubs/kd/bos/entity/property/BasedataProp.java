/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.BasedataProp:
 * a basedata field, whose value is a DynamicObject.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {

	private static final long serialVersionUID = 1L;

	public BasedataProp() {
		super(null, DynamicObject.class);
	}
}
