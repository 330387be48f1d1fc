/*
 * Implements a read-through cache of one model type over an IDataCacheEntry. Each model is stored
 * as JSON under a key made from the model class's simple name and the param. loadFromCache reads
 * and deserializes the entry and asks the subclass to validate it. On a miss, an invalid entry or
 * a forced reload, it calls the subclass's reloadFromResource and writes a non-null result back,
 * with an expiry if one is set. Cache read errors count as a miss, while resource load errors
 * surface as a KDBizException.
 */
package kd.data.disf.cacheservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.Arrays;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.ksql.exception.NotSupportedException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.data.disf.cache.IDataCacheEntry;

public abstract class AbstractDataCacheService<MODEL, PARAM> implements IDataCacheService<MODEL, PARAM> {
    private static final Log logger = LogFactory.getLog(AbstractDataCacheService.class);
    /**
     * A null value means entries are written with no expiry. Only the two-argument constructor or
     * setExperiedTime makes it non-null, and getExperiedTime reports null as 0.
     */
    protected Integer experiedTime;
    protected IDataCacheEntry cacheEntry;
    protected String cacheTypeKeyPrefix;

    protected abstract Class<MODEL> getSerializeClass();

    protected abstract boolean validateDataModel(MODEL model);

    protected AbstractDataCacheService(IDataCacheEntry cacheEntry, int experiedTime) {
        this.cacheEntry = cacheEntry;
        this.experiedTime = experiedTime;
    }

    public AbstractDataCacheService(IDataCacheEntry cacheEntry) {
        this.cacheEntry = cacheEntry;
    }

    protected IDataCacheEntry getCacheEntry() {
        return this.cacheEntry;
    }

    /**
     * Computed once and kept. For example, a model class whose simple name is Rate gives "/Rate/".
     * If getSerializeClass returns null, the field stays null and the computation is retried on
     * the next call.
     */
    protected String getCacheTypeKeyPrefix() {
        if (this.cacheTypeKeyPrefix == null) {
            Class clazz = getSerializeClass();
            if (clazz != null) {
                this.cacheTypeKeyPrefix = "/" + clazz.getSimpleName() + "/";
            }
        }
        return this.cacheTypeKeyPrefix;
    }

    @Override
    public String buildCacheTypeKey(PARAM param, Object... keyParams) {
        return getCacheTypeKeyPrefix() + param;
    }

    @Override
    public MODEL reloadCache(PARAM param, Object... keyParams) {
        return loadFromCache(true, param, keyParams);
    }

    @Override
    public MODEL loadFromCache(PARAM param, Object... keyParams) {
        return loadFromCache(false, param, keyParams);
    }

    /**
     * Trace: with force false and a valid cached JSON, the cached model is returned and the
     * resource is never touched. With force true, the cache read is skipped, the resource is
     * loaded and its result overwrites the entry.
     */
    public MODEL loadFromCache(boolean forceReloadFromResource, PARAM param, Object... keyParams) {
        String cacheTypeKey = buildCacheTypeKey(param, keyParams);
        if (logger.isInfoEnabled()) {
            logger.info(String.format("%s: forceReloadFromResource=%s, m cacheTypeKey=%s, bizDate=%s, keyParams=%s. ", getClass().getSimpleName(), forceReloadFromResource, cacheTypeKey, param, Arrays.toString(keyParams)));
        }
        MODEL resultData = null;
        // falls back to the resource unless a valid cached model is found
        boolean reloadFromDB = true;
        if (!forceReloadFromResource) {
            try {
                String jsonString = this.cacheEntry.get(cacheTypeKey, String.class);
                if (logger.isInfoEnabled()) {
                    logger.info("jsonString=" + jsonString);
                }
                if (StringUtils.isNotEmpty(jsonString)) {
                    resultData = deSerializeToModel(jsonString);
                    if (resultData != null) {
                        if (logger.isInfoEnabled()) {
                            logger.info("resultData=" + resultData);
                        }
                        // A model the subclass rejects is discarded in favour of a resource
                        // reload, though resultData still holds it until that reload replaces it.
                        reloadFromDB = !validateDataModel(resultData);
                    }
                }
            } catch (Exception ex) {
                // Any failure in reading or deserializing is only logged, so reloadFromDB stays
                // true and the resource path runs.
                logger.error(ex.getMessage(), ex);
            }
        }
        // This check comes before any resource call, so a cache-only service throws rather than
        // returning null when no valid entry exists.
        if (reloadFromDB && !isSupportReloadFromResource()) {
            throw new NotSupportedException(String.format("%s: [%s, %s]", "不支持从资源加载", cacheTypeKey, Arrays.toString(keyParams)));
        }
        if (reloadFromDB) {
            try {
                resultData = reloadFromResource(param, keyParams);
            } catch (Exception ex2) {
                String msg = "从资源加载数据失败 : " + ex2.getMessage();
                logger.error(msg, ex2);
                // The original exception is wrapped as the cause under error code rsa_err_7.
                throw new KDBizException(ex2, new ErrorCode("rsa_err_7", msg), new Object[0]);
            }
            // A null result is not cached, so every later call for that key goes back to the
            // resource.
            if (resultData != null) {
                if (this.experiedTime != null) {
                    String serializedData = serializeToString(resultData);
                    logger.info("serializeToString=" + serializedData);
                    this.cacheEntry.put(cacheTypeKey, serializedData, this.experiedTime);
                } else {
                    this.cacheEntry.put(cacheTypeKey, serializeToString(resultData));
                }
            }
        }
        return resultData;
    }

    protected MODEL deSerializeToModel(String jsonString) {
        return JSON.parseObject(jsonString, getSerializeClass());
    }

    protected String serializeToString(Object source) {
        // Transient fields are left out of the JSON and come back at their defaults after
        // deserializing.
        return JSON.toJSONString(source, SerializerFeature.SkipTransientField);
    }

    @Override
    public void removeFromCache(String cacheTypeKey) {
        this.cacheEntry.remove(cacheTypeKey);
    }

    @Override
    public int getExperiedTime() {
        return this.experiedTime == null ? 0 : this.experiedTime;
    }

    @Override
    public void setExperiedTime(int experiedTime) {
        this.experiedTime = experiedTime;
    }

    @Override
    public boolean isSupportReloadFromResource() {
        // Subclasses return false to make the service cache-only, which turns every miss into a
        // NotSupportedException.
        return true;
    }

    public void setcacheEntry(IDataCacheEntry cacheEntry) {
        this.cacheEntry = cacheEntry;
    }
}
