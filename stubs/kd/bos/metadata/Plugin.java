/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.Plugin:
 * a form plugin registration by class name.
 */
package kd.bos.metadata;

import java.io.Serializable;

public class Plugin implements Serializable {

	private static final long serialVersionUID = 1L;

	private String className;

	private boolean enabled;

	public void setClassName(String className) {
		this.className = className;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
