/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.form.FormMetadata:
 * the form metadata: its settings, root layout, items and bound entity.
 */
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.entity.EntityMetadata;

public class FormMetadata extends AbstractElement {

	private static final long serialVersionUID = 1L;

	private String bizappId;

	private String isv;

	private String devType;

	private String modelType;

	private boolean enabled;

	private String entityId;

	private EntityMetadata entityMetadata;

	private final FormAp rootAp;

	private final List<AbstractElement> items = new ArrayList<>();

	public FormMetadata(FormAp rootAp) {
		this.rootAp = rootAp;
	}

	public void setBizappId(String bizappId) {
		this.bizappId = bizappId;
	}

	public void setIsv(String isv) {
		this.isv = isv;
	}

	public String getDevType() {
		return devType;
	}

	public void setDevType(String devType) {
		this.devType = devType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public void bindEntityMetadata(EntityMetadata entityMetadata) {
		this.entityMetadata = entityMetadata;
	}

	public FormAp getRootAp() {
		return rootAp;
	}

	public List<AbstractElement> getItems() {
		return items;
	}

	/**
	 * The items are kept in one list, so there is nothing further to index here.
	 */
	public void createIndex() {
	}
}
