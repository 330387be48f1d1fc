package kd.data.disf.model.impl;

import java.io.Serializable;

/**
 * 
 *
 *  <br>Details : 
 *  	位状态开关，开关值按位记录状态
 *
 * @param <T> 开关值类型
 */
public interface IDataBitStatusSwitch<T> extends Serializable {

	/**
	 * Each bit of the value records one separate on/off status.
	 */
	public T getSwitchValue();

	public void setSwitchValue(T value);

	/**
	 * @return 开关值的字符串形式
	 */
	public String getSwitchCodeString();
}
