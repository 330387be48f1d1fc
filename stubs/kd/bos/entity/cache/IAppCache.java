/*
 * Stand-in for the Kingdee Cosmic platform interface kd.bos.entity.cache.IAppCache:
 * the cluster cache of one region.
 */
package kd.bos.entity.cache;

public interface IAppCache {

	void put(String key, Object value);

	void put(String key, Object value, int timeoutSeconds);

	<T> T get(String key, Class<T> type);

	void remove(String key);

	void clear();
}
