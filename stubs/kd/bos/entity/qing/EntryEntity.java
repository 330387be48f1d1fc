/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.entity.qing.EntryEntity:
 * an entry entity of a Qing analysis table.
 */
package kd.bos.entity.qing;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A plain serializable holder of an entry's key, parent key, primary-key field name and name.
 */
public class EntryEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;

	private String parentKey;

	private String pkFieldName;

	private LocaleString name;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getParentKey() {
		return parentKey;
	}

	public void setParentKey(String parentKey) {
		this.parentKey = parentKey;
	}

	public String getPkFieldName() {
		return pkFieldName;
	}

	public void setPkFieldName(String pkFieldName) {
		this.pkFieldName = pkFieldName;
	}

	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}
}
