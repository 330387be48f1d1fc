/*
 * Checks a cache manager and cache service working together: loads go to the distributed cache
 * first and call reloadFromResource only on a miss, after removal, on an explicit reload, or when
 * the cached model fails validation. The reads counter is static and shared, so each assertion
 * measures against a value taken at the start of the test.
 */
package kd.data.disf.cacheservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.data.disf.cache.IDataCacheEntry;
import kd.data.disf.cache.IDataCacheModule;
import kd.data.disf.model.impl.BasePropModel;

public class DataCacheServiceTest {

	static final AtomicInteger reads = new AtomicInteger();

	public static class CurrencyService extends AbstractDataCacheService<BasePropModel, String> {

		public CurrencyService(IDataCacheEntry cacheEntry, int experiedTime) {
			super(cacheEntry, experiedTime);
		}

		@Override
		protected Class<BasePropModel> getSerializeClass() {
			return BasePropModel.class;
		}

		@Override
		protected boolean validateDataModel(BasePropModel model) {
			// A cached model with no name is rejected, which forces a fresh load.
			return model.getName() != null;
		}

		@Override
		public BasePropModel reloadFromResource(String param, Object... keyParams) {
			// Each load bumps the counter and names the model after the new count, so a name shows
			// which load produced it.
			return new BasePropModel(reads.incrementAndGet(), param, "read" + reads.get());
		}

		@Override
		public String getCacheRegion() {
			return "currency";
		}
	}

	public static class NoEntryService extends CurrencyService {
		/**
		 * Passes a null cache entry, which the manager refuses when registering.
		 */
		public NoEntryService() {
			super(null, 0);
		}
	}

	static class Mgr extends IDataAbstractCacheMgr {
		@Override
		protected IDataCacheModule getAppCacheRegionKey() {
			return IDataCacheModule.PA;
		}

		@Override
		protected void initCacheMgr() {
			// Registering here makes CurrencyService available right after construction, at index
			// 0.
			registerCacheService(CurrencyService.class);
		}

		void register(Class<? extends AbstractDataCacheService> type) {
			registerCacheService(type);
		}
	}

	@Test
	public void loadsThroughTheCache() {
		Mgr mgr = new Mgr();
		assertTrue(mgr.hasDataCacheMgr(CurrencyService.class));
		assertSame(mgr.getDataCacheService(CurrencyService.class), mgr.getDataCacheServiceByIndex(0));
		int before = reads.get();
		BasePropModel first = mgr.loadFromCache(CurrencyService.class, "CNY");
		BasePropModel second = mgr.loadFromCache(CurrencyService.class, "CNY");
		// Two loads of CNY reach the resource once; the second comes from the cache.
		assertEquals(before + 1, reads.get());
		assertEquals(first.getName(), second.getName());

		CurrencyService service = mgr.getDataCacheService(CurrencyService.class);
		// reloadCache loads again and stores the result, so the next load returns the same "read"
		// name.
		assertEquals("read" + (before + 2), service.reloadCache("CNY").getName());
		assertEquals("read" + (before + 2), mgr.loadFromCache(CurrencyService.class, "CNY").getName());

		mgr.removeFromCache(CurrencyService.class, "CNY");
		assertNull(mgr.distributeCahce.get(service.buildCacheTypeKey("CNY")));
		assertEquals("read" + (before + 3), mgr.loadFromCache(CurrencyService.class, "CNY").getName());

		// 缓存中的模型未通过校验时重新加载
		mgr.distributeCahce.put(service.buildCacheTypeKey("CNY"), "{\"v\":[1,\"CNY\",null]}");
		// The injected value holds id 1, number CNY and a null name, so it fails validateDataModel
		// and the name comes from a fourth load.
		assertEquals("read" + (before + 4), mgr.loadFromCache(CurrencyService.class, "CNY").getName());
	}

	@Test
	public void userKeyAndRegistrationRules() {
		Mgr mgr = new Mgr();
		RequestContext.get().setUserId("u42");
		// The user key is the user id, an underscore and the given suffix; without a suffix the
		// test expects a value starting with "20" after "u42_".
		assertEquals("u42_x", mgr.getCurrentUserCacheKey("x"));
		assertTrue(mgr.getCurrentUserCacheKey().startsWith("u42_20"));
		try {
			mgr.register(NoEntryService.class);
			throw new AssertionError();
		} catch (KDBizException expected) {
		}
	}
}
