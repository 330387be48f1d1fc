/*
 * Turns a JSON string into a typed index key and reports that key's class.
 */
package kd.data.disf.model;

public interface IJsonKeyFetcher<KEY> {

	public KEY jsonStrToIndexKey(String value);
	
	public Class<KEY> getKeyClassType();
}
