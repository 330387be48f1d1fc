/*
 * Gives access to cache services by their class, and its default methods forward load,
 * reload-from-resource and remove calls to the matching service. When no service is registered for
 * the class, the loads return null and the remove does nothing.
 */
package kd.data.disf.cacheservice;

public interface IDataCacheMgr {
    <T extends IDataCacheService> T getDataCacheService(Class<T> classType);

    boolean hasDataCacheMgr(Class dataCacheMgrClassType);

    default <E, PARAM, T extends IDataCacheService<E, PARAM>> E loadFromCache(Class<T> classType, PARAM param, Object... keyParams) {
        T cacheService = getDataCacheService(classType);
        if (cacheService == null) {
            return null;
        }
        return cacheService.loadFromCache(param, keyParams);
    }

    /**
     * This calls the service's reloadFromResource directly rather than going through
     * loadFromCache. The cache write that AbstractDataCacheService.loadFromCache performs does not
     * happen here.
     */
    default <E, PARAM, T extends IDataCacheService<E, PARAM>> E reloadFromResource(Class<T> classType, PARAM param, Object... keyParams) {
        T cacheService = getDataCacheService(classType);
        if (cacheService == null) {
            return null;
        }
        return cacheService.reloadFromResource(param, keyParams);
    }

    default <T extends IDataCacheService> void removeFromCache(Class<T> classType, Object param, Object... keyParams) {
        T cacheService = getDataCacheService(classType);
        if (cacheService != null) {
            cacheService.removeFromCache(param, keyParams);
        }
    }
}
