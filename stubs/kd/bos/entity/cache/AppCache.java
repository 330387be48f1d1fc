/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.entity.cache.AppCache:
 * the cluster cache, here one in-memory map per region whose entries expire after their timeout.
 */
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.util.TypeUtils;

/**
 * One in-memory map per region; each entry stores its value and expiry millis, and get removes it
 * and returns null once expired.
 */
public class AppCache implements IAppCache {

	private static final Map<String, AppCache> REGIONS = new ConcurrentHashMap<>();

	private final Map<String, Object[]> entries = new ConcurrentHashMap<>();

	public static IAppCache get(String region) {
		return REGIONS.computeIfAbsent(region, r -> new AppCache());
	}

	@Override
	public void put(String key, Object value) {
		entries.put(key, new Object[] { value, Long.MAX_VALUE });
	}

	@Override
	public void put(String key, Object value, int timeoutSeconds) {
		entries.put(key, new Object[] { value, System.currentTimeMillis() + timeoutSeconds * 1000L });
	}

	@Override
	public <T> T get(String key, Class<T> type) {
		Object[] entry = entries.get(key);
		if (entry == null || (Long) entry[1] < System.currentTimeMillis()) {
			entries.remove(key);
			return null;
		}
		return TypeUtils.castToJavaBean(entry[0], type);
	}

	@Override
	public void remove(String key) {
		entries.remove(key);
	}

	@Override
	public void clear() {
		entries.clear();
	}
}
