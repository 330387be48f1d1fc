/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.cache.CacheFactory:
 * hands out one in-memory local cache per (region, type), and a temporary file cache whose
 * URLs are the paths of files under java.io.tmpdir.
 */
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CacheFactory {

	private static final CacheFactory COMMON = new CacheFactory();

	private final Map<String, LocalMemoryCache> localCaches = new ConcurrentHashMap<>();

	private final TempFileCache tempFileCache = new TempFiles();

	public static CacheFactory getCommonCacheFactory() {
		return COMMON;
	}

	public LocalMemoryCache $getOrCreateLocalMemoryCache(String region, String type, CacheConfigInfo config) {
		// The config argument is ignored here, so entries have no size limit or expiry and stay
		// until removed. The platform's local memory cache takes its capacity and timeout from
		// CacheConfigInfo.
		return localCaches.computeIfAbsent(region + "/" + type, k -> new LocalMemory());
	}

	public TempFileCache getTempFileCache() {
		return tempFileCache;
	}

	private static class LocalMemory implements LocalMemoryCache {

		private final Map<String, Object> values = new ConcurrentHashMap<>();

		@Override
		public void put(String key, Object value) {
			values.put(key, value);
		}

		@Override
		public Object get(String key) {
			return values.get(key);
		}

		@Override
		public Map<String, Object> get(String... keys) {
			Map<String, Object> result = new HashMap<>();
			for (String key : keys) {
				if (values.containsKey(key)) {
					result.put(key, values.get(key));
				}
			}
			return result;
		}

		@Override
		public void remove(String key) {
			values.remove(key);
		}

		@Override
		public void remove(String... keys) {
			for (String key : keys) {
				values.remove(key);
			}
		}

		@Override
		public boolean contains(String key) {
			return values.containsKey(key);
		}

		@Override
		public void clear() {
			values.clear();
		}
	}

	private static class TempFiles implements TempFileCache {

		private static File newFile(String name) throws IOException {
			return Files.createTempFile("tempfile", "_" + new File(name).getName()).toFile();
		}

		@Override
		public String saveAsUrl(String name, InputStream in, int timeout) {
			try {
				File file = newFile(name);
				Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				return file.getAbsolutePath();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		@Override
		public String saveAsUrl(String name, byte[] data, int timeout) {
			return saveAsUrl(name, new ByteArrayInputStream(data), timeout);
		}

		@Override
		public String saveAsFullUrl(String name, InputStream in, int timeout) {
			return saveAsUrl(name, in, timeout);
		}

		@Override
		public String saveAsFullUrl(String name, byte[] data, int timeout) {
			return saveAsUrl(name, data, timeout);
		}

		@Override
		public Map<String, String> save(String name, InputStream in, int timeout) {
			return Collections.singletonMap("url", saveAsUrl(name, in, timeout));
		}

		@Override
		public Map<String, String> save(String name, byte[] data, int timeout) {
			return Collections.singletonMap("url", saveAsUrl(name, data, timeout));
		}

		@Override
		public InputStream getInputStream(String url) {
			try {
				return new FileInputStream(url);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		@Override
		public boolean exists(String url) {
			return new File(url).isFile();
		}

		@Override
		public void remove(String url) {
			new File(url).delete();
		}

		@Override
		public TempFileOutput newOutput(String name, int timeout) {
			try {
				return new TempFileOutput(newFile(name));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		@Override
		public String compress(String name, String[] urls, int timeout) {
			try {
				File file = newFile(name);
				try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
					for (String url : urls) {
						zip.putNextEntry(new ZipEntry(new File(url).getName()));
						Files.copy(new File(url).toPath(), zip);
						zip.closeEntry();
					}
				}
				return file.getAbsolutePath();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		@Override
		public String filesZip(String name, String[] urls, int timeout) {
			return compress(name, urls, timeout);
		}
	}
}
