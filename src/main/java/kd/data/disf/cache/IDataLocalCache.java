/*
 * Wraps a local memory cache for one module and the current account, prefixing each key with the
 * module name and "|". Every getCache call builds a new wrapper over the store that the common
 * cache factory returns for the account id and module name. That store uses either shared defaults
 * read from configuration or a timeout and item size supplied by the caller. Single and batch
 * puts, gets, removals and contains checks translate keys through buildCacheKey, so callers pass
 * unprefixed keys.
 */
package kd.data.disf.cache;

import java.util.Map;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.dataentity.resource.cache.CacheKeyUtil;
import kd.bos.util.ConfigurationUtil;

public class IDataLocalCache implements LocalMemoryCache, IDataCacheEntry {

    /**
     * 3600 and 10240000 are the fallback values passed to the configuration lookup.
     */
    private static int defaultTimeOut = ConfigurationUtil.getInteger("idata.localcache.timeout", 3600);
    private static int maxItemSize = ConfigurationUtil.getInteger("idata.localcache.maxitemsize", 10240000);
    /**
     * Shared by every getCache(module) call, so all such wrappers report the same config object.
     */
    private static CacheConfigInfo defaultCacheConfig = new CacheConfigInfo();
    static {
        defaultCacheConfig.setTimeout(defaultTimeOut);
        defaultCacheConfig.setMaxItemSize(maxItemSize);
    }

    public static IDataLocalCache getCache(IDataCacheModule module) {
        if(module == null){
            return null;
        } else {
            return new IDataLocalCache(module,
                    CacheFactory.getCommonCacheFactory()
                            .$getOrCreateLocalMemoryCache(CacheKeyUtil.getAcctId(),
                                    module.name(), defaultCacheConfig),
                    defaultCacheConfig);
        }
    }

    public static IDataLocalCache getCache(IDataCacheModule module,
                                           int defaultTimeOut, int maxItemSize) {
        if(module == null){
            return null;
        } else {
            // Built per call and also kept on the wrapper, so getCacheConfig returns these caller
            // values.
            CacheConfigInfo config = new CacheConfigInfo();
            config.setTimeout(defaultTimeOut);
            config.setMaxItemSize(maxItemSize);
            return new IDataLocalCache(module,
                    CacheFactory.getCommonCacheFactory()
                    .$getOrCreateLocalMemoryCache(CacheKeyUtil.getAcctId(),
                            module.name(), config),
                    config);
        }
    }

    public static IDataLocalCache getCache(IDataCacheModule module, int defaultTimeOut) {
        // Only the timeout is overridden; the item size stays at the configured default.
        return getCache(module, defaultTimeOut, maxItemSize);
    }

    private LocalMemoryCache localCache;

    private String cacheKeyPrefix;

    private CacheConfigInfo cacheConfig;

    public CacheConfigInfo getCacheConfig(){
        return cacheConfig;
    }

    protected IDataLocalCache(IDataCacheModule module, LocalMemoryCache localCache,
                              CacheConfigInfo cacheConfig){
        this.localCache = localCache;
        this.cacheKeyPrefix = module.name();
        this.cacheConfig = cacheConfig;
    }

    protected String buildCacheKey(String key){
        // Module FSA and key "a" give "FSA|a".
        return cacheKeyPrefix + "|" + key;
    }

    protected String[] buildCacheKey(String[] keys){
        if(keys != null && keys.length > 0){
            String[] cacheKeys = new String[keys.length];
            for(int i = 0; i < keys.length; i++){
                cacheKeys[i] = buildCacheKey(keys[i]);
            }
            return cacheKeys;
        } else {
            // Null and empty arrays are returned unchanged, so the batch get returns null only for
            // null input, while an empty array is passed to the store as is.
            return keys;
        }
    }

    @Override
    public void put(String key, Object content) {
        localCache.put(buildCacheKey(key), content);
    }

    @Override
    public Object get(String key) {
        return localCache.get(buildCacheKey(key));
    }

    @Override
    public void remove(String key) {
        localCache.remove(buildCacheKey(key));
    }

    @Override
    public Map<String, Object> get(String... keys) {
        return (keys = buildCacheKey(keys)) == null ? null : localCache.get(keys);
    }

    @Override
    public void remove(String... keys) {
        if((keys = buildCacheKey(keys)) != null){
            localCache.remove(keys);
        }
    }

    public Object getAndRemove(String key) {
        // The prefixed key is computed once and reused for both the read and the removal.
        Object buf = localCache.get(key = buildCacheKey(key));
        localCache.remove(key);
        return buf;
    }

    public Map<String, Object> getAndRemove(String... keys) {
        // Null or empty input returns null without touching the store.
        if(keys != null && keys.length > 0){
            Map<String, Object> buf =  localCache.get(keys = buildCacheKey(keys));
            localCache.remove(keys);
            return buf;
        }
        return null;
    }

    @Override
    public boolean contains(String key) {
        return localCache.contains(buildCacheKey(key));
    }

    @Override
    public void clear() {
        // Clears the whole underlying store without filtering by prefix.
        localCache.clear();
    }

    public void removeMapFields(String key, String... fields) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void put(String key, Object content, int timeout) {
        // The timeout argument is not used; this behaves the same as put(key, content).
        put(key, content);
    }

    @Override
    public <T> T get(String key, Class<T> classType) {
        // classType is not consulted; the cast is unchecked, so a value of another type fails only
        // where the caller assigns it.
        return (T)get(key);
    }

    @Override
    public String getString(String key) {
        Object result = get(key);
        // Non-string values come back through toString rather than as null.
        return result != null ? result.toString() : null;
    }

}
