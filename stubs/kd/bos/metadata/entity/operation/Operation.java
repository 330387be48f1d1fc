/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.entity.operation.Operation:
 * an operation of an entity.
 */
package kd.bos.metadata.entity.operation;

import kd.bos.metadata.AbstractElement;

public class Operation extends AbstractElement {

	private static final long serialVersionUID = 1L;

	private String operationType;

	private boolean logEnable;

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	public void setLogEnable(boolean logEnable) {
		this.logEnable = logEnable;
	}
}
