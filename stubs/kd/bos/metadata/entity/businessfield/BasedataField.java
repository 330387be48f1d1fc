/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.entity.businessfield.BasedataField:
 * a basedata field, which stores the id of another entity's object.
 */
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.Field;

public class BasedataField extends Field {

	private static final long serialVersionUID = 1L;

	private String displayProp;

	private String baseEntityId;

	public void setDisplayProp(String displayProp) {
		this.displayProp = displayProp;
	}

	public void setBaseEntityId(String baseEntityId) {
		this.baseEntityId = baseEntityId;
	}
}
