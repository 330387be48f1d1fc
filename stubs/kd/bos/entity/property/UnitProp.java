/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.UnitProp: a unit basedata field.
 */
package kd.bos.entity.property;

public class UnitProp extends BasedataProp {

	private static final long serialVersionUID = 1L;
}
