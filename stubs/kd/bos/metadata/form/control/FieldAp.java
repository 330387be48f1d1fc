/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.form.control.FieldAp:
 * the layout element of a field.
 */
package kd.bos.metadata.form.control;

import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.entity.commonfield.Field;

public class FieldAp extends AbstractElement {

	private static final long serialVersionUID = 1L;

	private String fieldId;

	private Field field;

	private String lock;

	private int index;

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public Field getField() {
		return field;
	}

	public void setField(Field field) {
		this.field = field;
	}

	public void setLock(String lock) {
		this.lock = lock;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
