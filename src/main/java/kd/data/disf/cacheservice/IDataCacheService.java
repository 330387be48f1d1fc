/*
 * Defines a keyed cache of models of type T looked up by a PARAM, with the key built by
 * buildCacheTypeKey.
 */
package kd.data.disf.cacheservice;

public interface IDataCacheService<T, PARAM> {
    T loadFromCache(PARAM param, Object... keyParams);

    T reloadCache(PARAM param, Object... keyParams);

    T reloadFromResource(PARAM param, Object... keyParams);

    /**
     * Builds the key the same way the loads do, so it removes the entry they read and write.
     */
    default void removeFromCache(PARAM param, Object... keyParams) {
        removeFromCache(buildCacheTypeKey(param, keyParams));
    }

    void removeFromCache(String cacheTypeKey);

    String buildCacheTypeKey(PARAM param, Object... keyParams);

    String getCacheRegion();

    int getExperiedTime();

    void setExperiedTime(int experiedTime);

    boolean isSupportReloadFromResource();
}
