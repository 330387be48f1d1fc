/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.entity.commonfield.DateField:
 * a date field.
 */
package kd.bos.metadata.entity.commonfield;

public class DateField extends Field {

	private static final long serialVersionUID = 1L;

	private String defValue;

	public void setDefValue(String defValue) {
		this.defValue = defValue;
	}
}
