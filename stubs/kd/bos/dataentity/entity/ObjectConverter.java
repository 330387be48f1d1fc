/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.entity.ObjectConverter:
 * returns a value that already has the type, makes a LocaleString of text, and hands every
 * other conversion to commons-beanutils, which throws on input it cannot parse.
 */
package kd.bos.dataentity.entity;

import org.apache.commons.beanutils.ConvertUtilsBean;

public class ObjectConverter {

	private static final ConvertUtilsBean CONVERTER = new ConvertUtilsBean();

	static {
		CONVERTER.register(true, false, 0);
	}

	@SuppressWarnings("unchecked")
	public static <T> T convert(Object value, Class<T> type, boolean nullAsDefault) {
		if (value == null || type.isInstance(value)) {
			return (T) value;
		}
		if (type == LocaleString.class) {
			return (T) new LocaleString(value.toString());
		}
		return (T) CONVERTER.convert(value, type);
	}
}
