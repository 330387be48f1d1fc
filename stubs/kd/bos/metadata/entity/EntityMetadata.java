/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.entity.EntityMetadata:
 * the entity metadata of a form: its root entity and field items.
 */
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.AbstractElement;

public class EntityMetadata extends AbstractElement {

	private static final long serialVersionUID = 1L;

	private String bizappId;

	private boolean enabled;

	private final MainEntity rootEntity;

	private final List<AbstractElement> items = new ArrayList<>();

	public EntityMetadata(MainEntity rootEntity) {
		this.rootEntity = rootEntity;
	}

	public void setBizappId(String bizappId) {
		this.bizappId = bizappId;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public MainEntity getRootEntity() {
		return rootEntity;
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
