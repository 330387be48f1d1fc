/*
 * Gives the three values of IDataBaseModel the names key, element and value. The class adds only
 * getters and a toString; storage, constructors and the array-form JSON come from the base class.
 */
package kd.data.disf.model.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * 
 *
 *  <br>Details : 
 *  <p>
 *  	通用元素(<K,E,V>)三值混合元组<br>
 *  	继承自<code>IDataBaseModel</code>，以数组形式进行 JSON 序列化<br>
 *  </p>
 *
 * @param <K> 元素类型1
 * @param <E> 元素类型2
 * @param <V> 元素类型3
 */
public class ThreeValueTuple<K, E, V> extends IDataBaseModel<K, E, V> {

	private static final long serialVersionUID = -2695393453937250236L;

	public ThreeValueTuple() {
		super();
	}

	public ThreeValueTuple(K key, E element, V value) {
		super(key, element, value);
	}

	public ThreeValueTuple(JSONArray json) {
		super(json);
	}

	@Override
	public String toString() {
		return "ThreeValueTuple [key=" + v1 + ", element=" + v2 + ", value=" + v3 + "]";
	}

	/** 对应基类的v1 **/
	@JSONField(serialize = false)
	@JsonIgnore
	public K getKey() {
		// These getters are left out of JSON so they add no named fields beside the base class's
		// array form.
		return v1;
	}

	/** 对应基类的v2 **/
	@JSONField(serialize = false)
	@JsonIgnore
	public E getElement() {
		return v2;
	}

	/** 对应基类的v3 **/
	@JSONField(serialize = false)
	@JsonIgnore
	public V getValue() {
		return v3;
	}
}
