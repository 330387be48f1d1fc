/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.form.container.FieldsetPanelAp:
 * a fieldset panel of a form layout.
 */
package kd.bos.metadata.form.container;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.AbstractElement;

public class FieldsetPanelAp extends AbstractElement {

	private static final long serialVersionUID = 1L;

	private LocaleString width;

	private boolean collapsible;

	public void setWidth(LocaleString width) {
		this.width = width;
	}

	public void setCollapsible(boolean collapsible) {
		this.collapsible = collapsible;
	}
}
