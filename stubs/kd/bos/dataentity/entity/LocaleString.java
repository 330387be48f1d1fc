/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.entity.LocaleString:
 * a text per language code; the current language here is zh_CN.
 */
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class LocaleString extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;

	private static final String CURRENT_LANG = "zh_CN";

	public LocaleString() {
		super();
	}

	public LocaleString(String text) {
		super();
		setItem(CURRENT_LANG, text);
	}

	public void setItem(String lang, String text) {
		put(lang, text);
	}

	/**
	 * The current language's text, else any text there is.
	 */
	public String getLocaleValue() {
		String text = get(CURRENT_LANG);
		return text != null || isEmpty() ? text : values().iterator().next();
	}

	@Override
	public String toString() {
		return getLocaleValue();
	}
}
