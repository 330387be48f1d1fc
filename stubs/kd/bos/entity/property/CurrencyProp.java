/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.CurrencyProp: a currency basedata field.
 */
package kd.bos.entity.property;

public class CurrencyProp extends BasedataProp {

	private static final long serialVersionUID = 1L;
}
