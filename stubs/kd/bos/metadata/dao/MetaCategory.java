/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.dao.MetaCategory:
 * the kinds of stored metadata.
 */
package kd.bos.metadata.dao;

public enum MetaCategory {

	Entity,

	Form
}
