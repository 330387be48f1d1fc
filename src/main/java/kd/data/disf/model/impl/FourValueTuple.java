package kd.data.disf.model.impl;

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

	public FourValueTuple(T t, R r, B b, L l) {
		super(t, r, b);
		this.l = l;
	}

	@Override
	public String toString() {
		return "Simple4ValueTuple [t=" + v1 + ", r=" + v2 + ", b=" + v3 + ", l=" + l + "]";
	}

	/** 对应基类的v1 **/
	public T getT() {
		return v1;
	}

	public void setT(T t) {
		this.v1 = t;
	}
	
	/** 对应基类的v2 **/
	public R getR() {
		return v2;
	}

	public void setR(R r) {
		this.v2 = r;
	}

	/** 对应基类的v3 **/
	public B getB() {
		return v3;
	}

	public void setB(B b) {
		this.v3 = b;
	}

	public L getL() {
		return l;
	}

	public void setL(L l) {
		this.l = l;
	}

}
