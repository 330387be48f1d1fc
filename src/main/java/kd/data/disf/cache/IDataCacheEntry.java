package kd.data.disf.cache;

/**
 * Common view over the distributed and local caches.
 */
public interface IDataCacheEntry {

    /**
     * 把一个key-value放入application中的缓存
     * @param key 要存入的key
     * @param content 要存入的value
     */
    void put(String key, Object content);

    /**
     * 把一个key-value放入cache中的缓存
     * @param key 要存入的key
     * @param content 要存入的value
     * @param timeout 保存的时间期限
     */
    void put(String key, Object content, int timeout);

    String getString(String key);

    /**
     * Untyped read. The distributed cache returns a String here, while the local cache returns the
     * stored object.
     */
    Object get(String key);

    <T> T get(String key, Class<T> classType);

    /**
     * 根据key值在cache中移除缓存对象，如果缓存中有此项的话
     * @param key 要移除的缓存中的对象的key
     */
    void remove(String key);

    void clear();

}
