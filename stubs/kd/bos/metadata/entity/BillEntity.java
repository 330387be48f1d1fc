/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.entity.BillEntity:
 * the main entity of a bill.
 */
package kd.bos.metadata.entity;

public class BillEntity extends MainEntity {

	private static final long serialVersionUID = 1L;
}
