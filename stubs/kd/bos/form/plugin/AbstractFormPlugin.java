/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.form.plugin.AbstractFormPlugin:
 * the base class of form plugins; the form runtime that calls them is not part of this build.
 */
package kd.bos.form.plugin;

public class AbstractFormPlugin {
}
