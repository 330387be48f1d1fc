/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.resource.cache.CacheKeyUtil:
 * the current account id, taken from the current RequestContext.
 */
package kd.bos.dataentity.resource.cache;

import kd.bos.context.RequestContext;

public class CacheKeyUtil {

	public static String getAcctId() {
		return RequestContext.get().getAccountId();
	}
}
