/*
 * Holds one cache service instance per service class, all bound to the distributed cache of the
 * region the subclass names. The constructor sets the expiry (120 by default), builds the map and
 * then calls initCache, which fetches the distributed cache before calling initCacheMgr.
 * Subclasses register their services inside initCacheMgr. Registering by class builds the instance
 * through reflection from the cache and expiry already set.
 */
package kd.data.disf.cacheservice;

import kd.bos.context.RequestContext;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.data.disf.cache.DistributeCache;
import kd.data.disf.cache.IDataCacheEntry;
import kd.data.disf.cache.IDataCacheHelper;
import kd.data.disf.cache.IDataCacheModule;
import kd.data.disf.fetcher.impl.ObjectClassTypeFetcher;
import kd.data.disf.model.impl.IDataBaseMutableArrayMap;
import kd.data.disf.utils.IDataDateUtil;
import kd.data.disf.utils.IDataStringUtil;

public abstract class IDataAbstractCacheMgr implements IDataCacheMgr {
    protected IDataBaseMutableArrayMap<Class, IDataCacheService> cacheServiceInstanceMap;
    protected DistributeCache distributeCahce;
    private static final int Default_Cache_Experied_Time = 120;
    protected int experiedTime;
    protected boolean forceReload;

    protected abstract IDataCacheModule getAppCacheRegionKey();

    protected IDataAbstractCacheMgr() {
        this(Default_Cache_Experied_Time);
    }

    protected IDataAbstractCacheMgr(int experiedTime) {
        this.forceReload = true;
        this.experiedTime = experiedTime;
        this.cacheServiceInstanceMap = new IDataBaseMutableArrayMap<>(IDataCacheService.class, ObjectClassTypeFetcher.instance());
        this.cacheServiceInstanceMap.flushCacheToArray();
        // This runs while the base constructor is still executing, before subclass field
        // initializers and constructor bodies. initCacheMgr overrides must therefore not rely on
        // subclass instance fields.
        initCache();
    }

    protected final void initCache() {
        this.distributeCahce = IDataCacheHelper.getDistributeCache(getAppCacheRegionKey());
        initCacheMgr();
    }

    protected abstract void initCacheMgr();

    protected void registerCacheService(IDataCacheService cacheServiceInstance) {
        if (cacheServiceInstance == null) {
            return;
        }
        // The key is the instance's runtime class, so it can be looked up with exactly that class.
        this.cacheServiceInstanceMap.addValue(cacheServiceInstance.getClass(), cacheServiceInstance);
    }

    protected void registerCacheService(Class<? extends AbstractDataCacheService> cacheServiceInstanceClassType) {
        if (cacheServiceInstanceClassType == null) {
            return;
        }
        try {
            // The class needs a public (IDataCacheEntry, int) constructor; getConstructor matches
            // int.class, not Integer. Any reflection failure becomes a KDBizException whose
            // message is the stack trace text.
            this.cacheServiceInstanceMap.addValue(cacheServiceInstanceClassType, cacheServiceInstanceClassType.getConstructor(IDataCacheEntry.class, int.class).newInstance(this.distributeCahce, this.experiedTime));
        } catch (Exception ex) {
            throw new KDBizException(ex, new ErrorCode("", IDataStringUtil.printStackTraceToString(ex)), new Object[0]);
        }
    }

    public String getCurrentUserCacheKey() {
        return getCurrentUserCacheKey(IDataDateUtil.dateToString(IDataDateUtil.getCurrentDate()));
    }

    public String getCurrentUserCacheKey(Object suffix) {
        // For example, user id 1001 with suffix "x" gives "1001_x". The no-argument overload uses
        // the current date, formatted by IDataDateUtil, as the suffix.
        return RequestContext.get().getUserId() + "_" + suffix;
    }

    @Override
    public <T extends IDataCacheService> T getDataCacheService(Class<T> classType) {
        return (T) this.cacheServiceInstanceMap.get(classType);
    }

    public <T extends IDataCacheService> T getDataCacheServiceByIndex(int index) {
        return (T) this.cacheServiceInstanceMap.getByIndex(index);
    }

    @Override
    public boolean hasDataCacheMgr(Class dataCacheMgrClassType) {
        // Despite the name, this checks whether a cache service of the given class is registered.
        return this.cacheServiceInstanceMap.contain(dataCacheMgrClassType);
    }
}
