/*
 * Extends the three-value tuple with a fourth generic value, l, kept in the fourth slot of the
 * serialized array. The base class handles slots 0 to 2, and the overrides here add or read slot 3
 * after it.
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
 *  	通用元素(<T,R,B,L>)四值混合元组<br>
 *  	继承自<code>IDataBaseModel</code>三值混合元组<br>
 *  	新增的值占用其四位的存储<br>
 *  	所有类的成员都为泛型<br>
 *  </p>
 *
 * @param <T> 元素类型1
 * @param <R> 元素类型2
 * @param <B> 元素类型3
 * @param <L> 元素类型4
 */
public class FourValueTuple<T, R, B, L> extends IDataBaseModel<T, R, B> {

	/**
	 * default serialVersionUID
	 */
	private static final long serialVersionUID = 7079416490469825822L;
	
	/** 作为新增的第四个值 **/
	protected L l;

	public FourValueTuple() {
		super();
	}

	public FourValueTuple(T t, R r, B b, L l) {
		super(t, r, b);
		this.l = l;
	}

	public FourValueTuple(JSONArray json) {
		super(json);
	}

	@Override
	@JSONField(serialize = false)
	@JsonIgnore
	protected int getArraySize() {
		// Tells the base class to size the serialized array at four slots, one more than the
		// three-value tuple.
		return 4;
	}

	@Override
	protected Object[] appendSerializedArray(Object[] serializedArray) {
		// Relies on the base method returning the very array it was given, because slot 3 is
		// written into the returned array while the argument is what gets returned.
		super.appendSerializedArray(serializedArray)[3] = l;
		return serializedArray;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void updateValueArray(Object[] valueArray) {
		super.updateValueArray(valueArray);
		// A three-slot array leaves l null; the cast is unchecked, so a value of the wrong type
		// only fails where l is used.
		l = valueArray.length > 3 ? (L) valueArray[3] : null;
	}

	@Override
	public String toString() {
		return "Simple4ValueTuple [t=" + v1 + ", r=" + v2 + ", b=" + v3 + ", l=" + l + "]";
	}

	/** 对应基类的v1 **/
	@JSONField(serialize = false)
	@JsonIgnore
	public T getT() {
		return v1;
	}

	public void setT(T t) {
		this.v1 = t;
	}
	
	/** 对应基类的v2 **/
	@JSONField(serialize = false)
	@JsonIgnore
	public R getR() {
		return v2;
	}

	public void setR(R r) {
		this.v2 = r;
	}

	/** 对应基类的v3 **/
	@JSONField(serialize = false)
	@JsonIgnore
	public B getB() {
		return v3;
	}

	public void setB(B b) {
		this.v3 = b;
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public L getL() {
		return l;
	}

	public void setL(L l) {
		this.l = l;
	}

}
