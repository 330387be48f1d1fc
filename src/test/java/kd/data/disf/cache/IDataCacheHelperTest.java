/*
 * Checks the helper's three caches: a distributed cache per module, a local cache shared per
 * module, and a temp-file cache reached by URL.
 */
package kd.data.disf.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;

public class IDataCacheHelperTest {

	@Test
	public void distributedCacheKeepsModulesApart() throws Exception {
		DistributeCache fsa = IDataCacheHelper.getDistributeCache(IDataCacheModule.FSA);
		fsa.put("k", "v1");
		assertEquals("v1", fsa.get("k"));
		assertEquals("v1", fsa.getString("k"));
		// Modules are separate: a key put in FSA is not visible from RSA.
		assertNull(IDataCacheHelper.getDistributeCache(IDataCacheModule.RSA).get("k"));
		// The third argument acts as a lifetime in seconds, so after sleeping 1.1 s the value is
		// gone.
		fsa.put("t", "soon", 1);
		assertEquals("soon", fsa.get("t"));
		Thread.sleep(1100);
		assertNull(fsa.get("t"));
		fsa.remove("k");
		assertNull(fsa.get("k"));
		// A null module yields no cache.
		assertNull(IDataCacheHelper.getDistributeCache(null));
	}

	@Test
	public void localCacheIsSharedPerModule() {
		IDataLocalCache sdd = IDataCacheHelper.getLocalCache(IDataCacheModule.SDD);
		sdd.put("a", 1);
		sdd.put("b", 2);
		assertTrue(sdd.contains("a"));
		assertFalse(IDataCacheHelper.getLocalCache(IDataCacheModule.EBA).contains("a"));
		// A second lookup for the same module sees the values put earlier, and getString gives 2
		// back as "2".
		IDataLocalCache again = IDataCacheHelper.getLocalCache(IDataCacheModule.SDD);
		assertEquals(1, again.get("a"));
		assertEquals("2", again.getString("b"));
		assertEquals(2, again.get(new String[] { "a", "b" }).size());
		// getAndRemove returns the value and removes it from the earlier handle's view too.
		assertEquals(1, again.getAndRemove("a"));
		assertFalse(sdd.contains("a"));
		sdd.remove("b");
		assertNull(again.get("b"));
	}

	@Test
	public void tempFileCacheReadsBackBytes() throws Exception {
		IDataTempFileCache cache = IDataCacheHelper.getTempFileCache();
		byte[] data = "hello temp".getBytes("UTF-8");
		String url = cache.saveAsUrl("a.txt", data, 60);
		assertTrue(cache.exists(url));
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		try (InputStream in = cache.getInputStream(url)) {
			// A 4-byte buffer forces many reads; the loop stops once read returns -1 at end of
			// stream.
			byte[] buf = new byte[4];
			for (int n; (n = in.read(buf)) > 0;) {
				read.write(buf, 0, n);
			}
		}
		assertArrayEquals(data, read.toByteArray());
		cache.remove(url);
		assertFalse(cache.exists(url));
	}
}
