/*
 * Stand-in for the Kingdee Cosmic platform interface kd.bos.cache.LocalMemoryCache:
 * a cache in this process's memory.
 */
package kd.bos.cache;

import java.util.Map;

public interface LocalMemoryCache {

	void put(String key, Object value);

	Object get(String key);

	Map<String, Object> get(String... keys);

	void remove(String key);

	void remove(String... keys);

	boolean contains(String key);

	void clear();
}
