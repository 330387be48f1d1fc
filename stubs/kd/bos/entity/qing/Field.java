/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.entity.qing.Field:
 * a column of a Qing analysis table.
 */
package kd.bos.entity.qing;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A serializable analysis-table column; fieldType and hide have setters only and appear just in
 * toString.
 */
public class Field implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;

	private LocaleString name;

	private int fieldType;

	private boolean hide;

	private String entity;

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

	public void setFieldType(int fieldType) {
		this.fieldType = fieldType;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	@Override
	public String toString() {
		return "Field [key=" + key + ", fieldType=" + fieldType + ", hide=" + hide + "]";
	}
}
