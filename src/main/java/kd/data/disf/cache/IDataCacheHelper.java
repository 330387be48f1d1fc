/*
 * Static entry points to three caches: the shared per-module distributed cache, the single
 * temp-file cache, and a newly built per-module local memory cache wrapper.
 */
package kd.data.disf.cache;

public class IDataCacheHelper {

    private IDataCacheHelper() {
        throw new IllegalStateException("Utility class");
    }

    public static DistributeCache getDistributeCache(IDataCacheModule module) {
        return DistributeCache.getCache(module);
    }

    public static IDataTempFileCache getTempFileCache() {
        return IDataTempFileCache.getInstance();
    }

    public static IDataLocalCache getLocalCache(IDataCacheModule module) {
        return IDataLocalCache.getCache(module);
    }

}
