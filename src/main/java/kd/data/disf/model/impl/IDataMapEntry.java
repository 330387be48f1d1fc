/*
 * A single key-value pair that reset can refill and reuse. It is written to JSON as an object
 * whose "v" member is the array [key, value], and the JSONArray constructor rebuilds it from such
 * an array.
 */
package kd.data.disf.model.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONAware;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.Map;

/**
 * 
 *
 *  <br>Details : 
 *  	可复用的键值对，JSON序列化为{"v":[key,value]}
 *
 * @param <K> 键类型
 * @param <V> 值类型
 */
public class IDataMapEntry<K, V> implements Map.Entry<K, V>, JSONAware, Serializable {

	private static final long serialVersionUID = 5170346478213372311L;

	private K key;

	private V value;

	public IDataMapEntry() {
		super();
	}

	public IDataMapEntry(K key, V value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * 从序列化数组[key,value]初始化
	 * @param json
	 */
	@SuppressWarnings("unchecked")
	public IDataMapEntry(JSONArray json) {
		// The array needs at least two elements. The casts are unchecked, so a wrong element type
		// only fails later, when the key or value is used.
		this((K) json.get(0), (V) json.get(1));
	}

	/**
	 * 重置键值并返回当前对象
	 */
	public IDataMapEntry<K, V> reset(K key, V value) {
		this.key = key;
		this.value = value;
		// Returns this so one instance can be refilled and handed on in a loop without allocating.
		return this;
	}

	@Override
	public K getKey() {
		return key;
	}

	@Override
	public V getValue() {
		return value;
	}

	@Override
	public V setValue(V value) {
		V old = this.value;
		this.value = value;
		return old;
	}

	@Override
	public String toJSONString() {
		JSONObject json = new JSONObject();
		json.put("v", new Object[] { key, value });
		return json.toJSONString();
	}

	@Override
	public String toString() {
		return key + "=" + value;
	}
}
