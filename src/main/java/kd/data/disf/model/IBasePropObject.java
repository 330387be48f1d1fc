package kd.data.disf.model;

import java.io.Serializable;

import kd.data.disf.utils.IDataCommonUtil;

/**
 * 	
 *
 *  <br>Details : 
 *  	基础属性对象，主要包含 ID,number,name三个属性
 *
 * @param <KEY> 主键的泛型，一般的基础属性对象的主键为Long型
 */
public interface IBasePropObject<KEY>  extends IElementKeyProvider<KEY>,Serializable{
	
	/**
	 * 
	 * <br> 获取当前基础属性对象对应的ID值
	 * <br> Reference:ID-ID Dynamic Object Propety
	 * @return 当前基础属性对象的ID值,
	 */
	public KEY getId();
	
	/**
	 * 
	 * <br> 获取当前基础属性对象对应的编码
	 * <br> Reference:Number-Number Dynamic Object Propety
	 * @return 当前基础属性对象的编码
	 */
	public String getNumber();
	
	/**
	 * 
	 * 获取基础资料对象的名称
	 * <br> Reference:Name-Name Dynamic Object Propety
	 * @return 基础属性对象的名称
	 */
	public String getName();
	
	
	/**
	 * The single id becomes a one-element key array, so the id alone identifies the element in
	 * key-based lookups.
	 */
	@Override
	default KEY[] elementKey() {
		return IDataCommonUtil.singleValueToArray(getId());
	}
}
