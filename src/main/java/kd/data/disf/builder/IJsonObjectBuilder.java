/*
 * Parses JSON text into an instance of the requested class, applying fastjson parser features.
 */
package kd.data.disf.builder;

import com.alibaba.fastjson.parser.Feature;

public interface IJsonObjectBuilder {
	
	<T> T parseJsonString(String jsonText,Class<T> clazz,Feature... features);

}
