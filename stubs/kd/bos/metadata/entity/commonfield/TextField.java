/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.entity.commonfield.TextField:
 * a text field.
 */
package kd.bos.metadata.entity.commonfield;

public class TextField extends Field {

	private static final long serialVersionUID = 1L;

	private int maxLength;

	private int minLength;

	private String defValue;

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}

	public void setDefValue(String defValue) {
		this.defValue = defValue;
	}
}
