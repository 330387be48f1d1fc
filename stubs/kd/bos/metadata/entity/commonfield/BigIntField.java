/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.entity.commonfield.BigIntField:
 * a big-integer field.
 */
package kd.bos.metadata.entity.commonfield;

import java.math.BigDecimal;

public class BigIntField extends Field {

	private static final long serialVersionUID = 1L;

	private BigDecimal defValue;

	public void setDefValue(BigDecimal defValue) {
		this.defValue = defValue;
	}
}
