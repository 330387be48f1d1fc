/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.entity.commonfield.Field:
 * a field of an entity's metadata; fieldName is its column.
 */
package kd.bos.metadata.entity.commonfield;

import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.entity.EntityMetadata;

public class Field extends AbstractElement {

	private static final long serialVersionUID = 1L;

	private boolean enableNull;

	private String fieldName;

	private EntityMetadata entityMetadata;

	private boolean mustInput;

	public void setEnableNull(boolean enableNull) {
		this.enableNull = enableNull;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public void setEntityMetadata(EntityMetadata entityMetadata) {
		this.entityMetadata = entityMetadata;
	}

	public void setMustInput(boolean mustInput) {
		this.mustInput = mustInput;
	}
}
