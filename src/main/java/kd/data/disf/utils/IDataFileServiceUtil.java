/*
 * Returns the JVM's temporary directory from the java.io.tmpdir system property.
 */
package kd.data.disf.utils;

public class IDataFileServiceUtil {
	
	public static String getLocalTempFolder(){
		return System.getProperty("java.io.tmpdir");
	}

}
