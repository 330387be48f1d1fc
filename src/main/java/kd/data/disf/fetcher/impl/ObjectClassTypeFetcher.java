/*
 * A shared, stateless key fetcher that uses an element's runtime class as its key. A null element
 * gives a null key, and one instance serves all callers.
 */
package kd.data.disf.fetcher.impl;

import kd.data.disf.fetcher.IElementKeyFetcher;

/**
 * 
 *
 *  <br>Details : 
 *  	以元素的Class类型作为主键
 */
@SuppressWarnings("rawtypes")
public class ObjectClassTypeFetcher implements IElementKeyFetcher<Class, Object> {

	private static final ObjectClassTypeFetcher INSTANCE = new ObjectClassTypeFetcher();

	public static ObjectClassTypeFetcher instance() {
		return INSTANCE;
	}

	@Override
	public Class fetchKey(Object element) {
		return element == null ? null : element.getClass();
	}
}
