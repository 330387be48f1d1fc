/*
 * Wraps one platform application cache per IDataCacheModule and forwards every operation to it.
 * The wrappers are built once, in a static block, into an array indexed by module code. getCache
 * therefore returns the same shared wrapper for a module on every call, and null only for a null
 * module.
 */
package kd.data.disf.cache;

import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;

public class DistributeCache implements IAppCache, IDataCacheEntry { // 集群化缓存

    /**
     * Sized by the number of modules, which relies on every module code being a distinct index
     * below that count.
     */
    private static DistributeCache[] moduleDistributedCaches = new DistributeCache[IDataCacheModule.values().length];

    static {
        for(IDataCacheModule module : IDataCacheModule.values()){
            moduleDistributedCaches[module.getCode()] = new DistributeCache(AppCache.get(module.name()));
        }
    }

    public static DistributeCache getCache(IDataCacheModule module) {
        return module != null ? moduleDistributedCaches[module.getCode()] : null;
    }

    private IAppCache distributedCaches;

    public DistributeCache(IAppCache distributedCaches){
        this.distributedCaches = distributedCaches;
    }

    @Override
    public void put(String key, Object content) {
        distributedCaches.put(key, content);
    }

    @Override
    public String get(String key) {
        // Reads the entry as a String, exactly as getString does.
        return distributedCaches.get(key, String.class);
    }

    @Override
    public void remove(String key) {
        distributedCaches.remove(key);
    }

    @Override
    public void put(String key, Object content, int timeout) {
        distributedCaches.put(key, content, timeout);
    }

    @Override
    public <T> T get(String key, Class<T> classType) {
        return distributedCaches.get(key, classType);
    }

    @Override
    public void clear() {
        distributedCaches.clear();
    }

    @Override
    public String getString(String key) {
        return distributedCaches.get(key, String.class);
    }

}
