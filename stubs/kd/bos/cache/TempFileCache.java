/*
 * Stand-in for the Kingdee Cosmic platform interface kd.bos.cache.TempFileCache:
 * temporary files, saved and read back by the URL that saving returns.
 */
package kd.bos.cache;

import java.io.InputStream;
import java.util.Map;

public interface TempFileCache {

	String saveAsUrl(String name, InputStream in, int timeout);

	String saveAsUrl(String name, byte[] data, int timeout);

	String saveAsFullUrl(String name, InputStream in, int timeout);

	String saveAsFullUrl(String name, byte[] data, int timeout);

	Map<String, String> save(String name, InputStream in, int timeout);

	Map<String, String> save(String name, byte[] data, int timeout);

	InputStream getInputStream(String url);

	boolean exists(String url);

	void remove(String url);

	TempFileOutput newOutput(String name, int timeout);

	String compress(String name, String[] urls, int timeout);

	String filesZip(String name, String[] urls, int timeout);
}
