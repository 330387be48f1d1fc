/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.cache.CacheConfigInfo:
 * the timeout and item-size settings of a local cache.
 */
package kd.bos.cache;

public class CacheConfigInfo {

	private int timeout;

	private int maxItemSize;

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setMaxItemSize(int maxItemSize) {
		this.maxItemSize = maxItemSize;
	}
}
