/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.form.FormAp:
 * the root layout of a form, with its plugins.
 */
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.Plugin;

public class FormAp extends AbstractElement {

	private static final long serialVersionUID = 1L;

	private final List<Plugin> plugins = new ArrayList<>();

	public List<Plugin> getPlugins() {
		return plugins;
	}
}
