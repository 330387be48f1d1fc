/*
 * Elements are cached one at a time and later flushed into the array or discarded; these helpers
 * stay out of JSON output.
 */
package kd.data.disf.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

public interface IJSONArrayToMultableArray<E> {
	
	public void cache(E element);
	
	@JSONField(serialize = false)
	@JsonIgnore
	public void flushCacheToArray();
	
	@JSONField(serialize = false)
	@JsonIgnore
	public void clearCache();
	
	@JSONField(serialize = false)
	@JsonIgnore
	Class<E> getElementClassType();
}
