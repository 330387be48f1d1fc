/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.AbstractElement:
 * a metadata element with its id, key, name and parent id.
 */
package kd.bos.metadata;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

public abstract class AbstractElement implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String key;

	private LocaleString name;

	private String parentId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
}
