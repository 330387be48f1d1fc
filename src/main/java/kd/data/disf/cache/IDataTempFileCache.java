/*
 * Exposes the platform's common temp-file cache through one shared instance. Each method forwards
 * its arguments unchanged to the cache obtained from CacheFactory during class initialization.
 * Callers reach it through getInstance or IDataCacheHelper.getTempFileCache. The wrapper keeps no
 * state and adds no checks, so timeouts, returned URLs, saved-file maps and zip or compress
 * results are whatever the underlying TempFileCache produces.
 */
package kd.data.disf.cache;

import java.io.InputStream;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.cache.TempFileOutput;

public class IDataTempFileCache implements TempFileCache {

    /**
     * Resolved once when the class loads and static, so every instance, including any built
     * through the implicit public constructor, forwards to this same cache.
     */
    private static final TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();

    /**
     * Handed out by getInstance.
     */
    private static final IDataTempFileCache instance = new IDataTempFileCache();

    public static IDataTempFileCache getInstance(){
        return instance;
    }

    @Override
    public String saveAsUrl(String filename, InputStream in, int timeout) {
        return cache.saveAsUrl(filename, in, timeout);
    }

    @Override
    public String saveAsUrl(String filename, byte[] bytes, int timeout) {
        return cache.saveAsUrl(filename, bytes, timeout);
    }

    @Override
    public String saveAsFullUrl(String filename, InputStream in, int timeout) {
        return cache.saveAsFullUrl(filename, in, timeout);
    }

    @Override
    public String saveAsFullUrl(String filename, byte[] bytes, int timeout) {
        return cache.saveAsFullUrl(filename, bytes, timeout);
    }

    @Override
    public Map<String, String> save(String filename, InputStream in, int timeout) {
        return cache.save(filename, in, timeout);
    }

    @Override
    public Map<String, String> save(String filename, byte[] bytes, int timeout) {
        return cache.save(filename, bytes, timeout);
    }

    @Override
    public InputStream getInputStream(String filename) {
        return cache.getInputStream(filename);
    }

    @Override
    public boolean exists(String filename) {
        return cache.exists(filename);
    }

    @Override
    public void remove(String filename) {
        cache.remove(filename);
    }

    @Override
    public TempFileOutput newOutput(String filename, int timeout) {
        return cache.newOutput(filename, timeout);
    }

    @Override
    public String compress(String filename, String[] files, int timeout) {
        return cache.compress(filename, files, timeout);
    }

    @Override
    public String filesZip(String filename, String[] files, int timeout) {
        return cache.filesZip(filename, files, timeout);
    }
}
