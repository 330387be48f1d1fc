/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.exception.ErrorInfo:
 * an error reported by a metadata save.
 */
package kd.bos.metadata.exception;

import java.io.Serializable;

public class ErrorInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String error;

	public ErrorInfo(String error) {
		this.error = error;
	}

	public String getType() {
		return "Error";
	}

	public String getLevel() {
		return "Error";
	}

	public String getItemId() {
		return null;
	}

	public String getPropertyName() {
		return null;
	}

	public String getError() {
		return error;
	}
}
