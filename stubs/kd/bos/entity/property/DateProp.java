/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.DateProp: a date field.
 */
package kd.bos.entity.property;

import java.util.Date;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DateProp extends DynamicProperty {

	private static final long serialVersionUID = 1L;

	public DateProp() {
		super(null, Date.class);
	}
}
